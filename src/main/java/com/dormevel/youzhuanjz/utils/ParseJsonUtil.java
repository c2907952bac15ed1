/*
 * Converts server JSON responses into the app's model objects and lists, and returns a success
 * flag for plain status replies. Most parsers share one protocol. A top-level "code" is checked
 * with isNeedToLogin, and when it asks for re-login the parser writes "1" and the "reason" text
 * into extraInfo[0] and extraInfo[1] and skips the payload. Otherwise it reads records from
 * "data", usually its "list" array. Failure handling differs per method: some return null, others
 * return an empty or partly filled list. parseCityList reads, and setUserInfo updates, state held
 * by the MyApplication singleton.
 */
package com.dormevel.youzhuanjz.utils;

import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.model.Announcement;
import com.dormevel.youzhuanjz.model.City;
import com.dormevel.youzhuanjz.model.Consultive;
import com.dormevel.youzhuanjz.model.GiftInfo;
import com.dormevel.youzhuanjz.model.MyGoods;
import com.dormevel.youzhuanjz.model.Ranking;
import com.dormevel.youzhuanjz.model.SignDayInfo;
import com.dormevel.youzhuanjz.model.SimpleReturn;
import com.dormevel.youzhuanjz.model.TaskNotice;
import com.dormevel.youzhuanjz.model.UpdateVersionInfo;
import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.model.WalletDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @内容 与后台交互json 解析工具
 */
public class ParseJsonUtil {

	/**
	 * Status words that parseSimpleReturn accepts as success; the comparison is case-sensitive
	 * when the reply is a JSON object.
	 */
	public static final String SUCCESS = "SUCCESS";
	public static final String SUCCESS2 = "success";
	public static final String FAIL = "FAIL";

	/**
	 * 成功添加、修改、删除解析
	 * 
	 * @param reponse
	 * @return
	 */
	public static SimpleReturn parseSimpleReturn(String reponse) {
		SimpleReturn simpleR = new SimpleReturn();
		JSONObject jsonObject = null;
		try {
			// A body that is not a JSON object is only logged; jsonObject stays null and control
			// falls to the plain-text branch below.
			jsonObject = new JSONObject(reponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			
			// "return" takes priority; "result" is consulted only when StringUtils.isNull reports
			// "return" empty, and optString yields "" for a missing key.
			String state = jsonObject.optString("return");
			if(StringUtils.isNull(state)){
				state=jsonObject.optString("result");
			}

			// Only "SUCCESS" or "success" pass here, so a value such as "Success" is treated as a
			// failure.
			if (state.equals(ParseJsonUtil.SUCCESS)|| state.equals(ParseJsonUtil.SUCCESS2)) {
				simpleR.setSuccess(true);
			} else {
				simpleR.setSuccess(false);
				// A re-login code only sets the extra flag; success stays false and the reason is
				// still copied.
				String code = jsonObject.optString("code");
				if(isNeedToLogin(code)){
					simpleR.setNeetToLogin(true);
				}
				String reason = jsonObject.optString("reason");				
				simpleR.setFallReason(reason);
			}
		} else {
			// 判断是否是直接返回SUCCESS
			if (reponse.trim().equalsIgnoreCase(ParseJsonUtil.SUCCESS)) {
				// A non-JSON body counts as success only when, trimmed and ignoring case, it
				// equals SUCCESS; for example " success\n" passes and "OK" fails.
				simpleR.setSuccess(true);
			} else {
				simpleR.setSuccess(false);
				simpleR.setFallReason("");
			}

		}
		return simpleR;

	}
	
	/**
	 * 返回码 0021、0022、0023 表示需要重新登陆
	 */
	public static boolean isNeedToLogin(String code){
		// Exactly three codes match, compared as whole strings, so "22" or " 0022" return false;
		// empty or isNull input is false.
		boolean result = false;
		if(!StringUtils.isNull(code)){
			if(code.equals("0022")){
				result = true;
			}else if(code.equals("0023")){
				result = true;
			}else if(code.equals("0021")){
				result = true;
			}
			
		}
		return result;
	}
	

	/**
	 * 升级json数据解析
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static UpdateVersionInfo ResolveVersionJson(String jsonStr) {
		// Any exception, such as invalid JSON or a missing "data" object, makes the result null;
		// fields absent inside "data" become "".
		UpdateVersionInfo info = null;
		try {
			JSONObject infoJsonStr = new JSONObject(jsonStr);
			JSONObject vJSONObject = infoJsonStr.getJSONObject("data");
			info = new UpdateVersionInfo();
			info.setLink(vJSONObject.optString("android_upgrade_url"));
			info.setNotice(vJSONObject.optString("notice"));
			info.setVersion(vJSONObject.optString("version"));
		} catch (Exception e) {
			info = null;
		}
		return info;
	}
	

	public static List<Consultive> parseConsultive2(String jsonStr, String[] extraInfo) {
		// The list is created before the login check, so a re-login reply returns an empty list
		// while a JSONException, including a missing "data" or "list", returns null; items keep
		// server order.
		List<Consultive> list = null;
		try {
			JSONObject jsonObj1 = new JSONObject(jsonStr);
			list = new ArrayList<Consultive>();
			if(isNeedToLogin(jsonObj1.optString("code"))){
				//特殊情况，需要登陆
				extraInfo[0]="1";
				extraInfo[1]=jsonObj1.optString("reason");
			}else {
				JSONObject objectJsonObject = jsonObj1.getJSONObject("data");
				JSONArray array = objectJsonObject.getJSONArray("list");	
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Consultive mode = new Consultive();
					mode.setId(object.optString("id"));
					mode.setIs_read(object.optString("is_read"));
					mode.setTitle(object.optString("title"));
					mode.setTxt(object.optString("message"));
					String time = object.optString("creat_time");
					// Drops the last three characters of creat_time, e.g. "12:30:45" becomes
					// "12:30". A missing or shorter value is kept as it is.
					mode.setTime(time.length() < 3 ? time : (String) time.subSequence(0, time.length() - 3));
					list.add(mode);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	

	public static List<Announcement> parseAnnouncement(String jsonStr) {
		// No login check here; a missing "data" or "list" throws JSONException and the method
		// returns null.
		List<Announcement> list = null;
		try {
			JSONObject jsonObj1 = new JSONObject(jsonStr);
			JSONObject objectJsonObject = jsonObj1.getJSONObject("data");
			JSONArray array = objectJsonObject.getJSONArray("list");
			list = new ArrayList<Announcement>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Announcement mode = new Announcement();
				mode.Setimage(object.optString("images"));
				mode.Setweblink(object.optString("weblink"));
				list.add(mode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public static List<Consultive> parseConsultive(String jsonStr, String[] extraInfo) {
		// As in parseConsultive2, re-login gives an empty list and a JSONException gives null.
		List<Consultive> list = null;
		try {
			JSONObject jsonObj1 = new JSONObject(jsonStr);
			list = new ArrayList<Consultive>();
			if(isNeedToLogin(jsonObj1.optString("code"))){
				//特殊情况，需要登陆
				extraInfo[0]="1";
				extraInfo[1]=jsonObj1.optString("reason");
			}else {
				JSONObject objectJsonObject = jsonObj1.getJSONObject("data");
				JSONArray array = objectJsonObject.getJSONArray("list");
				// Walks the array backwards, reversing server order: entries [a, b, c] come out as
				// [c, b, a].
				for (int i = array.length() - 1; i >= 0; i--) {
					JSONObject object = array.getJSONObject(i);
					Consultive mode = new Consultive();
					mode.setId(object.optString("id"));
					// Only is_admin "0" is labelled as the user; any other value, a missing field
					// included, gets the service label.
					if (object.optString("is_admin").equals("0")) {
						mode.setTitle("我");
					} else {
						mode.setTitle("有赚客服MM");
					}
					mode.setTxt(object.optString("message"));

					String time = object.optString("creat_time");
					// Same trimming as in parseConsultive2: the last three characters are dropped
					// and values under three characters are kept.
					mode.setTime(time.length() < 3 ? time : (String) time.subSequence(0, time.length() - 3));
					list.add(mode);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public static List<TaskNotice> parseTaskNotice(String jsonStr, String[] extraInfo) {
		// Re-login yields an empty list and a JSONException yields null, as in the consultation
		// parsers.
		List<TaskNotice> list = null;
		try {
			JSONObject jsonObj1 = new JSONObject(jsonStr);
			list = new ArrayList<TaskNotice>();
			if(isNeedToLogin(jsonObj1.optString("code"))){
				//特殊情况，需要登陆
				extraInfo[0]="1";
				extraInfo[1]=jsonObj1.optString("reason");
			}else {
				JSONObject objectJsonObject = jsonObj1.getJSONObject("data");
				JSONArray array = objectJsonObject.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					TaskNotice mode = new TaskNotice();
					mode.setTitle(object.optString("job_title"));
					mode.setImg(object.optString("job_images"));
					mode.setTxt(object.optString("message"));
					String time = object.optString("creat_time");
					mode.setTime(time.length() < 3 ? time : (String) time.subSequence(0, time.length() - 3));
					mode.setMid(object.optString("mid"));
					mode.setJob_id(object.optString("job_id"));
					// The record id comes from "jaid", not "id"; "job_id" and "mid" are stored
					// separately.
					mode.setId(object.optString("jaid"));
					mode.setIs_read(object.optString("is_read"));
					list.add(mode);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 将 返回的城市列表json 转化为 ArrayList<City>
	 * 
	 * @param reponse
	 * @return
	 */
	public static ArrayList<City> parseCityList(String reponse) {
		// The list is never null: on a JSONException the cities parsed so far are returned, or an
		// empty list if it failed early.
		ArrayList<City> list = new ArrayList<City>();
		// The located city name comes from the app singleton and decides whether a GPS entry is
		// added below.
		String GpsCityName = MyApplication.getInstance().getCityName();
		String GpsCityId = "";
		try {
			JSONObject jsonObj1 = new JSONObject(reponse);
			if (jsonObj1 != null) {
				JSONObject jsonObj2 = jsonObj1.optJSONObject("data");
				if (jsonObj2 != null) {
					JSONArray arrJson = jsonObj2.getJSONArray("list");
					if (arrJson != null) {
						for (int i = 0; i < arrJson.length(); i++) {
							JSONObject Item = arrJson.optJSONObject(i);
							// A non-zero is_hot gives sort key "#" and the hot-city group;
							// otherwise the group is the first letter of "py", e.g. "beijing"
							// gives key "beijing" and group "b", and an empty "py" gives key "~"
							// and the other group.
							int level = Item.optInt("is_hot");
							String pingying = Item.optString("py");
							String name = Item.optString("name");
							String classify = pingying;

							if (level != 0) {
								pingying = "#";
								classify = "热门城市";
							} else {
								if (pingying != null && pingying.length() > 0) {
									classify = classify.substring(0, 1);
								} else {
									pingying = "~";
									classify = "其他";
								}
							}
							City city = new City(name, pingying, classify);
							city.setId(Item.optString("id"));
							
						
							// Names are compared after trimming; if several cities match, the id
							// of the last one wins.
							if(GpsCityName != null && name.trim().equals(GpsCityName.trim())){
								GpsCityId=city.getId();
							}
							list.add(city);
						}
						// The GPS entry is inserted at index 0 only when a listed city matched the
						// located name, and it reuses that city's id, so that city appears twice.
						if (!StringUtils.isNull(GpsCityName) && !StringUtils.isNull(GpsCityId)) {
							City gpsCity = new City(GpsCityName, "GPS", "GPS定位城市");
							gpsCity.setId(GpsCityId);
							list.add(0, gpsCity);	
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<String> parseImgs(String jsonStr) {
		// The returned list always holds at least one element, an empty string when nothing was
		// found, so callers can take get(0) without a size check.
		List<String> imgs = new ArrayList<String>();
		JSONArray jarray;
		String imgString = jsonStr;

		try {
			// Empty input, as judged by StringUtils.isNull, returns [""] at once.
			if (StringUtils.isNull(imgString)) {
				imgs.add("");
				return imgs;
			}

			// An object string containing "uploads" is parsed for its "uploads" array; every other
			// string, a plain path under an uploads folder too, is taken as a single image path.
			if (imgString.contains("uploads") && imgString.trim().startsWith("{")) {
				JSONObject object = new JSONObject(imgString);
				jarray = object.optJSONArray("uploads");

				if (jarray != null) {
					if (jarray.length() > 0) {
						for (int j = 0; j < jarray.length(); j++) {
							imgs.add(jarray.getString(j));
						}
					}
				}
			} else {
				imgs.add(imgString);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Covers an object with no or an empty "uploads" array and a JSONException part-way; e.g.
		// {"uploads":[]} gives [""].
		if (imgs.size() == 0) {
			imgs.add("");
		}
		return imgs;
	}

	public static List<MyGoods> parseGoodsList(String jsonStr, String[] extraInfo) {
		// A JSONException is only logged, so callers get an empty or partly filled list and never
		// null; re-login also leaves it empty.
		List<MyGoods> list = new ArrayList<MyGoods>();
		try {
			JSONObject jsonObj1 = new JSONObject(jsonStr);
			if (jsonObj1 != null) {
					if(isNeedToLogin(jsonObj1.optString("code"))){
					//特殊情况，需要登陆
					extraInfo[0]="1";
					extraInfo[1]=jsonObj1.optString("reason");
				}else {			
				JSONObject jsonObj2 = jsonObj1.optJSONObject("data");
				if (jsonObj2 != null) {
					JSONArray arrJson = jsonObj2.getJSONArray("list");
					if (arrJson != null) {
						for (int i = 0; i < arrJson.length(); i++) {
							JSONObject Item = arrJson.optJSONObject(i);

							MyGoods info = new MyGoods();
							
							info.setId(Item.optString("gift_id"));
							info.setGoodsName(Item.optString("title"));
							// optInt gives 0 for missing or non-numeric counts.
							info.setTotalNum(Item.optInt("numbers"));
							info.setCanUseNum(Item.optInt("usableSum"));
							info.setDuixianNum(Item.optInt("goodsWithdrawSum"));
							list.add(info);
						}

					}
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static List<GiftInfo> parseGiftList(String jsonStr, String[] extraInfo) {
		// Like parseGoodsList, failures return the entries parsed so far rather than null.
		List<GiftInfo> list = new ArrayList<GiftInfo>();
		try {
			JSONObject jsonObj1 = new JSONObject(jsonStr);
			if (jsonObj1 != null) {
				if(isNeedToLogin(jsonObj1.optString("code"))){
					//特殊情况，需要登陆
					extraInfo[0]="1";
					extraInfo[1]=jsonObj1.optString("reason");
				}else {				
					JSONObject jsonObj2 = jsonObj1.optJSONObject("data");
					if (jsonObj2 != null) {
						JSONArray arrJson = jsonObj2.getJSONArray("list");
						if (arrJson != null) {
							for (int i = 0; i < arrJson.length(); i++) {
								JSONObject Item = arrJson.optJSONObject(i);
	
								GiftInfo info = new GiftInfo();
								info.setId(Item.optString("id"));
								info.setName(Item.optString("title"));								
								// Only the first image is kept; parseImgs guarantees an element,
								// which is "" when there is none.
								info.setImg(parseImgs(Item.optString("images")).get(0));
								info.setKucun(Item.optInt("inventory"));
								// optDouble yields NaN when "amount" is missing or not a number.
								info.setPrice(Item.optDouble("amount"));
								info.setPriceType(Item.optInt("type"));
								list.add(info);
							}
	
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/** 明细 **/
	public static List<WalletDetail> parseWalletDetail(String reponse,  String[] extraInfo) {
		// The list exists before the login check, so re-login returns an empty list and a
		// JSONException returns null.
		List<WalletDetail> list = null;
		try {
			JSONObject jsonObj1 = new JSONObject(reponse);
			list = new ArrayList<WalletDetail>();
			if(isNeedToLogin(jsonObj1.optString("code"))){
				//特殊情况，需要登陆
				extraInfo[0]="1";
				extraInfo[1]=jsonObj1.optString("reason");			
			}else {	
			JSONObject objectJsonObject = jsonObj1.getJSONObject("data");
			JSONArray array = objectJsonObject.getJSONArray("list");			
			
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					WalletDetail mode = new WalletDetail();
					mode.setAdd_num(object.optString("amount"));
					mode.setName(object.optString("remark"));
					// This variant takes its time from "lastupdate"; parseWalletDetail_winning
					// uses "creat_time".
					mode.setTime(object.optString("lastupdate"));
					mode.setBalance_num(object.optString("balance"));
					list.add(mode);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	/** 排名 **/
	public static List<Ranking> parseRanking(String reponse) {
		// Here "data" is the array itself, not an object with "list"; any JSONException gives
		// null.
		List<Ranking> list = null;
		try {
			JSONObject jsonObj1 = new JSONObject(reponse);
			JSONArray array = jsonObj1.getJSONArray("data");
			list = new ArrayList<Ranking>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Ranking mode = new Ranking();
				mode.setImg(object.optString("avatar"));
				mode.setTitle(object.optString("realname"));
				mode.setPrice(object.optString("sum"));
				list.add(mode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 将获取的签到列表
	 * 
	 * @param jsonStr
	 * @return null==获取失败 或者 size==0
	 */
	public static List<SignDayInfo> parseSignDayList(String jsonStr, String[] extraInfo) {
		// Null is returned on re-login (with extraInfo filled), when "data" is missing or empty,
		// and on any exception, since all exceptions are caught.
		List<SignDayInfo> signDayList = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			if(isNeedToLogin(object.optString("code"))){
				//特殊情况，需要登陆
				extraInfo[0]="1";
				extraInfo[1]=object.optString("reason");			
			}else{			
			JSONArray objectJsonArray = object.optJSONArray("data");

			if (objectJsonArray != null && objectJsonArray.length() > 0) {

				signDayList = new ArrayList<SignDayInfo>();
				// Today's date as "MM.dd" is matched against each "md" string, so the server must
				// use the same format for the today marker to be found.
				String todayStr = DateTimeUtil.GetNowTime("MM.dd");
				boolean isPassToday = false;

				JSONObject itemJsonObject;
				for (int i = 0; i < objectJsonArray.length(); i++) {
					itemJsonObject = objectJsonArray.optJSONObject(i);
					SignDayInfo model = new SignDayInfo();
					model.setDay(itemJsonObject.optString("md"));

					// 2 means signed; an unsigned day gets 1 up to and including today and 0 after
					// it, because isPassToday is set only after the current day is classified. For
					// example, 05.01 signed, 05.02 today unsigned and 05.03 unsigned give 2, 1, 0;
					// if today is absent, every unsigned day gets 1.
					int isSign = itemJsonObject.optInt("is_signin");
					if (isSign == 1) {// 本日已签到
						model.setShowWhat(2);
					} else {
						if (isPassToday) {
							model.setShowWhat(0);
						} else {
							model.setShowWhat(1);
						}
					}

					if (model.getDay().equals(todayStr)) {
						isPassToday = true;
					}

					signDayList.add(model);
				}
				// 补齐为整周（7的倍数）
				int addNum = (7 - (signDayList.size() % 7)) % 7;
				if (addNum != 0) {
					for (int i = 0; i < addNum; i++) {
						signDayList.add(null);
					}
				}
			}
			}
		} catch (Exception e) {
			signDayList = null;
		}
		return signDayList;
	}

	public static void setUserInfo(String reponse, String[] extraInfo) {
		// Changes the singleton's UserInfo in place and returns nothing; a missing "data" is
		// caught and logged, leaving the user info untouched.
		try {
			JSONObject jsonObj1 = new JSONObject(reponse);
			if(isNeedToLogin(jsonObj1.optString("code"))){
				//特殊情况，需要登陆
				extraInfo[0]="1";
				extraInfo[1]=jsonObj1.optString("reason");		
			}else {	
				JSONObject objectJsonObject = jsonObj1.getJSONObject("data");
	
				UserInfo userInfo = MyApplication.getInstance().getUserInfo();
	
				userInfo.setPay(objectJsonObject.optString("pay"));
				userInfo.setPhone(objectJsonObject.optString("mobile"));			
				userInfo.setYaoqingCode(objectJsonObject.optString("invitecode"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 明细 **/
	public static List<WalletDetail> parseWalletDetail_winning(String reponse,String[] extraInfo) {
		// Unlike parseWalletDetail, the list is created only after "data" and "list" are read, so
		// a re-login reply returns null here instead of an empty list.
		List<WalletDetail> list=null;
		try {
			JSONObject jsonObj1 = new JSONObject(reponse);
			if(isNeedToLogin(jsonObj1.optString("code"))){
				//特殊情况，需要登陆
				extraInfo[0]="1";
				extraInfo[1]=jsonObj1.optString("reason");			
			}else {	
				JSONObject objectJsonObject = jsonObj1.getJSONObject("data");
				JSONArray array = objectJsonObject.getJSONArray("list");
				list = new ArrayList<WalletDetail>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					WalletDetail mode = new WalletDetail();
					mode.setAdd_num(object.optString("amount"));
					mode.setName(object.optString("remark"));
					mode.setTime(object.optString("creat_time"));
					mode.setBalance_num(object.optString("balance"));
					list.add(mode);
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

}
