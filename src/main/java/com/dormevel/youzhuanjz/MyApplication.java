/*
 * Keeps process-wide state for the app: the logged-in uid, device id, user info, and last known
 * location and city. On creation it checks whether it runs in the main process, the one whose name
 * equals the package name. Only there does it publish itself through getInstance and configure the
 * image loader, so in any other process getInstance keeps returning null. The uid stored here is
 * what the jump manager's login checks read.
 */
package com.dormevel.youzhuanjz;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {
	private Context mContext;
	private String uid;
	private String deviceid;
	private UserInfo userInfo = null;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public static synchronized MyApplication getInstance() {
		return instance;
	}

	private static MyApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (neetInit()) {
			instance = this;
			initImageLoader(getApplicationContext());
		}

		// Runs in every process, unlike the two steps above.
		userInfo = new UserInfo();
	}

	public static void initImageLoader(Context context) {
		// 自定义缓存目录
		File cacheDir = new File(AppConst.cacheDir);
		// Images go to an unlimited disk cache at AppConst.cacheDir, loading threads run at
		// NORM_PRIORITY - 2 = 3, and tasks are processed first in, first out. 50 * 1024 * 1024 is
		// 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiscCache(cacheDir))

				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
	}


	/**
	 * 根据pid判断是否是当前进程，若是,初始化
	 * */
	private boolean neetInit() {

		// Returns false when the process name cannot be found, which leaves instance null.
		int pid = android.os.Process.myPid();
		String process = getProcessName(this, pid);
		AppUtils.printLog_d("musictherapy", "进程名称" + process);
		if (process == null) {
			return false;
		} else if (process.equals(AppConst.packageName)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据Pid获取当前进程的名字，一般就是当前app的包名
	 * 
	 * @param pid
	 *            进程的id
	 * @return 返回进程的名字
	 */
	private String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am
				.getRunningAppProcesses();
		// getRunningAppProcesses may return null, and when no entry matches pid the method also
		// returns null.
		if (runningApps == null) {
			return null;
		} else {
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Location defaults to 0, 0 and the city to an empty string until a setter runs.
	 */
	private double longitude = 0;
	private double latitude = 0;
	private String cityName = "";

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

}
