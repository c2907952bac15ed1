// Stand-in for the legacy WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the calls the app makes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
