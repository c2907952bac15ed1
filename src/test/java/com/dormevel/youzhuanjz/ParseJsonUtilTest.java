/*
 * Feeds ParseJsonUtil's static parsers hand-written JSON and checks what each one returns or
 * writes into its two-slot extra array. Every JSON literal goes through q, so single quotes in the
 * test text become double quotes. All the list parsers share one contract, which is checked across
 * all of them. A login code writes "1" and the server's reason into extra, and any other answer
 * leaves extra untouched. A missing or wrongly typed list gives null, except gifts, which give an
 * empty list. setUserInfo instead fills the application's shared UserInfo, so its test reads that
 * object back from MyApplication.
 */
package com.dormevel.youzhuanjz;

import static com.dormevel.youzhuanjz.utils.ParseJsonUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormevel.youzhuanjz.model.Consultive;
import com.dormevel.youzhuanjz.model.GiftInfo;
import com.dormevel.youzhuanjz.model.SimpleReturn;
import com.dormevel.youzhuanjz.model.TaskNotice;
import com.dormevel.youzhuanjz.model.UpdateVersionInfo;
import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.model.WalletDetail;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BiConsumer;

/** Rules of ParseJsonUtil's parsers: success, the login codes and malformed answers. */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonUtilTest {

	/**
	 * Every ' becomes ", so a value written this way cannot hold a literal single quote.
	 */
	private static String q(String json) {
		return json.replace('\'', '"');
	}

	@Test
	public void simpleReturnSuccessRules() {
		// isSuccess reads "return" first and falls back to "result" only when "return" is empty or
		// absent. Per these cases, "SUCCESS" passes under "return", "success" passes under
		// "result", and "Success" fails.
		assertTrue(parseSimpleReturn(q("{'return':'SUCCESS'}")).isSuccess());
		assertTrue(parseSimpleReturn(q("{'return':'','result':'success'}")).isSuccess()); // empty "return" falls back
		assertFalse(parseSimpleReturn(q("{'return':'failed','result':'success'}")).isSuccess()); // "return" wins
		assertFalse(parseSimpleReturn(q("{'result':'Success'}")).isSuccess()); // exact spellings only
		assertTrue(parseSimpleReturn(" success\n").isSuccess()); // a bare word, any case
		// Text that is neither JSON nor the bare word fails, and getFallReason then gives ""
		// rather than null.
		SimpleReturn bad = parseSimpleReturn("<html>502</html>");
		assertFalse(bad.isSuccess());
		assertEquals("", bad.getFallReason());

		// Code "0022" sets isNeetToLogin and still carries the server's reason. Codes are compared
		// as strings, so "22" with a different reason stays an ordinary failure.
		SimpleReturn login = parseSimpleReturn(q("{'result':'failed','code':'0022','reason':'请先登录'}"));
		assertTrue(login.isNeetToLogin());
		assertEquals("请先登录", login.getFallReason());
		SimpleReturn other = parseSimpleReturn(q("{'result':'failed','code':'22','reason':'余额不足'}"));
		assertFalse(other.isNeetToLogin()); // the leading zeros count
		assertEquals("余额不足", other.getFallReason());
	}

	@Test
	public void everyListParserReportsTheLoginCodes() {
		// Parsers are paired with codes by i % 3: parsers 0 and 3 get "0021", 1 and 4 get "0022",
		// and 2 and 5 get "0023". Each code is therefore tried on two parsers.
		String[] codes = { "0021", "0022", "0023" };
		// The method references fit each parser to BiConsumer and drop its return value, so only
		// the extra array is compared.
		List<BiConsumer<String, String[]>> parsers = List.of(ParseJsonUtil::parseTaskNotice, ParseJsonUtil::parseConsultive,
				ParseJsonUtil::parseConsultive2, ParseJsonUtil::parseWalletDetail, ParseJsonUtil::parseGiftList, ParseJsonUtil::setUserInfo);
		for (int i = 0; i < parsers.size(); i++) {
			// A fresh array for each call keeps one check's writes out of the next.
			String[] extra = { "", "" };
			parsers.get(i).accept(q("{'code':'" + codes[i % 3] + "','reason':'登录已失效'}"), extra);
			assertArrayEquals("parser " + i, new String[] { "1", "登录已失效" }, extra);
			extra = new String[] { "", "" };
			// Code "0001" with an empty list must leave both slots as they were.
			parsers.get(i).accept(q("{'code':'0001','data':{'list':[]}}"), extra);
			assertArrayEquals("parser " + i, new String[] { "", "" }, extra);
		}
	}

	@Test
	public void taskNoticesKeepOrderTrimSecondsAndTakeJaidAsId() {
		// Formatting with 1 and 2 gives two rows that differ only in job_title.
		String row = "{'job_title':'T%s','job_images':'/j.png','message':'m','creat_time':'2016-09-27 12:30:45','mid':'101','job_id':'2001','jaid':'3001','is_read':'0'}";
		List<TaskNotice> l = parseTaskNotice(q("{'data':{'list':[" + String.format(row, 1) + "," + String.format(row, 2) + "]}}"), new String[2]);
		assertEquals("T1", l.get(0).getTitle());
		assertEquals("T2", l.get(1).getTitle());
		// creat_time "2016-09-27 12:30:45" loses its seconds. jaid, not job_id or mid, becomes the
		// public id field, while job_id keeps its own getter.
		assertEquals("2016-09-27 12:30", l.get(0).getTime());
		assertEquals("3001", l.get(0).id);
		assertEquals("2001", l.get(0).getJob_id());
		assertNull(parseTaskNotice(q("{'data':[]}"), new String[2])); // no list
		// Unparsable text gives null instead of throwing.
		assertNull(parseTaskNotice("not json", new String[2]));
	}

	@Test
	public void chatIsReversedAndNamedBySender() {
		// The server order is newest first (id 3). parseConsultive reverses it, so id 1 comes out
		// at index 0 and id 3 at index 2. is_admin "0" is shown as 我, and "1" or a missing
		// is_admin as the service name.
		List<Consultive> l = parseConsultive(q("{'data':{'list':[{'id':'3','is_admin':'1','message':'c','creat_time':'2016-09-26 10:05:40'},"
				+ "{'id':'2','is_admin':'0','message':'b','creat_time':'2016-09-26 10:02:15'},{'id':'1','message':'a','creat_time':'2016-09-26 10:00:00'}]}}"),
				new String[2]);
		assertEquals("1", l.get(0).getId()); // oldest first
		assertEquals("有赚客服MM", l.get(0).getTitle()); // no is_admin: service
		assertEquals("我", l.get(1).getTitle());
		assertEquals("有赚客服MM", l.get(2).getTitle());
		assertEquals("2016-09-26 10:05", l.get(2).getTime());
		// A data object without a list gives null.
		assertNull(parseConsultive(q("{'data':{}}"), new String[2]));
	}

	@Test
	public void newsKeepsServerOrderWithReadState() {
		// parseConsultive2 keeps the server's order and passes is_read through as a string. It
		// takes title and message as they are and trims the time like the other parsers.
		List<Consultive> l = parseConsultive2(q("{'data':{'list':[{'id':'9','is_read':'0','title':'国庆','message':'m','creat_time':'2016-09-27 09:00:00'},"
				+ "{'id':'8','is_read':'1','title':'签到','message':'n','creat_time':'2016-09-20 09:00:00'}]}}"), new String[2]);
		assertEquals("9", l.get(0).getId());
		assertEquals("0", l.get(0).getIs_read());
		assertEquals("签到", l.get(1).getTitle());
		assertEquals("n", l.get(1).getTxt());
		assertEquals("2016-09-20 09:00", l.get(1).getTime());
		// A top-level JSON array is not the expected object, so null comes back.
		assertNull(parseConsultive2("[]", new String[2]));
	}

	@Test
	public void entriesWithoutAFullTimeStillParse() {
		// Row 1 has no creat_time, and row 2 has a word instead of a date; neither makes the row
		// fail. A missing time gives "", and a value that is not a full date-time is kept as
		// given.
		String list = q("{'data':{'list':[{'id':'1','job_title':'T','is_read':'1','message':'m'},{'id':'2','job_title':'U','is_read':'0','creat_time':'昨天'}]}}");
		List<TaskNotice> t = parseTaskNotice(list, new String[2]);
		assertEquals("", t.get(0).getTime());
		assertEquals("昨天", t.get(1).getTime());
		assertEquals("昨天", parseConsultive(list, new String[2]).get(0).getTime()); // reversed
		// parseConsultive2 keeps the order, so its first row is the one without a time.
		assertEquals("", parseConsultive2(list, new String[2]).get(0).getTime());
	}

	@Test
	public void userInfoFillsTheSharedUserOnlyFromAnObject() {
		// u is fetched before parsing and read afterwards. The asserts can only pass if
		// setUserInfo fills this same object, and they show mobile going to getPhone and
		// invitecode to getYaoqingCode.
		UserInfo u = MyApplication.getInstance().getUserInfo();
		setUserInfo(q("{'code':'0001','data':{'pay':'a@alipay.example','mobile':'13800138000','invitecode':'YZ8001'}}"), new String[2]);
		assertEquals("a@alipay.example", u.getPay());
		assertEquals("13800138000", u.getPhone());
		assertEquals("YZ8001", u.getYaoqingCode());
		// A data array and a non-JSON string both leave the fields from the earlier call as they
		// were.
		setUserInfo(q("{'data':[{'pay':''}]}"), new String[2]);
		setUserInfo("oops", new String[2]);
		assertEquals("a@alipay.example", u.getPay());
	}

	@Test
	public void versionNeedsADataObject() {
		// The fields are read from inside data, and android_upgrade_url becomes getLink.
		UpdateVersionInfo v = ResolveVersionJson(q("{'data':{'version':'2','notice':'修复','android_upgrade_url':'http://h/x.apk'}}"));
		assertEquals("2", v.getVersion());
		assertEquals("修复", v.getNotice());
		assertEquals("http://h/x.apk", v.getLink());
		// version at the top level with no data object gives null, and so does an empty string.
		assertNull(ResolveVersionJson(q("{'version':'2'}")));
		assertNull(ResolveVersionJson(""));
	}

	@Test
	public void giftImageIsAPlainUrlOrTheFirstUpload() {
		// In this Java literal \\' is \', which q turns into an escaped double quote. So images
		// holds a JSON string that itself encodes an object with an uploads array.
		String list = "{'data':{'list':[{'id':'1','title':'杯','images':'http://h/a.png','inventory':5,'amount':300,'type':1},"
				+ "{'id':'3','title':'耳机','images':'{\\'uploads\\':[\\'http://h/u1.png\\',\\'http://h/u2.png\\']}','inventory':0,'amount':'20.5','type':2},"
				+ "{'id':'4','images':'{\\'uploads\\':[]}'}]}}";
		List<GiftInfo> g = parseGiftList(q(list), new String[2]);
		// A plain URL in images is used as is. An uploads object yields its first entry (u1, not
		// u2), and an empty uploads array gives "". amount may be a number or a numeric string, so
		// "20.5" reads as 20.5.
		assertEquals("http://h/a.png", g.get(0).getImg());
		assertEquals(5, g.get(0).getKucun());
		assertEquals(1, g.get(0).getPriceType());
		assertEquals("http://h/u1.png", g.get(1).getImg());
		assertEquals(20.5, g.get(1).getPrice(), 0);
		assertEquals("", g.get(2).getImg()); // no upload
		// Unlike the other list parsers, a data value that is not an object gives an empty list,
		// not null.
		assertTrue(parseGiftList(q("{'data':'none'}"), new String[2]).isEmpty());
	}

	@Test
	public void walletDetailReadsLastupdate() {
		// The time shown comes from lastupdate, and creat_time "x" is ignored. amount and balance
		// stay strings, so "-5.00" keeps its sign and zeros.
		List<WalletDetail> l = parseWalletDetail(q("{'data':{'list':[{'amount':'-5.00','remark':'提现','lastupdate':'2016-09-27 12:30','creat_time':'x','balance':'7.50'}]}}"),
				new String[2]);
		assertEquals("-5.00", l.get(0).getAdd_num());
		assertEquals("提现", l.get(0).getName());
		assertEquals("2016-09-27 12:30", l.get(0).getTime());
		assertEquals("7.50", l.get(0).getBalance_num());
		// A list that is an object instead of an array gives null.
		assertNull(parseWalletDetail(q("{'data':{'list':{}}}"), new String[2]));
	}
}
