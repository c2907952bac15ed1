/*
 * Runs a three-step WeChat sign-in inside one app-wide instance: wxLogin sends an authorization
 * request through the SDK, requestAccessToken exchanges the returned code for openid and
 * access_token, and requestUserinfo fetches nickname and avatar. Both HTTP calls share
 * httpListener, which tells the replies apart by request index (888 for the token, 889 for the
 * profile) and stores the results in fields. Each outcome is broadcast through toReturnResult with
 * the WXLoginAction action, limited to this app's package. Nothing here chains the steps, so the
 * caller must feed the code and then the token into the next call.
 */
package com.dormevel.youzhuanjz.utils.login;

import android.content.Context;
import android.content.Intent;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wx登录,wxLogin()-->requestAccessToken()-->requestUserinfo()
 */
public class WXLoginUtil {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String SECRET_ID = "YOUR_WX_APP_SECRET";
	private IWXAPI api = null;

	private static WXLoginUtil instance = null;
	/**
	 * Static and overwritten on every getInstance call, so toasts, resources and broadcasts use
	 * the context from the most recent call.
	 */
	private static Context context;

	/**
	 * Cleared at the start of every wxLogin and filled in by the HTTP replies. toReturnResult
	 * reads them.
	 */
	private String accessToken = "";
	private String openId = "";
	private String nickName = "";
	private String headImg = "";
	
	/**
	 * Receivers read the result code from the "visitFlag" extra, plus the extras that
	 * toReturnResult adds for the two success codes.
	 */
	public static final String WXLoginAction = "wx_LoginAction"; 
	public final static int WHAT_Success = 1001;
	public final static int WHAT_Fail = WHAT_Success+1;
	public final static int WHAT_GetUserInfo_Success = WHAT_Success+2;
	public final static int WHAT_GetUserInfo_Fail = WHAT_Success+3;
	
	private WXLoginUtil(Context ctx) {
		// registerWx reads the static context, which getInstance assigns before calling this
		// constructor.
		registerWx();
	}
	

	/**
	 * 单例模式读取微信
	 */
	public static synchronized WXLoginUtil getInstance(Context ctx) {
		// Set before the null check so the first construction can register with it. Later calls
		// swap the context but keep the same api instance.
		context = ctx;
		if (instance == null) {
			instance = new WXLoginUtil(ctx);
		}
		return instance;
	}

	public void registerWx() {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public IWXAPI getApi() {
		return api;
	}

	/**
	 * 微信登陆的第一步-请求Code值
	 */
	public void wxLogin() {

		
		// Without WeChat installed, only a toast is shown: no request is sent and nothing is
		// broadcast.
		if (!api.isWXAppInstalled()) {
			AppUtils.ShowToast(context, "请先安装微信");
		} else {

			accessToken = "";
			openId = "";
			nickName = "";
			headImg = "";
			
			WXEntryActivity.isShare = false;
			
			// The progress dialog stays up through both success steps. Only the failure paths and
			// onCancel in httpListener dismiss it.
			AppUtils.showProgress(context, context.getResources().getString(R.string.wait));

			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo"; // 固定内容
			req.state = "integral_wx_login"; // 第三方自定义值
			// Returns right after sending. The authorization code comes back asynchronously
			// through the WeChat SDK, outside this class.
			api.sendReq(req);
			
			AppUtils.printLog_d("", "WXEntryActivity--WX:--toWXLogin");
			
		}
	}

	/**
	 * 用code换取access_token和openid
	 * 
	 * @param code
	 */
	public void requestAccessToken(final String code) {
		AppUtils.printLog_d("", "WXEntryActivity--WX:requestAccessToken=" + code);

		RequestParams rps = new RequestParams();
		rps.put("appid", APP_ID);
		rps.put("secret", SECRET_ID);
		rps.put("code", code);
		rps.put("grant_type", "authorization_code");

		String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
		// Index 888 routes the reply to the token branch of httpListener.onComplete.
		ClientApi.httpGetRequest(url, 888, rps, httpListener);

	}
	
	

	/**
	 * 获取微信的个人信息
	 */
	public void requestUserinfo(String theOpenid, String theAccessToken) {

		RequestParams rps = new RequestParams();
		rps.put("access_token", theAccessToken);
		rps.put("openid", theOpenid);

		String url = "https://api.weixin.qq.com/sns/userinfo";
		// Index 889 routes the reply to the profile branch.
		ClientApi.httpGetRequest(url, 889, rps, httpListener);

	}

	public String getAccessToken() {
		return accessToken;
	}

	
	public String getOpenId() {
		return openId;
	}
	
	
	private HttpEventListener httpListener = new HttpEventListener() {

		// Handles failures of either request the same way: a network toast only for
		// NetWorkException, then dismiss the dialog and broadcast WHAT_Fail, even when the profile
		// request (889) failed.
		public void onError(Exception e, int i) {
			AppUtils.printLog_d("", "WXEntryActivity--onError:e=" + e);
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(context, context.getString(R.string.not_network));
			}
			AppUtils.dismissProgress();
			toReturnResult(WHAT_Fail);
		}

		public void onComplete(String reponse, int reqindex) {

			if (888 == reqindex) {
				AppUtils.printLog_d("", "WXEntryActivity--requestAccessToken");
				try {

					// A body that isn't JSON throws JSONException and is reported as WHAT_Fail
					// below.
					JSONObject jsonObject = new JSONObject(reponse);
					openId = jsonObject.optString("openid");
					accessToken = jsonObject.optString("access_token");
					
					AppUtils.printLog_d("", "WXEntryActivity--openid=" + openId);

					// An error body, e.g. for an expired code, has no openid or access_token and is
					// a failure. On success the progress stays shown; only the failure paths
					// dismiss it.
					if (StringUtils.isNull(openId) || StringUtils.isNull(accessToken)) {
						AppUtils.dismissProgress();
						toReturnResult(WHAT_Fail);
					} else {
						// Broadcasts openId and accessToken. The receiver must call
						// requestUserinfo itself to get the profile.
						toReturnResult(WHAT_Success);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					AppUtils.dismissProgress();
					toReturnResult(WHAT_Fail);
				}

			} else if (889 == reqindex) {
				AppUtils.printLog_d("", "WXEntryActivity--requestUserinfo:reponse=" + reponse);
				try {

					JSONObject jsonObject = new JSONObject(reponse);
					nickName = jsonObject.optString("nickname");
					headImg = jsonObject.optString("headimgurl");
					
					AppUtils.printLog_d("", "WXEntryActivity--nickname=" + nickName);
					AppUtils.printLog_d("", "WXEntryActivity--headimgurl=" + headImg);

					// An error body, e.g. for an expired access_token, has no nickname.
					if (StringUtils.isNull(nickName)) {
						AppUtils.dismissProgress();
						toReturnResult(WHAT_GetUserInfo_Fail);
					} else {
						toReturnResult(WHAT_GetUserInfo_Success);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					AppUtils.dismissProgress();
					toReturnResult(WHAT_GetUserInfo_Fail);
				}

			}
		}

		// Cancel dismisses the dialog but broadcasts nothing.
		public void onCancel() {
			AppUtils.printLog_d("", "WXEntryActivity--onCancel");
			AppUtils.dismissProgress();
		}
	};

	/**
	 * visitFlag is always set. Extras are added only for WHAT_Success (token and openid) and
	 * WHAT_GetUserInfo_Success (nickname and avatar); the fail codes carry none.
	 */
	public void toReturnResult(int what) {
		Intent intent = new Intent(WXLoginAction);
		intent.setPackage(context.getPackageName());
		intent.putExtra("visitFlag", what);
		
		if (what==WHAT_Success) {
			intent.putExtra("accessToken", accessToken);
			intent.putExtra("openId", openId);
		}else if (what==WHAT_GetUserInfo_Success) {
			intent.putExtra("nickName", nickName);
			intent.putExtra("headImg",headImg);
		}
		context.sendBroadcast(intent);
	}

}
