// Stand-in for the legacy WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): hands out a WXApiImpl.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		WXApiImpl api = new WXApiImpl();
		api.appId = appId;
		return api;
	}
}
