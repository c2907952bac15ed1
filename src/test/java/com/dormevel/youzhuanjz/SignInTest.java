/*
 * Opens SignInActivity the way a user does, by making the 我的 tab's web page follow the sign-in
 * link. It then checks the calendar grid, the sign button and the stub server's stored sign-ins
 * and points. Other tests use the static helpers mainOnMyTab, follow and followMyPageLink to reach
 * any page linked from that tab. The tests edit the server's user record directly, adding or
 * removing today before or after the screen loads, to set up each case.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.CommonActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.SignInActivity;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.model.SignDayInfo;
import com.dormevel.youzhuanjz.utils.DateTimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.StubServer;

/** Daily sign-in, reached from the 我的 tab's page. */
public class SignInTest extends AppTest {

	/** MainActivity as the logged-in user, on the 我的 tab. */
	static MainActivity mainOnMyTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// view_index_message switches to the 我的 tab. Idling the main looper lets the switch finish
		// before the web view is used.
		main.findViewById(R.id.view_index_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The 我的 page follows a link to page (a WebHtml constant); returns the screen the app opens. */
	static Intent follow(MainActivity main, String page) {
		WebView web = main.findViewById(R.id.mywebview);
		// shouldOverrideUrlLoading must return true for BaseUrl + page, so the app handles the
		// link itself. nextStarted then returns the screen it started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebHtml.BaseUrl + page));
		return nextStarted(main);
	}

	static Intent followMyPageLink(String page) {
		return follow(mainOnMyTab(), page);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SignInActivity openSignIn() {
		Intent i = followMyPageLink(WebHtml.qiandao);
		assertEquals(SignInActivity.class.getName(), i.getComponent().getClassName());
		SignInActivity a = Robolectric.buildActivity(SignInActivity.class, i).setup().get();
		GridView grid = a.findViewById(R.id.gv_day);
		// Both the grid and the streak text come from the server. The wait expects the stub user's
		// streak of three days.
		waitFor(() -> grid.getAdapter().getCount() > 0 && text(a, R.id.tv_continuous_sign).equals("已经连续签到3天"));
		return a;
	}

	@Test
	public void signTodayFromItsCellThenOpenTheLottery() {
		login(PHONE, PASSWORD);
		StubServer.User u = server.user(PHONE);
		u.signins.remove(LocalDate.now());
		int points = u.points;
		SignInActivity a = openSignIn();
		Button sign = a.findViewById(R.id.btn_sign_get_fund);
		assertTrue(sign.isEnabled());
		assertEquals(a.getString(R.string.no_sign_today), text(a, R.id.tv_today_sign));

		GridView grid = a.findViewById(R.id.gv_day);
		ListAdapter ad = grid.getAdapter();
		// Today's cell is found by its MM.dd label, and null items are skipped. If no cell
		// matches, the loop runs past the adapter's end and fails.
		String today = DateTimeUtil.GetNowTime("MM.dd");
		int pos = 0;
		while (ad.getItem(pos) == null || !today.equals(((SignDayInfo) ad.getItem(pos)).getDay())) {
			pos++;
		}
		assertEquals(a.getString(R.string.sign_day_today), cellText(grid, pos));
		// Tapping today's cell signs in. The button turns disabled once the server's answer is
		// handled.
		grid.performItemClick(ad.getView(pos, null, grid), pos, ad.getItemId(pos));
		waitFor(() -> !sign.isEnabled());

		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已签到", sign.getText().toString());
		assertEquals("您今天签到获得10积分\n明天再来会有更多惊喜！", text(a, R.id.tv_today_sign));
		assertEquals(a.getString(R.string.sign_day_signed), cellText(grid, pos));
		// the streak is recounted on this month's calendar: today and the three days before it
		assertEquals("已经连续签到" + Math.min(4, LocalDate.now().getDayOfMonth()) + "天", text(a, R.id.tv_continuous_sign));
		// The server credited 10 points and recorded today.
		assertEquals(points + 10, u.points);
		assertTrue(u.signins.contains(LocalDate.now()));

		// btn_choujian opens CommonActivity on the lottery page.
		a.findViewById(R.id.btn_choujian).performClick();
		Intent lottery = nextStarted(a);
		assertEquals(CommonActivity.class.getName(), lottery.getComponent().getClassName());
		assertEquals(WebHtml.BaseUrl + WebHtml.choujian, lottery.getStringExtra("link"));
	}

	@Test
	public void alreadySignedTodayIsShownAndRefused() {
		login(PHONE, PASSWORD);
		StubServer.User u = server.user(PHONE);
		// Today is recorded before the screen opens, so the button ends up disabled without a tap.
		u.signins.add(LocalDate.now());
		Intent i = followMyPageLink(WebHtml.qiandao);
		SignInActivity a = Robolectric.buildActivity(SignInActivity.class, i).setup().get();
		Button sign = a.findViewById(R.id.btn_sign_get_fund);
		waitFor(() -> !sign.isEnabled());
		assertEquals("已签到", sign.getText().toString());
		assertEquals("您今天已经签到\n明天再来会有更多惊喜！", text(a, R.id.tv_today_sign));

		// signed elsewhere after the calendar was loaded: the server refuses, the points stay
		u.signins.remove(LocalDate.now());
		SignInActivity b = openSignIn();
		// Today is added only after openSignIn has loaded the calendar. The screen still offers
		// the button, but the server will refuse.
		u.signins.add(LocalDate.now());
		int points = u.points;
		Button signB = b.findViewById(R.id.btn_sign_get_fund);
		signB.performClick();
		// The refusal appears as the toast 已签到.
		waitFor(() -> "已签到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(points, u.points);
	}

	private static String cellText(GridView grid, int pos) {
		// Each call inflates a fresh cell for pos, so the text reflects the adapter's current
		// data.
		return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.tv_txt)).getText().toString();
	}
}
