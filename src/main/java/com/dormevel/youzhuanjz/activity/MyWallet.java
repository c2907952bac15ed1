/*
 * Shows the user's wallet: the total balance, the withdrawable amount and the points fetched from
 * the server, plus a paged list of the user's goods that can be cashed. onCreate builds the views
 * and then sends the fund request and the first page request. Every request goes through ClientApi
 * to the one httpListener, which tells replies apart by request index and updates the shared
 * userInfo, goodsList and load view. Cashing a good runs from the adapter callback to a quantity
 * dialog, then a confirm dialog, then the request, and a success reloads the list from the first
 * page. Withdrawing needs a bound Alipay account and a positive withdrawable amount, and a success
 * re-reads the fund data.
 */
package com.dormevel.youzhuanjz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.MyGoodsAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.callback.DuiXianCallback;
import com.dormevel.youzhuanjz.model.MyGoods;
import com.dormevel.youzhuanjz.model.SimpleReturn;
import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.MyListView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWallet extends BaseActivity {
	private TopBarView top;

	/**
	 * These buttons open the balance and points detail pages, start a withdrawal or open the
	 * binding page; all of them share clickListener.
	 */
	private Button btn_balance_list, btn_withdraw, btn_bind_alipay, btn_fund_list;

	/**
	 * The first three are filled by setViewData from userInfo; tv_to_duihuan and tv_zhongjian only
	 * act as links.
	 */
	private TextView tv_my_balance, tv_withdraw, tv_my_fund, tv_zhongjian,
			tv_to_duihuan;

	/**
	 * Set to pull from the end only in initView, so this view only drives loading the next page
	 * and never a reload.
	 */
	private PullToRefreshScrollView sv_layout;
	private MyListView list_view;
	private LoadTipView loadView;

	/**
	 * Holds one dialog at a time. Each show method dismisses the current one before replacing it,
	 * and the OK handlers dismiss through this field, so they close whichever dialog is current
	 * when tapped.
	 */
	private Dialog myDialog;

	// 数据源
	private List<MyGoods> goodsList = new ArrayList<MyGoods>();
	/**
	 * Built over goodsList, which is only changed in place with clear and addAll and followed by
	 * notifyDataSetChanged; it reports cash taps by list index through duixianCallback.
	 */
	private MyGoodsAdapter goodsAdapter;

	// 是否重新加载第一页
	private boolean isRefreshDown = true;

	// 分页加载的起始点和每页数量
	private int rp_start = 0, rp_limit = 20;

	/**
	 * Read once in onCreate; fund replies write into this object, and setViewData, the withdraw
	 * checks and applyTixian all read from it.
	 */
	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_wallet);
		// Must be set before initView, because initView ends with setViewData, which formats
		// values from userInfo.
		userInfo = MyApplication.getInstance().getUserInfo();
		initView();
		// The fund request shows the progress dialog, while the goods list uses the load view
		// spinner instead. Both requests are in flight at once, and since replies are routed by
		// index they may arrive in either order.
		getFundData();
		loadView.showLoading();
		getGoodsData();

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		top = (TopBarView) this.findViewById(R.id.top_view);
		top.setTitle(getString(R.string.my_wallet));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		sv_layout = (PullToRefreshScrollView) this.findViewById(R.id.sv_layout);
		sv_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sv_layout.setOnRefreshListener(orderOnRefresh);

		list_view = (MyListView) this.findViewById(R.id.list_view);
		goodsAdapter = new MyGoodsAdapter(this, goodsList, duixianCallback);
		list_view.setAdapter(goodsAdapter);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(list_view);
	
		tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_my_fund = (TextView) findViewById(R.id.tv_my_fund);
		tv_to_duihuan = (TextView) findViewById(R.id.tv_to_duihuan);
		tv_zhongjian = (TextView) findViewById(R.id.tv_zhongjian);

		btn_balance_list = (Button) findViewById(R.id.btn_balance_list);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		btn_bind_alipay = (Button) findViewById(R.id.btn_bind_alipay);
		btn_fund_list = (Button) findViewById(R.id.btn_fund_list);

		tv_to_duihuan.setOnClickListener(clickListener);
		tv_zhongjian.setOnClickListener(clickListener);
		btn_balance_list.setOnClickListener(clickListener);
		btn_withdraw.setOnClickListener(clickListener);
		btn_bind_alipay.setOnClickListener(clickListener);
		btn_fund_list.setOnClickListener(clickListener);
		tv_zhongjian.setOnClickListener(clickListener);

		// Renders whatever userInfo holds at this point; the fund reply calls it again with the
		// server values.
		setViewData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume so the label updates after coming back from the binding page;
		// this reads from MyApplication rather than the cached userInfo field.
		String apliId = MyApplication.getInstance().getUserInfo().getPay();
		if (StringUtils.isNull(apliId)) {
			btn_bind_alipay.setText(getString(R.string.bind_alipay));
		} else {
			btn_bind_alipay.setText(getString(R.string.binded_alipay));
		}
	}

	/**
	 * 获取钱包资金信息
	 */
	private void getFundData() {
		AppUtils.showProgress(this, getString(R.string.loading));
		RequestParams params = ClientApi.getParams("UserFundInfo");
		params.put("token", MyApplication.getInstance().getUid());
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UserFundInfo_num,
				params, this.httpListener, 0);
	}

	/**
	 * 获取上架的商品
	 */
	private void getGoodsData() {
		RequestParams params = ClientApi.getParams("UserGoodsList");
		params.put("token", MyApplication.getInstance().getUid());
		// start is an offset into the full list and limit is the page size. For example, after two
		// pages of 20, start is 40.
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UserGoodsList_num,
				params, this.httpListener, 0);
	}

	/**
	 * 兑现
	 */
	private void duiXian(String goodsId, int num) {
		AppUtils.showProgress(this, getString(R.string.wait));
		RequestParams params = ClientApi.getParams("DuiXianGoods");
		params.put("token", MyApplication.getInstance().getUid());
		// The good id is sent as gift_id, and number is the count already checked against
		// canUseNum by showDialogSetNum.
		params.put("gift_id", goodsId);
		params.put("number", num);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.DuiXianGoods_num,
				params, this.httpListener, 0);
	}

	/**
	 * 申请提现
	 */
	private void applyTixian() {
		AppUtils.showProgress(this, getString(R.string.wait));
		RequestParams params = ClientApi.getParams("applyTixian");
		params.put("token", MyApplication.getInstance().getUid());
		params.put("type", "1");
		// Asks for the whole withdrawable amount at once, the same figure shown in
		// showDialogTixian; type is always "1".
		params.put("money", userInfo.getBalanceWithdraw());
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.ApplyTixian_num,
				params, this.httpListener, 0);
	}

	/**
	 * 显示设置商品数量的dialog
	 * 
	 * @param canUseNum
	 */
	private void showDialogSetNum(final String goodsId, final int canUseNum) {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_input,
				null);
		final EditText et_input = (EditText) view.findViewById(R.id.et_input);
		// The number input type keeps letters out, but parseInt below can still fail on a value
		// too large for an int.
		et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		myDialog = DialogUtil.createOkCancleDialog1(view, this, true,
				getString(R.string.duixian_title), false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String inputStr = et_input.getText().toString()
								.trim();
						if (inputStr.equals("")) {
							AppUtils.ShowToast(MyWallet.this,
									MyWallet.this
											.getString(R.string.input_duixian_num));
						} else {
							int toDuiHunNum = 0;
							// For example, "99999999999" is outside the int range, so parseInt
							// throws, error1 is shown and the field is cleared.
							try {
								toDuiHunNum = Integer.parseInt(inputStr);
							} catch (Exception e) {
								AppUtils.ShowToast(
										MyWallet.this,
										MyWallet.this
												.getString(R.string.input_duixian_num_error1));
								et_input.setText("");
								return;
							}
							// With canUseNum 5, an input of 7 gives error2, 0 gives error3, and 3
							// passes on to the confirm dialog.
							if (toDuiHunNum > canUseNum) {
								AppUtils.ShowToast(
										MyWallet.this,
										MyWallet.this
												.getString(R.string.input_duixian_num_error2));
							} else if (toDuiHunNum <= 0) {
								AppUtils.ShowToast(
										MyWallet.this,
										MyWallet.this
												.getString(R.string.input_duixian_num_error3));
							} else {
								myDialog.dismiss();
								showDialogSure(goodsId, toDuiHunNum);
							}
						}
					}
				});

		myDialog.show();
	}

	/**
	 * Second step of cashing. Only its OK button calls duiXian, so cancelling here sends nothing.
	 */
	private void showDialogSure(final String goodsId, final int toDuiHunNum) {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		tv_tishi.setText(getString(R.string.sure_duixian));
		myDialog = DialogUtil.createOkCancleDialog1(view, this, true, "提示",
				false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						duiXian(goodsId, toDuiHunNum);
					}
				});

		myDialog.show();
	}

	/**
	 * 提现dialog
	 */
	private void showDialogTixian() {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		// Shows the same getBalanceWithdraw value that applyTixian sends as money.
		tv_tishi.setText("提交" + userInfo.getBalanceWithdraw()
				+ "元提现申请，提现申请通过后，现金会转入您绑定的支付宝\n确认提交申请？");
		myDialog = DialogUtil.createOkCancleDialog1(view, this, true, "提示",
				false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						applyTixian();
					}
				});

		myDialog.show();
	}

	/**
	 * 给布局设置数据
	 */
	private void setViewData() {
		// Balances are shown with two decimals, so 12.5 becomes "￥12.50". Points are cast to int,
		// which drops the fraction, so 12.9 becomes "12".
		tv_my_balance.setText("￥"
				+ String.format("%.2f", userInfo.getBalanceSum()));
		tv_withdraw.setText("￥"
				+ String.format("%.2f", userInfo.getBalanceWithdraw()));
		tv_my_fund.setText((int) userInfo.getIntegralSum() + "");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back icon is checked before the switch because its id is not one of the cases.
			if (v.getId() == top.getIv_left().getId()) {
				// top点击返回触发的事件
				finishActivity();
			} else {
				switch (v.getId()) {

				case R.id.tv_to_duihuan:
					// Started with a request code so onActivityResult can reload the wallet when
					// the gift centre reports an update.
					ActivityJumpManager.toGiftCenter(MyWallet.this, ActivityJumpManager.requestCode_to_giftCenter);
					break;
				case R.id.tv_zhongjian:
					// The detail page is told which list to show: 1 for tv_zhongjian, 2 for the
					// balance list and 3 for the points list.
					ActivityJumpManager.toMyWallet_detail(MyWallet.this, 1);
					break;
				case R.id.btn_balance_list:
					// 余额明细
					ActivityJumpManager.toMyWallet_detail(MyWallet.this, 2);
					break;
				case R.id.btn_withdraw:
					// 提现
					if (!StringUtils.isNull(userInfo.getPay())) {
						if (userInfo.getBalanceWithdraw() > 0) {
							showDialogTixian();
						} else {
							AppUtils.ShowToast(MyWallet.this,
									getString(R.string.tixian_error1));
						}

					} else {
						AppUtils.ShowToast(MyWallet.this,
								getString(R.string.tixian_error2));
					}
					break;
				case R.id.btn_bind_alipay:
					// 绑定支付宝
					AppUtils.printLog_d("AAA", "btn_bind_alipay");
					ActivityJumpManager.toBindAlipayActivity(MyWallet.this);
					break;
				case R.id.btn_fund_list:
					// 积分明细
					ActivityJumpManager.toMyWallet_detail(MyWallet.this, 3);
					break;

				}
			}
		}
	};

	// 上拉加载更多的监听事件
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Switches to append mode, so the reply skips the clear. The offset is the count
			// already loaded, so with 20 items the next page starts at 20. The flag stays false
			// until a cash success or a gift centre return resets it.
			isRefreshDown = false;
			rp_start = goodsList.size();
			getGoodsData();
		}
	};

	// 请求完成后回调接口
	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == ClientApi.UserFundInfo_num) {
				// 钱包资金信息
				AppUtils.dismissProgress();
				try {
					JSONObject jsonObj = new JSONObject(reponse);
					// A code that needs a new login opens the login dialog and leaves the stored
					// amounts unchanged.
					if (ParseJsonUtil.isNeedToLogin(jsonObj.optString("code"))) {
						DialogUtil.toLoginAgainDialog(MyWallet.this,
								jsonObj.optString("reason"));
					} else {
						userInfo.setBalanceSum(jsonObj.optDouble("balance"));
						userInfo.setBalanceWithdraw(jsonObj
								.optDouble("usableWithdrawSum"));

						userInfo.setIntegralSum(jsonObj.optDouble("integral"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AppUtils.ShowToast(MyWallet.this,
							getString(R.string.get_fund_fail));

				}
				// Runs even after a JSON parse error, so the view always shows the current
				// userInfo values.
				setViewData();
			} else if (reqindex == ClientApi.UserGoodsList_num) {
				// 获取商品列表
				if (isRefreshDown) {
					// Old items are dropped before parsing, so a first-page reply that asks for
					// login or holds no items leaves the list empty and shows the empty view.
					goodsList.clear();
				}
				// The parser fills this array: index 0 set to "1" means the user must log in
				// again, and index 1 carries the reason shown in the dialog.
				String[] extraInfo = { "", "" };
				List<MyGoods> ListTs = ParseJsonUtil.parseGoodsList(reponse, extraInfo);
				if (extraInfo[0].equals("1")) {
					DialogUtil
							.toLoginAgainDialog(MyWallet.this, extraInfo[1]);
				} else {
					if (ListTs != null && ListTs.size() > 0) {
						// 追加数据
						goodsList.addAll(ListTs);
					} else {
						// 没有更多数据
						if (!isRefreshDown) {
							AppUtils.ShowToast(MyWallet.this,
									getString(R.string.l_no_more_data));
						}
					}
				}
				goodsAdapter.notifyDataSetChanged();

				// Always called so the pull-up spinner stops, whatever the reply held.
				sv_layout.onRefreshComplete();
				if (goodsList.size() == 0) {
					loadView.showEmpty(getString(R.string.no_goods));
				} else {
					loadView.hide();
				}

			} else if (reqindex == ClientApi.DuiXianGoods_num) {
				// 兑现
				AppUtils.dismissProgress();
				SimpleReturn sr = ParseJsonUtil.parseSimpleReturn(reponse);
				if (sr.isSuccess()) {
					AppUtils.ShowToast(MyWallet.this,
							getString(R.string.duixian_success));
					// Resets to the first page and reloads, so the list shows the counts left
					// after cashing.
					isRefreshDown = true;
					rp_start = 0;
					loadView.showLoading();
					getGoodsData();

				} else {
					if (sr.isNeetToLogin()) {
						DialogUtil.toLoginAgainDialog(MyWallet.this,
								sr.getFallReason());
					} else {
						String failStr = sr.getFallReason();
						if (!StringUtils.isNull(failStr)) {
							AppUtils.ShowToast(MyWallet.this, failStr);
						} else {
							AppUtils.ShowToast(MyWallet.this,
									getString(R.string.duixian_fail));
						}
					}
				}
			} else if (reqindex == ClientApi.ApplyTixian_num) {
				// 提现
				AppUtils.dismissProgress();
				SimpleReturn sr = ParseJsonUtil.parseSimpleReturn(reponse);
				if (sr.isSuccess()) {
					AppUtils.ShowToast(MyWallet.this,
							getString(R.string.tixian_success));
					// Re-reads the fund data so the balances reflect the accepted withdrawal.
					getFundData();

				} else {
					if (sr.isNeetToLogin()) {
						DialogUtil.toLoginAgainDialog(MyWallet.this,
								sr.getFallReason());
					} else {
						String failStr = sr.getFallReason();
						if (!StringUtils.isNull(failStr)) {
							AppUtils.ShowToast(MyWallet.this, failStr);
						} else {
							AppUtils.ShowToast(MyWallet.this,
									getString(R.string.tixian_fail));
						}
					}
				}
			}

		}

		@Override
		public void onError(Exception e, int reqindex) {
			if (reqindex == ClientApi.UserGoodsList_num) {
				// 获取商品列表失败
				if (isRefreshDown) {
					goodsList.clear();
					goodsAdapter.notifyDataSetChanged();

					loadView.showLoadFail(getString(R.string.get_goods_fail));

				} else {
					AppUtils.ShowToast(MyWallet.this,
							getString(R.string.get_goods_fail));
				}
				sv_layout.onRefreshComplete();
			} else if (reqindex == ClientApi.UserFundInfo_num) {
				// 获取资金信息失败
				AppUtils.dismissProgress();
				AppUtils.ShowToast(MyWallet.this,
						getString(R.string.get_fund_fail));
			} else if (reqindex == ClientApi.DuiXianGoods_num) {
				// 兑现失败
				AppUtils.dismissProgress();
				AppUtils.ShowToast(MyWallet.this,
						getString(R.string.duixian_fail));
			} else if (reqindex == ClientApi.ApplyTixian_num) {
				// 提现失败
				AppUtils.dismissProgress();
				AppUtils.ShowToast(MyWallet.this,
						getString(R.string.tixian_fail));
			}

		}

		@Override
		public void onCancel() {

		}
	};

	private DuiXianCallback duixianCallback = new DuiXianCallback() {

		@Override
		public void duixian(int index) {
			// The index comes from the adapter's row. Goods whose canUseNum is 0 are ignored
			// without any message.
			MyGoods info = goodsList.get(index);
			if (info.getCanUseNum() != 0) {
				showDialogSetNum(info.getId(), info.getCanUseNum());
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a gift centre return with resultCode_backUpdate reloads data; every other result is
		// ignored. Both the funds and the first goods page are fetched again.
		if (requestCode == ActivityJumpManager.requestCode_to_giftCenter && resultCode == ActivityJumpManager.resultCode_backUpdate) {
			// 兑换成功了

			getFundData();
			loadView.showLoading();
			isRefreshDown = true;
			rp_start = 0;
			getGoodsData();

		}

	}

}
