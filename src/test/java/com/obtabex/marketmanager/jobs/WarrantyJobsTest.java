/*
 * Drives the warranty and after-sales screens through Robolectric the way a user would. Each test
 * logs in through AppRunner, clicks views, follows the activity that was started, and then checks
 * both the screen text and the rows held by AppRunner.server. The helpers build on each other:
 * login waits until TyhcApplication.userbean carries the expected id, gallery opens the warranty
 * pager from the home screen, card picks one of its pages by the model-type label, and tapRow
 * waits for a list's exact row count before clicking. Tests that need a different camera picture
 * or a location set the matching system property before they log in.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AfterSellProcessActivity;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SearchLogisticInfoActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.AfterGoRepairActivity;
import com.obtabex.marketmanager.activity.AfterSalesActivity;
import com.obtabex.marketmanager.activity.FaceActivity;
import com.obtabex.marketmanager.activity.GalleryDeatilActivity;
import com.obtabex.marketmanager.activity.GoRepairActivity;
import com.obtabex.marketmanager.activity.MemberHomeActivity;
import com.obtabex.marketmanager.activity.MyTiemoActivity;
import com.obtabex.marketmanager.activity.RequestAfterSell;
import com.obtabex.marketmanager.activity.SelectMoServiceActivity;
import com.obtabex.marketmanager.activity.ViewPagerGalleryActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.server.WarrantyRoutes;
import com.obtabex.marketmanager.view.TitleEditText;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** My warranties, films, policy, agreement, red packet, salesperson id and after-sales. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyJobsTest {

	/**
	 * JUnit applies this rule around every test, including setUp, so whatever AppRunner.standIn()
	 * prepares is already in place before the camera property is set.
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	@Before
	public void setUp() throws Exception {
		// Every test starts with avatar.png as the camera picture. aFaceThatDoesNotMatchIsRefused
		// replaces it with banner1.png, and that replacement is the only difference that makes its
		// face comparison fail.
		camera("avatar.png");
	}

	// ---- helpers ----

	private static MainActivity login(int id) {
		// The phone and password are both built from id by string concatenation, not addition. For
		// id 31 the phone is "13800000031" and the password is "313131".
		MainActivity main = AppRunner.loginAs("138000000" + id, "" + id + id + id);
		// Waiting for this exact id matters when a test calls login twice. After login(31), a
		// later login(32) only returns once userbean reports 32, not while the old session is
		// still loaded.
		assertTrue(AppRunner.until(() -> TyhcApplication.userbean != null && TyhcApplication.userbean.getUserId() == id));
		return main;
	}

	/** The camera's picture: one of the stand-in server's pictures. */
	private static void camera(String name) throws Exception {
		// The picture reaches the app as a file path in a system property. Setting it again
		// replaces the picture for every later reader of that property.
		System.setProperty("marketmanager.camera", AppRunner.picture(name).getPath());
	}

	/** Taps the list's row (as the user does) once the list has that many rows. */
	private static void tapRow(Activity a, int id, int rows, int position) {
		ListView lv = a.findViewById(id);
		// Waiting for the exact row count, not just a non-null adapter, keeps the click from
		// landing before the list has loaded. With 3 rows, position 2 is the last row.
		assertTrue(AppRunner.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows));
		// A freshly built row view is passed to performItemClick, which fires the list's item
		// listener. The position also serves as the row id argument.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The card of the warranty with that model type label (the pager's pages). */
	private static View card(ViewGroup pager, String type) {
		// Only pages currently attached to the pager as children are searched. A card whose page
		// the ViewPager has not laid out yet ends in the AssertionError below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// contentEquals compares characters against whatever CharSequence getText returns, so
			// styled text still matches. A page without tv_mo_type would throw a
			// NullPointerException here rather than be skipped.
			if (type.contentEquals(((TextView) page.findViewById(R.id.tv_mo_type)).getText())) {
				return page;
			}
		}
		throw new AssertionError("no card " + type);
	}

	private static ViewPagerGalleryActivity gallery(MainActivity main) {
		// Tapping lin_bxdjs opens the warranty pager. The "共：3次" text is awaited so that the three
		// warranties of user 31 are loaded before card searches the pages.
		main.findViewById(R.id.lin_bxdjs).performClick();
		ViewPagerGalleryActivity g = (ViewPagerGalleryActivity) AppRunner.follow(main);
		assertTrue(AppRunner.shows(g, "我的保修共：3次"));
		return g;
	}

	private static void setText(TitleEditText field, String text) {
		field.setText(text);
	}

	/** ViewPagerGalleryActivity opened with the red packet (qr_code), and its dialog. */
	private static android.app.Dialog redPacket(Intent intent) {
		// Each call opens a new ViewPagerGalleryActivity and reads its "dialog" field through
		// AppRunner.field. The caller therefore gets the very red-packet dialog that screen built.
		return (android.app.Dialog) AppRunner.field(AppRunner.open(ViewPagerGalleryActivity.class, intent), "dialog");
	}

	private static Activity openAfterSales(String tcode, int motype, Class<? extends Activity> screen) {
		// The tcode and motype extras select the after-sales case. The tests pass motype 4 for
		// AfterSellProcessActivity and 2 for AfterGoRepairActivity.
		return AppRunner.open(screen, new Intent().putExtra("tcode", tcode).putExtra("motype", motype));
	}

	// ---- jobs ----

	/** 保修倒计时 shows a card per warranty (model, dealer, days left); the home tab's countdown is the longest. */
	@Test
	public void myWarrantiesShowACardPerWarrantyAndTheHomeCountdownAgrees() {
		MainActivity main = login(31);
		// Both the home countdown and the 3.0版 card must show this one number, so the seed and
		// this value change together.
		int left = 351; // the seed's today+351
		TextView countdown = main.findViewById(R.id.new_home_bxdjs);
		// Refreshes the home screen until the countdown reads, for example, "351天保修倒计时".
		assertTrue(AppRunner.pullUntil(main, () -> (left + "天保修倒计时").contentEquals(countdown.getText())));
		ViewPagerGalleryActivity g = gallery(main);
		ViewPager pager = g.findViewById(R.id.vp_pager);
		View film = card(pager, "3.0版");
		assertEquals("iPhone 8", ((TextView) film.findViewById(R.id.tv_model)).getText().toString());
		assertEquals(left + "天", ((TextView) film.findViewById(R.id.tv_days)).getText().toString());
		assertEquals("授权商: 华强北授权店", ((TextView) film.findViewById(R.id.tv_shop)).getText().toString());
		assertEquals("激活时间：2026-06-01", ((TextView) film.findViewById(R.id.tv_active_date)).getText().toString());
		// Item 2 is the third card, whose warranty has run out.
		pager.setCurrentItem(2);
		assertTrue(AppRunner.shows(g, "已过保"));
		g.findViewById(R.id.parent_right_img).performClick();
		assertEquals(MyTiemoActivity.class, AppRunner.follow(g).getClass());
	}

	/** 我的贴膜 lists the user's films. */
	@Test
	public void myFilmsAreListed() {
		login(31);
		Activity films = AppRunner.open(MyTiemoActivity.class, null);
		assertTrue(AppRunner.shows(films, "我的贴膜共：3张"));
		String text = AppRunner.listText(films.findViewById(R.id.my_tiemo_listview));
		// The whole list text is the failure message, so a missing piece shows what was listed
		// instead.
		assertTrue(text, text.contains("iPhone 8") && text.contains("屏安卡") && text.contains("iPhone X") && text.contains("已过保"));
	}

	/** The 屏安卡 card's policy link shows the policy from customerservice/zamsg. */
	@Test
	public void thePolicyOfAPinganCardIsShown() {
		ViewPagerGalleryActivity g = gallery(login(31));
		card(g.findViewById(R.id.vp_pager), "屏安卡").findViewById(R.id.bxcn_txt).performClick();
		Activity policy = AppRunner.follow(g);
		assertEquals(GalleryDeatilActivity.class, policy.getClass());
		assertTrue(AppRunner.shows(policy, "服务单号：PA20260601PA31002"));
		// The end date is computed as today plus 168 days, so the check holds on any run day.
		// LocalDate prints it as yyyy-MM-dd.
		assertTrue(AppRunner.screen(policy).contains("被保障人：赵六") && AppRunner.screen(policy).contains("保障止期：" + LocalDate.now().plusDays(168)));
	}

	/** A card opens the signed agreement of that warranty: its code, holder, model and signature. */
	@Test
	public void aCardOpensItsSignedAgreement() throws Exception {
		ViewPagerGalleryActivity g = gallery(login(31));
		card(g.findViewById(R.id.vp_pager), "3.0版").findViewById(R.id.item_viewpager_liner).performClick();
		Activity web = AppRunner.follow(g);
		assertEquals(WebClientActivity.class, web.getClass());
		String page = AppRunner.page(web);
		assertTrue(page, page.contains("保修码：TM31001") && page.contains("机主：赵六") && page.contains("机型：iPhone 8"));
		// The signature image is MyConfig.ImgUrl + "img/avatar.png", the same file name that setUp
		// gave the camera.
		assertTrue(page, page.contains("<img src=\"" + MyConfig.ImgUrl + "img/avatar.png\""));
	}

	/** The scan that activates a film opens its red packet, which adds its gold (and a ledger row) once. */
	@Test
	public void theRedPacketAddsGoldOnce() throws Exception {
		login(31);
		// The scan carries flag "tiemo" and code TM880001. The capture screen is expected to
		// finish once it has started the gallery.
		Activity capture = AppRunner.capture(new Intent().putExtra("uid", "100086").putExtra("flag", "tiemo"), "TM880001");
		ViewPagerGalleryActivity g = (ViewPagerGalleryActivity) AppRunner.follow(capture);
		assertTrue(capture.isFinishing());
		android.app.Dialog packet = (android.app.Dialog) AppRunner.field(g, "dialog");
		TextView des = packet.findViewById(R.id.red_bag_des);
		packet.findViewById(R.id.red_bag_kai).performClick();
		// The reward is 10 gold, and the balance is then expected at 20. User 31 therefore held 10
		// beforehand: 10 + 10 = 20.
		assertTrue(AppRunner.until(() -> "恭喜您获得10金币".contentEquals(des.getText())));
		assertEquals(20, AppRunner.server.user("31").get("gold").getAsInt());
		JsonObject ledger = AppRunner.row("gold_ledger", "userId", "31");
		assertEquals(10, ledger.get("change").getAsInt());
		// Reopening the screen with the first screen's own intent builds a new dialog for the same
		// code. The reply "红包已经拆过了" and the unchanged 20 show that the server, not the dialog
		// object, remembers the opening.
		android.app.Dialog second = redPacket(g.getIntent()); // the screen opened again
		TextView again = second.findViewById(R.id.red_bag_des);
		second.findViewById(R.id.red_bag_kai).performClick();
		assertTrue(AppRunner.until(() -> "红包已经拆过了".contentEquals(again.getText())));
		assertEquals(20, AppRunner.server.user("31").get("gold").getAsInt());
	}

	/** The salesperson id is sent and kept; an empty id is refused. */
	@Test
	public void theSalespersonIdIsKept() {
		login(31);
		// With qr_code true and a tcode, the screen shows the red-packet dialog straight away.
		android.app.Dialog dialog = redPacket(new Intent().putExtra("qr_code", true).putExtra("tcode", "TM31001"));
		dialog.findViewById(R.id.red_bag_sale).performClick();
		// The empty-id refusal is read at once from the latest toast. The success toast below is
		// awaited with AppRunner.toasted after the submission.
		assertEquals("您还没有填写销售员ID", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.red_bag_sid)).setText("10021");
		dialog.findViewById(R.id.red_bag_sale).performClick();
		assertTrue(AppRunner.toasted("提交成功，谢谢您的配合！"));
		assertFalse(dialog.isShowing());
		// Row 0 is checked, so sale_ids is expected to hold no row before this submission.
		assertEquals("10021", AppRunner.server.table("sale_ids").get(0).getAsJsonObject().get("sid").getAsString());
	}

	/** 申请售后 compares the owner's face, then a film, the ticked risk page and RequestAfterSell store the request. */
	@Test
	public void afterSalesIsAppliedForAfterTheFaceMatches() throws Exception {
		MainActivity main = login(31);
		// The tap on 申请售后 waits until the profile's is_face reads 2, the state this path is run
		// from.
		assertTrue(AppRunner.pullUntil(main, () -> TyhcApplication.userbean.getIs_face() == 2));
		main.findViewById(R.id.new_home_sqsh).performClick();
		// Grants whatever the tap requested, so the face screen can be followed.
		AppRunner.grantRequested(main);
		Activity face = AppRunner.follow(main);
		assertEquals(FaceActivity.class, face.getClass());
		// Three taps on face_start take the face screen through to the comparison.
		for (int i = 0; i < 3; i++) {
			face.findViewById(R.id.face_start).performClick();
		}
		Activity select = AppRunner.follow(face);
		assertEquals(SelectMoServiceActivity.class, select.getClass());
		tapRow(select, R.id.lv_mos, 3, 2);
		// Row 2 is the expired film. It is refused with a toast and no screen is opened, so row 0
		// can be tapped on the same list next.
		assertEquals("您购买的贴膜保修服务已过保修期，无法申请保修！", ShadowToast.getTextOfLatestToast());
		tapRow(select, R.id.lv_mos, 3, 0);
		WebClientActivity risk = (WebClientActivity) AppRunner.follow(select);
		assertTrue(AppRunner.page(risk).contains("<input type=\"checkbox\" onchange=\"tyhc.changecolor(this.checked)\">"));
		risk.findViewById(R.id.btn_sign).performClick();
		// Signing before the box is ticked is refused.
		assertEquals("请仔细阅读并同意该《手机换屏风险客户确认书》协议", ShadowToast.getTextOfLatestToast());
		// Calls the bridge method that the page's checkbox onchange invokes as tyhc.changecolor,
		// then waits for the activity's isChecked field.
		risk.changecolor(true); // the page's tick box calls the app's bridge
		AppRunner.until(() -> (boolean) AppRunner.field(risk, "isChecked"));
		risk.findViewById(R.id.btn_sign).performClick();
		Activity request = AppRunner.follow(risk);
		assertEquals(RequestAfterSell.class, request.getClass());
		((EditText) request.findViewById(R.id.request_after_sell_name)).setText("赵六");
		((EditText) request.findViewById(R.id.request_after_sell_phone)).setText("13800000031");
		((EditText) request.findViewById(R.id.request_after_sell_address)).setText("深圳市南山区科技园2栋");
		request.findViewById(R.id.request_after_sell_commit).performClick();
		Activity sales = AppRunner.follow(request);
		assertEquals(AfterSalesActivity.class, sales.getClass());
		assertTrue(AppRunner.shows(sales, "售后机型：iPhone 8"));
		assertTrue(AppRunner.screen(sales).contains("审核中，请耐心等待"));
		assertTrue(AppRunner.listText(sales.findViewById(R.id.after_sales_listview)).contains("售后申请已提交，等待初步审核"));
		// One submission leaves three traces checked below: the after_sales row with its address
		// and state "初步审核中", and Fix_used "2" on the warranty.
		JsonObject r = AppRunner.row("after_sales", "tcode", "TM31001");
		assertEquals("深圳市南山区科技园2栋", r.get("address").getAsString());
		assertEquals("初步审核中", r.get("state").getAsString());
		assertEquals("2", AppRunner.row("warranties", "tcode", "TM31001").get("Fix_used").getAsString());

		// With repairType "3" the list holds one film, the one just put in service. Tapping it
		// goes straight to AfterSalesActivity.
		Activity inService = AppRunner.open(SelectMoServiceActivity.class, new Intent().putExtra("repairType", "3"));
		tapRow(inService, R.id.lv_mos, 1, 0);
		assertEquals(AfterSalesActivity.class, AppRunner.follow(inService).getClass());
	}

	/** 上门维修 books a home visit with the located address; AfterSalesActivity shows the booking. */
	@Test
	public void aHomeVisitIsBookedAtTheLocatedAddress() {
		// The property holds latitude, longitude, city and address, separated by commas. The
		// fourth field is what later fills go_repair_godress.
		System.setProperty("marketmanager.location", "22.54,113.95,深圳市,广东省深圳市南山区科技园");
		// The GPS provider is enabled through the Robolectric shadow, so the screen's location
		// lookup finds a provider.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = login(31);
		main.findViewById(R.id.new_home_gdtq).performClick();
		Activity member = AppRunner.follow(main);
		assertEquals(MemberHomeActivity.class, member.getClass());
		// member_home_count turning GONE marks the member home as loaded before 上门维修 is tapped.
		assertTrue(AppRunner.until(() -> member.findViewById(R.id.member_home_count).getVisibility() == View.GONE));
		member.findViewById(R.id.member_home_smwx).performClick();
		Activity select = AppRunner.follow(member);
		tapRow(select, R.id.lv_mos, 3, 0);
		GoRepairActivity go = (GoRepairActivity) AppRunner.follow(select);
		((EditText) go.findViewById(R.id.go_repair_lxr)).setText("赵六");
		((EditText) go.findViewById(R.id.go_repair_phone)).setText("13800000031");
		go.findViewById(R.id.go_repair_commit).performClick();
		// A commit without a visit time is refused before anything is sent.
		assertEquals("上面时间不能为空！", ShadowToast.getTextOfLatestToast());
		EditText time = go.findViewById(R.id.go_repair_gotime);
		time.performClick();
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.until(() -> time.length() > 0));
		go.findViewById(R.id.go_repair_dwimg).performClick();
		// Waits for the located addressDes, then confirms the dialog that copies it into the
		// address field.
		AppRunner.until(() -> !"".equals(AppRunner.field(go, "addressDes")));
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		EditText address = go.findViewById(R.id.go_repair_godress);
		assertEquals("广东省深圳市南山区科技园", address.getText().toString());
		((EditText) go.findViewById(R.id.go_repair_detailAdress)).setText("科技园2栋301");
		go.findViewById(R.id.go_repair_commit).performClick();
		Activity sales = AppRunner.follow(go);
		assertEquals(AfterSalesActivity.class, sales.getClass());
		assertTrue(AppRunner.until(() -> AppRunner.listText(sales.findViewById(R.id.after_sales_listview)).contains("上门维修已预约")));
		JsonObject r = AppRunner.row("after_sales", "tcode", "TM31001");
		// A home visit is stored with class "2", the located address and a non-empty appointment.
		assertEquals("2", r.get("class").getAsString());
		assertEquals("广东省深圳市南山区科技园", r.get("location").getAsString());
		assertFalse(r.get("appointment").getAsString().isEmpty());
	}

	/** 查看售后 lists the films in after-sales; the courier company and number sent are stored and shown back. */
	@Test
	public void theCourierInfoIsSentAndShownBack() {
		MainActivity main = login(32);
		main.findViewById(R.id.new_home_cksh).performClick();
		Activity select = AppRunner.follow(main);
		// User 32 has four films in after-sales, and row 0 is opened.
		tapRow(select, R.id.lv_mos, 4, 0);
		Activity sales = AppRunner.follow(select);
		assertEquals(AfterSalesActivity.class, sales.getClass());
		ListView timeline = sales.findViewById(R.id.after_sales_listview);
		// listText renders the row's button as "| 填写物流信息". Its presence means no courier info has
		// been sent yet.
		assertTrue(AppRunner.until(() -> AppRunner.listText(timeline).contains("| 填写物流信息"))); // the row's button
		// A newly built view of row 0 is clicked, and its courier button opens the two-field
		// dialog.
		timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.after_sales_item_ckwl).performClick();
		android.app.Dialog dialog = AppRunner.dialog();
		// Confirming with both fields empty is refused.
		dialog.findViewById(R.id.two_edt_confirm_text).performClick();
		assertTrue(AppRunner.toasted("请填写快递公司和快递单号"));
		setText(dialog.findViewById(R.id.two_edt_one), "顺丰快递");
		setText(dialog.findViewById(R.id.two_edt_two), "SF1234567890");
		dialog.findViewById(R.id.two_edt_confirm_text).performClick();
		assertTrue(AppRunner.toasted("物流信息已提交"));
		// After submission the first timeline row starts with the courier and number, and the
		// button row is gone.
		assertTrue(AppRunner.until(() -> AppRunner.listText(timeline).startsWith("已寄出：顺丰快递 SF1234567890")));
		assertFalse(AppRunner.listText(timeline).contains("| 填写物流信息"));
		// The courier info lands on the after_sales row with id_LJ_ "1".
		JsonObject r = AppRunner.row("after_sales", "id_LJ_", "1");
		assertEquals("顺丰快递", r.get("userlog").getAsString());
		assertEquals("SF1234567890", r.get("userlognum").getAsString());
	}

	/** AfterSellProcessActivity books an SF pickup, tracks it, and confirms the return's receipt. */
	@Test
	public void anSfPickupIsBookedTrackedAndTheReturnConfirmed() {
		login(32);
		Activity process = openAfterSales("TM32002", 4, AfterSellProcessActivity.class);
		EditText name = process.findViewById(R.id.edt_fromName);
		// Waits for the sender name the screen loads before the pickup is submitted.
		assertTrue(AppRunner.until(() -> "孙七".contentEquals(name.getText())));
		process.findViewById(R.id.btn_submitSubscribeInfo).performClick();
		assertEquals("预约上门取件需要选择确切的预约时间", ShadowToast.getTextOfLatestToast());
		TextView time = process.findViewById(R.id.tv_subscribeTime);
		time.performClick();
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The regex allows one- or two-digit month and day, and requires the seconds to be "00".
		assertTrue(AppRunner.until(() -> time.getText().toString().matches("\\d{4}-\\d+-\\d+ \\d\\d:\\d\\d:00")));
		process.findViewById(R.id.btn_submitSubscribeInfo).performClick();
		// The message combines the screen text and the last toast, so a failure shows both.
		assertTrue(AppRunner.screen(process) + ShadowToast.getTextOfLatestToast(), AppRunner.shows(process, "预约成功！请等待快递员上门取件"));
		// The pickup number is read back from row id_LJ_ "2" and is then expected on the tracking
		// screen.
		String mailno = AppRunner.row("after_sales", "id_LJ_", "2").get("userlognum").getAsString();
		assertTrue(mailno.startsWith("SF"));
		process.findViewById(R.id.tv_lookDeliveryInfo).performClick();
		Activity track = AppRunner.follow(process);
		assertEquals(SearchLogisticInfoActivity.class, track.getClass());
		ListView route = track.findViewById(R.id.lv_logistic);
		assertTrue(AppRunner.until(() -> AppRunner.listText(route).contains("[深圳市南山区科技园1栋]已预约上门取件")));
		assertTrue(AppRunner.screen(track).contains("物流单号: " + mailno));

		// TM32003 already has a return on its way. 确认收货 turns into 已收货 and sets condition to 1 on
		// row id_LJ_ "3".
		Activity back = openAfterSales("TM32003", 4, AfterSellProcessActivity.class);
		TextView receive = back.findViewById(R.id.btn_process4_action);
		assertTrue(AppRunner.shows(back, "快递单号：SF7000000301"));
		assertEquals("确认收货", receive.getText().toString());
		receive.performClick();
		assertTrue(AppRunner.until(() -> "已收货".contentEquals(receive.getText())));
		assertEquals(1, AppRunner.row("after_sales", "id_LJ_", "3").get("condition").getAsInt());
	}

	/** The home repair's fee: Ping++ answers unpaid and the screen says so; once paid (Ping++'s notice) the server records it. */
	@Test
	public void theHomeRepairFeeIsPaidOnlyWhenPingppSaysSo() {
		login(32);
		Activity repair = openAfterSales("TM32004", 2, AfterGoRepairActivity.class);
		TextView pay = repair.findViewById(R.id.after_go_repair_commit);
		// 确认支付 appearing marks the charge as loaded, with an amount of 58.0.
		assertTrue(AppRunner.until(() -> "确认支付".contentEquals(pay.getText())));
		assertTrue(AppRunner.screen(repair).contains("金额：58.0 元"));
		pay.performClick();
		// Both payment attempts report 118 from AppRunner.pingpp. Only the toast and pstate tell
		// failure from success.
		assertEquals(118, AppRunner.pingpp(repair));
		assertTrue(AppRunner.toasted("支付失败"));
		assertEquals("未付款", AppRunner.row("after_sales", "id_LJ_", "4").get("pstate").getAsString());

		// Switches the payment library's answer to "success" for the second tap only.
		PaymentActivity.setTestResult("success");
		pay.performClick();
		assertTrue(AppRunner.until(() -> shadowOf(repair).peekNextStartedActivityForResult() != null));
		// Index 1 is the second charge row, since the failed first tap already added one. Its
		// order_no must appear in the CHARGE extra sent to PaymentActivity.
		String orderNo = AppRunner.server.table("repair_charges").get(1).getAsJsonObject().get("order_no").getAsString();
		Intent request = shadowOf(repair).peekNextStartedActivityForResult().intent;
		assertTrue(request.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains(orderNo));
		// The first notice for this order returns true. The repeat at the end returns false, so an
		// order is marked paid once.
		assertTrue(WarrantyRoutes.chargePaid(AppRunner.server, orderNo)); // Ping++'s notice to the backend
		assertEquals(118, AppRunner.pingpp(repair));
		assertTrue(AppRunner.toasted("支付成功"));
		assertTrue(AppRunner.shows(repair, "工程师：李强"));
		assertEquals("已付款", AppRunner.row("after_sales", "id_LJ_", "4").get("pstate").getAsString());
		assertFalse(WarrantyRoutes.chargePaid(AppRunner.server, orderNo));
	}

	// ---- rules the jobs rest on ----

	/** A face that is not the owner's is refused, and no after-sales screen opens. */
	@Test
	public void aFaceThatDoesNotMatchIsRefused() throws Exception {
		// A picture other than avatar.png is what the face comparison refuses.
		camera("banner1.png");
		login(31);
		Activity face = AppRunner.open(FaceActivity.class, new Intent().putExtra("face", "facecompaire"));
		for (int i = 0; i < 3; i++) {
			face.findViewById(R.id.face_start).performClick();
		}
		assertTrue(AppRunner.toasted("不是机主本人，人脸比对不通过"));
		// No activity was started, so the refusal keeps the user on the face screen.
		assertNull(shadowOf(face).getNextStartedActivity());
		// After the three taps the tip is back at its first prompt.
		assertEquals("请张张嘴", ((TextView) face.findViewById(R.id.face_tip)).getText().toString());
	}

	/** The signed-agreement page of a code that has no warranty says so. */
	@Test
	public void theAgreementOfACodeWithoutWarrantyIsNotFound() throws Exception {
		// The agreement URL for code TM99999 is opened without any login.
		Activity web = AppRunner.open(WebClientActivity.class, new Intent().putExtra("webTag", "用户协议")
				.putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/view&tcode=TM99999"));
		assertTrue(AppRunner.page(web).contains("没有找到该贴膜的保修协议"));
	}

	/** The server refuses an after-sales request for an expired film or one already in after-sales. */
	@Test
	public void expiredFilmsAndFilmsInServiceAreRefusedByTheServer() {
		login(31);
		// TM31003 is the expired film of user 31. The server's refusal comes back as a toast.
		Activity request = AppRunner.open(RequestAfterSell.class, new Intent().putExtra("tcode", "TM31003").putExtra("name", "赵六"));
		((EditText) request.findViewById(R.id.request_after_sell_name)).setText("赵六");
		((EditText) request.findViewById(R.id.request_after_sell_phone)).setText("13800000031");
		((EditText) request.findViewById(R.id.request_after_sell_address)).setText("深圳市南山区");
		request.findViewById(R.id.request_after_sell_commit).performClick();
		assertTrue(AppRunner.toasted("您购买的贴膜保修服务已过保修期，无法申请保修！"));
		// Logging in again switches the session to user 32 within the same test.
		login(32);
		Activity again = AppRunner.open(RequestAfterSell.class, new Intent().putExtra("tcode", "TM32001"));
		((EditText) again.findViewById(R.id.request_after_sell_name)).setText("孙七");
		((EditText) again.findViewById(R.id.request_after_sell_phone)).setText("13800000032");
		((EditText) again.findViewById(R.id.request_after_sell_address)).setText("深圳市南山区");
		again.findViewById(R.id.request_after_sell_commit).performClick();
		assertTrue(AppRunner.toasted("该贴膜正在售后中"));
		// The table still holds 4 rows, so neither refused request added one.
		assertEquals(4, AppRunner.server.table("after_sales").size());
	}
}
