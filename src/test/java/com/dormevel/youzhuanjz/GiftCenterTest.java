/*
 * Opens GiftCenter from the wallet's exchange link and exchanges money for points, then points for
 * a gift, checking both the labels and the server's records. Leaving with result 100 is handed
 * back to the wallet, which must then show the new balance and holding. The second test uses the
 * poorer account: the app's checks must refuse bad counts and amounts, server data must stay
 * unchanged, and a fund reply with no exchange rule must still be shown. List and dialog helpers
 * come from WalletTest.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.WalletTest.open;
import static com.dormevel.youzhuanjz.WalletTest.openWallet;
import static com.dormevel.youzhuanjz.WalletTest.pullUp;
import static com.dormevel.youzhuanjz.WalletTest.row;
import static com.dormevel.youzhuanjz.WalletTest.rows;
import static com.dormevel.youzhuanjz.WalletTest.submit;
import static com.dormevel.youzhuanjz.WalletTest.text;
import static com.dormevel.youzhuanjz.WalletTest.toast;
import static com.dormevel.youzhuanjz.WalletTest.yuan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevel.youzhuanjz.activity.GiftCenter;
import com.dormevel.youzhuanjz.activity.MyWallet;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

import stubserver.StubServer.Gift;
import stubserver.StubServer.User;

/** The gift centre, opened from the wallet's 兑换 link; back with result 100 refreshes the wallet. */
public class GiftCenterTest extends AppTest {

	/**
	 * Kept with opened so that the gift centre's result can be handed back to this wallet.
	 */
	private MyWallet wallet;
	private IntentForResult opened;

	private GiftCenter openFromWallet(String phone, String password) {
		wallet = openWallet(this, phone, password);
		wallet.findViewById(R.id.tv_to_duihuan).performClick();
		opened = shadowOf(wallet).getNextStartedActivityForResult();
		// The wallet starts the gift centre with request code 10.
		assertEquals(10, opened.requestCode);
		return open(GiftCenter.class, opened.intent);
	}

	private static ListView gifts(GiftCenter g) {
		return ((PullToRefreshListView) g.findViewById(R.id.pull_lv)).getRefreshableView();
	}

	@Test
	public void exchangesMoneyAndAGiftThenRefreshesTheWallet() throws Exception {
		GiftCenter g = openFromWallet(PHONE, PASSWORD);
		User u = server.user(PHONE);
		Gift cup = server.gift("1");
		// Snapshot taken before any exchange; later values are compared against it.
		int points = u.points, stock = cup.stock, held = u.holdings.get("1").usable;
		BigDecimal usable = u.usable;
		assertEquals(String.format("%.2f", usable), text(g, R.id.tv_balance));
		assertEquals(String.valueOf(points), text(g, R.id.tv_fund));
		ListView list = gifts(g);
		assertEquals(3, rows(list));
		assertEquals(cup.title, text(row(list, 0), R.id.tv_goods_name));
		// Gift 1 costs 300.0, priced in points.
		assertEquals("300.0", text(row(list, 0), R.id.tv_price));
		assertEquals("积分", text(row(list, 0), R.id.tv_type));
		assertEquals("元", text(row(list, 1), R.id.tv_type));
		assertEquals("库存：" + stock, text(row(list, 0), R.id.tv_total));
		// Loading a next page finds nothing more, so the list keeps its 3 rows.
		pullUp(g.findViewById(R.id.pull_lv));
		waitFor(() -> "没有更多数据了".equals(toast()));
		assertEquals(3, rows(list));

		g.findViewById(R.id.btn_duihuan_fund).performClick();
		Dialog money = ShadowDialog.getLatestDialog();
		// At 1 yuan to 100 points, exchanging 3 yuan adds 300 points.
		assertEquals("1元  = 100积分", text(money, R.id.tv_tipstr));
		submit(money, "3");
		waitFor(() -> String.valueOf(points + 300).equals(text(g, R.id.tv_fund)));
		assertEquals("兑换成功", toast());
		// compareTo ignores BigDecimal scale, which equals would not.
		assertEquals(0, usable.subtract(BigDecimal.valueOf(3)).compareTo(u.usable));

		row(list, 0).findViewById(R.id.btn_duixiang).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		((EditText) count.findViewById(R.id.et_input)).setText("2");
		assertEquals("兑换需要 600.0积分\n确认兑换吗？", text(count, R.id.tv_tip));
		// Submitting a count of 1 spends 300 points, which brings the balance back to the starting
		// points.
		submit(count, "1");
		waitFor(() -> String.valueOf(points).equals(text(g, R.id.tv_fund)));
		assertEquals("兑换成功", toast());
		assertEquals(stock - 1, cup.stock);
		assertEquals(held + 1, u.holdings.get("1").usable);

		g.findViewById(R.id.iv_left).performClick();
		assertTrue(g.isFinishing());
		assertEquals(100, shadowOf(g).getResultCode());
		// Hands result 100 to the wallet as the system would, which makes it reload.
		shadowOf(wallet).receiveResult(opened.intent, 100, null);
		waitFor(() -> yuan(u.usable).equals(text(wallet, R.id.tv_withdraw)) && !wallet.findViewById(R.id.iv_loading).isShown());
		assertEquals("可兑现：" + (held + 1), text(row(wallet.findViewById(R.id.list_view), 0), R.id.tv_can_use));
		// The gift list shown by the still-open gift centre was reloaded too, so it shows the new
		// stock.
		waitFor(() -> ("库存：" + cup.stock).equals(text(row(list, 0), R.id.tv_total))); // the gift list was reloaded
	}

	@Test
	public void refusesExchangesBeyondStockOrFunds() {
		GiftCenter g = openFromWallet(PHONE2, PASSWORD2);
		User u = server.user(PHONE2);
		int points = u.points, stock = server.gift("1").stock;
		// The refusals below rely on PHONE2 holding fewer than 300 points and less than 20 usable.
		assertTrue(points < 300 && u.usable.compareTo(BigDecimal.valueOf(20)) < 0);
		ListView list = gifts(g);
		// The third gift is refused at the tap itself, before any count dialog opens.
		row(list, 2).findViewById(R.id.btn_duixiang).performClick();
		assertEquals("礼品库存不足", toast());
		row(list, 0).findViewById(R.id.btn_duixiang).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		assertEquals("请输入兑换数量", submit(count, ""));
		assertEquals("请输入正确的数量", submit(count, "1x"));
		assertEquals("数量必须大于0", submit(count, "0"));
		assertEquals("礼品库存不足", submit(count, "999"));
		assertEquals("积分不足", submit(count, "1"));
		row(list, 1).findViewById(R.id.btn_duixiang).performClick();
		assertEquals("余额不足", submit(ShadowDialog.getLatestDialog(), "1"));
		g.findViewById(R.id.btn_duihuan_fund).performClick();
		Dialog money = ShadowDialog.getLatestDialog();
		assertEquals("请输入兑换金额", submit(money, ""));
		assertEquals("余额不足", submit(money, "5"));
		assertEquals("兑换金额必须大于0", submit(money, "0"));
		// After settle, the points and stock are compared to show that no refused exchange reached
		// the server.
		settle();
		assertEquals(points, u.points);
		assertEquals(stock, server.gift("1").stock);
		// a fund reply without the exchange rule still shows the funds
		HttpEventListener funds = ReflectionHelpers.getField(g, "httpListener");
		// The balance label shows usableWithdrawSum, 6.5 as 6.50, not balance. The reply has no
		// exchange rule in it.
		funds.onComplete("{\"balance\":8,\"usableWithdrawSum\":6.5,\"integral\":120}", 21);
		assertEquals("6.50", text(g, R.id.tv_balance));
		assertEquals("120", text(g, R.id.tv_fund));
		g.findViewById(R.id.iv_left).performClick();
		// With no exchange made, leaving gives result 0, so the wallet does not reload.
		assertEquals(0, shadowOf(g).getResultCode());
	}
}
