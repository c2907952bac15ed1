/*
 * Every screen built on this class registers a receiver for one close action in onCreate and
 * unregisters it in onDestroy, so a single broadcast of that action reaches every live subclass at
 * once. By default each receiving screen finishes; a screen that must survive overrides
 * finishByBroadcase. Normal closing goes through finishActivity, which adds a slide-back
 * animation, and the back key is routed there too.
 */
package com.dormevel.youzhuanjz.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dormevel.youzhuanjz.R;

/**
 * 继承Activity的基类
 */
public class BaseActivity extends Activity {
	private CloseReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 关闭Activity的机制
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("qycloudcheckingin_close_ac");
		// The receiver is kept in a field so onDestroy can unregister the same instance.
		closeReceiver = new CloseReceiver();
		registerReceiver(closeReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the reset make a second onDestroy call skip unregistering, which
		// would otherwise throw for a receiver that is no longer registered.
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
	}

	/**
	 * 收到关闭广播时调用，默认关闭界面；不需要关闭的界面重写此方法
	 */
	public void finishByBroadcase() {
		finish();
	}

	/**
	 * 关闭界面（带返回动画）；需要返回结果的界面重写此方法，先setResult再调用super
	 */
	public void finishActivity() {
		finish();
		// The transition must come right after finish() so it replaces the default exit animation.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	// 返回键同样走finishActivity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only on ACTION_DOWN, so subclasses that override finishActivity, such
		// as those setting a result, also run on the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 关闭Activity的广播接收者
	private class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("qycloudcheckingin_close_ac")) {
				finishByBroadcase();
			}
		}

	}

}
