/*
 * Shows the sign-in calendar and lets the user sign in for today. On create, SignDayInfo is
 * requested and its day list fills a grid, while two text tips are refreshed from the UserInfo
 * held by MyApplication. Signing in, either from the button or by tapping today's cell, sends
 * toSign. On success the same UserInfo is updated, today's cell is marked and the streak is
 * recounted locally. Because the UserInfo is shared, its sign-in flag, streak and points change
 * for other screens as well. The streak count and the today check rely on todayStr using the same
 * MM.dd format as each day's "day" value.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.SignDayAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.model.SignDayInfo;
import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DateTimeUtil;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.MyGridView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
 public class SignInActivity extends BaseActivity {

	private TopBarView top;
	private Button btn_sign_get_fund,btn_choujian;
	private TextView tv_continuous_sign,tv_today_sign;
	private MyGridView gv_day; 
	private LoadTipView loadView;
	private LinearLayout gv_layout;
	
	/**
	 * The adapter's backing list: it is cleared and refilled in place so the adapter keeps the
	 * same reference, and the sign reply marks today's entry in it directly.
	 */
	private List<SignDayInfo> dayList = new ArrayList<SignDayInfo>();
	private SignDayAdapter adapter;
	
	private String todayStr = "";
	
	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		userInfo = MyApplication.getInstance().getUserInfo();
		// MM.dd matches the day strings in the reply, such as "02.05", so todayStr can be compared
		// with SignDayInfo.getDay().
		todayStr = DateTimeUtil.GetNowTime("MM.dd");//获取今天的日期
		initView();
		loadView.showLoading();
		getData();
	}

	private void initView() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.sign_in));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);
		tv_continuous_sign = (TextView) findViewById(R.id.tv_continuous_sign);
		tv_today_sign = (TextView) findViewById(R.id.tv_today_sign);
		btn_sign_get_fund = (Button) findViewById(R.id.btn_sign_get_fund);
		btn_choujian = (Button) findViewById(R.id.btn_choujian);
		btn_sign_get_fund.setOnClickListener(clickListener);
		btn_choujian.setOnClickListener(clickListener);
		// The tips first show whatever UserInfo already holds, and are rewritten once the day list
		// arrives.
		setTipView2();
		setTipView1();
		gv_day = (MyGridView) findViewById(R.id.gv_day);
		adapter = new SignDayAdapter(this, dayList);
		gv_day.setAdapter(adapter);
		gv_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// A tap signs in only while today is not yet signed and only on the cell whose day
				// equals todayStr; the item id arg3 is used as the index into dayList.
				if(!SignInActivity.this.userInfo.isSignToday()){//今天未签到
					String day = dayList.get((int) arg3).getDay();
					if(todayStr.equals(day)){//判断是否是今天做出点击响应
						toSign();
					}
				}
			}
		});
		gv_layout = (LinearLayout) findViewById(R.id.gv_layout);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// No retry and no pull-to-refresh: a failed or empty load stays as shown until the screen
		// is reopened.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(gv_layout);
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back icon is matched by comparing ids first, because its id is not one of the
			// switch cases.
			if (v.getId() == top.getIv_left().getId()) {// 返回
				finishActivity();
			} else {
				switch (v.getId()) {
				case R.id.btn_sign_get_fund://打开签到页面
					toSign();
					break;
				case R.id.btn_choujian://立即抽奖
					ActivityJumpManager.toCommonActivity(SignInActivity.this, WebHtml.BaseUrl + WebHtml.choujian, ActivityJumpManager.requestCode_to_common);
					break;
				}
			}

		}
	};
	
	private void getData() {
		RequestParams params = ClientApi.getParams("SignDayInfo");
		params.put("token", MyApplication.getInstance().getUid());
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.SignDayInfo_num, params, httpListener, 0);
	}

	private HttpEventListener httpListener = new HttpEventListener() {
		@Override
		public void onError(Exception e, int i) {
			// A list failure is shown inside loadView, and a sign failure only closes the progress
			// dialog; both then show a network or link toast.
			if (i==ClientApi.SignDayInfo_num) {
				loadView.showLoadFail(getString(R.string.get_sign_list_fail));
			}else if (i== ClientApi.ToSign_num) {
				AppUtils.dismissProgress();
			}

			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(SignInActivity.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(SignInActivity.this, getString(R.string.link_fall));
			}
		}
		
		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex==ClientApi.SignDayInfo_num) {
				dayList.clear();
				// {"result":"success","data":[{"id":"4","time":"","day":"02.05","existed":"","ismark":"0"},...],"csignin_days":"0","today_issignin":"0"}
				String[] messageInfo = new String[]{"",""};
				// messageInfo is filled by the parser: element 0 equal to "1" means the session
				// needs a new login, and element 1 carries the reason shown in the dialog.
				List<SignDayInfo> listTs = ParseJsonUtil.parseSignDayList(reponse,messageInfo);
				if (messageInfo[0].equals("1")) {
	    				DialogUtil.toLoginAgainDialog(SignInActivity.this,messageInfo[1]);
				} else if (listTs != null && listTs.size() != 0) {
					dayList.addAll(listTs);
				}
				// The grid is refreshed even when the list is empty, so old days never remain on
				// screen after a failed parse.
				adapter.notifyDataSetChanged();
				if(dayList.size()==0){
					loadView.showEmpty(getString(R.string.get_sign_list_empty));
				}else {
					loadView.hide();
					JSONObject jsonObj;
					try {
						//{"result":"success","data":[{"time":"1474963200","day":"09.27","existed":"基础积分：10",...},...}],"csignin_days":"4","today_issignin":"0"}
						jsonObj = new JSONObject(reponse);
						// optInt turns a missing or non-numeric csignin_days into 0.
						userInfo.setContinuousSignDays(jsonObj.optInt("csignin_days"));//连续签到次数
						setTipView2();
						int todayIsSign = jsonObj.optInt("today_issignin");
						// today_issignin is read as an int: 0 means not signed, and any other
						// value, or a missing one read as 0 accordingly, sets the flag.
						if(todayIsSign == 0){//今天未签到
							userInfo.setSignToday(false);
						}else{
							userInfo.setSignToday(true);
						}
						 setTipView1();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (reqindex==ClientApi.ToSign_num) {
				//签到成功 {"result":"success","reason":"签到成功！","integral":"20"}
				//已签到 {"result":"defeat","reason":"你今天已签到！"}
				//token不存在等原因 {"result":"failed","reason":"'token' not exist!","code":"undefined","time":"XXXXXX"}
				AppUtils.dismissProgress();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(reponse);
					String result = jsonObj.optString("result");
					// Only the exact strings "SUCCESS" or "success" count as success here, unlike
					// a substring search.
					if(result.equals("SUCCESS")||result.equals("success")){
						AppUtils.ShowToast(SignInActivity.this, "签到成功");
						userInfo.setSignFund(jsonObj.optInt("integral"));
						userInfo.setSignToday(true);
						setTipView1();
						int index = -1;
						for(int i=0;i< dayList.size();i++){
							SignDayInfo model = dayList.get(i);
							if(model!=null && model.getDay().equals(todayStr)){
								index = i;
								// Today's cell gets showWhat 2, the same value the streak loop
								// below counts as a signed day.
								model.setShowWhat(2);
								break;
							}
						}
						adapter.notifyDataSetChanged();//刷新一下
						
						//计算连续签到
						int lianxu = 0;
						// Counts backward from today's index while cells have showWhat 2. For
						// example, if indexes 3, 4 and 5 are marked, 5 is today and 2 is not, the
						// streak is 3. If today is not in the list, the count stays 0 and the
						// server's streak is kept.
						if(index!=-1&& index>=0){
							for(int i = index;i>=0;i--){
								if(dayList.get(i).getShowWhat()==2){
									lianxu++;
								}else{
									break;
								}
							}
						}
						if(lianxu!=0)
							userInfo.setContinuousSignDays(lianxu);
						setTipView2();
					}else if(result.equals("defeat")){
						userInfo.setSignToday(true);
						setTipView1();
						AppUtils.ShowToast(SignInActivity.this, "已签到");
					}else{
						// Any other result shows the server's reason when present, otherwise a
						// generic failure toast.
						String reason = jsonObj.optString("reason");
						if(!StringUtils.isNull(reason)){
							AppUtils.ShowToast(SignInActivity.this, reason);
						}else{
							AppUtils.ShowToast(SignInActivity.this, "签到失败");
						}
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					AppUtils.ShowToast(SignInActivity.this, "签到失败");
				}
			}
		}
		
		@Override
		public void onCancel() {

		}
	};
	
	private void toSign() {
		AppUtils.showProgress(this,getString(R.string.wait));
		RequestParams params = ClientApi.getParams("toSign");
		params.put("token", MyApplication.getInstance().getUid());
		// integraltype "1" selects the extra-points kind, as the inline note lists.
		params.put("integraltype", "1");//"integraltype":"0 基础积分 1 额外积分"
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.ToSign_num, params, httpListener, 0);
	}
	
	private void setTipView1(){
		// Once signed, the button is disabled, and the text shows the earned points when they are
		// above 0; the points are set only by a successful sign reply in this screen.
		if(userInfo.isSignToday()){
		btn_sign_get_fund.setEnabled(false);
		btn_sign_get_fund.setText("已签到");
		int integral = userInfo.getSignFund();
		if(integral>0){
			tv_today_sign.setText("您今天签到获得"+integral+"积分\n明天再来会有更多惊喜！");
		}else{
			tv_today_sign.setText("您今天已经签到\n明天再来会有更多惊喜！");
		}
	}else{
		btn_sign_get_fund.setEnabled(true);
		btn_sign_get_fund.setText(R.string.sign_get_fund);
		tv_today_sign.setText(R.string.no_sign_today);
	}
	}
	
	//设置连续签到次数文字显示
	private void setTipView2(){
		// Reads the streak from UserInfo, so it must be called after each setContinuousSignDays to
		// stay current.
		tv_continuous_sign.setText("已经连续签到"+userInfo.getContinuousSignDays()+"天");
	}

}
