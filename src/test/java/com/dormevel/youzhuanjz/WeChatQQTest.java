/*
 * Checks the WeChat and QQ login paths that can run without their clients or the network. answer
 * builds WXEntryActivity and hands it a response, as WeChat would, and shareResp makes a bare
 * response of type 2 with a given code. The tests cover the toasts for share results and the
 * failure broadcast after a login code exchange that cannot complete. They also cover
 * WXLoginUtil's handling of error answers fed to its private listener, and what each login does
 * when its client is missing.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.login.QQLoginUtil;
import com.dormevel.youzhuanjz.utils.login.WXLoginUtil;
import com.dormevel.youzhuanjz.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** WeChat's answers to WXEntryActivity, WeChat login without the client, QQ login. */
public class WeChatQQTest extends AppTest {

	/** WeChat answers WXEntryActivity with resp; returns the activity. */
	private static WXEntryActivity answer(BaseResp resp) {
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// onResp is called directly, in the way the SDK calls it when WeChat returns to the app.
		a.onResp(resp);
		return a;
	}

	private static BaseResp shareResp(int errCode) {
		BaseResp r = new BaseResp() {
			@Override
			public int getType() {
				return 2;
			}
		};
		r.errCode = errCode;
		return r;
	}

	@Test
	public void shareAnswersAreToasted() {
		// isShare is static, so every test sets it before answering; here it is true for the share
		// answers and false for the login answers.
		WXEntryActivity.isShare = true;
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED };
		String[] toasts = { "分享成功", "取消分享", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			// Each answer must close the screen and leave its own toast.
			assertTrue(answer(shareResp(codes[i])).isFinishing());
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void loginCodeIsExchangedAndTheResultBroadcast() {
		WXEntryActivity.isShare = false;
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "wx-auth-code";
		WXEntryActivity a = answer(resp);
		// api.weixin.qq.com is out of reach here: the exchange fails, which is broadcast, and the screen closes
		waitFor(a::isFinishing);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is taken as the login result.
		Intent result = sent.get(sent.size() - 1);
		assertEquals(WXLoginUtil.WXLoginAction, result.getAction());
		// The result broadcast is restricted to the app's own package.
		assertEquals(a.getPackageName(), result.getPackage());
		assertEquals(WXLoginUtil.WHAT_Fail, result.getIntExtra("visitFlag", 0));

		// The same response is reused with the cancel code, which ends in a toast and closes the
		// screen.
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		assertTrue(answer(resp).isFinishing());
		assertEquals("微信授权取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatsErrorAnswersAreFailures() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The private httpListener field of the WXLoginUtil instance is read by reflection, so
		// answers can be fed to it directly.
		java.lang.reflect.Field f = WXLoginUtil.class.getDeclaredField("httpListener");
		f.setAccessible(true);
		HttpEventListener wx = (HttpEventListener) f.get(WXLoginUtil.getInstance(act));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// api.weixin.qq.com is out of reach here: its answers to an expired code and an expired token
		AppUtils.showProgress(act, "请稍候");
		// The code error answer must broadcast WHAT_Fail and close the dialog. The token error
		// answer, passed with 889, must broadcast WHAT_GetUserInfo_Fail.
		wx.onComplete("{\"errcode\":40029,\"errmsg\":\"invalid code\"}", 888);
		assertEquals(WXLoginUtil.WHAT_Fail, sent.get(sent.size() - 1).getIntExtra("visitFlag", 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		wx.onComplete("{\"errcode\":42001,\"errmsg\":\"access_token expired\"}", 889);
		assertEquals(WXLoginUtil.WHAT_GetUserInfo_Fail, sent.get(sent.size() - 1).getIntExtra("visitFlag", 0));
	}

	@Test
	public void loginsWithoutTheClients() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// With no WeChat client on the test device, wxLogin ends in a toast.
		WXLoginUtil.getInstance(act).wxLogin();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

		List<Integer> got = new ArrayList<>();
		// This handler on the main looper records each message's what; QQLoginUtil reports its
		// results to the caller through it.
		Handler caller = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		QQLoginUtil qq = new QQLoginUtil(act, caller);
		// No QQ client is present, so the login's error shows as a toast.
		qq.qqLogin();
		assertEquals("onError: 未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		qq.getqqUserInfo();
		// Fetching user info after the failed login must post WHAT_GetUserInfo_Fail to the
		// caller's handler. It arrives asynchronously, hence the wait.
		waitFor(() -> got.contains(QQLoginUtil.WHAT_GetUserInfo_Fail));
	}
}
