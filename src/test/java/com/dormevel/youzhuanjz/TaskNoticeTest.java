/*
 * Covers the task-notice list and the adapter behind it, using the second member's messages of
 * kind 3 on the server. The first test sets read flags on the server and opens the list, then
 * checks rows and red dots and pulls for more. It next opens a notice and finally deletes a
 * selection in edit mode, comparing the server's list afterwards. shownPage builds CommonActivity
 * from a captured intent and returns the URL its web view loaded; TaskSeekTest reuses it. The last
 * test checks an adapter row that is recycled before its picture arrives.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.MessagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.CommonActivity;
import com.dormevel.youzhuanjz.activity.TaskNoticeActivity;
import com.dormevel.youzhuanjz.adapter.TaskNoticeAdapter;
import com.dormevel.youzhuanjz.model.TaskNotice;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Task notices (the only test that deletes messages: those of the second member). */
public class TaskNoticeTest extends AppTest {

	@Test
	public void listOpenMarksReadAndEditModeDeletes() {
		// The messages are read from the server after login, and the same member and kind are read
		// again at the end so the two lists can be compared.
		login(PHONE2, PASSWORD2);
		List<StubServer.Msg> notices = server.messages(PHONE2, 3);
		// Every notice is first marked "1" and then only the first is set back to "0", so exactly
		// one row should carry the red dot.
		markAll(server, PHONE2, 3, "1");
		markOne(server, notices.get(0), "0");
		TaskNoticeActivity a = Robolectric.buildActivity(TaskNoticeActivity.class, openFromCentre(R.id.item_mission_inform)).setup().get();
		ListView lv = list(a);
		// The list loads asynchronously, so the test polls until the row count matches the
		// server's.
		waitFor(() -> rows(lv) == notices.size());
		View first = row(lv, 0);
		assertEquals(notices.get(0).jobTitle, text(first, R.id.tv_title));
		// The row shows the time cut to its first 16 characters.
		assertEquals(notices.get(0).time.substring(0, 16), text(first, R.id.tv_time));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_red).getVisibility());
		// Read rows hide the dot with INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.iv_red).getVisibility());

		// Pulling for the next page gives nothing more: the list reports this with a toast and
		// adds no rows.
		pull(a, true);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(notices.size(), rows(lv));

		tap(lv, 0);
		Intent page = nextStarted(a);
		StubServer.Msg n = notices.get(0);
		// The page URL carries the notice's mid, jobId and jaid as the merchantId, detailid and
		// jaid parameters.
		String url = "https://www.app.example:8080/web/task-fllow.html?merchantId=" + n.mid + "&detailid=" + n.jobId + "&jaid=" + n.jaid;
		assertEquals(url, shownPage(page));
		// The server's read flag and the row's dot change only after the page has been started,
		// hence the wait.
		waitFor(() -> "1".equals(n.isRead) && row(lv, 0).findViewById(R.id.iv_red).getVisibility() == View.INVISIBLE);

		TextView edit = a.findViewById(R.id.tv_right);
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_del_bt).getVisibility());
		a.findViewById(R.id.tv_all).performClick();
		tap(lv, 1); // all selected, then the second one unselected
		// Delete removes the selected notices on the server and then in the list. Afterwards the
		// server must hold exactly the notices after the first, in their order.
		a.findViewById(R.id.tv_del_bt).performClick();
		waitFor(() -> rows(lv) == notices.size() - 1);
		assertEquals(notices.subList(1, notices.size()), server.messages(PHONE2, 3));
		assertEquals(notices.get(1).jobTitle, text(row(lv, 0), R.id.tv_title));
	}

	/** The page a CommonActivity started with this intent loads. */
	static String shownPage(Intent toCommon) {
		// Fails unless the intent targets CommonActivity. The activity is then set up so that its
		// web view loads, and the shadow reports the last URL given to it.
		assertEquals(CommonActivity.class.getName(), toCommon.getComponent().getClassName());
		CommonActivity c = Robolectric.buildActivity(CommonActivity.class, toCommon).setup().get();
		return shadowOf((WebView) c.findViewById(R.id.mywebview)).getLastLoadedUrl();
	}

	@Test
	public void aRecycledRowWithoutAPictureKeepsTheDefault() {
		List<TaskNotice> rows = new ArrayList<>();
		for (String img : new String[] { server.base() + "/uploads/gift1.png?row=1", "" }) { // a picture not yet cached, then none
			TaskNotice n = new TaskNotice();
			n.setImg(img);
			n.setIs_read("1");
			rows.add(n);
		}
		TaskNoticeAdapter adapter = new TaskNoticeAdapter(Robolectric.buildActivity(Activity.class).setup().get(), rows);
		// Row 0 starts an image load into the new row's ImageView. Passing that same view back for
		// row 1 reuses it, as a list does when scrolling.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null); // scrolled on before the first picture arrived
		ImageView img = row.findViewById(R.id.iv_img);
		waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(img) == null); // shown or cancelled
		settle();
		// The recycled row, whose notice has an empty image, must end with the default picture and
		// not with the first row's late image.
		assertEquals(R.drawable.index_pic_default, shadowOf(img.getDrawable()).getCreatedFromResId());
	}
}
