/*
 * Shows a banner of Announcement pages in a ViewPager with indicator dots, and advances it every
 * 3000 ms. SetData refills the list, rebuilds the dots and schedules the first tick. Each tick
 * moves to the next page, wrapping to 0, and the resulting onPageSelected updates the index and
 * dots and schedules the next tick, so swipes and automatic moves share one timer. Only the XML
 * constructor inflates the layout and creates the pager and adapter, so the other methods depend
 * on it.
 */
package com.dormevel.youzhuanjz.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.ADPagerAdapter;
import com.dormevel.youzhuanjz.model.Announcement;
import com.dormevel.youzhuanjz.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地广告的基础控件，包括点
 */
public class ADView extends LinearLayout {
	private Context mContext;
	/**
	 * The same list object is given to the adapter in the constructor and refilled in place by
	 * SetData, never replaced.
	 */
	private List<Announcement> data = new ArrayList<Announcement>();
	private ViewPager mViewPager;
	private ADPagerAdapter mADPagerAdapter;
	private final static int handlerwhat = 1;
	private final static int handlerDelayed = 3000;
	/**
	 * Index of the current page. onPageSelected and the tick handler keep it updated.
	 */
	private int thispagernum = 0;
	private LinearLayout pointlayout;
	private ImageView collectionimg;
	private ImageView[] points;
	private LinearLayout.LayoutParams lParams = null;

	public ADView(Context context) {
		super(context);
		this.mContext = context;
	}

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.ad_viewpager, this, true);
		mViewPager = (ViewPager) findViewById(R.id.head_pager);
		pointlayout = (LinearLayout) findViewById(R.id.pointlayout);
		collectionimg = (ImageView) findViewById(R.id.collectionimg);
		mADPagerAdapter = new ADPagerAdapter(mContext, (ArrayList<Announcement>) data);
		mViewPager.setAdapter(mADPagerAdapter);
		mViewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	/** 设置广告的高度  */
	public void setADHeight(int h){
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h);
		mViewPager.setLayoutParams(mParams);
		// The adapter is also given the height, so its images are sized to match the pager.
		mADPagerAdapter.setImgh(h);
	}

	/** 数据更新  */
	public void SetData(List<Announcement> list) {
		// A null or empty list clears the data and hides the whole banner.
		if (null == list || list.size() <= 0) {
			data.clear();
			setVisibility(View.GONE);
		} else {
			data.clear();
			data.addAll(list);
			mADPagerAdapter.notifyDataSetChanged();
			points = AppUtils.newPoint(pointlayout, data.size()
					, mContext, lParams);
			AppUtils.noneselsect(0, points);
			// Removing before sending keeps at most one tick pending, so repeated SetData calls
			// don't speed up the rotation.
			handler.removeMessages(handlerwhat);
			handler.sendEmptyMessageDelayed(handlerwhat, handlerDelayed);
			setVisibility(View.VISIBLE);
		}
	}

	/** 幻灯页面的弹出通告图标 */
	public ImageView Getcollectionimg() {
		return collectionimg;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the rotation again, which stops while the view is detached.
		if (data.size() > 0) {
			handler.removeMessages(handlerwhat);
			handler.sendEmptyMessageDelayed(handlerwhat, handlerDelayed);
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handlerwhat:
				// The tick does not post another one itself. The next one comes from
				// onPageSelected, which fires when setCurrentItem moves to a different page.
				this.removeMessages(handlerwhat);
				// A detached view, e.g. on a closed screen, stops rotating here, so no tick keeps
				// it and its screen alive; onAttachedToWindow starts it again.
				if (getWindowToken() == null) {
					break;
				}
				// Wraps around: with 3 pages the index goes 0→1→2→0. With 1 page it stays 0,
				// setCurrentItem doesn't change the page, onPageSelected doesn't fire, and
				// rotation stops.
				if (thispagernum + 1 >= data.size()) {
					thispagernum = 0;
				} else {
					thispagernum++;
				}
				mViewPager.setCurrentItem(thispagernum);
				break;
			default:
				break;
			}
		};
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// A manual swipe also lands here, syncing the index and restarting the full 3000 ms
			// wait.
			thispagernum = position;
			AppUtils.noneselsect(position, points);
			handler.removeMessages(handlerwhat);
			handler.sendEmptyMessageDelayed(handlerwhat, handlerDelayed);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

}
