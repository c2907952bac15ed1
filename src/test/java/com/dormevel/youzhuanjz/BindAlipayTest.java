/*
 * Walks BindAlipayActivity's form after opening it from the wallet. Empty fields are refused one
 * at a time, and a wrong code is refused by the server. A fetched code sent with an expired
 * session opens the re-login dialog, and after the real token is restored the account binds and
 * the screen finishes. The get-code countdown is checked by advancing the looper 60 seconds.
 * ClosedScreenWindows makes adding a window to a destroyed activity throw, which the second test
 * relies on.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.WalletTest.openWallet;
import static com.dormevel.youzhuanjz.WalletTest.text;
import static com.dormevel.youzhuanjz.WalletTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.EditText;

import com.dormevel.youzhuanjz.activity.BindAlipayActivity;
import com.dormevel.youzhuanjz.activity.MyWallet;
import com.dormevel.youzhuanjz.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer.User;

/** Binding an Alipay account (BindAlipayActivity), opened from the wallet's 绑定支付宝 button. */
public class BindAlipayTest extends AppTest {

	/**
	 * The screen under test, set inside the test so that save and type can reach its views.
	 */
	private BindAlipayActivity b;

	/** The phone's window manager, which refuses a window on a closed screen; Robolectric's adds it anyway. */
	@Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
	public static class ClosedScreenWindows extends ShadowWindowManagerImpl {
		@RealObject
		WindowManagerImpl wm;

		@Implementation
		@Override
		public void addView(View view, ViewGroup.LayoutParams params) {
			// mParentWindow is a hidden field of WindowManagerImpl. It is null for managers not
			// tied to a window, and those add views as usual.
			Window w = ReflectionHelpers.getField(wm, "mParentWindow");
			if (w != null && ((Activity) w.getContext()).isDestroyed()) {
				throw new WindowManager.BadTokenException("Unable to add window -- is your activity running?");
			}
			// Views for a live activity go through Robolectric's own addView.
			super.addView(view, params);
		}
	}

	private String save() {
		b.findViewById(R.id.tv_save).performClick();
		// Returns the latest toast right away. The local empty-field refusals are already shown by
		// then; for server answers the caller waits instead.
		return toast();
	}

	private void type(int id, String s) {
		((EditText) b.findViewById(id)).setText(s);
	}

	@Test
	public void theServersCodeBindsTheAccount() {
		MyWallet w = openWallet(this, PHONE, PASSWORD);
		w.findViewById(R.id.btn_bind_alipay).performClick();
		b = Robolectric.buildActivity(BindAlipayActivity.class, nextStarted(w)).setup().get();
		User u = server.user(PHONE);
		// The bound account shown is the one the server holds for PHONE, so the screen reads user
		// data when it opens.
		assertEquals(u.pay + "\n支付宝账号\t\t已绑定", text(b, R.id.tv_bind));

		assertEquals("请输入验证码", save());
		type(R.id.et_code, "1");
		assertEquals("请输入支付宝账号", save());
		type(R.id.et_account, "lisi@alipay.example");
		assertEquals("请输入真实姓名", save());
		type(R.id.et_name, "李四");
		save();
		// The server refuses the code "1" because no code has been sent yet.
		waitFor(() -> "验证码错误".equals(toast()));

		b.findViewById(R.id.tv_getcode).performClick();
		waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
		// [1-6]?\\d accepts 0 to 69, so the check proves the countdown started without pinning its
		// exact second.
		assertTrue(text(b, R.id.tv_getcode).matches("[1-6]?\\d秒后重新获取"));
		assertFalse(b.findViewById(R.id.tv_getcode).isEnabled());
		// lastCode reads the code the server just issued for this phone.
		type(R.id.et_code, server.lastCode(PHONE));
		// the session has expired: the re-login dialog shows and the screen keeps what was typed
		String token = MyApplication.getInstance().getUid();
		// An unknown token makes the server answer as it does for an expired session; the real
		// token is kept so it can be restored.
		MyApplication.getInstance().setUid("expired-token");
		save();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tishi) != null);
		assertEquals("登录已失效，请重新登录", text(ShadowDialog.getLatestDialog(), R.id.tv_tishi));
		assertFalse(b.isFinishing());
		assertEquals("李四", text(b, R.id.et_name));
		MyApplication.getInstance().setUid(token);
		save();
		// With the real token back in place, a successful bind finishes the screen.
		waitFor(b::isFinishing);
		assertEquals("绑定成功", toast());
		assertEquals("lisi@alipay.example", u.pay);
		assertEquals("李四", u.payName);
		assertEquals(u.pay, MyApplication.getInstance().getUserInfo().getPay());

		// Advancing 60 seconds of looper time runs the countdown out, which re-enables the button
		// and resets its text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", text(b, R.id.tv_getcode));
		assertTrue(b.findViewById(R.id.tv_getcode).isEnabled());
	}

	@Test
	@Config(shadows = ClosedScreenWindows.class)
	public void aLoadingDialogRefusedOnAClosedScreenIsNotRetried() {
		login(PHONE, PASSWORD);
		ActivityController<BindAlipayActivity> c = Robolectric.buildActivity(BindAlipayActivity.class).setup();
		// The activity is destroyed before showProgress, so the shadow refuses the dialog's
		// window.
		c.pause().stop().destroy();
		// the phone refuses the window; the call returns instead of trying again until the stack overflows
		AppUtils.showProgress(c.get(), "请稍后");
	}
}
