/*
 * Logs a member in, waits until the app's user info holds invite code YZ8001, follows the invite
 * link from the My tab into InviteFriendActivity, and then presses each invite button in turn. The
 * copy button is checked through the clipboard and a toast, and SMS through the body of the view
 * intent it starts. Both WeChat buttons are checked through the last request that the activity's
 * ShareUtil IWXAPI received, and QQ only through its success toast. Each check reads state left by
 * the click just before it, so a check must directly follow its own click.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.dormevel.youzhuanjz.activity.InviteFriendActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.utils.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Invite friends with the member's invite code (from the server's member_info). */
public class InviteTest extends AppTest {

	/** What the WeChat stand-in was last asked to send. */
	static SendMessageToWX.Req lastWeChatReq(IWXAPI api) {
		// Works only when api is a WXApiImpl and its last request was a SendMessageToWX.Req;
		// anything else throws ClassCastException here instead of failing an assertion.
		return (SendMessageToWX.Req) ((WXApiImpl) api).lastReq;
	}

	/** Checks a WeChat share of the invite: scene, title, description, link and thumbnail. */
	static void assertWeChatShare(IWXAPI api, int scene, String title, String text, String link, boolean thumb) {
		SendMessageToWX.Req req = lastWeChatReq(api);
		assertEquals(scene, req.scene);
		assertEquals(title, req.message.title);
		assertEquals(text, req.message.description);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// Only whether thumbnail bytes exist is compared, never their content.
		assertEquals(thumb, req.message.thumbData != null); // the app logo
	}

	@Test
	public void inviteLinkCopySmsWeChatAndQQ() throws Exception {
		login(PHONE, PASSWORD);
		MainActivity main = SignInTest.mainOnMyTab();
		// The code arrives after login, so the test waits for it before building the invite
		// screen, which shows the link built from it.
		waitFor(() -> "YZ8001".equals(MyApplication.getInstance().getUserInfo().getYaoqingCode()));
		Intent i = SignInTest.follow(main, WebHtml.inviteFriend);
		assertEquals(InviteFriendActivity.class.getName(), i.getComponent().getClassName());
		InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class, i).setup().get();

		// The link is the share base with the code as the recdCode query parameter, e.g. shareLink
		// + "?recdCode=YZ8001".
		String link = AppConst.shareLink + "?recdCode=YZ8001";
		assertEquals(link, SignInTest.text(a, R.id.tv_txt));
		assertEquals("邀请码：YZ8001", SignInTest.text(a, R.id.tv_code));

		a.findViewById(R.id.bt_copy).performClick();
		assertEquals(link, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.invite_phone).performClick();
		Intent sms = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// Only the end of the body is fixed: a newline and then the link, so the text before it
		// can change without breaking this check.
		assertTrue(sms.getStringExtra("sms_body").endsWith("\n" + link));

		// The ShareUtil is private to the activity; renaming the field "shareUtil" makes
		// getDeclaredField throw NoSuchFieldException.
		java.lang.reflect.Field f = InviteFriendActivity.class.getDeclaredField("shareUtil");
		f.setAccessible(true);
		IWXAPI wx = ((ShareUtil) f.get(a)).wxapi;
		String text = "上有赚兼职，天下没有难找的兼职！";
		a.findViewById(R.id.invite_wechat).performClick();
		// The friend button and the moments button send the same title, text, link and logo; only
		// the scene tells them apart.
		assertWeChatShare(wx, SendMessageToWX.Req.WXSceneSession, "有赚兼职", text, link, true);
		a.findViewById(R.id.invite_wechat_friend).performClick();
		assertWeChatShare(wx, SendMessageToWX.Req.WXSceneTimeline, "有赚兼职", text, link, true);

		a.findViewById(R.id.invite_qq).performClick();
		// The QQ result comes later than the click, so the test waits for its toast instead of
		// reading it at once.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
