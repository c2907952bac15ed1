/*
 * Binds chat messages, stored as Consultive items, to rows showing time, sender and text. A row
 * whose title is "我" is aligned right with the own-message color, and every other row goes left
 * with the service color. Both the gravity and the background are set on every bind, because
 * recycled rows keep the values from their last message.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.Consultive;

import java.util.List;

/**
 * 在线客服对话列表：自己发的消息靠右，客服的消息靠左
 */
public class CustomServiceAdapter extends BaseAdapter {
	private Context context;
	private List<Consultive> list;

	public CustomServiceAdapter(Context context, List<Consultive> list) {
		super();
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			// The cast to LinearLayout further down needs the root of customservice_item to be a
			// LinearLayout.
			convertView = View.inflate(context, R.layout.customservice_item, null);

			mViewHolder = new ViewHolder();
			mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			mViewHolder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		Consultive msg = list.get(position);
		mViewHolder.tv_time.setText(msg.getTime());
		mViewHolder.tv_title.setText(msg.getTitle());
		mViewHolder.tv_txt.setText(msg.getTxt());
		// 自己发的（"我"）靠右，客服的靠左
		if ("我".equals(msg.getTitle())) {
			((LinearLayout) convertView).setGravity(Gravity.RIGHT);
			mViewHolder.tv_txt.setBackgroundResource(R.color.cs_msg_me_bg);
		} else {
			((LinearLayout) convertView).setGravity(Gravity.LEFT);
			mViewHolder.tv_txt.setBackgroundResource(R.color.cs_msg_service_bg);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_title;
		TextView tv_txt;
	}

}
