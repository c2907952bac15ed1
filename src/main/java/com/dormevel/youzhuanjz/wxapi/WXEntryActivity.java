/*
 * Receives WeChat SDK callbacks for both sharing and login. The intent is passed to the API held
 * by WXLoginUtil on creation and on each new intent, and onResp branches on the static isShare
 * flag, which this class only reads. A successful login passes the auth code to requestAccessToken
 * and keeps the activity open; the other handled outcomes show a toast and finish. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the activity when a wx_LoginAction
 * broadcast arrives.
 */
package com.dormevel.youzhuanjz.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.login.WXLoginUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	public static boolean isShare=false; // 是否分享
	public static boolean scene=false; // 是否朋友圈分享
	private LoginBroadcastReceiver wxLoginBroadcastReceiver;
	private WXLoginUtil wxLoginUtil;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		wxLoginUtil= WXLoginUtil.getInstance(this);
		wxLoginUtil.registerWx();
		wxLoginUtil.getApi().handleIntent(getIntent(), this);

        SetBroadcastReceiver();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppUtils.printLog_d("", "WXEntryActivity--WX:--onNewIntent");
		// setIntent makes later getIntent() calls return this newest intent instead of the one
		// that created the activity.
		setIntent(intent);
        handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		wxLoginUtil.getApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		AppUtils.printLog_d("", "WXEntryActivity--WX:--onReq");
	}

	/**
	 * 微信分享回调  resp.errCode:0 表示分享成功
	 * 微信登录   resp.errCode:0 表示登录成功
     *           -2表示登录取消 -4表示授权拒绝
	 */
	@Override
	public void onResp(BaseResp resp) {
		AppUtils.printLog_d("", "WXEntryActivity--WX:" + resp.errCode
				+ "  errStr = " + resp.errStr + " resp.getType()="+resp.getType());

		// Error codes other than OK, user cancel and auth denied match no case, so they show no
		// toast and do not finish the activity.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if(isShare) {	//分享成功
					Log.d("WXEntryActivity","WXEntryActivity："+"分享成功");
					AppUtils.ShowToast(this,"分享成功");
					if (scene){
						AppUtils.printLog_d("AddFundTest", "朋友圈分享成功 111");
					}
					finish();
				}else { //登录成功
					// A success that is not a share is treated as a login, so resp is cast to
					// SendAuth.Resp to read its auth code.
					String code = ((SendAuth.Resp) resp).code;
					AppUtils.printLog_d("", "WXEntryActivity--WX:code=" + code);
					// The activity is not finished on this path; it stays open until a
					// wx_LoginAction broadcast reaches LoginBroadcastReceiver.
					wxLoginUtil.requestAccessToken(code);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: //取消
				if(isShare) {	//分享取消
					Log.d("WXEntryActivity","WXEntryActivity："+"取消分享");
					AppUtils.ShowToast(this,"取消分享");
				}else { //登录取消
					AppUtils.printLog_d("", "WXEntryActivity--WX:--登录取消");
					AppUtils.ShowToast(this,"微信授权取消");
					// Only the login cancel and denial branches dismiss the progress indicator;
					// the share branches leave it alone.
					AppUtils.dismissProgress();
				}
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝
				if(isShare) {	//分享失败
					Log.d("WXEntryActivity","WXEntryActivity："+"失败");
					AppUtils.ShowToast(this,"分享失败");
				}else { //登录拒绝
					AppUtils.printLog_d("", "WXEntryActivity--WX:--登录拒绝");
					AppUtils.ShowToast(this,"微信授权失败");
					AppUtils.dismissProgress();
				}
				finish();
				break;
		}
	}

    /** 注册广播监听 **/
    private void SetBroadcastReceiver(){
        wxLoginBroadcastReceiver = new LoginBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_LoginAction");
        registerReceiver(wxLoginBroadcastReceiver,intentFilter);
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, although the filter registered in SetBroadcastReceiver
            // admits only wx_LoginAction.
            if (intent.getAction().equals("wx_LoginAction")){
                finish();
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wxLoginBroadcastReceiver!=null){
			unregisterReceiver(wxLoginBroadcastReceiver);
		}
	}
}
