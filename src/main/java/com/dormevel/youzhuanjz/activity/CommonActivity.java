package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;

/**
 * 通用网页界面，标题取自网页
 */
public class CommonActivity extends BaseWebActivity {
	private TopBarView top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);

		thisurl = getIntent().getStringExtra("link");
		AppUtils.printLog_d("UrlTest", "CommonActivity thisurl--" + thisurl);

		findview();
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
