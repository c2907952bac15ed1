/*
 * Binds Consultive items to consultive_item rows of a list, reusing row views through a ViewHolder
 * stored as each view's tag. Each row shows title, time and text, with a left icon on the title
 * picked by the item's is_read value. setShow_del switches a delete mode in which every row shows
 * a selection image that reflects the item's del_choose flag. Callers refresh with
 * notifyDataSetChanged after switching the mode or changing items, so that visible rows are
 * rebound.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.Consultive;
import com.dormevel.youzhuanjz.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ConsultiveAdapter extends BaseAdapter {
	private Context context;
	private List<Consultive> list;
	private DisplayImageOptions options;
	private boolean show_del;//显示删除按钮
	
	public boolean isShow_del() {
		return show_del;
	}

	public void setShow_del(boolean show_del) {
		this.show_del = show_del;
	}
	public ConsultiveAdapter(Context context, List<Consultive> list) {
		super();
		this.context = context;
		this.list = list;
		options = ImageLoadUtils.getDefaultOptions(R.drawable.index_pic_default);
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
		ViewHolder mViewHolder;
		// Only a new row is inflated and has its children looked up; a recycled row reuses the
		// holder from its tag, so every state set below must be set on each bind or the previous
		// item's state would show.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.consultive_item, null);

			mViewHolder = new ViewHolder();
			
			mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mViewHolder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
			mViewHolder.iv_del_choose= (ImageView) convertView.findViewById(R.id.iv_del_choose);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row may come from the other mode.
		if(show_del){
			mViewHolder.iv_del_choose.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.iv_del_choose.setVisibility(View.GONE);
		}
		Consultive notice = list.get(position);
		boolean del_choose = notice.isDel_choose();
		// The selection image is updated only in delete mode; while hidden it keeps the image it
		// last had.
		if(show_del){
			if(!del_choose){
				mViewHolder.iv_del_choose.setImageResource(R.drawable.signup_n);
			}else{
				mViewHolder.iv_del_choose.setImageResource(R.drawable.signup_pre);
			}
		}
		// equals is called on the stored value, so getIs_read must not return null; any value
		// other than "0" gets the index_tuijian icon.
		if(notice.getIs_read().equals("0")){//0未读 1已读
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.news_yz_title);
			// setCompoundDrawables uses the drawable's bounds as given, so without setBounds the
			// icon would have zero size and not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mViewHolder.tv_title.setCompoundDrawables(drawable, null, null, null);
		}else{
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.index_tuijian);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mViewHolder.tv_title.setCompoundDrawables(drawable, null, null, null);
		}
		  
		mViewHolder.tv_title.setText(notice.getTitle());
		mViewHolder.tv_time.setText(notice.getTime());
		mViewHolder.tv_txt.setText(notice.getTxt());

		return convertView;
	}

	/**
	 * Zero-pads values below 10, e.g. 7 gives "07" and 12 gives "12".
	 */
	private String title_num(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_txt;
		ImageView iv_del_choose;
	}

}
