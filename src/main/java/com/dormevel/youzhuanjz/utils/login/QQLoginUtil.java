/*
 * Runs QQ sign-in and the follow-up profile fetch through the Tencent SDK, and reports each result
 * to the caller's Handler as a Message whose what is one of the four codes declared below. qqLogin
 * starts authorization, and its listener posts the openid as msg.obj. getqqUserInfo only works
 * while the SDK session from a login is still valid, and posts nickname and avatar URL in a
 * Bundle. The Context is cast to Activity for both SDK calls, so it has to be one.
 */
package com.dormevel.youzhuanjz.utils.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginUtil {

	private final String QQ_AppID = "YOUR_QQ_APP_ID";
	private Context context;
	public Tencent mTencent;
	private String TAG = "QQLoginUtil";
	private Handler mHandler;
	public UserInfo mInfo;

	public final static int WHAT_Success = 1001;
	/**
	 * The four codes run from 1001: 1001 login success, 1002 login fail, 1003 user info success
	 * and 1004 user info fail. WXLoginUtil uses the same values.
	 */
	public final static int WHAT_Fail = WHAT_Success+1;
	public final static int WHAT_GetUserInfo_Success = WHAT_Success+2;
	public final static int WHAT_GetUserInfo_Fail = WHAT_Success+3;

	public QQLoginUtil(Context context,Handler handler) {
		super();
		this.context = context;
		this.mHandler = handler;
		mTencent = Tencent.createInstance(QQ_AppID, context);
	}

	/**
	 * QQ登录
	 */
	public void qqLogin() {

		// Overrides only doComplete. A non-empty openid is posted as WHAT_Success with the openid
		// in obj; an empty or absent one is posted as WHAT_Fail.
		IUiListener listener = new QQBaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				AppUtils.printLog_d(TAG, "QQ授权返回信息：" + values.toString());
				String openid = values.optString("openid");

				if (!StringUtils.isNull(openid)) {

					Message msg = new Message();
					msg.obj = openid;
					msg.what = WHAT_Success;
					mHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = WHAT_Fail;
					mHandler.sendMessage(msg);
				}

			}
		};
		// Both branches call login. A still-valid session is logged out first, so login always
		// starts with no session.
		if (!mTencent.isSessionValid()) {
			// The cast throws ClassCastException if the constructor was given a non-Activity
			// context.
			mTencent.login((Activity) context, "all", listener);
		} else {
			mTencent.logout(context);
			AppUtils.printLog_d(TAG, "QQ授权 logout：");
			mTencent.login((Activity) context, "all", listener);
		}
	}

	/**
	 * QQ授权回调监听
	 */
	private class QQBaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// Casts the SDK response to JSONObject and hands it to doComplete, which does nothing
			// unless a subclass overrides it.
			doComplete((JSONObject)response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			// Login errors only show a toast, and onCancel below does nothing, so the Handler gets
			// no message in either case.
			String errorStr = "onError: " + e.errorDetail;
			Toast.makeText(context, errorStr,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * QQ获取用户信息
	 */
	public void getqqUserInfo() {

		if(mTencent==null){
			mTencent = Tencent.createInstance(QQ_AppID, context);
		}

		// Without a valid session, for example before any qqLogin, WHAT_GetUserInfo_Fail is posted
		// at once and no request is made.
		if (mTencent.isSessionValid()) {
			mInfo = new UserInfo((Activity) context, mTencent.getQQToken());
			mInfo.getUserInfo(getQQInfoListener);
		} else {
			Message msg = new Message();
			msg.what = WHAT_GetUserInfo_Fail;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Every outcome reaches the Handler: error and cancel post WHAT_GetUserInfo_Fail, and
	 * completion posts success or fail depending on the nickname.
	 */
	private IUiListener getQQInfoListener = new IUiListener() {

		@Override
		public void onError(UiError e) {

			AppUtils.printLog_d(TAG, "AAA:获取qq用户信息失败6");

			Message msg = new Message();
			msg.what = WHAT_GetUserInfo_Fail;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(Object response) {

			JSONObject json_response = (JSONObject) response;

			AppUtils.printLog_d("QQ", "QQ用户信息6：" + json_response.toString());

			String login_nickname = "";
			String avarimg = "";

			if (json_response.has("nickname")) {
				login_nickname = json_response.optString("nickname");
				avarimg = json_response.optString("figureurl_qq_2").replace("\\", "");
			}

			// An empty nickname counts as failure, even when the key is present.
			if (!StringUtils.isNull(login_nickname)) {
				Message msg = new Message();
				msg.what = WHAT_GetUserInfo_Success;
				Bundle bundle = new Bundle();
				bundle.putString("nickName", login_nickname);
				bundle.putString("headImg", avarimg);
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			} else {
				Message msg = new Message();
				msg.what = WHAT_GetUserInfo_Fail;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public void onCancel() {
			AppUtils.printLog_d(TAG, "AAA:获取qq用户信息取消6");
			Message msg = new Message();
			msg.what = WHAT_GetUserInfo_Fail;
			mHandler.sendMessage(msg);
		}
	};

}
