/*
 * Shows a read-only, paged list of task notices fetched with the "TaskSeek" request, using the
 * same layout and TaskNoticeAdapter as TaskNoticeActivity but without edit or delete. Pull-down
 * reloads from offset 0 and pull-up appends from the current list size. Both the list and
 * mark-read requests report to httpListener and are told apart by request code (4 and 9). Tapping
 * a row marks it read if it is unread and opens its web page.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.TaskNoticeAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.model.TaskNotice;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class TaskSeekActivity extends BaseActivity implements OnItemClickListener {

	private TopBarView top;
	private PullToRefreshListView pull_lv;

	private String uid;
	private TaskNoticeAdapter adapter;
	private List<TaskNotice> list = new ArrayList<TaskNotice>();
	/**
	 * True means the next list response replaces the rows, false means it is appended; it also
	 * decides whether a failure clears the screen.
	 */
	private boolean isRefreshDown = true;
	private int rp_start = 0;
	private int rp_limit = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasknoticeactivity);
		
		uid = MyApplication.getInstance().getUid();
		
		findview();
		loadView.showLoading();
		set_list();
	}
	private LoadTipView loadView;
	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.mes_mission_zhixun_list));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		pull_lv.setMode(Mode.BOTH);

		adapter = new TaskNoticeAdapter(this, list);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		pull_lv.setOnItemClickListener(this);
		
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			// A reload asks for the first page, e.g. start=0, limit=15.
			rp_start = 0;
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// Appending starts after the rows already loaded, e.g. with 30 rows the request sends
			// start=30.
			rp_start = list.size();
			set_list();
		}
	};

	protected void set_list() {
		RequestParams params = ClientApi.getParams("TaskSeek");
		params.put("token", uid);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, REQ_MES_ZHIXUN, params, httpListener, 0);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top.getIv_left().getId()) {
				finishActivity();
			}
		}
	};

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onError(Exception e, int reqindex) {
			if(reqindex == REQ_MES_ZHIXUN){
				// Only a failed reload empties the list and shows the failure tip; a failed
				// pull-up keeps the rows already loaded.
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				pull_lv.onRefreshComplete();
			}
			// A toast is shown for any failed request, including mark-read.
			if(e instanceof NetWorkException){
				AppUtils.ShowToast(TaskSeekActivity.this, getString(R.string.not_network));
			}else{
				AppUtils.ShowToast(TaskSeekActivity.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == REQ_UPDATE) {
				// read_notice was set in onItemClick before the mark-read request, so the row
				// changes to read only after the server confirms.
				read_notice.setIs_read("1");
				adapter.notifyDataSetChanged();
			}
			if(reqindex==REQ_MES_ZHIXUN){
				setData(reponse);
			}
		}

		@Override
		public void onCancel() {

		}
	};

	protected void setData(String reponse) {
		// Cleared before parsing, so a reload that needs a new login leaves the list empty and
		// shows the empty view.
		if (isRefreshDown) {
			list.clear();
		}
		String[] extraInfo = {"", ""};
		List<TaskNotice> ListTs = ParseJsonUtil.parseTaskNotice(reponse, extraInfo);
		// A first extraInfo value of "1" opens the login-again dialog with the second value as its
		// message, and no rows are added.
		if (extraInfo[0].equals("1")) {
			DialogUtil.toLoginAgainDialog(TaskSeekActivity.this, extraInfo[1]);
		} else {
			if (ListTs != null && ListTs.size() > 0) {
				list.addAll(ListTs);
			} else {
				// The no-more-data toast only appears on pull-up; an empty reload shows the empty
				// view instead.
				if(!isRefreshDown){
					AppUtils.ShowToast(this, getString(R.string.l_no_more_data));
				}
			}
		}
		adapter.notifyDataSetChanged();
		pull_lv.onRefreshComplete();
		if(list.size()==0){
			loadView.showEmpty(getString(R.string.no_detail));
		}else{
			loadView.hide();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// position counts the pull-to-refresh header row
		TaskNotice n = list.get(arg2 - 1);

		String job_id = n.getJob_id();
		// Only notices with read flag "0" send a mark-read request, and the page opens either way.
		if (n.getIs_read().equals("0")) {
			read_notice = n;
			update_msg(job_id);
		}
		AppUtils.printLog_d("aaa", WebHtml.BaseUrl + WebHtml.missionZhiXun2 + "?merchantId=" + n.mid + "&detailid=" + n.job_id);
		// The page URL carries the merchant id and job id but, unlike in TaskNoticeActivity, no
		// jaid.
		ActivityJumpManager.toCommonActivity(TaskSeekActivity.this, WebHtml.BaseUrl + WebHtml.missionZhiXun2 + "?merchantId=" + n.mid + "&detailid=" + n.job_id, ActivityJumpManager.requestCode_to_missionZixun);

	}

	private void update_msg(String job_id) {
		RequestParams params = ClientApi.getParams("UpdateMsg");
		params.put("token", uid);
		// Mark-read here sends type "2", where TaskNoticeActivity sends "3".
		params.put("type", "2");
		params.put("job_id", job_id);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, REQ_UPDATE, params, httpListener, 0);
	}

	private final int REQ_UPDATE = 9;
	private final int REQ_MES_ZHIXUN = 4;
	private TaskNotice read_notice;// 正在标为已读的那条

}
