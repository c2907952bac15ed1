/*
 * Checks the unread dot on MainActivity's message icon and the message centre, driving read state
 * through the StubServer's message records. markAll and markOne change a record's isRead under the
 * server's lock, and the app learns of the change only when it asks again: on a broadcast, a
 * result from the centre, or the centre restarting. The test waits for each refresh and never
 * assumes it. The static helpers below are shared with the tests of the single message screens for
 * opening rows and reading or pulling their lists.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.ConsultiveActivity;
import com.dormevel.youzhuanjz.activity.CustomServiceActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.MessageActivity;
import com.dormevel.youzhuanjz.activity.TaskNoticeActivity;
import com.dormevel.youzhuanjz.activity.TaskSeekActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The message dot in MainActivity and the message centre; also the list helpers of the message screens' tests. */
public class MessagesTest extends AppTest {

	/**
	 * Row order in the centre; the names and target screens in the test follow the same order.
	 */
	static final int[] ITEMS = { R.id.item_kefu, R.id.item_mis_zhixun, R.id.item_mission_inform, R.id.item_zhixun };

	@Test
	public void dotFollowsUnreadMessagesAndTheCentreOpensEachKind() {
		login(PHONE, PASSWORD);
		for (int t = 1; t <= 4; t++) {
			// Only type 3 is left unread, which should be enough to show the tips icon.
			markAll(server, PHONE, t, t == 3 ? "0" : "1");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView icon = main.findViewById(R.id.iv_right);
		waitFor(() -> icon(icon) == R.drawable.index_news_tips);

		markAll(server, PHONE, 3, "1");
		// The broadcast makes MainActivity ask again; with everything read the icon goes back to
		// plain.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.UpdateAd));
		waitFor(() -> icon(icon) == R.drawable.header_info_icon);

		markAll(server, PHONE, 2, "0");
		main.findViewById(R.id.view_right).performClick();
		Intent toCentre = nextStarted(main);
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, toCentre).setup();
		MessageActivity centre = c.get();
		// With type 2 unread, the centre's own query shows the dot on row 1 only.
		waitFor(() -> dot(centre, 1) == View.VISIBLE);
		String[] names = { "客服", "商家任务咨询", "任务通知", "优赚资讯" };
		Class<?>[] screens = { CustomServiceActivity.class, TaskSeekActivity.class, TaskNoticeActivity.class, ConsultiveActivity.class };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) centre.findViewById(ITEMS[i]).findViewById(R.id.tv_name)).getText().toString());
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, dot(centre, i));
			centre.findViewById(ITEMS[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(centre).getComponent().getClassName());
		}

		centre.findViewById(R.id.iv_left).performClick();
		// Closing the centre hands its result back to MainActivity, which sets the icon from it;
		// type 2 is still unread, so the tips icon shows.
		shadowOf(main).receiveResult(toCentre, Activity.RESULT_OK, shadowOf(centre).getResultIntent());
		assertEquals(R.drawable.index_news_tips, icon(icon));

		// back from a message screen the centre asks again; all read now gives 0 back
		markAll(server, PHONE, 2, "1");
		// Restarting the centre, as coming back from a message screen does, makes it ask the
		// server again.
		c.pause().stop().restart().start().resume();
		waitFor(() -> dot(centre, 1) == View.GONE);
		centre.findViewById(R.id.iv_left).performClick();
		// The default of -1 tells a missing extra apart from a reported 0.
		assertEquals(0, shadowOf(centre).getResultIntent().getIntExtra("newMessageNum", -1));
		shadowOf(main).receiveResult(toCentre, Activity.RESULT_OK, shadowOf(centre).getResultIntent());
		assertEquals(R.drawable.header_info_icon, icon(icon));
	}

	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int dot(Activity centre, int i) {
		return centre.findViewById(ITEMS[i]).findViewById(R.id.iv_red).getVisibility();
	}

	// ---- helpers for the message screens' tests ----

	/** Marks all of the member's messages of one type read ("1") or unread ("0") on the server. */
	static void markAll(StubServer s, String phone, int type, String isRead) {
		// Holds the server's lock while changing records, so the change does not interleave with
		// other code that locks the same server.
		synchronized (s) {
			for (StubServer.Msg m : s.messages(phone, type)) {
				m.isRead = isRead;
			}
		}
	}

	static void markOne(StubServer s, StubServer.Msg m, String isRead) {
		synchronized (s) {
			m.isRead = isRead;
		}
	}

	/** Opens a row of the message centre as the user does; returns the intent it starts. */
	static Intent openFromCentre(int item) {
		MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
		centre.findViewById(item).performClick();
		return nextStarted(centre);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_lv)).getRefreshableView();
	}

	static int rows(ListView lv) {
		// Header and footer views count in the adapter, e.g. 12 items with one header and one
		// footer give 10 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the list draws it. */
	static View row(ListView lv, int i) {
		// Positions are offset by the headers; passing no view to reuse makes the adapter build a
		// fresh row.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tap(ListView lv, int i) {
		// The position includes the headers, like a real tap; the view is null and the id 0.
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, 0);
	}

	/** Plays the pull gesture's end: up (pull from the bottom) or down. */
	@SuppressWarnings("unchecked")
	static void pull(Activity a, boolean up) {
		PullToRefreshListView p = a.findViewById(R.id.pull_lv);
		// Reads the listener the screen set on the pull view from the library's field, so renaming
		// that field breaks every pull test.
		OnRefreshListener2<ListView> l = ReflectionHelpers.getField(p, "mOnRefreshListener2");
		if (up) {
			l.onPullUpToRefresh(p);
		} else {
			l.onPullDownToRefresh(p);
		}
	}
}
