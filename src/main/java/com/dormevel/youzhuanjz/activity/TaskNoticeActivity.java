/*
 * Shows a paged list of task notices from the server, opens a notice as a web page when tapped,
 * and has an edit mode where several notices can be selected and deleted together. set_list posts
 * the list request using rp_start and rp_limit. The list, mark-read and delete requests all report
 * to the one httpListener, which tells them apart by request code (2, 9 and 10). Pull-down and a
 * successful delete both reload from offset 0 through update_list, while pull-up appends from the
 * current list size. The list field is the same object the adapter holds, so every change to it or
 * to an item's selection is followed by notifyDataSetChanged.
 */
package com.dormevel.youzhuanjz.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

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

public class TaskNoticeActivity extends BaseActivity implements OnItemClickListener {

	private TopBarView top;
	private TextView top_right;
	private PullToRefreshListView pull_lv;
	private TextView tv_del_bt;

	private String uid;

	/**
	 * Shared by reference with TaskNoticeAdapter; the activity edits it in place and never
	 * reassigns it.
	 */
	private List<TaskNotice> list = new ArrayList<TaskNotice>();

	/**
	 * True when the next list response should replace the rows, false when it should be appended;
	 * it also decides whether a failure clears the screen.
	 */
	private boolean isRefreshDown = true;
	/**
	 * Paging offset sent as "start"; it is 0 for a reload and the current row count for pull-up.
	 */
	private int rp_start = 0;
	private int rp_limit = 15;

	private TaskNoticeAdapter adapter;

	/**
	 * True means normal browsing and false means delete mode, so taps open the notice only while
	 * this is true.
	 */
	private boolean edit = true;
	private TextView all_del = null;
	/**
	 * Tracks the select-all toggle so its icon can switch between signup_n and signup_pre.
	 */
	private boolean all_del_choose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasknoticeactivity);
		uid = MyApplication.getInstance().getUid();
		findview();
		// The loading tip is shown before the first request, and setData later replaces it with
		// the empty view or hides it.
		loadView.showLoading();
		set_list();
	}

	private LoadTipView loadView;

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.mes_mission_inform));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		top_right = top.getTv_right();
		top_right.setVisibility(View.VISIBLE);
		top_right.setText(getString(R.string.edit));
		top_right.setTextColor(Color.parseColor("#000000"));
		top_right.setOnClickListener(clickListener);

		tv_del_bt = (TextView) findViewById(R.id.tv_del_bt);
		tv_del_bt.setOnClickListener(clickListener);
		
		all_del = top.getAll_del();
		all_del.setOnClickListener(clickListener);

		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH enables pull-down and pull-up, which orderOnRefresh maps to reload and append.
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
			update_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Appending starts after the rows already loaded, e.g. with 15 rows the next request
			// sends start=15, limit=15.
			isRefreshDown = false;
			rp_start = list.size();
			set_list();
		}
	};

	protected void set_list() {
		RequestParams params = ClientApi.getParams("TaskNotice");
		params.put("token", uid);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		// The response comes back to httpListener tagged REQ_MES_NOTICE and is handled in setData.
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, REQ_MES_NOTICE, params, httpListener, 0);
	}

	protected void update_list() {
		// A reload replaces every row with freshly parsed items that start unselected, so the
		// select-all flag and icon are reset to match.
		all_del_choose = false;
		Drawable drawableStart = this.getResources().getDrawable(R.drawable.signup_n);
		drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
		all_del.setCompoundDrawables(drawableStart, null, null, null);
		
		isRefreshDown = true;
		rp_start = 0;
		set_list();
	}

	private final int REQ_DEL = 10;

	protected void del_msg(String del_id) {
		RequestParams params = ClientApi.getParams("DelMsg");
		params.put("token", uid);
		// Type "3" is also sent by update_msg in this class, so mark-read and delete address the
		// same kind of message.
		params.put("type", "3");
		params.put("job_id", del_id);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, REQ_DEL, params, httpListener, 0);
	}

	private TaskNotice read_notice;// 正在标为已读的那条

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top.getIv_left().getId()) {
				finishActivity();
			} else if (v.getId() == tv_del_bt.getId()) {
				// Joins the job ids of selected rows with commas, e.g. rows 7 and 9 give "7,9,"
				// and then "7,9" after the trailing comma is cut.
				StringBuilder sb = new StringBuilder("");
				for (int i = 0; i < list.size(); i++) {
					TaskNotice ts = list.get(i);
					boolean del_choose = ts.isDel_choose();
					if (del_choose) {
						sb.append(ts.getJob_id() + ",");
					}
				}
				String del_id = sb.toString();
				// With nothing selected no delete request is sent.
				if (!del_id.equals("")) {
					if (del_id.endsWith(",")) {
						del_id = del_id.substring(0, del_id.length() - 1);
					}
					del_msg(del_id);
				}
			} else if (v.getId() == all_del.getId()) {
				// Select-all flips every row's selection at once and swaps the icon to match.
				if (!all_del_choose) {
					all_del_choose = true;
					Drawable drawableStart = TaskNoticeActivity.this.getResources().getDrawable(R.drawable.signup_pre);
					drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
					all_del.setCompoundDrawables(drawableStart, null, null, null);
					set_choose(true);
				} else {
					all_del_choose = false;
					Drawable drawableStart = TaskNoticeActivity.this.getResources().getDrawable(R.drawable.signup_n);
					drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
					all_del.setCompoundDrawables(drawableStart, null, null, null);
					set_choose(false);
				}
				adapter.notifyDataSetChanged();
			} else if (v.getId() == top_right.getId()) {
				// Entering delete mode shows the select-all control and delete button and makes
				// the adapter show per-row selection; leaving hides them again.
				if (edit) {
					top_right.setText(getString(R.string.edit_cancel));
					edit = false;
					show_del();
					tv_del_bt.setVisibility(View.VISIBLE);
					adapter.setShow_del(true);
				} else {
					top_right.setText(getString(R.string.edit));
					edit = true;
					dismiss_del();
					tv_del_bt.setVisibility(View.GONE);
					adapter.setShow_del(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	protected void set_choose(boolean b) {
		for (int i = 0; i < list.size(); i++) {
			TaskNotice ts = list.get(i);
			ts.setDel_choose(b);
		}
	}

	protected void dismiss_del() {
		all_del.setVisibility(View.GONE);
	}

	protected void show_del() {
		all_del.setVisibility(View.VISIBLE);
		all_del.setTextColor(Color.parseColor("#000000"));
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onError(Exception e, int reqindex) {
			// Only a failed list request touches the list; a failed pull-up keeps the rows already
			// loaded, while a failed reload empties them and shows the failure tip.
			if (reqindex == REQ_MES_NOTICE) {
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				pull_lv.onRefreshComplete();
			}
			// A toast is shown for every failed request, including mark-read and delete.
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(TaskNoticeActivity.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(TaskNoticeActivity.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			// After a delete the list is reloaded from offset 0 rather than removing rows locally.
			if (reqindex == REQ_DEL) {
				update_list();
			}
			if (reqindex == REQ_UPDATE) {
				// read_notice was set in onItemClick just before the mark-read request, so the row
				// is only flipped to read once the server confirms.
				read_notice.setIs_read("1");
				adapter.notifyDataSetChanged();
			}
			if (reqindex == REQ_MES_NOTICE) {
				setData(reponse);
			}
		}

		@Override
		public void onCancel() {

		}
	};

	protected void setData(String reponse) {
		// The list is cleared before parsing, so a reload that needs a new login still leaves the
		// list empty and shows the empty view.
		if (isRefreshDown) {
			list.clear();
		}
		String[] extraInfo = {"", ""};
		List<TaskNotice> ListTs = ParseJsonUtil.parseTaskNotice(reponse, extraInfo);
		// The parser fills extraInfo; a first value of "1" opens the login-again dialog with the
		// second value as its message, and no rows are added.
		if (extraInfo[0].equals("1")) {
			DialogUtil.toLoginAgainDialog(TaskNoticeActivity.this, extraInfo[1]);
		} else {
			if (ListTs != null && ListTs.size() > 0) {
				list.addAll(ListTs);
			} else {
				// An empty page on pull-up means no more data; on a reload the empty view below
				// covers it.
				if (!isRefreshDown) {
					AppUtils.ShowToast(this, getString(R.string.l_no_more_data));
				}
			}
		}
		adapter.notifyDataSetChanged();
		pull_lv.onRefreshComplete();
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.no_detail));
		} else {
			loadView.hide();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// position counts the pull-to-refresh header row
		TaskNotice ts = list.get(arg2 - 1);
		if (edit) {
			String job_id = ts.getJob_id();
			// Only notices whose read flag is "0" send a mark-read request, and the page opens
			// either way.
			if (ts.getIs_read().equals("0")) {
				read_notice = ts;
				update_msg(job_id);
			}
			AppUtils.printLog_d("aaa", ts.mid);
			ActivityJumpManager
					.toCommonActivity(
							TaskNoticeActivity.this,
							WebHtml.BaseUrl + WebHtml.missionZhiXun + "?merchantId=" + ts.mid + "&detailid="
									+ ts.job_id + "&jaid=" + ts.id, ActivityJumpManager.requestCode_to_missionZixun);
		} else {
			boolean del_choose = ts.isDel_choose();
			// Deselecting any row by hand clears the select-all icon and flag, while the other
			// rows keep their selection.
			if (all_del_choose) {
				all_del_choose = false;
				Drawable drawableStart = TaskNoticeActivity.this.getResources().getDrawable(R.drawable.signup_n);
				drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
				all_del.setCompoundDrawables(drawableStart, null, null, null);
			}

			// Each tap toggles the selection; the delete button later collects the selected rows.
			ts.setDel_choose(!del_choose);
			adapter.notifyDataSetChanged();
		}
	}

	private void update_msg(String job_id) {
		RequestParams params = ClientApi.getParams("UpdateMsg");
		params.put("token", uid);
		params.put("type", "3");
		params.put("job_id", job_id);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, REQ_UPDATE, params, httpListener, 0);
	}

	private final int REQ_UPDATE = 9;
	private final int REQ_MES_NOTICE = 2;

}
