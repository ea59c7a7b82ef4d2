/*
 * Exercises merchant features end to end under Robolectric: main and child shop applications,
 * child shop management, stock exchanges, activation and sales statistics, earnings, withdrawals,
 * the wallet and the shop invitation ranking. Each test logs in a numbered user, drives real
 * screens by typing and tapping, and checks both the screen text and the server rows AppRunner
 * exposes. Picture picking, location and scanning are simulated through Robolectric shadows, a
 * system property and AppRunner helpers, and activities started for a result are completed by
 * delivering their result back by hand. Several tests change a server row object directly to act
 * as the backend and then reopen the screen.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;
import com.obtabex.marketmanager.ActiveDataActivity;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.ApplyChildShopActivity;
import com.obtabex.marketmanager.ChildAShopNoticeDetailActivity;
import com.obtabex.marketmanager.ChildShopInfoActivity;
import com.obtabex.marketmanager.ChildShopNoticeActivity;
import com.obtabex.marketmanager.MyChildShopActivity;
import com.obtabex.marketmanager.ProductStorageActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SearchChangeGoodsActivity;
import com.obtabex.marketmanager.SelectApplyShopTypeActivity;
import com.obtabex.marketmanager.SelectTxTypeActivity;
import com.obtabex.marketmanager.ShowRepairPercentActivity;
import com.obtabex.marketmanager.TakeMoneyActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.My_Friend_Activity;
import com.obtabex.marketmanager.server.ShopRoutes;
import com.obtabex.marketmanager.server.StandInServer;
import com.obtabex.marketmanager.activity.RealnameAuthenticationActivity;
import com.obtabex.marketmanager.activity.ShowProfeeActivity;
import com.obtabex.marketmanager.home.RacePage;
import com.obtabex.marketmanager.login.RegistActivity;
import com.obtabex.marketmanager.set.JoinMemberActivity;
import com.solrolix.widget.TouchCheckBox;
import com.obtabex.marketmanager.wallet.CheckConsumRecordActivity;
import com.obtabex.marketmanager.wallet.MyWalletActivity;
import com.obtabex.marketmanager.wallet.UpdatePayPassActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

/** Merchant application, child shops, stock exchange, statistics, earnings, wallet and ranking. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {

	@Rule
	public final TestRule standIn = AppRunner.standIn();

	/**
	 * The phone number is 138000000 followed by the id, so 71 becomes 13800000071; only two-digit
	 * ids give the eleven digits used here. The helper waits until the application's user bean
	 * holds that id, so that later screens see the new login.
	 */
	private static void login(int userId) {
		AppRunner.loginAs("138000000" + userId, "123456");
		assertTrue(AppRunner.until(() -> TyhcApplication.userbean != null && TyhcApplication.userbean.getUserId() == userId));
	}

	private static JsonObject wallet(String userId) {
		return AppRunner.row("wallets", "userId", userId);
	}

	/** The user picks a picture in the gallery that the picture popup opens. */
	private static void pick(Activity screen, File picture) {
		// The picture popup is the application's latest PopupWindow, and its gallery button starts
		// activities for a result.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pop_sd).performClick();
		ShadowActivity.IntentForResult asked;
		// Started requests are taken one by one until the gallery pick appears, skipping any
		// permission screen started before it; if none is left the loop reaches null and the test
		// fails there.
		do { // past the system's permission screen
			asked = shadowOf(screen).getNextStartedActivityForResult();
		} while (!Intent.ACTION_PICK.equals(asked.intent.getAction()));
		// The chosen file comes back as RESULT_OK with its file URI as the data, in the form a
		// gallery returns.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** The logged-in user's film is activated at 华强北授权店 (总店's, user 72) on the scan screen, as its callers open it. */
	static void activate(String code) throws Exception {
		// The capture screen gets the uid and flag extras given here together with the scanned
		// code, and the helper waits until the screen finishes handling them.
		Activity capture = AppRunner.capture(new Intent().putExtra("uid", "100086").putExtra("flag", "tiemo"), code);
		assertTrue(AppRunner.until(capture::isFinishing));
	}

	/** Member 71's child-shop application at its location, filled in up to the main shop's id (the shop's photo taken or not). */
	private static Activity childShopForm(boolean photo) throws Exception {
		// The location text holds latitude, longitude, city and street address separated by
		// commas, and the latitude is what later lands on the shop row.
		loginAt(71, "22.55,114.05,深圳市,广东省深圳市福田区振华路8号");
		Activity apply = AppRunner.open(ApplyChildShopActivity.class, null);
		if (photo) {
			photoAndLocation(apply, "振华路8号");
		} else {
			locate(apply, "振华路8号");
		}
		View root = apply.getWindow().getDecorView();
		AppRunner.type(root, R.id.edt_shop_name, "振华路子店");
		AppRunner.type(root, R.id.edt_work_time, "9:00-22:00");
		AppRunner.type(root, R.id.edt_shop_phone, "13800000071");
		return apply;
	}

	/** Logs the user in where the location setting puts the phone, with its GPS on. */
	private static void loginAt(int userId, String location) {
		// The location goes into a system property and GPS is enabled on the shadow
		// LocationManager before the login, so both hold by the time a screen asks for a location.
		System.setProperty("marketmanager.location", location);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		login(userId);
	}

	/** Adds the shop's photo from the gallery and locates the shop, until the form shows the street. */
	private static void photoAndLocation(Activity apply, String street) throws Exception {
		apply.findViewById(R.id.tv_add_img).performClick();
		// grantRequested answers the permission request that the tap raised, and only then can the
		// gallery pick go on.
		AppRunner.grantRequested(apply);
		pick(apply, AppRunner.picture("banner1.png"));
		locate(apply, street);
	}

	/** Locates the shop, until the form shows the street. */
	private static void locate(Activity apply, String street) {
		apply.findViewById(R.id.tv_add_location_info).performClick();
		// Locating first shows a confirm dialog and then asks for permissions; the address field
		// fills in asynchronously, so the helper waits for the street.
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		AppRunner.grantRequested(apply);
		assertTrue(AppRunner.until(() -> AppRunner.label(apply, R.id.edt_loc_address).contains(street)));
	}


	@Test
	public void aMerchantApplicationWithIdCardPicturesIsStoredUnderReview() throws Exception {
		login(71);
		Activity select = AppRunner.open(SelectApplyShopTypeActivity.class, null);
		// Choosing main shop leads to real-name verification, which opens with a dialog that must
		// be dismissed first.
		select.findViewById(R.id.btn_applyMainShop).performClick();
		Activity apply = AppRunner.follow(select);
		assertEquals(RealnameAuthenticationActivity.class, apply.getClass());
		AppRunner.dialog().findViewById(R.id.cancle_text).performClick(); // "确定已签约"
		AppRunner.type(apply.getWindow().getDecorView(), R.id.edit_name, "陈新");
		AppRunner.type(apply.getWindow().getDecorView(), R.id.edit_shopName, "新商家手机店");
		AppRunner.type(apply.getWindow().getDecorView(), R.id.edit_id_card, "440301199001011234");
		AppRunner.type(apply.getWindow().getDecorView(), R.id.edit_address, "深圳市宝安区新安路71号");
		// Submitting text without pictures is refused with an incomplete-information dialog, which
		// is then closed.
		apply.findViewById(R.id.submit).performClick();
		assertTrue(AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("信息输入不全"));
		AppRunner.dialog().dismiss();
		int[] slots = {R.id.realname1, R.id.realname2, R.id.realname3, R.id.realname4};
		for (int slot : slots) {
			// Toasts are reset for each slot so that each 上传成功 check sees only the upload for this
			// slot.
			ShadowToast.reset();
			apply.findViewById(slot).performClick();
			AppRunner.grantRequested(apply);
			pick(apply, AppRunner.picture("banner1.png"));
			assertTrue(AppRunner.toasted("上传成功"));
		}
		apply.findViewById(R.id.submit).performClick();
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(AppRunner.toasted("实名验证信息提交成功，我们将在两个工作日内为您处理"));
		// After confirming, the screen finishes and the row is stored with the shop name, an
		// uploaded licence picture and the user's apply_state set to 1.
		assertTrue(apply.isFinishing());
		JsonObject a = AppRunner.row("merchant_applications", "userId", "71");
		assertEquals("新商家手机店", a.get("Shopname").getAsString());
		assertNotNull(AppRunner.server.files.get(a.get("licenseimg").getAsString()));
		assertEquals("1", AppRunner.server.user("71").get("apply_state").getAsString());
	}


	@Test
	public void aMemberAppliesForAChildShopAtItsLocationUnderAMainShop() throws Exception {
		Activity apply = childShopForm(true);
		View root = apply.getWindow().getDecorView();
		apply.findViewById(R.id.btn_commit).performClick();
		// A member must name a main shop: 73 is refused because it is a child shop, and 72 is
		// accepted.
		assertEquals("普通会员申请成为子店需要提交需绑定的授权商ID", ShadowToast.getTextOfLatestToast());
		AppRunner.type(root, R.id.edt_shopID, "73"); // a child shop, not a main shop
		apply.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRunner.toasted("总店ID的身份不是授权商"));
		AppRunner.type(root, R.id.edt_shopID, "72");
		apply.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRunner.toasted("提交成功，等待审核"));
		assertTrue(AppRunner.until(() -> apply.findViewById(R.id.lin_hasApplied).isShown()));
		// The application row starts in state 0 under zid 72, with the latitude from the location
		// text and the uploaded photo, and reopening the form shows the already-applied panel.
		JsonObject shop = AppRunner.row("child_shops", "mid", "71");
		assertEquals("72", shop.get("zid").getAsString());
		assertEquals("0", shop.get("state").getAsString());
		assertEquals(22.55, shop.get("latitude").getAsDouble(), 1e-6);
		assertNotNull(AppRunner.server.files.get(shop.get("mimg").getAsString()));
		Activity again = AppRunner.open(ApplyChildShopActivity.class, null);
		assertTrue(AppRunner.until(() -> again.findViewById(R.id.lin_hasApplied).isShown()));
	}

	@Test
	public void aChildShopApplicationWithoutTheShopPhotoIsRefused() throws Exception {
		Activity apply = childShopForm(false);
		AppRunner.type(apply.getWindow().getDecorView(), R.id.edt_shopID, "72");
		apply.findViewById(R.id.btn_commit).performClick();
		// The missing photo is caught on the screen; settle lets pending work finish before the
		// check that no row was written.
		assertEquals("您还没有提交门头照片", ShadowToast.getTextOfLatestToast());
		AppRunner.settle();
		assertNull(AppRunner.row("child_shops", "mid", "71"));
	}

	@Test
	public void aMainShopAddsItsOwnShopAndEditsIt() throws Exception {
		loginAt(75, "22.52,113.93,深圳市,广东省深圳市南山区南海大道75号");
		// With isShop set, main shop 75 registers its own store, so the row is in state 1 at once
		// and its zid is its own id.
		Activity apply = AppRunner.open(ApplyChildShopActivity.class, new Intent().putExtra("isShop", true));
		photoAndLocation(apply, "南海大道75号");
		View root = apply.getWindow().getDecorView();
		AppRunner.type(root, R.id.edt_shop_name, "南山门店");
		AppRunner.type(root, R.id.edt_work_time, "10:00-22:00");
		AppRunner.type(root, R.id.edt_shop_phone, "13800000075");
		apply.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRunner.toasted("提交成功"));
		JsonObject shop = AppRunner.row("child_shops", "mid", "75");
		assertEquals("1", shop.get("state").getAsString());
		assertEquals("75", shop.get("zid").getAsString());

		Activity info = AppRunner.open(ChildShopInfoActivity.class, new Intent().putExtra("from", "查看自己的子店信息"));
		assertTrue(AppRunner.shows(info, "南山门店"));
		// tv_modify toggles editing: it reads 完成 while editing and 修改 again once the change is
		// saved.
		info.findViewById(R.id.tv_modify).performClick();
		assertEquals("完成", AppRunner.label(info, R.id.tv_modify));
		AppRunner.type(info.getWindow().getDecorView(), R.id.et_tv_shopName, "南山旗舰店");
		AppRunner.type(info.getWindow().getDecorView(), R.id.edt_work_time, "9:00-21:00");
		info.findViewById(R.id.tv_modify).performClick();
		assertTrue(AppRunner.until(() -> "修改".equals(AppRunner.label(info, R.id.tv_modify))));
		// shop is the row object read before the edit, and it now holds the new title and bh, so
		// the server updated the row in place.
		assertEquals("南山旗舰店", shop.get("title").getAsString());
		assertEquals("9:00-21:00", shop.get("bh").getAsString());
	}

	@Test
	public void aChildShopRelocatesItself() throws Exception {
		loginAt(73, "22.60,114.10,深圳市,广东省深圳市龙岗区坂田街道9号");
		Activity info = AppRunner.open(ChildShopInfoActivity.class, new Intent().putExtra("from", "查看自己的子店信息"));
		assertTrue(AppRunner.shows(info, "华强北路73号"));
		// On a shop's own info screen, btn_unband opens the application form filled with the
		// current shop, where a new photo and location relocate it.
		info.findViewById(R.id.btn_unband).performClick();
		Activity apply = AppRunner.follow(info);
		assertEquals(ApplyChildShopActivity.class, apply.getClass());
		assertTrue(AppRunner.until(() -> "华强子店".equals(AppRunner.label(apply, R.id.edt_shop_name))));
		assertEquals("72", AppRunner.label(apply, R.id.edt_shopID));
		photoAndLocation(apply, "坂田街道9号");
		apply.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRunner.toasted("修改成功"));
		assertTrue(apply.isFinishing());
		// The existing row with id 1 is updated rather than a new one added, with the new latitude
		// and address.
		JsonObject shop = AppRunner.row("child_shops", "id", "1");
		assertEquals(22.60, shop.get("latitude").getAsDouble(), 1e-6);
		assertTrue(shop.get("address").getAsString().startsWith("广东省深圳市龙岗区坂田街道9号"));
	}

	@Test
	public void theMainShopSeesItsChildShopsAndTheirAuditMessagesAndUnbindsOne() throws Exception {
		Activity apply = childShopForm(true); // a member applies for a child shop under 72
		AppRunner.type(apply.getWindow().getDecorView(), R.id.edt_shopID, "72");
		apply.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRunner.toasted("提交成功，等待审核"));
		login(72);
		Activity mine = AppRunner.open(MyChildShopActivity.class, null);
		assertTrue(AppRunner.shows(mine, "华强子店"));
		// tv_label becomes visible for main shop 72 after the pending application, and the first
		// notice opens the audit message about it.
		assertTrue(AppRunner.until(() -> mine.findViewById(R.id.tv_label).isShown()));
		mine.findViewById(R.id.iv_notice).performClick();
		Activity notices = AppRunner.follow(mine);
		assertEquals(ChildShopNoticeActivity.class, notices.getClass());
		assertTrue(AppRunner.shows(notices, "振华路子店"));
		ListView list = (ListView) notices.findViewById(R.id.lv_childShopNoticeList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = AppRunner.follow(notices);
		assertEquals(ChildAShopNoticeDetailActivity.class, detail.getClass());
		assertTrue(AppRunner.shows(detail, "门店「华强子店」申请成为您的子店，请到我的子店中审核。"));

		ListView shops = (ListView) mine.findViewById(R.id.lv_myChildShop_list);
		// The second row of the shop list is child shop 73; in the main shop's view btn_unband
		// asks for confirmation and then unbinds it.
		shops.performItemClick(shops.getChildAt(1), 1, 0);
		Activity info = AppRunner.follow(mine);
		assertEquals(ChildShopInfoActivity.class, info.getClass());
		assertTrue(AppRunner.shows(info, "华强子店"));
		info.findViewById(R.id.btn_unband).performClick();
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(AppRunner.until(info::isFinishing));
		// Unbinding sets the shop row to state 3 and leaves an audit row with state 3, which is
		// the third row of child_shop_audits.
		assertEquals("3", AppRunner.row("child_shops", "id", "1").get("state").getAsString());
		assertEquals(3, AppRunner.server.table("child_shop_audits").get(2).getAsJsonObject().get("state").getAsInt());
	}


	@Test
	public void aStockExchangeIsAppliedForFromTheMerchantCentre() {
		login(72);
		Activity centre = AppRunner.open(com.obtabex.marketmanager.ShopCenterActivity.class, null);
		centre.findViewById(R.id.tv_apply_change_goods).performClick();
		Activity apply = AppRunner.follow(centre);
		assertEquals(com.obtabex.marketmanager.ApplyChangeGoodsActivity.class, apply.getClass());
		// The model wheel is built once its data arrives, so nothing is picked until the cityWheel
		// field is set.
		assertTrue(AppRunner.until(() -> AppRunner.field(apply, "cityWheel") != null));
		apply.findViewById(R.id.tv_select_default_address).performClick();
		assertTrue(AppRunner.shows(apply, "深南大道72号"));
		View row = apply.findViewById(R.id.lin_row1);
		row.findViewById(R.id.tv_front_model).performClick();
		// Confirming the picker without turning the wheel takes the wheel's first entry as the old
		// model.
		AppRunner.dialog().findViewById(R.id.shipping_city_choose_ok).performClick();
		AppRunner.type(row, R.id.et_front_num, "5");
		// A row with an old model and a count but no new model is refused as incomplete.
		apply.findViewById(R.id.btn_submit).performClick();
		assertEquals("您还有没有填写完全的换货申请条目！", ShadowToast.getTextOfLatestToast());
		// Turning the wheel to its second entry picks the new model.
		row.findViewById(R.id.tv_later_model).performClick();
		((com.renvotec.view.wheelcity.WheelView) AppRunner.field(apply, "cityWheel")).setCurrentItem(1);
		AppRunner.dialog().findViewById(R.id.shipping_city_choose_ok).performClick();
		AppRunner.type(row, R.id.et_later_num, "5");
		AppRunner.type(apply.getWindow().getDecorView(), R.id.et_reason, "型号滞销");
		apply.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppRunner.toasted("提交成功"));
		Activity track = AppRunner.follow(apply);
		assertEquals(SearchChangeGoodsActivity.class, track.getClass());
		assertTrue(AppRunner.shows(track, "您的申请正在审核，请耐心等待"));
		// The stored exchange starts at stateID 0 and keeps its rows as JSON text holding the old
		// and new models.
		JsonObject b = AppRunner.row("barters", "userid", "72");
		assertEquals(0, b.get("stateID").getAsInt());
		assertTrue(b.get("goods").getAsString().contains("\"fontModel\":\"苹果 iPhone 7\""));
		assertTrue(b.get("goods").getAsString().contains("\"laterModel\":\"苹果 iPhone 8\""));
		// the review refuses it: the progress dots stop, all lit
		b.addProperty("stateID", 1);
		((SearchChangeGoodsActivity) track).getData();
		// After stateID is set to 1 and the screen reloads, it shows the refusal.
		assertTrue(AppRunner.shows(track, "申请不通过！"));
		// The main looper runs two seconds ahead so the progress dots finish updating, after which
		// each dot must show the lit drawable.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		android.view.ViewGroup dots = track.findViewById(R.id.waitingBar1);
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertEquals(R.drawable.blue_point_icon, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void aPassedStockExchangeGetsTheShopsCourierAndThenItsReceipt() {
		// User 75's exchange is already past review, so the screen asks for the shop's courier and
		// tracking number.
		login(75);
		Activity track = AppRunner.open(SearchChangeGoodsActivity.class, null);
		assertTrue(AppRunner.shows(track, "授权店名：南山门店"));
		track.findViewById(R.id.btn_submit).performClick();
		assertEquals("你还没有填写快递公司及快递单号！", ShadowToast.getTextOfLatestToast());
		AppRunner.type(track.getWindow().getDecorView(), R.id.et_shop_company, "顺丰速运");
		AppRunner.type(track.getWindow().getDecorView(), R.id.et_shop_code, "SF7500000001");
		track.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppRunner.until(() -> "已提交".equals(AppRunner.label(track, R.id.btn_submit))));
		JsonObject b = AppRunner.row("barters", "userid", "75");
		// Sending the courier moves the exchange to stateID 3. The test then sets 4 with a return
		// courier, and confirming receipt moves it to 5.
		assertEquals(3, b.get("stateID").getAsInt());
		assertEquals("SF7500000001", b.get("customer_ship_id").getAsString());
		// the after-sales centre sends the exchanged goods back
		b.addProperty("stateID", 4);
		b.addProperty("feedback_ship_company", "中通快递");
		b.addProperty("feedback_ship_id", "ZT7500000002");
		Activity again = AppRunner.open(SearchChangeGoodsActivity.class, null);
		assertTrue(AppRunner.shows(again, "快递单号：ZT7500000002"));
		again.findViewById(R.id.btn_confirm).performClick();
		assertTrue(AppRunner.until(() -> "已收货".equals(AppRunner.label(again, R.id.btn_confirm))));
		assertEquals(5, b.get("stateID").getAsInt());
	}


	@Test
	public void aFilmActivatedAtTheShopTodayShowsByBrandAndStockByBrand() throws Exception {
		login(72);
		Activity active = AppRunner.open(ActiveDataActivity.class, null);
		// Before any activation the period has no data and a toast says so; one activation then
		// gives a chart of one brand with a count of 1.
		assertTrue(AppRunner.toasted("该时间段暂无激活数据"));
		activate("TM880001");
		active.findViewById(R.id.btn_search).performClick();
		BarChart chart = (BarChart) active.findViewById(R.id.barchart);
		assertTrue(AppRunner.until(() -> chart.getData() != null));
		assertEquals("[苹果]", chart.getData().getXVals().toString());
		assertEquals(1f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);

		Activity stock = AppRunner.open(ProductStorageActivity.class, null);
		assertTrue(AppRunner.shows(stock, "iPhone 8"));
		// The stock screen lists the model together with its stock count of 40.
		assertTrue(AppRunner.screen(stock).contains("40"));
	}

	@Test
	public void theV1ScreensCountTheStockAndTheSales() {
		login(72);
		Activity stock = AppRunner.open(com.obtabex.marketmanager.activity.My_kucun_activity.class, null);
		assertTrue(AppRunner.shows(stock, "我的库存77个"));
		Activity sales = AppRunner.open(com.obtabex.marketmanager.activity.My_xiaoliang_activity.class, null);
		assertTrue(AppRunner.shows(sales, "您累积销量：10个"));
	}


	@Test
	public void theAfterSalesRatioComesFromTheShopsActivationsAndTheirRequests() throws Exception {
		login(72);
		activate("TM880002");
		Activity ratio = AppRunner.open(ShowRepairPercentActivity.class, null);
		// After one more activation the shop has 11 activations and 4 after-sales requests: 4 / 11
		// = 0.3636, shown as 36.4% with one decimal.
		assertTrue(AppRunner.until(() -> "11张".equals(AppRunner.label(ratio, R.id.active_number))));
		assertEquals("4张", AppRunner.label(ratio, R.id.repair_number));
		assertEquals("36.4%", AppRunner.label(ratio, R.id.repair_percent));
		assertTrue(AppRunner.shows(ratio, "华为 P20"));
	}


	@Test
	public void earningsOfTodayAndTheMonthAndTheSubAgentsBehindThem() {
		// Two earning rows are added before the login: 30 from shop 73 today and 12 from shop 75
		// on another day this month. Today therefore shows 30.00 and the month 30 + 12 = 42.00.
		String today = LocalDate.now().toString();
		AppRunner.server.table("shop_gains").add(StandInServer.obj(
				"uid", "72", "from_uid", "73", "from_name", "华强子店", "amount", "30", "count", 6, "date", today));
		AppRunner.server.table("shop_gains").add(StandInServer.obj(
				"uid", "72", "from_uid", "75", "from_name", "南山门店", "amount", "12", "count", 2, "date", monthDayNotToday()));
		login(72);
		Activity profee = AppRunner.open(ShowProfeeActivity.class, null);
		// The wait's result is not asserted; the assertEquals after it carries the whole screen
		// text as its failure message.
		AppRunner.until(() -> "30.00".equals(AppRunner.label(profee, R.id.today_money)));
		assertEquals(AppRunner.screen(profee), "30.00", AppRunner.label(profee, R.id.today_money));
		assertEquals("42.00", AppRunner.label(profee, R.id.month_money));
		// The month entry opens the list of earnings by source.
		profee.findViewById(R.id.lin_month_profit).performClick();
		Activity month = AppRunner.follow(profee);
		assertEquals(My_Friend_Activity.class, month.getClass());
		assertTrue(AppRunner.shows(month, "南山门店"));
		assertTrue(AppRunner.screen(month).contains("30 元"));
		Activity agency = AppRunner.open(com.obtabex.marketmanager.ShowAgencyProfitActivity.class,
				new Intent().putExtra("uid", "72").putExtra("username", "总店"));
		assertTrue(AppRunner.shows(agency, "总店月销量记录"));
		assertTrue(AppRunner.shows(agency, "南山门店"));
		// Shop 73 has no earnings rows of its own, so its agency screen shows the zero-sales
		// toast.
		AppRunner.open(com.obtabex.marketmanager.ShowAgencyProfitActivity.class, new Intent().putExtra("uid", "73").putExtra("username", "华强子店"));
		assertTrue(AppRunner.toasted("您当月销量为零！"));
	}

	/** Another day of this month. */
	private static String monthDayNotToday() {
		// Gives the 2nd of the month on the 1st and the 1st on any other day, so the date is never
		// today and stays in the same month; on the 15th it gives the 1st.
		LocalDate today = LocalDate.now();
		return (today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1)).toString();
	}


	@Test
	public void aWithdrawalToAlipayLowersTheBalanceAndMoreThanItIsRefused() {
		login(72);
		Activity select = AppRunner.open(SelectTxTypeActivity.class, null);
		select.findViewById(R.id.lin_Alipay).performClick();
		Activity take = AppRunner.follow(select);
		assertEquals(TakeMoneyActivity.class, take.getClass());
		// The balance loads asynchronously, and the account field comes prefilled from the wallet.
		assertTrue(AppRunner.until(() -> "300.00".equals(AppRunner.label(take, R.id.user_balance))));
		assertEquals("shop72@alipay.example", AppRunner.label(take, R.id.edt_alipay_acount));
		AppRunner.type(take.getWindow().getDecorView(), R.id.edt_tx_money, "500");
		// 500 is above the 300.00 balance, so it is refused and the wallet row stays unchanged.
		take.findViewById(R.id.get_money).performClick();
		assertTrue(AppRunner.toasted("可提现金额不足"));
		assertEquals("300.00", wallet("72").get("balance").getAsString());
		AppRunner.type(take.getWindow().getDecorView(), R.id.edt_tx_money, "120");
		// Taking 120 leaves 300 − 120 = 180.00. The withdrawn total then shows 220.00, and a
		// withdrawal row holds 120.00.
		take.findViewById(R.id.get_money).performClick();
		assertTrue(AppRunner.until(() -> "180.00".equals(AppRunner.label(take, R.id.user_balance))));
		assertEquals("220.00", AppRunner.label(take, R.id.txed_balance));
		assertEquals("120.00", AppRunner.row("withdrawals", "userId", "72").get("Amount").getAsString());
	}


	@Test
	public void theWalletSetsThePaymentPasswordThatThenPaysTheMembership() {
		login(72);
		Activity wallet = AppRunner.open(MyWalletActivity.class, null);
		assertTrue(AppRunner.until(() -> "￥300.00".equals(AppRunner.label(wallet, R.id.tv_account_member_all_money))));
		wallet.findViewById(R.id.lin_account_update_pass).performClick();
		Activity pass = AppRunner.follow(wallet);
		assertEquals(UpdatePayPassActivity.class, pass.getClass());
		// The screen texts a code as it opens, and the wait makes sure a code was recorded for
		// this phone.
		assertTrue(AppRunner.until(() -> AppRunner.latestCode("13800000072") != null)); // the code is texted as the screen opens
		// The wrong code is chosen so that it never equals the texted one: 111111 if the real code
		// is 000000, and 000000 otherwise.
		AppRunner.type(pass.getWindow().getDecorView(), R.id.et_input_code, "000000".equals(AppRunner.latestCode("13800000072")) ? "111111" : "000000");
		AppRunner.type(pass.getWindow().getDecorView(), R.id.cet_update_paypass, "246810");
		AppRunner.type(pass.getWindow().getDecorView(), R.id.cet_update_repaypass, "246801");
		// Mismatched passwords are caught on the screen first; with matching ones, the wrong code
		// comes back as 验证码错误.
		pass.findViewById(R.id.btn_update_paypass_done).performClick();
		assertEquals("密码不一致", AppRunner.label(pass, R.id.tv_update_paypass_error));
		AppRunner.type(pass.getWindow().getDecorView(), R.id.cet_update_repaypass, "246810");
		pass.findViewById(R.id.btn_update_paypass_done).performClick();
		AppRunner.until(() -> "验证码错误".equals(AppRunner.label(pass, R.id.tv_update_paypass_error)));
		assertEquals(AppRunner.screen(pass), "验证码错误", AppRunner.label(pass, R.id.tv_update_paypass_error));
		AppRunner.type(pass.getWindow().getDecorView(), R.id.et_input_code, AppRunner.latestCode("13800000072"));
		pass.findViewById(R.id.btn_update_paypass_done).performClick();
		// The stored payment password is the MD5 of 246810, not the plain text.
		assertTrue(AppRunner.until(() -> !wallet("72").get("paypass").getAsString().isEmpty()));
		assertEquals(StandInServer.md5("246810"), wallet("72").get("paypass").getAsString());
		assertTrue(AppRunner.toasted("修改成功"));
		assertTrue(pass.isFinishing());

		wallet.findViewById(R.id.tv_account_member).performClick();
		Activity join = AppRunner.follow(wallet);
		assertEquals(JoinMemberActivity.class, join.getClass());
		assertTrue(AppRunner.until(() -> "￥300.00".equals(AppRunner.label(join, R.id.tv_charge_balance))));
		// The two payment boxes act as one choice, where checking one unchecks the other, and the
		// test ends with the balance checked.
		join.findViewById(R.id.tcb_charge_alipay).performClick(); // the payment switches to Alipay and back
		assertTrue(((TouchCheckBox) join.findViewById(R.id.tcb_charge_alipay)).isChecked());
		assertFalse(((TouchCheckBox) join.findViewById(R.id.tcb_charge_balance)).isChecked());
		join.findViewById(R.id.tcb_charge_balance).performClick();
		join.findViewById(R.id.btn_join_member).performClick();
		// Paying from the balance opens a dialog asking for the texted code and the payment
		// password. The renewal takes 300.00 down to 200.00 and appears in the spending records.
		assertTrue(AppRunner.until(() -> AppRunner.dialog() != null && AppRunner.dialog().findViewById(R.id.et_tip_input_code) != null));
		Dialog tip = AppRunner.dialog();
		AppRunner.type(tip.getWindow().getDecorView(), R.id.et_tip_input_code, AppRunner.latestCode("13800000072"));
		((EditText) tip.findViewById(R.id.dialog_pairing_pass)).setText("246810");
		tip.findViewById(R.id.tv_close_confirm).performClick();
		AppRunner.until(() -> "续费成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("续费成功", ShadowToast.getTextOfLatestToast());
		assertEquals("200.00", wallet("72").get("balance").getAsString());

		Activity records = AppRunner.open(CheckConsumRecordActivity.class, null);
		assertTrue(AppRunner.shows(records, "会员续费"));
	}

	@Test
	public void aTopUpGoesThroughPingppAndIsOnlyDoneWhenPaid() {
		login(72);
		Activity wallet = AppRunner.open(MyWalletActivity.class, null);
		wallet.findViewById(R.id.lin_account_charge).performClick();
		Activity join = AppRunner.follow(wallet);
		AppRunner.type(join.getWindow().getDecorView(), R.id.cet_join_member, "50");
		join.findViewById(R.id.btn_join_member).performClick();
		// A lambda cannot assign a local, so the one-element array carries the matching intent
		// out; each poll takes the next started activity until the payment entry appears.
		Intent[] next = new Intent[1];
		assertTrue(AppRunner.until(() -> {
			ShadowActivity.IntentForResult f = shadowOf(join).getNextStartedActivityForResult();
			return f != null && (next[0] = f.intent).getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity");
		}));
		Intent started = next[0];
		// The charge row with amount 50 exists before the payment screen answers.
		JsonObject charge = AppRunner.row("charges", "userId", "72");
		assertEquals(50, charge.get("amount").getAsInt());
		// With no test result set, the opened PaymentActivity returns failure; handing that back
		// shows 支付失败 and leaves the balance at 300.00.
		Activity ping = AppRunner.open(PaymentActivity.class, started);
		shadowOf(join).receiveResult(started, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
		assertTrue(AppRunner.toasted("支付失败"));
		assertEquals("300.00", wallet("72").get("balance").getAsString());

		PaymentActivity.setTestResult("success");
		join.findViewById(R.id.btn_join_member).performClick();
		AppRunner.pingpp(join);
		assertTrue(AppRunner.toasted("充值成功"));
		// Once chargePaid marks the last charge as paid, the balance reads 300 + 50 = 350.00.
		assertTrue(ShopRoutes.chargePaid(AppRunner.server, AppRunner.last("charges").get("no").getAsString())); // Ping++'s notice to the backend
		assertEquals("350.00", wallet("72").get("balance").getAsString());
	}


	@Test
	public void aRegistrationWithAShopsInviteCodeCountsInTheShopInvitationRanking() {
		RegistActivity regist = AppRunner.open(RegistActivity.class, null);
		View form = regist.getWindow().getDecorView();
		AppRunner.type(form, R.id.cet_regist_phone, "13800000076");
		((SeekBar) regist.findViewById(R.id.regist_seekbar)).setProgress(1); // slide to send the code
		// Setting the slider's progress sends the code, and the test waits until one is recorded
		// for the phone.
		assertTrue(AppRunner.until(() -> AppRunner.latestCode("13800000076") != null));
		AppRunner.type(form, R.id.et_input_code, AppRunner.latestCode("13800000076"));
		AppRunner.type(form, R.id.cet_input_pass, "abc123");
		AppRunner.type(form, R.id.cet_reinput_pass, "abc123");
		// An unknown invite code is refused, and with 75 the registration goes through and logs
		// the new member in.
		AppRunner.type(form, R.id.cet_invite_num, "99999");
		regist.findViewById(R.id.btn_regist_next).performClick();
		assertTrue(AppRunner.until(() -> "邀请码不存在".equals(AppRunner.label(regist, R.id.tv_regist_next_error))));
		AppRunner.type(form, R.id.cet_invite_num, "75");
		regist.findViewById(R.id.btn_regist_next).performClick();
		assertTrue(AppRunner.until(() -> TyhcApplication.isLogin)); // the new member is logged in
		Activity host = AppRunner.open(MyWalletActivity.class, null);
		// RacePage is a view holder, so any activity can host it: its root is added to the wallet
		// screen's content and its data loaded before the shop race tab is tapped.
		RacePage page = new RacePage(host);
		((FrameLayout) host.findViewById(android.R.id.content)).addView(page.getRootView());
		page.initData();
		host.findViewById(R.id.tv_shop_race).performClick();
		java.util.List<?> pages = page.shopRacePager.list;
		// The third page must list rank 1 总店 and rank 2 南山门店, each with 2, and the first page must
		// list 南山门店 with 1.
		assertTrue(AppRunner.until(() -> ranking(pages.get(2)).equals("[1 总店 2, 2 南山门店 2]")));
		assertEquals("[1 南山门店 1]", ranking(pages.get(0)));
	}

	/** The rows a ranking page holds: rank, shop, invitations. */
	private static String ranking(Object page) {
		// Reads the page's private raceBeans list through AppRunner.field and formats each entry
		// as rank, name and count, so that a whole page compares as one string such as [1 南山门店 1].
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (Object o : (java.util.List<?>) AppRunner.field(page, "raceBeans")) {
			com.obtabex.marketmanager.bean.ShopRaceBean b = (com.obtabex.marketmanager.bean.ShopRaceBean) o;
			rows.add(b.getRace() + " " + b.getMemberName() + " " + b.getNum());
		}
		return rows.toString();
	}

	// ---- rules the jobs rest on ----

}
