/*
 * Tests the wallet screen and holds the helpers the wallet tests share. openWallet logs in and
 * opens MainActivity on its 我的 tab, then waits for the member's info and drains what MainActivity
 * started. It next has the page's web client handle the wallet link and builds MyWallet through
 * open, which waits for the progress dialog and the loading tip to go. The other helpers read
 * texts, count and render list rows, fill input dialogs and fire the pull-up callback. The tests
 * cover the shown funds and goods, cashing out a good, withdrawing the whole sum, and refused
 * input.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.IndexMyFragment;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.MyWallet;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import stubserver.StubServer.Holding;
import stubserver.StubServer.User;

/** The wallet (MyWallet), opened by the My-wallet link of the 我的 tab. Helpers here serve the wallet tests. */
public class WalletTest extends AppTest {

	/** Logs in, opens MainActivity on 我的 (it fetches the member's info) and follows the page's My-wallet link. */
	static MyWallet openWallet(AppTest t, String phone, String password) {
		t.login(phone, password);
		// toTag makes MainActivity open on the 我的 tab, whose page holds the wallet link.
		Intent in = new Intent(MyApplication.getInstance(), MainActivity.class).putExtra("toTag", IndexMyFragment.TAG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		// Waiting until the phone matches makes sure the info loaded belongs to this member and
		// not to one opened earlier.
		waitFor(() -> phone.equals(MyApplication.getInstance().getUserInfo().getPhone()));
		// Every intent started so far is drained, so the next one read is the wallet's.
		while (nextStarted(main) != null) { // what MainActivity started itself
		}
		WebView web = main.findViewById(R.id.mywebview);
		// The web client is given the wallet URL directly. It must return true, taking the link
		// over, and the screen it starts is read next.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebHtml.BaseUrl + WebHtml.myWallet));
		return open(MyWallet.class, nextStarted(main));
	}

	/** Starts a screen that shows a progress dialog and a loading tip, and waits until both are gone. */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		View tip = a.findViewById(R.id.iv_loading);
		// isShown is false when the tip or any of its parents is hidden, so both ways of hiding it
		// count as gone.
		waitFor(() -> progress() == null && !tip.isShown());
		return a;
	}

	/** The progress dialog (AppUtils.showProgress) on screen, or null. */
	static Dialog progress() {
		// Only dialogs that are still showing and contain tv_loading count, so other dialogs on
		// screen are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tv_loading) != null) {
				return d;
			}
		}
		return null;
	}

	static String text(Object in, int id) {
		// The argument may be an Activity, a Dialog or a View; anything else fails on the View
		// cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Rows of a list as the user sees them (without pull-to-refresh headers). */
	static int rows(ListView lv) {
		// Example: an adapter with 5 entries, one header and no footer gives 4 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// The position is shifted past the headers. Each row is inflated afresh with a null
		// convertView, so it reflects the adapter's current data.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Types into a dialog's et_input, presses its sure button and returns the toast it gave. */
	static String submit(Dialog d, String input) {
		// Resetting first means a null return shows the click produced no toast.
		ShadowToast.reset();
		((EditText) d.findViewById(R.id.et_input)).setText(input);
		d.findViewById(R.id.dialog_ensure_button_sure).performClick();
		return toast();
	}

	/** The user's drag past the end of the list: the view's pull-up callback. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void pullUp(View v) throws Exception {
		// The listener is read by reflection from PullToRefreshBase's private field. So v must be
		// a PullToRefreshBase with a listener set, or this fails.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(v)).onPullUpToRefresh((PullToRefreshBase) v);
	}

	static String yuan(BigDecimal v) {
		// Example: 12.5 becomes ￥12.50. Formatting a BigDecimal with %.2f rounds half up.
		return String.format("￥%.2f", v);
	}

	@Test
	public void showsFundsAndGoodsOfTheMember() throws Exception {
		MyWallet w = openWallet(this, PHONE, PASSWORD);
		User u = server.user(PHONE);
		assertEquals(yuan(u.balance), text(w, R.id.tv_my_balance));
		assertEquals(yuan(u.usable), text(w, R.id.tv_withdraw));
		assertEquals(String.valueOf(u.points), text(w, R.id.tv_my_fund));
		assertEquals("已绑定支付宝", text(w, R.id.btn_bind_alipay));
		ListView goods = w.findViewById(R.id.list_view);
		Holding h = u.holdings.get("1");
		// The member holds exactly one good, stored under key "1".
		assertEquals(1, rows(goods));
		View row = row(goods, 0);
		assertEquals(server.gift("1").title, text(row, R.id.tv_goods_name));
		// The total shown is usable plus withdrawing.
		assertEquals("总数：" + (h.usable + h.withdrawing), text(row, R.id.tv_total));
		assertEquals("可兑现：" + h.usable, text(row, R.id.tv_can_use));
		assertEquals("兑现中：" + h.withdrawing, text(row, R.id.tv_duixian_ing));
		// The goods page is pulled up on the scroll view sv_layout, not on the list.
		pullUp(w.findViewById(R.id.sv_layout));
		waitFor(() -> "没有更多数据了".equals(toast()));
		assertEquals(1, rows(goods));
	}

	@Test
	public void cashingOutGoodsMovesThemToWithdrawing() {
		MyWallet w = openWallet(this, PHONE, PASSWORD);
		Holding h = server.user(PHONE).holdings.get("1");
		// The counts are copied first, because h is the server's live record and changes with the
		// cash-out.
		int usable = h.usable, withdrawing = h.withdrawing;
		ListView goods = w.findViewById(R.id.list_view);
		row(goods, 0).findViewById(R.id.btn_duixiang).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		assertEquals("兑换", text(count, R.id.dialog_ensure_text_title));
		submit(count, "1");
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals("确定要兑现吗？", text(sure, R.id.tv_tishi));
		sure.findViewById(R.id.dialog_ensure_button_sure).performClick();
		// Both the toast and the end of the reload must be in place before the counts and the row
		// are compared.
		waitFor(() -> "兑现申请已提交".equals(toast()) && !w.findViewById(R.id.iv_loading).isShown());
		assertEquals(usable - 1, h.usable);
		assertEquals(withdrawing + 1, h.withdrawing);
		assertEquals("可兑现：" + h.usable, text(row(goods, 0), R.id.tv_can_use));
	}

	@Test
	public void withdrawingSendsTheWholeWithdrawableSum() {
		MyWallet w = openWallet(this, PHONE, PASSWORD);
		User u = server.user(PHONE);
		BigDecimal usable = u.usable, balance = u.balance;
		// A positive withdrawable sum is required, or the withdrawal below would be refused.
		assertTrue(usable.signum() > 0);
		w.findViewById(R.id.btn_withdraw).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The prompt formats the amount as a double, so 50 appears as 50.0.
		assertTrue(text(d, R.id.tv_tishi).startsWith("提交" + usable.doubleValue() + "元提现申请"));
		d.findViewById(R.id.dialog_ensure_button_sure).performClick();
		waitFor(() -> "￥0.00".equals(text(w, R.id.tv_withdraw)));
		assertEquals("提现申请已提交", toast());
		assertEquals(0, u.usable.signum());
		// The balance must drop by exactly the withdrawn sum. compareTo is used because it ignores
		// scale, whereas BigDecimal.equals does not.
		assertEquals(0, balance.subtract(usable).compareTo(u.balance));
		assertEquals(yuan(u.balance), text(w, R.id.tv_my_balance));
		w.findViewById(R.id.btn_withdraw).performClick();
		// A second tap with nothing left to withdraw is refused with a toast.
		assertEquals("没有可提现的余额", toast());
		u.usable = usable;
		u.balance = balance; // the money back for the other tests
	}

	@Test
	public void refusesBadCountsAndWithdrawingWithoutAlipay() {
		MyWallet w = openWallet(this, PHONE, PASSWORD);
		row(w.findViewById(R.id.list_view), 0).findViewById(R.id.btn_duixiang).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		// Each bad count is refused with its own toast and the dialog stays open: empty,
		// non-numeric, zero, and more than the usable count.
		assertEquals("请输入兑现数量", submit(count, ""));
		assertEquals("请输入正确的数量", submit(count, "1x"));
		assertEquals("数量必须大于0", submit(count, "0"));
		assertEquals("兑现数量不能大于可兑现数量", submit(count, "99"));
		assertTrue(count.isShowing());

		// The second member has no goods and no bound Alipay account.
		MyWallet empty = openWallet(this, PHONE2, PASSWORD2);
		assertEquals("绑定支付宝", text(empty, R.id.btn_bind_alipay));
		assertEquals("暂无物品", text(empty, R.id.tv_tip));
		empty.findViewById(R.id.btn_withdraw).performClick();
		assertEquals("请先绑定支付宝", toast());
	}
}
