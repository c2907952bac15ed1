/*
 * Static helpers shared across screens. They cover log output gated by one private flag, a single
 * app-wide loading dialog, toasts, and intents for shortcuts, sharing and phone calls. They also
 * cover keyboard control, dp/px conversion, unpadded Base64 text, package version lookup, a
 * phone-number check, and a row of page-indicator dots. The loading dialog lives in two static
 * fields that showProgress fills and dismissProgress clears, so at most one is tracked at a time.
 * newPoint creates the dot views that noneselsect later recolours.
 */
package com.dormevel.youzhuanjz.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.youzhuanjz.AppConst;
import com.dormevel.youzhuanjz.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
	/**
	 * Private and set nowhere else in this class, so while it is false both log methods print
	 * nothing.
	 */
	private static boolean isPrintLog = false;

	/**
	 * Writes under the shared AppConst.AppTAG with the caller's tag folded into the message: tag
	 * "Main" and msg "x" log "Main-->x".
	 */
	public static void printLog_e(String tag, String msg) {

		if (isPrintLog) {
			Log.e(AppConst.AppTAG, tag + "-->" + msg);
		}
	}

	public static void printLog_d(String tag, String msg) {

		if (isPrintLog) {
			Log.d(AppConst.AppTAG, tag + "-->" + msg);
		}
	}

	/**
	 * The one tracked loading dialog and its label; showProgress replaces them and dismissProgress
	 * nulls them.
	 */
	private static Dialog Loadingdialog;
	private static TextView loadingTitle;

	public static void showProgress(Context mContext, String loadingStr) {

		// Closes and forgets any earlier dialog first, so repeated calls never stack two loading
		// dialogs.
		dismissProgress();
		try {
			View parentView = LayoutInflater.from(mContext).inflate(
					R.layout.loading_dialog, null);
			loadingTitle = (TextView) parentView
					.findViewById(R.id.tv_loading);

			Loadingdialog = new Dialog(mContext, R.style.loading_dialog);
			Loadingdialog.setCancelable(false);
			Loadingdialog.setContentView(parentView, new LinearLayout.LayoutParams(
					AppUtils.dip2px(mContext, 120),
					AppUtils.dip2px(mContext, 120)));

			// setCancelable(false) also stops the default back-key cancel, so this listener closes
			// the dialog itself on back key-down and consumes the key.
			Loadingdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						Loadingdialog.dismiss();
						return true;
					}
					return false;
				}
			});

			// A null or empty string keeps whatever text the layout already has.
			if (loadingStr != null && !loadingStr.equals("")) {
				if (loadingTitle != null)
					loadingTitle.setText(loadingStr);
			}
			if (!Loadingdialog.isShowing()) {
				Loadingdialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			// The screen's window is gone, so the failed dialog is dropped and nothing is shown.
			Loadingdialog = null;
		}
	}

	/**
	 * Any exception from dismiss is swallowed so the fields below are always cleared, even when
	 * the dialog's window is already gone.
	 */
	public static void dismissProgress() {
		try {
			if (Loadingdialog != null && Loadingdialog.isShowing()) {
				Loadingdialog.dismiss();
			}

		} catch (Exception e) {

		}
		// Lets go of the dialog and its screen once it is closed.
		Loadingdialog = null;
		loadingTitle = null;

	}

	public static void ShowToast(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToastLong(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * @param context
	 * @param target
	 *            启动Activity的Class
	 * @param icon
	 *            快捷图标资源
	 * @param name
	 *            快捷名称
	 */
	public static final void createShortcut(Context context,
			Class<? extends Activity> target, int icon, String name) {
		// Create the home screen shortcut
		Intent shortcutIntent = new Intent();
		// Builds a launcher install-shortcut broadcast whose payload is a MAIN/LAUNCHER intent for
		// the target activity; "duplicate" set to false asks the launcher not to add a second
		// copy.
		shortcutIntent
				.putExtra(
						"android.intent.extra.shortcut.ICON_RESOURCE",
						Intent.ShortcutIconResource.fromContext(context, icon));
		shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", name);
		shortcutIntent.putExtra("duplicate", false);

		// Assume targetClass extends Activity
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setClass(context, target);
		shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);

		// Now, fire the broadcast with Add command
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(shortcutIntent);
	}

	/**
	 * 收起键盘
	 * 
	 * @param context
	 * @param focusView
	 */
	public static void hiddenSoftInput(Context context, View focusView) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window that holds focusView, so the view must be attached for
		// its token to be useful.
		imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);

	}

	/**
	 * 弹出键盘
	 * 
	 * @param context
	 * @param focusView
	 */
	public static void showInput(Context context, View focusView) {
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 120 dp at density 1.5 gives
		// 180.5, then 180 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 100 px at density 1.5 gives 66.67 + 0.5, then 67 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	// BASE64加密
	public static String encryptBASE64(String str) {

		// Null or empty input yields null, not an empty string; decryptBASE64 does the same.
		if (str == null || str.length() == 0) {
			return null;
		}
		String base64_str = null;
		try {
			byte[] data = str.getBytes("UTF-8");
			// NO_PADDING drops the trailing '=' characters, so "ab" encodes to "YWI" instead of
			// "YWI="; NO_WRAP is not set, so the encoder also adds line breaks.
			base64_str = new String(Base64.encode(data, 0, data.length,
					Base64.NO_PADDING), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64_str;
	}

	// BASE64解密
	public static String decryptBASE64(String str) {

		if (str == null || str.length() == 0) {
			return null;
		}

		String src_str = null;
		try {
			byte[] data = str.getBytes("UTF-8");
			// Reverses encryptBASE64 and reads the bytes as UTF-8. Malformed Base64 makes
			// Base64.decode throw IllegalArgumentException, and that exception is not caught here.
			src_str = new String(Base64.decode(data, 0, data.length,
					Base64.NO_PADDING), "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return src_str;
	}

	public static void shareMsg(Context c, String activityTitle, // 标题
			String msgTitle, // 邮件标题 也可以是短信的标题
			String msgText, // 短信 或者邮件 的正文
			File imgPath) { // 分享出去的图片路径地址

		Intent intent = new Intent(Intent.ACTION_SEND);
		// With no image the share is plain text. An existing regular file is attached as a stream,
		// while a file that does not exist leaves the type unset.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			if (imgPath != null && imgPath.exists() && imgPath.isFile()) {
				intent.setType("image/plain");
				Uri u = Uri.fromFile(imgPath);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser lets the user pick the receiving app, with activityTitle as its heading.
		c.startActivity(Intent.createChooser(intent, activityTitle));

	}

	public static void toPhone(Context c, String phone) {
		// ACTION_CALL places the call at once instead of opening the dialer, so the app needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		c.startActivity(intent);
	}

	public static void setScreenDark(Context mContext) {
		// Casts the context to Activity, so any other context throws ClassCastException; alpha 0.4
		// dims the whole window until setScreenBright sets it back to 1.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = 0.4f; // 透明度
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	public static void setScreenBright(Context mContext) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = 1f; // 透明度
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An unknown package yields "" here and 0 in getVersionCode, so callers never get null.
		return (packInfo == null) ? "" : packInfo.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (packInfo != null) ? packInfo.versionCode : 0;
	}

	/***
	 * 正则表达式判断手机号
	 * 
	 * @param mobiles
	 * @return boolean
	 */
	public static boolean isMobile(String mobiles) {
		// Accepts exactly 11 digits starting with 1: "13800138000" matches, while "+8613800138000"
		// and "1380013800" do not; a null argument throws from matcher.
		Pattern p = Pattern.compile("^[1][0-9][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static void setViewText(TextView tv, String str, String defaultStr) {
		// The literal text "null" counts as missing, just like null or empty, and shows
		// defaultStr.
		if (str != null && !str.equals("null") && str.length() != 0) {
			tv.setText(str);
		} else {
			tv.setText(defaultStr);
		}
	}

	// 显示小圆点
	public static ImageView[] newPoint(LinearLayout mLayout, int size,
			Context mContext, LinearLayout.LayoutParams lParams) {
		ImageView[] mImageView = null;
		// Returns null when size is not positive or the layout or context is missing; otherwise
		// the layout is cleared and refilled with exactly size dots.
		if (size > 0 && mLayout != null && mContext != null) {
			if (lParams == null) {
				lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels, not dp, and every dot shares this one params
				// object.
				lParams.setMargins(10, 10, 10, 10);

			}

			mLayout.removeAllViews();
			mImageView = new ImageView[size];
			for (int i = 0; i < mImageView.length; i++) {

				mImageView[i] = new ImageView(mContext);
				mImageView[i].setImageResource(R.drawable.ic_dot_normal);
				mImageView[i].setLayoutParams(lParams);
				mLayout.addView(mImageView[i]);
			}
		}
		return mImageView;
	}

	// 设置各小圆点   新设置选项

	public static void noneselsect(int i, ImageView[] mImageView) {

		if (mImageView == null || mImageView.length <= 0) {
			Log.e("", "imageViews----kong");

		} else if (mImageView != null && mImageView.length > 0) {

			// Only index i gets the focused image: with 4 dots and i = 2 the third is focused, and
			// an i outside 0..3 leaves all of them normal.
			for (int j = 0; j < mImageView.length; j++) {
				if (j == i) {
					mImageView[j].setImageResource(R.drawable.ic_dot_focused);
				} else {
					mImageView[j].setImageResource(R.drawable.ic_dot_normal);
				}
			}
		}

	}
}
