/*
 * Shows the signed-in user's withdrawable balance and points, a paged gift list, and two exchange
 * flows: gifts for points or money, and money for points. onCreate starts the fund and gift-list
 * requests together, and every response comes back to the single httpListener, which branches on
 * the request index. Fund responses update the shared UserInfo in place and then redraw the header
 * through setViewData. The exchange dialogs check input against those cached totals before sending
 * DuiHuanGift or DuiHuanFund, and a success triggers a fresh fund fetch and list reload.
 */
package com.dormevel.youzhuanjz.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.GiftAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.callback.DuiXianCallback;
import com.dormevel.youzhuanjz.model.GiftInfo;
import com.dormevel.youzhuanjz.model.SimpleReturn;
import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCenter extends BaseActivity {

	private TopBarView top;
	private PullToRefreshListView pull_lv;
	private GiftAdapter adapter;
	private List<GiftInfo> list = new ArrayList<GiftInfo>();
	/**
	 * true means the next GiftList response replaces the list (pull-down); false means it is
	 * appended (pull-up).
	 */
	private boolean isRefreshDown = true;
	/**
	 * Paging window sent to GiftList; rp_start is reset to 0 on pull-down and set to the current
	 * list size on pull-up.
	 */
	private int rp_start = 0, rp_limit = 20;
	private LoadTipView loadView;

	private TextView tv_balance, tv_fund;
	private Button btn_duihuan_fund;

	private UserInfo userInfo = null;
	/**
	 * Exchange-rate texts shown in the fund dialog; they stay empty until a fund response carries
	 * a "rule" object.
	 */
	private String rule_money = "", rule_fund = "";
	/**
	 * Kept so that opening the fund dialog again can first dismiss a copy that is still showing.
	 */
	private Dialog myDialog;

	/**
	 * Set after any successful exchange so that leaving reports resultCode_backUpdate to the
	 * caller.
	 */
	private boolean needUpdateBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_center);
		// The same UserInfo instance is written by fund responses and read by setViewData and the
		// dialog checks, so those checks use the last fetched totals.
		userInfo = MyApplication.getInstance().getUserInfo();
		initView();
		// The loading tip stays up until the first GiftList response or error switches it to list,
		// empty or fail state.
		loadView.showLoading();
		getFundData();
		getData();
	}

	private void initView() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.gife_center_title));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_fund = (TextView) findViewById(R.id.tv_fund);
		btn_duihuan_fund = (Button) findViewById(R.id.btn_duihuan_fund);
		btn_duihuan_fund.setOnClickListener(clickListener);

		// 下拉、上拉布局
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// Both directions are enabled: pulling down reloads from offset 0, pulling up loads the
		// next page.
		pull_lv.setMode(Mode.BOTH);
		// ListView
		adapter = new GiftAdapter(this, list, duixianCallback);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);

		// loadView
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// The empty state can be refreshed by pulling, but the fail state has no reload action;
		// the user has to pull the linked list instead.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);

		// Fills the header from whatever UserInfo already holds, before the fund request returns.
		setViewData();
	}

	@Override
	public void finishActivity() {
		// Without this result code the calling screen would not know balances changed.
		if(needUpdateBack){
			setResult(ActivityJumpManager.resultCode_backUpdate);
		}
		super.finishActivity();
	}
	
	/**
	 * Shows a progress dialog that only the UserFundInfo branch of onComplete or onError
	 * dismisses.
	 */
	private void getFundData() {
		AppUtils.showProgress(this, getString(R.string.loading));
		RequestParams params = ClientApi.getParams("UserFundInfo");
		params.put("token", MyApplication.getInstance().getUid());
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UserFundInfo_num, params,
				httpListener, 0);
	}
	
	/**
	 * 获取礼品列表
	 */
	private void getData() {
		// Uses rp_start and rp_limit as they are at call time, so the refresh listener must set
		// them before calling.
		RequestParams params = ClientApi.getParams("GiftList");
		params.put("use_type", "1");
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ClientApi.httpPostRequest(ClientApi.Base_Url, ClientApi.GiftList_num, params, httpListener);
	}

	/**
	 * 兑换
	 */
	private void duihuan(String goodsId, int num) {
		AppUtils.showProgress(this, getString(R.string.wait));
		RequestParams params = ClientApi.getParams("DuiHuanGift");
		params.put("token", MyApplication.getInstance().getUid());
		params.put("id", goodsId);
		params.put("number", num);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.DuiHuanGift_num, params,
				httpListener, 0);
	}

	// 兑换资金
	private void duihuanFund(double duihuan){
		AppUtils.showProgress(this, getString(R.string.wait));
		RequestParams params = ClientApi.getParams("DuiHuanFund");
		params.put("token", MyApplication.getInstance().getUid());
		params.put("money", Double.valueOf(duihuan));
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.DuiHuanFund_num, params,
				httpListener, 0);
	}
	
	/*--------------------------------------------------------------------------------------*/
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both the back icon and the fund-exchange button, so it tells
			// them apart by view id.
			if (v.getId() == top.getIv_left().getId()) {
				finishActivity();
			} else if (v.getId() == btn_duihuan_fund.getId()) {
				showDialogDuiHunFund();
			}
		}
	};
	
	/**
	 * 【兑换】的回调
	 */
	private DuiXianCallback duixianCallback = new DuiXianCallback() {

		@Override
		public void duixian(int index) {
			GiftInfo info = list.get(index);
			// Items with no stock never open the dialog; a toast is shown instead.
			if (info.getKucun() > 0) {
				showDialogDuiHuan(index);
			} else {
				AppUtils.ShowToast(GiftCenter.this, getString(R.string.no_enought_gift));
			}
		}
	};
	
	/*-------------------------------------------------------------------------------------*/
	/**
	 * 下拉上拉刷新监听器
	 */
	private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			// Restarting at 0 together with isRefreshDown=true makes the response replace the
			// whole list.
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// The next page starts after what is loaded; with 40 items the request asks for
			// start=40, limit=20.
			rp_start = list.size();
			getData();
		}

	};
	
	/*--------------------------------------------------------------------------------------*/
	/**
	 * 网络请求回调
	 */
	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onError(Exception error, int reqindex) {
			if (ClientApi.GiftList_num == reqindex) {
				// Only a failed pull-down clears the list and shows the fail state; a failed
				// pull-up keeps the items already loaded.
				if (isRefreshDown) {
					// 清空集合，通知列表刷新界面
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				// Must be called on every outcome or the pull header stays in its refreshing
				// state.
				pull_lv.onRefreshComplete();
			}else if(reqindex == ClientApi.UserFundInfo_num){
				AppUtils.dismissProgress();
				AppUtils.ShowToast(GiftCenter.this, getString(R.string.get_fund_fail));
			}else if(reqindex == ClientApi.DuiHuanGift_num){
				AppUtils.dismissProgress();
			}else if(reqindex == ClientApi.DuiHuanFund_num){
				AppUtils.dismissProgress();
			}
			// 请求失败时弹出Toast提示
			if (error instanceof NetWorkException) {
				AppUtils.ShowToast(GiftCenter.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(GiftCenter.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == ClientApi.UserFundInfo_num) {
				AppUtils.dismissProgress();
				try {
					JSONObject jsonObj = new JSONObject(reponse);
					// A relogin code skips the balance update, so the header keeps its previous
					// values.
					if (ParseJsonUtil.isNeedToLogin(jsonObj.optString("code"))) {
						DialogUtil.toLoginAgainDialog(GiftCenter.this,
								jsonObj.optString("reason"));
					} else {
						// optDouble yields NaN when a key is missing, and that NaN is stored as
						// is.
						userInfo.setBalanceSum(jsonObj.optDouble("balance"));
						userInfo.setBalanceWithdraw(jsonObj.optDouble("usableWithdrawSum"));
						userInfo.setIntegralSum(jsonObj.optDouble("integral"));
						JSONObject jsonObj2 = jsonObj.optJSONObject("rule");
						// The rule object is optional; without it the previous rule texts are
						// kept.
						if (jsonObj2 != null) {
							rule_money = jsonObj2.optString("exchange_rule_money");
							rule_fund = jsonObj2.optString("exchange_rule_integral");
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					AppUtils.ShowToast(GiftCenter.this, getString(R.string.get_fund_fail));
				}
				// Runs after success, relogin and parse failure alike, so the header always
				// reflects the current UserInfo.
				setViewData();
			}else if (ClientApi.GiftList_num == reqindex) {
				// 【获取礼品列表】的回调
				if (isRefreshDown) {
					// 若是下拉刷新，则清空集合
					list.clear();
				}
				// Holds a status and a message for parseGiftList; status "1" means the session
				// must be renewed, and [1] is then shown in the relogin dialog.
				String[] extraInfo = new String[] { "", "" };
				// 解析数据集合
				List<GiftInfo> ListTs = ParseJsonUtil.parseGiftList(reponse, extraInfo);
				if (extraInfo[0].equals("1")) {
					// 登录信息过期，请重新登录
					DialogUtil.toLoginAgainDialog(GiftCenter.this, extraInfo[1]);
				} else if (ListTs != null && ListTs.size() > 0) {
					list.addAll(ListTs);
				} else {
					// An empty page only counts as "no more data" on pull-up; on pull-down it ends
					// as the empty state below.
					if (!isRefreshDown) {
						// 上拉加载时没有更多数据了
						AppUtils.ShowToast(GiftCenter.this, getString(R.string.l_no_more_data));
					}
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				// Decides empty versus hidden from the whole list, not just this page, so an empty
				// later page keeps the items shown.
				if (list.size() == 0) {
					loadView.showEmpty(getString(R.string.no_gift));
				} else {
					loadView.hide();
				}
			} else if (ClientApi.DuiHuanGift_num == reqindex) {
				// 兑换礼品
				AppUtils.dismissProgress();
				// Success is detected by a substring match on the raw body before any JSON
				// parsing; anything else is parsed for a relogin code or a reason.
				if (reponse.contains("success")
						|| reponse.contains("SUCCESS")) {
					needUpdateBack = true;
					// 更新成功...
					AppUtils.ShowToast(GiftCenter.this, getString(R.string.duihuan_success));
					// Reloads the balances spent and also reloads the list from the start, since
					// stock counts changed.
					getFundData();
					// 刷新数据
					pull_lv.setRefreshing();
					// setRefreshing only shows the header; the explicit call is what resets paging
					// and sends the request.
					orderOnRefresh.onPullDownToRefresh(pull_lv);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(reponse);
						if (ParseJsonUtil.isNeedToLogin(jsonObject
								.optString("code"))) {
							DialogUtil.toLoginAgainDialog(GiftCenter.this,
									jsonObject.optString("reason"));
						} else {
							String reason = jsonObject.optString("reason");
							if (!StringUtils.isNull(reason)) {
								AppUtils.ShowToast(GiftCenter.this, reason);
							} else {
								AppUtils.ShowToast(GiftCenter.this, getString(R.string.duihuan_fail));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppUtils.ShowToast(GiftCenter.this, getString(R.string.duihuan_fail));
					}
				}
			} else if(reqindex == ClientApi.DuiHuanFund_num){
				// 兑换资金
				AppUtils.dismissProgress();
				// Money-to-points results go through the shared SimpleReturn parser instead of the
				// substring check used for gifts.
				SimpleReturn sr = ParseJsonUtil.parseSimpleReturn(reponse);
				if(sr.isSuccess()){
					needUpdateBack = true;
					// 更新成功...
					AppUtils.ShowToast(GiftCenter.this, getString(R.string.duihuan_success));
					getFundData();
				}else{
					String failStr = sr.getFallReason();
					if(!StringUtils.isNull(failStr)){
						AppUtils.ShowToast(GiftCenter.this, failStr);
					}else{
						AppUtils.ShowToast(GiftCenter.this, getString(R.string.duihuan_fail));
					}
				}
			}
		}

		@Override
		public void onCancel() {

		}
	};
	
	/**
	 * 显示兑换Dialog
	 */
	private void showDialogDuiHuan(int index) {
		View parentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_duihuan, null);
		// Captured final so the watcher and the confirm button both use the item chosen when the
		// dialog opened.
		final GiftInfo info = list.get(index);
		final TextView tv_tip = (TextView) parentView.findViewById(R.id.tv_tip);
		tv_tip.setText(getTip(info.getPriceType(), info.getPrice()));
		final EditText et_input = (EditText) parentView
				.findViewById(R.id.et_input);
		et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or unparsable input shows a cost of 0; otherwise cost is unit price times
				// quantity.
				String etStr = et_input.getText().toString().trim();
				if (etStr.equals("")) {
					tv_tip.setText(getTip(info.getPriceType(), 0));
				} else {
					int toDuiHunNum;
					try {
						toDuiHunNum = Integer.parseInt(etStr);
					} catch (Exception e) {
						// 转换错误
						tv_tip.setText(getTip(info.getPriceType(), 0));
						return;
					}
					tv_tip.setText(getTip(info.getPriceType(), info.getPrice()
							* toDuiHunNum));
				}
			}
		});
		// Setting "1" fires the watcher, so the tip starts at one unit's price; for price 5.0 it
		// shows 5.0.
		et_input.setText("1");

		final Dialog dialog = new Dialog(this,
				R.style.custom_dialog);

		Button sureButton = (Button) parentView.findViewById(R.id.dialog_ensure_button_sure);

		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点【确定】按钮
				String etStr = et_input.getText().toString().trim();
				if (etStr.equals("")) {
					AppUtils.ShowToast(GiftCenter.this, getString(R.string.input_duihuan_num2));
				} else {
					int toDuiHunNum = 0;
					try {
						toDuiHunNum = Integer.parseInt(etStr);
					} catch (Exception e) {
						// 转换错误
						AppUtils.ShowToast(GiftCenter.this, getString(R.string.input_duixian_num_error1));
						et_input.setText("");
						return;
					}
					
					// Checks run in order: stock, positive quantity, then the fund that matches
					// the price type.
					if (toDuiHunNum > info.getKucun()) {
						AppUtils.ShowToast(GiftCenter.this, getString(R.string.no_enought_gift));
					} else if (toDuiHunNum <= 0) {
						AppUtils.ShowToast(GiftCenter.this,
								getString(R.string.input_duixian_num_error3));
					} else {
						// With price 5.0 and quantity 3, priceNeed is 15.0, compared with points
						// for type 1 and the withdrawable balance for type 2.
						double priceNeed = toDuiHunNum * info.getPrice();
						if (info.getPriceType() == 1
								&& priceNeed > userInfo.getIntegralSum()) {
							AppUtils.ShowToast(GiftCenter.this, getString(R.string.no_enought_fund));
						} else if (info.getPriceType() == 2
								&& priceNeed > userInfo.getBalanceWithdraw()) {
							AppUtils.ShowToast(GiftCenter.this, getString(R.string.no_enought_yuer));
						} else {
							// The dialog is closed before the request; a failure shows a toast and
							// the user has to open it again.
							dialog.dismiss();
							duihuan(info.getId(), toDuiHunNum);
						}
					}
				}
			}
		});
		Button cancelButton = (Button)parentView.findViewById(R.id.dialog_ensure_button_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Back and outside taps do nothing; only the two buttons close the dialog.
		dialog.setCancelable(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Width is four fifths of the screen; on a 1080-pixel-wide display the dialog is 864
		// pixels wide.
		dialog.setContentView(parentView, new LinearLayout.LayoutParams(
				dm.widthPixels * 4 / 5, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
	}
	
	/**
	 * 获取提示内容
	 */
	private String getTip(int type, double price) {
		// Appends a unit for type 1 or 2 only; other types get the amount with no unit.
		String tipStr = "兑换需要 " + price;
		if (type == 1) {
			tipStr += "积分";
		} else if (type == 2) {
			tipStr += "元";
		}
		tipStr += "\n确认兑换吗？";
		return tipStr;
	}
	
	/**
	 * 显示兑换资金的Dialog
	 */
	private void showDialogDuiHunFund() {
		// Stops two fund dialogs from stacking when the button is tapped again.
		if(myDialog != null && myDialog.isShowing()){
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_duihuan_fund, null);
		TextView tv_tipstr = (TextView) view
				.findViewById(R.id.tv_tipstr);
		// Shows the rate from the last fund response, or only the fixed text if no rule has
		// arrived yet.
		tv_tipstr.setText(rule_money + "元  = " + rule_fund + "积分");
		final EditText et_input = (EditText) view.findViewById(R.id.et_input);
		et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		myDialog = DialogUtil.createOkCancleDialog1(
				view, GiftCenter.this, true, getString(R.string.duixian_title),
				false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						String inputStr = et_input.getText().toString().trim();
						if (inputStr.equals("")) {
							AppUtils.ShowToast(GiftCenter.this,
									getString(R.string.input_duihuan_jiner));
						} else {
							double toDuiHunNum = 0;
							try {
								toDuiHunNum = Double.parseDouble(inputStr);
							} catch (Exception e) {
								// 转换错误
								AppUtils.ShowToast(GiftCenter.this,
										getString(R.string.input_duihuan_jiner_error1));
								et_input.setText("");
								return;
							}
							// Checked against the cached withdrawable balance, which can be older
							// than the server's value.
							if (toDuiHunNum > userInfo.getBalanceWithdraw()) {
								AppUtils.ShowToast(GiftCenter.this, getString(R.string.no_enought_yuer));
							} else if (toDuiHunNum <= 0) {
								AppUtils.ShowToast(GiftCenter.this,
										getString(R.string.input_duihuan_jiner_error2));
							} else {
								myDialog.dismiss();
								duihuanFund(toDuiHunNum);
							}
						}
					}
				});
		myDialog.show();
	}
	
	private void setViewData(){
		// The balance is shown with two decimals (3.5 becomes "3.50"), and points are cast to int,
		// so 99.9 shows as "99".
		tv_balance.setText("" + String.format("%.2f", userInfo.getBalanceWithdraw()));
		tv_fund.setText(""+(int)userInfo.getIntegralSum());
	}
}
