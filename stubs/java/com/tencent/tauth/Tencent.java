// Stand-in for the Tencent QQ SDK's Tencent (com.tencent.tauth): answers as a device without the QQ client, so there is
// never a valid session and login reports onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "未安装QQ客户端", "未安装QQ客户端"));
		return 0;
	}

	public void logout(Context context) {
	}

	public QQToken getQQToken() {
		return token;
	}
}
