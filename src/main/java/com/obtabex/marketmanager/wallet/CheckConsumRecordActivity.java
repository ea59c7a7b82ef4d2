/*
 * Shows the user's consumption history as a paged, pull-to-refresh list. onCreate injects the
 * views, binds the adapter to the shared list and calls initData, which either shows the
 * no-network panel or starts getListData. getListData hands HandleAsync a listener whose getResult
 * posts pageIndex, pageSize and the user id, and whose parse appends the returned records, toggles
 * the load-more footer and switches among the loading, empty and no-network panels. Pull-down
 * refresh resets to page 1 and clears the list, and load-more advances pageIndex only while
 * records remain, so rows accumulate page by page.
 */
package com.obtabex.marketmanager.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ConsumRecord;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGANormalRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.wallet.adpter.ConsumRecordAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckConsumRecordActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {
	@ViewInject(R.id.rl_expendlist_listview_refresh)
	BGARefreshLayout mRefreshLayout;
	@ViewInject(R.id.expendlist_refresh_list)
	ListView lv;
	ConsumRecordAdapter adapter;
	@ViewInject(R.id.lin_account_info_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.lin_account_info_init)
	LinearLayout lin_init;
	@ViewInject(R.id.lin_account_info_no_net)
	LinearLayout lin_net;
	@ViewInject(R.id.btn_account_info_no_net)
	Button btn_net;

	private Dialog dialog;

	private String Tag = "历史消费";
	/**
	 * Page numbers are 1-based; pageIndex * pageSize is compared with the server's recordCount to
	 * decide whether more pages exist.
	 */
	protected int pageIndex = 1;
	protected int pageSize = 20;
	/**
	 * Passed to the adapter, so every change here is followed by notifyDataSetChanged.
	 */
	private List<ConsumRecord> list = new ArrayList<ConsumRecord>();
	protected int recordCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_consum_record);
		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		// Fills the annotated fields; it has to run before the adapter is bound and before
		// initData touches the panels.
		ViewUtils.inject(this);
		adapter = new ConsumRecordAdapter(this, list);
		lv.setAdapter(adapter);
		// A single progress dialog serves every request.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}

	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		// Load-more stays hidden until a response reports more records than the pages loaded so
		// far.
		mRefreshLayout.setLoadMoreVisiable(false);
		BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(this, false);
		bgaNormalRefreshViewHolder.setRefreshingText("加载中");
		bgaNormalRefreshViewHolder.setReleaseRefreshText("释放刷新");
		bgaNormalRefreshViewHolder.setPullDownRefreshText("下拉刷新");
		mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);

	}
	
	private void initData() {
		initRefreshLayout();
		if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_init.setVisibility(View.GONE);
			lin_net.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
		} else {
			getListData();
		}

	}

	protected void getListData() {
		// The guard avoids re-showing the dialog when a refresh gesture starts another request
		// while it is up.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		lin_init.setVisibility(View.VISIBLE);
		lin_net.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Both are ended on every response, because the same request serves the first
				// load, refresh and load-more.
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				// An empty result counts as a failure, and the current network state decides
				// between the empty and no-network panels.
				if (StringUtil.isNullOrEmpty(result)) {
					lin_init.setVisibility(View.GONE);
					if (TyhcApplication.getInstance().isNetConnected()) {
						lin_net.setVisibility(View.GONE);
						lin_empty.setVisibility(View.VISIBLE);
					} else {
						lin_net.setVisibility(View.VISIBLE);
						lin_empty.setVisibility(View.GONE);
					}
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						// State 0 only shows the mapped error message; no panel changes, so the
						// loading panel stays visible.
						if (state == 0) {
							showToast(Constant.getErrorByCode(getApplicationContext(),
									json.getString("error_code")));
						} else if (result.contains("expendlist")) {
							recordCount = json.getInt("recordCount");
							if (recordCount == 0) {
								lin_net.setVisibility(View.GONE);
								lin_init.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
							} else {
								// For example, with recordCount 45 and pageSize 20: page 1 gives
								// 45 > 20 and shows load-more, while page 3 gives 45 > 60, which
								// is false, and hides it.
								if (recordCount > pageSize * pageIndex) {
									mRefreshLayout.setLoadMoreVisiable(true);
								} else {
									mRefreshLayout.setLoadMoreVisiable(false);
								}

								ArrayList<ConsumRecord> os = new Gson().fromJson(
										json.getString("expendlist"), new TypeToken<ArrayList<ConsumRecord>>() {
										}.getType());

								if (os.size() != 0) {
									// Appends, so pages accumulate; only a pull-down refresh
									// clears the list.
									list.addAll(os);
									// a null entry marks the end of the list for the adapter
									if (!mRefreshLayout.getLoadMoreVisiable()) {
										list.add(null);
									}
									adapter.notifyDataSetChanged();

									lin_empty.setVisibility(View.GONE);
								}

								lin_net.setVisibility(View.GONE);
								lin_init.setVisibility(View.GONE);
							}

						}

					} catch (Exception e) {
						// Malformed JSON or a missing key is caught and only printed, leaving the
						// panels as they were.
						e.printStackTrace();
					}
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("pageIndex", pageIndex + ""));
				paras.add(new Pair("pageSize", pageSize + ""));
				// The user id comes from the application's static userbean, which is dereferenced
				// here and must be set.
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=payinterface/consumingrecords", paras);
			}
		});

	}

	@OnClick(R.id.btn_account_info_no_net)
	void doClick(View v) {
		// Retry from the no-network panel reissues the current page.
		getListData();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

		// Reset before the request so the new first page replaces the old rows instead of
		// following them.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getListData();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Same test as in parse: with pageIndex 2, pageSize 20 and recordCount 45, 40 < 45 loads
		// page 3; at page 3, 60 ≥ 45 and the footer is simply closed.
		if (pageIndex * pageSize < recordCount) {
			pageIndex += 1;
			getListData();
		} else {
			mRefreshLayout.setLoadMoreVisiable(false);
			mRefreshLayout.endLoadingMore();
		}
	}

}
