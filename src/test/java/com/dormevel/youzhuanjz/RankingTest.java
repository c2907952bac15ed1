/*
 * Exercises RankingActivity against the stub server. The screen holds three ranking lists, each a
 * Fragment with a ListView inside a ViewPager. It also holds a banner pager that turns every three
 * seconds, but only while it is attached and the screen is alive. A third test covers
 * RankingAdapter's handling of a reused row without a picture. Loading is asynchronous, so each
 * check waits until firstRow sees data on the page it reads.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.activity.MyWebActivity;
import com.dormevel.youzhuanjz.activity.RankingActivity;
import com.dormevel.youzhuanjz.adapter.RankingAdapter;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.model.Ranking;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ranking screen, reached from the 我的 tab's page. */
public class RankingTest extends AppTest {

	/** The first row of the ranking page of type (1 commission, 2 week, 3 points) as "name sum". */
	private static String firstRow(RankingActivity a, int type) {
		// The fragment is taken by position type - 1. A fragment with no view yet, or one whose
		// list is empty, gives null, so waitFor keeps polling.
		ViewPager pager = a.findViewById(R.id.computer_viewpager);
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(type - 1);
		ListView list = f.getView() == null ? null : f.getView().findViewById(R.id.list_view);
		if (list == null || list.getAdapter().getCount() == 0) {
			return null;
		}
		// Row 0 is inflated without a convert view, so its title and price come straight from the
		// adapter's data.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_price)).getText();
	}

	@Test
	public void bannersAndThreeRankings() {
		login(PHONE, PASSWORD);
		Intent i = SignInTest.followMyPageLink(WebHtml.rankingList);
		assertEquals(RankingActivity.class.getName(), i.getComponent().getClassName());
		RankingActivity a = Robolectric.buildActivity(RankingActivity.class, i).setup().get();

		waitFor(() -> firstRow(a, 1) != null && firstRow(a, 2) != null);
		assertEquals("张三 1280.50", firstRow(a, 1));
		assertEquals("王五 35", firstRow(a, 2));
		// The third list is checked only after its tab is tapped, and the tap also moves the pager
		// to item 2.
		a.findViewById(R.id.tv_tip3).performClick();
		waitFor(() -> firstRow(a, 3) != null);
		assertEquals("李四 56", firstRow(a, 3));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.computer_viewpager)).getCurrentItem());

		ViewPager banners = a.findViewById(R.id.head_pager);
		waitFor(() -> banners.getAdapter().getCount() == 2 && banners.getChildCount() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.adview).getVisibility());
		// The banner on screen is the child whose left edge equals the pager's scrollX. Clicking
		// it must open MyWebActivity with the first banner's link.
		for (int c = 0; c < banners.getChildCount(); c++) {
			if (banners.getChildAt(c).getLeft() == banners.getScrollX()) {
				banners.getChildAt(c).performClick(); // the page on screen: the first banner
			}
		}
		Intent web = nextStarted(a);
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/web/invite_friend.html", web.getStringExtra("link"));
	}

	@Test
	public void bannersTurnOnlyWhileShown() {
		login(PHONE, PASSWORD);
		ActivityController<RankingActivity> c = Robolectric.buildActivity(RankingActivity.class, SignInTest.followMyPageLink(WebHtml.rankingList)).setup();
		ViewPager banners = c.get().findViewById(R.id.head_pager);
		waitFor(() -> banners.getAdapter().getCount() == 2);
		// Time moves only through idleFor on the main looper, so each call runs just the banner
		// turns that fall inside it.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idleFor(Duration.ofSeconds(3));
		assertEquals(1, banners.getCurrentItem()); // one turn each 3 s

		View ad = c.get().findViewById(R.id.adview);
		ViewGroup parent = (ViewGroup) ad.getParent();
		// While the banner view is detached from its parent, nine seconds (three periods) must
		// leave the page at 1.
		parent.removeView(ad);
		main.idleFor(Duration.ofSeconds(9));
		assertEquals(1, banners.getCurrentItem()); // not while detached
		// Once reattached at index 0, the next turn three seconds later wraps from page 1 back to
		// 0, because there are two banners.
		parent.addView(ad, 0);
		main.idleFor(Duration.ofSeconds(3));
		assertEquals(0, banners.getCurrentItem()); // and again once back

		// After the screen is destroyed, nine more seconds must leave page 0.
		c.pause().stop().destroy();
		main.idleFor(Duration.ofSeconds(9));
		assertEquals(0, banners.getCurrentItem()); // nor once the screen is closed
	}

	@Test
	public void aRecycledRowWithoutAPictureKeepsTheDefault() {
		List<Ranking> rows = new ArrayList<>();
		for (String img : new String[] { server.base() + "/uploads/avatar1.png?row=1", "" }) { // a picture not yet cached, then none
			Ranking r = new Ranking();
			r.setImg(img);
			r.setTitle("张三");
			rows.add(r);
		}
		// Row 0 has a picture the loader has not cached, and row 1 has an empty address. When row
		// 0's view is reused for row 1 before that picture arrives, the picture must not land
		// there. Once the loader has no pending URI for the view, the head shows the default
		// drawable.
		RankingAdapter adapter = new RankingAdapter(Robolectric.buildActivity(Activity.class).setup().get(), rows, 1);
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null); // scrolled on before the first picture arrived
		ImageView head = row.findViewById(R.id.iv_head);
		waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(head) == null); // shown or cancelled
		settle();
		assertEquals(R.drawable.wd_phb_head, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
