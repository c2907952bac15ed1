/*
 * Feeds a ViewPager with one banner page for each Announcement in the list given at construction.
 * instantiateItem inflates ad_item and starts an asynchronous load of the announcement's image.
 * The load shows ad_default while loading or on failure and caches in memory and on disk. It also
 * attaches a WebLinkListener carrying that announcement's link and title. destroyItem removes the
 * page again, and the page View itself serves as the key object the pager tracks.
 */
package com.dormevel.youzhuanjz.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.AppConst;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.Announcement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 广告适配器
 */
public class ADPagerAdapter extends PagerAdapter {
	private Context mContext;

	/**
	 * Held by reference; getCount and instantiateItem read it directly, so the pager only sees
	 * changes after notifyDataSetChanged.
	 */
	private ArrayList<Announcement> data;
	private DisplayImageOptions options_ava;
	private int imgh = 0;

	public ADPagerAdapter(Context c, ArrayList<Announcement> list) {
		mContext = c;
		this.data = list;
		// Banner height in pixels from the ad_view_h dimension, truncated to an int by
		// getDimensionPixelOffset; exposed through getImgh and setImgh.
		imgh = c.getResources().getDimensionPixelOffset(R.dimen.ad_view_h);
		options_ava = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad_default)
				.showImageOnFail(R.drawable.ad_default).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Correct because instantiateItem returns the inflated page View itself as the key object.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.ad_item,
				null);
		ImageView img = (ImageView) mView.findViewById(R.id.news_itemimg);

		Announcement model = data.get(position);

		// The cast requires mContext to be an Activity; any other Context throws
		// ClassCastException here.
		AppConst.getScreenWidth((Activity) mContext);
		String imgurl = model.Getimage();

		ImageLoader.getInstance().displayImage(imgurl, img, options_ava);

		// Each page gets its own listener holding this announcement's link and title, so a tap
		// opens the link of the page that was tapped.
		mView.setOnClickListener(new WebLinkListener(mContext, model
				.Getweblink(), model.getTitle()));

		((ViewPager) view).addView(mView, 0);
		return mView;
	}

	public int getImgh() {
		return imgh;
	}

	public void setImgh(int imgh) {
		this.imgh = imgh;
	}

	/**
	 * Opens the in-app web screen through ActivityJumpManager with the stored link and title,
	 * passing 0 as the last argument.
	 */
	class WebLinkListener implements View.OnClickListener {
		private String link = "";
		private String title = "";
		private Context context;

		public WebLinkListener(Context c, String link, String title) {
			this.link = link;
			this.title = title;
			this.context = c;
		}

		@Override
		public void onClick(View view) {
			ActivityJumpManager.toMyWebActivity(context, link, title, 0);
		}

	}

}
