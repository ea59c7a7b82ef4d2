/*
 * Lists the user's collected commodities in a paged pull-to-refresh grid. Items are fetched 20 at
 * a time from the collect-list endpoint and each page is appended to brandinfos behind
 * BrandInfoAdapter. The paging state (pageIndex, pageSize, recordCount) decides whether pulling up
 * at the end loads more or disables pulling. After the first page loads, a top right "清空" button
 * opens a confirm dialog that sends a delete-all request. The init, empty and no-net panels are
 * toggled to reflect loading, empty and network state.
 */
package com.obtabex.marketmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.TipDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.BrandInfoAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.BrandInfo;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommodityCollectActivity extends Parent {
	@ViewInject(R.id.rb_collect_list_shop)
	RadioButton rb_shop;
	@ViewInject(R.id.rb_collect_list_commodity)
	RadioButton rb_commodity;
	@ViewInject(R.id.lin_bottom_collected)
	LinearLayout lin_bottom;
	@ViewInject(R.id.lin_collect_list_no_net)
	LinearLayout lin_net;
	@ViewInject(R.id.lin_collect_list_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.lin_collect_list_init)
	LinearLayout lin_init;
	@ViewInject(R.id.collectlist_refresh_list)
	PullToRefreshListView list;
	@ViewInject(R.id.collectlist_refresh_grid)
	PullToRefreshGridView grid;

	@ViewInject(R.id.tv_collect_list_empty)
	TextView tv_empty;
	@ViewInject(R.id.group_collect_list)
	RadioGroup group_list;
	@ViewInject(R.id.tv_collected_top_only)
	TextView top_only;
	@ViewInject(R.id.tv_collected_top_txt)
	TextView top_txt;
	@ViewInject(R.id.view_collected_bottom)
	View view_bottom;
	@ViewInject(R.id.btn_collect_list_no_net)
	Button btn_net;

	private SweetAlertDialog sweet;
	private Dialog tip;

	/**
	 * Used both as the on-screen label and as the value passed to setTag.
	 */
	private String Tag = "商品收藏";

	@OnClick(R.id.btn_collect_list_go_index)
	void do2Index(View v) {
		AppManager.getAppManager().back2Index();
	}

	/**
	 * Retry after a network failure clears the loaded items and restarts from page 1, so earlier
	 * items are not appended twice.
	 */
	@OnClick(R.id.btn_collect_list_no_net)
	void checkNoNet(View v) {
		brandinfos.clear();
		pageIndex = 1;
		getGridData();
	}

	@OnClick(R.id.lin_bottom_collected)
	void toTop(View v) {
		grid.getRefreshableView().setSelection(0);
	}

	@OnRadioGroupCheckedChange(R.id.group_collect_list)
	void checkedChange(RadioGroup group, int checkedId) {
		// The shop tab has no fetch of its own here, so it always shows the shop empty text.
		if (checkedId == R.id.rb_collect_list_shop) {
			lin_init.setVisibility(View.GONE);
			lin_empty.setVisibility(View.VISIBLE);
			tv_empty.setText(R.string.txt_collect_list_shop_empty);
			lin_net.setVisibility(View.GONE);
		} else if (checkedId == R.id.rb_collect_list_commodity) {
			tv_empty.setText(R.string.txt_collect_list_commodity_empty);
			// Returning to the commodity tab reuses items already loaded and only fetches when
			// none are loaded.
			if (brandinfos.size() != 0) {
				lin_empty.setVisibility(View.GONE);
				lin_init.setVisibility(View.GONE);
				lin_net.setVisibility(View.GONE);
			} else {
				getGridData();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// After the base back handling, it broadcasts the "com.action.login" action and sets
		// view_fresh true and data_fresh false.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setAction("com.action.login");
		sendBroadcast(intent);
		TyhcApplication.view_fresh = true;
		TyhcApplication.data_fresh = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_collect);
		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		// Only pull-up at the end is enabled; the pull-down handler below is empty.
		grid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// More pages exist while recordCount exceeds the items covered so far. With
				// recordCount 45 and pageSize 20, pages 2 (45 > 20) and 3 (45 > 40) load, then 45
				// > 60 fails and pulling is disabled.
				if (recordCount > pageIndex * pageSize) {
					pageIndex++;
					getGridData();
				} else {
					grid.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		});
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// The adapter holds the same brandinfos list, so appending to it and calling
		// notifyDataSetChanged updates the grid.
		adapter = new BrandInfoAdapter(this, brandinfos,3);
		grid.setAdapter(adapter);
		grid.setOnScrollListener(new LvScrollEvent());
		TipDialog td = new TipDialog();
		tip = td.getDialog(this);
		td.setTipMsg("确认清空收藏吗?");
		// Confirming closes the dialog before the delete-all request is sent.
		td.setConfirmListener(new View.OnClickListener() {
			public void onClick(View v) {
				tip.dismiss();
				deleteCommodity();
			}
		});
		// Read before the first fetch, so setRightButton has the colour ready when the first page
		// arrives.
		blackColor = getResources().getColor(R.color.black);
		getGridData();
	}

	/**
	 * When scrolling stops at the last item, this either triggers a refresh for the next page or
	 * disables pulling. While scrolled past item 7, it shows a position counter in the bottom bar.
	 */
	private class LvScrollEvent implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// State 0 is idle. Each time scrolling stops, the counter is reset to the "顶部" label
			// and the top icon.
			case 0:
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (recordCount > pageIndex * pageSize) {
						grid.setRefreshing();
					} else {
						grid.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}
				view_bottom.setVisibility(View.GONE);
				top_only.setBackgroundResource(R.drawable.icon_top_only_normal);

				top_only.setText("");
				top_txt.setText("顶部");
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// From the seventh item on, the bar shows a position and the loaded total. For
			// example, firstVisibleItem 8 with 6 items visible shows 12 over brandinfos.size().
			if (firstVisibleItem >= 7) {
				lin_bottom.setVisibility(View.VISIBLE);
				view_bottom.setVisibility(View.VISIBLE);
				top_only.setText("" + (firstVisibleItem + visibleItemCount - 2));
				top_only.setBackgroundResource(0);
				top_txt.setText(brandinfos.size() + "");
			} else {
				lin_bottom.setVisibility(View.GONE);
				view_bottom.setVisibility(View.GONE);
			}
		}
	}

	private BrandInfoAdapter adapter;

	protected int recordCount;
	private List<BrandInfo> brandinfos = new ArrayList<BrandInfo>();
	protected int pageIndex = 1;
	protected int pageSize = 20;

	/**
	 * Shows the progress dialog, and on page 1 the init panel, then posts userId, pageIndex and
	 * pageSize. Callers set pageIndex before calling, and each reply is appended to brandinfos.
	 */
	protected void getGridData() {
		sweet.show();
		if (pageIndex == 1) {
			lin_init.setVisibility(View.VISIBLE);
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				sweet.dismiss();
				grid.onRefreshComplete();
				// 数据未取到
				if (StringUtil.isNullOrEmpty(result)) {
					lin_init.setVisibility(View.GONE);
					String msg;
					if (TyhcApplication.getInstance().isNetConnected()) {
						lin_empty.setVisibility(View.VISIBLE);
						lin_net.setVisibility(View.GONE);
						msg = "服务器无响应，请稍候";
					} else {// 网络不给力
						lin_empty.setVisibility(View.GONE);
						lin_net.setVisibility(View.VISIBLE);
						msg = "网络中断，请稍后重试";
					}
					showToast(msg);
				}
				try {
					JSONObject js = new JSONObject(result);
					lin_init.setVisibility(View.GONE);
					lin_net.setVisibility(View.GONE);
					// Only a reply containing "recordCount" is read as a page; any other reply
					// leaves the list unchanged.
					if (result.contains("recordCount")) {
						recordCount = js.getInt("recordCount");
						Gson gson = new Gson();
						List<BrandInfo> bis = gson.fromJson(js.getString("products"), new TypeToken<ArrayList<BrandInfo>>() {
						}.getType());
						// A non-empty page is appended and the pull mode is recomputed with the
						// same recordCount rule as the pull-up handler; an empty page shows the
						// empty panel.
						if (bis.size() != 0) {
							brandinfos.addAll(bis);
							adapter.notifyDataSetChanged();
							if (recordCount > pageIndex * pageSize) {
								grid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							} else {
								grid.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							setRightButton();
							lin_empty.setVisibility(View.GONE);
						} else {
							lin_empty.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("pageIndex", pageIndex + ""));
				paras.add(new Pair("pageSize", pageSize + ""));
				return HttpEntity.doPostLocal("/app/Collect/CollectList", paras);
			}
		});
	}

	private int blackColor;

	/**
	 * Only the first page installs the "清空" button, so later pages do not register it again.
	 */
	private void setRightButton() {
		if (pageIndex == 1) {
			setRightLabel("清空");
			setRightTxtColor(blackColor);
			setRightImg(0);
			setTopRightBtnSatate(View.VISIBLE, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tip.show();
				}
			});
		}
	}

	/**
	 * Sends isDeleteAll=1 for the current user. On state 1 the local list is cleared and the empty
	 * panel shown; otherwise a failure toast appears.
	 */
	private void deleteCommodity() {
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				sweet.dismiss();
				/**
				 * 数据未取到
				 */
				if (StringUtil.isNullOrEmpty(result)) {
					String msg;
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {// 网络不给力
						msg = "网络中断，请稍后重试";
					}
					showToast(msg);
				}
				try {
					JSONObject js = new JSONObject(result);
					if (js.getInt("state") == 1) {
						showToast("清空成功");
						brandinfos.clear();
						adapter.notifyDataSetChanged();
						setLinEmpty();
					} else {
						showToast("清空失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("isDeleteAll", "1"));
				return HttpEntity.doPostLocal("/app/Collect/DeleteCollect", paras);
			}

		});

	}

	/**
	 * Leaves only the empty panel visible by hiding the init and no-net panels.
	 */
	public void setLinEmpty() {
		lin_init.setVisibility(View.GONE);
		lin_net.setVisibility(View.GONE);
		lin_empty.setVisibility(View.VISIBLE);
	}
}
