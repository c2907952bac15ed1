// Stand-in for the Tencent QQ SDK's UserInfo (com.tencent.connect): answers as a device without the QQ client, so
// getUserInfo reports onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "未安装QQ客户端", "未安装QQ客户端"));
	}
}
