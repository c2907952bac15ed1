/*
 * Binds TaskNotice entries to tasknotice_item rows showing title, time, text, a picture and a red
 * unread dot. setShow_del switches a delete mode in which each row shows a selection image
 * reflecting the item's del_choose flag. The dot is visible only when is_read is "0". Pictures
 * load asynchronously with the index_pic_default options, or the local default is set when the URL
 * is missing. Rows are recycled through a ViewHolder, so every view state is reset on each bind.
 * Callers call notifyDataSetChanged after changing the mode or the items so that visible rows are
 * rebound.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.TaskNotice;
import com.dormevel.youzhuanjz.utils.ImageLoadUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskNoticeAdapter extends BaseAdapter {
	private Context context;
	private List<TaskNotice> list;
	private DisplayImageOptions options;
	private boolean show_del;//显示删除按钮
	
	public boolean isShow_del() {
		return show_del;
	}

	public void setShow_del(boolean show_del) {
		this.show_del = show_del;
	}
	public TaskNoticeAdapter(Context context, List<TaskNotice> list) {
		super();
		this.context = context;
		this.list = list;
		// Built once with index_pic_default and shared by every row's picture load.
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
		if (convertView == null) {
			// Only a new row is inflated and has its children looked up; recycled rows reuse the
			// holder from their tag.
			convertView = View.inflate(context, R.layout.tasknotice_item, null);

			mViewHolder = new ViewHolder();

			mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mViewHolder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
			mViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			mViewHolder.iv_red= (ImageView) convertView.findViewById(R.id.iv_red);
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
		TaskNotice notice = list.get(position);
		boolean del_choose = notice.isDel_choose();
		// The selection image changes only in delete mode; while hidden it keeps its previous
		// image.
		if(show_del){
			if(!del_choose){
				mViewHolder.iv_del_choose.setImageResource(R.drawable.signup_n);
			}else{
				mViewHolder.iv_del_choose.setImageResource(R.drawable.signup_pre);
			}
		}
		mViewHolder.tv_title.setText(notice.getTitle());
		mViewHolder.tv_time.setText(notice.getTime());
		mViewHolder.tv_txt.setText(notice.getTxt());
		
		String is_read = notice.getIs_read();
		mViewHolder.iv_red.setVisibility(View.INVISIBLE);
		// equals is called on the stored value, so a null is_read would throw; any value other
		// than "0" hides the dot with INVISIBLE, which keeps its layout space so the row does not
		// shift.
		if(is_read.equals("0")){//0未读 1已读
			mViewHolder.iv_red.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.iv_red.setVisibility(View.INVISIBLE);
		}

		String img_url = notice.getImg();
		// With no URL the local default picture is set directly and nothing is loaded; a load
		// still pending for a recycled row is cancelled, so it cannot replace the picture later.
		if(StringUtils.isNull(img_url)){
			ImageLoader.getInstance().cancelDisplayTask(mViewHolder.iv_img);
			mViewHolder.iv_img.setImageResource(R.drawable.index_pic_default);
		}else{
			ImageLoader.getInstance().displayImage(img_url, mViewHolder.iv_img, options);
		}
		return convertView;
	}

	/**
	 * Zero-pads single-digit values to two characters, e.g. 3 gives "03" while 10 stays "10".
	 */
	private String title_num(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}
	}

	/**
	 * Caches the six child views of a row so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_txt;
		ImageView iv_img;
		ImageView iv_red;
		ImageView iv_del_choose;
	}

}
