/*
 * Web-page tab that loads its URL when the view is created and loads it again in onStart whenever
 * another screen has raised the static isMyInfoChange flag. The WebView and loading view are wired
 * through the BaseFragment helpers.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;

/** 首页的我的界面
 */
public class IndexMyFragment extends BaseFragment {
	
	public static String TAG = "IndexMyFragment";
	/**
	 * Static, so it is shared by all instances and can be raised without a reference to the
	 * fragment; onStart consumes it.
	 */
	public static boolean isMyInfoChange=false;

	public IndexMyFragment() {
		thisurl = WebHtml.BaseUrl + WebHtml.indexMyUrl;
		AppUtils.printLog_d("UrlTest", "thisurl--"+thisurl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.index_message_fragemnt, null);
		findview(view);
		myWebView.loadUrl(thisurl);
		startLoadHtml(thisurl);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(isMyInfoChange){//用户信息变化了，比如昵称
			// Cleared before reloading, so one change causes one reload.
			isMyInfoChange=false;
			startLoadHtml(thisurl);
		}
	}
	
	private void findview(View view) {
		myWebView = (WebView) view.findViewById(R.id.mywebview);
		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		initWebViewSetting();
		initLoadView();
	}
	
	private WebChromeClient myWebChromeClient=new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// showLoading is called only while the view is hidden, so progress ticks below 100 do
			// not restart it.
			if(newProgress>=0&&newProgress<100){
				if(loadView.getVisibility()==View.GONE)
					loadView.showLoading();
			}else if(newProgress>=100){
				loadView.hide();
			}
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};
}
