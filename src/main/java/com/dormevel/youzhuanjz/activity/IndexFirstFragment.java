/*
 * Hosts a web page in a WebView and exchanges city data with it through a JavaScript bridge.
 * onCreateView registers JsInterface under the name "AndroidWebView" before loading, so the page
 * can call back. Navigations are intercepted: reaching the index page reloads in place with
 * firstIn set, so the next loadEnd asks the page for its city via sendAndroidCallBack. The page
 * answers through sendCityName; an empty answer is retried up to three times, two seconds apart.
 * Bridge calls arrive off the UI thread, so they are turned into messages for firstFragHandle,
 * where what=2 refreshes every page through MainActivity.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;

import org.json.JSONObject;

/** 首页的首页界面
 */
public class IndexFirstFragment extends BaseFragment {
	
	public static String TAG = "IndexFirstFragment";
	
	
	public IndexFirstFragment(){
		thisurl = WebHtml.BaseUrl + WebHtml.Position;
		AppUtils.printLog_d("UrlTest", "thisurl--"+thisurl);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.index_first_fragemnt, null);
		findview(view);
		startLoadHtml(thisurl);
		return view;
	}
	
	private void findview(View view) {
		myWebView = (WebView) view.findViewById(R.id.mywebview1);
		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		initWebViewSetting();
		//注册给web调用的接口
		myWebView.addJavascriptInterface(new JsInterface(getActivity()), "AndroidWebView");
		initLoadView();
	}
	
	
	@Override
	public boolean myShouldOverrideUrlLoading(WebView view, String url) {
		// Always returns true, so the WebView never navigates on its own: the index page reloads
		// here, the all-classify prefix opens its own screen, and everything else opens the common
		// screen.
		if(url.contains("/index.html")){		
			//成功跳转到首页了
			firstIn=true;
			thisurl=url;
			updateWeb();
		}else if(url.startsWith(WebHtml.BaseUrl + WebHtml.indexClassifyUrl)){//跳转到全部分类界面
			ActivityJumpManager.toAllClassifyActivity(getActivity(),url);
		}else{//其他的都到普通界面,不交给h5去跳转	
			ActivityJumpManager.toCommonActivity(getActivity(), url,
					ActivityJumpManager.requestCode_to_common);
		}
		return true;
	}
	
	@Override
	public void loadEnd() {
		super.loadEnd();
		// Resetting firstIn means the city is requested once per arrival at the index page, not on
		// every later load.
		if(firstIn){//首次加载成功，向web获取城市数据
			firstIn = false;
			getDingWeiCity();
		}
	}
	
	/** 向web请求，定位的城市信息
	 */
	private int takeCityTime=0;			//获取数据的次数,3次内没取到则放弃
	public void getDingWeiCity() {
		takeCityTime++;
		AppUtils.printLog_d("CityTest", "向web获取当前的城市数据 getDingWeiCity");
		myWebView.loadUrl("javascript:sendAndroidCallBack()");
	}
	
	/** 把使用者选中的城市，传给web
	 */
	public void sendTheCity(String cityId,String cityName){
		AppUtils.printLog_d("CityTest", "把选中的城市传给web sendTheCity cityName:"+cityName+" cityId:"+cityId);
		// Each argument becomes a quoted, escaped JavaScript string literal, so a name with quotes
		// or backslashes cannot break the call.
		myWebView.loadUrl("javascript:sendCityData("+jsString(cityId)+","+jsString(cityName)+")");
	}
	
	private static String jsString(String value) {
		// String.valueOf turns null into the text "null", so quote always gets a non-null string.
		return JSONObject.quote(String.valueOf(value));
	}
	
	public void reSearchData() {
		myWebView.loadUrl("javascript:androidCallReflash()");
	}
	
	private boolean firstIn=false;
	private Handler firstFragHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){//web把定位获得的城市数据传过来了
			}
			if(msg.what==2){//web发来通知改变城市消息了
				((MainActivity) getActivity()).allReSearchData();
			}
		}
	} ;
	
	private class JsInterface{   
		private Context mContext;   
		public JsInterface(Context context) {   
			mContext = context;   
		}
		/** 表明web做了城市定位的改变，要求手机刷新数据 
		 */
		@JavascriptInterface
		public void updateAfterCityChange(){
			AppUtils.printLog_d("CityTest", "app端刷新数据 updateAfterCityChange");
			// Sent through the handler because bridge methods do not run on the UI thread, while
			// MainActivity must be touched on it.
			firstFragHandle.sendEmptyMessage(2);
		}
		
		/** 获取web当前定位的城市数据
		 */
		@JavascriptInterface  
		public void sendCityName(String cityNameData){
			AppUtils.printLog_d("CityTest", "web把当前的城市数据，传过来");
			if(cityNameData!=null&&!cityNameData.equals("")){
				AppUtils.printLog_d("CityTest", "sendCityName cityName："+cityNameData);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = cityNameData;
				firstFragHandle.sendMessage(msg);
			}else{
				if(takeCityTime<3){//重新获取
					// The two-second wait runs on a new thread so neither the bridge thread nor
					// the UI thread is blocked; the retry is then posted back to the handler's
					// thread, where loadUrl may be called.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							firstFragHandle.post(new Runnable() {
								@Override
								public void run() {
									getDingWeiCity();
								}
							});
						}
					}).start();
				}else{
					takeCityTime=0;
				}
			}
		}
	}  
	
}
