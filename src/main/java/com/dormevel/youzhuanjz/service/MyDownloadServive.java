package com.dormevel.youzhuanjz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dormevel.youzhuanjz.AppConst;
import com.dormevel.youzhuanjz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，通知栏显示进度，下载完成后打开安装界面
 * 
 */
public class MyDownloadServive extends Service {

	private static final int NOTIFY_ID = 1001;
	private NotificationManager notificationManager;
	private File apkFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		File dir = new File(AppConst.SDCARD + "/" + AppConst.appDirName);
		dir.mkdirs();
		apkFile = new File(dir, AppConst.apkFileName);
		showNotify(0, getString(R.string.download_ing) + "0%", true);
		download(intent.getStringExtra("loadUrlStr"));
		return START_NOT_STICKY;
	}

	private void download(final String loadUrlStr) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(loadUrlStr).openConnection();
					conn.setConnectTimeout(1000 * 20);
					conn.setReadTimeout(1000 * 20);
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int len, count = 0, progress = 0;
					try {
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
							count += len;
							// 进度每增加1%才更新通知栏
							if (total > 0 && count * 100L / total > progress) {
								progress = (int) (count * 100L / total);
								downHandler.sendMessage(downHandler.obtainMessage(0, progress, 0));
							}
						}
					} finally {
						fos.close();
						is.close();
						conn.disconnect();
					}
					if (total > 0 && count != total) {
						throw new IOException("incomplete: " + count + "/" + total);
					}
					downHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					downHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showNotify(msg.arg1, getString(R.string.download_ing) + msg.arg1 + "%", true);
			} else if (msg.what == 1) {
				showNotify(100, getString(R.string.download_finish), false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf();
			} else if (msg.what == 2) {
				apkFile.delete();
				showNotify(0, getString(R.string.download_fail), false);
				stopSelf();
			}
		}
	};

	private void showNotify(int progress, String info, boolean ongoing) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.download_notification);
		views.setProgressBar(R.id.pb_notifi, 100, progress, false);
		views.setTextViewText(R.id.tv_downInfo, info);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContent(views)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing)
				.build();
		notificationManager.notify(NOTIFY_ID, notification);
	}
}
