/*
 * Fills a calendar grid from a list of SignDayInfo in which null entries pad the grid to whole
 * weeks. Each cell picks its label and background from showWhat and from comparing its day with
 * today's "MM.dd" string. Every branch sets both text and background, so a recycled cell never
 * keeps the look of its previous day.
 */
package com.dormevel.youzhuanjz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.SignDayInfo;
import com.dormevel.youzhuanjz.utils.DateTimeUtil;

import java.util.List;

/**
 * 签到日历：每格显示日期和签到状态（已签到、今天可签到、未签、以后的日期）；补齐整周的null格为空
 */
public class SignDayAdapter extends BaseAdapter {
	private Context context;
	private List<SignDayInfo> list;
	private String todayStr;

	public SignDayAdapter(Context context, List<SignDayInfo> list) {
		super();
		this.context = context;
		this.list = list;
		// Today's date is taken once, when the adapter is built, and kept in the same "MM.dd" form
		// that getDay must use for the today check to match.
		todayStr = DateTimeUtil.GetNowTime("MM.dd");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	// 点击时按id取dayList，所以返回position
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 补齐用的空格不能点
	@Override
	public boolean isEnabled(int position) {
		return list.get(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sign_day_item, null);

			mViewHolder = new ViewHolder();
			mViewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			mViewHolder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		SignDayInfo info = list.get(position);
		if (info == null) {
			mViewHolder.tv_day.setText("");
			mViewHolder.tv_txt.setText("");
			convertView.setBackgroundResource(R.color.sign_day_empty_bg);
			return convertView;
		}
		mViewHolder.tv_day.setText(info.getDay());
		int showWhat = info.getShowWhat();
		// showWhat 2 and 3 both count as signed; 1 means not signed and is split by date below;
		// any other value is treated as a future day.
		if (showWhat == 2 || showWhat == 3) {// 已签到
			mViewHolder.tv_txt.setText(R.string.sign_day_signed);
			convertView.setBackgroundResource(R.color.sign_day_signed_bg);
		} else if (showWhat == 1 && todayStr.equals(info.getDay())) {// 今天，可签到
			mViewHolder.tv_txt.setText(R.string.sign_day_today);
			convertView.setBackgroundResource(R.color.sign_day_today_bg);
		} else if (showWhat == 1) {// 以前没签
			mViewHolder.tv_txt.setText(R.string.sign_day_missed);
			convertView.setBackgroundResource(R.color.sign_day_missed_bg);
		} else {// 以后的日期
			mViewHolder.tv_txt.setText("");
			convertView.setBackgroundResource(R.color.sign_day_future_bg);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_day;
		TextView tv_txt;
	}

}
