/*
 * Opens the page given by the intent extra "link" in a WebView, with back, refresh and forward
 * buttons and a progress bar. The WebViewClient keeps every link inside the WebView and records
 * the latest address in thisurl. The WebChromeClient drives the progress bar and replaces the
 * intent's title with the page's own. The hardware back key walks the page history while there is
 * any, and the cache is cleared when the activity is destroyed.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.widget.TopBarView;

public class MyWebActivity extends BaseActivity {

	private WebView myWebView;
	private TopBarView top;
	private String thisurl;
	private ProgressBar load_progress;
	private ImageView goback,refresh,goforward;
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		
		GetIntent();
		findview();
		// findview must run first because it assigns myWebView and its clients.
		myWebView.loadUrl(thisurl);
	}

	private void GetIntent() {
		thisurl = getIntent().getStringExtra("link");
		title = getIntent().getStringExtra("title");
		
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setLeftImgVListener(backClickListener);
		// This is only the first title; onReceivedTitle overwrites it once the page reports its
		// own.
		top.setTitle(title);		
		top.getIv_left().setVisibility(View.VISIBLE);
		
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_progress.setMax(100);
		load_progress.setProgress(0);
		
		goback = (ImageView) findViewById(R.id.goback);
		refresh = (ImageView) findViewById(R.id.refresh);
		goforward = (ImageView) findViewById(R.id.goforward);
		
		myWebView = (WebView) findViewById(R.id.mywebview);
		// JavaScript and DOM storage are turned on so scripted pages work in the view.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		
		myWebView.setWebViewClient(myWebViewClient);
		myWebView.setWebChromeClient(myWebChromeClient);
		
		goback.setOnClickListener(viewOnClickListener);
		refresh.setOnClickListener(viewOnClickListener);
		goforward.setOnClickListener(viewOnClickListener);
	}
	
	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the address here and returning true keeps navigation inside this WebView
			// rather than handing it to another app.
			thisurl = url;
			view.loadUrl(url);
			ShowLoad();
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
			// A load error only hides the progress bar.
			LoadEnd(); // What to do when error occurs
		}
	};
	
	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LoadIng(newProgress);
		};
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			top.setTitle(title);
		}
	};
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				if(myWebView.canGoBack())myWebView.goBack();
				break;
				
			case R.id.refresh:
				// ShowLoad resets the bar to 0 first, so the reload's progress starts from empty.
				ShowLoad();
				myWebView.reload();
				break;
				
			case R.id.goforward:
				myWebView.goForward();
				break;
			}
		}
	};
	
	//controller
	private void ShowLoad(){
		load_progress.setProgress(0);
		load_progress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Values 0 to 99 show the bar at that value out of the max of 100, e.g. 45 shows it at 45; 100
	 * or more hides it; negative values are ignored.
	 */
	private void LoadIng(int progress){
		if(progress>=0 && progress<100){
			load_progress.setProgress(progress);
			load_progress.setVisibility(View.VISIBLE);
		}else{
			if(progress>=100){
				LoadEnd();
			}
		}
	}
	
	private void LoadEnd(){
		load_progress.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back steps one page back when history exists; otherwise the key goes to the default
        // handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK&& myWebView.canGoBack()) {
        	if (myWebView.canGoBack()) {
                myWebView.goBack();
              }else {
                finishActivity();
              }
        	handled = true;
        }else{
        	handled = super.onKeyDown(keyCode, event);
		}
        return handled;
    }
	
	@Override
	protected void onDestroy() {
		// The true argument also deletes the on-disk cache files.
		myWebView.clearCache(true);//清除cache
		super.onDestroy();
	}

    private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

}
