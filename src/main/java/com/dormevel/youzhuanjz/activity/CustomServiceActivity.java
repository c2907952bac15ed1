/*
 * Shows a paged, chat-style list of customer service messages and lets the user send new ones.
 * set_list posts a page request built from rp_start and rp_limit, and httpListener routes each
 * response by its request index. List pages go to setData, a successful send goes to toupdate_msg,
 * and failures reset the view. isRefreshDown decides whether setData replaces the list or puts
 * older messages in front, while udate_msg and get_push_msg are one-shot flags that the next
 * setData consumes. A broadcast carrying UpdateAd triggers a full reload followed by an update
 * request for the last message.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.CustomServiceAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.model.Consultive;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服界面
 * 
 */
public class CustomServiceActivity extends BaseActivity {

	/**
	 * Broadcast action that register() listens for; receiving it reloads the list from the first
	 * page.
	 */
	public static final String UpdateAd = "youzhuanjz_red_ad_service";
	private TopBarView top;
	private List<Consultive> list = new ArrayList<Consultive>();
	private LoadTipView loadView;
	private PullToRefreshListView pull_lv;
	private CustomServiceAdapter adapter;
	/**
	 * True when the next list response should replace the list; false when it holds older messages
	 * to insert at the top.
	 */
	private boolean isRefreshDown = true;

	/**
	 * Sent as "start": 0 for a full reload, otherwise the current list size, so with 10 messages
	 * loaded the next older page starts at 10.
	 */
	private int rp_start = 0;
	private int rp_limit = 10;
	private EditText et_msg;
	private Button bt_send;
	/**
	 * When set, the next setData scrolls to the bottom and then clears the flag.
	 */
	private boolean udate_msg = false;
	private String uid;
	/**
	 * When set, the next setData sends message_update for the last list entry and then clears the
	 * flag.
	 */
	private boolean get_push_msg = false;
	private Receiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customserviceactivity);
		uid = MyApplication.getInstance().getUid();
		// Set before the first load so the initial page opens scrolled to its end.
		udate_msg = true;
		findview();
		loadView.showLoading();
		set_list();
		register();
	}

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UpdateAd);
		receiver = new Receiver();
		registerReceiver(receiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Pairs with register(); nulling the field stops a second unregister on the same
			// receiver.
			unregisterReceiver(receiver);
			receiver = null;
		}

	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flags are set before set_list because the response handler reads them later,
			// when setData runs.
			get_push_msg = true;
			udate_msg = true;
			isRefreshDown = true;
			rp_start = 0;
			set_list();
		}
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.customservice_title));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		bt_send = (Button) findViewById(R.id.bt_send);
		et_msg = (EditText) findViewById(R.id.et_msg);
		et_msg.addTextChangedListener(watcher);
		bt_send.setOnClickListener(clickListener);

		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new CustomServiceAdapter(this, list);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		SetPullToRefreshText(pull_lv);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);

	}

	private TextWatcher watcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {

			// The button is disabled and shown in its idle style while the field is empty; onClick
			// still rejects empty text with a toast.
			if (StringUtils.isNull(et_msg.getText().toString())) {
				bt_send.setClickable(false);
				bt_send.setBackgroundResource(R.drawable.customservice_bt);
			} else {
				bt_send.setClickable(true);
				bt_send.setBackgroundResource(R.drawable.customservice_bt_click);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top.getIv_left().getId()) {
				finishActivity();
			} else if (v.getId() == bt_send.getId()) {
				String txt = et_msg.getText().toString();
				if (StringUtils.isNull(txt)) {
					Toast.makeText(CustomServiceActivity.this, getString(R.string.msg_no), Toast.LENGTH_SHORT).show();
				} else {
					send_msg();
				}
			}

		}
	};

	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {// 下拉加载更多

			// A downward pull fetches older messages, using the loaded count as the offset, and
			// setData prepends them.
			isRefreshDown = false;
			rp_start = list.size();
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {// 上拉刷新
			// An upward pull reloads from offset 0, and setData replaces the whole list.
			isRefreshDown = true;
			rp_start = 0;
			set_list();
		}
	};

	private void SetPullToRefreshText(PullToRefreshListView mPullToRefreshListView) {

		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载");

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("刷新中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开刷新");

		// Lets the list keep scrolling while a request is running.
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);

	}

	protected void set_list() {
		RequestParams params = ClientApi.getParams("CustomService");
		params.put("token", uid);// uid
		params.put("type", "1");
		params.put("start", rp_start);// 开始
		params.put("limit", rp_limit);// 条数
		// All three request kinds share httpListener, and only the index constant passed here
		// tells their responses apart.
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.CustomService_num, params, httpListener, 0);
	}

	protected void send_msg() {

		RequestParams params = ClientApi.getParams("SendMsg");
		params.put("token", uid);// uid
		params.put("type", "1");
		params.put("message", et_msg.getText().toString());
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.SendMsg_num, params, httpListener, 0);
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onError(Exception e, int i) {
			// Only list requests change the list: a failed full reload empties it and shows the
			// failure tip, while a failed older-page load keeps what is shown. Every error,
			// including a failed send, ends in a toast.
			if (i==ClientApi.CustomService_num) {
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				pull_lv.onRefreshComplete();
			}
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(CustomServiceActivity.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(CustomServiceActivity.this, getString(R.string.link_fall));
			}

		}

		@Override
		public void onComplete(String reponse, int reqindex) {

			if (reqindex == ClientApi.CustomService_num) {
				System.out.println(reponse + "----------reponse");
				setData(reponse);
			}
			// A successful send clears the input and reloads, so the new message appears from the
			// server's list.
			if (reqindex == ClientApi.SendMsg_num) {
				toupdate_msg();

			}
		}

		@Override
		public void onCancel() {
		}
	};

	protected void setData(String reponse) {
		if (isRefreshDown) {
			// The list is cleared before parsing, so a re-login answer or an empty page on a full
			// reload leaves an empty list.
			list.clear();
		}
		// Output slots the parser fills; when the first is "1", the second is passed to the
		// re-login dialog and the parsed page is ignored.
		String[] extraInfo = { "", "" };
		List<Consultive> ListTs = ParseJsonUtil.parseConsultive(reponse, extraInfo);
		if (extraInfo[0].equals("1")) {
			DialogUtil.toLoginAgainDialog(this, extraInfo[1]);
		} else if (ListTs != null && ListTs.size() > 0) {
			if (!isRefreshDown) {
				// The page is walked backwards and each item is inserted at index 0, which keeps
				// its order: page [a,b,c] on list [d] gives [a,b,c,d].
				for (int i = ListTs.size() - 1; i >= 0; i--) {
					Consultive ts = ListTs.get(i);
					list.add(0, ts);

				}
			} else {
				list.addAll(ListTs);
			}
		} else {
			// An empty older page only shows a "no more data" toast; an empty full reload falls
			// through to the empty tip below.
			if (!isRefreshDown) {
				AppUtils.ShowToast(this, getString(R.string.l_no_more_data));
			}
		}
		adapter.notifyDataSetChanged();
		pull_lv.onRefreshComplete();

		if (udate_msg) {
			udate_msg = false;
			// Selecting position getCount(), one past the last item, scrolls the list to its
			// bottom.
			pull_lv.getRefreshableView().setSelection(adapter.getCount());
		}
		if (get_push_msg) {
			get_push_msg = false;
			if (!list.isEmpty()) {
				// The last entry is the bottom of the list, which after a full reload is the end
				// of the newest page.
				Consultive ts = list.get(list.size() - 1);
				message_update(ts.getId());
			}
		}
		// The tip view is decided last, from the final list size, so it covers the success,
		// re-login and empty cases alike.
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.no_detail));
		} else {
			loadView.hide();
		}

	}

	private void message_update(String id) {
		RequestParams params = ClientApi.getParams("UpdateMsg");
		params.put("token", uid);// uid
		params.put("type", "1");
		params.put("id", id);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UpdateMsg_num, params, httpListener, 0);
	}

	protected void toupdate_msg() {
		udate_msg = true;
		// Clearing the text also fires the watcher, which disables the send button again.
		et_msg.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With HIDE_NOT_ALWAYS, toggleSoftInput hides a keyboard that is showing and is meant to
		// leave a hidden one alone.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		isRefreshDown = true;
		// The reload starts from offset 0 with udate_msg set, so the refreshed list scrolls to the
		// bottom.
		rp_start = 0;
		set_list();
	}

}
