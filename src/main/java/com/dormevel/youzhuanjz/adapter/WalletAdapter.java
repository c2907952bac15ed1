/*
 * Fills the rows of a wallet detail list from a list of WalletDetail entries. Each row's text
 * views are looked up once and cached in a ViewHolder stored as the row's tag, so recycled rows
 * skip findViewById. The type passed to the constructor is fixed for the adapter's life, and it
 * alone decides how the time line is worded and whether a signed amount is shown.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.WalletDetail;
import com.dormevel.youzhuanjz.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 钱包明细的ListView的适配器
 */
public class WalletAdapter extends BaseAdapter {
	private Context context;
	private List<WalletDetail> list;
	/**
	 * Row format selector: 1 labels the time only, while 2, 3 and 4 append the balance and show
	 * the amount. Any other value leaves both the time and the amount as the layout set them.
	 */
	private int type;
	private DisplayImageOptions options;

	public WalletAdapter(Context context,
			List<WalletDetail> list,int type) {
		this.context = context;
		this.list = list;
		this.type=type;
		options = ImageLoadUtils.getDefaultOptions(R.drawable.loading_02);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ViewHolder mViewHolder;
		// A row is inflated only when the list has no recycled view to hand back; a reused view
		// already carries its ViewHolder in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.wallet_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			mViewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			mViewHolder.add_num=(TextView) convertView.findViewById(R.id.add_num);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final WalletDetail detail=list.get(position);
		mViewHolder.tv_name.setText(detail.getName());
		set_txt(detail, mViewHolder.tv_time);
		// 类型2、3、4显示增减数量，类型4为整数，其余按小数截取
		if(type==2||type==3||type==4){
			// Type 4 expects a whole-number string such as "5". Other types parse a decimal and
			// truncate toward zero, so "12.9" shows "+12" and "-3.7" shows "-3".
			int num=0;
			if(type==4)
				num=Integer.valueOf(detail.getAdd_num());
			else
				num=(int)Double.parseDouble(detail.getAdd_num());
			// Zero takes the else branch, so it shows "0" with no plus sign, in the same color as
			// negatives.
			if(num>0){
				mViewHolder.add_num.setText("+"+num);
				mViewHolder.add_num.setTextColor(Color.parseColor("#05D392"));
			}else{
				mViewHolder.add_num.setTextColor(Color.parseColor("#FA5D5D"));
				mViewHolder.add_num.setText(""+num);
			}
			// Visibility is only ever set here, never hidden again, which is sound because type
			// cannot change between rows.
			mViewHolder.add_num.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	
	private void set_txt(WalletDetail detail, TextView tv_time) {
		switch (type) {
		case 1:
			tv_time.setText("中奖日期："+detail.getTime());
			break;
		case 2:
			tv_time.setText(detail.getTime()+"\t\t余额："+detail.getBalance_num());
			break;
		case 3:
			tv_time.setText(detail.getTime()+"\t\t余额："+detail.getBalance_num());
			break;
		case 4:
			tv_time.setText(detail.getTime()+"\t\t余额："+detail.getBalance_num());
			break;
		default:
			break;
		}
	}



	static class ViewHolder {
		ImageView iv_img;
		ImageView iv_good;
		TextView add_num;
		TextView tv_name;
		TextView tv_time;
	}
}
