/*
 * Checks how ClientApi and the screens handle the session token kept in MyApplication. The stub
 * server's renewTokens flag makes each refresh issue a new token. openGiftRecord gives a screen
 * whose request needs the token and whose answer is known. keep captures raw replies or errors
 * from direct ClientApi calls. Tests that set renewTokens clear it in finally, so other tests see
 * the server without renewal.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.GoodDetailActivity;
import com.dormevel.youzhuanjz.activity.LoginActivity;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Token requests refresh the token first and use the new one; a refused session asks to log in again. */
public class SessionTest extends AppTest {

	/** Gift 3 is out of stock, so nobody holds it: its record screen shows a total of 0 once the server answers. */
	private GoodDetailActivity openGiftRecord() {
		// A bare activity acts as the launcher, so the intent ActivityJumpManager builds for gift
		// "3" can be taken from it and used to open GoodDetailActivity.
		Activity wallet = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityJumpManager.toGoodDetailActivity(wallet, "3");
		return Robolectric.buildActivity(GoodDetailActivity.class, nextStarted(wallet)).setup().get();
	}

	/** A listener keeping the answer in reply[0]. */
	private static HttpEventListener keep(String[] reply) {
		return new HttpEventListener() {
			public void onComplete(String response, int index) {
				// Each callback overwrites slot 0. An error is stored with an "error " prefix, so
				// it shows up in the assert message.
				reply[0] = response;
			}

			public void onError(Exception e, int index) {
				reply[0] = "error " + e;
			}

			public void onCancel() {
			}
		};
	}

	@Test
	public void screensUseTheRefreshedToken() {
		// login returns the token held before any refresh.
		String old = login(PHONE2, PASSWORD2);
		server.renewTokens = true;
		try {
			GoodDetailActivity record = openGiftRecord();
			TextView total = (TextView) record.findViewById(R.id.tv_num1);
			waitFor(() -> total.getText().length() > 0);
			// the old token no longer works on the server, so this answer came for the new one
			assertEquals("总数量：0", total.getText().toString());
			assertNotEquals(old, MyApplication.getInstance().getUid());
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			server.renewTokens = false;
		}
	}

	@Test
	public void refusedSessionAsksToLogInAgain() {
		// The server does not know this token. The screen must then show a dialog that cannot be
		// cancelled and whose button opens LoginActivity.
		MyApplication.getInstance().setUid("expired-token");
		GoodDetailActivity record = openGiftRecord();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("登录已失效，请重新登录", ((TextView) ask.findViewById(R.id.tv_tishi)).getText().toString());
		assertFalse(shadowOf(ask).isCancelable());
		ask.findViewById(R.id.dialog_ensure_button_sure).performClick();
		assertFalse(ask.isShowing());
		assertEquals(LoginActivity.class.getName(), nextStarted(record).getComponent().getClassName());
	}

	@Test
	public void requestsCarryTheSessionTokenAndDeviceFields() {
		String token = login(PHONE, PASSWORD);
		MyApplication.getInstance().setDeviceid("device-7");
		RequestParams params = ClientApi.getParams(ClientApi.UserInfo);
		// The stale token put in by hand is replaced. httpPostRequest writes the current token,
		// devicetype and deviceid into this same params object, which is why toString after the
		// call shows them.
		params.put("token", "stale");
		String[] reply = new String[1];
		ClientApi.httpPostRequest(ClientApi.Base_Url, ClientApi.UserInfo_num, params, keep(reply));
		String sent = params.toString();
		assertTrue(sent, sent.contains("token=" + token) && sent.contains("devicetype=android") && sent.contains("deviceid=device-7"));
		assertFalse(sent.contains("stale"));
		waitFor(() -> reply[0] != null);
		assertTrue(reply[0], reply[0].contains("\"mobile\":\"" + PHONE + "\""));
		// a request without a token gets no device fields
		RequestParams plain = ClientApi.getParams(ClientApi.CityList);
		ClientApi.httpPostRequest(ClientApi.Base_Url, ClientApi.CityList_num, plain, null);
		assertFalse(plain.has("devicetype") || plain.has("token"));
	}

	@Test
	public void refusedRefreshIsTriedOnceMore() {
		String token = login(PHONE2, PASSWORD2);
		MyApplication.getInstance().setUid("expired-token");
		server.renewTokens = true;
		try {
			RequestParams params = ClientApi.getParams(ClientApi.UserInfo);
			params.put("token", "expired-token");
			String[] reply = new String[1];
			// The call starts with the expired token. The reply must still be the user's data, and
			// the stored token must end up different from the good one restored below.
			ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UserInfo_num, params, keep(reply), 0);
			// the session is back before the first refusal arrives: only the retry can renew it
			MyApplication.getInstance().setUid(token);
			waitFor(() -> reply[0] != null);
			assertTrue(reply[0], reply[0].contains("\"mobile\":\"" + PHONE2 + "\""));
			assertNotEquals(token, MyApplication.getInstance().getUid());
		} finally {
			server.renewTokens = false;
		}
	}
}
