/*
 * Checks the merchant-enquiry list against the first member's server messages of kind 2. It covers
 * the rows and their texts and the empty next page. It also covers opening an enquiry, which shows
 * the consult page and marks only that enquiry read.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.MessagesTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dormevel.youzhuanjz.activity.TaskSeekActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Merchant enquiries. */
public class TaskSeekTest extends AppTest {

	@Test
	public void listPagesAndOpeningMarksReadAndShowsTheConsultPage() {
		login(PHONE, PASSWORD);
		List<StubServer.Msg> asks = server.messages(PHONE, 2);
		// All enquiries start unread, so the read flag set by opening one can be seen on its own.
		markAll(server, PHONE, 2, "0");
		TaskSeekActivity a = Robolectric.buildActivity(TaskSeekActivity.class, openFromCentre(R.id.item_mis_zhixun)).setup().get();
		ListView lv = list(a);
		waitFor(() -> rows(lv) == asks.size());
		assertEquals(asks.get(0).jobTitle, text(row(lv, 0), R.id.tv_title));
		assertEquals(asks.get(1).message, text(row(lv, 1), R.id.tv_txt));

		pull(a, true);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asks.size(), rows(lv));

		StubServer.Msg m = asks.get(1);
		tap(lv, 1);
		// Unlike the task-notice page, the consult URL carries only merchantId and detailid.
		assertEquals("https://www.app.example:8080/web/task-consult.html?merchantId=" + m.mid + "&detailid=" + m.jobId,
				TaskNoticeTest.shownPage(nextStarted(a)));
		waitFor(() -> "1".equals(m.isRead) && row(lv, 1).findViewById(R.id.iv_red).getVisibility() == View.INVISIBLE);
		// The untouched enquiry stays unread, so opening marks only the one tapped.
		assertEquals("0", asks.get(0).isRead);
	}
}
