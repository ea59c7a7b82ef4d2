/*
 * Confirms a phone repair order before it is submitted. The phone ids, the chosen problems and
 * their selection map arrive as Intent extras. onCreate fetches the fee of each chosen problem,
 * and only after that succeeds it fetches the fees of the three service modes. Together these fill
 * the shared price fields that the radio group, the delete buttons and the submit request all
 * read. onResume reloads the default shipping address every time the screen is shown, so an edit
 * made in AddressManagerActivity appears on return. Submitting checks the selection, posts the
 * order and opens AfterCommitActivity when the server reports success.
 */
package com.obtabex.marketmanager.repair.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.bean.ApiProblem;
import com.obtabex.marketmanager.bean.ApiRepairPrice;
import com.obtabex.marketmanager.bean.ApiRepairType;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.MyListView;
import com.obtabex.marketmanager.view.TwoDateTimeSelector;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairQueryOrderActivity extends Parent implements View.OnClickListener {
	/**
	 * 主页面
	 */

	private TextView commit; // 提交

	private Button sjxh_btn; // 手机型号

	/**
	 * 故障
	 */

	private TextView updata_txt; // 修改故障类型
	private MyListView listview; // 故障列表
	private GuZhangAdpter gzadpter;
	private RadioGroup radiogroup;
	private RadioButton one_btn, two_btn, three_btn;
	private Button address_btn, qjsj_btn;
	private EditText remark_edt; // 备注
	private TextView yyjg; // 预约价格
	private SweetAlertDialog sweet;
	/**
	 * Service mode: 1 is door-to-door, 2 courier and 3 in-store. The radio group sets it, it picks
	 * which mode fee is added to the total, and it is sent as repair_type.
	 */
	private int type = 1;

	/**
	 * Sent as first_cid, second_cid and third_cid. They are replaced by Intent extras in onCreate.
	 */
	private String phone_id = "", phoneType_id = "", phoneColor_Id = "";

	/**
	 * Captured when the activity is constructed and used as the date picker's initial date.
	 * monthOfYear is 1-based here, so it is passed back as monthOfYear - 1.
	 */
	Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	int monthOfYear = calendar.get(Calendar.MONTH) + 1;
	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Replaced in onCreate by the "problemlist" extra. Each problem's checked flag decides whether
	 * its tid goes into getRepairId.
	 */
	private List<ApiProblem> problemlist = new ArrayList<ApiProblem>();
	private List<ApiProblem> problemlistdd = new ArrayList<ApiProblem>();
	private HashMap<Integer, Boolean> selectSatues = new HashMap<Integer, Boolean>();

	/**
	 * Sum of the fees of the repair rows currently listed. It is reset on each price load and
	 * reduced when a row is deleted.
	 */
	private double priceNum = 0;
	/**
	 * Two decimals with a literal two-space suffix, so 150.5 becomes "150.50  " and 0.5 becomes
	 * ".50  ". The suffix ends up in order_amount because that value is cut from the label text.
	 */
	private DecimalFormat df = new DecimalFormat("#.00  ");
	/**
	 * Filled positionally from the first three service types. Any type missing from the response
	 * leaves its fee at 0.
	 */
	private double smprice = 0, kdprice = 0, ddprice = 0; // 上门 ,快递,到店

	/**
	 * 0 means there is no default address. A door-to-door order cannot be submitted while it stays
	 * 0.
	 */
	private int addressId = 0; // 收货地址ID

	/**
	 * Both stay empty until a valid time range is picked.
	 */
	String startTime = "", endTime = ""; // 时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_query_order_layout);
		setLabel("确认订单");
		sweet = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		// The Intent must carry problemlist, the phone ids and selectSatues, because getRepairId
		// iterates problemlist directly.
		problemlist = (List<ApiProblem>) getIntent().getSerializableExtra(
				"problemlist");
		phone_id = getIntent().getStringExtra("phone_id");
		phoneType_id = getIntent().getStringExtra("phoneType_id");
		phoneColor_Id = getIntent().getStringExtra("phoneColor_Id");
		selectSatues = (HashMap<Integer, Boolean>) getIntent()
				.getSerializableExtra("selectSatues");
		initView();
		setUpView();
		// Starts the price chain. loadRepairType runs only inside this request's successful parse.
		loadRepairPrice(getRepairId());
	}

	public void initView() {
		sjxh_btn = (Button) findViewById(R.id.repair_query_choosePhone);
		updata_txt = (TextView) findViewById(R.id.repair_query_updata); // 修改故障类型
		listview = (MyListView) findViewById(R.id.repair_query_listview);
		address_btn = (Button) findViewById(R.id.repair_query_address);
		qjsj_btn = (Button) findViewById(R.id.repair_query_qjsj);
		radiogroup = (RadioGroup) findViewById(R.id.repair_query_radiogroup);
		commit = (TextView) findViewById(R.id.repair_query_commit);
		remark_edt = (EditText) findViewById(R.id.repair_query_remark);
		yyjg = (TextView) findViewById(R.id.repair_query_yyjg);

		sjxh_btn.setText(getIntent().getStringExtra("phone_name"));

		one_btn = (RadioButton) findViewById(R.id.repair_query_smwx);
		two_btn = (RadioButton) findViewById(R.id.repair_query_kdwx);
		three_btn = (RadioButton) findViewById(R.id.repair_query_ddwx);

		// 设置监听器
		commit.setOnClickListener(this);
		sjxh_btn.setOnClickListener(this);
		updata_txt.setOnClickListener(this);
		address_btn.setOnClickListener(this);
		qjsj_btn.setOnClickListener(this);
	}

	public void setUpView() {
		gzadpter = new GuZhangAdpter();
		listview.setAdapter(gzadpter);

		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Adds all three mode fees, and each case then subtracts the two that
						// don't apply. With priceNum 200, smprice 30, kdprice 15 and ddprice 0,
						// choosing courier gives 245 - 30 - 0 = 215.
						double prices = priceNum + kdprice + ddprice + smprice;

						switch (checkedId) {
						case R.id.repair_query_smwx: // 上门
							type = 1;
							// Door-to-door needs both an address and a visit time. Courier needs
							// only the address, and in-store needs neither.
							address_btn.setVisibility(View.VISIBLE);
							qjsj_btn.setVisibility(View.VISIBLE);
							yyjg.setText("预约价格："
									+ df.format(prices - kdprice - ddprice));
							break;
						case R.id.repair_query_kdwx: // 快递
							type = 2;
							address_btn.setVisibility(View.VISIBLE);
							qjsj_btn.setVisibility(View.GONE);
							yyjg.setText("预约价格："
									+ df.format(prices - smprice - ddprice));
							break;
						case R.id.repair_query_ddwx: // 到店
							type = 3;
							address_btn.setVisibility(View.GONE);
							qjsj_btn.setVisibility(View.GONE);
							yyjg.setText("预约价格："
									+ df.format(prices - smprice - kdprice));
							break;

						default:
							break;
						}
					}
				});
	}

	@Override
	public void onResume() { // 重新加载地址
		super.onResume();

		// Also runs right after onCreate, so the address request and the price requests go out
		// together on first display.
		getShipAddress();
	}

	public void loadRepairPrice(final String repair_id) {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// An empty response is ignored, and JSON errors are only printed. The list and
				// total then keep their previous values.
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String data = json.getString("data");
						Gson gson = new Gson();
						List<ApiRepairPrice> daList = gson.fromJson(data,
								new TypeToken<List<ApiRepairPrice>>() {
								}.getType());
						gzadpter.removeAll();
						gzadpter.addCollection(daList);
						gzadpter.notifyDataSetChanged();

						// Reset before summing so a repeated load does not add the fees twice.
						// Each fee is a string parsed with Double.valueOf.
						priceNum = 0;
						for (int i = 0; i < daList.size(); i++) {
							priceNum += Double.valueOf(daList.get(i).getFee());
						}
						// Called only after priceNum is set, because the initial total shown by
						// loadRepairType reads it.
						loadRepairType();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("first_cid", phone_id));
				paras.add(new Pair("second_cid", phoneType_id));
				paras.add(new Pair("repair_id", repair_id));
				return HttpEntity.doPostLocal("index.php?r=snipe/repair/fee",
						paras);
			}
		});
	}

	// 预约方式
	public void loadRepairType() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String data = json.getString("data");
						Gson gson = new Gson();
						List<ApiRepairType> daList = gson.fromJson(data,
								new TypeToken<List<ApiRepairType>>() {
								}.getType());

						// The types are used by position: index 0 fills the door-to-door button
						// and smprice, 1 courier and kdprice, 2 in-store and ddprice. Each label
						// is title, intro in parentheses and fee, and CommenUtil gets the span
						// from the end of the title to the end of the label.
						if (daList != null && daList.size() >= 1) {

							if (daList.size() > 0) {
								ApiRepairType one = daList.get(0);
								smprice = Double.valueOf(one.getFee());
								String str1 = one.getTitle() + "  ("
										+ one.getIntro() + ")   ￥"
										+ one.getFee();
								one_btn.setText(CommenUtil.dp2pxOfSpatr(12, RepairQueryOrderActivity.this,
											str1, one.getTitle().length(),
											str1.length()));
							}
							if (daList.size() > 1) {
								ApiRepairType two = daList.get(1);
								String str2 = two.getTitle() + "  ("
										+ two.getIntro() + ")   ￥"
										+ two.getFee();
								two_btn.setText(CommenUtil.dp2pxOfSpatr(12, RepairQueryOrderActivity.this,
											str2, two.getTitle().length(),
											str2.length()));
								kdprice = Double.valueOf(two.getFee());
							}
							if (daList.size() > 2) {
								ApiRepairType three = daList.get(2);
								String str3 = three.getTitle() + "  ("
										+ three.getIntro() + ")   ￥"
										+ three.getFee();
								three_btn.setText(CommenUtil.dp2pxOfSpatr(12, RepairQueryOrderActivity.this,
											str3, three.getTitle().length(),
											str3.length()));
								ddprice = Double.valueOf(three.getFee());
							}
							// Shows priceNum + smprice, the door-to-door total that matches type's
							// initial value of 1. It does not reread the radio group.
							yyjg.setText("预约价格："
									+ df.format(priceNum + smprice));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				return HttpEntity.doPostLocal(
						"index.php?r=snipe/phone_repairs_type/index", paras);
			}
		});
	}

	/**
	 * Joins the tids of the checked problems with commas and drops the trailing comma. Checked
	 * tids 3 and 7 give "3,7", and nothing checked gives "". The result is recomputed on each
	 * call, so it reflects rows deleted from the list.
	 */
	public String getRepairId() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < problemlist.size(); i++) {
			if (problemlist.get(i).isChecked()) {
				stringBuffer.append(problemlist.get(i).getTid() + ",");
			}
		}
		if (stringBuffer.length() < 1) {
			return "";
		} else {
			return stringBuffer.toString().substring(0,
					stringBuffer.toString().length() - 1);
		}
	}

	/**
	 * Lists the repair items from the price response with title, fee and a delete icon. Rows are
	 * recycled through ViewHolder tags.
	 */
	class GuZhangAdpter extends ListAdapter {
		@Override
		@SuppressLint("ResourceAsColor")
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						RepairQueryOrderActivity.this.getApplicationContext())
						.inflate(R.layout.repari_query_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.wxxm = (TextView) convertView
						.findViewById(R.id.repair_query_item_wxxm);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.repair_query_item_price);
				viewHolder.delete = (ImageView) convertView
						.findViewById(R.id.repair_query_item_delete);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ApiRepairPrice repairPrice = (ApiRepairPrice) getItem(position);

			viewHolder.wxxm.setText("维修项目：" + repairPrice.getTitle());
			viewHolder.price.setText("预估价格：" + repairPrice.getFee() + "￥");

			// The row position is stored on the icon and read back on click, because a recycled
			// view's listener is replaced on every bind.
			viewHolder.delete.setTag(position);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the row and unchecks every problem with the same title, matched by
					// title rather than tid. It then subtracts the fee and recomputes the total
					// for the current type the same way the radio listener does. Deleting a 50 fee
					// from priceNum 200 under type 1 with smprice 30 shows 180.00.
					int position = (Integer) v.getTag();
					ApiRepairPrice apiRepairPrice = (ApiRepairPrice) gzadpter.list
							.get(position);
					gzadpter.list.remove(position);
					gzadpter.notifyDataSetChanged();

					for (int i = 0; i < problemlist.size(); i++) {
						if (apiRepairPrice.getTitle().equals(
								problemlist.get(i).getTitle())) {
							problemlist.get(i).setChecked(false);
						}
					}
					priceNum = priceNum - Double.valueOf(apiRepairPrice.getFee());
					double prices = priceNum + kdprice + ddprice + smprice;
					if (type == 1) {
						prices = prices - ddprice - kdprice;
					} else if (type == 2) {
						prices = prices - smprice - ddprice;
					} else if (type == 3) {
						prices = prices - smprice - kdprice;
					}
					yyjg.setText("预约价格：" + df.format(prices));
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView wxxm, price;
			ImageView delete;
		}
	}

	/**
	 * 获取默认相关的地址
	 */
	private void getShipAddress() {
		// The progress dialog stays up until this request's parse runs.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}

				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						// A response is parsed only if it contains "addressId". Anything else
						// leaves the button text as it was.
						if (result.contains("addressId")) {
							Gson gson = new Gson();
							AddressBean ab = gson.fromJson(result, AddressBean.class);
							setAddress(ab);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				return HttpEntity.doPostLocal(
						"index.php?r=addshipaddress/getshipaddress", paras);
			}
		});
	}

	/**
	 * An addressId of 0 shows the add-address prompt. Otherwise a two-line label is built:
	 * consignee, phone and postal code, then the province-to-detail address. CommenUtil gets the
	 * span from start.length() to the end, which covers the second line.
	 */
	protected void setAddress(AddressBean ab) {
		addressId = ab.getAddressId();
		if (addressId == 0) { // 没有默认地址
			address_btn.setText("添加地址");
		} else {
			String postalcode = StringUtil.isNullOrEmpty(ab.getPostalcode()) ? ""
					: ab.getPostalcode();
			String s = StringUtil.isNullOrEmpty(ab.getArea()) ? "" : ab
					.getArea();
			String start = ab.getConsignee() + "   " + ab.getPhoneNum() + "   "
					+ postalcode;
			String end = "\n下单地址：" + ab.getProvince() + ab.getCity() + s
					+ ab.getDetailAddress();
			address_btn.setText(CommenUtil.dp2pxOfSpatr(14, RepairQueryOrderActivity.this,
					start + end, start.length(),
					end.length() + start.length()));
		}
	}

	/**
	 * Kept as a field so the time callback can reach the dialog that invoked it.
	 */
	TwoDateTimeSelector myDatePickerDialog;

	public void pumpDatePicker() {

		myDatePickerDialog = new TwoDateTimeSelector(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				new TwoDateTimeSelector.OnTimeSetListener() {
					@Override
					public void onDateSetWithTime(DatePicker view, int year,
							int monthOfYear, int dayOfMonth, int houra,
							int minutea, int hourb, int minuteb) {
						// The start must be strictly earlier than the end, so an equal start and
						// end is rejected. Minute values are multiplied by 15, so 2 becomes 30,
						// and nothing is zero-padded, so hour 9 with minute 0 gives "9:0". The
						// month is converted to 1-based.
						if (houra < hourb || (houra == hourb && minutea < minuteb)) {
							myDatePickerDialog.setNocel(true);
							startTime = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth + " " + houra + ":" + minutea
									* 15;
							endTime = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth + " " + hourb + ":" + minuteb
									* 15;
							qjsj_btn.setText("上门时间：" + year + " - "
									+ (monthOfYear + 1) + " - " + dayOfMonth
									+ "         " + houra + ":" + minutea * 15
									+ "  -  " + hourb + ":" + minuteb * 15);
						} else {
							Toast.makeText(RepairQueryOrderActivity.this,
									"时间选择不对！", Toast.LENGTH_SHORT).show();
							myDatePickerDialog.setNocel(false);
						}
					}
				}, year, monthOfYear - 1, dayOfMonth);
		myDatePickerDialog.myShow();
	}

	// 提交订单
	public void commitOrder() {
		Log.i("IMG", getRepairId());
		// Nothing is sent without at least one problem. Only door-to-door also requires a visit
		// time and an address, and the time check fails only when both times are empty.
		if ("".equals(getRepairId())) {
			showToast("请选故障信息！");
		} else {
			if (type == 1) { // 上门
				if ("".equals(startTime) && "".equals(endTime)) {
					showToast("请选择上门时间！");
					return;
				} else if (addressId == 0) {
					showToast("请填写地址！");
					return;
				}
			}
			new HandleAsync().excute(new HandleAsync.Listener() {

				@Override
				public void parse(String result) {
					if (!ValidateUtil.isEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							json.getString("data");
							String message = json.getString("message");
							RepairQueryOrderActivity.this.showToast(message);

							int status = json.getInt("status");
							// The server message is shown whatever the status. Only status 10000
							// leaves this screen for AfterCommitActivity.
							if (10000 == status) { // 成功
								Intent intent = new Intent();
								intent.setClass(
										RepairQueryOrderActivity.this,
										AfterCommitActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("uid", TyhcApplication.userbean
							.getUserId()
							+ ""));
					paras.add(new Pair("first_cid", phone_id));
					paras.add(new Pair("second_cid", phoneType_id));
					paras.add(new Pair("order_type", "1"));
					paras.add(new Pair("third_cid", phoneColor_Id));
					paras.add(new Pair("repair_ids", getRepairId()));
					paras.add(new Pair("repair_type", type + ""));
					paras.add(new Pair("address_id", addressId + ""));
					// The amount is the label text after the full-width colon. It therefore
					// carries the DecimalFormat output, including its trailing spaces, and
					// reflects the last recomputed total.
					paras.add(new Pair("order_amount", yyjg.getText()
							.toString().split("：")[1]));
					// Empty unless a range was picked, which is normal for courier and in-store
					// orders.
					paras.add(new Pair("service_date", startTime));
					paras.add(new Pair("service_last_date", endTime));
					paras.add(new Pair("message", remark_edt.getText()
							.toString()));
					paras.add(new Pair("check_true", "1"));
					return HttpEntity.doPostLocal(
							"index.php?r=snipe/repair/add", paras);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.repair_query_updata: // 点击修改故障类型
			// Passes the shared selection map and problemlist with mode 1. Problem changes made
			// there are held in these shared objects.
			Dialog_Utils.ChooseProblemDialog(this, selectSatues, problemlist, 1);
			break;
		case R.id.repair_query_address: // 收货地址
			intent.setClass(this, AddressManagerActivity.class);
			// Opens the address manager with the "InfoCenterPage" extra. The new default is picked
			// up by onResume on return.
			intent.putExtra("InfoCenterPage", "InfoCenterPage");
			startActivity(intent);
			break;
		case R.id.repair_query_qjsj: // 期待上门时间
			pumpDatePicker();
			break;
		case R.id.repair_query_commit: // 提交
			commitOrder();
			break;

		default:
			break;
		}
	}

}
