/*
 * Opens GoodDetailActivity by tapping the first gift row in the wallet, then checks the totals and
 * the first record against the server's holding of gift 1. Rows are read from the pull-to-refresh
 * list. A pull up must report that nothing more exists and leave the list as it was.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.WalletTest.openWallet;
import static com.dormevel.youzhuanjz.WalletTest.pullUp;
import static com.dormevel.youzhuanjz.WalletTest.row;
import static com.dormevel.youzhuanjz.WalletTest.rows;
import static com.dormevel.youzhuanjz.WalletTest.text;
import static com.dormevel.youzhuanjz.WalletTest.toast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dormevel.youzhuanjz.activity.GoodDetailActivity;
import com.dormevel.youzhuanjz.activity.MyWallet;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stubserver.StubServer.Holding;

/** The record of one gift (GoodDetailActivity), opened by tapping the gift's row in the wallet. */
public class GoodDetailTest extends AppTest {

	@Test
	public void showsTotalsAndRecordsOfTheTappedGift() throws Exception {
		MyWallet w = openWallet(this, PHONE, PASSWORD);
		row(w.findViewById(R.id.list_view), 0).findViewById(R.id.rl_good).performClick();
		Intent open = nextStarted(w);
		// The first wallet row is gift "1", passed to the detail screen as the id extra.
		assertEquals("1", open.getStringExtra("id"));
		GoodDetailActivity d = Robolectric.buildActivity(GoodDetailActivity.class, open).setup().get();
		Holding h = server.user(PHONE).holdings.get("1");
		PullToRefreshListView pull = d.findViewById(R.id.pull_lv);
		ListView list = pull.getRefreshableView();
		// Waits until every record the server holds is shown, which means they all fit in the
		// first load.
		waitFor(() -> rows(list) == h.records.size());
		// The total is usable plus withdrawing.
		assertEquals("总数量：" + (h.usable + h.withdrawing), text(d, R.id.tv_num1));
		assertEquals("提现中：" + h.withdrawing, text(d, R.id.tv_num2));
		Map<String, Object> first = h.records.get(0);
		String time = (String) first.get("creat_time");
		View row = row(list, 0);
		assertEquals(first.get("typestr"), text(row, R.id.tv_name));
		// The creation time loses its last three characters and is followed by two tabs and the
		// balance after that record.
		assertEquals(time.substring(0, time.length() - 3) + "\t\t余额：" + first.get("balance_number"), text(row, R.id.tv_time));
		int n = Integer.parseInt((String) first.get("number"));
		// A positive count gets a leading "+"; zero and negative counts are shown as the number
		// alone.
		assertEquals((n > 0 ? "+" : "") + n, text(row, R.id.add_num));
		pullUp(pull);
		waitFor(() -> "没有更多数据了".equals(toast()));
		// After the failed pull up, the row count is still the server's record count.
		assertEquals(h.records.size(), rows(list));
	}
}
