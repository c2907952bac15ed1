/*
 * Plays the login page's side against LoginActivity. Intercepting the index URL makes the app ask
 * the page for sendAndroidMsg, and callPage then calls methods of the "AndroidWebView" JavaScript
 * interface the way the page's script would. sendTheUid stores the session and answers the page
 * with AndroidPosition, and isHandleDingWeiOver then starts MainActivity and finishes the login
 * screen, so the calls must come in this order. The second test covers the back key, which goes
 * back through the WebView history first and only then warns before quitting.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.activity.LoginActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/** The login page hands the session to the app, which passes on the location and enters the main screen. */
public class LoginTest extends AppTest {

	/** Calls a method of the object the app gave the page as "AndroidWebView", as the page's script would. */
	static void callPage(WebView web, String method, String... args) throws Exception {
		// Returns the object registered under that name; if none is registered the next lines
		// throw NullPointerException.
		Object js = shadowOf(web).getJavascriptInterface("AndroidWebView");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// Every parameter is taken as a String, so the method is found by name and argument count,
		// e.g. sendTheUid(token, phone) looks up sendTheUid(String, String).
		Method m = js.getClass().getMethod(method, types);
		// Needed when the interface object's class is not public: invoking even a public method
		// through such a class otherwise throws IllegalAccessException.
		m.setAccessible(true);
		m.invoke(js, (Object[]) args);
		// Runs the work the interface posts to the main thread, so callers can assert right after
		// the call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = LocationTest.HangzhouGeocoder.class)
	public void pageLoginStoresTheSessionSendsThePositionAndOpensMain() throws Exception {
		MyApplication app = MyApplication.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.125);
		// The fix is set before the login screen is built, so a position is already there when the
		// page asks for it.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) login.findViewById(R.id.mywebview);
		assertEquals(WebHtml.BaseUrl + WebHtml.loginUrl, shadowOf(web).getLastLoadedUrl());

		String token = server.login(PHONE2, PASSWORD2);
		// Returning true keeps the page from navigating; the app loads the sendAndroidMsg call
		// into the page instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebHtml.BaseUrl + WebHtml.indexFirstUrl));
		assertEquals("javascript:sendAndroidMsg()", shadowOf(web).getLastLoadedUrl());
		callPage(web, "sendTheUid", token, PHONE2);
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(app);
		// The token is kept both in the application object and in shared preferences under
		// "token", beside "phone" and "cityName".
		assertEquals(token, app.getUid());
		assertEquals(token, spu.get("token"));
		assertEquals(PHONE2, spu.get("phone"));
		assertEquals("杭州市", spu.get("cityName"));
		// The argument order matches freshLocation's with the device id added in fifth place:
		// longitude, latitude, city, "android", device id, address line, district.
		assertEquals("javascript:AndroidPosition(\"120.125\",\"30.25\",\"杭州市\",\"android\",\"" + app.getDeviceid()
				+ "\",\"浙江省杭州市西湖区文三路\",\"西湖区\")", shadowOf(web).getLastLoadedUrl());

		// The page reports that it has finished with the position, and only then does the app go
		// on to the main screen.
		callPage(web, "isHandleDingWeiOver", "1");
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void backGoesBackInThePageThenWarnsBeforeQuitting() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.mywebview);
		// Two history entries let the page go back once.
		shadowOf(web).pushEntryToHistory(WebHtml.BaseUrl + WebHtml.loginUrl);
		shadowOf(web).pushEntryToHistory(WebHtml.BaseUrl + "/register.html");
		// more than the 2 s double-press window since start (the second press would call System.exit, not tried here)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history left, the first press goes back in the page and shows no toast.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(0, ShadowToast.shownToastCount());
		// After one goBack only one entry is left, so this press falls through to the quit
		// warning.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// One press inside the window only warns; the screen stays open.
		assertFalse(login.isFinishing());
	}
}
