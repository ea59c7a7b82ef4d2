/*
 * Drives the customer's half of the phone-repair flow through the real app screens under
 * Robolectric. AppRunner supplies login, navigation, polling and an in-process server whose tables
 * the tests read back. Most tests first push an order to a given status with orderAt, which posts
 * the same requests the customer's and engineer's screens would send. They then open the
 * customer's order screen with detail and check what it shows and what its buttons send. The
 * static helpers order, orderAt, detail, status and pay are shared with the engineer tests, so
 * their waits and assertions run for both classes. In payment tests the server is told of a paid
 * charge before the app hears the payment screen's answer.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SignatureActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.repair.activity.AddProblemActivity;
import com.obtabex.marketmanager.repair.activity.AfterCommitActivity;
import com.obtabex.marketmanager.repair.activity.EngineerDetailActivity;
import com.obtabex.marketmanager.repair.activity.NearbyEngiActivity;
import com.obtabex.marketmanager.repair.activity.RepairAppraiseActivity;
import com.obtabex.marketmanager.repair.activity.RepairOrderListActivity;
import com.obtabex.marketmanager.repair.activity.RepairPhoneActivity;
import com.obtabex.marketmanager.repair.activity.RepairQueryOrderActivity;
import com.obtabex.marketmanager.repair.activity.RepairScreenActivity;
import com.obtabex.marketmanager.repair.activity.UserOrderDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone repair, the customer's side (user 40, a member with a default address in 深圳). */
@RunWith(RobolectricTestRunner.class)
public class RepairCustomerJobsTest {

	/**
	 * Every test runs under this AppRunner rule, and the helpers below reach the server only
	 * through AppRunner.server.
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	@Before
	public void setUp() throws Exception {
		// Registers AppRunner's MediaStoreProvider under "media", the authority Android's
		// MediaStore uses, so screens that pick or save photos can resolve their content URIs
		// during a test.
		org.robolectric.Robolectric.setupContentProvider(AppRunner.MediaStoreProvider.class, "media");
		// The fix is given as latitude, longitude, city and address, in that order. The engineer
		// tests show the first field stored as latitude 22.545 and the fourth as the address, and
		// the nearby-engineer distances are measured from this point.
		System.setProperty("marketmanager.location", "22.545,113.955,深圳市,广东省深圳市南山区科技园");
	}

	/**
	 * Looks up one row of the server's repair_orders table by a field value. Callers pass "id" and
	 * read status, order_sn and other columns as the server stored them.
	 */
	static JsonObject order(String field, String value) {
		return AppRunner.server.find("repair_orders", field, value);
	}

	/**
	 * An order of user 40 (iPhone 7, 换电池; repair type 1 上门 / 2 快递) taken to the given state by the requests the
	 * customer's and engineer 41's screens send: 100 booked, 200 given to 41, 210/201 accepted, 220 quoted, 230 signed, 240 paid,
	 * 250 repaired, 300 confirmed. Returns the order id.
	 */
	static String orderAt(int status, String repairType) throws Exception {
		// Books the order as user 40 with fault 3 and address 4001. The server answers with the
		// new id under data.id, and every later step keys on it.
		String id = AppRunner.post("snipe/repair/add", "uid", "40", "first_cid", "1", "second_cid", "11", "third_cid", "111", "order_type", "1",
				"repair_ids", "3", "repair_type", repairType, "address_id", "4001", "service_date", "2026-12-20 9:0",
				"service_last_date", "2026-12-20 18:0", "message", "").getJSONObject("data").getString("id");
		// Status 100 is the booking itself, so each block below fires only when the wanted status
		// lies past it. For example, orderAt(230, "1") runs the list, accept, quote and sign steps
		// and stops before payment.
		if (status > 100) {
			// Engineer 41 merely fetching his order list is what moves a booked order to 200, as
			// the engineer tests also assert.
			AppRunner.post("snipe/order/repair_lists", "ruid", "41", "type", "", "page", "1", "page_size", "10");
		}
		if (status > 200) {
			// Accepting gives 210 for a home repair and 201 for a courier repair, so the requested
			// status must fit the repair type or the final assertion fails.
			AppRunner.post("snipe/order/confirm", "ruid", "41", "id", id);
		}
		if (status >= 220) {
			// A courier order needs the customer's shipping details before the engineer can quote
			// it; a home order skips this step.
			if ("2".equals(repairType)) {
				AppRunner.post("snipe/order/fill_express", "uid", "40", "id", id, "express", "SF", "express_id", "SF2001");
			}
			// The quote sets faults 3 and 4 and an amount of 238.00. Later tests expect this
			// figure on screen and, as 23800, in the payment charge.
			AppRunner.post("snipe/order/reset_order", "ruid", "41", "id", id, "repair_ids", "3,4", "order_amount", "238.00");
		}
		if (status >= 230) {
			AppRunner.post("snipe/order/sign", "uid", "40", "id", id, "type", "1", "sign_image", "sign/20261215/40sign.jpg");
		}
		if (status >= 240) {
			// The charge comes from the pay route for the order's order_sn. Passing it to
			// chargeSucceeded plays the payment service telling the server the charge is paid,
			// which moves the order to 240 with no screen involved.
			org.json.JSONObject charge = AppRunner.post("snipe/pay/pay", "uid", "40", "order_sn", order("id", id).get("order_sn").getAsString(),
					"order_type", "2").getJSONObject("data");
			com.obtabex.marketmanager.server.RepairRoutes.chargeSucceeded(AppRunner.server, charge.toString());
		}
		if (status >= 250) {
			AppRunner.post("snipe/order/finish", "ruid", "41", "id", id, "express", "", "express_id", "");
		}
		if (status >= 300) {
			AppRunner.post("snipe/order/confirm_order", "uid", "40", "id", id);
		}
		// Each step depends on the one before, so a refused request shows up here as a wrong final
		// status. A status not reached by the steps above, such as 205, can never match.
		assertEquals(status, order("id", id).get("status").getAsInt());
		return id;
	}

	/** The customer's order screen for an order, as his order list opens it (user 40 logged in). */
	static UserOrderDetailActivity detail(String id) {
		// The order list passes the order id under the "orderid" extra, so this intent opens the
		// screen as tapping a row would.
		Intent it = new Intent().putExtra("orderid", id);
		UserOrderDetailActivity d = AppRunner.open(UserOrderDetailActivity.class, it);
		String sn = order("id", id).get("order_sn").getAsString();
		// The screen fills in from a server answer, so this waits until the status label is set
		// and the order_sn is on screen. Callers therefore always get a loaded screen.
		assertTrue(AppRunner.until(() -> status(d).length() > 0 && AppRunner.screen(d).contains(sn)));
		return d;
	}

	static String status(Activity detail) {
		// The label carries an "订单状态" prefix; stripping it lets tests compare bare state names
		// such as "预约成功".
		return ((TextView) detail.findViewById(R.id.repair_order_detail_stutes)).getText().toString().replace("订单状态", "");
	}

	static Button commit(Activity detail) {
		return detail.findViewById(R.id.repair_order_detail_commit);
	}

	/** The Ping++ screen the app starts (an alias of PaymentActivity); returns its answer to the caller. */
	static Intent pay(Activity caller) {
		// A one-slot array lets the polling lambda hand the found intent out, since a lambda
		// cannot assign a local variable.
		Intent[] next = new Intent[1];
		assertTrue(AppRunner.until(() -> {
			// Peeking leaves the intent queued. Only intents for other screens are taken off
			// below, so the payment intent stays pending for the caller.
			org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
			// The payment intent is recognised by a target class ending in
			// ".wxapi.WXPayEntryActivity". Any other screen started for a result earlier is
			// dropped so the loop can reach the payment one.
			if (started != null && !started.intent.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity")) {
				shadowOf(caller).getNextStartedActivityForResult(); // a screen opened before, not the payment
				return false;
			}
			// Returns false while nothing is queued, so until keeps polling. Once the payment
			// intent appears, it is both stored and the loop's answer.
			return (next[0] = started == null ? null : started.intent) != null;
		}));
		// Runs PaymentActivity on the captured intent. The next assertion requires it to finish at
		// once with its preset answer; the tests then call AppRunner.pingpp to pass that outcome
		// to the caller.
		Activity ping = org.robolectric.Robolectric.buildActivity(com.pingplusplus.android.PaymentActivity.class, next[0]).setup().get();
		assertTrue(ping.isFinishing());
		return next[0];
	}

	/** Hands the result of a screen opened for a result back to its caller. */
	private static void deliver(Activity caller, Activity callee) {
		// Takes the caller's oldest pending for-result intent. Call this only after the callee has
		// finished, as crackedScreenQuickRepair checks with isFinishing first.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Home → 手机维修 → brand 苹果 → iPhone 7 (it has colours) → 黑色 → 换电池 → the order form. */
	private RepairQueryOrderActivity bookingForm() {
		// The phone number and password are user 40's seeded login.
		MainActivity main = AppRunner.loginAs("13800000040", "123456");
		main.findViewById(R.id.new_home_sjwx).performClick();
		RepairPhoneActivity phones = (RepairPhoneActivity) AppRunner.follow(main);
		ListView brands = phones.findViewById(R.id.repair_phone_leftlist);
		// The brand list loads from the server. Two brands are expected, and the first is tapped.
		assertTrue(AppRunner.until(() -> brands.getAdapter().getCount() == 2));
		AppRunner.tap(brands, 0);
		ExpandableListView models = phones.findViewById(R.id.repair_phone_rightlist);
		// The model list is expandable: row 0 is the iPhone 7 group, and once it is open, flat
		// position 1 is its first colour. The null check below proves the group tap started no
		// screen.
		AppRunner.tap(models, 0); // the group opens: its colours show
		assertTrue(models.isGroupExpanded(0));
		assertNull(shadowOf(phones).peekNextStartedActivity());
		AppRunner.tap(models, 1); // 黑色
		AddProblemActivity faults = (AddProblemActivity) AppRunner.follow(phones);
		assertEquals("手机型号：苹果   iPhone 7   黑色", faults.getIntent().getStringExtra("phone_name"));
		AdapterView<?> grid = faults.findViewById(R.id.add_problem_gridview);
		// Four faults load. Pressing next with none chosen must show the warning toast and stay on
		// this screen.
		assertTrue(AppRunner.until(() -> grid.getAdapter().getCount() == 4));
		faults.findViewById(R.id.add_problem_next).performClick();
		assertEquals("请选择故障！", AppRunner.toast());
		// Grid position 2 is the battery fault, stored as repair id 3 in the order.
		AppRunner.tap(grid, 2); // 换电池
		faults.findViewById(R.id.add_problem_next).performClick();
		RepairQueryOrderActivity form = (RepairQueryOrderActivity) AppRunner.follow(faults);
		TextView price = form.findViewById(R.id.repair_query_yyjg);
		// The form loads the home-visit price of 159 and the customer's default address from the
		// server, and both must be present before the form is used.
		assertTrue(AppRunner.until(() -> price.getText().toString().contains("159")
				&& AppRunner.screen(form).contains("陈明")));
		return form;
	}

	@Test
	public void bookAPhoneRepairAtHome() {
		RepairQueryOrderActivity form = bookingForm();
		assertTrue(AppRunner.screen(form).contains("维修项目：换电池"));
		// Committing without a visit time is refused with a toast. The time button opens a dialog
		// whose positive button accepts the preset range, and the button label then shows it.
		form.findViewById(R.id.repair_query_commit).performClick();
		assertEquals("请选择上门时间！", AppRunner.toast());
		form.findViewById(R.id.repair_query_qjsj).performClick();
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(((Button) form.findViewById(R.id.repair_query_qjsj)).getText().toString().contains("9:0  -  18:0"));
		form.findViewById(R.id.repair_query_commit).performClick();
		assertEquals(AfterCommitActivity.class, AppRunner.follow(form).getClass());
		assertEquals("预约成功", AppRunner.toast());
		// AppRunner.last reads the newest row, the order just booked. Its fields mirror the
		// choices made: model 111, fault 3, repair type 1 for a home visit, address 4001, and the
		// 159.00 home price at status 100.
		JsonObject o = AppRunner.last("repair_orders");
		assertEquals("40", o.get("uid").getAsString());
		assertEquals("111", o.get("third_cid").getAsString());
		assertEquals("3", o.get("repair_ids").getAsString());
		assertEquals("1", o.get("repair_type").getAsString());
		assertEquals("4001", o.get("address_id").getAsString());
		assertEquals("159.00", o.get("order_amount").getAsString());
		assertEquals(100, o.get("status").getAsInt());
	}

	@Test
	public void courierNeedsNoVisitTimeAndAnEngineerCannotBook() throws Exception {
		RepairQueryOrderActivity form = bookingForm();
		// Switching to courier repair drops the price from 159 to 149, and the commit then goes
		// through without a visit time being chosen.
		form.findViewById(R.id.repair_query_kdwx).performClick();
		assertTrue(((TextView) form.findViewById(R.id.repair_query_yyjg)).getText().toString().contains("149"));
		form.findViewById(R.id.repair_query_commit).performClick();
		assertEquals(AfterCommitActivity.class, AppRunner.follow(form).getClass());
		assertEquals("2", AppRunner.last("repair_orders").get("repair_type").getAsString());
		assertEquals("149.00", AppRunner.last("repair_orders").get("order_amount").getAsString());

		// A fresh server is started before engineer 41 logs in.
		AppRunner.stopServer();
		AppRunner.startServer();
		MainActivity main = AppRunner.loginAs("13800000041", "123456");
		main.findViewById(R.id.new_home_sjwx).performClick();
		// An engineer account is refused the phone-repair entry with a toast, and no screen
		// starts.
		assertEquals("工程师不能做此操作", AppRunner.toast());
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void crackedScreenQuickRepair() {
		MainActivity main = AppRunner.loginAs("13800000040", "123456");
		// The new_home_spkx entry opens the quick screen-repair form, which refuses a commit
		// before a model is chosen.
		main.findViewById(R.id.new_home_spkx).performClick();
		RepairScreenActivity screen = (RepairScreenActivity) AppRunner.follow(main);
		screen.findViewById(R.id.repair_screen_commit).performClick();
		assertEquals("请选择手机型号信息！", AppRunner.toast());
		screen.findViewById(R.id.repair_sreen_choosePhone).performClick();
		RepairPhoneActivity phones = (RepairPhoneActivity) AppRunner.follow(screen);
		ListView brands = phones.findViewById(R.id.repair_phone_leftlist);
		assertTrue(AppRunner.until(() -> brands.getAdapter().getCount() == 2));
		AppRunner.tap(brands, 0);
		// With no group expanded, position 1 is the second model. It has no colours, so tapping it
		// ends the picker at once with the model as its result instead of showing a colour row.
		AppRunner.tap((ExpandableListView) phones.findViewById(R.id.repair_phone_rightlist), 1); // iPhone 6s, no colours
		assertTrue(phones.isFinishing());
		// The picker was started for a result, so its result is handed back by hand for the form
		// to load its prices.
		deliver(screen, phones);
		CheckBox outer = screen.findViewById(R.id.repair_sreen_wp);
		// The outer-screen box shows 159 and the other price shows 30. Ticking the box adds 159 to
		// 30, giving the 189.0 total asserted next and the stored 189.00.
		assertTrue(AppRunner.until(() -> outer.getText().toString().contains("159")
				&& ((TextView) screen.findViewById(R.id.repair_sreen_smprice)).getText().toString().contains("30")));
		outer.performClick();
		assertEquals("预约价格：189.0", ((TextView) screen.findViewById(R.id.repair_screen_pricenum)).getText().toString());
		screen.findViewById(R.id.repair_sreen_qjsj).performClick();
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.repair_screen_commit).performClick();
		assertEquals(AfterCommitActivity.class, AppRunner.follow(screen).getClass());
		JsonObject o = AppRunner.last("repair_orders");
		// Quick repair stores order_type 2, only a second-level category (third_cid is empty) and
		// fault 1.
		assertEquals("2", o.get("order_type").getAsString());
		assertEquals("12", o.get("second_cid").getAsString());
		assertEquals("", o.get("third_cid").getAsString());
		assertEquals("1", o.get("repair_ids").getAsString());
		assertEquals("189.00", o.get("order_amount").getAsString());
	}

	@Test
	public void myRepairOrdersListTheBookedOnesWithTheirStates() throws Exception {
		AppRunner.loginAs("13800000040", "123456");
		// The accepted order is made first and the booked one second. The booked order lands on
		// row 0 of the default tab, so the list shows the newest order first.
		String accepted = orderAt(210, "1"), booked = orderAt(100, "1");
		RepairOrderListActivity list = AppRunner.open(RepairOrderListActivity.class, new Intent().putExtra("orderKind", 0));
		ListView rows = list.findViewById(R.id.repair_order_listview);
		// orderKind 0 is the customer's list, and its first tab holds only the two unfinished
		// orders just made.
		assertTrue(AppRunner.until(() -> rows.getAdapter().getCount() == 2));
		String first = AppRunner.text(rows.getAdapter().getView(0, null, rows));
		assertTrue(first, first.contains(order("id", booked).get("order_sn").getAsString()) && first.contains("状态：预约成功"));
		assertTrue(AppRunner.text(rows.getAdapter().getView(1, null, rows)).contains("状态：待检测"));
		list.findViewById(R.id.repair_order_list_all_btn).performClick();
		// all_btn adds the two finished orders seeded for user 40 to the two new ones.
		assertTrue(AppRunner.until(() -> rows.getAdapter().getCount() == 4)); // with the two seeded, finished ones
		// ywc_btn shows the two seeded finished orders, and yxd_btn shows the two new ones with
		// the booked order again on row 0, so tapping row 0 opens that order.
		list.findViewById(R.id.repair_order_list_ywc_btn).performClick();
		assertTrue(AppRunner.until(() -> rows.getAdapter().getCount() == 2));
		list.findViewById(R.id.repair_order_list_yxd_btn).performClick();
		assertTrue(AppRunner.until(() -> rows.getAdapter().getCount() == 2));
		AppRunner.tap(rows, 0);
		UserOrderDetailActivity d = (UserOrderDetailActivity) AppRunner.follow(list);
		assertEquals(booked, d.getIntent().getStringExtra("orderid"));
		assertTrue(AppRunner.until(() -> status(d).equals("预约成功")));
		// The detail screen joins brand, model and colour with single spaces, unlike the order
		// form's label, and a booked order's button offers cancellation.
		assertTrue(AppRunner.screen(d).contains("手机型号：苹果 iPhone 7 黑色"));
		assertEquals("取消订单", commit(d).getText().toString());
	}

	@Test
	public void theOrdersEngineerIsCalledFromItsPhoneLine() throws Exception {
		AppRunner.loginAs("13800000040", "123456");
		UserOrderDetailActivity d = detail(orderAt(200, "1"));
		// Status 200 means engineer 41 holds the order, so his phone number is listed rather than
		// the customer's.
		assertEquals("电话：13800000041", AppRunner.label(d, R.id.repair_order_detail_gcsdh));
		// Tapping the number asks for confirmation first; only after the positive button does the
		// dial intent start, and the test polls for it.
		d.findViewById(R.id.repair_order_detail_gcsdh).performClick();
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.until(() -> shadowOf(d).peekNextStartedActivity() != null));
		assertEquals("tel:13800000041", shadowOf(d).getNextStartedActivity().getDataString()); // the engineer's, not the customer's 13800000040
	}

	@Test
	public void cancelAnOrderOrSendTheDeviceByCourier() throws Exception {
		AppRunner.loginAs("13800000040", "123456");
		UserOrderDetailActivity d = detail(orderAt(100, "1"));
		// At status 100 the button cancels the order. The server sets status 400, and the screen
		// shows the cancelled state after the toast.
		commit(d).performClick();
		assertTrue(AppRunner.until(() -> status(d).equals("已取消")));
		assertEquals("订单已取消", AppRunner.toast());
		assertEquals(400, order("id", (String) AppRunner.field(d, "orderid")).get("status").getAsInt());

		// Status 201 is the accepted state of a courier order, in which the customer must send the
		// device.
		String id = orderAt(201, "2");
		UserOrderDetailActivity mail = detail(id);
		assertEquals("待邮寄", status(mail));
		assertEquals("提交", commit(mail).getText().toString());
		commit(mail).performClick(); // no courier chosen yet
		assertTrue(AppRunner.until(() -> "请填写快递公司和快递单号".equals(AppRunner.toast())));
		((android.view.ViewGroup) mail.findViewById(R.id.repair_order_detail_kdgs)).getChildAt(2).performClick();
		// The courier-company row's third child opens a popup held in mPopWindow. The sixth entry
		// of the popup's first row is picked, and then the tracking number is typed in.
		android.widget.PopupWindow pop = (android.widget.PopupWindow) AppRunner.field(mail, "mPopWindow");
		assertTrue(pop.isShowing());
		((android.view.ViewGroup) ((android.view.ViewGroup) pop.getContentView()).getChildAt(0)).getChildAt(5).performClick();
		((com.obtabex.marketmanager.view.TitleEditText) mail.findViewById(R.id.repair_order_detail_kddh)).setText("SF123456");
		// Submitting posts the courier code and tracking number, and the order moves to status
		// 210, shown as "邮寄中".
		commit(mail).performClick();
		assertTrue(AppRunner.until(() -> status(mail).equals("邮寄中")));
		assertEquals("SF", order("id", id).get("shipping_code").getAsString());
		assertEquals("SF123456", order("id", id).get("shipping_id").getAsString());
		assertEquals(210, order("id", id).get("status").getAsInt());
	}

	@Test
	public void signTheRepairAgreement() throws Exception {
		AppRunner.loginAs("13800000040", "123456");
		String id = orderAt(220, "1");
		UserOrderDetailActivity d = detail(id);
		// At status 220 the screen shows the 238.00 quote and the two faults that orderAt set.
		assertEquals("检测完成，待签协议", status(d));
		assertTrue(AppRunner.screen(d).contains("维修金额：238.00"));
		assertTrue(AppRunner.screen(d).contains("检测故障：换电池、充电口故障"));
		// The agreement opens as a web page, and the test checks that it carries the agreement
		// text and an addimg(url) script function.
		d.findViewById(R.id.repair_order_detail_cksmxy).performClick();
		WebClientActivity web = (WebClientActivity) AppRunner.follow(d);
		String page = AppRunner.page(web);
		assertTrue(page, page.contains("护盾手机维修协议") && page.contains("function addimg(url)"));
		web.findViewById(R.id.btn_sign).performClick();
		// The sign button starts the signature pad for a result, and the pad is opened from that
		// same intent.
		Intent toPad = shadowOf(web).getNextStartedActivityForResult().intent;
		SignatureActivity pad = AppRunner.open(SignatureActivity.class, toPad);
		// Pressing OK on a blank pad must not finish it; only after AppRunner.sign has drawn on it
		// does the pad produce a result.
		pad.findViewById(R.id.tablet_ok).performClick(); // nothing written yet: the pad stays
		assertTrue(!pad.isFinishing());
		AppRunner.sign(pad);
		// The pad's result is passed back with no intent, and the web screen then relabels its
		// button 签约 for the final step.
		shadowOf(web).receiveResult(toPad, shadowOf(pad).getResultCode(), null);
		Button sign = web.findViewById(R.id.btn_sign);
		assertEquals("签约", sign.getText().toString());
		// This press uploads and posts the signature, and the screen finishes. The server stores
		// the image under a path holding today's date as yyyyMMdd, so the expected path is built
		// at run time.
		sign.performClick();
		assertTrue(AppRunner.until(web::isFinishing));
		assertEquals("签约成功", AppRunner.toast());
		String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		assertEquals("sign/" + day + "/40sign.jpg", order("id", id).get("sign_image").getAsString());
		assertEquals(230, order("id", id).get("status").getAsInt());
		// A freshly opened order screen shows status 230 as signed and awaiting payment, with a
		// pay button.
		UserOrderDetailActivity back = detail(id); // the order screen again
		assertEquals("已签协议，待支付", status(back));
		assertEquals("立即支付", commit(back).getText().toString());
	}

	@Test
	public void payForARepairOnlyAPaidChargeCounts() throws Exception {
		AppRunner.loginAs("13800000040", "123456");
		String id = orderAt(230, "1");
		UserOrderDetailActivity d = detail(id);
		commit(d).performClick(); // 立即支付: the payment stand-in answers unpaid
		Intent charge = pay(d);
		// The charge carries the order amount in cents, so 238.00 becomes 23800.
		assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":23800"));
		// The failure toast appears and the order stays at 230, because no paid notice reached the
		// server.
		AppRunner.pingpp(d);
		assertEquals("支付失败", AppRunner.toast());
		assertEquals(230, order("id", id).get("status").getAsInt());

		// From here on, the payment screen answers success.
		com.pingplusplus.android.PaymentActivity.setTestResult("success");
		commit(d).performClick();
		Intent paid = pay(d);
		// Ping++ tells the server of the paid charge, then the app hears back from its payment screen
		com.obtabex.marketmanager.server.RepairRoutes.chargeSucceeded(AppRunner.server,
				paid.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		// The success answer reaches the app only after the server has been told of the paid
		// charge. The order then reads 240, and the server records 190.40 of the 238.00 as the
		// engineer's fee.
		AppRunner.pingpp(d);
		assertEquals("支付成功", AppRunner.toast());
		assertTrue(AppRunner.until(() -> status(d).equals("已支付")));
		assertEquals(240, order("id", id).get("status").getAsInt());
		assertEquals("190.40", order("id", id).get("engineer_fee").getAsString());
	}

	@Test
	public void confirmTheRepairDone() throws Exception {
		AppRunner.loginAs("13800000040", "123456");
		String id = orderAt(250, "1");
		UserOrderDetailActivity d = detail(id);
		// At status 250 the engineer has reported the repair done, and the customer's button
		// confirms it.
		assertEquals("待确认", status(d));
		assertEquals("维修完成", commit(d).getText().toString());
		commit(d).performClick();
		assertTrue(AppRunner.until(() -> status(d).equals("待评论")));
		assertEquals("确认成功", AppRunner.toast());
		// After confirming, status 300 shows as awaiting review, and the two-button row becomes
		// visible.
		assertEquals(View.VISIBLE, d.findViewById(R.id.repair_order_detail_twoBtnlayout).getVisibility());
		assertEquals(300, order("id", id).get("status").getAsInt());
		// finished_at is set by the confirm step, so it is only checked for being non-empty.
		assertTrue(order("id", id).get("finished_at").getAsString().length() > 0);
	}

	@Test
	public void rateTheEngineerAndTheReviewShowsInHisProfile() throws Exception {
		AppRunner.loginAs("13800000040", "123456");
		String id = orderAt(300, "1");
		UserOrderDetailActivity d = detail(id);
		d.findViewById(R.id.repair_order_detail_pjBtn).performClick();
		RepairAppraiseActivity rate = (RepairAppraiseActivity) AppRunner.follow(d);
		// The review screen receives the engineer's uid 41 under the "gcsid" extra.
		assertEquals("41", rate.getIntent().getStringExtra("gcsid"));
		// An empty review is refused, and the screen stays open.
		rate.findViewById(R.id.repair_appraise_commit).performClick();
		assertTrue(AppRunner.until(() -> "请填写评价内容".equals(AppRunner.toast())));
		assertTrue(!rate.isFinishing());
		// The camera property names the picture file that AppRunner.photo feeds to the screen. The
		// upload stores it as 40a.jpg, named after the user, in a folder for the current date.
		System.setProperty("marketmanager.camera", AppRunner.picture("avatar.png").getPath());
		AppRunner.photo(rate, R.id.repair_appraise_imga);
		assertEquals("上传成功！", AppRunner.toast());
		((android.widget.SeekBar) rate.findViewById(R.id.repair_appraise_seekbarD)).setProgress(4);
		((android.widget.EditText) rate.findViewById(R.id.repair_appraise_edittext)).setText("师傅很专业，充电口也修好了");
		// With a review text and a mark set, submitting finishes the screen. The order moves to
		// 600, and engineer 41's total mark then reads 4.5.
		rate.findViewById(R.id.repair_appraise_commit).performClick();
		assertTrue(AppRunner.until(rate::isFinishing));
		assertEquals("评价成功", AppRunner.toast());
		assertEquals(600, order("id", id).get("status").getAsInt());
		JsonObject review = AppRunner.server.find("repair_comments", "order_id", id);
		assertEquals("appraise/" + com.obtabex.marketmanager.utils.CommenUtil.getCurrentDate() + "/40a.jpg", review.get("images").getAsString());
		assertEquals("4.5", AppRunner.server.find("engineers", "uid", "41").get("total_mark").getAsString());

		// The engineer's profile lists two reviews: the new one first, signed with the customer's
		// display name, then the seeded one.
		EngineerDetailActivity profile = AppRunner.open(EngineerDetailActivity.class, new Intent().putExtra("gcsid", "41"));
		ListView reviews = profile.findViewById(R.id.engineer_detail_listview);
		assertTrue(AppRunner.until(() -> reviews.getAdapter().getCount() == 2));
		assertTrue(AppRunner.text(reviews.getAdapter().getView(0, null, reviews)).contains("师傅很专业，充电口也修好了 | ———陈先生"));
	}

	@Test
	public void nearbyEngineersAndTheirReviews() {
		MainActivity main = AppRunner.loginAs("13800000040", "123456");
		// The new_home_fjgcs entry opens the nearby-engineer map, measured from the location set
		// in setUp.
		main.findViewById(R.id.new_home_fjgcs).performClick();
		NearbyEngiActivity near = (NearbyEngiActivity) AppRunner.follow(main);
		com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) near.findViewById(R.id.nearby_mapView)).getMap();
		TextView name = near.findViewById(R.id.tv_shopName);
		// Two markers are placed, and the card shows the nearest engineer first, with a distance
		// of three or four digits in metres.
		assertTrue(AppRunner.until(() -> name.getText().toString().equals("工程师：李强") && map.getOverlays().size() == 2));
		// nearest first: 李强 (uid 2) about 700 m away, 周强 (uid 41) about 1.5 km; 郑伟 in 北京 is not listed
		assertTrue(((TextView) near.findViewById(R.id.tv_distance)).getText().toString().matches("\\d{3,4}m"));
		// Overlay 1 is engineer 41's marker, titled with his uid. Clicking it loads his card, his
		// 4.5 mark and his single review.
		com.baidu.mapapi.map.Marker zhou = (com.baidu.mapapi.map.Marker) map.getOverlays().get(1);
		assertEquals("41", zhou.getTitle());
		map.performMarkerClick(zhou);
		ListView reviews = near.findViewById(R.id.lv_comment_list);
		assertTrue(AppRunner.until(() -> name.getText().toString().equals("工程师：周强") && reviews.getAdapter().getCount() == 1));
		assertEquals("评分4.5", ((TextView) near.findViewById(R.id.tv_shopPhone)).getText().toString());
		assertEquals("换得很快，电池很耐用", ((TextView) reviews.getAdapter().getView(0, null, reviews)
				.findViewById(R.id.nearby_item_des)).getText().toString());
	}
}
