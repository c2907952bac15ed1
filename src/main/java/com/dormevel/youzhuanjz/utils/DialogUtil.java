/*
 * Builds confirm dialogs from one layout that has a title, a content slot, a sure button and a
 * cancel area. The caller's view is placed in the content slot at four fifths of the screen width.
 * The two public wrappers fix different argument combinations for the private builder, which
 * returns the dialog unshown. toLoginAgainDialog keeps a single static prompt with no cancel
 * button whose sure button opens the login screen.
 */
package com.dormevel.youzhuanjz.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;

public class DialogUtil {

	/**
	 * Static so that a new call can close the prompt left by an earlier one before showing its
	 * own.
	 */
	public static Dialog tokenTipDialog;

	/**
	 * 
	 * @param view
	 * @param context
	 * @param isHaveCancle
	 *            是否显示取消按钮
	 * @param titleStr
	 * @param cancleable
	 *            是否能取消
	 * @param onClickSure
	 * @return
	 */
	public static Dialog createOkCancleDialog1(View view, Context context,
			boolean isHaveCancle, String titleStr, boolean cancleable,
			android.view.View.OnClickListener onClickSure) {
		// isHaveCancle and titleStr swap places compared with the builder; no cancel listener is
		// passed, so a visible cancel button just dismisses.
		return createOkCancleDialog(view, context, titleStr, isHaveCancle,
				cancleable, onClickSure, null);
	}

	public static Dialog createOkCancleDialog2(View view, Context context,
			String titleStr, android.view.View.OnClickListener onClickSure,
			android.view.View.OnClickListener onClickCance) {
		// Always shows the cancel button and makes the dialog not cancelable, so only the buttons
		// close it.
		return createOkCancleDialog(view, context, titleStr, true, false,
				onClickSure, onClickCance);
	}

	private static Dialog createOkCancleDialog(View view, Context context,
			String titleStr, boolean isHaveCancle, boolean cancleable,
			android.view.View.OnClickListener onClickSure,
			android.view.View.OnClickListener onClickCance) {

		LayoutInflater inflater = LayoutInflater.from(context);
		final View parentView = inflater.inflate(
				R.layout.dialog_ok_cancel_layout, null);
		TextView dialog_ensure_text_title = (TextView) parentView
				.findViewById(R.id.dialog_ensure_text_title);
		dialog_ensure_text_title.setText(titleStr);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		LinearLayout linear = (LinearLayout) parentView
				.findViewById(R.id.view_content);

		// Content width is four fifths of the screen: a 1080 px wide display gives 864 px.
		linear.addView(view, new LayoutParams(dm.widthPixels * 4 / 5,
				LayoutParams.MATCH_PARENT));

		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Button sureButton = (Button) parentView
				.findViewById(R.id.dialog_ensure_button_sure);
		// The caller's listener is set as is, so pressing sure leaves the dialog open unless that
		// listener dismisses it.
		sureButton.setOnClickListener(onClickSure);

		RelativeLayout cancelLayout = (RelativeLayout) parentView
				.findViewById(R.id.dialog_ensure_layout_cancel);
		if (isHaveCancle) {
			Button cancelButton = (Button) parentView
					.findViewById(R.id.dialog_ensure_button_cancel);
			if (onClickCance != null) {
				cancelButton.setOnClickListener(onClickCance);
			} else {
				// Without a caller listener, cancel simply closes the dialog.
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} else {
			// Hides the whole cancel area, leaving only the sure button.
			cancelLayout.setVisibility(View.GONE);
		}

		dialog.setCancelable(cancleable);
		dialog.setContentView(parentView, new LayoutParams(
				dm.widthPixels * 4 / 5, LayoutParams.MATCH_PARENT));
		return dialog;
	}

	public static void toLoginAgainDialog(final Context context,
			String contentStr) {

		// Dismiss errors on the old prompt are ignored so the new one can still be built.
		if (tokenTipDialog != null && tokenTipDialog.isShowing()) {
			try {
				tokenTipDialog.dismiss();
			} catch (Exception e) {

			}
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		final View parentView = inflater.inflate(
				R.layout.dialog_ok_cancel_layout, null);
		View view = inflater.inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText(contentStr);
		TextView dialog_ensure_text_title = (TextView) parentView
				.findViewById(R.id.dialog_ensure_text_title);
		dialog_ensure_text_title.setText("提示");

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		LinearLayout linear = (LinearLayout) parentView
				.findViewById(R.id.view_content);
		linear.addView(view, new LayoutParams(dm.widthPixels * 4 / 5,
				LayoutParams.MATCH_PARENT));

		tokenTipDialog = new Dialog(context, R.style.custom_dialog);
		Button sureButton = (Button) parentView
				.findViewById(R.id.dialog_ensure_button_sure);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the prompt before opening the login screen.
				tokenTipDialog.dismiss();
				ActivityJumpManager.toLoginActivity(context);
			}
		});

		RelativeLayout cancelLayout = (RelativeLayout) parentView
				.findViewById(R.id.dialog_ensure_layout_cancel);
		cancelLayout.setVisibility(View.GONE);
		// Back cannot close it, so the sure button and the login jump are the only way out.
		tokenTipDialog.setCancelable(false);
		tokenTipDialog.setContentView(parentView, new LayoutParams(
				dm.widthPixels * 4 / 5, LayoutParams.MATCH_PARENT));
		tokenTipDialog.show();
	}

}
