/*
 * The message center shows four category rows, each with a red dot for unread messages. The unread
 * state is fetched on create and again on every onRestart, so returning from a category screen
 * refreshes the dots. Each reply recounts the categories with unread messages into newMessageNum,
 * and finishActivity hands that count back as the result. Because BaseActivity routes the back key
 * to finishActivity, both the back image and the back key return the count.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心：客服、商家任务咨询、任务通知、优赚资讯，未读的显示红点
 */
public class MessageActivity extends BaseActivity {

	private TopBarView top;
	/**
	 * 下标i对应接口返回的"type"+(i+1)
	 */
	private ImageView[] iv_reds = new ImageView[4];
	/**
	 * item_ids, item_names and iv_reds are parallel arrays: index i is the same row in all three.
	 */
	private int[] item_ids = new int[] { R.id.item_kefu, R.id.item_mis_zhixun, R.id.item_mission_inform, R.id.item_zhixun };
	private int[] item_names = new int[] { R.string.mes_kefu, R.string.mes_mission_zhixun, R.string.mes_mission_inform, R.string.mes_zhixun };
	// 有未读消息的类别数，返回给MainActivity
	private int newMessageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		findview();
		get_msg();
	}

	// 从各消息界面返回时刷新红点
	@Override
	protected void onRestart() {
		super.onRestart();
		get_msg();
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.message_title));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		// Every row uses the same item layout, so the name and red dot are looked up inside each
		// row rather than by global id.
		for (int i = 0; i < item_ids.length; i++) {
			View item = findViewById(item_ids[i]);
			item.setOnClickListener(clickListener);
			((TextView) item.findViewById(R.id.tv_name)).setText(getString(item_names[i]));
			iv_reds[i] = (ImageView) item.findViewById(R.id.iv_red);
		}
	}

	private void get_msg() {
		RequestParams params = ClientApi.getParams("ListMsg");
		params.put("token", MyApplication.getInstance().getUid());
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, REQ_LIST_MSG, params, httpListener, 0);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top.getIv_left().getId()) {
				finishActivity();
			} else if (v.getId() == R.id.item_kefu) {
				ActivityJumpManager.toCustomServiceActivity(MessageActivity.this);
			} else if (v.getId() == R.id.item_mis_zhixun) {
				ActivityJumpManager.toTaskSeekActivity(MessageActivity.this);
			} else if (v.getId() == R.id.item_mission_inform) {
				ActivityJumpManager.toTaskNoticeActivity(MessageActivity.this);
			} else if (v.getId() == R.id.item_zhixun) {
				ActivityJumpManager.toConsultiveActivity(MessageActivity.this);
			}
		}
	};

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onError(Exception e, int reqindex) {
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(MessageActivity.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(MessageActivity.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == REQ_LIST_MSG) {
				set_red_point(reponse);
			}
		}

		@Override
		public void onCancel() {

		}
	};

	// 解析消息列表，未读("0")的类别显示红点
	protected void set_red_point(String reponse) {
		try {
			JSONObject jsonObject = new JSONObject(reponse);

			if (ParseJsonUtil.isNeedToLogin(jsonObject.optString("code"))) {
				DialogUtil.toLoginAgainDialog(this, jsonObject.optString("reason"));
			} else {
				// The count is reset before counting so a refresh does not add to the old value;
				// on the re-login path it keeps its last value.
				JSONArray data = jsonObject.getJSONArray("data");
				newMessageNum = 0;
				for (int i = 0; i < iv_reds.length; i++) {
					// The reply is read by position: for i=2 the code looks at data[2] for key
					// "type3". A missing entry, a missing key or any is_read other than "0" hides
					// the dot.
					JSONObject entry = data.optJSONObject(i);
					JSONObject type = entry == null ? null : entry.optJSONObject("type" + (i + 1));
					if (type != null && type.optString("is_read", "").equals("0")) {
						iv_reds[i].setVisibility(View.VISIBLE);
						newMessageNum++;
					} else {
						iv_reds[i].setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finishActivity() {
		Intent intent = new Intent();
		intent.putExtra("newMessageNum", newMessageNum);
		// The result is set before super.finishActivity() calls finish(), as the parent requires.
		setResult(RESULT_OK, intent);
		super.finishActivity();
	}

	private final int REQ_LIST_MSG = 8;

}
