/*
 * Drives the launcher through its three start-up paths: a first run, a run with a stored token,
 * and a run with neither. Each test seeds shared preferences first. launch() then builds
 * StartActivity, lets its delayed work run and returns the screen it started. The assertions check
 * which screen that is and what session state MyApplication holds afterwards.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.IntroduceActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.StartActivity;
import com.dormevel.youzhuanjz.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The launcher. */
public class StartTest extends AppTest {

	/**
	 * Builds and sets up StartActivity, then advances the main looper's clock by 1.5 seconds so
	 * that work it posted with a delay up to that point runs. The intent it started is returned;
	 * if nothing started in that window, callers fail when they read the component.
	 */
	private Intent launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return nextStarted(start);
	}

	@Test
	public void firstRunShowsTheIntroductionThenMainAsGuest() {
		Intent next = launch();
		assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
		View start = intro.findViewById(R.id.bt_start);
		// On the first introduction page the start button is GONE; it becomes visible only once
		// the pager moves to the second page.
		assertEquals(View.GONE, start.getVisibility());
		((ViewPager) intro.findViewById(R.id.vp_introduce)).setCurrentItem(1);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// Clicking start stores notFirst as the string "true", which is the value the other tests
		// seed to skip the introduction.
		assertEquals("true", SharedPreferencesUtil.getInstance(intro).get("notFirst"));
		assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// No token was ever stored, so the session continues with a null uid, as a guest.
		assertNull(MyApplication.getInstance().getUid());
	}

	@Test
	public void storedTokenRestoresTheSession() {
		// Preferences must be seeded before launch(), because StartActivity reads them during its
		// start-up.
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(MyApplication.getInstance());
		spu.add("notFirst", "true");
		spu.add("token", "t-stored");
		spu.add("cityName", "杭州");
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MyApplication app = MyApplication.getInstance();
		assertEquals("t-stored", app.getUid());
		assertEquals("杭州", app.getCityName());
		// Only the length of the device id is checked, since nothing the test seeds fixes its
		// value.
		assertEquals(36, app.getDeviceid().length());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The restored city name reaches the main screen's left title view.
		assertEquals("杭州", ((TextView) main.findViewById(R.id.tv_left)).getText().toString());
	}

	@Test
	public void withoutTokenMainOpensAsGuest() {
		SharedPreferencesUtil.getInstance(MyApplication.getInstance()).add("notFirst", "true");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertNull(MyApplication.getInstance().getUid());
	}
}
