/*
 * Checks MainActivity's bottom tabs and message icon for a guest and for a logged-in member. Five
 * parallel arrays hold, for each tab position 0 to 3, its label, icon, plain and chosen drawables
 * and fragment tag, and assertTab uses them to check the whole bar and the visible fragment after
 * each click. The guest may only open the home and classify tabs; the nearby tab, the fourth tab
 * and the message icon show a login dialog instead. The member can reach every tab, and the
 * message icon opens MessageActivity for a result.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.IndexClassifyFragment;
import com.dormevel.youzhuanjz.activity.IndexFirstFragment2;
import com.dormevel.youzhuanjz.activity.IndexMyFragment;
import com.dormevel.youzhuanjz.activity.IndexNearbyFragment;
import com.dormevel.youzhuanjz.activity.LoginActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.MessageActivity;
import com.dormevel.youzhuanjz.business.WebHtml;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main shell's tabs and message icon, for a guest and for a member. */
public class MainTabsTest extends AppTest {

	/**
	 * Indexed by tab position; all five arrays must keep the same order. Position 3 pairs the
	 * "message" ids with IndexMyFragment's tag, and the member test shows that clicking
	 * view_index_message opens the My tab.
	 */
	private static final int[] LABELS = { R.id.tv_index_first, R.id.tv_index_nearby, R.id.tv_index_classify, R.id.tv_index_message };
	private static final int[] ICONS = { R.id.iv_index_first, R.id.iv_index_nearby, R.id.iv_index_classify, R.id.iv_index_message };
	private static final int[] PLAIN = { R.drawable.index1, R.drawable.index2, R.drawable.index2_2, R.drawable.index3 };
	private static final int[] CHOSEN = { R.drawable.index1_c, R.drawable.index2_c, R.drawable.index2_2_c, R.drawable.index3_c };
	private static final String[] TAGS = { IndexFirstFragment2.TAG, IndexNearbyFragment.TAG, IndexClassifyFragment.TAG, IndexMyFragment.TAG };

	/**
	 * Set by each test before click or assertTab is used.
	 */
	private MainActivity main;

	private void click(int id) {
		main.findViewById(id).performClick();
		// Lets the fragment transactions the click posts commit before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tab k is shown: its title, its label in the app colour and the rest black, its chosen icon, only its page visible. */
	private void assertTab(int k, String title, int webId, String page) {
		assertEquals(title, ((TextView) main.findViewById(R.id.tv_tital)).getText().toString());
		for (int i = 0; i < 4; i++) {
			int colour = main.getResources().getColor(i == k ? R.color.app_maincolor : R.color.law_black);
			assertEquals(colour, ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
			ImageView icon = (ImageView) main.findViewById(ICONS[i]);
			// Compares the resource the shown drawable was made from, so the plain and chosen
			// icons can be told apart.
			assertEquals(i == k ? CHOSEN[i] : PLAIN[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			// A tab that is not chosen may never have been added, so a missing fragment passes as
			// well as a hidden one.
			assertTrue(i == k ? f != null && !f.isHidden() : f == null || f.isHidden());
		}
		Fragment shown = main.getSupportFragmentManager().findFragmentByTag(TAGS[k]);
		WebView web = (WebView) shown.getView().findViewById(webId);
		// The home tab's page sits in mywebview1 and the others in mywebview, so the caller passes
		// the id.
		assertEquals(WebHtml.BaseUrl + page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void guestSeesHomeAndClassifyAndIsAskedToLogInForTheRest() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTab(0, "首页", R.id.mywebview1, WebHtml.indexFirstUrl);
		click(R.id.view_index_classify);
		assertTab(2, "分类", R.id.mywebview, WebHtml.indexClassifyUrl);
		// The nearby tab, the fourth tab and the message icon are all barred to guests; cancelling
		// must leave the classify tab as it was.
		for (int gated : new int[] { R.id.view_index_nearby, R.id.view_index_message, R.id.view_right }) {
			click(gated);
			Dialog ask = ShadowDialog.getLatestDialog();
			assertTrue(ask.isShowing());
			assertEquals("游客模式需登录，是否马上登录?", ((TextView) ask.findViewById(R.id.tv_tishi)).getText().toString());
			ask.findViewById(R.id.dialog_ensure_button_cancel).performClick();
			assertTab(2, "分类", R.id.mywebview, WebHtml.indexClassifyUrl);
		}
		click(R.id.view_index_nearby);
		// Confirming the dialog starts LoginActivity and closes the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure_button_sure).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void memberSwitchesBetweenAllTabsAndOpensMessages() {
		login(PHONE, PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(R.id.view_index_nearby);
		assertTab(1, "附近", R.id.mywebview, WebHtml.indexNearByUrl);
		click(R.id.view_index_message);
		assertTab(3, "我的", R.id.mywebview, WebHtml.indexMyUrl);
		click(R.id.view_index_first);
		assertTab(0, "首页", R.id.mywebview1, WebHtml.indexFirstUrl);
		click(R.id.view_right);
		// The message icon uses startActivityForResult, so the plain started-activity queue would
		// not show it.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MessageActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2, next.requestCode);
	}
}
