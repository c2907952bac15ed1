/*
 * Full-width popup that slides up from the bottom of the parent view's window and dims the screen
 * while shown. showPop shows it and dims the screen. The dismiss override brightens the screen
 * before closing, so any close that goes through dismiss restores the screen.
 */
package com.dormevel.youzhuanjz.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.utils.AppUtils;

/**
 * 仿ios底部弹出的popupWindow，弹出时背景变暗，带动画
 */
public class MyIosDialog extends PopupWindow {
	private Context context;
	private View parentView, contentView;

	public MyIosDialog(Context context, View parentView, View contentView) {
		super(context);
		this.context = context;
		this.parentView = parentView;
		this.contentView = contentView;
		initPop();
	}

	private void initPop() {
		// PopupWindow needs a background to be dismissed by outside touches and the back key on
		// older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setAnimationStyle(R.style.popuStyle);

		setContentView(contentView);

	}

	public void showPop() {
		// The guard keeps repeated calls from showing the popup again or dimming the screen twice.
		if (!isShowing()) {
			showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			AppUtils.setScreenDark(context);
		}

	}

	@Override
	public void dismiss() {

		// Brightens before super.dismiss so the screen is restored even on dismissals started by
		// PopupWindow itself, such as outside touches.
		AppUtils.setScreenBright(context);
		
		super.dismiss();
	}

}
