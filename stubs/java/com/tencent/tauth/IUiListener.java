// Stand-in for the Tencent QQ SDK's IUiListener (com.tencent.tauth): the result callback of login and user info.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
