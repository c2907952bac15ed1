// Stand-in for the legacy WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi): answers as a device without
// the WeChat client. It keeps the app id and the last request it was given; no intent carries a WeChat response.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXApiImpl implements IWXAPI {

	public String appId;
	public BaseReq lastReq;

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return false;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return false;
	}
}
