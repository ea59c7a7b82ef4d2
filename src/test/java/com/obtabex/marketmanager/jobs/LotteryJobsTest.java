/*
 * Drives the points lottery screens end to end under Robolectric and checks both what each screen
 * shows and the server rows it leaves behind. Each test logs a user in, opens a screen with
 * AppRunner.open or follows the activity the previous screen started, taps views and waits with
 * AppRunner.until for asynchronous results. Screens started for a result are completed by hand:
 * the test opens the started activity from the recorded intent and hands its result code and
 * intent back to the caller. Helpers at the end open an item, put it into the gift cart, open the
 * prize records and run a Ping++ payment.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.LotteryGoodClassActivity;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.activity.TestActivity;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.home.LotteryPage;
import com.obtabex.marketmanager.scoremarket.LotorryShopcartActivity;
import com.obtabex.marketmanager.scoremarket.LotterySuccessListActivity;
import com.obtabex.marketmanager.scoremarket.RechargeGradeActivity;
import com.obtabex.marketmanager.server.LotteryRoutes;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The points lottery (gifts, an item, gift cart and draw, recharge, records, prizes). */
@RunWith(RobolectricTestRunner.class)
public class LotteryJobsTest {

	@Rule
	public final TestRule standIn = AppRunner.standIn();

	// ---- helpers ----

	/** The lottery page built in the main screen as HomeFragment builds its pages. */
	private static LotteryPage lotteryPage(MainActivity main) {
		// LotteryPage is a view holder, not an activity, so its root is set as the main activity's
		// content to be laid out and tappable; results meant for it must later be passed to its
		// onActivityResult directly.
		LotteryPage page = new LotteryPage(main);
		main.setContentView(page.getRootView());
		return page;
	}

	/** Taps the row of an adapter view that shows the text (the row view its adapter gives). */
	private static void tapRow(AdapterView<?> list, String text) {
		// The adapter fills its rows once its data arrives, so the tap waits until a matching row
		// is laid out, and the assertion fails the test if none appears.
		assertTrue(AppRunner.until(() -> row(list, text) != null));
		View row = row(list, text);
		// performClick returns false when the row has no click listener of its own; the tap then
		// goes through the AdapterView so that its item listener gets the row's position, passed
		// as the id as well.
		if (!row.performClick()) {
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, pos);
		}
	}

	/**
	 * Only rows currently laid out as children are searched, so a row scrolled off screen is not
	 * found, which is why some tests use the tall w360dp-h1400dp screen. Returns the first row
	 * whose text contains the given text, or null.
	 */
	private static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRunner.text(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	// ---- 103 ----

	@Test
	@Config(qualifiers = "w360dp-h1400dp")
	public void browseLotteryGiftsByCategory() {
		MainActivity main = AppRunner.loginAs("13800000080", "123456");
		LotteryPage page = lotteryPage(main);
		View root = page.getRootView();
		assertTrue(AppRunner.shows(root, "阻击蛋:500"));
		assertTrue(AppRunner.shows(root, "平板电脑"));
		assertTrue(AppRunner.text(root).contains("保温杯"));
		// The category button starts LotteryGoodClassActivity for a result with request code 10,
		// and tapping a category finishes it with result code 100.
		root.findViewById(R.id.tv_lottery_class).performClick();
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10, next.requestCode);
		LotteryGoodClassActivity classes = AppRunner.open(LotteryGoodClassActivity.class, next.intent);
		assertTrue(AppRunner.shows(classes, "家居"));
		tapRow((AdapterView<?>) classes.findViewById(R.id.class_grid), "家居");
		assertTrue(classes.isFinishing());
		assertEquals(100, shadowOf(classes).getResultCode());
		// Robolectric does not route a result to a page object, so the result is handed to the
		// page by hand with the same codes.
		page.onActivityResult(10, 100, shadowOf(classes).getResultIntent());
		// The list reloads after the result, so the test waits for an item outside the chosen
		// category to disappear before checking what remains.
		assertTrue(AppRunner.until(() -> !AppRunner.text(root).contains("平板电脑")));
		assertTrue(AppRunner.shows(root, "保温杯"));
		assertFalse(AppRunner.text(root).contains("蓝牙耳机"));
	}

	// ---- 104 ----

	@Test
	@Config(qualifiers = "w360dp-h1400dp")
	public void aLotteryItemShowsProgressWinnerJoinsAndPastDraws() {
		AppRunner.loginAs("13800000080", "123456");
		TestActivity item = item("4");
		// Item 4 shows a winner line, winning code 10000002 and a join count of 3.
		assertTrue(AppRunner.shows(item, "中奖者：抽奖达人  13800000080"));
		assertEquals("10000002", AppRunner.label(item, R.id.tv_lottery_code));
		assertEquals("参与次数: 3次", AppRunner.label(item, R.id.tv_lottery_num));
		assertTrue(AppRunner.shows(item, "参与【2】次"));
		assertTrue(AppRunner.text(item.getWindow().getDecorView()).contains("参与【3】次"));
		// The second pager page lists past draws with their winning numbers.
		item.shvp_content.getViewPager().setCurrentItem(1);
		assertTrue(AppRunner.shows(item, "中奖号：10000002"));
	}

	// ---- 105 ----

	@Test
	public void giftCartAndDrawSpendPointsForDrawNumbers() {
		AppRunner.loginAs("13800000080", "123456");
		// Item 1 costs 10 points per draw: the subtotal reads 10 for one unit and 20 for two.
		LotorryShopcartActivity cart = cartWith("1");
		assertTrue(AppRunner.shows(cart, "可用阻击蛋：500"));
		ListView list = cart.findViewById(R.id.lotorry_list);
		assertTrue(AppRunner.until(() -> list.getChildCount() == 1));
		list.getChildAt(0).findViewById(R.id.iv_shopcart_lotorry_plus).performClick();
		// The plus button writes the new count to the server cart row, and the test polls that row
		// rather than the screen.
		assertTrue(AppRunner.until(() -> AppRunner.row("lottery_cart", "uid", "80").get("num").getAsInt() == 2));
		assertTrue(AppRunner.shows(cart, "小计：20"));
		cart.findViewById(R.id.lotorry_shopcart_submit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("提交抽奖成功") != null));
		// Submitting spends 500 − 20 = 480. It lowers the item's residue to 8 and records two
		// consecutive draw codes for user 80, one per unit, then empties the cart.
		assertEquals(480, AppRunner.points("80"));
		assertEquals(8, AppRunner.row("lottery_goods", "id", "1").get("residue").getAsInt());
		assertEquals("[\"10000001\",\"10000002\"]", AppRunner.row("lottery_joins", "gid", "1").get("codes").toString());
		assertEquals("80", AppRunner.row("lottery_joins", "gid", "1").get("uid").getAsString());
		assertEquals(0, AppRunner.server.table("lottery_cart").size());
	}

	@Test
	public void tooFewPointsOffersTheRecharge() {
		// User 81 has 5 points, fewer than the subtotal of 10, so submitting offers a recharge
		// instead of drawing.
		AppRunner.loginAs("13800000081", "123456");
		LotorryShopcartActivity cart = cartWith("1");
		assertTrue(AppRunner.shows(cart, "小计：10"));
		cart.findViewById(R.id.lotorry_shopcart_submit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("是否前往充值") != null));
		AppRunner.dialog("是否前往充值").findViewById(R.id.confirm_text).performClick();
		assertEquals(RechargeGradeActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		// Going to recharge spends nothing and leaves the cart row in place.
		assertEquals(5, AppRunner.points("81"));
		assertEquals(1, AppRunner.server.table("lottery_cart").size());
	}

	@Test
	public void aFullPeriodIsDrawnAndShowsItsWinner() {
		AppRunner.loginAs("13800000080", "123456");
		LotorryShopcartActivity cart = cartWith("1");
		ListView list = cart.findViewById(R.id.lotorry_list);
		assertTrue(AppRunner.until(() -> list.getChildCount() == 1));
		// lotorry_finish sets the count to all that remains of the period, 10 units. Submitting
		// then spends 10 × 10 = 100 points (500 to 400) and fills the period, which makes the
		// server write a wins row.
		list.getChildAt(0).findViewById(R.id.lotorry_finish).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.row("lottery_cart", "uid", "80").get("num").getAsInt() == 10));
		cart.findViewById(R.id.lotorry_shopcart_submit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.row("lottery_wins", "gid", "1") != null));
		JsonObject win = AppRunner.row("lottery_wins", "gid", "1");
		assertEquals("80", win.get("uid").getAsString());
		assertEquals(400, AppRunner.points("80"));
		TestActivity item = item("1");
		assertTrue(AppRunner.shows(item, "中奖者：抽奖达人  13800000080"));
		// The item page shows the code stored on the wins row, and a new join on the full period
		// is refused with a toast.
		assertEquals(win.get("q_code").getAsString(), AppRunner.label(item, R.id.tv_lottery_code));
		item.findViewById(R.id.tv_join_lottery).performClick();
		assertTrue(AppRunner.until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("本期已满，等待揭晓", ShadowToast.getTextOfLatestToast());
	}

	// ---- 106 ----

	@Test
	public void rechargePointsThroughPingpp() {
		AppRunner.loginAs("13800000081", "123456");
		RechargeGradeActivity recharge = AppRunner.open(RechargeGradeActivity.class, null);
		// Tapping recharge with no amount entered only shows a toast.
		recharge.findViewById(R.id.bt_recharge_button).performClick();
		assertEquals("请输入充值的金额", ShadowToast.getTextOfLatestToast());
		// The rate field regular must load as 10 first, so that 20 yuan shows as 20 × 10 = 200
		// points.
		assertTrue(AppRunner.until(() -> (int) AppRunner.field(recharge, "regular") == 10));
		((EditText) recharge.findViewById(R.id.edit_money)).setText("20");
		assertEquals("200", AppRunner.label(recharge, R.id.tv_score));
		// Before setTestResult is called, the Ping++ screen answers with failure here, so the
		// failure string is shown and the 5 points stay.
		pay(recharge);
		assertEquals(recharge.getString(R.string.error_pay_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(5, AppRunner.points("81"));
		PaymentActivity.setTestResult("success");
		pay(recharge);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		JsonArray charges = AppRunner.server.table("recharges");
		// Each pay call adds a recharge row, and the test takes index 1, the second call's.
		// chargePaid marks it paid, and the points then read 5 + 200 = 205.
		assertTrue(LotteryRoutes.chargePaid(AppRunner.server, charges.get(1).getAsJsonObject().get("order_no").getAsString()));
		assertEquals(205, AppRunner.points("81"));
		RechargeGradeActivity again = AppRunner.open(RechargeGradeActivity.class, null);
		// A freshly opened screen lists the paid recharge with the points it gave.
		assertTrue(AppRunner.shows(again, "充值 20元"));
		assertTrue(AppRunner.shows(again, "+200积分"));
		((EditText) again.findViewById(R.id.edit_money)).setText("20000");
		assertEquals("每次最多充值10000元", ShadowToast.getTextOfLatestToast());
		assertEquals("10000", ((EditText) again.findViewById(R.id.edit_money)).getText().toString());
	}

	// ---- 107 ----

	@Test
	public void myRecordsShowTheJoinsAndDrawNumbers() {
		AppRunner.loginAs("13800000080", "123456");
		LotorryShopcartActivity cart = cartWith("2");
		// Item 2 costs 1 point per draw; after this join its progress reads 31 of 100 and the new
		// draw number is 10000031.
		assertTrue(AppRunner.shows(cart, "小计：1"));
		cart.findViewById(R.id.lotorry_shopcart_submit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("提交抽奖成功") != null));
		AppRunner.dialog("提交抽奖成功").findViewById(R.id.confirm_text).performClick();
		Activity records = AppRunner.follow(cart);
		assertEquals(LotterySuccessListActivity.class, records.getClass());
		assertTrue(AppRunner.shows(records, "保温杯"));
		assertTrue(AppRunner.shows(records, "抽奖进度:  31/100"));
		assertTrue(AppRunner.text(records.getWindow().getDecorView()).contains("抽奖进度：  已开奖"));
		ListView list = records.findViewById(R.id.content_view);
		View row = row(list, "保温杯");
		// The draw-number button opens a dialog with the user's codes, and that dialog's own
		// button closes it.
		row.findViewById(R.id.find_draw_num).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("10000031") != null));
		AppRunner.dialog("10000031").findViewById(R.id.draw_num_btn).performClick();
		// btn_success_lottery switches the list to win records, where an unclaimed prize offers
		// 领取奖品.
		records.findViewById(R.id.btn_success_lottery).performClick();
		assertTrue(AppRunner.shows(records, "中奖号码10000002"));
		assertTrue(AppRunner.text(records.getWindow().getDecorView()).contains("领取奖品"));
	}

	// ---- 108 ----

	@Test
	public void claimAPrizeTrackItAndConfirmReceipt() {
		AppRunner.loginAs("13800000080", "123456");
		Activity records = prizes();
		// opened on the win records, the cursor slides under that tab
		android.view.animation.Animation slide = records.findViewById(R.id.participate_cursor).getAnimation();
		android.view.animation.Transformation moved = new android.view.animation.Transformation();
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		slide.getTransformation(300, moved);
		float[] m = new float[9];
		moved.getMatrix().getValues(m);
		assertTrue(m[android.graphics.Matrix.MTRANS_X] > 0);
		ListView list = records.findViewById(R.id.content_view);
		// On an unclaimed prize, btn_look_address shows the user's address, and submitting claims
		// the prize with it.
		row(list, "领取奖品").findViewById(R.id.btn_look_address).performClick();
		assertTrue(AppRunner.shows(records, "赵六"));
		assertTrue(AppRunner.text(records.getWindow().getDecorView()).contains("广东省深圳市南山区科技园1号"));
		row(list, "赵六").findViewById(R.id.lotorry_submit).performClick();
		assertTrue(AppRunner.shows(records, "您的礼品正在为您安排发货，请耐心等待"));
		// win is the row object the server holds: its status is 1 and address_id is 80 after the
		// claim, and addProperty below changes that same object, which is why the final status
		// check on it sees the screen's update.
		JsonObject win = AppRunner.row("lottery_wins", "id", "1");
		assertEquals("1", win.get("status").getAsString());
		assertEquals(80, win.get("address_id").getAsInt());
		// the backend ships it
		win.addProperty("status", "2");
		win.addProperty("lognum", "SF1001");
		win.addProperty("wllog", "顺丰速运");
		// With status 2, a courier and a tracking number the prize shows its logistics, and
		// confirming receipt moves the status to 3.
		Activity again = prizes();
		ListView list2 = again.findViewById(R.id.content_view);
		row(list2, "查看物流").findViewById(R.id.btn_look_address).performClick();
		assertTrue(AppRunner.shows(again, "快递单号：SF1001"));
		assertTrue(AppRunner.text(again.getWindow().getDecorView()).contains("快递公司：顺丰速运"));
		row(list2, "SF1001").findViewById(R.id.confirm_receive).performClick();
		assertTrue(AppRunner.shows(again, "已收货快去晒单吧！"));
		assertEquals("3", win.get("status").getAsString());
	}

	@Test
	public void aWinnerWithoutAnAddressWritesOneForThePrize() {
		AppRunner.loginAs("13800000080", "123456");
		// With address 80 removed the prize offers to write an address, and submitting without one
		// shows a toast and leaves the status at 0.
		AppRunner.server.table("addresses").remove(AppRunner.row("addresses", "addressId", "80"));
		Activity records = prizes();
		ListView list = records.findViewById(R.id.content_view);
		row(list, "领取奖品").findViewById(R.id.btn_look_address).performClick();
		assertTrue(AppRunner.shows(records, "填写地址"));
		row(list, "填写地址").findViewById(R.id.lotorry_submit).performClick();
		assertTrue(AppRunner.until(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", AppRunner.row("lottery_wins", "id", "1").get("status").getAsString());
		row(list, "填写地址").findViewById(R.id.add_address).performClick();
		ShadowActivity.IntentForResult next = shadowOf(records).getNextStartedActivityForResult();
		// With no address, add_address starts AddAddressActivity with request 110, and the saved
		// address comes back with result code 111.
		assertEquals(110, next.requestCode);
		AddAddressActivity add = AppRunner.open(AddAddressActivity.class, next.intent);
		AppRunner.writeAddress(add, "孙七", "13912340080", "中山路2号");
		assertEquals(111, shadowOf(add).getResultCode());
		// The result is delivered to the records screen with the recorded intent and codes, as the
		// system would do on return.
		shadowOf(records).receiveResult(next.intent, 111, shadowOf(add).getResultIntent());
		assertTrue(AppRunner.shows(records, "孙七"));
		row(list, "孙七").findViewById(R.id.lotorry_submit).performClick();
		assertTrue(AppRunner.shows(records, "您的礼品正在为您安排发货，请耐心等待"));
		JsonObject written = AppRunner.row("addresses", "consignee", "孙七");
		assertEquals("80", written.get("userId").getAsString());
		// The new address belongs to user 80, and its id is the one stored on the prize.
		assertEquals(written.get("addressId").getAsInt(), AppRunner.row("lottery_wins", "id", "1").get("address_id").getAsInt());
	}

	@Test
	public void anotherAddressPickedInTheAddressBookComesBackToThePrize() {
		AppRunner.loginAs("13800000080", "123456");
		Activity records = prizes();
		ListView list = records.findViewById(R.id.content_view);
		row(list, "领取奖品").findViewById(R.id.btn_look_address).performClick();
		assertTrue(AppRunner.shows(records, "赵六"));
		row(list, "赵六").findViewById(R.id.add_address).performClick();
		ShadowActivity.IntentForResult next = shadowOf(records).getNextStartedActivityForResult();
		// With an address shown, the same add_address button opens the address book instead, with
		// request 200.
		assertEquals(200, next.requestCode);
		AddressManagerActivity book = AppRunner.open(AddressManagerActivity.class, next.intent);
		book.findViewById(R.id.bt_addnew).performClick(); // a second address, written in the book
		ShadowActivity.IntentForResult asked = shadowOf(book).getNextStartedActivityForResult();
		AddAddressActivity add = AppRunner.open(AddAddressActivity.class, asked.intent);
		AppRunner.writeAddress(add, "钱八", "13912340081", "中山路3号");
		// The book's own add request is completed by hand, after which its list reloads with the
		// new entry.
		shadowOf(book).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView addresses = ((com.handmark.pulltorefresh.library.PullToRefreshListView) book.findViewById(R.id.addmanager_refresh_list)).getRefreshableView();
		assertTrue(AppRunner.until(() -> row(addresses, "钱八") != null));
		row(addresses, "钱八").performClick();
		// Tapping an address in the book picks it: the book finishes with a result that carries
		// that address back to the prize.
		assertTrue(AppRunner.until(book::isFinishing));
		shadowOf(records).receiveResult(next.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertTrue(AppRunner.shows(records, "钱八"));
		row(list, "钱八").findViewById(R.id.lotorry_submit).performClick();
		assertTrue(AppRunner.shows(records, "您的礼品正在为您安排发货，请耐心等待"));
		assertEquals(AppRunner.row("addresses", "consignee", "钱八").get("addressId").getAsInt(),
				AppRunner.row("lottery_wins", "id", "1").get("address_id").getAsInt());
	}

	// ---- helpers of these jobs ----

	private static TestActivity item(String gid) {
		// TestActivity shows the lottery item whose id arrives in the gid extra, and the helper
		// waits for that item's title from lottery_goods.
		TestActivity item = AppRunner.open(TestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("gid", gid));
		assertTrue(AppRunner.shows(item, AppRunner.row("lottery_goods", "id", gid).get("title").getAsString()));
		return item;
	}

	/** Opens the item, taps 加入清单 and follows to the gift cart. */
	private static LotorryShopcartActivity cartWith(String gid) {
		TestActivity item = item(gid);
		item.findViewById(R.id.tv_join_lottery).performClick();
		// Tapping the join button adds the item to the cart and starts the cart screen, which
		// follow then opens from the started intent.
		LotorryShopcartActivity cart = (LotorryShopcartActivity) AppRunner.follow(item);
		assertTrue(AppRunner.shows(cart, AppRunner.row("lottery_goods", "id", gid).get("title").getAsString()));
		return cart;
	}

	private static Activity prizes() {
		// The lotorryRecord extra set to 中奖记录 opens the records on the win tab, and the helper
		// waits for a prize name from the wins to show.
		Activity records = AppRunner.open(LotterySuccessListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LotterySuccessListActivity.class).putExtra("lotorryRecord", "中奖记录"));
		assertTrue(AppRunner.shows(records, "智能手表"));
		return records;
	}

	/** Taps 充值 and lets the Ping++ screen answer. */
	private static void pay(RechargeGradeActivity recharge) {
		recharge.findViewById(R.id.bt_recharge_button).performClick();
		// Every payment must reach the Ping++ screen, and each time the value AppRunner.pingpp
		// returns is checked against 118.
		assertEquals(118, AppRunner.pingpp(recharge));
	}
}
