package com.dormevel.youzhuanjz.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.activity.CustomServiceActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务：启动时及每次闹钟广播时查询消息列表，有未读消息时发广播显示红点
 * 
 */
public class MeteorPushService extends Service {

	private Receiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.alarm.push.action");
		receiver = new Receiver();
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		get_msg();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			get_msg();
		}
	}

	private void get_msg() {
		if (!StringUtils.isNull(MyApplication.getInstance().getUid())) {
			RequestParams params = ClientApi.getParams("ListMsg");
			params.put("token", MyApplication.getInstance().getUid());
			ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.ListMsg_num, params, httpListener, 0);
		}
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == ClientApi.ListMsg_num) {
				send_red_point(reponse);
			}
		}

		@Override
		public void onError(Exception e, int index) {

		}

		@Override
		public void onCancel() {

		}
	};

	// 解析消息列表，有未读消息时通知首页显示红点，客服消息(type1)未读时通知客服界面刷新
	private void send_red_point(String reponse) {
		boolean show_red = false;
		boolean show_service = false;
		try {
			JSONObject jsonObject = new JSONObject(reponse);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject entry = data.getJSONObject(i);
				JSONObject type = entry.optJSONObject("type" + (i + 1));
				if (type != null && type.optString("is_read", "").equals("0")) {
					show_red = true;
					if (i == 0) {
						show_service = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (show_red) {
			sendBroadcast(new Intent(MainActivity.UpdateAd));
		}
		if (show_service) {
			sendBroadcast(new Intent(CustomServiceActivity.UpdateAd));
		}
	}
}
