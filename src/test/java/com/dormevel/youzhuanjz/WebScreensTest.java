/*
 * Checks the web screens that links from app pages lead to: the common and classify pages, the
 * task detail screen reused for the next task, the part-time page with its contact link, and the
 * in-app browser. fromHomePage builds one MainActivity on first use and has PageLinksTest.click
 * follow a link from its home page, returning the intent that was started. Each test then builds
 * the target screen from that intent. It drives the screen's web view clients and JavaScript
 * interface through Robolectric shadows.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.AllClassifyActivity;
import com.dormevel.youzhuanjz.activity.CommonActivity;
import com.dormevel.youzhuanjz.activity.ConnectionService;
import com.dormevel.youzhuanjz.activity.CustomServiceActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.MissionDetail;
import com.dormevel.youzhuanjz.activity.MyWebActivity;
import com.dormevel.youzhuanjz.activity.PartTimeActivity;
import com.dormevel.youzhuanjz.business.WebHtml;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The web screens that page links open. */
public class WebScreensTest extends AppTest {

	/**
	 * Created lazily by fromHomePage and reused for later links in the same test. JUnit makes a
	 * new instance for each test, so it is never shared between tests.
	 */
	private MainActivity main;

	/** What a link clicked in the home tab's page opens. */
	private Intent fromHomePage(String page) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		// The link clicked is the full URL, BaseUrl followed by the page path and query.
		return PageLinksTest.click(main, PageLinksTest.homePage(main), WebHtml.BaseUrl + page);
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.mywebview);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void commonAndClassifyScreensLoadTheLinkShowThePageTitleAndGoBack() {
		// Each row pairs a page path with the screen class its link must open.
		for (Object[] r : new Object[][] { { "/news.html?id=4", CommonActivity.class }, { WebHtml.indexClassifyUrl + "?cid=3", AllClassifyActivity.class } }) {
			String page = (String) r[0];
			Intent link = fromHomePage(page);
			assertEquals(((Class<?>) r[1]).getName(), link.getComponent().getClassName());
			// asSubclass turns the row's Class into a Class of Activity so that buildActivity
			// accepts it.
			Activity screen = Robolectric.buildActivity(((Class<?>) r[1]).asSubclass(Activity.class), link).setup().get();
			assertEquals(WebHtml.BaseUrl + page, shadowOf(web(screen)).getLastLoadedUrl());
			// The title the page reports through the chrome client becomes the header title.
			shadowOf(web(screen)).getWebChromeClient().onReceivedTitle(web(screen), "兼职分类");
			assertEquals("兼职分类", text(screen, R.id.tv_title));
			// The left icon finishes the screen.
			screen.findViewById(R.id.iv_left).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void missionDetailIsReusedForTheNextTask() {
		Intent first = fromHomePage(WebHtml.missionDetail + "?id=1");
		// With CLEAR_TOP and SINGLE_TOP, a detail screen already on top receives the next link
		// through onNewIntent instead of a new screen being started.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, first.getFlags());
		ActivityController<MissionDetail> c = Robolectric.buildActivity(MissionDetail.class, first).setup();
		MissionDetail detail = c.get();
		assertEquals(WebHtml.BaseUrl + WebHtml.missionDetail + "?id=1", shadowOf(web(detail)).getLastLoadedUrl());
		// a related task linked from the task's own page comes back to the same screen
		Intent next = PageLinksTest.click(detail, web(detail), WebHtml.BaseUrl + WebHtml.missionDetail + "?id=2");
		// newIntent delivers the second link to the same activity, which must load the new task's
		// URL in its existing web view.
		c.newIntent(next);
		assertEquals(WebHtml.BaseUrl + WebHtml.missionDetail + "?id=2", shadowOf(web(detail)).getLastLoadedUrl());
	}

	@Test
	public void partTimePageDecidesOnContactUsWhichLeadsToTheChat() {
		login(PHONE, PASSWORD);
		PartTimeActivity partTime = Robolectric.buildActivity(PartTimeActivity.class, fromHomePage(WebHtml.parttime + "?id=9")).setup().get();
		assertEquals(WebHtml.BaseUrl + WebHtml.parttime + "?id=9", shadowOf(web(partTime)).getLastLoadedUrl());
		assertEquals("我的兼职", text(partTime, R.id.tv_title));
		TextView contact = (TextView) partTime.findViewById(R.id.tv_right);
		assertEquals("联系我们", contact.getText().toString());
		// The page's JavaScript bridge is registered as AndroidWebView; calling it directly acts
		// as the page would.
		PartTimeActivity.JsInterface page = (PartTimeActivity.JsInterface) shadowOf(web(partTime)).getJavascriptInterface("AndroidWebView");
		// Type "1" hides the contact link and type "2" shows it again.
		page.sendParttimeType("1");
		assertEquals(View.GONE, contact.getVisibility());
		page.sendParttimeType("2");
		assertEquals(View.VISIBLE, contact.getVisibility());

		contact.performClick();
		// The contact link opens ConnectionService, whose service button leads on to the chat
		// screen.
		ConnectionService service = Robolectric.buildActivity(ConnectionService.class, nextStarted(partTime)).setup().get();
		assertEquals("联系我们", text(service, R.id.tv_title));
		service.findViewById(R.id.to_servicemm).performClick();
		assertEquals(CustomServiceActivity.class.getName(), nextStarted(service).getComponent().getClassName());
	}

	@Test
	public void browserLoadsInPlaceWithProgressAndButtons() {
		Activity ranking = Robolectric.buildActivity(Activity.class).setup().get();
		// toMyWebActivity is given the URL, the title and 0; the intent it starts is read back
		// from the launching activity.
		ActivityJumpManager.toMyWebActivity(ranking, WebHtml.BaseUrl + WebHtml.inviteFriend, "邀请有礼", 0);
		ActivityController<MyWebActivity> c = Robolectric.buildActivity(MyWebActivity.class, nextStarted(ranking)).setup();
		MyWebActivity browser = c.get();
		WebView web = web(browser);
		assertEquals("邀请有礼", text(browser, R.id.tv_title));
		assertEquals(WebHtml.BaseUrl + WebHtml.inviteFriend, shadowOf(web).getLastLoadedUrl());

		ProgressBar progress = (ProgressBar) browser.findViewById(R.id.load_progress);
		// In the browser a link stays in the same web view. The client returns true, loads the URL
		// itself and starts no other screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebHtml.BaseUrl + WebHtml.myWallet));
		assertEquals(WebHtml.BaseUrl + WebHtml.myWallet, shadowOf(web).getLastLoadedUrl());
		assertNull(nextStarted(browser));
		// Progress below 100 shows the bar with that value; progress of 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(60, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的钱包");
		assertEquals("我的钱包", text(browser, R.id.tv_title));

		// Refresh reloads the page once and shows the progress bar again.
		browser.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Two entries are put into the history so that going back is possible when the buttons are
		// pressed.
		shadowOf(web).pushEntryToHistory(WebHtml.BaseUrl + WebHtml.inviteFriend);
		shadowOf(web).pushEntryToHistory(WebHtml.BaseUrl + WebHtml.myWallet);
		browser.findViewById(R.id.goback).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		browser.findViewById(R.id.goforward).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		// Tearing the screen down must clear the web view's cache, including disk files.
		c.pause().stop().destroy();
		assertTrue(shadowOf(web).didClearCacheIncludeDiskFiles());
	}
}
