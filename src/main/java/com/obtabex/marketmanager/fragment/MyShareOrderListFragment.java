/*
 * Shows a paged list of share orders inside SunOrderActivity, with pull-to-refresh and load-more.
 * onCreateView binds the views and calls init, which wires the adapter and listeners and fires the
 * first request. Both refresh and load-more go through getData, which posts the user id and
 * pageIndex and then either replaces or appends to sunOrderlist, the list the adapter also holds.
 * pageIndex is reset to 1 on refresh, advanced by onLoad before each request, and rolled back by
 * completeFailed when that request fails.
 */
package com.obtabex.marketmanager.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.SunOrderActivity;
import com.obtabex.marketmanager.scoremarket.adapter.SunOrderadapter;
import com.obtabex.marketmanager.scoremarket.bean.ShareOrderBean;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.AutoListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShareOrderListFragment extends Fragment implements
		AutoListView.OnRefreshListener, View.OnClickListener,
		AutoListView.OnLoadListener {

	private View rootView;
	private AutoListView alv;
	public SunOrderadapter sunOrderadapter;
	public ArrayList<ShareOrderBean> sunOrderlist = new ArrayList<ShareOrderBean>();
	/**
	 * Host activity cast in onCreateView, so this fragment must only be attached to a
	 * SunOrderActivity or the cast throws ClassCastException.
	 */
	private SunOrderActivity ct;
	private RotateAnimation loadingAnimation;
	private View loading;
	private TextView loadTextView;
	private SweetAlertDialog sweet;
	private boolean isLoading = false;
	private LinearLayout no_record_layout;
	private Button btn_no_record_back;
	/**
	 * 1-based page number sent as the "page" parameter; it always equals the last page requested.
	 */
	private int pageIndex = 1;// 当前页
	private Button back_top;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_exchange_history_listview,
				null);
		no_record_layout = (LinearLayout) rootView
				.findViewById(R.id.no_record_layout);
		btn_no_record_back = (Button) rootView
				.findViewById(R.id.btn_no_record_back);
		ct = (SunOrderActivity) getActivity();
		// A single progress dialog is created here and reused by every getData call.
		sweet = new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);
		back_top = (Button) rootView.findViewById(R.id.back_top);
		init();

		return rootView;
	}

	private void init() {
		alv = (AutoListView) rootView.findViewById(R.id.content_view);

		initListView();
	}

	private void initListView() {
		// The adapter keeps this same list instance; getData mutates it in place and then
		// notifies, so sunOrderlist must never be reassigned.
		sunOrderadapter = new SunOrderadapter(ct, sunOrderlist, 1);
		sunOrderadapter
				.setOnIntListerner(new SunOrderadapter.OnInputListerner() {
					public void pumpKeyBox(int index) {
						// Forwards the index reported by the adapter's input callback to the
						// activity's keyboard handling.
						ct.changeKeyBoard(index);
					};
				});
		alv.setAdapter(sunOrderadapter);
		alv.setOnRefreshListener(MyShareOrderListFragment.this);
		alv.setOnLoadListener(MyShareOrderListFragment.this);
		alv.setButton(back_top);
		back_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setListViewPos(0);
			}
		});
		// The first load is issued as a refresh, so getResult resets pageIndex to 1.
		getData(0);
	}

	// 下拉刷新
	public void onRefresh() {
		getData(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadmore_layout:
			if (!isLoading) {
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(loadingAnimation);
				loadTextView.setText(R.string.loading);
				isLoading = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param what
	 *            what 0 表示刷新 1 表示加载更多
	 */
	public void getData(final int what) {
		// The isShowing guard keeps overlapping requests from calling show a second time.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				try {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					// 如果是请求空或者请求出错
					if (StringUtil.isEmpty(result)) {
						completeFailed(what);
						Toast.makeText(ct, "服务端异常", Toast.LENGTH_SHORT).show();
					} else {
						JSONObject jsonObject = new JSONObject(result);
						// 状态码
						int code = jsonObject.getInt("code");

						// Any non-200 code ends the pending refresh or load indicator, and for
						// load-more it also undoes the page increment; code 201 additionally swaps
						// the list for the empty-record layout.
						if (code != 200) {
							completeFailed(what);
						}
						if (code == 200) {
							JSONObject dataJson = jsonObject
									.getJSONObject("data");
							// The list arrives as a JSON string nested under data.data, so it is
							// parsed separately with Gson; the TypeToken keeps the element type
							// ShareOrderBean.
							ArrayList<ShareOrderBean> shareOrderBeans = new Gson()
									.fromJson(
											dataJson.getString("data"),
											new TypeToken<ArrayList<ShareOrderBean>>() {
											}.getType());

							alv.setVisibility(View.VISIBLE);
							no_record_layout.setVisibility(View.GONE);

							// 0 replaces the list and anything else appends. For example, a
							// refresh returns 10 items for page 1, then onLoad requests page 2 and
							// its items are added after them.
							if (what == 0) {
								alv.onRefreshComplete();
								sunOrderlist.clear();
								sunOrderlist.addAll(shareOrderBeans);
							} else {
								alv.onLoadComplete();
								sunOrderlist.addAll(shareOrderBeans);
							}

							alv.setResultSize(shareOrderBeans.size());
							sunOrderadapter.notifyDataSetChanged();
						} else if (code == 201) {
							alv.setVisibility(View.GONE);
							no_record_layout.setVisibility(View.VISIBLE);
							btn_no_record_back
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											ct.finish();
										}
									});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				if (what == 0) {
					// The reset happens here, at request time, so every refresh asks for page 1
					// whatever was loaded before.
					pageIndex = 1;
				}
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				paras.add(new Pair("page", pageIndex + ""));
				return HttpEntity.doPostLocal("index.php?r=pshaidan/my", paras);
			}

		});
	}

	// 加载更多
	public void onLoad() {
		// Incremented before the request; if it fails, completeFailed decrements it again, e.g.
		// page 2 loaded → request page 3 fails → back to 2.
		pageIndex++;
		getData(1);
	}

	private void completeFailed(int what) {
		if (what == 0) {
			alv.onRefreshComplete();
		} else {
			alv.onLoadComplete();
			pageIndex--;
		}
	}

	// 返回顶部
	public void setListViewPos(int pos) {
		// Uses smoothScrollToPosition from API level 8 upward and an instant setSelection below
		// that.
		if (Build.VERSION.SDK_INT >= 8) {
			alv.smoothScrollToPosition(pos);
		} else {
			alv.setSelection(pos);
		}
	}

}
