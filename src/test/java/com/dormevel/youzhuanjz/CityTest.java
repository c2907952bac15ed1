/*
 * Checks city selection, from MainActivity's top bar through SelectCity and back, and the grouping
 * ParseJsonUtil.parseCityList applies to the server's list. rows flattens the list adapter into
 * one string, so a single assertion covers order, headings and names. The second test feeds
 * parseCityList a hand-written reply, with no server call, after setting the located city on the
 * application.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.SelectCity;
import com.dormevel.youzhuanjz.model.City;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Choosing the city, and the rule that groups the server's cities. */
public class CityTest extends AppTest {

	/** The list as the user reads it: a row's group heading in brackets where one shows, then the city. */
	private static String rows(ListView list) {
		// getView with no convertView builds each row fresh, so no reused row can carry a heading
		// over from another position.
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			TextView alpha = (TextView) row.findViewById(R.id.alpha);
			// A heading shows only where alpha is visible. In "[C]成都 长沙 重庆" only the first row of
			// the C group has one.
			b.append(i == 0 ? "" : " ").append(alpha.getVisibility() == View.VISIBLE ? "[" + alpha.getText() + "]" : "")
					.append(((TextView) row.findViewById(R.id.name)).getText());
		}
		return b.toString();
	}

	@Test
	public void pickedCityShowsInTheTopBarAndGoesToTheHomePage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_left).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// SelectCity is started for a result, with request code 3.
		assertEquals(3, open.requestCode);
		SelectCity select = Robolectric.buildActivity(SelectCity.class, open.intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// The cities come from the server, so the adapter is empty until that answer arrives.
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("[热门城市]北京 上海 广州 深圳 [C]成都 长沙 重庆 [H]杭州 [N]南京 [W]武汉 [X]西安 厦门", rows(list));

		// Position 7 in the expected list is 杭州: the four hot cities fill positions 0 to 3 and the
		// three C cities fill 4 to 6.
		list.performItemClick(null, 7, 7);
		assertTrue(select.isFinishing());
		assertEquals(100, shadowOf(select).getResultCode());
		Intent picked = shadowOf(select).getResultIntent();
		// Hands SelectCity's result intent back to MainActivity with code 100, the code SelectCity
		// finished with.
		shadowOf(main).receiveResult(open.intent, 100, picked);
		assertEquals("杭州", ((TextView) main.findViewById(R.id.tv_left)).getText().toString());
		// The home page receives the picked city's id, 5, and its name through sendCityData.
		assertEquals("javascript:sendCityData(\"5\",\"杭州\")", shadowOf(PageLinksTest.homePage(main)).getLastLoadedUrl());
	}

	@Test
	public void locatedCityComesFirstHotCitiesNextThenLetters() {
		String reply = "{\"data\":{\"list\":[{\"id\":\"5\",\"name\":\"杭州\",\"py\":\"hangzhou\",\"is_hot\":0},"
				+ "{\"id\":\"1\",\"name\":\"北京\",\"py\":\"beijing\",\"is_hot\":1},{\"id\":\"30\",\"name\":\"某县\",\"py\":\"\",\"is_hot\":0}]}}";
		MyApplication.getInstance().setCityName("杭州");
		List<City> cities = ParseJsonUtil.parseCityList(reply);
		StringBuilder b = new StringBuilder();
		for (City c : cities) {
			b.append(c.getId()).append(c.getName()).append(c.getPinyiFirstChar()).append(c.getregional()).append(' ');
		}
		// Each entry is id, name, first letter, then group. 杭州 appears twice, first as the located
		// GPS entry and again under H. 北京 has is_hot 1, so it goes under # 热门城市. 某县 has an empty
		// pinyin, so it falls to ~ 其他.
		assertEquals("5杭州GPSGPS定位城市 5杭州Hh 1北京#热门城市 30某县~其他 ", b.toString());
		// a located city the server does not list gets no entry of its own; nor does a fix without a city name
		// (MainActivity stores the fix's city, null when the location has no address)
		for (String located : new String[] { "拉萨", null }) {
			MyApplication.getInstance().setCityName(located);
			// 3 is the size of the reply itself, which shows no located entry was added.
			assertEquals(3, ParseJsonUtil.parseCityList(reply).size());
		}
	}
}
