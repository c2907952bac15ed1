package com.dormevel.youzhuanjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;

/**
 * 任务详情网页
 */
public class MissionDetail extends BaseWebActivity {
	private TopBarView top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_detail);

		thisurl = getIntent().getStringExtra("link");
		AppUtils.printLog_d("UrlTest", "MissionDetail thisurl--" + thisurl);

		findview();
		loadLink();
	}

	/**
	 * 以CLEAR_TOP|SINGLE_TOP启动时，已有的界面从这里收到新的链接
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		thisurl = intent.getStringExtra("link");
		AppUtils.printLog_d("UrlTest", "MissionDetail onNewIntent thisurl--" + thisurl);
		loadLink();
	}

	private void loadLink() {
		if (StringUtils.isNull(thisurl)) {
			loadView.showLoadFail();
		} else {
			startLoadHtml();
		}
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setLeftImgVListener(backClickListener);
		top.getIv_left().setVisibility(View.VISIBLE);
		myWebView = (WebView) findViewById(R.id.mywebview);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		initWebViewSetting();
		initLoadView();
	}

	/**
	 * 点击返回事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top.getIv_left().getId()) {
				finishActivity();
			}
		}
	};

	@Override
	public void myReceivedTitle(String title) {
		super.myReceivedTitle(title);
		if (!haveError) {
			top.setTitle(title);
		}
	}

}
