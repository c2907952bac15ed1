/*
 * Loads the city list, sorts it into groups and shows each group under a heading. The reply keeps
 * the server's order and is then stably sorted by group_order, so cities keep their relative order
 * inside a group. The adapter compares each row's first-character key with the row before it to
 * decide whether to draw the heading. Picking a city returns its name and id with
 * resultCode_backUpdate, then closes with the back animation.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.callback.LoadViewCallback;
import com.dormevel.youzhuanjz.model.City;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择城市：GPS定位城市、热门城市，其余按拼音首字母分组
 */
public class SelectCity extends BaseActivity implements OnItemClickListener, LoadViewCallback {

	private TopBarView top;
	private ListView list_view;
	private LoadTipView loadView;
	private CityAdapter adapter;
	private List<City> list = new ArrayList<City>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		findview();
		loadView.showLoading();
		get_city_list();
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.select_city));
		top.setLeftImgVListener(clickListener);
		top.getIv_left().setVisibility(View.VISIBLE);

		list_view = (ListView) findViewById(R.id.list_view);
		adapter = new CityAdapter();
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(this);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(true);
		loadView.setLoadViewCallback(this);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(list_view);
	}

	private void get_city_list() {
		RequestParams params = ClientApi.getParams("cityList");
		ClientApi.httpPostRequest(ClientApi.Base_Url, REQ_CITY_LIST, params, httpListener);
	}

	@Override
	public void loadAgain() {
		get_city_list();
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
			if (e instanceof NetWorkException) {
				loadView.showNetworkNo();
			} else {
				loadView.showLoadFail();
			}
		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == REQ_CITY_LIST) {
				setData(reponse);
			}
		}

		@Override
		public void onCancel() {

		}
	};

	protected void setData(String reponse) {
		list.clear();
		list.addAll(ParseJsonUtil.parseCityList(reponse));
		// 解析结果按服务器顺序；按分组排序，组内保持原顺序
		Collections.sort(list, new Comparator<City>() {
			@Override
			public int compare(City c1, City c2) {
				return group_order(c1) - group_order(c2);
			}
		});
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.city_list_empty));
		} else {
			loadView.hide();
		}
	}

	/**
	 * 分组顺序：GPS定位城市、热门城市(#)、A-Z、其他(~)
	 */
	private int group_order(City city) {
		String first = city.getPinyiFirstChar();
		if (first.equals("GPS")) {
			return 0;
		} else if (first.equals("#")) {
			return 1;
		} else if (first.equals("~")) {
			return 100;
		}
		// Every other key is ranked by its first character, counted from 'A'.
		return 2 + first.charAt(0) - 'A';
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// This is a plain ListView with no header row, so the position indexes the list directly.
		City city = list.get(arg2);
		Intent intent = new Intent();
		intent.putExtra("cityName", city.getName());
		intent.putExtra("cityId", city.getId());
		// The result must be set before finishActivity calls finish(), or the caller does not
		// receive it.
		setResult(ActivityJumpManager.resultCode_backUpdate, intent);
		finishActivity();
	}

	private final int REQ_CITY_LIST = 7;

	/**
	 * 城市列表，每组第一项显示组名
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = View.inflate(SelectCity.this, R.layout.select_city_item2, null);

				mViewHolder = new ViewHolder();
				mViewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			City city = list.get(position);
			String first = city.getPinyiFirstChar();
			// Rows are sorted by group, so a heading is needed only on the first row or where the
			// key differs from the row above; the visibility is always set because recycled rows
			// keep their old state.
			if (position == 0 || !list.get(position - 1).getPinyiFirstChar().equals(first)) {
				mViewHolder.alpha.setVisibility(View.VISIBLE);
				// The heading text comes from getregional, not from the sort key, upper-cased.
				mViewHolder.alpha.setText(city.getregional().toUpperCase());
			} else {
				mViewHolder.alpha.setVisibility(View.GONE);
			}
			mViewHolder.name.setText(city.getName());
			return convertView;
		}

	}

	static class ViewHolder {
		TextView alpha;
		TextView name;
	}

}
