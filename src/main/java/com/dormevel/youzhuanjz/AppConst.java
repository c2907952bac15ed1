/*
 * Holds app-wide constants: identifiers, the share link, download and image-cache locations, and
 * lazily cached screen dimensions.
 */
package com.dormevel.youzhuanjz;

import android.app.Activity;
import android.os.Environment;

import com.dormevel.youzhuanjz.utils.AppUtils;

public class AppConst {

	public static final String appid = "com.dormevel.youzhuanjz";
	/**
	 * Not final, but cacheDir is built from it when the class loads, so changing it later does not
	 * move the cache directory.
	 */
	public static String AppTAG = "EarnMosjoy";
	public static final String packageName = "com.dormevel.youzhuanjz";
	/** 分享链接 */
	public static final String shareLink = "http://api.shareapp.example:8088/jzreg.jsp";
	/** 存放程序下载下来apk的目录名称 */
	public static final String appDirName = "EarnMosjoy";
	/** 存放程序下载下来apk的文件名称 */
	public static final String apkFileName = "EarnMosjoy.apk";
	/** 程序的SDCard主目录 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().toString();
	/** 程序的universal-image-loader缓存目录 */
	public static final String cacheDir = SDCARD + "/" + AppTAG
			+ "/universal_cache_dir";
	
	/**
	 * Zero means not yet read. The first getter call stores the display size, and later calls
	 * return it unchanged, even after rotation.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	public static int getScreenWidth(Activity a) {
		if (screenWidth == 0) {
			screenWidth = a.getWindowManager().getDefaultDisplay().getWidth();
			AppUtils.printLog_d("screenWH", "screenW:" + screenWidth);
		}
		return screenWidth;
	}

	public static int getScreenHeight(Activity a) {
		if (screenHeight == 0) {
			screenHeight = a.getWindowManager().getDefaultDisplay().getHeight();
			AppUtils.printLog_d("screenWH", "screenH:" + screenHeight);
		}
		return screenHeight;
	}
}
