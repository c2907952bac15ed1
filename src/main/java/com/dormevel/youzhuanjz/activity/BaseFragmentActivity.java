/*
 * Gives every subclass a broadcast-driven way to close itself: onCreate registers a receiver for a
 * fixed action string, and the receiver finishes the activity when that broadcast arrives, so a
 * single broadcast closes every live instance. onDestroy unregisters the receiver.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 继承FragmentActivity的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 关闭Activity的机制
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("qycloudcheckingin_close_ac");
        closeReceiver = new CloseReceiver();
        // Registered once per instance; it must be paired with the unregister in onDestroy.
        registerReceiver(closeReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second onDestroy pass from unregistering the receiver
        // twice.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    // 关闭Activity的广播接收者
    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already admits only this action.
            if (intent.getAction().equals("qycloudcheckingin_close_ac")) {
                finish();
            }
        }

    }

}
