/*
 * Fills the customer-service chat by posting messages straight to the server over HTTP. It then
 * opens the chat from the centre and checks paging, ordering, sending, and the read mark that
 * follows a broadcast. list, rows, row, text, pull, openFromCentre and markAll come from
 * MessagesTest.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.MessagesTest.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevel.youzhuanjz.activity.CustomServiceActivity;
import com.dormevel.youzhuanjz.business.ClientApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import stubserver.StubServer;

/** The customer-service chat. */
public class CustomServiceTest extends AppTest {

	@Test
	public void chatShowsPagesSendsAndMarksReadOnPush() throws IOException {
		String token = login(PHONE, PASSWORD);
		// The eight new messages join whatever the server already holds, so the total exceeds one
		// page and pulling is needed to see the rest.
		for (int i = 1; i <= 8; i++) { // more than one page (10) of messages
			post("method=Message.message_add&type=1&token=" + token + "&message=" + URLEncoder.encode("留言" + i, UTF_8));
		}
		// The list is newest first: with 10 rows shown, the top row matches all.get(9).
		List<StubServer.Msg> all = server.messages(PHONE, 1);
		CustomServiceActivity a = Robolectric.buildActivity(CustomServiceActivity.class, openFromCentre(R.id.item_kefu)).setup().get();
		ListView lv = list(a);
		waitFor(() -> rows(lv) == 10);
		assertEquals("留言8", text(row(lv, 9), R.id.tv_txt)); // newest at the bottom
		assertEquals("我", text(row(lv, 9), R.id.tv_title));
		assertEquals(all.get(9).message, text(row(lv, 0), R.id.tv_txt));

		// Pulling with false loads the older page above the rows already shown.
		pull(a, false); // older ones on top
		waitFor(() -> rows(lv) == all.size());
		StubServer.Msg oldest = all.get(all.size() - 1);
		assertEquals(oldest.message, text(row(lv, 0), R.id.tv_txt));
		assertEquals("有赚客服MM", text(row(lv, 0), R.id.tv_title));
		// The shown time is the server's time cut to its first 16 characters.
		assertEquals(oldest.time.substring(0, 16), text(row(lv, 0), R.id.tv_time));

		a.findViewById(R.id.bt_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		EditText input = a.findViewById(R.id.et_msg);
		input.setText("几点开始上班？");
		a.findViewById(R.id.bt_send).performClick();
		// After a send the chat shows the first page again: 10 rows with the new message last.
		waitFor(() -> rows(lv) == 10 && "几点开始上班？".equals(text(row(lv, 9), R.id.tv_txt)));
		assertEquals("", input.getText().toString());
		assertEquals(all.size() + 1, server.messages(PHONE, 1).size());

		// Marks every message back to unread "0", so the read mark that follows can only come from
		// the broadcast.
		markAll(server, PHONE, 1, "0");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CustomServiceActivity.UpdateAd));
		// The UpdateAd broadcast makes the open chat ask the server to mark its messages read.
		waitFor(() -> server.messages(PHONE, 1).stream().allMatch(m -> "1".equals(m.isRead)));
	}

	/** Sends an API request to the stand-in server as another client would. */
	static String post(String form) throws IOException {
		// Posts to the same Base_Url the app uses, with module=API put before the given form.
		HttpURLConnection c = (HttpURLConnection) new URL(ClientApi.Base_Url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("module=API&" + form).getBytes(UTF_8));
		String reply = new String(c.getInputStream().readAllBytes(), UTF_8);
		// A reply without "success" fails the test, and the reply becomes the failure message.
		assertTrue(reply, reply.contains("success"));
		return reply;
	}
}
