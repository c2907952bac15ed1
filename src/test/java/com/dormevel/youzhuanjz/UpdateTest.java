/*
 * Follows an update from the dialog MainActivity shows when the server offers a newer version,
 * through the download service, to the installer intent. The test captures the service intent
 * MainActivity started and runs MyDownloadServive with it by hand. It then waits for the install
 * activity, compares the saved file with the server's bytes and reads the final progress
 * notification.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.service.MyDownloadServive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A newer version on the server → dialog → download with a progress notification → installer. */
public class UpdateTest extends AppTest {

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The version check answers asynchronously, so the dialog appears only after the server
		// replies.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) d.findViewById(R.id.dialog_ensure_text_title)).getText().toString());
		assertEquals("1. 修复了已知问题\n2. 优化了使用体验", ((TextView) d.findViewById(R.id.tv_tishi)).getText().toString());
		d.findViewById(R.id.dialog_ensure_button_sure).performClick();
		assertFalse(d.isShowing());
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
		shadowOf(main).getNextStartedService(); // the push service, started on create
		// Started services are returned in order. With the first one discarded, this one must be
		// the download carrying the APK URL in loadUrlStr.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(MyDownloadServive.class.getName(), start.getComponent().getClassName());
		String apk = server.base() + "/download/youzhuanjz_v2.apk";
		assertEquals(apk, start.getStringExtra("loadUrlStr"));

		Context app = RuntimeEnvironment.getApplication();
		// The target file is deleted first so the byte comparison below cannot pass on a file left
		// by an earlier run.
		File file = new File(AppConst.SDCARD + "/EarnMosjoy/EarnMosjoy.apk");
		file.delete();
		// Robolectric records started services without running them, so the service is created and
		// given its start command directly, with flags 0 and start id 1.
		Robolectric.buildService(MyDownloadServive.class, start).create().startCommand(0, 1);
		// The installer is started only once the download completes, so the test polls for it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		assertArrayEquals(server.file("/download/youzhuanjz_v2.apk"), Files.readAllBytes(file.toPath()));

		// The notification is looked up by id 1001. Its custom content view is inflated against
		// the application so its final text and progress can be read.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
		View shown = n.contentView.apply(app, null);
		assertEquals("下载完成", ((TextView) shown.findViewById(R.id.tv_downInfo)).getText().toString());
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.pb_notifi)).getProgress());
	}
}
