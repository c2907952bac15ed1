/*
 * Gives every app test a fresh server on port 8080 and an empty stored session before it runs, and
 * drains the HTTP client's worker pool and the main looper after it, so that one test's answers
 * never land in the next test. Tests log in through login, which writes the same token both to the
 * application and to the stored preferences. The tests then use waitFor and settle to drive the
 * Robolectric main looper, on which the app's HTTP callbacks run, until a condition holds or
 * enough time has passed.
 */
package com.dormevel.youzhuanjz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.utils.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server on 127.0.0.1:8080 (www.app.example), a clean session per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Phone and password pairs for the two accounts the tests log in as; the tests expect the
	 * server to accept both pairs.
	 */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";
	public static final String PHONE2 = "13900139000";
	public static final String PASSWORD2 = "654321";

	protected StubServer server;

	@Before
	public void startServerAndClearSession() throws Exception {
		// The server is started anew for every test, and the stored preferences and the
		// application's uid are then emptied so that no login carries over from an earlier test.
		server = StubServer.start(8080);
		SharedPreferencesUtil.getInstance(MyApplication.getInstance()).deleteAll();
		MyApplication.getInstance().setUid(null);
	}

	/** Lets requests still under way answer on this test's looper, so that no answer reaches the next test's start. */
	@After
	public void finishRequests() throws Exception {
		// client is a static field of ClientApi, read by reflection; it is still null when the
		// test made no request, and then there is nothing to drain.
		Field field = ClientApi.class.getDeclaredField("client");
		field.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) field.get(null);
		if (client != null) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
			// The order matters: wait until no worker is active, then idle the looper once to
			// deliver what those workers posted. Idling first could leave a late answer queued for
			// the next test.
			waitFor(() -> pool.getActiveCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Logs in on the server as the login page would, and hands the token to the app as LoginActivity does. */
	protected String login(String phone, String password) {
		String token = server.login(phone, password);
		MyApplication.getInstance().setUid(token);
		SharedPreferencesUtil.getInstance(MyApplication.getInstance()).add("token", token);
		return token;
	}

	/** Runs the main looper until cond holds; the app's HTTP answers arrive on it. */
	public static void waitFor(BooleanSupplier cond) {
		// Fails after 15 seconds of wall time. Each round idles the looper, checks cond, then
		// sleeps 20 ms so that worker threads get time to progress.
		long end = System.currentTimeMillis() + 15000;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			main.idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets pending requests finish: runs the looper for a while. */
	public static void settle() {
		// Waits 700 ms of wall time while the looper keeps running, for cases where nothing
		// observable is expected to change.
		long end = System.currentTimeMillis() + 700;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The activity that a started one asked for next. */
	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
