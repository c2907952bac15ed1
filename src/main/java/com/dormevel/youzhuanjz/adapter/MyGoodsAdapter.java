/*
 * Binds MyGoods entries to my_goods_item rows showing the name plus the total, usable and
 * in-exchange counts, each prefixed by its string resource. The exchange button is enabled,
 * coloured app_maincolor and wired to the DuiXianCallback only while the usable count is non-zero.
 * Otherwise it is disabled and greyed with law_black2. Tapping the row body opens the goods detail
 * screen for the item's id, found from the position stored in the layout's tag. Rows are recycled
 * through a ViewHolder, so all state is rewritten on each bind.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.callback.DuiXianCallback;
import com.dormevel.youzhuanjz.model.MyGoods;
import com.dormevel.youzhuanjz.utils.AppUtils;

import java.util.List;

public class MyGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<MyGoods> list;
	private DuiXianCallback duixianCallback;

	public MyGoodsAdapter(Context context, List<MyGoods> list,
			DuiXianCallback duixianCallback) {
		super();
		this.context = context;
		this.list = list;
		this.duixianCallback = duixianCallback;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = View.inflate(context, R.layout.my_goods_item, null);

			mViewHolder = new ViewHolder();

			mViewHolder.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			mViewHolder.tv_total = (TextView) convertView
					.findViewById(R.id.tv_total);
			mViewHolder.tv_can_use = (TextView) convertView
					.findViewById(R.id.tv_can_use);
			mViewHolder.tv_duixian_ing = (TextView) convertView
					.findViewById(R.id.tv_duixian_ing);
			mViewHolder.btn_duixiang = (TextView) convertView
					.findViewById(R.id.btn_duixiang);
			mViewHolder.rl_good = (LinearLayout) convertView
					.findViewById(R.id.rl_good);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		MyGoods info = list.get(position);
		AppUtils.setViewText(mViewHolder.tv_goods_name, info.getGoodsName(), "--");
		
		mViewHolder.tv_total
				.setText(context.getString(R.string.goods_total) + info.getTotalNum());
		mViewHolder.tv_can_use
				.setText(context.getString(R.string.goods_can_use) + info.getCanUseNum());
		mViewHolder.tv_duixian_ing
				.setText(context.getString(R.string.goods_duixian_ing) + info.getDuixianNum());
		
		// Enabled state and colour are set in both branches because a recycled row may come from
		// an item in the opposite state; a disabled view does not deliver clicks, so the listener
		// is only replaced when enabling.
		if(info.getCanUseNum()==0){//不能兑现了
			mViewHolder.btn_duixiang.setEnabled(false);
			mViewHolder.btn_duixiang.setTextColor(context.getResources().getColor(R.color.law_black2));
		}else{
			mViewHolder.btn_duixiang.setEnabled(true);
			mViewHolder.btn_duixiang.setTextColor(context.getResources().getColor(R.color.app_maincolor));
			// Captures the final position, so the callback receives the index of the item bound to
			// this row at that moment.
			mViewHolder.btn_duixiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(duixianCallback != null){
						duixianCallback.duixian(position);
					}
				}
			});
		}
		// The position is read back from the tag at click time and used to index list, so the list
		// must match what was bound; change it only together with a refresh.
		mViewHolder.rl_good.setTag(position);
		mViewHolder.rl_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unboxes the Integer stored by setTag(position) just above.
				int num = (Integer) v.getTag();
				MyGoods info = list.get(num);
				ActivityJumpManager.toGoodDetailActivity(context, info.getId());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_goods_name;
		TextView tv_total;
		TextView tv_can_use;
		TextView tv_duixian_ing;
		TextView btn_duixiang;
		LinearLayout rl_good;
	}

}
