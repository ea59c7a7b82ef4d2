/*
 * Robolectric tests that drive the repair-engineer screens end to end against the local server
 * that AppRunner exposes, then check the server's engineer and order rows after each step. Most
 * tests log in through the main screen, open the Me tab with me(), follow the started activity
 * with AppRunner.follow and poll with AppRunner.until, because the screens load asynchronously.
 * The applied() helper seeds user 42's application straight through the auth and sign endpoints,
 * so the signing and paying tests can start at status 1 or 2 without walking through the form.
 * Helpers such as order, orderAt, pay and detail come from RepairCustomerJobsTest and read or
 * create the same server's orders.
 */
package com.obtabex.marketmanager.jobs;

import static com.obtabex.marketmanager.jobs.RepairCustomerJobsTest.order;
import static com.obtabex.marketmanager.jobs.RepairCustomerJobsTest.orderAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SignatureActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.home.MyInfoPage;
import com.obtabex.marketmanager.repair.activity.AfterCommitEngineerActivity;
import com.obtabex.marketmanager.repair.activity.DepositActivity;
import com.obtabex.marketmanager.repair.activity.DepositInfoActivity;
import com.obtabex.marketmanager.repair.activity.EngineerDetailActivity;
import com.obtabex.marketmanager.repair.activity.EngineerMarkActivity;
import com.obtabex.marketmanager.repair.activity.EngineerOrderDetailActivity;
import com.obtabex.marketmanager.repair.activity.RepairEngineerActivity;
import com.obtabex.marketmanager.repair.activity.RepairOrderListActivity;
import com.obtabex.marketmanager.repair.activity.UserOrderDetailActivity;
import com.obtabex.marketmanager.view.TitleEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The repair engineer's side (42 applies; 41 is an engineer with finished orders; 40 a customer). */
@RunWith(RobolectricTestRunner.class)
public class RepairEngineerJobsTest {

	/**
	 * Every test runs inside this AppRunner rule; the static helpers below read AppRunner.server
	 * and AppRunner state directly, so they only make sense when called from these tests.
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	@Before
	public void setUp() throws Exception {
		// Registers the AppRunner media provider under the "media" authority before each test, so
		// the photo steps that pick or store pictures have a provider to resolve.
		org.robolectric.Robolectric.setupContentProvider(AppRunner.MediaStoreProvider.class, "media");
		// The location property is a comma-separated latitude, longitude, city and full address;
		// applyToBecomeAnEngineer later asserts that the stored address and latitude "22.545" come
		// from exactly these fields.
		System.setProperty("marketmanager.location", "22.545,113.955,深圳市,广东省深圳市南山区科技园路8号");
	}

	/**
	 * Reads the engineer row for a uid from the server's "engineers" table; tests call it after a
	 * step to see what the app actually sent, such as the status or uploaded file names.
	 */
	private static JsonObject engineer(String uid) {
		return AppRunner.server.find("engineers", "uid", uid);
	}

	/** The Me tab of the main screen, once it knows the engineer status. */
	private static MyInfoPage me(MainActivity main) {
		// The Me tab must be clicked before the page is read, and the page is pulled by reflection
		// from field iMyInfoPage of fragment 0, so this assumes the main fragment is the first one
		// the manager holds.
		main.findViewById(R.id.rb_info_center).performClick();
		MyInfoPage page = (MyInfoPage) AppRunner.field(main.getSupportFragmentManager().getFragments().get(0), "iMyInfoPage");
		// Lets pending main-looper and network work run so the page has fetched the user's info
		// before callers inspect it.
		AppRunner.settle();
		return page;
	}

	private static void waitStatus(MyInfoPage page, int status) {
		// Polls the page's private status field until it equals the expected value; the assertion
		// fails if AppRunner.until gives up first.
		assertTrue(AppRunner.until(() -> (Integer) AppRunner.field(page, "status") == status));
	}

	private static void input(Activity a, int id, String value) {
		((TitleEditText) a.findViewById(id)).setText(value);
	}

	/** The wheel dialog of a choice (学历, 工龄, 地址): its OK takes the first entry. */
	private static void choose(Activity a, int button, int ok) {
		// The choice button opens a wheel dialog; the OK id differs by wheel, single_choose_ok for
		// sex, education and work age and shipping_city_choose_ok for the address, as the calls in
		// the apply test show.
		a.findViewById(button).performClick();
		Dialog d = AppRunner.dialog();
		d.findViewById(ok).performClick();
	}

	@Test
	public void applyToBecomeAnEngineer() throws Exception {
		// The camera property points at a test picture, so every AppRunner.photo step below
		// uploads that same file.
		System.setProperty("marketmanager.camera", AppRunner.picture("avatar.png").getPath());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = AppRunner.loginAs("13800000042", "123456");
		MyInfoPage page = me(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.cwgcs_layout).getVisibility());
		main.findViewById(R.id.cwgcs_layout).performClick();
		EngineerMarkActivity mark = (EngineerMarkActivity) AppRunner.follow(main);
		mark.findViewById(R.id.engineer_mark_next).performClick();
		RepairEngineerActivity form = (RepairEngineerActivity) AppRunner.follow(mark);
		// The form's choice data must finish loading before the wheels are opened, otherwise the
		// wheels would have no first entry for choose() to take.
		assertTrue(AppRunner.until(() -> AppRunner.field(form, "datas") != null));

		input(form, R.id.edit_regist_engineer_name, "吴亮");
		input(form, R.id.edit_regist_engineer_phone, "13800000042");
		choose(form, R.id.register_engineer_sex, R.id.single_choose_ok);
		choose(form, R.id.register_engineer_education, R.id.single_choose_ok);
		choose(form, R.id.register_engineer_wxage, R.id.single_choose_ok);
		choose(form, R.id.register_engineer_address, R.id.shipping_city_choose_ok);
		form.findViewById(R.id.upload_idcard_laction).performClick(); // locate: the detail address comes from the fix
		// The detail address is filled only after the fix arrives, so the test waits for
		// bdLocation before confirming the location dialog.
		assertTrue(AppRunner.until(() -> AppRunner.field(form, "bdLocation") != null));
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		// The first submit happens before any photo is uploaded, to check that the form refuses it
		// and names the front ID picture as the missing field.
		form.findViewById(R.id.register_engineer_commit).performClick();
		assertEquals("请上传身份证正面图片！", AppRunner.toast());

		AppRunner.photo(form, R.id.register_engineer_upzpimg); // the avatar goes to upfile/aftersell
		assertTrue(AppRunner.until(() -> "上传成功".equals(AppRunner.toast())));
		AppRunner.photo(form, R.id.Custom_id_positive);
		assertEquals("上传成功！", AppRunner.toast());
		AppRunner.photo(form, R.id.Custom_id_nagtivie);
		form.findViewById(R.id.register_engineer_project).performClick();
		Dialog skills = AppRunner.dialog();
		AdapterView<?> grid = skills.findViewById(R.id.dialog_gridview);
		AppRunner.tap(grid, 2);
		AppRunner.tap(grid, 3);
		skills.findViewById(R.id.dialog_qr).performClick();
		ShadowToast.reset();
		form.findViewById(R.id.register_engineer_commit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.toast() != null));
		assertEquals(AfterCommitEngineerActivity.class, AppRunner.follow(form).getClass());
		assertEquals("提交成功", AppRunner.toast());

		JsonObject g = engineer("42");
		// Status 1 marks a submitted application; the gender comes from the first wheel entry and
		// the address from the location fix.
		assertEquals(1, g.get("status").getAsInt());
		assertEquals("吴亮", g.get("name").getAsString());
		assertEquals("男", g.get("gender").getAsString());
		assertEquals("3,4", g.get("repair_ids").getAsString());
		assertEquals("换电池、充电口故障", g.get("repair_info").getAsString());
		assertEquals("广东省深圳市南山区科技园路8号", g.get("address").getAsString());
		assertEquals("42cardp.jpg", g.get("IDCard_face_image").getAsString());
		assertTrue(AppRunner.server.files.containsKey(g.get("avatar").getAsString()));
		assertEquals("22.545", g.get("latitude").getAsString());

		page.refresh(); // the Me tab now routes to the agreement step
		waitStatus(page, 1);
		main.findViewById(R.id.cwgcs_layout).performClick();
		AfterCommitEngineerActivity next = (AfterCommitEngineerActivity) AppRunner.follow(main);
		// At status 1 the after-commit screen offers signing, so its action button reads "签名".
		assertEquals("签名", ((TextView) next.findViewById(R.id.after_engineer_pay)).getText().toString());
	}

	/** User 42's application as the form sends it (status 1), and his signed agreement (status 2). */
	private static void applied(boolean signed) throws Exception {
		// Builds the same field set the apply form sends for user 42, with the region codes and
		// coordinates filled in, so the server stores an application identical in shape to a real
		// one.
		org.json.JSONObject a = new org.json.JSONObject().put("uid", 42).put("name", "吴亮").put("IDCard_face_image", "42cardp.jpg")
				.put("IDCard_back_image", "42cardn.jpg").put("avatar", "").put("repair_ids", "3,4").put("education", "大专")
				.put("age", "").put("telephone", "13800000042").put("work_time", "3").put("is_full_time", "1").put("province", "440000")
				.put("city", "440300").put("area", "440305").put("address", "科技园路8号").put("longitude", "113.955")
				.put("latitude", "22.545").put("company", "").put("com_province", "").put("com_city", "").put("com_area", "")
				.put("com_address", "").put("com_longitude", "113.955").put("com_latitude", "22.545").put("parent_info", "").put("is_address", "1");
		// Posting to the auth endpoint leaves user 42 at status 1; the optional sign post below
		// moves him to status 2.
		com.obtabex.marketmanager.net.HttpEntity.doPostLocalForJson("index.php?r=snipe/repair/auth", a);
		if (signed) {
			AppRunner.post("snipe/repair/sign", "uid", "42", "sign_image", "sign/20261215/42sign.jpg");
		}
	}

	/** Me → 成为工程师 for user 42, routed by his application's status. */
	private static AfterCommitEngineerActivity verification(int status) {
		// Logs in as 42 and waits until the Me tab has fetched the expected status before
		// clicking, since the click routes by that status.
		MainActivity main = AppRunner.loginAs("13800000042", "123456");
		MyInfoPage page = me(main);
		waitStatus(page, status);
		main.findViewById(R.id.cwgcs_layout).performClick();
		AfterCommitEngineerActivity after = (AfterCommitEngineerActivity) AppRunner.follow(main);
		// The status extra on the started intent must match the one the page read, showing that
		// the Me tab passes its status on.
		assertEquals(status, after.getIntent().getIntExtra("status", -1));
		return after;
	}

	/**
	 * Walks the agreement flow: after-commit screen, agreement web page, signature pad, then back
	 * with the result.
	 */
	@Test
	public void signTheEngineerAgreement() throws Exception {
		applied(false);
		AfterCommitEngineerActivity after = verification(1);
		TextView pay = after.findViewById(R.id.after_engineer_pay);
		assertEquals("签名", pay.getText().toString());
		pay.performClick();
		// The agreement opens for a result, so the test starts WebClientActivity itself with that
		// intent and later hands the result back.
		Intent toWeb = shadowOf(after).getNextStartedActivityForResult().intent;
		assertEquals("工程师协议", toWeb.getStringExtra("webTag"));
		WebClientActivity web = AppRunner.open(WebClientActivity.class, toWeb);
		String page = AppRunner.page(web);
		// The page must hold the agreement title and the addimg script function, which places the
		// signature image into the page.
		assertTrue(page, page.contains("护盾手机维修协议") && page.contains("function addimg(url)"));
		web.findViewById(R.id.btn_sign).performClick();
		Intent toPad = shadowOf(web).getNextStartedActivityForResult().intent;
		SignatureActivity pad = AppRunner.open(SignatureActivity.class, toPad);
		assertTrue(AppRunner.screen(pad).contains("工程师签名"));
		AppRunner.sign(pad);
		// The pad's result code is delivered to the web screen by hand; once it arrives, the
		// button label changes from signing to "签约".
		shadowOf(web).receiveResult(toPad, shadowOf(pad).getResultCode(), null);
		assertEquals("签约", ((TextView) web.findViewById(R.id.btn_sign)).getText().toString());
		web.findViewById(R.id.btn_sign).performClick();
		assertTrue(AppRunner.until(web::isFinishing));
		assertEquals("签约成功", AppRunner.toast());
		// Returning the web screen's result to the after-commit screen makes it show the deposit,
		// "诚信合作金：500".
		shadowOf(after).receiveResult(toWeb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("诚信合作金：500", ((TextView) after.findViewById(R.id.after_engineer_price)).getText().toString());
		JsonObject g = engineer("42");
		assertEquals(2, g.get("status").getAsInt());
		// The order number is "E", then today's date as yyyyMMdd, then the uid, so for user 42 it
		// ends in "42".
		assertEquals("E" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "42", g.get("order_sn").getAsString());
		assertTrue(g.get("sign_image").getAsString().endsWith("/42sign.jpg"));
	}

	/**
	 * Pays the deposit twice, first with a failed payment result and then with a successful one.
	 */
	@Test
	public void payTheDepositThenTheNextLoginIsAnEngineer() throws Exception {
		applied(true);
		AfterCommitEngineerActivity after = verification(2);
		TextView pay = after.findViewById(R.id.after_engineer_pay);
		assertEquals("支付", pay.getText().toString());
		assertTrue(AppRunner.until(() -> ((TextView) after.findViewById(R.id.after_engineer_price)).getText().toString().equals("诚信合作金：500")));
		pay.performClick();
		Intent unpaid = RepairCustomerJobsTest.pay(after);
		// The charge carries the amount in hundredths of the shown price: 500 × 100 = 50000.
		assertTrue(unpaid.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":50000"));
		// No success result has been set yet, so this payment fails and the status stays at 2.
		AppRunner.pingpp(after);
		assertEquals("支付失败", AppRunner.toast());
		assertEquals(2, engineer("42").get("status").getAsInt());

		com.pingplusplus.android.PaymentActivity.setTestResult("success");
		pay.performClick();
		Intent paid = RepairCustomerJobsTest.pay(after);
		// The server marks the charge as paid before the app receives the success result, so the
		// app's status check then sees status 3 and is_deposit "1".
		com.obtabex.marketmanager.server.RepairRoutes.chargeSucceeded(AppRunner.server,
				paid.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		AppRunner.pingpp(after);
		assertEquals("支付成功", AppRunner.toast());
		assertEquals(3, engineer("42").get("status").getAsInt());
		assertEquals("1", engineer("42").get("is_deposit").getAsString());

		// A fresh login reflects the new status: the earnings and profile entries become visible
		// and the identity line names a repair engineer.
		MainActivity again = AppRunner.loginAs("13800000042", "123456");
		me(again);
		assertEquals(View.VISIBLE, again.findViewById(R.id.wdsy_layout).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.wdzl_layout).getVisibility());
		assertEquals("身份：维修工程师", ((TextView) again.findViewById(R.id.tv_invite_code)).getText().toString());
	}

	/** Me → 我的资料 for engineer 41. */
	private static EngineerDetailActivity profile() {
		// Logs in as engineer 41 and opens 我的资料, waiting until the name line has loaded.
		MainActivity main = AppRunner.loginAs("13800000041", "123456");
		me(main);
		main.findViewById(R.id.wdzl_layout).performClick();
		EngineerDetailActivity d = (EngineerDetailActivity) AppRunner.follow(main);
		assertTrue(AppRunner.until(() -> AppRunner.screen(d).contains("工程师：周强")));
		return d;
	}

	@Test
	public void myEngineerProfileAndReviews() throws Exception {
		// Creates an order at status 300 for engineer 41, then posts customer 40's five-star
		// anonymous review of it.
		String id = orderAt(300, "1");
		AppRunner.post("snipe/order_comment/add", "uid", "40", "ruid", "41", "order_id", id, "total_mark", "5", "comment", "上门准时",
				"is_anonymity", "1", "images", "", "label", "", "service_mark", "5", "repair_mark", "5", "service_speed_mark", "5");
		EngineerDetailActivity d = profile();
		assertTrue(AppRunner.screen(d).contains("学历：大专\t\t评分5.0"));
		assertTrue(AppRunner.screen(d).contains("维修项目:\t 换电池、充电口故障"));
		ListView reviews = d.findViewById(R.id.engineer_detail_listview);
		// The list then holds two reviews: the new anonymous one first, shown as "匿名", and an
		// older named review second.
		assertTrue(AppRunner.until(() -> reviews.getAdapter().getCount() == 2));
		assertTrue(AppRunner.text(reviews.getAdapter().getView(0, null, reviews)).contains("上门准时 | ———匿名"));
		assertTrue(AppRunner.text(reviews.getAdapter().getView(1, null, reviews)).contains("换得很快，电池很耐用 | ———陈先生"));
	}

	@Test
	public void theDepositIsReturnedOffline() {
		EngineerDetailActivity d = profile();
		// The deposit refund is not done in the app: tapping refund only toasts that the regional
		// lead returns it offline, and status 3 is unchanged.
		d.findViewById(R.id.engineer_detail_yjlayout).performClick();
		DepositActivity deposit = (DepositActivity) AppRunner.follow(d);
		deposit.findViewById(R.id.deposit_tyj).performClick();
		assertEquals("请联系区域负责人，线下退押金!", AppRunner.toast());
		assertEquals(3, engineer("41").get("status").getAsInt());
		DepositInfoActivity reasons = AppRunner.open(DepositInfoActivity.class, new Intent()); // nothing opens it
		assertTrue(AppRunner.screen(reasons).contains("请选择退押金原因"));
		// The refund-reason screen offers exactly two reasons.
		assertEquals(2, ((ListView) reasons.findViewById(R.id.gians_listview)).getAdapter().getCount());
	}

	/** Engineer 41's order list (orderKind 1, as no control passes it) and the order at a row. */
	private static EngineerOrderDetailActivity engineerOrder(String id, int tab) {
		// The list is opened with orderKind 1 directly, as the engineer's order list.
		RepairOrderListActivity list = AppRunner.open(RepairOrderListActivity.class, new Intent().putExtra("orderKind", 1));
		ListView rows = list.findViewById(R.id.repair_order_listview);
		// A tab is tapped only after the list's loading dialog has closed.
		if (tab != 0) {
			assertTrue(AppRunner.until(() -> !((Dialog) AppRunner.field(list, "sweetdialog")).isShowing()));
			list.findViewById(tab).performClick();
		}
		// Rows are found by the order number the server assigned, since row positions are not
		// fixed.
		String sn = order("id", id).get("order_sn").getAsString();
		// A one-element array lets the polling lambda record the matched row index.
		int[] at = {-1};
		// Each poll scans every row and keeps the last match; the order number is the failure
		// message if no row ever shows it.
		assertTrue(sn, AppRunner.until(() -> {
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				if (AppRunner.text(rows.getAdapter().getView(i, null, rows)).contains(sn)) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		}));
		AppRunner.tap(rows, at[0]);
		EngineerOrderDetailActivity d = (EngineerOrderDetailActivity) AppRunner.follow(list);
		// Waits until the detail screen shows this order's number, so callers see loaded data.
		assertTrue(AppRunner.until(() -> AppRunner.screen(d).contains("订单编号：" + sn)));
		return d;
	}

	private static String state(Activity d) {
		// Reads the status line of the engineer order detail screen.
		return ((TextView) d.findViewById(R.id.engineer_order_detail_status)).getText().toString();
	}

	@Test
	public void acceptAnOrderAndQuoteIt() throws Exception {
		System.setProperty("marketmanager.camera", AppRunner.picture("avatar.png").getPath());
		// An order at status 100 is waiting for an engineer.
		String id = orderAt(100, "1");
		AppRunner.loginAs("13800000041", "123456");
		EngineerOrderDetailActivity d = engineerOrder(id, 0);
		assertEquals(200, order("id", id).get("status").getAsInt()); // given to 41 when he opened his list
		assertTrue(AppRunner.screen(d).contains("订单类型：上门维修"));
		assertTrue(AppRunner.screen(d).contains("手机故障：换电池"));
		// Accepting moves the order to 210 and reveals the commit button.
		d.findViewById(R.id.engineer_order_detail_jd).performClick();
		assertTrue(AppRunner.until(() -> d.findViewById(R.id.engineer_order_detail_commit).getVisibility() == View.VISIBLE));
		assertEquals("接单成功", AppRunner.toast());
		assertEquals(210, order("id", id).get("status").getAsInt());

		d.findViewById(R.id.engineer_order_detail_xggz).performClick();
		Dialog faults = AppRunner.dialog();
		AppRunner.tap((AdapterView<?>) faults.findViewById(R.id.dialog_gridview), 2);
		AppRunner.tap((AdapterView<?>) faults.findViewById(R.id.dialog_gridview), 3);
		faults.findViewById(R.id.dialog_qr).performClick();
		TextView amount = d.findViewById(R.id.engineer_order_detail_wjxe);
		// Choosing fault positions 2 and 3, the same two items as in the apply form, prices the
		// repair at 248.00.
		assertTrue(AppRunner.until(() -> amount.getText().toString().equals("维修金额：248.00")));
		// The check photo is saved as the engineer's uid plus "a", giving log_image "41a.jpg".
		AppRunner.photo(d, R.id.engineer_order_detail_imga);
		assertEquals("上传成功！", AppRunner.toast());
		assertEquals("确认订单", ((TextView) d.findViewById(R.id.engineer_order_detail_commit)).getText().toString());
		// Confirming sends the chosen fault ids and the amount and moves the order to 220, shown
		// as "检测完成".
		d.findViewById(R.id.engineer_order_detail_commit).performClick();
		assertTrue(AppRunner.until(() -> state(d).equals("检测完成")));
		JsonObject o = order("id", id);
		assertEquals(220, o.get("status").getAsInt());
		assertEquals("3,4", o.get("repair_ids_confirm").getAsString());
		assertEquals("248.00", o.get("order_amount_confirm").getAsString());
		assertEquals("41a.jpg", o.get("log_image").getAsString());

		AppRunner.loginAs("13800000040", "123456"); // the customer's order screen shows the quote
		UserOrderDetailActivity mine = RepairCustomerJobsTest.detail(id);
		assertEquals("检测完成，待签协议", RepairCustomerJobsTest.status(mine));
		assertTrue(AppRunner.screen(mine).contains("维修金额：248.00"));
		assertTrue(AppRunner.screen(mine).contains("工程师：周强"));
	}

	@Test
	public void cancelAnOrderOrFinishTheRepair() throws Exception {
		// One order is at 240, a paid repair, and one at 100, waiting.
		String paid = orderAt(240, "1"), waiting = orderAt(100, "1");
		AppRunner.loginAs("13800000041", "123456");
		EngineerOrderDetailActivity d = engineerOrder(waiting, 0);
		// Cancelling the waiting order moves it to 500, shown as "工程师已取消".
		d.findViewById(R.id.engineer_order_detail_qx).performClick();
		assertTrue(AppRunner.until(() -> state(d).equals("工程师已取消")));
		assertEquals(500, order("id", waiting).get("status").getAsInt());

		EngineerOrderDetailActivity r = engineerOrder(paid, R.id.repair_order_list_wxz_btn); // 待完成
		assertEquals("维修中", state(r));
		assertEquals("维修完成", ((TextView) r.findViewById(R.id.engineer_order_detail_commit)).getText().toString());
		// Finishing the paid repair moves it from 240 to 250.
		r.findViewById(R.id.engineer_order_detail_commit).performClick();
		assertTrue(AppRunner.until(() -> "已确认维修完成".equals(AppRunner.toast())));
		assertEquals(250, order("id", paid).get("status").getAsInt());
		// a second tap on a finished order is refused by the server
		ShadowToast.reset();
		// Only the toast's prefix is checked, because the server's refusal may carry more text
		// after it.
		r.findViewById(R.id.engineer_order_detail_commit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.toast() != null));
		assertTrue(AppRunner.toast().startsWith("订单状态已改变"));
	}

	/** Me → 我的收益 for engineer 41 (two finished, paid orders in 2025 and one withdrawal). */
	private static Activity gains() {
		// Logs in as engineer 41 and opens 我的收益 from the Me tab.
		MainActivity main = AppRunner.loginAs("13800000041", "123456");
		me(main);
		main.findViewById(R.id.wdsy_layout).performClick();
		return AppRunner.follow(main);
	}

	@Test
	public void earningsByMonth() {
		Activity g = gains();
		TextView sum = g.findViewById(R.id.my_gains_gains);
		// The default period is the current month, which holds none of the earning orders, so the
		// sum reads ￥0.00.
		assertTrue(AppRunner.until(() -> sum.getText().toString().equals("￥0.00"))); // 本月
		((Spinner) g.findViewById(R.id.parent_spinner)).setSelection(2); // 全部
		// Spinner position 2 selects all periods, adding up the finished orders to ￥309.60.
		assertTrue(AppRunner.until(() -> sum.getText().toString().equals("￥309.60")));
	}

	@Test
	public void incomeAndWithdrawalEntries() {
		Activity g = gains();
		g.findViewById(R.id.my_gains_des).performClick();
		Activity list = AppRunner.follow(g);
		ListView rows = list.findViewById(R.id.gians_listview);
		// The three entries are one withdrawal and two incomes, newest first.
		assertTrue(AppRunner.until(() -> rows.getAdapter().getCount() == 3));
		assertTrue(AppRunner.text(rows.getAdapter().getView(0, null, rows)).contains("提现"));
		assertTrue(AppRunner.text(rows.getAdapter().getView(0, null, rows)).contains("-100.00"));
		// The withdrawal leaves a balance of 309.60 − 100.00 = 209.60.
		assertTrue(AppRunner.text(rows.getAdapter().getView(0, null, rows)).contains("余额209.60"));
		assertTrue(AppRunner.text(rows.getAdapter().getView(1, null, rows)).contains("+190.40"));
		// Tapping a row opens its detail from the list screen: an income row shows the order and
		// its items, and a withdrawal row shows progress and a note.
		AppRunner.tap(rows, 1);
		Activity income = AppRunner.follow(list);
		assertTrue(AppRunner.until(() -> AppRunner.screen(income).contains("订单编号：R202507050002")));
		assertTrue(AppRunner.screen(income).contains("维修项目：换电池、充电口故障"));
		AppRunner.tap(rows, 0);
		Activity out = AppRunner.follow(list);
		assertTrue(AppRunner.until(() -> AppRunner.screen(out).contains("处理进度：已到账")));
		assertTrue(AppRunner.screen(out).contains("备注：支付宝转账"));
	}

	@Test
	public void ordersThatEarned() {
		Activity g = gains();
		g.findViewById(R.id.my_gains_order).performClick();
		RepairOrderListActivity list = (RepairOrderListActivity) AppRunner.follow(g);
		// The orders entry opens the same list screen with orderKind 2, listing only orders that
		// earned money.
		assertEquals(2, list.getIntent().getIntExtra("orderKind", 0));
		ListView rows = list.findViewById(R.id.repair_order_listview);
		// The all tab shows both earning orders; the first is an express-repair order worth
		// ￥190.40.
		list.findViewById(R.id.repair_order_list_alla_btn).performClick();
		assertTrue(AppRunner.until(() -> rows.getAdapter().getCount() == 2));
		String first = AppRunner.text(rows.getAdapter().getView(0, null, rows));
		assertTrue(first, first.contains("订单类型：快递送修") && first.contains("￥190.40"));
	}

	@Test
	public void bindThePayoutAccount() {
		Activity g = gains();
		// The add-card entry is a row of the recycler view, found by its text.
		g.findViewById(R.id.my_gains_yhcard).performClick();
		Activity cards = AppRunner.follow(g);
		assertTrue(AppRunner.screen(cards).contains("添加银行卡"));
		ViewGroup list = cards.findViewById(R.id.bank_card_recyclerview);
		View add = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRunner.text(list.getChildAt(i)).contains("添加银行卡")) {
				add = list.getChildAt(i);
			}
		}
		add.performClick();
		Activity bind = AppRunner.follow(cards);
		android.widget.ImageView picture = bind.findViewById(R.id.add_bankcard_yzmBtna);
		// Waits for the picture captcha to load and for its code to be stored server side under
		// repair_captcha.
		assertTrue(AppRunner.until(() -> picture.getDrawable() != null && AppRunner.server.db.has("repair_captcha")));
		input(bind, R.id.add_bankcard_khh, "abcd");
		input(bind, R.id.add_bankcard_sjh, "13800000041");
		// A wrong picture code ("abcd") blocks the SMS request; retrying with the stored code
		// sends it and starts the resend countdown.
		bind.findViewById(R.id.add_bankcard_yzmBtn).performClick();
		assertTrue(AppRunner.until(() -> "随机验证码错误".equals(AppRunner.toast())));
		input(bind, R.id.add_bankcard_khh, AppRunner.server.db.get("repair_captcha").getAsString());
		bind.findViewById(R.id.add_bankcard_yzmBtn).performClick();
		assertTrue(AppRunner.until(() -> "验证码已发送至13800000041".equals(AppRunner.toast())));
		assertTrue(((TextView) bind.findViewById(R.id.add_bankcard_yzmBtn)).getText().toString().endsWith("秒后可重发"));
		input(bind, R.id.add_bankcard_ckr, "周强");
		input(bind, R.id.add_bankcard_zh, "zhouqiang@alipay.example");
		// The SMS code is read from the server's repair_sms_41 entry.
		input(bind, R.id.add_bankcard_yzm, AppRunner.server.db.get("repair_sms_41").getAsString());
		bind.findViewById(R.id.add_bankcard_tj).performClick();
		assertTrue(AppRunner.until(() -> "绑定成功".equals(AppRunner.toast())));
		// Binding stores the account and holder name on engineer 41's row.
		assertEquals("zhouqiang@alipay.example", engineer("41").get("account").getAsString());
		assertEquals("周强", engineer("41").get("account_name").getAsString());
	}

	@Test
	public void withdrawOpensWithItsAmountField() {
		Activity g = gains();
		// The withdrawal screen opens with its amount field visible.
		g.findViewById(R.id.my_gains_tixian).performClick();
		Activity tixian = AppRunner.follow(g);
		assertEquals(View.VISIBLE, tixian.findViewById(R.id.tixian_txje).getVisibility());
	}

	@Test
	public void salesRankingTodayMonthAndAll() throws Exception {
		// Customer 40 activates a film sold at the 总店 shop before the ranking opens.
		MainActivity main = AppRunner.loginAs("13800000040", "123456");
		MerchantJobsTest.activate("TM880002"); // the film bought at 总店's shop
		me(main);
		main.findViewById(R.id.xspm_layout).performClick();
		Activity race = AppRunner.follow(main);
		// The month page shows the 500-coin prize, the one seller's phone, and the empty-rest
		// placeholder.
		assertTrue(AppRunner.until(() -> AppRunner.screen(race).contains("本月销售冠军奖 500 金币")));
		assertTrue(AppRunner.until(() -> AppRunner.screen(race).contains("13800000072")));
		assertTrue(AppRunner.screen(race).contains("木有其他人啦~"));
		race.findViewById(R.id.tv_whole_race).performClick();
		// The all-time ranking is the third page in the activity's list field, read by reflection
		// after its tab is tapped.
		View whole = ((java.util.List<com.obtabex.marketmanager.base.BasePage2>) AppRunner.field(race, "list")).get(2).getRootView();
		// 总店 tops the all-time ranking with a count of 11.
		assertTrue(AppRunner.until(() -> ((TextView) whole.findViewById(R.id.tv_NoOneNum)).getText().toString().equals("11")));
		assertEquals("总店", ((TextView) whole.findViewById(R.id.tv_NoOneName)).getText().toString());
	}

}
