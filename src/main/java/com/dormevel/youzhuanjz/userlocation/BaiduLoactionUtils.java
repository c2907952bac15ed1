package com.dormevel.youzhuanjz.userlocation;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dormevel.youzhuanjz.MyApplication;

public class BaiduLoactionUtils {

	/**
	 * Static, so every instance shares one count. Only a fix resets it, so after five empty
	 * results every later empty result reports providerDisabled again until a fix arrives.
	 */
	private static  int LOCATION_COUTNS = 0;
	private final static int UPDATE_TIME = 5000; 
	 /*检查位置的次数
	 * 避免定位不成功陷入进入死循环
	 * 如果超过五次，未定位成功，考虑GPS已关闭掉
	 * */
   
	private LocationClient locationClient = null;
	public MyLocationListener mMyLocationListener;
	private Context context;
	private LocationCallBack mCallback;

	public BaiduLoactionUtils(Context context, LocationCallBack mCallBcak){
		Log.d("Baidu", "baidu:BaiduLoactionUtils");
		this.context = context;
		this.mCallback = mCallBcak;
		// The client is built on the application context rather than the passed-in one.
		locationClient = new LocationClient(MyApplication.getInstance().getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		locationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		/*
		 * @desc option相关
		 * */
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);   //设置定位模式   三种:Battery_Saving、Device_Sensors、Hight_Accuracy
		option.setCoorType("bd09ll");                          // 百度坐标系 gcj02 国测局  bd09ll 百度经纬度坐标
	    option.setProdName("UndergraduateSybLocation");        //设置产品的名称 可自定义
		// A scan span of 5000 ms asks for a fix every 5 seconds, so the listener keeps being
		// called after start().
		option.setScanSpan(UPDATE_TIME);   
		              // 间隔5秒进行一次GPS定位,设置框架每隔一段时间请求定位
		option.setIsNeedAddress(true);   
		
		
		locationClient.setLocOption(option);
	}
	
	
	public void start(){
		if(locationClient == null){
			Log.d("Baidu", "baidu:locationClient == null");
			return ;
		}
		// The isStarted check makes a repeated start() a no-op instead of starting the client
		// again.
		if( !locationClient.isStarted()){
			locationClient.start();
			locationClient.requestLocation();//发起异步请求异步请求
			Log.d("Baidu", "baidu:start() and requestLocation()");
		}
		
	}
	
	public void stop(){
		if(locationClient==null || !locationClient.isStarted())
			return ;
		locationClient.stop();
	}
	
	public void destroy(){
		if(locationClient ==null || !locationClient.isStarted())
			return ; 
		locationClient.stop();
		// After this, start(), stop() and destroy() all return early. The client is only dropped
		// if it was started.
		locationClient = null;
	}
	
	
	
	
	/**
	 *  @desc     位置监听器
	 */
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation mLocation) {
			//判断是否找到位置
		
			LOCATION_COUTNS++;
			
			Log.d("Baidu", "baidu:检查位置次数："+LOCATION_COUTNS);
		
			if(mLocation == null){
				
				// The first five empty results since the last fix are ignored. providerDisabled
				// fires from the sixth on.
				if(LOCATION_COUTNS>5){
					mCallback.providerDisabled();
				}
			/*
			 * !=0.0  表示成功定位到位置
			 * 提示未打开GPS异常
			 * */
			}else if(mLocation.getLongitude()<0.0001 && mLocation.getLatitude()<0.0001){
				/*
				 * 避免定位不成功陷入进入死循环
				 * 如果超过五次，未定位成功，考虑GPS已关闭掉
				 * */
				if(LOCATION_COUTNS>5){
					mCallback.providerDisabled(); //GPS关闭的回调
				}
			}else{
				
				LOCATION_COUTNS = 0;
				mCallback.onCurrentLocation(mLocation);//定位成功后的回调
			}
		}
		
	}
	
	
	
}
