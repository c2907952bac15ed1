/*
 * Shows one of three paged wallet record lists, chosen by the intent extra "type" (1, 2 or 3),
 * which sets the endpoint, request type, title and adapter mode. onCreate reads the type, wires
 * the views, sets the title and sends the first request. A pull-down resets the offset to 0 and
 * replaces the rows; a pull-up uses the current row count as the offset and appends. isRefreshDown
 * is set before each request and read by httpListener to choose between clearing and appending.
 * The list instance is shared with WalletAdapter, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyWallet_detail extends BaseActivity{

	private PullToRefreshListView pull_lv;
	private LoadTipView loadView;
	private WalletAdapter adapter;
	private String uid;
	private TopBarView top;
	/**
	 * True makes the next response replace the rows; false makes it append. Only the refresh
	 * listener changes it.
	 */
	private boolean isRefreshDown = true;
	/**
	 * Offset of the first record asked for: 0 on pull-down, the shown row count on pull-up; after
	 * two full pages of 20 it is 40.
	 */
	private int rp_start = 0; 
	private int rp_limit = 20;
	private List<WalletDetail> list = new ArrayList<WalletDetail>();
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet_detail);
		
		// Defaults to -1 when the extra is absent; then no switch case matches, so no title is set
		// and set_list keeps params_uri "" and reqindex 0.
		type = getIntent().getIntExtra("type", -1);
		
		// Must run before set_txt and set_list, which read top, uid and adapter assigned here.
		findview();

		set_txt();
		
		set_list();
	}
	
	/**
	 * The reqindex chosen here comes back in onComplete and selects the parser for winning records
	 * or for wallet records.
	 */
	private void set_list() {
		String params_uri = "";
		int reqindex = 0;
		int params_type = 0;
		// Type 1 asks "Prizelist"; types 2 and 3 share "WalletDetail" and
		// differ only in the type parameter, 1 or 2.
		switch (type) {
		case 1:
			params_uri = "Prizelist";
			params_type = 2;
			reqindex = ClientApi.WalletDetail_winning_num;
			break;
		case 2:
			params_uri = "WalletDetail";
			params_type = 1;
			reqindex = ClientApi.WalletDetail_num;
			break;
		case 3:
			params_uri = "WalletDetail";
			params_type = 2;
			reqindex = ClientApi.WalletDetail_num;
			break;
		}

		RequestParams params = ClientApi.getParams(params_uri);
		params.put("category", "1");
		params.put("type", params_type);
		// uid is read from MyApplication in findview.
		params.put("token", uid);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, reqindex, params,
				httpListener, 0);
	}

	private void set_txt() {
		switch (type) {
		case 1:
			top.setTitle(getString(R.string.zhongjiang_list2));			
			break;
		case 2:
			top.setTitle(getString(R.string.blance_list));	
			break;
		case 3:
			top.setTitle(getString(R.string.fund_list));	
			break;
		}
	}

	private void findview() {
		uid = MyApplication.getInstance().getUid();
		
		top = (TopBarView) findViewById(R.id.top_view);
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);
		
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter keeps this same list object, which httpListener clears and fills in place.
		adapter = new WalletAdapter(this,list,type);
		pull_lv.setAdapter(adapter);
	    pull_lv.setOnRefreshListener(orderOnRefresh);
	    
	    loadView = (LoadTipView) findViewById(R.id.loadView);
	    loadView.setCanLoadAgain(false);
	    // Ties the tip view to the list so an empty result can still be pulled to refresh.
	    loadView.setEmptyCanPullRefresh(true);
	    loadView.setRelevanceView(pull_lv);
	}

	private HttpEventListener httpListener = new HttpEventListener() {
		@Override
		public void onError(Exception e,int reqindex) {
			// Only a pull-down failure empties the list and shows the failure tip; a failed
			// pull-up keeps the rows already loaded.
			if(isRefreshDown) {
				list.clear();
				adapter.notifyDataSetChanged();
				loadView.showLoadFail();
			}
			pull_lv.onRefreshComplete();
			if (e instanceof NetWorkException) {
			    AppUtils.ShowToast(MyWallet_detail.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(MyWallet_detail.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(String reponse,int reqindex) {
			if (isRefreshDown) {
				list.clear();
			}
			// The parsers write status into this array; index 0 equal to "1" shows the re-login
			// dialog with index 1 as its text.
			String[] extraInfo = new String[] { "", "" };		
			List<WalletDetail> ListTs = null;
			if(reqindex == ClientApi.WalletDetail_winning_num){
				ListTs = ParseJsonUtil.parseWalletDetail_winning(reponse, extraInfo);
			}else {
				ListTs = ParseJsonUtil.parseWalletDetail(reponse, extraInfo);
			}
			if (extraInfo[0].equals("1")) {
		    	DialogUtil.toLoginAgainDialog(MyWallet_detail.this, extraInfo[1]);
		    }else{
		    	if (ListTs!=null && ListTs.size()>0) {
		    		list.addAll(ListTs);
		    	}else if (!isRefreshDown) {
		    		AppUtils.ShowToast(MyWallet_detail.this, getString(R.string.l_no_more_data));
		    	}
		    }
			adapter.notifyDataSetChanged();
			pull_lv.onRefreshComplete();
			// Checked after every response, so a pull-down that returns nothing shows the empty
			// message.
			if (list.size()==0) {
				loadView.showEmpty(getString(R.string.no_detail));
			}else {
				loadView.hide();
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// With 20 rows shown, the next request asks start 20, limit 20.
			rp_start = list.size();
			set_list();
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

}
