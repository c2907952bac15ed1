/*
 * Checks the news list and its detail screen reached from the message centre. With only the first
 * item unread, the list must mark rows by read state, refuse to load more past the end, and update
 * the first row once its detail has been opened. The detail screen is also opened by id alone
 * through ActivityJumpManager, where it has to fetch the item before showing it. assertShows
 * compares the detail's title bar and body with the server record.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.MessagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.ConsultiveActivity;
import com.dormevel.youzhuanjz.activity.ConsultiveDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** 优赚资讯 list and detail. */
public class NewsTest extends AppTest {

	@Test
	public void listMarksUnreadAndOpensTheDetailFromTheItemOrById() {
		login(PHONE, PASSWORD);
		List<StubServer.Msg> news = server.messages(PHONE, 4);
		markAll(server, PHONE, 4, "1");
		// Only the first item is unread, so only row 0 gets the unread mark.
		markOne(server, news.get(0), "0");
		ConsultiveActivity a = Robolectric.buildActivity(ConsultiveActivity.class, openFromCentre(R.id.item_zhixun)).setup().get();
		ListView lv = list(a);
		waitFor(() -> rows(lv) == news.size());
		assertEquals(R.drawable.news_yz_title, mark(row(lv, 0)));
		assertEquals(R.drawable.index_tuijian, mark(row(lv, 1)));
		pull(a, true);
		// The server has no more pages, so the list shows a toast and its row count stays the
		// same.
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(news.size(), rows(lv));

		tap(lv, 0);
		Activity detail = Robolectric.buildActivity(ConsultiveDetailActivity.class, nextStarted(a)).setup().get();
		assertShows(detail, news.get(0));
		// Opening the detail marks the item read on the server, and the list's first row then
		// shows the read mark.
		waitFor(() -> "1".equals(news.get(0).isRead) && mark(row(lv, 0)) == R.drawable.index_tuijian);

		StubServer.Msg other = news.get(1);
		ActivityJumpManager.toConsultiveDetailActivity(a, String.valueOf(other.id));
		Intent byId = nextStarted(a);
		Activity fetched = Robolectric.buildActivity(ConsultiveDetailActivity.class, byId).setup().get();
		// Opened by id alone, the detail screen fetches the item first, so the test waits until
		// the body text shows.
		waitFor(() -> text(fetched.findViewById(R.id.sv_layout), R.id.tv_txt).length() > 0);
		assertShows(fetched, other);
	}

	private static int mark(View row) {
		// Index 0 is the drawable on the left of the title.
		return shadowOf(((TextView) row.findViewById(R.id.tv_title)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private static void assertShows(Activity detail, StubServer.Msg m) {
		assertEquals("资讯详情", text(detail.findViewById(R.id.top_view), R.id.tv_title));
		View body = detail.findViewById(R.id.sv_layout);
		assertEquals(m.title, text(body, R.id.tv_title));
		// Only the first 16 characters of the time show, so a "yyyy-MM-dd HH:mm:ss" value loses
		// its seconds.
		assertEquals(m.time.substring(0, 16), text(body, R.id.tv_time));
		assertEquals(m.message, text(body, R.id.tv_txt));
	}
}
