/*
 * Reuses the page-loading screen of AllClassifyActivity for task detail links and reloads in place
 * when a new link arrives.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.Intent;

/**
 * 任务详情网页
 */
public class MissionDetail extends AllClassifyActivity {

	/**
	 * 以CLEAR_TOP|SINGLE_TOP启动时，已有的界面从这里收到新的链接
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// thisurl must be updated before startLoadHtml, which loads it.
		thisurl = intent.getStringExtra("link");
		startLoadHtml();
	}

}
