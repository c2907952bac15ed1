/*
 * Sends every network request the app makes and reports each result to a listener. Each request
 * kind pairs a string key, mapped by init to a server method name, with an int index that the
 * listener gets back to tell responses apart. getParams builds the base "module" and "method"
 * parameters. The post and get methods send through one shared, lazily created client and report
 * either the response text or an exception. httpPostRequestAndUpdateToken refreshes the token
 * first, then makes the real post. All send methods check connectivity first and report a
 * NetWorkException instead of sending.
 */
package com.dormevel.youzhuanjz.business;

import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.utils.NetWorkUtils;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求业务类
 * 
 */
public class ClientApi {
	// 连接超时时间
	private static final int TIMEOUT_CONNECTION = 1000 * 20;

	 /**
	  * The token refresh always posts here; which server function runs is chosen by the "method"
	  * parameter, not by the path.
	  */
	 public static final String Base_Url = "https://www.app.example:8080/admin/index.php";

	// 版本更新
	public static final String Update = "update";

	/**
	 * Each *_num is the requestindex handed back through HttpEventListener; all of them are
	 * distinct so responses can be told apart.
	 */
	public static final int Update_num = 1;
	// 任务通知
	public static final String TaskNotice = "TaskNotice";
	public static final int TaskNotice_num = 2;
	// 优赚咨询活动
	public static final String Consultive = "Consultive";
	public static final int Consultive_num = 3;
	// 商家任务
	public static final String TaskSeek = "TaskSeek";
	public static final int TaskSeek_num = 4;
	// 我的客服
	public static final String CustomService = "CustomService";
	public static final int CustomService_num = 5;
	// 发送消息
	public static final String SendMsg = "SendMsg";
	public static final int SendMsg_num = 6;
	// 市
	public static final String CityList = "cityList";
	public static final int CityList_num = 7;
	// 消息列表
	public static final String ListMsg = "ListMsg";
	public static final int ListMsg_num = 8;
	// 删除消息
	public static final String DelMsg = "DelMsg";
	public static final int DelMsg_num = 10;
	// 修改消息(忽略type)
	public static final String UpdateMsg = "UpdateMsg";
	public static final int UpdateMsg_num = 9;
	// 保存某些用户数据
	public static final String SaveSomeUserInfo = "SaveDivice";
	public static final int SaveSomeUserInfo_num = 20;
	// 请求累计奖励、红包的数量
	public static final String UserFundInfo = "UserFundInfo";
	public static final int UserFundInfo_num = 21;
	// 累计奖励详细列表
	public static final String UserGoodsList = "UserGoodsList";
	public static final int UserGoodsList_num = 22;
	// 兑现商品列表
	public static final String GiftList = "GiftList";
	public static final int GiftList_num = 23;
	// 兑现商品类别的请求
	public static final String DuiXianGoods = "DuiXianGoods";
	public static final int DuiXianGoods_num = 24;
	// 兑现对应的商品
	public static final String DuiHuanGift = "DuiHuanGift";
	public static final int DuiHuanGift_num = 25;
	// 累计钱包
	public static final String WalletDetail = "WalletDetail";
	public static final int WalletDetail_num = 26;
	// 用户信息
	public static final String UserInfo = "UserInfo";
	public static final int UserInfo_num = 27;
	// 发验证码
	public static final String SendCode = "SendCode";
	public static final int SendCode_num = 28;
	// 获取已经签到的信息
	public static final String SignDayInfo = "SignDayInfo";
	public static final int SignDayInfo_num = 29;
	// 签到
	public static final String ToSign = "toSign";
	public static final int ToSign_num = 30;
	// 兑换现金
	public static final String DuiHuanFund = "DuiHuanFund";
	public static final int DuiHuanFund_num = 31;
	// 上传头像
	public static final String UserImageAdd = "userimageadd";
	public static final int UserImageAdd_num = 32;
	// 设置用户信息
	public static final String Updateinfo = "Updateinfo";
	public static final int Updateinfo_num = 33;
	// 验证码验证
	public static final String CodeVerify = "CodeVerify";
	public static final int CodeVerify_num = 34;
	// 申请提现
	public static final String ApplyTixian = "applyTixian";
	public static final int ApplyTixian_num = 50;
	//领取礼品
	public static final String GoodDetail = "GoodDetail";
	public static final int GoodDetail_num = 35;
	//中奖列表
	public static final String Prizelist = "Prizelist";
	/**
	 * Request index for the Prizelist key, even though its name differs from that key.
	 */
	public static final int WalletDetail_winning_num = 36;
	// 获取广告区域
	public static final String GetADlist = "GetADlist";
	public static final int GetADlist_num = 11;
	// 用户排名
	public static final String Ranking = "Ranking";
	public static final int Ranking_num = 12;
	//验证token并更新
	public static final String checkToken = "checkToken";
	public static final int checkToken_num=51;
	//优赚资讯详情
	public static final String YouZhuangZiXunDetail = "YouZhuangZiXunDetail";
	public static final int YouZhuangZiXunDetail_num=52;
	
	/**
	 * 网络请求集合 请求名称到接口方法名
	 * */
	public static HashMap<String, String> ClientUrlMap = null;

	/**
	 * Shared by all three send methods and created by whichever runs first; the timeout is set
	 * only at that moment.
	 */
	private static AsyncHttpClient client = null;

	/**
	 * Add all the method names to the HashMap
	 */
	public static void init() {
		// Each call builds a fresh map. Several keys share one server method, such as Consultive
		// with CustomService and SaveSomeUserInfo with Updateinfo.
		ClientUrlMap = new HashMap<String, String>();
		// 更新版本
		ClientUrlMap.put(Update, "Extras.get_version");
		// 任务通知
		ClientUrlMap.put(TaskNotice, "Message.message_inform_joblist");
		// 优赚咨询活动
		ClientUrlMap.put(Consultive, "Message.message_list");
		// 商家任务
		ClientUrlMap.put(TaskSeek, "Message.message_merchant_joblist");
		// 我的客服
		ClientUrlMap.put(CustomService, "Message.message_list");
		// 发送消息
		ClientUrlMap.put(SendMsg, "Message.message_add");
		// 市
		ClientUrlMap.put(CityList, "BasicFile.city_list");
		// 消息列表(忽略类别)
		ClientUrlMap.put(ListMsg, "Message.message_typelist");
		// 删除消息
		ClientUrlMap.put(DelMsg, "Message.message_del");
		// 修改消息(忽略类别)
		ClientUrlMap.put(UpdateMsg, "Message.message_update");
		// 保存某些用户数据
		ClientUrlMap.put(SaveSomeUserInfo, "Member.member_updateinfo");
		// 请求累计奖励、红包的数量
		ClientUrlMap.put(UserFundInfo, "Finance.finance_total");
		// 累计奖励详细列表
		ClientUrlMap.put(UserGoodsList, "Finance.member_gift_gatherlist");
		// 兑现列表请求
		ClientUrlMap.put(GiftList, "Extras.gift_list");
		// 兑现商品类别的请求
		ClientUrlMap.put(DuiXianGoods, "Finance.gift_withdraw");
		// 兑现商品
		ClientUrlMap.put(DuiHuanGift, "Finance.gift_op");
		// 钱包详细
		ClientUrlMap.put(WalletDetail, "Finance.finance_detaillist");
		// 获取广告区域
		ClientUrlMap.put(GetADlist, "Extras.banner_list");
		//获取优赚排行
		ClientUrlMap.put(Ranking, "Extras.ranking_list");
		//优赚签到表
		ClientUrlMap.put(SignDayInfo, "Member.member_signinlist");
		//签到
		ClientUrlMap.put(ToSign, "Finance.integral_add");
		//红包和收入转化
		ClientUrlMap.put(DuiHuanFund, "Finance.finance_exchange");
		//上传头像
		ClientUrlMap.put(UserImageAdd, "Extras.upload");
		//设置用户信息
		ClientUrlMap.put(Updateinfo, "Member.member_updateinfo");
		//获取用户信息
		ClientUrlMap.put(UserInfo, "Member.member_info");
		//发送验证码
		ClientUrlMap.put(SendCode, "Extras.code_send");
		//验证验证码
		ClientUrlMap.put(CodeVerify, "Extras.code_verify");
		//提取现金
		ClientUrlMap.put(ApplyTixian , "Finance.finance_withdraw");
		//兑换礼物
		ClientUrlMap.put(GoodDetail, "Finance.member_giftlist");
		//中奖列表
		ClientUrlMap.put(Prizelist, "Finance.win_prize_list");
		//验证token
		ClientUrlMap.put(checkToken, "Extras.token_update");
		//优赚资讯的详情
		ClientUrlMap.put(YouZhuangZiXunDetail, "Message.message_info");
	}

	/**
	 * 根据传过来的参数获取请求的参数值
	 */
	public static RequestParams getParams(String str) {
		// Lazy init means callers need not call init first. A key missing from the map puts a null
		// "method" value, because HashMap.get returns null.
		if (ClientUrlMap == null) {
			init();
		}
		RequestParams params = new RequestParams();
		params.put("module", "API");
		params.put("method", ClientUrlMap.get(str));
		return params;
	}

	/**
	 * http post request
	 * 
	 * @param requesturl
	 * @param requestindex
	 * @param params
	 * @param listener
	 */
	public static void httpPostRequest(final String requesturl,
			final int requestindex, RequestParams params,
			final HttpEventListener listener) {

		// The check comes before any parameter rewriting or client creation, so an offline call
		// sends nothing and only the listener hears of it.
		if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance()
				.getApplicationContext())) {
			if (listener != null) {
				listener.onError(new NetWorkException(""), requestindex);
			}
			return;
		}

		// 已带token的请求替换为当前token并附加设备信息
		if(params.has("token")){
			// Whatever token the caller supplied is replaced by the current uid, and device fields
			// are added. Params without a "token" key are sent unchanged and get no device fields.
			params.remove("token");
			String tokenStr=MyApplication.getInstance().getUid();
			params.put("token", tokenStr);
			params.put("devicetype","android");
			params.put("deviceid", MyApplication.getInstance().getDeviceid());
		}
		
		try {
			if (client == null) {
				client = new AsyncHttpClient();
				client.setTimeout(TIMEOUT_CONNECTION);

			}

			// The callbacks run asynchronously, so this method returns before any listener call.
			// Bodies are decoded with the platform default charset.
			client.post(requesturl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

					// An empty message is used when there is no body, so onError always receives a
					// non-null Exception.
					String errorMessage = "";
					if (responseBody != null) {
						errorMessage = new String(responseBody);
					}

					if (listener != null) {
						listener.onError(new Exception(errorMessage),
								requestindex);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// If the body is null, the listener's onComplete receives null rather than an
					// empty string.
					String response = null;

					if (responseBody != null) {
						response = new String(responseBody);
					}

					// A leading byte order mark is dropped so the listener's JSON parsing sees the
					// text from its first real character.
					if (response != null && response.startsWith("\uFEFF")) {
						response = response.substring(1);
					}

					if (listener != null) {
						listener.onComplete(response, requestindex);
					}
				}
			});

		} catch (Exception e1) {
		}
	}

	/**
	 * Refreshes the token and then always ends by sending the original post, whatever the refresh
	 * returns. times is 0 on the first call and 1 on the single retry.
	 */
	public static void httpPostRequestAndUpdateToken(final  String requesturl, final int requestindex, final RequestParams params,final HttpEventListener listener,final int times) {
		if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance()
				.getApplicationContext())) {
			if (listener != null) {
				listener.onError(new NetWorkException(""), requestindex);
			}
			return;
		}
		try {
			if (client == null) {
				client = new AsyncHttpClient();
				client.setTimeout(TIMEOUT_CONNECTION);

			}

			// The refresh request carries the uid currently stored as its token.
			RequestParams rp=getParams(checkToken);
			rp.put("token", MyApplication.getInstance().getUid());
			// If the refresh request fails, the original request still goes out, using the
			// existing uid.
			client.post(Base_Url, rp, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					//获取newToken失败
					httpPostRequest(requesturl, requestindex, params, listener);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = null;
					if (responseBody != null) {
						response = new String(responseBody);
					}

					if (response != null && response.startsWith("\uFEFF")) {
						response = response.substring(1);
					}
					try {
						JSONObject jsonObj=new JSONObject(response);
						// Trace: the first attempt gets a code other than "0001", so with times 0
						// the refresh is retried once. If the retry also fails, times is 1,
						// nothing returns early, and the original post is sent. On "0001" a
						// non-empty tokenNew is stored before sending.
						if(jsonObj.optString("code").equals("0001")){
							String tokenNewStr=jsonObj.optString("tokenNew");
							if(!StringUtils.isNull(tokenNewStr))
								MyApplication.getInstance().setUid(tokenNewStr);
						}else if(times==0){
							// 首次失败时重试一次
							httpPostRequestAndUpdateToken(requesturl, requestindex, params, listener,1);
							// Returning here prevents the original request from going out twice,
							// since the retry sends it itself.
							return;
						}
					} catch (JSONException e) {
						// An unparsable response skips token handling and falls through to send
						// the original request.
						e.printStackTrace();
					}
					// httpPostRequest puts the newly stored uid in place of any "token" param, so
					// the refreshed token is the one used.
					httpPostRequest(requesturl, requestindex, params, listener);
				}
			});

		} catch (Exception e1) {
			// If building or sending the refresh throws, the original request is sent directly.
			httpPostRequest(requesturl, requestindex, params, listener);
		}
	}

	/**
	 * http get request
	 * 
	 * @param requesturl
	 * @param requestindex
	 * @param params
	 * @param listener
	 */
	public static void httpGetRequest(final String requesturl,
			final int requestindex, RequestParams params,
			final HttpEventListener listener) {
		// Works like the post path except that no token replacement or device fields are added to
		// params.
		if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance()
				.getApplicationContext())) {
			if (listener != null) {
				listener.onError(new NetWorkException(""), requestindex);
			}
			return;
		}
		try {
			if (client == null) {
				client = new AsyncHttpClient();
				client.setTimeout(TIMEOUT_CONNECTION);
			}

			client.get(requesturl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					String errorMessage = "";
					if (responseBody != null) {
						errorMessage = new String(responseBody);
					}

					if (listener != null) {
						listener.onError(new Exception(errorMessage),
								requestindex);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = null;
					if (responseBody != null) {
						response = new String(responseBody);
					}

					if (response != null && response.startsWith("\uFEFF")) {
						response = response.substring(1);
					}

					if (listener != null) {
						listener.onComplete(response, requestindex);
					}
				}
			});
		} catch (Exception e1) {
		}
	}

}
