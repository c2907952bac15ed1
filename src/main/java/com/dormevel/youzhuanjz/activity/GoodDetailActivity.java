/*
 * Shows a paged list of records for one gift, fetched from the server into a pull-to-refresh list,
 * with two total labels above it. onCreate reads the user token, builds the views from the gift id
 * in the intent, then requests the first page. Pulling down resets the offset to 0 and replaces
 * the rows; pulling up uses the current row count as the offset and appends. Both paths go through
 * set_list, and the one httpListener merges the reply into the shared list according to
 * isRefreshDown, then updates the adapter, stops the pull indicator and switches between the list
 * and the empty view.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.WalletAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.model.WalletDetail;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//礼品流水记录
public class GoodDetailActivity extends BaseActivity {
	private PullToRefreshListView pull_lv;
	private TopBarView top;
	private LoadTipView loadView;
	/**
	 * Backing list handed to the adapter in initView; it is cleared and appended in place, never
	 * replaced, so the adapter keeps seeing the same object.
	 */
	private List<WalletDetail> list=new ArrayList<WalletDetail>();
	private WalletAdapter adapter;
	private String uid;
	/**
	 * True means the pending reply replaces the rows, false means it is appended; it is set before
	 * every set_list call from the refresh listener.
	 */
	private boolean isRefreshDown=true;
	private String id;
	/**
	 * Offset and page size sent with each request, e.g. with 20 rows loaded a pull-up sends
	 * start=20 and limit=20.
	 */
	private int rp_start=0,rp_limit=20;
	private TextView tv_num1,tv_num2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gooddetail);
		uid = MyApplication.getInstance().getUid();
		// initView must run first: set_list reads id, and the reply handler writes to the labels,
		// adapter and loadView created there.
		initView();
		set_list();
	}
	
	private void initView(){
		id=getIntent().getStringExtra("id");
		top=(TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.gooddetail_top));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);
		pull_lv=(PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH turns on pull-down and pull-up, which map to the two callbacks of orderOnRefresh.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter=new WalletAdapter(this,list,4);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView=(LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
		tv_num1=(TextView) findViewById(R.id.tv_num1);
		tv_num2=(TextView) findViewById(R.id.tv_num2);
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>(){
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			rp_start=0;
			set_list();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// The next page starts right after the rows already shown.
			rp_start=list.size();
			set_list();
		}
	};
	/**
	 * The request index GoodDetail_num passed here is how onComplete recognises this reply.
	 */
	protected void set_list(){
		RequestParams params = ClientApi.getParams("GoodDetail");
		params.put("token", uid);
		params.put("gift_id", id);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ClientApi.httpPostRequestAndUpdateToken(
				ClientApi.Base_Url,ClientApi.GoodDetail_num, params,httpListener,0);
	}
	
	/**
	 * Also fills the two total labels as a side effect. Returns null when a re-login is needed,
	 * when goodsSum is "0" (so no "list" array is read) or on a JSON error; the caller treats null
	 * like an empty page.
	 */
	protected List<WalletDetail> parseWalletDetail(String reponse) {
		JSONObject jsonObject;
		List<WalletDetail> list=null;
		try {
			jsonObject = new JSONObject(reponse);
			if(ParseJsonUtil.isNeedToLogin(jsonObject.optString("code"))){
				DialogUtil.toLoginAgainDialog(this, jsonObject.optString("reason"));
			}else{
				JSONObject dataObject=jsonObject.getJSONObject("data");
				tv_num1.setText("总数量："+dataObject.optString("goodsSum"));
				tv_num2.setText("提现中："+dataObject.optString("goodsWithdrawSum"));
				if(dataObject.optString("goodsSum").equals("0")){
					return null;
				}
				JSONArray jsonArray=dataObject.getJSONArray("list");
	            list=new ArrayList<WalletDetail>();
	            for (int i = 0; i < jsonArray.length(); i++) {
	            	JSONObject jo=jsonArray.getJSONObject(i);
	            	WalletDetail wt=new WalletDetail();
	            	wt.setAdd_num(jo.optString("number"));
	            	wt.setName(jo.optString("typestr"));
	            	String time= jo.optString("creat_time");
	            	if(!StringUtils.isNull(time)){
	            		// Drops the last three characters of the time, e.g. a 19-character value
	            		// keeps its first 16.
	            		time=time.substring(0, time.length()-3);
	            	}
	            	wt.setTime(time);
	            	wt.setBalance_num(jo.optString("balance_number"));
	            	list.add(wt);
	            }
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	 private View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==top.getIv_left().getId()){
				finishActivity();
			}
		}
	};
	
	private HttpEventListener httpListener=new HttpEventListener(){
		@Override
		public void onComplete(String reponse, int reqindex) {
			if(reqindex==ClientApi.GoodDetail_num){
				// The clear comes before parsing, so a refresh that brings no rows still removes
				// the old ones.
				if(isRefreshDown)
					list.clear();
				List<WalletDetail> listCan=parseWalletDetail(reponse);
				if(listCan!=null&&listCan.size()>0){
					list.addAll(listCan);
				}else{
					// The toast is only for pull-up; an empty refresh shows the empty view below
					// instead.
					if(!isRefreshDown)
						AppUtils.ShowToast(GoodDetailActivity.this,getString(R.string.l_no_more_data));
				}
				
				adapter.notifyDataSetChanged();
				// Called on every path so the pull indicator always stops.
				pull_lv.onRefreshComplete();
				if(list.size()==0)
					loadView.showEmpty(getString(R.string.no_detail));
				else
					loadView.hide();	
			}
		}

		@Override
		public void onError(Exception e, int i) {
			// A failed pull-up keeps the rows already loaded; only a failed refresh clears them
			// and shows the failure state.
			if(isRefreshDown){
				list.clear();
				adapter.notifyDataSetChanged();
				loadView.showLoadFail();
			}
			// Ends the pull animation whichever kind of request failed.
			pull_lv.onRefreshComplete();
			if (e instanceof NetWorkException) {//如果是网络问题，给提示
				AppUtils.ShowToast(GoodDetailActivity.this,getString(R.string.not_network));
				return;
			}
			AppUtils.ShowToast(GoodDetailActivity.this,getString(R.string.link_fall));
		}

		@Override
		public void onCancel() {
		}
	};
}
