// Stand-in for ShareSDK's OneKeyShare module (cn.sharesdk.onekeyshare.OnekeyShare): keeps what it is given, and
// show(Context) reports the share as complete to the callback for the chosen platform (no editor, nothing sent).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	String platform;
	String title;
	String titleUrl;
	String text;
	String url;
	String imagePath;
	PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		if (callback != null) {
			callback.onComplete(new Platform(platform), 0, new HashMap<String, Object>());
		}
	}
}
