/*
 * Builds a form for requesting device exchanges, where each row pairs an original model and
 * quantity with a replacement model and quantity, and posts all rows with a shipping address and a
 * reason. On creation it fetches the brand-to-model list, which builds the two-wheel picker dialog
 * that each row's model fields open. The shared select_row and isSelectFront tell the dialog's OK
 * handler which row and side to fill, and quantities are totalled live into two summary views as
 * rows are edited. The address block is driven by the isSelect flag through
 * setSelectDefaultAddress, getDefaultAddress and setAddress, and reloads when the address screens
 * return or the add-address broadcast arrives. Submission needs a logged-in user, an address, no
 * partly filled row and at least one full one.
 */
package com.obtabex.marketmanager.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renvotec.view.wheelcity.OnWheelScrollListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.bean.PhoneModelBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.MyHandler;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请换货
 */
@SuppressLint("ResourceAsColor")
public class ApplyChangeOrderFrament extends Fragment implements
		View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

	private View rootView;
	private TextView tv_shopName;
	private TextView tv_select_default_address;
	private TextView tv_shipping_name;
	private TextView tv_shipping_phone;
	private TextView tv_shipping_detail;
	private TextView tv_address_edit;
	private TextView tv_address_delete;
	private TextView tv_add_more;
	private TextView tv_add_address;
	private LinearLayout lin_hasAddress, lin_add_address, lin_change_info,
			lin_row1;
	/**
	 * Address used for submission, editing and deletion; null means none is chosen, and the submit
	 * button refuses to proceed while it is null.
	 */
	private AddressBean ab;
	private Button btn_submit;
	private EditText et_reason; // 填写原因
	/** 显示更改须知布局 */
	private TextView tv_change_know, tv_explain, tv_front_num, tv_later_num;
	/** 刷新 */
	private BGARefreshLayout mRefreshLayout;
	/**
	 * Progress dialog shown only around deleteAddress's request.
	 */
	private SweetAlertDialog sweet;

	private AddAddressBroadcast receiver;
	/** 两个选择框 */
	private WheelView provinceWheel, cityWheel;
	private TextView btn_cancel;
	private TextView btn_ok;
	/**
	 * Brand and model picker, built in showCityChooseDialog once the model list arrives; until
	 * then tapping a model field does nothing, because the row handlers check it for null.
	 */
	private Dialog dialog;
	protected ArrayWheelAdapter cityAdapter;
	/**
	 * Position last given to a row: the three fixed rows use 0 to 2, and createRow pre-increments
	 * to give 3, 4 and so on, which keeps each RowHolder's pos equal to its index in rows.
	 */
	private int index = 2; // 用来标识行索引，需要递增
	/** 是否选择默认地址，false:没选择 true 已选择 */
	private boolean isSelect = false;
	/**
	 * Brand and model last confirmed in the picker, joined with a space into the chosen model
	 * field.
	 */
	String value1;
	String value2;
	/**
	 * Maps each brand name to its model list, filled from the gettype response.
	 */
	private Map<String, ArrayList<String>> phone = new HashMap<String, ArrayList<String>>();
	/**
	 * Brand names in response order; the left wheel shows them, and its positions index into this
	 * list.
	 */
	private List<String> brands = new ArrayList<String>();
	/**
	 * Models of the brand currently on the left wheel; replaced when the left wheel stops, and
	 * read by the OK handler at the right wheel's position.
	 */
	private List<String> models = new ArrayList<String>();
	/**
	 * One holder per exchange row, looked up by the holder's pos.
	 */
	List<RowHolder> rows = new ArrayList<RowHolder>();
	/**
	 * Row the picker will fill, set by a model-field tap before the dialog opens.
	 */
	private int select_row = 2;
	/**
	 * True when the picker was opened from an original-model field, false for a replacement-model
	 * field.
	 */
	private boolean isSelectFront = false;

	/**
	 * Valid rows collected by submitInfo and serialized into the goods parameter.
	 */
	ArrayList<ChangeGoodItem> goodItems = new ArrayList<ChangeGoodItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_apply_change_goods, null);
		// The model-list request starts before the views are bound; the receiver registered below
		// is removed in onDestroy.
		getdata();
		initView();
		receiver = new AddAddressBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.add.address");
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		tv_shopName = (TextView) rootView.findViewById(R.id.tv_shopName); // 店铺名字
		tv_select_default_address = (TextView) rootView
				.findViewById(R.id.tv_select_default_address);// 收货人信息标题
		tv_shipping_name = (TextView) rootView
				.findViewById(R.id.tv_shipping_name);// 收货人名字
		tv_shipping_phone = (TextView) rootView
				.findViewById(R.id.tv_shipping_phone); // 收货人电话
		tv_shipping_detail = (TextView) rootView
				.findViewById(R.id.tv_shipping_detail);// 收货地址详情
		tv_address_edit = (TextView) rootView.findViewById(R.id.tv_address_edit);// 修改收货地址
		tv_address_delete = (TextView) rootView
				.findViewById(R.id.tv_address_delete);// 删除收货地址

		lin_hasAddress = (LinearLayout) rootView
				.findViewById(R.id.lin_hasAddress);// 有收货人信息
		lin_add_address = (LinearLayout) rootView
				.findViewById(R.id.lin_add_address); // 没收货地址，填写地址
		tv_add_address = (TextView) rootView.findViewById(R.id.tv_add_address);

		sweet = new SweetAlertDialog(getActivity(),
				SweetAlertDialog.PROGRESS_TYPE);
		tv_change_know = (TextView) rootView
				.findViewById(R.id.tv_change_know); // 更改须知
		tv_explain = (TextView) rootView.findViewById(R.id.tv_explain); // 更改须知详细
		tv_front_num = (TextView) rootView.findViewById(R.id.tv_front_num); // 总此机型申请数，原机型
		tv_later_num = (TextView) rootView.findViewById(R.id.tv_later_num);// 总此机型申请数，换成机型

		tv_add_more = (TextView) rootView.findViewById(R.id.tv_add_more); // 更多换货项

		mRefreshLayout = (BGARefreshLayout) rootView
				.findViewById(R.id.rl_refresh_view);

		lin_change_info = (LinearLayout) rootView
				.findViewById(R.id.lin_change_info);

		/**
		 * 行
		 */
		lin_row1 = (LinearLayout) rootView.findViewById(R.id.lin_row1);
		// Binds the three rows present in the layout, reusing lin_row1 as a temporary, and adds
		// each to rows in the same order as its pos.
		RowHolder rowHolder = new RowHolder(lin_row1, 0);
		rows.add(rowHolder);
		rowHolder.initView();

		lin_row1 = (LinearLayout) rootView.findViewById(R.id.lin_row2);
		rowHolder = new RowHolder(lin_row1, 1);
		rows.add(rowHolder);
		rowHolder.initView();

		lin_row1 = (LinearLayout) rootView.findViewById(R.id.lin_row3);
		rowHolder = new RowHolder(lin_row1, 2);
		rows.add(rowHolder);
		rowHolder.initView();

		et_reason = (EditText) rootView.findViewById(R.id.et_reason); // 原因

		btn_submit = (Button) rootView.findViewById(R.id.btn_submit); // 提交按钮

		tv_add_more.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_change_know.setOnClickListener(this);
		lin_add_address.setOnClickListener(this);
		tv_address_edit.setOnClickListener(this);
		tv_address_delete.setOnClickListener(this);
		tv_select_default_address.setOnClickListener(this);

		initRefreshLayout();
	}

	/***
	 * 初始化下拉刷新控件
	 */
	private void initRefreshLayout() {
		// 设置下拉刷新和上拉加载控件
		mRefreshLayout.setDelegate(this);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(
				getActivity(), false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		// Only pull-to-refresh is used, and it re-runs getdata.
		mRefreshLayout.setLoadMoreVisiable(false);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit:
			// An address is required because the request sends its id.
			if (ab == null) {
				showToast("请选择收货地址！");
			} else {
				submitInfo(); // 提交信息
			}
			break;
		case R.id.tv_change_know: // 查看更改须知
			// Toggles the exchange notes between shown and hidden.
			if (tv_explain.getVisibility() == View.VISIBLE) {
				tv_explain.setVisibility(View.GONE);
			} else {
				tv_explain.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_add_more:
			createRow(); // 创建行
			break;
		case R.id.tv_select_default_address:
			setSelectDefaultAddress();
			break;
		case R.id.tv_address_edit:
			// Opens the address editor prefilled with the current address; a result of 111 for
			// request 110 makes onActivityResult fetch the default address again.
			Intent it = new Intent(getActivity(), AddAddressActivity.class);
			it.putExtra("state", 2);
			it.putExtra("addressId", ab.getAddressId());
			it.putExtra("name", ab.getConsignee());
			it.putExtra("phone", ab.getPhoneNum());
			it.putExtra("area", ab.getArea());
			it.putExtra("city", ab.getCity());
			it.putExtra("detail", ab.getDetailAddress());
			it.putExtra("post", ab.getPostalcode());
			it.putExtra("province", ab.getProvince());
			startActivityForResult(it, 110);
			break;
		case R.id.tv_address_delete:
			deleteAddress();
			break;
		case R.id.lin_add_address:
			// The prompt text records whether any address exists: 填写地址 opens the add screen with
			// request 110, otherwise the address list opens with request 200 so its pick comes
			// back as result 201.
			if ("填写地址".equals(tv_add_address.getText().toString())) {
				// 填写地址
				Intent intent = new Intent(getActivity(),
						AddAddressActivity.class);
				intent.putExtra("from", "兑换或抽奖商品选择地址");
				startActivityForResult(intent, 110);
			} else {// 选择地址
				Intent intent = new Intent(getActivity(),
						AddressManagerActivity.class);
				intent.putExtra("state", 1);
				intent.putExtra("from", "兑换或抽奖商品选择地址");
				startActivityForResult(intent, 200);
			}
			break;

		case R.id.shipping_city_choose_cancel:
			dialog.dismiss();
			break;
		case R.id.shipping_city_choose_ok:
			// Reads the brand and model at the two wheel positions and writes "brand model" into
			// row select_row on the side chosen by isSelectFront; clearing the compound drawables
			// removes the field's indicator, and the replacement side also turns red.
			value1 = brands.get(provinceWheel.getCurrentItem());
			value2 = models.get(cityWheel.getCurrentItem());
			RowHolder rowHolder = rows.get(select_row);
			if (isSelectFront) {
				rowHolder.tv_front_model.setText(value1 + " " + value2);
				rowHolder.tv_front_model.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, 0, 0);
			} else {
				rowHolder.tv_later_model.setText(value1 + " " + value2);
				rowHolder.tv_later_model.setTextColor(getResources().getColor(R.color.red));
				rowHolder.tv_later_model.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, 0, 0);
			}

			// Puts back the same holder object; its text views were already changed in place.
			rows.set(select_row, rowHolder);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	public void getdata() {

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// Both branches stop the refresh animation; the null check covers the callback
				// running before initView has bound the layout, since onCreateView calls getdata
				// first.
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("获取数据为空");
					if (mRefreshLayout != null) {
						mRefreshLayout.endLoadingMore();
						mRefreshLayout.endRefreshing();
					}
				} else {
					if (mRefreshLayout != null) {
						mRefreshLayout.endLoadingMore();
						mRefreshLayout.endRefreshing();
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {

							// On code 200 the data field holds a list of brands, each with its
							// model list; brands is rebuilt in that order, each brand's map entry
							// is overwritten, and the picker dialog is rebuilt from the new lists.
							List<PhoneModelBean> beans = new Gson()
									.fromJson(
											jsonObject.getString("data"),
											new TypeToken<List<PhoneModelBean>>() {
											}.getType());
							brands.clear();
							for (int i = 0; i < beans.size(); i++) {
								PhoneModelBean bean = beans.get(i);
								brands.add(bean.getBrandName());
								phone.put(bean.getBrandName(), bean.getType());
							}

							showCityChooseDialog(); // 显示品牌型号
						} else {
							// Any other code shows the server's message; JSON errors are only
							// printed.
							showToast(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Posts an empty parameter list.
				return HttpEntity.doPostLocal("index.php?r=nbarter/gettype",
						paras);
			}
		});

	}

	/**
	 * 显示品牌型号
	 */
	@SuppressWarnings("unchecked")
	void showCityChooseDialog() {
		// A new dialog is made on each call, so a refresh replaces the one the rows open.
		dialog = new Dialog(getActivity(), R.style.CloseDialogStyle);
		dialog.setContentView(R.layout.select_phone_model); // 设置布局

		dialog.setCancelable(true);

		provinceWheel = (WheelView) dialog.findViewById(R.id.shipping_region_province);
		cityWheel = (WheelView) dialog.findViewById(R.id.shipping_region_city);

		btn_ok = (TextView) dialog.findViewById(R.id.shipping_city_choose_ok);
		btn_cancel = (TextView) dialog
				.findViewById(R.id.shipping_city_choose_cancel);
		provinceWheel.setVisibleItems(4); // 设置可见条目数量
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				brands));

		// When the left wheel stops, the right wheel gets the new brand's models and is reset to
		// its first item, so its position cannot point past a shorter list.
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String provinceName = brands.get(provinceWheel.getCurrentItem());
				// Stores the chosen brand in a static field on MyHandler.
				MyHandler.provinceName = provinceName;
				models = phone.get(provinceName);

				cityAdapter = new ArrayWheelAdapter<String>(getActivity(),
						models);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.setCurrentItem(0); // 初始为0，防止切换城市时出错
			}
		});

		// Seeds the right wheel from the brand the left wheel starts on; this needs brands to hold
		// at least one entry.
		String provinceName = brands.get(provinceWheel.getCurrentItem());
		MyHandler.provinceName = provinceName;
		models = phone.get(provinceName);

		cityAdapter = new ArrayWheelAdapter<String>(getActivity(), models);
		cityWheel.setViewAdapter(cityAdapter);
		cityWheel.setCurrentItem(0); // 初始为0，防止切换城市时出错

		// The OK and cancel buttons route into this fragment's onClick.
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	/**
	 * 创建行
	 */
	private void createRow() {
		// Inserts the new row before the last three children of lin_change_info, right after the
		// existing rows. Example: with 7 children it goes in at position 4, and the totals loop
		// then covers children 1 to 4.
		int count = lin_change_info.getChildCount();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout tableRow = (LinearLayout) inflater.inflate(
				R.layout.item_change_goods_row, null);
		index++;
		RowHolder rowHolder = new RowHolder(tableRow, index);
		rows.add(rowHolder);
		rowHolder.initView();
		lin_change_info.addView(tableRow, count - 3);
	}

	/**
	 * 计算总原机数量
	 * 
	 * @return
	 */
	public int calFrontNum() {
		int num = 0;
		// Sums the original quantities of children 1 through childCount-4, so it expects one child
		// before the rows and three after, the layout createRow keeps; blank fields add nothing.
		for (int i = 1; i <= (lin_change_info.getChildCount() - 4); i++) {
			LinearLayout view = (LinearLayout) lin_change_info.getChildAt(i);
			EditText et_front_num = (EditText) view
					.findViewById(R.id.et_front_num);
			if (!StringUtil.isEmpty(et_front_num.getText().toString())) {
				num += StringUtil.toInt(et_front_num.getText().toString(), 0);
			}
		}
		return num;
	}

	/**
	 * 计算总换后机数量
	 * 
	 * @return
	 */
	public int calLaterNum() {
		int num = 0;
		// Same walk as calFrontNum, over the replacement quantity fields.
		for (int i = 1; i <= (lin_change_info.getChildCount() - 4); i++) {
			LinearLayout view = (LinearLayout) lin_change_info.getChildAt(i);
			EditText et_later_num = (EditText) view
					.findViewById(R.id.et_later_num);
			if (!StringUtil.isEmpty(et_later_num.getText().toString())) {
				num += StringUtil.toInt(et_later_num.getText().toString(), 0);
			}
		}
		return num;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 201 from the address list carries the chosen address as extra ab and shows it
		// directly; result 111 from the add or edit screen clears isSelect so
		// setSelectDefaultAddress takes its fetch branch.
		if (requestCode == 200 && resultCode == 201) {
			isSelect = false;
			ab = (AddressBean) data.getSerializableExtra("ab");
			setAddress(ab);
		} else if (requestCode == 110 && resultCode == 111) {
			isSelect = false;
			setSelectDefaultAddress();// 返回时意味着肯定有地址
		}
	}

	/**
	 * Binds one row's four inputs and remembers its pos, which equals its index in rows and is how
	 * the picker's OK handler finds the row.
	 */
	class RowHolder {
		private TextView tv_front_model;
		private TextView tv_later_model;
		private EditText et_front_num;
		private EditText et_later_num;
		private int pos; // 当前行对应的索引

		public RowHolder(View view, int pos) {
			et_front_num = (EditText) view.findViewById(R.id.et_front_num);
			et_later_num = (EditText) view.findViewById(R.id.et_later_num);
			tv_front_model = (TextView) view.findViewById(R.id.tv_front_model);
			tv_later_model = (TextView) view.findViewById(R.id.tv_later_model);
			this.pos = pos;
		}

		/**
		 * An edit to either quantity recomputes the matching total over all rows, not only this
		 * one.
		 */
		public void initView() {
			// 原机数量
			et_front_num.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					tv_front_num.setText("" + calFrontNum()); // 获取输入框中的内容
																// 左机

				}
			});

			// 换机数量
			et_later_num.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					tv_later_num.setText("" + calLaterNum()); // 获取输入框中的内容
																// 右机
				}
			});

			// 原机选择型号
			tv_front_model.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records which row and side the picker should fill before showing the shared
					// dialog.
					select_row = pos;
					isSelectFront = true;
					if (dialog != null) {
						dialog.show();
					}
				}
			});

			// 换机选型型号
			tv_later_model.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					select_row = pos;
					isSelectFront = false;
					if (dialog != null) {
						dialog.show();
					}
				}
			});
		}
	}

	/**
	 * 最终的商品信息， 需要组成json发送给服务器
	 */
	class ChangeGoodItem {
		/**
		 * One fully filled row in the form sent to the server.
		 */
		private String fontModel; // 原机类型
		private String laterModel; // 换机类型
		private int fontNum;
		private int laterNum;

		public String getFontModel() {
			return fontModel;
		}

		public void setFontModel(String fontModel) {
			this.fontModel = fontModel;
		}

		public String getLaterModel() {
			return laterModel;
		}

		public void setLaterModel(String laterModel) {
			this.laterModel = laterModel;
		}

		public int getFontNum() {
			return fontNum;
		}

		public void setFontNum(int fontNum) {
			this.fontNum = fontNum;
		}

		public int getLaterNum() {
			return laterNum;
		}

		public void setLaterNum(int laterNum) {
			this.laterNum = laterNum;
		}

		@Override
		public String toString() {
			// Builds a JSON object by hand, with both numbers quoted as strings;
			// ArrayList.toString joins these with ", " inside brackets, which is how the goods
			// parameter becomes a JSON array. Example: models A and B with quantities 2 and 1 give
			// {"fontModel":"A", "laterModel":"B", "fontNum":"2", "laterNum":"1"}.
			return "{\"fontModel\":\"" + fontModel + "\", \"laterModel\":\""
					+ laterModel + "\", \"fontNum\":\"" + fontNum
					+ "\", \"laterNum\":\"" + laterNum + "\"}";
		}

	}

	/**
	 * 最终提交申请换货信息
	 */
	private void submitInfo() {
		// Without a logged-in user the tap does nothing.
		if (TyhcApplication.userbean == null) {
			return;
		}
		goodItems.clear();
		RowHolder holder;
		for (int i = 0; i < rows.size(); i++) {
			holder = rows.get(i);
			// A row has four fields: 0 empty makes it a valid item, 4 empty skips it as unused,
			// and anything between aborts the whole submission. Example: a row with both models
			// picked and only the original quantity filled has 1 empty, so nothing is sent.
			int emptyCount = getEmptyCount(holder);
			if (emptyCount < 4 && emptyCount > 0) {
				showToast("您还有没有填写完全的换货申请条目！");
				goodItems.clear();
				return;
			} else if (emptyCount == 0) {
				// 既不为空，有没有4空为有效条目
				ChangeGoodItem item = new ChangeGoodItem();
				item.setFontModel(holder.tv_front_model.getText().toString());
				// After getEmptyCount returned 0 both quantity fields already hold text, so these
				// checks only guard parseInt.
				if (!TextUtils.isEmpty(holder.et_front_num.getText().toString())) {
					item.setFontNum(Integer.parseInt(holder.et_front_num
							.getText().toString()));
				}

				item.setLaterModel(holder.tv_later_model.getText().toString());
				if (!TextUtils
						.isEmpty(holder.et_later_num.getText().toString())){
					item.setLaterNum(Integer.parseInt(holder.et_later_num
							.getText().toString()));
				}
				goodItems.add(item);
			}
		}
		// All rows blank means there is nothing to send.
		if (goodItems.size() == 0) {
			showToast("您没有填写换货申请条目！");
			return;
		}

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("获取数据为空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							showToast("提交成功");

						} else {
							showToast(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Sends the user id, the goods array, the reason text and the address id; the
				// reason may be empty.
				paras.add(new Pair("userid", ""
						+ TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("goods", goodItems.toString()));
				paras.add(new Pair("applyReson", et_reason.getText().toString()));
				paras.add(new Pair("addressId", "" + ab.getAddressId()));
				return HttpEntity.doPostLocal("index.php?r=nbarter", paras);
			}
		});
	}

	/**
	 * 获取当前填充了多少项
	 * 
	 * @return
	 */
	private int getEmptyCount(RowHolder rowHolder) {
		// Counts quantity fields that are blank after trimming and model fields still showing the
		// 请选择 placeholder, giving a value from 0 to 4.
		int num = 0;

		if (StringUtil.isEmpty(rowHolder.et_front_num.getText().toString()
				.trim())) {
			num++;
		}
		if (StringUtil.isEmpty(rowHolder.et_later_num.getText().toString()
				.trim())) {
			num++;
		}
		if ("请选择".equals(rowHolder.tv_front_model.getText().toString().trim())) {
			num++;
		}
		if ("请选择"
				.equals(rowHolder.tv_later_model.getText().toString().trim())) {
			num++;
		}

		return num;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Pull-to-refresh reloads the brand list and rebuilds the picker.
		getdata();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

	}

	/**
	 * 删除当前地址
	 */
	protected void deleteAddress() {
		// Shows the progress dialog only if it is not already shown; parse hides it before
		// handling the response.
		if (!sweet.isShowing()) {
			sweet.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// An empty response is reported as a server or network problem depending on
				// connectivity.
				if (StringUtil.isNullOrEmpty(result)) {
					String msg;
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {
						msg = "网络中断，请稍后重试";
					}
					showToast(msg);
				} else {
					try {
						JSONObject js = new JSONObject(result);
						int state = js.getInt("state");
						// State 0 means the deletion failed; otherwise a readCount of 0 switches
						// the prompt to 填写地址, which makes lin_add_address open the add screen, and
						// setAddress(null) clears the shown address.
						if (state == 0) {
							showToast("操作失败");
						} else {
							int readCount = js.getInt("readCount");

							if (readCount == 0) {
								tv_add_address.setText("填写地址");
							} else {
								tv_add_address.setText("选择地址");
							}
							setAddress(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("addressId", "" + ab.getAddressId()));
				paras.add(new Pair("userId", ""
						+ TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("isDeleteAll", "0"));
				return HttpEntity.doPostLocal(
						"index.php?r=addshipaddress/deleteshipaddress",
						paras);
			}
		});

	}

	private void getDefaultAddress() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("获取数据为空");
					setAddress(null);
				} else {
					try {

						// A response without addressId, or one whose addressId is 0, means no
						// address exists; both paths call setAddress(null), which also turns the
						// default-address radio back off.
						if (result.contains("addressId")) {
							AddressBean ab = new Gson().fromJson(result,
									AddressBean.class);
							if (ab.getAddressId() == 0) {
								showToast("您还没有填写任何地址");
								tv_add_address.setText("填写地址");
								setAddress(null);
							} else {
								tv_add_address.setText("选择地址");
								setAddress(ab);
							}

						} else {
							showToast("您还没有填写地址！！！");
							setAddress(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", ""
						+ TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal(
						"index.php?r=addshipaddress/getshipaddress", paras);
			}
		});

	}

	/**
	 * 设置收货地址
	 * 
	 * @param ab
	 */
	protected void setAddress(AddressBean ab) {
		// With an address, shows its block, joins province, city, optional area and detail without
		// separators, and shows the user's name in tv_shopName. With null, it sets isSelect true
		// so setSelectDefaultAddress takes its clearing branch: address block hidden, add prompt
		// shown, radio off, and isSelect back to false.
		this.ab = ab;
		if (ab != null) {
			lin_hasAddress.setVisibility(View.VISIBLE); // 使用默认收货地址
			lin_add_address.setVisibility(View.GONE);
			tv_shipping_name.setText(ab.getConsignee() + "");
			tv_shipping_phone.setText(ab.getPhoneNum() + "");
			if (ab.getArea() == null) {
				tv_shipping_detail.setText(ab.getProvince() + ab.getCity()
						+ ab.getDetailAddress());
			} else {
				tv_shipping_detail.setText(ab.getProvince() + ab.getCity()
						+ ab.getArea() + ab.getDetailAddress());
			}

			tv_shopName.setText(TyhcApplication.userbean.getUsername());
		} else {
			isSelect = true;
			setSelectDefaultAddress();
		}
	}

	/**
	 * 设置是否选择默认地址 无法判断是否设置过默认地址
	 */
	private void setSelectDefaultAddress() {
		// Toggles isSelect: from true it hides the address and shows the unselected radio; from
		// false it shows the selected radio and fetches the default address, whose response calls
		// setAddress. Callers that need the fetch set isSelect to false first.
		if (isSelect) {
			isSelect = false;
			lin_hasAddress.setVisibility(View.GONE);
			lin_add_address.setVisibility(View.VISIBLE);
			tv_select_default_address.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_radio_normal, 0, 0, 0);
		} else {
			isSelect = true;
			getDefaultAddress();
			tv_select_default_address
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_radio_selectel, 0, 0, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	protected void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	class AddAddressBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forces the fetch branch, so the default address is requested again.
			if ("com.action.add.address".equals(intent.getAction())) {
				isSelect = false;
				setSelectDefaultAddress();
			}
		}

	}

}
