/*
 * Checks how links in web pages are turned into app actions, in MainActivity's home tab and in a
 * web screen such as CommonActivity. Each row of ROUTES is clicked through the WebView client's
 * shouldOverrideUrlLoading and must start the right screen, carrying the link or tab tag it needs,
 * or send a guest to LoginActivity when the row is barred to guests. Phone and QQ links become
 * dial and chat intents, and a QQ link on a phone without QQ must start nothing. The last test
 * checks that the page's alert and confirm calls are shown as the app's own dialog and that the
 * button clicked sets the JsResult.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.AllClassifyActivity;
import com.dormevel.youzhuanjz.activity.CommonActivity;
import com.dormevel.youzhuanjz.activity.ConnectionService;
import com.dormevel.youzhuanjz.activity.GiftCenter;
import com.dormevel.youzhuanjz.activity.IndexFirstFragment2;
import com.dormevel.youzhuanjz.activity.IndexMyFragment;
import com.dormevel.youzhuanjz.activity.IndexNearbyFragment;
import com.dormevel.youzhuanjz.activity.InviteFriendActivity;
import com.dormevel.youzhuanjz.activity.LoginActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.MissionDetail;
import com.dormevel.youzhuanjz.activity.MyResume;
import com.dormevel.youzhuanjz.activity.MyWallet;
import com.dormevel.youzhuanjz.activity.PartTimeActivity;
import com.dormevel.youzhuanjz.activity.RankingActivity;
import com.dormevel.youzhuanjz.activity.SetUserInfo;
import com.dormevel.youzhuanjz.activity.SignInActivity;
import com.dormevel.youzhuanjz.business.WebHtml;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Links in tab pages (BaseFragment) and web screens (BaseWebActivity) open native screens, dial, chat or ask. */
public class PageLinksTest extends AppTest {

	/** page, the screen it opens for a member, whether a guest is sent to log in instead. */
	private static final Object[][] ROUTES = {
			{ WebHtml.missionDetail + "?id=7", MissionDetail.class, false },
			{ WebHtml.indexClassifyUrl + "?cid=3", AllClassifyActivity.class, false },
			{ WebHtml.setUserInfo, SetUserInfo.class, true },
			{ WebHtml.myJianli, MyResume.class, true },
			{ WebHtml.inviteFriend, InviteFriendActivity.class, true },
			{ WebHtml.myWallet, MyWallet.class, true },
			{ WebHtml.qiandao, SignInActivity.class, true },
			{ WebHtml.giftCentre, GiftCenter.class, true },
			{ WebHtml.connectionService, ConnectionService.class, true },
			{ WebHtml.rankingList, RankingActivity.class, true },
			{ WebHtml.parttime + "?id=9", PartTimeActivity.class, false },
			{ "/news.html?id=4", CommonActivity.class, false },
			{ WebHtml.indexNearByUrl, MainActivity.class, IndexNearbyFragment.TAG },
			{ WebHtml.indexMyUrl, MainActivity.class, IndexMyFragment.TAG },
			{ WebHtml.loginUrl, LoginActivity.class, false } };

	static WebView homePage(MainActivity main) {
		// The home tab's WebView, found through the first fragment's tag, so the fragment must
		// already be added.
		return (WebView) main.getSupportFragmentManager().findFragmentByTag(IndexFirstFragment2.TAG).getView().findViewById(R.id.mywebview1);
	}

	/** Clicks link in the page and returns what opened; asserts the page left it to the app. */
	static Intent click(Activity host, WebView web, String link) {
		// The link is the assertion message, so a failure names the link; true means the app
		// handled it and the page did not load it.
		assertTrue(link, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the click started nothing.
		return nextStarted(host);
	}

	/** Every row of ROUTES clicked in the page: the screen opened, with the link or tab it needs. */
	private void assertRoutes(Activity host, WebView web, boolean guest) {
		for (Object[] r : ROUTES) {
			String link = WebHtml.BaseUrl + r[0];
			Intent next = click(host, web, link);
			// Only a Boolean TRUE in the third column bars a row to guests; a String there is the
			// tab tag MainActivity is sent to.
			boolean gated = guest && Boolean.TRUE.equals(r[2]);
			assertEquals(link, (gated ? LoginActivity.class : (Class<?>) r[1]).getName(), next.getComponent().getClassName());
			if (r[2] instanceof String) {
				assertEquals(r[2], next.getStringExtra("toTag"));
			} else if (!gated && next.hasExtra("link")) {
				assertEquals(link, next.getStringExtra("link"));
			}
		}
	}

	@Test
	public void tabPageLinksOpenScreensAndGatedOnesAskGuestsToLogIn() {
		MainActivity guestMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertRoutes(guestMain, homePage(guestMain), true);
		login(PHONE, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = homePage(main);
		assertRoutes(main, web, false);
		// the tab's own page loads in place
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebHtml.BaseUrl + WebHtml.indexFirstUrl + "?p=2"));
		Intent dial = click(main, web, "tel:4008001234");
		// The dial intent only fills in the number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction()); // the user places the call
		assertEquals("tel:4008001234", dial.getDataString());
		Intent qq = click(main, web, "tencent://message/?uin=800012345&Site=youzhuan&Menu=yes");
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		// The QQ link becomes a chat link that keeps only the uin, so Site and Menu are dropped.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", qq.getDataString());
		noQQ(main, web);
	}

	/** On a phone without QQ the chat link opens nothing, and nothing is thrown. */
	private static void noQQ(Activity host, WebView web) {
		// With activity checking on, starting an intent that no activity handles throws, as on a
		// phone without QQ.
		shadowOf(host.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tencent://message/?uin=800012345"));
		assertNull(nextStarted(host));
		// Checking is switched off again so that later clicks still record their intents.
		shadowOf(host.getApplication()).checkActivities(false);
	}

	@Test
	public void webScreenLinksOpenScreensDialAndGoBackToTheTabs() {
		Intent common = new Intent(MyApplication.getInstance(), CommonActivity.class).putExtra("link", WebHtml.BaseUrl + "/news.html?id=1");
		CommonActivity guestScreen = Robolectric.buildActivity(CommonActivity.class, common).setup().get();
		assertRoutes(guestScreen, (WebView) guestScreen.findViewById(R.id.mywebview), true);
		login(PHONE, PASSWORD);
		CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, common).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.mywebview);
		assertRoutes(screen, web, false);
		// Web screens also accept the "tell:" prefix and dial with a plain "tel:" number.
		Intent dial = click(screen, web, "tell:4008001234");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		Intent qq = click(screen, web, "tencent://message/?uin=800012345");
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", qq.getDataString());
		noQQ(screen, web);
		Intent home = click(screen, web, WebHtml.BaseUrl + WebHtml.indexFirstUrl);
		// A link to the home page from a web screen returns to the tabs through toTag and closes
		// the web screen.
		assertEquals(IndexFirstFragment2.TAG, home.getStringExtra("toTag"));
		assertTrue(screen.isFinishing());
	}

	/** The page's alert or confirm as the WebView hands it over: an app dialog shows the message; clicks button there. */
	private static JsResult answer(WebView web, boolean confirm, String message, int button) {
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// The receiver does nothing; the shadow records whether the result was confirmed or
		// cancelled.
		JsResult result = new JsResult(r -> { });
		// True means the app shows its own dialog instead of the WebView's.
		assertTrue(confirm ? chrome.onJsConfirm(web, "", message, result) : chrome.onJsAlert(web, "", message, result));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("提示", ((TextView) d.findViewById(R.id.dialog_ensure_text_title)).getText().toString());
		assertEquals(message, ((TextView) d.findViewById(R.id.tv_tishi)).getText().toString());
		d.findViewById(button).performClick();
		// Either button closes the dialog after answering the page.
		assertFalse(d.isShowing());
		return result;
	}

	@Test
	public void pageAlertsAndConfirmsBecomeAppDialogs() {
		int ok = R.id.dialog_ensure_button_sure, cancel = R.id.dialog_ensure_button_cancel;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(answer(homePage(main), false, "报名成功", ok).getResult());
		assertTrue(shadowOf(answer(homePage(main), true, "确定取消报名吗？", cancel)).wasCancelled());
		assertTrue(answer(homePage(main), true, "确定报名吗？", ok).getResult());

		Intent link = new Intent(main, PartTimeActivity.class).putExtra("link", WebHtml.BaseUrl + WebHtml.parttime);
		PartTimeActivity screen = Robolectric.buildActivity(PartTimeActivity.class, link).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.mywebview);
		assertTrue(shadowOf(answer(web, true, "确定放弃报名吗？", cancel)).wasCancelled());
		assertTrue(answer(web, true, "确定报名吗？", ok).getResult());
		assertTrue(answer(web, false, "报名成功", ok).getResult());
		assertFalse(screen.isFinishing());
		// a withdrawn job: after OK the screen closes
		assertTrue(answer(web, false, "该兼职已经停止发布", ok).getResult());
		// Only this message closes the screen; after the other messages it stayed open.
		assertTrue(screen.isFinishing());
	}
}
