/*
 * A two-page image pager shown on first launch. The start button is shown only when the last page
 * is selected; tapping it records a not-first flag in shared preferences, opens the main screen
 * and finishes, so back does not return to the guide.
 */
package com.dormevel.youzhuanjz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.utils.SharedPreferencesUtil;

/**
 * 首次启动的引导页，最后一页进入主界面
 */
public class IntroduceActivity extends Activity {

	private ViewPager vp_introduce;
	private Button bt_start;
	/**
	 * Page count and page images both come from this array, and the last index decides when the
	 * button appears.
	 */
	private int[] imgs = new int[] { R.drawable.yindao_icon1, R.drawable.yindao_icon2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
		findview();
	}

	private void findview() {
		bt_start = (Button) findViewById(R.id.bt_start);
		bt_start.setOnClickListener(clickListener);

		vp_introduce = (ViewPager) findViewById(R.id.vp_introduce);
		vp_introduce.setAdapter(pagerAdapter);
		vp_introduce.setOnPageChangeListener(pageChangeListener);
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is the
			// right test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView; destroyItem removes it from the container, so only
			// the pages the pager keeps stay attached.
			ImageView iv = new ImageView(IntroduceActivity.this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(imgs[position]);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	// 只在最后一页显示进入按钮
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (position == imgs.length - 1) {
				bt_start.setVisibility(View.VISIBLE);
			} else {
				bt_start.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 记下已看过引导页，StartActivity下次直接进主界面
			SharedPreferencesUtil.getInstance(IntroduceActivity.this).add(SharedPreferencesUtil.spu_NotFirst, "true");
			ActivityJumpManager.toAppMainActivity(IntroduceActivity.this);
			// Finishing keeps this screen out of the back stack.
			finish();
		}
	};

}
