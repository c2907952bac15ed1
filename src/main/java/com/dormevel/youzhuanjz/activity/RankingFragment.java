/*
 * One ranking tab. The type goes into the fragment arguments, so both constructors and a system
 * rebuild read it the same way in onCreateView. The list is fetched without a token; the
 * LoadTipView shows loading, failure or empty and calls loadAgain when the user retries.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.adapter.RankingAdapter;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.callback.LoadViewCallback;
import com.dormevel.youzhuanjz.model.Ranking;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的一页：type 1 佣金排行榜，2 周排行榜，3 积分排行榜
 */
public class RankingFragment extends Fragment implements LoadViewCallback {

	private int type;
	private ListView list_view;
	private LoadTipView loadView;
	private RankingAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is only cleared and refilled, never replaced.
	 */
	private List<Ranking> list = new ArrayList<Ranking>();

	/**
	 * 系统重建Fragment时使用，type从arguments中恢复
	 */
	public RankingFragment() {
	}

	public RankingFragment(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// type is read here, not in the constructor, so a rebuild through the no-argument
		// constructor gets it back from the saved arguments.
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.ranking_fragment, null);
		findview(view);
		loadView.showLoading();
		get_ranking();
		return view;
	}

	private void findview(View view) {
		list_view = (ListView) view.findViewById(R.id.list_view);
		adapter = new RankingAdapter(getActivity(), list, type);
		list_view.setAdapter(adapter);

		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		// Unlike the other screens, retry is allowed here; the LoadTipView calls loadAgain through
		// the callback registered below.
		loadView.setCanLoadAgain(true);
		loadView.setLoadViewCallback(this);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(list_view);
	}

	private void get_ranking() {
		RequestParams params = ClientApi.getParams("Ranking");
		params.put("type", type);
		ClientApi.httpPostRequest(ClientApi.Base_Url, REQ_RANKING, params, httpListener);
	}

	@Override
	public void loadAgain() {
		get_ranking();
	}

	private HttpEventListener httpListener = new HttpEventListener() {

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
			// 页面已关闭时不再更新
			if (reqindex == REQ_RANKING && isAdded()) {
				setData(reponse);
			}
		}

		@Override
		public void onCancel() {

		}
	};

	protected void setData(String reponse) {
		List<Ranking> data = ParseJsonUtil.parseRanking(reponse);
		// A null parse result means the reply could not be read and is shown as a failure with the
		// old rows kept; an empty list is a valid reply and leads to the empty tip.
		if (data == null) {
			loadView.showLoadFail();
			return;
		}
		list.clear();
		list.addAll(data);
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.no_detail));
		} else {
			loadView.hide();
		}
	}

	private final int REQ_RANKING = 12;

}
