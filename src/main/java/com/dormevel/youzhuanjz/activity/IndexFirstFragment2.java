/*
 * Hosts a web page in a WebView and feeds it the device location and city. freshLocation may be
 * called before or after the page loads; it only stores the values, and every loadEnd replays them
 * together with initCityName. Every link except those under the login URL opens the common screen,
 * and goToCommonUrl blocks opening the same link twice until onResume clears it. The page reports
 * its city through JsInterface, and the handler passes it to MainActivity.setCityName on the UI
 * thread.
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
public class IndexFirstFragment2 extends BaseFragment {
	
	public static String TAG = "IndexFirstFragment";
	
	public IndexFirstFragment2(){
		thisurl = WebHtml.BaseUrl + WebHtml.indexFirstUrl;
		AppUtils.printLog_d("UrlTest", "thisurl--"+thisurl);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppUtils.printLog_d("TestAA", "IndexFirstFragment2 onCreateView");
		View view=inflater.inflate(R.layout.index_first_fragemnt, null);
		findview(view);
		startLoadHtml(thisurl);
		firstIn = true;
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
	public void onResume() {
		super.onResume();
		// Clearing this lets the same link open again once the user comes back from the screen it
		// opened.
		goToCommonUrl="";
	}
	
	@Override
	public void loadEnd() {
		super.loadEnd();
		if(firstIn){//首次加载成功
			firstIn = false;
		}
		// Runs after every load, not only the first, so a reload gets the city name and location
		// again.
		myWebView.loadUrl("javascript:initCityName()");
		if(lcUpted){//已经定位到数据了
			// Coordinates are sent as quoted text, e.g. lng 116.4 becomes "116.4", and the other
			// strings go through jsString.
			myWebView.loadUrl("javascript:freshLocation(\""+lng+"\",\""+lat +"\","+
					jsString(cityName)+",\"android\","+jsString(addr)+","+jsString(diquStr)+")");
		}
	}
	
	@Override
	public boolean myShouldOverrideUrlLoading(WebView view, String url) {
		// Login links and a repeat of the last opened link are ignored, yet true is still returned
		// so the WebView never navigates.
		if(url.startsWith(WebHtml.BaseUrl + WebHtml.loginUrl)||
				goToCommonUrl.equals(url)){
			//不处理
		}else{
			goToCommonUrl=url;
			ActivityJumpManager.toCommonActivity(getActivity(), url,
					ActivityJumpManager.requestCode_to_common);
		}
		return true;
	}
	
	/** 把使用者选中的城市，传给web
	 */
	public void sendTheCity(String cityId,String cityName){
		AppUtils.printLog_d("CityTest", "把选中的城市传给web sendTheCity cityName:"+cityName+" cityId:"+cityId);
		myWebView.loadUrl("javascript:sendCityData("+jsString(cityId)+","+jsString(cityName)+")");
	}
	
	private static String jsString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}
	
	private boolean lcUpted=false;						//定位到位置了
	private double lng=0,lat=0;
	private String cityName="",addr="",diquStr="";
	private String goToCommonUrl="";
	private boolean firstIn=false;
	/** 保存当前位置数据，页面加载完后传给web
	 */
	public void freshLocation(double lngData,double latData,
			String cityNameData,String addrData,String diquStrData){
		lng=lngData;
		lat=latData;
		cityName=cityNameData;
		addr=addrData;
		diquStr=diquStrData;
		lcUpted=true;
	}
	
	public void reSearchData() {
		myWebView.loadUrl("javascript:androidCallReflash()");
	}
	
	private Handler firstFragHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){//web把定位获得的城市数据传过来了
				// There is no emptiness check here, so whatever the page sends, null included,
				// reaches setCityName.
				String cityNameData = (String) msg.obj;
				((MainActivity) getActivity()).setCityName(cityNameData);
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
			firstFragHandle.sendEmptyMessage(2);
		}
		
		/** 获取web当前定位的城市数据
		 */
		@JavascriptInterface  
		public void sendCityName(String cityNameData){
			// Passed through the handler because bridge calls arrive off the UI thread.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = cityNameData;
			firstFragHandle.sendMessage(msg);
		}
	}  
	
}
