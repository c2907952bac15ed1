/*
 * Web-page tab that builds its page URL in the constructor, wires the WebView and load indicator
 * through the BaseFragment helpers, and loads the page when its view is created.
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

/** 首页的附近界面
 */
public class IndexNearbyFragment extends BaseFragment {
	
	public static String TAG = "IndexNearbyFragment";

	public IndexNearbyFragment() {
		thisurl = WebHtml.BaseUrl + WebHtml.indexNearByUrl;
		AppUtils.printLog_d("UrlTest", "thisurl--"+thisurl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppUtils.printLog_d("TestAA", "IndexNearbyFragment onCreateView");
		View view=inflater.inflate(R.layout.index_nearby_fragemnt, null);
		findview(view);
		// Loads through WebView.loadUrl directly rather than through startLoadHtml as the other
		// tabs do.
		myWebView.loadUrl(thisurl);
		return view;
	}

	private void findview(View view) {
		myWebView = (WebView) view.findViewById(R.id.mywebview);
		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		// Both helpers need myWebView and loadView, so they come after the two lookups.
		initWebViewSetting();
		initLoadView();
	}
	
	
}
