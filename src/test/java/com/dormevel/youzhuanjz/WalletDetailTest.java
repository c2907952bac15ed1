/*
 * Opens each of the wallet's three record lists from its button and checks it against the first
 * member's records on the server. For each type it checks the type extra of the intent, the title,
 * the first row and an empty pull-up page. The row format differs between prizes and the two
 * ledgers.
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

import com.dormevel.youzhuanjz.activity.MyWallet;
import com.dormevel.youzhuanjz.activity.MyWallet_detail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The wallet's prize, balance and points lists (MyWallet_detail types 1, 2, 3). */
public class WalletDetailTest extends AppTest {

	@Test
	public void listsPrizesBalanceAndPointsRecords() throws Exception {
		MyWallet w = openWallet(this, PHONE, PASSWORD);
		// Index type - 1 pairs each button with its title and its server record name.
		int[] buttons = { R.id.tv_zhongjian, R.id.btn_balance_list, R.id.btn_fund_list };
		String[] titles = { "中奖记录", "余额明细", "积分明细" }, records = { "prize", "balance", "points" };
		for (int type = 1; type <= 3; type++) {
			w.findViewById(buttons[type - 1]).performClick();
			Intent open = nextStarted(w);
			assertEquals(type, open.getIntExtra("type", 0));
			MyWallet_detail d = Robolectric.buildActivity(MyWallet_detail.class, open).setup().get();
			List<Map<String, Object>> rec = server.user(PHONE).rec(records[type - 1]);
			PullToRefreshListView pull = d.findViewById(R.id.pull_lv);
			ListView list = pull.getRefreshableView();
			waitFor(() -> rows(list) == rec.size());
			assertEquals(titles[type - 1], text(d, R.id.tv_title));
			Map<String, Object> first = rec.get(0);
			View row = row(list, 0);
			assertEquals(first.get("remark"), text(row, R.id.tv_name));
			// Prize rows show only the creation date. Balance and points rows show the last update
			// with the balance after it, plus a signed amount.
			if (type == 1) {
				assertEquals("中奖日期：" + first.get("creat_time"), text(row, R.id.tv_time));
			} else {
				assertEquals(first.get("lastupdate") + "\t\t余额：" + first.get("balance"), text(row, R.id.tv_time));
				// The amount is parsed as a double and truncated. So "12.00" shows as "+12" and
				// "-3.5" as "-3"; zero is shown as "0" with no sign.
				int n = (int) Double.parseDouble((String) first.get("amount"));
				assertEquals((n > 0 ? "+" : "") + n, text(row, R.id.add_num));
			}
			// The toast is reset each round so that the wait below sees this list's toast and not
			// the previous list's.
			ShadowToast.reset();
			pullUp(pull);
			waitFor(() -> "没有更多数据了".equals(toast()));
			assertEquals(rec.size(), rows(list));
		}
	}
}
