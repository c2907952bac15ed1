// Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): the stand-in has nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
