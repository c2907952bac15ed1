/*
 * Ranking screen with an ad banner above three swipeable RankingFragment pages, built with the
 * arguments 1, 2 and 3, and a tab row above them. Tabs and pager stay in step both ways: tapping a
 * tab selects the page at its tag, and a page change restyles every tab as unselected and then the
 * selected one as highlighted. The ad list is fetched once in findview, and httpListener hands the
 * parsed result to ADView. finishActivity closes the screen with a slide-out animation.
 */
package com.dormevel.youzhuanjz.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dormevel.youzhuanjz.AppConst;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.TaskNoticeAdapter;
import com.dormevel.youzhuanjz.adapter.ViewPagerFragmentAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.model.Announcement;
import com.dormevel.youzhuanjz.model.TaskNotice;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.widget.ADView;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * RankingActivity 
 * 佣金排行榜，周排行榜，积分排行榜
 */
public class RankingActivity extends BaseFragmentActivity {

	private TopBarView top;

	private PullToRefreshListView pull_lv;
	private LoadTipView loadView;
	private TaskNoticeAdapter adapter;
	private String uid;
	private boolean isRefreshDown = true;
	private List<TaskNotice> list = new ArrayList<TaskNotice>();
	private int rp_start = 0;
	private int rp_limit = 20;
	private ADView mADView;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager computer_viewpager;
	private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
	/**
	 * Tab i goes with fragment i and with tip_imgs_on[i] and tip_imgs_off[i], so these three
	 * arrays and the fragment list need the same order and length.
	 */
	private TextView tv_tips[] = new TextView[3];//tips
	private int[] tip_imgs_on = new int[] { R.drawable.tab_phb_money_pre, R.drawable.tab_phb_week_pre, R.drawable.tab_phb_jifen_pre };
	private int[] tip_imgs_off = new int[] { R.drawable.tab_phb_money, R.drawable.tab_phb_week, R.drawable.tab_phb_jifen };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rankingactivity);
		uid = MyApplication.getInstance().getUid();

		findview();

	}

	private void findview() {
		
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.ranking_top));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);
		
		mADView =(ADView) findViewById(R.id.adview);
		int screenH = AppConst.getScreenHeight(this);
		// The banner takes 28% of the screen height; 1920 pixels gives 537.6, cast to 537.
		double adH = screenH*0.28;
        mADView.setADHeight((int)adH);
		// The request is asynchronous; its reply arrives in httpListener under GetADlist_num.
		GetAD();

		set_tip();
		//fragment
	    
	    fragments.add(new RankingFragment(1));
	    fragments.add(new RankingFragment(2));
	    fragments.add(new RankingFragment(3));

	    computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
	    mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments);
	    computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
	    computer_viewpager.setOnPageChangeListener(pageChangeListener);
	}
	
	private void set_tip() {
		//tips
		tv_tips[0] = (TextView) findViewById(R.id.tv_tip1);
		tv_tips[1] = (TextView) findViewById(R.id.tv_tip2);
		tv_tips[2] = (TextView) findViewById(R.id.tv_tip3);
		
		// Each tab starts unselected and stores its index as the tag its click handler turns into
		// a page number.
		for (int i = 0; i < tv_tips.length; i++) {
			tv_tips[i].setBackgroundColor(Color.parseColor("#ffffff"));			
			Drawable temp = getResources().getDrawable(tip_imgs_off[i]);
			// setCompoundDrawables does not size the drawable, so its bounds are set to its own
			// minimum size first.
			temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
			tv_tips[i].setCompoundDrawables(temp, null, null, null);
			tv_tips[i].setTextColor(Color.parseColor("#393939"));
			tv_tips[i].setTag(i);
			tv_tips[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					computer_viewpager.setCurrentItem((Integer) v.getTag());
				}
			});
		}
		
		// Tab 0 is highlighted at start because the pager opens on page 0 and no page change event
		// fires for it.
		tv_tips[0].setBackgroundColor(Color.parseColor("#01CF91"));
		tv_tips[0].setTextColor(Color.parseColor("#ffffff"));
		Drawable temp = getResources().getDrawable(tip_imgs_on[0]);
		temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
		tv_tips[0].setCompoundDrawables(temp, null, null, null);
	}

	private void GetAD() {

		RequestParams params = ClientApi.getParams("GetADlist");
		params.put("pid", 2);
		ClientApi.httpPostRequest(ClientApi.Base_Url, ClientApi.GetADlist_num, params, httpListener);

	}

	public void finishActivity() {
		finish();
		// The animation pair is applied right after finish so the closing screen slides out to the
		// right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private HttpEventListener httpListener = new HttpEventListener() {
		
		@Override
		public void onError(Exception e, int reqindex) {
			// The list cleanup runs only for TaskNotice_num requests; any other failure, such as
			// the ad fetch, only shows a toast.
			if(reqindex == ClientApi.TaskNotice_num){
				if(isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				pull_lv.onRefreshComplete();
			}
					
			if (e instanceof NetWorkException) {
			    AppUtils.ShowToast(RankingActivity.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(RankingActivity.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(String reponse,int reqindex) {
			// Only ad replies are acted on; a null parse result leaves the banner as it was.
			if (reqindex == ClientApi.GetADlist_num) {
				List<Announcement> data = ParseJsonUtil.parseAnnouncement(reponse);
				if (data!=null) {
					AppUtils.printLog_d("aaa",data.toString());
					mADView.SetData(data);
				}
			}
		}
	};
	

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId()==top.getIv_left().getId()) {
				finishActivity();
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// Repeats the styling from set_tip for the new page; swiping to page 2 highlights
		// tv_tips[2] with tip_imgs_on[2].
		public void onPageSelected(int position) {
			for (int i = 0; i < tv_tips.length; i++) {
				tv_tips[i].setBackgroundColor(Color.parseColor("#ffffff"));			
				Drawable temp = getResources().getDrawable(tip_imgs_off[i]);
				temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
				tv_tips[i].setCompoundDrawables(temp, null, null, null);
				tv_tips[i].setTextColor(Color.parseColor("#393939"));
			}
			tv_tips[position].setBackgroundColor(Color.parseColor("#01CF91"));
			tv_tips[position].setTextColor(Color.parseColor("#ffffff"));
			Drawable temp = getResources().getDrawable(tip_imgs_on[position]);
			temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
			tv_tips[position].setCompoundDrawables(temp, null, null, null);
		}       
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {              
		}               
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
