/*
 * Taps each item of ShareUtil's share popup for one ShareModel and checks the result. The four
 * ShareSDK items close the menu and later toast success. The two WeChat items go through
 * share.wxapi with the session or timeline scene. The SMS item starts a VIEW intent whose body
 * joins title, content and link with newlines. Cancel closes the menu and starts nothing. tap
 * reopens the menu for each item.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.dormevel.youzhuanjz.model.ShareModel;
import com.dormevel.youzhuanjz.utils.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ShareUtil's share menu: ShareSDK platforms, WeChat through its SDK, SMS. */
public class ShareTest extends AppTest {

	private Activity act;
	private ShareUtil share;
	private ShareModel model;

	/** Opens the share menu and taps item; returns the menu. */
	private PopupWindow tap(int item) {
		share.showDialog(act.getWindow().getDecorView(), model);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
		return menu;
	}

	@Test
	public void everyMenuItemShares() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		share = new ShareUtil(act);
		model = new ShareModel();
		model.setTitle("周末兼职");
		model.setContent("超市促销员，日结");
		model.setLink("https://www.app.example:8080/web/task-detail.html?id=2001");

		for (int item : new int[] { R.id.ll_qq, R.id.ll_qqzome, R.id.ll_weibo, R.id.ll_qq_weibo }) {
			// The toast count is taken before the tap because the success toast arrives later.
			// Waiting for exactly one more toast shows that the item produced one.
			int toasts = ShadowToast.shownToastCount();
			assertFalse(tap(item).isShowing());
			waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}

		tap(R.id.ll_wechat);
		InviteTest.assertWeChatShare(share.wxapi, SendMessageToWX.Req.WXSceneSession, "周末兼职", "超市促销员，日结", model.getLink(), false);
		tap(R.id.ll_friend);
		InviteTest.assertWeChatShare(share.wxapi, SendMessageToWX.Req.WXSceneTimeline, "周末兼职", "超市促销员，日结", model.getLink(), false);

		tap(R.id.ll_phone);
		Intent sms = nextStarted(act);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("周末兼职\n超市促销员，日结\n" + model.getLink(), sms.getStringExtra("sms_body"));

		assertFalse(tap(R.id.tv_cancel).isShowing());
		assertNull(nextStarted(act));

		// A null model toasts an error instead of sharing.
		share.shareQQ(null);
		assertEquals("抱歉，分享信息有误", ShadowToast.getTextOfLatestToast());
	}
}
