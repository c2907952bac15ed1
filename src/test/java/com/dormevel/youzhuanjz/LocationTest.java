/*
 * Follows a location fix from the LocationManager's last known fix through BaiduLoactionUtils into
 * MyApplication's coordinates and city, and into the first tab's WebView as a javascript: URL.
 * HangzhouGeocoder replaces Geocoder.getFromLocation, so every reverse lookup returns one fixed
 * Address; any test that expects a city, district or address line in the page call must run with
 * it. The retry count LOCATION_COUTNS is static and outlives a test, so the tests that count
 * results reset it by reflection before starting. nextLoadEnd fakes a finished page load and
 * returns the URL the app loads in answer.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.activity.MainActivity;
import com.baidu.location.BDLocation;
import com.dormevel.youzhuanjz.userlocation.BaiduLoactionUtils;
import com.dormevel.youzhuanjz.userlocation.LocationCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Location through the Baidu stand-in → MainActivity's state and the first tab's page. */
public class LocationTest extends AppTest {

	/** The phone's geocoder service, which Robolectric lacks: every fix is on 文三路 in Hangzhou. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		/**
		 * The coordinates and max are ignored: every call gives the same single address, with
		 * city, district and one address line.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("杭州市");
			a.setSubLocality("西湖区");
			a.setAddressLine(0, "浙江省杭州市西湖区文三路");
			return Collections.singletonList(a);
		}
	}

	/** MainActivity starts with location on; returns what the first tab's page is told when it next finishes loading. */
	private static String nextLoadEnd(MainActivity main) {
		WebView web = main.findViewById(R.id.mywebview1);
		// A progress of 100 counts as the end of loading; the app answers by loading a javascript:
		// URL, which the next line reads back.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static MainActivity startMain() {
		// Permissions are granted before the activity is built, because MainActivity starts
		// locating during setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	@Config(shadows = HangzhouGeocoder.class)
	public void aFixReachesTheAppAndTheFirstPage() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27415);
		fix.setLongitude(120.15515);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity main = startMain();
		// Runs the callbacks posted while locating, so the fix has reached the app before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();

		MyApplication app = MyApplication.getInstance();
		assertEquals(30.27415, app.getLatitude(), 1e-9);
		assertEquals(120.15515, app.getLongitude(), 1e-9);
		assertEquals("杭州市", app.getCityName());
		// The arguments are longitude first, then latitude, city, "android", the address line and
		// the district: 120.15515 comes before 30.27415.
		assertEquals("javascript:freshLocation(\"120.15515\",\"30.27415\",\"杭州市\",\"android\",\"浙江省杭州市西湖区文三路\",\"西湖区\")",
				nextLoadEnd(main));
	}

	@Test
	public void noFixGivesUpAfterFiveEmptyResults() throws Exception {
		Field count = BaiduLoactionUtils.class.getDeclaredField("LOCATION_COUTNS");
		count.setAccessible(true);
		count.setInt(null, 0); // as in a fresh process: the count is static and only a fix resets it
		MainActivity main = startMain(); // two results at once: the first scan and the requested one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // three more, one each 5 s
		// Two results at start plus three in 15 s gives 5.
		assertEquals(5, count.getInt(null));
		// At the fifth empty result the page is asked only to set up its city name and gets no
		// coordinates.
		assertEquals("javascript:initCityName()", nextLoadEnd(main));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The sixth empty result sends the page the values it holds with no fix: zero coordinates
		// and empty city, address and district.
		assertEquals("javascript:freshLocation(\"0.0\",\"0.0\",\"\",\"android\",\"\",\"\")", nextLoadEnd(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(6, count.getInt(null)); // and stops asking
	}

	@Test
	public void oneEmptyResultAfterFixesIsNotADisabledProvider() throws Exception {
		Field count = BaiduLoactionUtils.class.getDeclaredField("LOCATION_COUTNS");
		count.setAccessible(true);
		count.setInt(null, 0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27415);
		fix.setLongitude(120.15515);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		List<String> got = new ArrayList<>();
		// The callback records events in order; a "disabled" entry would show that an empty result
		// was taken as a switched-off provider.
		BaiduLoactionUtils location = new BaiduLoactionUtils(RuntimeEnvironment.getApplication(), new LocationCallBack() {
			@Override
			public void providerDisabled() {
				got.add("disabled");
			}

			@Override
			public void onCurrentLocation(BDLocation l) {
				got.add("fix");
			}
		});
		location.start(); // two fixes at once, then one each 5 s
		// 20 s give four more fixes at 5, 10, 15 and 20 s, so six in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Clearing the last known fix makes the next result empty, after earlier fixes have reset
		// the count.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Stops the requests so that no later result changes the list after the assertion.
		location.destroy();
		// Six fixes and no "disabled": a single empty result that follows fixes does not report
		// the provider as off.
		assertEquals(Collections.nCopies(6, "fix"), got);
	}
}
