package com.dormevel.youzhuanjz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;

/**
 * 顶部标题栏：左边返回图片（默认隐藏）、中间标题、右边文字（默认无文字）、全选（默认隐藏）
 */
public class TopBarView extends RelativeLayout {

	private ImageView iv_left;
	private TextView tv_title;
	private TextView tv_right;
	private TextView all_del;

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_bar, this, true);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		all_del = (TextView) findViewById(R.id.tv_all);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setLeftImgVListener(OnClickListener listener) {
		iv_left.setOnClickListener(listener);
	}

	public ImageView getIv_left() {
		return iv_left;
	}

	public TextView getTv_right() {
		return tv_right;
	}

	public TextView getAll_del() {
		return all_del;
	}

}
