/*
 * Shows the logged-in user's Tiemo items in a pull-to-refresh list, in either an apply mode or a
 * view-after-sales mode, and sends a tapped item to the matching next screen. onCreate reads the
 * repairType and return extras and picks a mode through selectService, which stores isSelectApply
 * and calls getData. getData runs a HandleAsync task: its getResult posts the user id, a filter
 * and repairType, and its parse rebuilds tiemosList from the JSON reply and toggles the
 * empty-state views. onResume and the refresh delegate both go back through selectService with the
 * current mode, so each refresh re-queries with the same filter.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.MyTiemoAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.Tiemo;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择贴膜      保修
 */
public class SelectMoServiceActivity extends Parent implements
		BGARefreshLayout.BGARefreshLayoutDelegate {

	@ViewInject(R.id.btn_empty_action)
	Button btn_empty_action;
	@ViewInject(R.id.iv_apply_select_state)
	ImageView iv_apply_select_state;
	@ViewInject(R.id.iv_search_select_state)
	ImageView iv_search_select_state;

	@ViewInject(R.id.lin_apply_mo_service)
	LinearLayout lin_apply_mo_service;
	@ViewInject(R.id.lin_search_mo_service)
	LinearLayout lin_search_mo_service;
	@ViewInject(R.id.lin_empty)
	LinearLayout lin_empty;

	@ViewInject(R.id.line_left)
	View line_left;
	@ViewInject(R.id.line_right)
	View line_right;

	@ViewInject(R.id.lv_mos)
	ListView lv_mos;

	@ViewInject(R.id.tv_empty)
	TextView tv_empty;
	@ViewInject(R.id.tv_tag)
	TextView tv_tag;

	/**
	 * Progress dialog that getData shows before a list request and parse dismisses when the reply
	 * arrives.
	 */
	private SweetAlertDialog sweet;

	/**
	 * The adapter is built on this same list, so parse clears and refills it in place and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<Tiemo> tiemosList = new ArrayList<Tiemo>();

	private MyTiemoAdapter tiemoAdapter;
	@ViewInject(R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;

	/**
	 * getResult reads this to choose the filter sent to the server, and parse reads it to choose
	 * the empty-state text and button.
	 */
	private boolean isSelectApply = true;// 是否是选择申请页面，true为申请页面，false为查询页面

	@ViewInject(R.id.lin_line)
	LinearLayout lin_line;
	@ViewInject(R.id.lin_select)
	LinearLayout lin_select;

	/**
	 * When the "return" extra is true, the mode tabs are hidden, and tapping an item whose
	 * fix_used is "2" sends its tcode back to the caller instead of opening AfterSalesActivity.
	 */
	private boolean isReturn;// 是否返回到前页

	/**
	 * "1" and "2" start in apply mode and "3" in view mode; the value also goes with every list
	 * request and decides where an item tap leads.
	 */
	private String repairType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mo_service);
		setTopRightImg(0, null);
		// Injection has to run after setContentView and before selectService below, which uses the
		// injected views.
		ViewUtils.inject(this);
		repairType = getIntent().getStringExtra("repairType");

		// The dialog is created before the mode checks because selectService calls getData, which
		// shows it.
		sweet = new SweetAlertDialog(SelectMoServiceActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);

		isReturn = getIntent().getBooleanExtra("return", false);

		// The three checks are independent; with any other or missing repairType none of them
		// calls selectService, and the list loads only through initView, getNoticeBundle or the
		// refresh started in onResume.
		if ("2".equals(repairType)) {
			setTitle("上门维修");
			setLabel("上门维修");
			setTag("上门维修");
			selectService(true);
		}
		if("3".equals(repairType)){
			setTitle("查看售后");
			setLabel("查看售后");
			setTag("查看售后");
			selectService(false);
		}
		if ("1".equals(repairType)) {
			setTitle("申请售后");
			setLabel("申请售后");
			setTag("申请售后");
			selectService(true);
		}

		if (isReturn) {
			lin_select.setVisibility(View.GONE);
			lin_line.setVisibility(View.GONE);
		}

		// Each selectService call sends its own request, so a launch from a notification can issue
		// several list requests in a row.
		initView();
		getNoticeBundle();
		readNotice();

	}

	/**
	 * 通知进入界面判断
	 */
	private void getNoticeBundle() {
		// Only the after-sales status-change notification state is handled: a logged-out user is
		// sent to login, and a logged-in user is switched to view mode.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String state = bundle.getString("state");
				if ("售后申请状态变更".equals(state)) {
					if (TyhcApplication.userbean == null) {
						Intent intent2 = new Intent(this, LoginActivity.class);
						startActivity(intent2);
					} else {
						selectService(false);
					}
				}
			}
		}
	}

	public void readNotice() {

		// No request is made when no user is logged in, because getResult reads the user id from
		// userbean.
		if (TyhcApplication.userbean != null) {
			HandleAsync handler = new HandleAsync();
			handler.excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					if (!StringUtil.isNullOrEmpty(result)) {
						try {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("code");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					List<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", TyhcApplication.userbean
							.getUserId() + ""));
					return HttpEntity.doPostLocal("index.php?r=nmsg/clicknewcs",
							paras);
				}
			});
		}
	}

	private void initRefreshLayout() {
		// The delegate receives pull-to-refresh callbacks; load-more is hidden because the server
		// list is fetched whole each time.
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setLoadMoreVisiable(false);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(
				this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	private void initView() {

		boolean has_notice = getIntent().getBooleanExtra("has_notice", false);

		// A has_notice launch switches to view mode, which triggers another getData call.
		if (has_notice) {
			selectService(false);
		}
		tiemoAdapter = new MyTiemoAdapter(tiemosList, SelectMoServiceActivity.this,1);
		lv_mos.setAdapter(tiemoAdapter);
		lv_mos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes tiemosList directly, which matches the adapter because both
				// share the same list.
				Tiemo mo = tiemosList.get(position);
				if (!"2".equals(mo.getFix_used())) { // fix_used为2时不进入申请流程，而是进入售后页面查看状态
					// countdown has to be an integer string; a value such as "0" or "-3" means the
					// warranty has run out and only shows the toast.
					if (Integer.parseInt(mo.getCountdown()) > 0) {
						Intent intent = new Intent();
						// Here repairType is read again from the intent. "2" goes to
						// GoRepairActivity, any other value except "3" goes to the web agreement
						// page, and "3" sets no target.
						if ("2".equals(getIntent().getStringExtra("repairType"))) {
							intent.setClass(SelectMoServiceActivity.this,
									GoRepairActivity.class);
						} else if (!"3".equals(repairType)) {
							intent.setClass(SelectMoServiceActivity.this,
									WebClientActivity.class);
							intent.putExtra("url",
									MyConfig.ImgUrl + "aftersell_agrement.html");
							intent.putExtra("repairType", repairType);
							intent.putExtra("webTag", "手机换屏风险客户确认书 ");
							intent.putExtra("isConfirm", true);
							intent.putExtra("name", mo.getName());
						}
						intent.putExtra("tcode", mo.getTcode());
						intent.putExtra("motype", mo.getType());
						// With repairType "3" no component was set, so nothing starts and the
						// tcode and motype extras are dropped.
						if (intent.getComponent() != null) {
							startActivity(intent);
						}
					} else {
						showToast("您购买的贴膜保修服务已过保修期，无法申请保修！");
					}

				} else {
					// In return mode the caller receives the tcode with result code 131 and this
					// screen closes.
					if (getIntent().getBooleanExtra("return", false)) {
						Intent data = new Intent();
						data.putExtra("tcode", mo.getTcode());
						setResult(131, data);
						finish();

					} else {
						Intent intent = new Intent(
								SelectMoServiceActivity.this,
								AfterSalesActivity.class);

						intent.putExtra("tcode", mo.getTcode());
						intent.putExtra("motype", mo.getType());
						intent.putExtra("id", "");

						startActivity(intent);
					}
				}
			}
		});
		lin_apply_mo_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectService(true);
			}
		});
		lin_search_mo_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectService(false);
			}
		});

		// Request code 100 links this request to the @PermissionSuccess and @PermissionFail
		// methods below.
		btn_empty_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看临近门店：
				PermissionGen.needPermission(SelectMoServiceActivity.this, 100,
						new String[] { "android.permission.ACCESS_FINE_LOCATION" });
			}
		});

		initRefreshLayout();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Passing the result to PermissionGen lets it call whichever annotated method matches
		// request code 100.
		PermissionGen.onRequestPermissionsResult(this, requestCode,
				permissions, grantResults);
	}

	/**
	 * Runs once fine location is granted, and opens the map screen for nearby stores.
	 */
	@PermissionSuccess(requestCode = 100)
	public void openCamera() {
		Intent intent = new Intent(SelectMoServiceActivity.this,
				SearchMapActivity.class);
		startActivity(intent);
	}

	@PermissionFail(requestCode = 100)
	public void failOpenCamera() {
		Toast.makeText(SelectMoServiceActivity.this,
				"定位权限获取失败，请进入设置-应用管理界面手动开启定位权限", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 申请服务和查询服务的选择选项设置
	 * 
	 * @param isSelected
	 *            true为申请服务，false为查询服务。
	 */
	public void selectService(boolean isSelected) {
		// The mode is stored before getData because getResult and parse read it later, when the
		// request runs.
		isSelectApply = isSelected;
		if (isSelected) {
			line_left.setVisibility(View.VISIBLE);
			line_right.setVisibility(View.INVISIBLE);
			tv_tag.setText("请选择贴膜");
			iv_apply_select_state.setImageResource(R.drawable.icon_applytag_selected);// 申请被选中
			iv_search_select_state.setImageResource(R.drawable.icon_searchtag_unselected);// 查询没被选中
		} else {
			line_left.setVisibility(View.INVISIBLE);
			line_right.setVisibility(View.VISIBLE);
			tv_tag.setText("申请售后中的贴膜");
			// Only view mode changes the title and label; apply mode keeps whatever onCreate set.
			setTitle("查看售后");
			setLabel("查看售后");
			iv_apply_select_state.setImageResource(R.drawable.icon_applytag_unselected);
			iv_search_select_state.setImageResource(R.drawable.icon_searchtag_selected);
		}

		getData();
	}

	public void getData() {
		// Without a user nothing is requested, but both refresh indicators are stopped so a pull
		// does not spin forever.
		if (TyhcApplication.userbean == null) {
			mRefreshLayout.endLoadingMore();
			mRefreshLayout.endRefreshing();
		} else {
			if (!sweet.isShowing() && sweet != null)
				sweet.show();
			HandleAsync handler = new HandleAsync();
			handler.excute(new HandleAsync.Listener() {
				private int state;
				private JSONObject obj;

				@Override
				public void parse(String result) {
					// Indicators and the dialog are cleared first, so they end even when the reply
					// is empty or fails to parse.
					mRefreshLayout.endLoadingMore();
					mRefreshLayout.endRefreshing();

					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					// An empty reply leaves the list and the views as they were.
					if (!StringUtil.isNullOrEmpty(result)) {
						Log.i("贴膜", "贴膜+" + result);
						JSONArray jsonAddressList = new JSONArray();
						Tiemo tiemo;

						try {
							obj = new JSONObject(result);
							state = obj.getInt("state");

							// The list is cleared before the state check, so a reply whose state
							// is not 1 leaves it empty and the empty-state layout is shown below.
							tiemosList.clear();

							if (state == 1) {
								jsonAddressList = obj.getJSONArray("mos");
								if (jsonAddressList.length() > 0) {
									for (int i = 0; i < jsonAddressList.length(); i++) {
										JSONObject jsonObject = jsonAddressList
												.getJSONObject(i);
										// Each item is parsed in its own try, so an item with a
										// missing key is skipped and the rest are kept; for
										// example, three items where the second lacks "name" add
										// two.
										try {
											tiemo = new Tiemo(
													jsonObject
															.getString("model"),
													jsonObject
															.getString("activate_date"),
													jsonObject
															.getString("countdown"),
													jsonObject
															.getString("addresse"),
													jsonObject
															.getString("tcode"),
													jsonObject
															.getString("Fix_used"),
													jsonObject
															.getString("state"),
													jsonObject
															.getString("apply_date"),
													jsonObject
															.getString("capacity"),
													jsonObject
															.getString("identify"),
													jsonObject.getInt("type"),
													jsonObject.getString("kind"),
													jsonObject.getString("name")
													);
											tiemosList.add(tiemo);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								tiemoAdapter.notifyDataSetChanged();
							} else {
								showToast(obj.getString("message"));
							}
							// The empty-state text depends on the mode; only apply mode offers the
							// nearby-store button.
							if (isSelectApply) {
								tv_empty.setText("您还没有贴膜喔，赶快去买一张吧！");
								tv_empty.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.icon_empty_tiemo_list, 0,
										0);
								btn_empty_action.setVisibility(View.VISIBLE);
								btn_empty_action.setText("查看附近门店");
							} else {
								tv_empty.setText("手机棒棒哒，还没有申请售后喔");
								tv_empty.setCompoundDrawablesWithIntrinsicBounds(
										0,
										R.drawable.icon_empty_apply_aftersell_list,
										0, 0);
								btn_empty_action.setVisibility(View.GONE);

							}

							// The list and the empty layout are swapped on every parsed reply,
							// using the rebuilt size.
							if (tiemosList.size() > 0) {
								mRefreshLayout.setVisibility(View.VISIBLE);
								lin_empty.setVisibility(View.GONE);
							} else {
								mRefreshLayout.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					List<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", TyhcApplication.userbean
							.getUserId() + ""));
					// The filter tells the server which set to return: items that can be applied
					// for, or items already in after-sales.
					if (isSelectApply) {
						paras.add(new Pair("filter", "申请保修"));
					} else {
						paras.add(new Pair("filter", "查看保修"));
					}
					paras.add(new Pair("repairType", repairType));

					return HttpEntity.doPostLocal("index.php?r=tiemolist/index",
							paras);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mRefreshLayout) {
			// Starting a refresh here calls onBGARefreshLayoutBeginRefreshing and then getData, so
			// the list reloads whenever the screen comes back, for example after returning from
			// AfterSalesActivity.
			mRefreshLayout.changeToRefreshing();
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// The refresh keeps the current mode and re-runs selectService, so the tab visuals are
		// reapplied and the request repeats.
		selectService(isSelectApply);
	}

	/**
	 * Left empty because initRefreshLayout hides load-more.
	 */
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

	}

}
