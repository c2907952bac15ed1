/*
 * Binds Ranking entries to ranking_item rows for a leaderboard, showing title, price text and an
 * avatar. The first three positions get the gold badges phb_gold_1 to phb_gold_3 on iv_good, and
 * all other rows hide it. Avatars load asynchronously with options built from 360 and the
 * loading_02 placeholder. When the URL is missing, a local head image is set instead. Rows are
 * recycled through a ViewHolder, so the badge and avatar are reset on every bind.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.Ranking;
import com.dormevel.youzhuanjz.utils.ImageLoadUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankingAdapter extends BaseAdapter {
	private Context context;
	private List<Ranking> list;
	private DisplayImageOptions options;
	private int type;
	public RankingAdapter(Context context, List<Ranking> list,int type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
		// Built once and shared by every row's avatar load.
		options = ImageLoadUtils.getDefaultOptions_rounder(360, R.drawable.loading_02);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and looked up; a recycled one reuses the holder kept in its
		// tag.
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = View.inflate(context,	R.layout.ranking_item, null);

			mViewHolder = new ViewHolder();

			mViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_head);
			mViewHolder.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
			mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Hiding first and then showing only for positions 0 to 2 clears any badge left on a
		// recycled row; e.g. a view reused from position 1 for position 5 ends up with the badge
		// hidden.
		mViewHolder.iv_good.setVisibility(View.GONE);
		// Positions 0, 1 and 2 map to the first, second and third gold badge; the three checks are
		// exclusive, so at most one applies.
		if(position == 0){
			mViewHolder.iv_good.setVisibility(View.VISIBLE);
			mViewHolder.iv_good.setImageResource(R.drawable.phb_gold_1);
		}
		if(position == 1){
			mViewHolder.iv_good.setVisibility(View.VISIBLE);
			mViewHolder.iv_good.setImageResource(R.drawable.phb_gold_2);
		}
		if(position == 2){
			mViewHolder.iv_good.setVisibility(View.VISIBLE);
			mViewHolder.iv_good.setImageResource(R.drawable.phb_gold_3);
		}
		Ranking ranking = list.get(position);
		mViewHolder.tv_title.setText(ranking.getTitle());
		mViewHolder.tv_price.setText(ranking.getPrice());
		String img_url = ranking.getImg();
		// With no URL the local wd_phb_head is set directly and nothing is loaded; a load still
		// pending for a recycled row is cancelled, so it cannot replace the picture later.
		if(StringUtils.isNull(img_url)){
			ImageLoader.getInstance().cancelDisplayTask(mViewHolder.iv_img);
			mViewHolder.iv_img.setImageResource(R.drawable.wd_phb_head);
		}else{
			ImageLoader.getInstance().displayImage(img_url, mViewHolder.iv_img, options);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so lookups happen once per inflated row.
	 */
	static class ViewHolder {
		ImageView iv_img;
		ImageView iv_good;
		TextView tv_price;
		TextView tv_title;
	}

}
