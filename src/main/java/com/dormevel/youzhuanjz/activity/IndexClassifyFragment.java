/*
 * Web-page tab whose URL is built in the constructor; onCreateView inflates the layout, wires the
 * WebView and load indicator through the BaseFragment helpers, then starts loading, and
 * reSearchData later asks the loaded page to refresh itself through a JavaScript function.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;

/** 首页的全部分类界面
 */
public class IndexClassifyFragment extends BaseFragment {
	
	public static String TAG = "IndexClassifyFragment";
	
	public IndexClassifyFragment(){
		thisurl = WebHtml.BaseUrl + WebHtml.indexClassifyUrl;
		AppUtils.printLog_d("UrlTest", "thisurl--"+thisurl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.index_classify_fragemnt, null);
		findview(view);
		startLoadHtml(thisurl);
		return view;
	}
	
	
	
	private void findview(View view) {
		myWebView = (WebView) view.findViewById(R.id.mywebview);
		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		// Must follow the two assignments above, as both helpers work on myWebView and loadView.
		initWebViewSetting();
		initLoadView();
	}

	
	public void reSearchData() {
		// Needs onCreateView to have run first, otherwise myWebView is still null.
		myWebView.loadUrl("javascript:androidCallReflash()");
	}
	
	
	
}
