/*
 * Drives MeteorPushService the way the app does. MainActivity schedules an alarm and starts the
 * service. Each delivery of the alarm's intent makes the service ask the stub server about unread
 * messages and send one broadcast action for each screen that should show a red dot. Between
 * alarms, the test flips read flags on the server with markAll and reads the broadcasts back
 * through sent(). It clears them between rounds so that each round sees only its own.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.MessagesTest.icon;
import static com.dormevel.youzhuanjz.MessagesTest.markAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.dormevel.youzhuanjz.activity.CustomServiceActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.push.MeteorPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The push service asks the server on start and on each alarm, and broadcasts the red dots. */
public class PushTest extends AppTest {

	@Test
	public void startAndAlarmBroadcastUnreadMessages() {
		login(PHONE, PASSWORD);
		for (int t = 1; t <= 4; t++) {
			// Message types 1 to 4 are all marked read ("1"), so the first poll finds nothing.
			markAll(server, PHONE, t, "1");
		}
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The alarm's PendingIntent is unwrapped to the intent it carries. Sending that intent
		// later triggers the same poll as the alarm firing.
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("android.alarm.push.action", alarm.getAction());
		// The service is built from the intent MainActivity started, then created and given one
		// start command, which runs the first poll.
		Robolectric.buildService(MeteorPushService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		settle();
		assertEquals(List.of(), sent()); // all read: no dot

		// Only type 4 is unread, which yields only MainActivity's action.
		markAll(server, PHONE, 4, "0");
		app.sendBroadcast(alarm);
		waitFor(() -> !sent().isEmpty());
		settle();
		assertEquals(List.of(MainActivity.UpdateAd), sent());
		ImageView icon = (ImageView) main.findViewById(R.id.iv_right);
		waitFor(() -> icon(icon) == R.drawable.index_news_tips); // MainActivity shows the dot

		shadowOf(app).clearBroadcastIntents();
		markAll(server, PHONE, 1, "0"); // a chat message also tells the chat screen
		app.sendBroadcast(alarm);
		waitFor(() -> sent().size() == 2);
		assertTrue(sent().contains(CustomServiceActivity.UpdateAd));

		shadowOf(app).clearBroadcastIntents();
		MyApplication.getInstance().setUid(null); // a guest is not asked about
		app.sendBroadcast(alarm);
		settle();
		assertEquals(List.of(), sent());
	}

	/** The red-dot broadcasts sent so far (the alarm itself left out). */
	private static List<String> sent() {
		// The shadow application records every broadcast, so the filter drops the alarm intents
		// the test sends itself.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction)
				.filter(a -> !a.equals("android.alarm.push.action")).collect(Collectors.toList());
	}
}
