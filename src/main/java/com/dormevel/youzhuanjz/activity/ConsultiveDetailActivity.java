/*
 * Shows one news item, either from a Consultive object passed in the intent or, when none is
 * passed, by loading it by "id" from the server. The LoadTipView covers the body while loading and
 * reports failure; a successful reply is parsed into a new Consultive and drawn with the same
 * setData used for the intent path.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.model.Consultive;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优赚资讯详情：显示"consultive"传来的资讯，或按"id"向服务器获取
 */
public class ConsultiveDetailActivity extends BaseActivity {

	private TopBarView top;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_txt;
	private LoadTipView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultivedetailactivity);
		findview();

		Consultive consultive = (Consultive) getIntent().getSerializableExtra("consultive");
		if (consultive != null) {
			// Items passed in from the list are shown directly, with no request and no loading
			// view.
			setData(consultive);
		} else {
			loadView.showLoading();
			get_detail(getIntent().getStringExtra("id"));
		}
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.mes_zhixun_detail));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		// 正文的控件：顶部栏里也有tv_title
		View body = findViewById(R.id.sv_layout);
		tv_title = (TextView) body.findViewById(R.id.tv_title);
		tv_time = (TextView) body.findViewById(R.id.tv_time);
		tv_txt = (TextView) body.findViewById(R.id.tv_txt);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		// The load view shows or hides the scroll body, not the whole screen, so the top bar stays
		// usable during loading.
		loadView.setRelevanceView(body);
	}

	private void get_detail(String id) {
		RequestParams params = ClientApi.getParams("YouZhuangZiXunDetail");
		params.put("token", MyApplication.getInstance().getUid());
		params.put("id", id);
		ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, REQ_DETAIL, params, httpListener, 0);
	}

	private void setData(Consultive consultive) {
		tv_title.setText(consultive.getTitle());
		tv_time.setText(consultive.getTime());
		tv_txt.setText(consultive.getTxt());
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

		// Network errors and all other failures show different tips; with CanLoadAgain off the
		// user cannot retry from here.
		@Override
		public void onError(Exception e, int reqindex) {
			if (e instanceof NetWorkException) {
				loadView.showNetworkNo();
			} else {
				loadView.showLoadFail();
			}
		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == REQ_DETAIL) {
				parseDetail(reponse);
			}
		}

		@Override
		public void onCancel() {

		}
	};

	// 回复：{"data":{"id","title","message","creat_time",...}}，时间去掉最后3位(秒)
	protected void parseDetail(String reponse) {
		try {
			JSONObject jsonObject = new JSONObject(reponse);
			// A code that means the session has expired shows both a failure state and the
			// re-login dialog.
			if (ParseJsonUtil.isNeedToLogin(jsonObject.optString("code"))) {
				loadView.showLoadFail();
				DialogUtil.toLoginAgainDialog(this, jsonObject.optString("reason"));
			} else {
				// getJSONObject throws if "data" is missing, which lands in the catch and shows a
				// load failure.
				JSONObject data = jsonObject.getJSONObject("data");
				Consultive consultive = new Consultive();
				consultive.setTitle(data.optString("title"));
				consultive.setTxt(data.optString("message"));
				String time = data.optString("creat_time");
				// The guard keeps substring from going negative: "10:05:30" becomes "10:05", while
				// a value shorter than 3 characters, including an empty one, is kept as it is.
				if (time.length() >= 3) {
					time = time.substring(0, time.length() - 3);
				}
				consultive.setTime(time);
				setData(consultive);
				loadView.hide();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadView.showLoadFail();
		}
	}

	private final int REQ_DETAIL = 52;

}
