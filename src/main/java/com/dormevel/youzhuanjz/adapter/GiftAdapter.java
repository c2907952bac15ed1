/*
 * Binds GiftInfo entries to gift_item rows showing the name, the stock, and the price with a unit
 * label chosen by priceType. Each row also shows an image loaded asynchronously. The exchange
 * button on each row reports its position through the DuiXianCallback given at construction, and
 * the caller decides what to do. The caller can fetch the item through getItem. Row views are
 * recycled with a ViewHolder tag, so every field is rewritten on each bind.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.callback.DuiXianCallback;
import com.dormevel.youzhuanjz.model.GiftInfo;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.ImageLoadUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
	private Context context;
	private List<GiftInfo> list;
	private DuiXianCallback duixianCallback;
	private DisplayImageOptions options_avar;
	/**
	 * Image side length in pixels from the gift_img_wh dimension, read once in the constructor.
	 */
	private int userhead_wh = 0;

	public GiftAdapter(Context context, List<GiftInfo> list,
			DuiXianCallback duixianCallback) {
		super();
		this.context = context;
		this.list = list;
		this.duixianCallback = duixianCallback;

		userhead_wh = context.getResources().getDimensionPixelOffset(
				R.dimen.gift_img_wh);
		options_avar = ImageLoadUtils
				.getDefaultOptions(R.drawable.gift_default_pic);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the real element, and getItemId returns the position, so a position from the
		// callback maps straight back to its GiftInfo.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gift_item, null);

			mViewHolder = new ViewHolder();

			mViewHolder.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			mViewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			mViewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			mViewHolder.tv_total = (TextView) convertView
					.findViewById(R.id.tv_total);
			mViewHolder.btn_duixiang = (TextView) convertView
					.findViewById(R.id.btn_duixiang);
			mViewHolder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		GiftInfo info = list.get(position);
		AppUtils.setViewText(mViewHolder.tv_goods_name, info.getName(), "--");

		// The repertory string is joined to the stock value with no separator added here.
		mViewHolder.tv_total
				.setText(context.getString(R.string.repertory) + info.getKucun());
		// Concatenating with "" turns the price into its string form before it reaches setText.
		mViewHolder.tv_price.setText(""+info.getPrice());
		// priceType 1 labels the price 积分 (points) and 2 labels it 元 (yuan); any other value
		// clears the label so a recycled row does not keep an old unit.
		if(info.getPriceType()==1){
			mViewHolder.tv_type.setText("积分");
		}else if(info.getPriceType()==2){
			mViewHolder.tv_type.setText("元");
		}else{
			mViewHolder.tv_type.setText("");
		}

		String hearImgUrl = info.getImg();
		// When StringUtils.isNull flags the URL, the literal "http" is passed instead, so
		// displayImage still runs for this ImageView on every bind.
		if (StringUtils.isNull(hearImgUrl)) {
			hearImgUrl = "http";
		}
		ImageLoader.getInstance().displayImage(hearImgUrl, mViewHolder.iv_img,
				options_avar);
		

		// A new listener is set on each bind so the captured position matches the row's current
		// item; with a null callback a tap does nothing.
		mViewHolder.btn_duixiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(duixianCallback != null){
					duixianCallback.duixian(position);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView iv_img;
		TextView tv_goods_name;
		TextView tv_price;
		TextView tv_type;
		TextView tv_total;
		TextView btn_duixiang;

	}

}
