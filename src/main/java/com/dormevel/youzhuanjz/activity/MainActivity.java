package com.dormevel.youzhuanjz.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.model.UpdateVersionInfo;
import com.dormevel.youzhuanjz.push.MeteorPushService;
import com.dormevel.youzhuanjz.service.MyDownloadServive;
import com.dormevel.youzhuanjz.userlocation.BaiduLoactionUtils;
import com.dormevel.youzhuanjz.userlocation.LocationCallBack;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.loopj.android.http.RequestParams;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity{

	public static final String CloseAcAction = "qycloudcheckingin_close_ac";

	public static final String UpdateAd = "youzhuanjz_red_ad";
	private Receiver receiver;

	private LinearLayout view_index_first,view_index_nearby,view_index_classify,view_index_my;
	private TextView tv_index_first,tv_index_nearby,tv_index_classify,tv_index_my;
	private ImageView iv_index_first,iv_index_nearby,iv_index_classify,iv_index_my;

	private TextView tv_left;
	//消息入口
	private RelativeLayout view_right;

	private TextView tv_tital;
	private ImageView iv_right;

	private IndexFirstFragment2 firstFragment = null;
	private IndexNearbyFragment nearbyFragment = null;
	private IndexClassifyFragment classifyFragment = null;
	private IndexMyFragment myFragment = null;

	private Fragment curFragment;
	private FragmentManager fragmentManager;

	private String curTag = "";

	private boolean show_red = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.printLog_d("TestAA", "Main onCreate");
		setContentView(R.layout.main_activity);
		initView();
		curTag = "";

		String toTag = getIntent().getStringExtra("toTag");
		AppUtils.printLog_d("TiaoZhuang", "Main onCreate toTag:"+toTag);
		if(!StringUtils.isNull(toTag)){
			handleTheToTag(toTag);
		}else{
			toIndexFirstFragment();
		}
		ShareSDK.initSDK(this);
		checkVersionUpdate();
		startPush();
		get_msg();
		register();
		setUserInfo();

		String whatPush = getIntent().getStringExtra("what_push");
		String extraStr = getIntent().getStringExtra("extraStr");
		AppUtils.printLog_e("TiaoZhuang", "Main onCreate：whatType："+whatPush+" extraStr:"+extraStr);
		handleThePushInfo(whatPush,extraStr);
		getLocationInfo();
	}
	
	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if(reqindex == ClientApi.UserInfo_num){
				String[] extraInfo = {"",""};
				ParseJsonUtil.setUserInfo(reponse,extraInfo);
				if(extraInfo[0].equals("1")){
					DialogUtil.toLoginAgainDialog(MainActivity.this,extraInfo[1]);
				}
			}
			if(reqindex == ClientApi.ListMsg_num){
				set_red_point(reponse);
			}
			if (reqindex == ClientApi.Update_num) {
					AppUtils.printLog_d("updateV", "reponse:"+reponse);
					UpdateVersionInfo version = ParseJsonUtil.ResolveVersionJson(reponse);
					if(version != null){
						double versionNameD = 0;
						double curVersionNameD = 0;
						try {
							versionNameD = Double.parseDouble(version.getVersion());
							// 得到当前应用版本号
							curVersionNameD = AppUtils.getVersionCode(MainActivity.this);
						} catch (Exception e) {
							versionNameD = 0;
						}
						if (versionNameD > curVersionNameD) {
							showDialogUpdateVersion(version.getNotice(),version.getLink());
						}
					}
			
			}else if(reqindex == ClientApi.SaveSomeUserInfo_num){
				AppUtils.printLog_d("musictherapy_push",reponse);
			}
		}

		@Override
		public void onError(Exception e, int index) {
			if(index == ClientApi.SaveSomeUserInfo_num){
				AppUtils.printLog_d("musictherapy_push","saveDivice error:"+e.toString());
			}else if (index == ClientApi.Update_num) {
				AppUtils.printLog_d("updateV", "error:" + e.toString());
			}
		}

		@Override
		public void onCancel() {
			
		}
	};

	private void setUserInfo(){
		if(!StringUtils.isNull(MyApplication.getInstance().getUid())){
			RequestParams params = ClientApi.getParams("UserInfo");
			params.put("token", MyApplication.getInstance().getUid());
			ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UserInfo_num, params, httpListener, 0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(myFragment != null){
			myFragment.onStart();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String toTag = intent.getStringExtra("toTag");
		AppUtils.printLog_d("TiaoZhuang", "Main onNewIntent toTag:"+toTag);
		if(!StringUtils.isNull(toTag)){
			handleTheToTag(toTag);
		}

		String whatType = intent.getStringExtra("what_push");
		String extraStr = intent.getStringExtra("extraStr");
		AppUtils.printLog_e("TiaoZhuang", "onNewIntent：whatType："+whatType+" extraStr:"+extraStr);
		handleThePushInfo(whatType,extraStr);
	}

	private void handleTheToTag(String toTag){
		if(IndexFirstFragment2.TAG.equals(toTag)){
			toIndexFirstFragment();
		}else if(IndexNearbyFragment.TAG.equals(toTag)){
			toIndexNearbyFragment();
		}else if(IndexClassifyFragment.TAG.equals(toTag)){
			toIndexClassifyFragment();
		}else if(IndexMyFragment.TAG.equals(toTag)){
			toIndexMessageFragment();
		}else{
			toIndexFirstFragment();
		}

	}

	private void handleThePushInfo(String whatType,String extraStr){

	}

	public class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.printLog_d("aaa", "--------del");
			get_msg();
		}
	}

	private void register(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UpdateAd);
		receiver = new Receiver();
		this.registerReceiver(receiver,intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationUtils != null) {
			locationUtils.destroy();
		}
		AppUtils.printLog_d("TestAA", "Main onDestroy");
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void get_msg(){
		if(!StringUtils.isNull(MyApplication.getInstance().getUid())){
			RequestParams params = ClientApi.getParams("ListMsg");
			params.put("token", MyApplication.getInstance().getUid());
			ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.ListMsg_num, params, httpListener, 0);
		}
	}

	
	private void initView(){
		
		view_index_first = (LinearLayout) findViewById(R.id.view_index_first);
		view_index_nearby = (LinearLayout) findViewById(R.id.view_index_nearby);
		view_index_classify = (LinearLayout) findViewById(R.id.view_index_classify);
		view_index_my = (LinearLayout) findViewById(R.id.view_index_message);

		tv_index_first = (TextView) findViewById(R.id.tv_index_first);
		tv_index_nearby = (TextView) findViewById(R.id.tv_index_nearby);
		tv_index_classify = (TextView) findViewById(R.id.tv_index_classify);
		tv_index_my = (TextView) findViewById(R.id.tv_index_message);

		iv_index_first = (ImageView) findViewById(R.id.iv_index_first);
		iv_index_nearby = (ImageView) findViewById(R.id.iv_index_nearby);
		iv_index_classify = (ImageView) findViewById(R.id.iv_index_classify);
		iv_index_my = (ImageView) findViewById(R.id.iv_index_message);
		
		tv_left = (TextView) findViewById(R.id.tv_left);		
		view_right = (RelativeLayout) findViewById(R.id.view_right);

		tv_tital = (TextView) findViewById(R.id.tv_tital);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		
		tv_left.setOnClickListener(viewClick);
		view_right.setOnClickListener(viewClick);
		
		view_index_first.setOnClickListener(viewClick);
		view_index_nearby.setOnClickListener(viewClick);
		view_index_classify.setOnClickListener(viewClick);
		view_index_my.setOnClickListener(viewClick);
		
		fragmentManager = getSupportFragmentManager();
		setTopCityTv();
	}

	private void showTabData(String tag){
		curTag = tag;
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		FragmentTransaction transation = fragmentManager.beginTransaction();
		if(null == fragment){
			if (IndexFirstFragment2.TAG.equals(tag)) {
				firstFragment = new IndexFirstFragment2();
				fragment = firstFragment;
			}else if(IndexNearbyFragment.TAG.equals(tag)){
				nearbyFragment = new IndexNearbyFragment();
				fragment = nearbyFragment;
			}else if(IndexClassifyFragment.TAG.equals(tag)){
				classifyFragment = new IndexClassifyFragment();
				fragment = classifyFragment;
			}else{
				myFragment = new IndexMyFragment();
				fragment = myFragment;
			}
			transation.add(R.id.container, fragment, tag);
		}
		
		if (null != curFragment) {
			transation.hide(curFragment);
		}
		transation.show(fragment);
		transation.commitAllowingStateLoss();		
		curFragment = fragment;
	}
	public void toIndexFirstFragment(){
		if(!curTag.equals(IndexFirstFragment2.TAG)){
			int breakColor = getResources().getColor(R.color.law_black);
			int blueColor = getResources().getColor(R.color.app_maincolor);
			showTabData(IndexFirstFragment2.TAG);
			tv_tital.setText(getString(R.string.index_first));
			tv_index_first.setTextColor(blueColor);
			tv_index_nearby.setTextColor(breakColor);
			tv_index_classify.setTextColor(breakColor);
			tv_index_my.setTextColor(breakColor);
			iv_index_first.setImageResource(R.drawable.index1_c);
			iv_index_nearby.setImageResource(R.drawable.index2);
			iv_index_classify.setImageResource(R.drawable.index2_2);
			iv_index_my.setImageResource(R.drawable.index3);
		}
	}
	private void toIndexNearbyFragment(){
		if(StringUtils.isNull(MyApplication.getInstance().getUid())){
			showDialogLogin();
		}else{
			if(!curTag.equals(IndexNearbyFragment.TAG)){
				int breakColor = getResources().getColor(R.color.law_black);
				int blueColor = getResources().getColor(R.color.app_maincolor);
				showTabData(IndexNearbyFragment.TAG);
				tv_tital.setText(getString(R.string.index_nearby));
				tv_index_first.setTextColor(breakColor);
				tv_index_nearby.setTextColor(blueColor);
				tv_index_classify.setTextColor(breakColor);
				tv_index_my.setTextColor(breakColor);
				iv_index_first.setImageResource(R.drawable.index1);
				iv_index_nearby.setImageResource(R.drawable.index2_c);
				iv_index_classify.setImageResource(R.drawable.index2_2);
				iv_index_my.setImageResource(R.drawable.index3);
			}
		}
	}
	private void toIndexClassifyFragment(){
		if(!curTag.equals(IndexClassifyFragment.TAG)){
			int breakColor = getResources().getColor(R.color.law_black);
			int blueColor = getResources().getColor(R.color.app_maincolor);
			showTabData(IndexClassifyFragment.TAG);
			tv_tital.setText(getString(R.string.index_classify));
			tv_index_first.setTextColor(breakColor);
			tv_index_nearby.setTextColor(breakColor);
			tv_index_classify.setTextColor(blueColor);
			tv_index_my.setTextColor(breakColor);
			iv_index_first.setImageResource(R.drawable.index1);
			iv_index_nearby.setImageResource(R.drawable.index2);
			iv_index_classify.setImageResource(R.drawable.index2_2_c);
			iv_index_my.setImageResource(R.drawable.index3);
		}
	}
	private void toIndexMessageFragment(){
		if(StringUtils.isNull(MyApplication.getInstance().getUid())){
			showDialogLogin();
		}else{
			if(!curTag.equals(IndexMyFragment.TAG)){
				int breakColor = getResources().getColor(R.color.law_black);
				int blueColor = getResources().getColor(R.color.app_maincolor);
				showTabData(IndexMyFragment.TAG);
				tv_tital.setText(getString(R.string.index_message));
				tv_index_first.setTextColor(breakColor);
				tv_index_nearby.setTextColor(breakColor);
				tv_index_classify.setTextColor(breakColor);
				tv_index_my.setTextColor(blueColor);
				iv_index_first.setImageResource(R.drawable.index1);
				iv_index_nearby.setImageResource(R.drawable.index2);
				iv_index_classify.setImageResource(R.drawable.index2_2);
				iv_index_my.setImageResource(R.drawable.index3_c);
			}
		}
	}
	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.tv_left://选择城市

				ActivityJumpManager.toSelectCity(MainActivity.this, ActivityJumpManager.requestCode_to_selectCity);
				break;

			case R.id.view_right:
				if(StringUtils.isNull(MyApplication.getInstance().getUid())){
					showDialogLogin();
				}else{
					//传入请求码2
				    ActivityJumpManager.toMessageActivity(MainActivity.this, ActivityJumpManager.requestCode_to_message);

				}
				break;
			case R.id.view_index_first:
				toIndexFirstFragment();
				break;
			case R.id.view_index_nearby:
				toIndexNearbyFragment();
				break;
			case R.id.view_index_classify:
				toIndexClassifyFragment();
				break;
			case R.id.view_index_message:
				toIndexMessageFragment();
				break;
			default:
				break;
			}
		}
	};
	
	private void checkVersionUpdate() {
		RequestParams params = ClientApi
				.getParams("update");

		ClientApi.httpPostRequest(ClientApi.Base_Url,
				ClientApi.Update_num, params, httpListener);
	}
	
	//升级对话框
	private Dialog myDialog;
	private void showDialogUpdateVersion(String tisiStr,final String loadUrlStr){
		if(loadUrlStr == null || loadUrlStr.equals("")){
			return;
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_tv, null);
		TextView tv = (TextView)view.findViewById(R.id.tv_tishi);
		tv.setText(tisiStr);
		
		myDialog = DialogUtil.createOkCancleDialog1(view, MainActivity.this, true,
				"提示", false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, MyDownloadServive.class);
						intent.putExtra("loadUrlStr", loadUrlStr);
						MainActivity.this.startService(intent);
						Toast.makeText(MainActivity.this, "正在下载...", Toast.LENGTH_SHORT).show();
						myDialog.dismiss();
					}
				});
		myDialog.show();
	}
	
	//游客登陆模式请登陆对话框
	private void showDialogLogin(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_tv, null);
		TextView tv = (TextView)view.findViewById(R.id.tv_tishi);
		tv.setText("游客模式需登录，是否马上登录?");
		
		myDialog = DialogUtil.createOkCancleDialog1(view, MainActivity.this, true,
				"提示", false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityJumpManager.toLoginActivity(MainActivity.this);
						myDialog.dismiss();
						MainActivity.this.finish();
					}
				});
		myDialog.show();
	}

	//页面返回结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ActivityJumpManager.requestCode_to_message && data != null){
			int newMessageNum = data.getIntExtra("newMessageNum", 0);
			if(newMessageNum != 0){
				iv_right.setImageResource(R.drawable.index_news_tips);
			}else {
				iv_right.setImageResource(R.drawable.header_info_icon);
			}
		}
		if(requestCode == ActivityJumpManager.requestCode_to_selectCity && resultCode == ActivityJumpManager.resultCode_backUpdate && data!=null){
			String cityName =data.getStringExtra("cityName");
			String cityId = data.getStringExtra("cityId");
			tv_left.setText(cityName);
			if(firstFragment != null){
				firstFragment.sendTheCity(cityId,cityName);
			}
		}
		if(requestCode == ActivityJumpManager.requestCode_to_setUserInfo && myFragment != null){
			myFragment.onActivityResult(requestCode,resultCode,data);
		}
	}

	//设置选择的城市到主页
	private void setTopCityTv(){
	  String city =	MyApplication.getInstance().getCityName();
		if(!StringUtils.isNull(city)){
			tv_left.setText(city);
		}
		
	}
	//解析消息列表，有未读消息时显示红点
	protected void set_red_point(String reponse) {
		show_red=false;
		try {
			JSONObject jsonObject= new JSONObject(reponse);

			if(ParseJsonUtil.isNeedToLogin(jsonObject.optString("code"))){
				DialogUtil.toLoginAgainDialog(this,jsonObject.optString("reason"));
			}else{
				JSONArray data = jsonObject.getJSONArray("data");
				for(int i=0;i<data.length();i++){
					JSONObject entry =data.getJSONObject(i);
					JSONObject type = entry.optJSONObject("type"+(i+1));
					if(type!=null&&type.optString("is_read", "").equals("0")){
						show_red=true;
					}
				}
			}
			if(show_red){
				iv_right.setImageResource(R.drawable.index_news_tips);
			}else{
				iv_right.setImageResource(R.drawable.header_info_icon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void update4Index(boolean isUpdateFirst,boolean isUpdateNearby,boolean isUpdateClassify,boolean isUpdateMy){
		AppUtils.printLog_d("CityTest","update4Index");
		if(isUpdateFirst && firstFragment != null){
			firstFragment.updateWeb();
		}
		if(isUpdateNearby && nearbyFragment != null){
			nearbyFragment.updateWeb();
		}
		if(isUpdateClassify && classifyFragment != null){
			classifyFragment.updateWeb();
		}
		if(isUpdateMy && myFragment != null){
			myFragment.updateWeb();
		}
	}

	public void setCityName(String ctName){
		if(!StringUtils.isNull(ctName)){
			tv_left.setText(ctName);
		}
	}

	public void allReSearchData(){
		AppUtils.printLog_d("CityTest","allReSearchData");
		if(firstFragment != null){
			firstFragment.reSearchData();
		}
		if(classifyFragment != null){
			classifyFragment.reSearchData();
		}
	}

	//返回键将应用退到后台
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean canExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			moveTaskToBack(canExit);
		} else {
			canExit = super.onKeyDown(keyCode, event);
		}
		return canExit;
	}
	public void startPush(){
		AppUtils.printLog_d("push:","开启推送服务");
	    Intent it = new Intent(this,MeteorPushService.class);
	    startService(it);
	    setPushAlarmTime();
	}
	
	private void setPushAlarmTime(){
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("android.alarm.push.action");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*60, 
				1000*60, sender);
	}

	// === 定位部分 =============================================================
	private BaiduLoactionUtils locationUtils;
	private boolean isDingweiOver = false;
	private String addr = "";
	private String diquStr = "";
	
	private void getLocationInfo(){
		isDingweiOver = false;
		locationUtils = new BaiduLoactionUtils(this, new LocationCallBack() {
			@Override
			public void onCurrentLocation(BDLocation location) {
				// 获取当前用户所在的位置信息
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				String CURcityName = location.getCity();
				addr = location.getAddrStr();
				diquStr = location.getDistrict();

				locationUtils.destroy();
				locationUtils = null;
				
				MyApplication app = MyApplication.getInstance();
				app.setLatitude(lat);
				app.setLongitude(lng);
				app.setCityName(CURcityName);
				isDingweiOver = true;
				if(isDingweiOver){
					freshLocation();
					
				}
			}
			@Override
			public void providerDisabled() {
				locationUtils.destroy();
				locationUtils = null;
				isDingweiOver = true;
				if(isDingweiOver){
					freshLocation();
					
				}
				
			}
		});
		locationUtils.start();
	}
	
	public void freshLocation(){
		MyApplication app = MyApplication.getInstance();
		double lg = app.getLongitude();
		double lt = app.getLatitude();
		String cityNm = app.getCityName();
		if(firstFragment != null){
			firstFragment.freshLocation(lg,lt,cityNm,addr,diquStr);
		}
	}
}
