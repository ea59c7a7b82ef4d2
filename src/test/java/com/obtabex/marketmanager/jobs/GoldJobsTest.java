/*
 * Drives the gold-coin mall, daily sign-in, lucky wheel, gift redemption, ledger and records
 * screens, member zone and procurement cart through real clicks under Robolectric. Each test logs
 * in, clicks through the UI, then checks both the rendered text and the JSON records held by
 * AppRunner.server, so UI and server state must agree. Small helpers share the flow: mall opens
 * the mall tab, click follows the activity a click starts, and firstGift and cart reach a screen
 * in a known state. Because requests answer asynchronously, tests poll with AppRunner.until before
 * asserting anything that depends on a server reply.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.activity.AfterSalesActivity;
import com.obtabex.marketmanager.activity.MemberHomeActivity;
import com.obtabex.marketmanager.activity.MyIntegraleActivity;
import com.obtabex.marketmanager.activity.NewQueryOrderActivity;
import com.obtabex.marketmanager.activity.SelectMoServiceActivity;
import com.obtabex.marketmanager.activity.ViewPagerGalleryActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.bean.ApiGoldHomeList;
import com.obtabex.marketmanager.goldmarket.activity.CouponAcvitity;
import com.obtabex.marketmanager.goldmarket.activity.GoldDesActivity;
import com.obtabex.marketmanager.goldmarket.activity.GoldLotteryActivity;
import com.obtabex.marketmanager.goldmarket.activity.GoldProDetailActivity;
import com.obtabex.marketmanager.goldmarket.activity.GoldTradeActivity;
import com.obtabex.marketmanager.goldmarket.activity.MemberPriActivity;
import com.obtabex.marketmanager.goldmarket.activity.RedeemCourtActivity;
import com.obtabex.marketmanager.luckymonkeypanel.LuckyMonkeyPanelView;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.order.SubmitOrderActivity;
import com.obtabex.marketmanager.repair.activity.AfterCommitActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gold-coin mall, sign-in, lucky wheel, gifts and redemptions, the member zone, the procurement cart. */
@RunWith(RobolectricTestRunner.class)
public class GoldJobsTest {

	/**
	 * Wraps every test; each test assumes fixture values such as user 60 starting at 300 gold and
	 * gift 1 at stock 3, even though other tests spend them.
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	/**
	 * Returns the server-side user record, so gold and other fields are read from the server and
	 * not from what the screen shows.
	 */
	private static JsonObject user(String id) {
		return AppRunner.server.user(id);
	}

	/**
	 * Gold is taken from the server record, which lets tests check the balance independently of
	 * any label.
	 */
	private static int gold(String id) {
		return user(id).get("gold").getAsInt();
	}

	/** Logs in and opens the 商城 tab. */
	private static MainActivity mall(String phone, String password) {
		// The user id is the phone's suffix from index 9, e.g. "13800000060".substring(9) gives
		// "60", which is what the gold label check below looks up.
		MainActivity main = AppRunner.loginAs(phone, password);
		((RadioButton) main.findViewById(R.id.rb_more)).performClick();
		assertTrue(AppRunner.shows(main, "金币：" + gold(phone.substring(9))));
		return main;
	}

	/**
	 * Clicks the view and returns the activity that click started, so callers can cast it to the
	 * screen they expect.
	 */
	private static Activity click(Activity from, int id) {
		from.findViewById(id).performClick();
		return AppRunner.follow(from);
	}

	@Test
	public void theMallShowsTheGiftsTheGoldAndTheVipLabel() {
		// User 60 is the VIP fixture with 300 gold; user 61 is the plain member.
		MainActivity main = mall("13800000060", "606060");
		assertTrue(AppRunner.shows(main, "VIP会员"));
		assertTrue(AppRunner.screen(main).contains("热门兑换 | 充电宝 | 100 | 立即兑换"));
		ListView list = main.findViewById(R.id.gold_market_listview);
		// Position 2 of the category list is checked by its bean, not by its rendered text.
		assertEquals("数码配件", ((ApiGoldHomeList) list.getItemAtPosition(2)).getName());
		main.findViewById(R.id.market_hytq).performClick();
		assertEquals("暂无会员特权", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.market_jbhj).performClick();
		assertEquals("暂无券兑换", ShadowToast.getTextOfLatestToast());
		// Browsing and the two empty-state taps must leave the balance untouched.
		assertEquals(300, gold("60"));
	}

	@Test
	public void aPlainMemberSeesTheRegularLabel() {
		MainActivity main = mall("13800000061", "616161");
		assertTrue(AppRunner.shows(main, "普通会员"));
	}

	@Test
	public void signingInAddsGoldOnceADay() {
		// Enters sign-in from the home screen's gold entry, not from the mall tab.
		MainActivity main = AppRunner.loginAs("13800000060", "606060");
		Activity signin = click(main, R.id.lin_jinbi);
		assertEquals(MyIntegraleActivity.class, signin.getClass());
		assertTrue(AppRunner.shows(signin, "今日未签到"));
		signin.findViewById(R.id.my_integral_jbbtn).performClick();
		assertTrue(AppRunner.toasted("签到成功，获得10金币"));
		assertTrue(AppRunner.shows(signin, "今日签到成功,获得10个金币"));
		// 300 starting gold plus the 10 from this sign-in gives the 310 shown as the total.
		assertTrue(AppRunner.screen(signin).contains("累积310金币 | 连续签到1天"));
		assertEquals(310, gold("60"));
		assertEquals("签到", AppRunner.last("gold_ledger").get("title").getAsString());
		// A second press on the same day is refused and the balance stays at 310.
		signin.findViewById(R.id.my_integral_jbbtn).performClick();
		assertTrue(AppRunner.toasted("今天已经签到过了"));
		assertEquals(310, gold("60"));
	}

	@Test
	public void theWheelStopsOnThePrizeTheServerDrew() {
		MainActivity main = mall("13800000060", "606060");
		GoldLotteryActivity wheel = (GoldLotteryActivity) click(main, R.id.market_jbcj);
		assertTrue(AppRunner.shows(wheel, "我的金币：300"));
		LuckyMonkeyPanelView panel = wheel.findViewById(R.id.lucky_panel);
		// The first press starts the spin and charges the draw; the server records the drawn prize
		// in gold_draws.
		wheel.findViewById(R.id.btn_action).performClick();
		assertTrue(AppRunner.until(panel::isGameRunning));
		JsonObject draw = AppRunner.last("gold_draws");
		int prize = draw.get("gold").getAsInt();
		// A draw costs 10, so with a prize of 0 the balance is 300 - 10 + 0 = 290.
		assertEquals(300 - 10 + prize, gold("60"));
		assertTrue(AppRunner.shows(wheel, "我的金币：" + (300 - 10 + prize)));
		// The second press stops the wheel, which must land on the slot the server drew, not a
		// random one.
		wheel.findViewById(R.id.btn_action).performClick();
		assertTrue(AppRunner.until(() -> !panel.isGameRunning()));
		assertEquals(draw.get("slot").getAsInt(), AppRunner.field(panel, "currentIndex"));
		assertTrue(AppRunner.until(() -> ((PopupWindow) AppRunner.field(wheel, "mPopWindow")).isShowing()));
		// A positive prize shows the draw's details text; a zero prize shows the thanks message
		// instead.
		assertEquals(prize > 0 ? "恭喜您获得" + draw.get("details").getAsString() + "  可\n在金币明细中查看" : "感谢您的参与！",
				((TextView) AppRunner.field(wheel, "des_pop")).getText().toString());
		assertEquals(GoldDesActivity.class, click(wheel, R.id.gold_lottery_acdes).getClass());
	}

	@Test
	public void tooLittleGoldIsRefused() {
		MainActivity main = mall("13800000061", "616161");
		GoldLotteryActivity wheel = (GoldLotteryActivity) click(main, R.id.market_jbcj);
		// User 61 holds 5 gold, below the 10 a draw costs.
		assertTrue(AppRunner.shows(wheel, "我的金币：5"));
		wheel.findViewById(R.id.btn_action).performClick();
		assertTrue(AppRunner.toasted("金币不足，无法抽奖"));
		// The refusal must not start the spin or touch the balance.
		assertFalse(((LuckyMonkeyPanelView) wheel.findViewById(R.id.lucky_panel)).isGameRunning());
		assertEquals(5, gold("61"));
	}

	@Test
	public void theGiftCatalogueSortsAsAsked() {
		MainActivity main = mall("13800000060", "606060");
		Activity court = click(main, R.id.market_dhl);
		assertEquals(RedeemCourtActivity.class, court.getClass());
		// Default order puts the 30-gold cable first.
		assertTrue(AppRunner.shows(court, "数据线 | 30 | 立即兑换 | 充电宝 | 100"));
		court.findViewById(R.id.redeem_court_sxjb).performClick();
		// The first sort button reorders by gold and lists sold-out gifts with their sold-out
		// label.
		assertTrue(AppRunner.shows(court, "充电宝 | 100 | 立即兑换 | 钢化膜 | 50 | 已兑完 | 数据线"));
		court.findViewById(R.id.redeem_court_sjsj).performClick();
		assertTrue(AppRunner.shows(court, "手机支架 | 20 | 立即兑换 | 数据线"));
	}

	/** Opens the first gift of the mall's first category (充电宝). */
	private static GoldProDetailActivity firstGift(MainActivity main) {
		AdapterView<?> grid = main.findViewById(R.id.market_item_gridview);
		// The grid is filled after the home list loads, so clicking before any child exists would
		// find nothing.
		assertTrue(AppRunner.until(() -> grid.getChildCount() > 0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		GoldProDetailActivity detail = (GoldProDetailActivity) AppRunner.follow(main);
		// The fixture stock of 3 is the starting point for the redemption arithmetic.
		assertTrue(AppRunner.shows(detail, "库存 3"));
		return detail;
	}

	@Test
	public void redeemingAGiftTakesTheGoldAndTheStock() {
		GoldProDetailActivity detail = firstGift(mall("13800000060", "606060"));
		assertTrue(AppRunner.screen(detail).contains("充电宝"));
		detail.findViewById(R.id.goldpro_goods_floatBtn).performClick();
		Dialog dialog = AppRunner.dialog();
		assertTrue(AppRunner.text(dialog.getWindow().getDecorView()).contains("可用金币：300"));
		dialog.findViewById(R.id.gold_good_submit).performClick();
		// Submitting with quantity 0 is refused before any order screen opens.
		assertEquals("请选择数量！", ShadowToast.getTextOfLatestToast());
		// Two presses raise the quantity to 2.
		dialog.findViewById(R.id.number_picker_plus).performClick();
		dialog.findViewById(R.id.number_picker_plus).performClick();
		dialog.findViewById(R.id.gold_good_submit).performClick();
		SubmitOrderActivity order = (SubmitOrderActivity) AppRunner.follow(detail);
		assertTrue(AppRunner.shows(order, "赵金   13800000060   518000 | 收货地址：广东省深圳市福田区华强北路1号"));
		assertTrue(AppRunner.screen(order).contains("充电宝 | 100 | x 2"));
		order.findViewById(R.id.btn_submit_order).performClick();
		assertTrue(AppRunner.toasted("兑换成功"));
		assertEquals(AfterCommitActivity.class, AppRunner.follow(order).getClass());
		// 300 - 2 × 100 = 100 gold remaining.
		assertEquals(100, gold("60"));
		JsonObject gift = AppRunner.server.find("gifts", "id", "1");
		// Stock drops by the redeemed quantity, 3 - 2 = 1.
		assertEquals(1, gift.get("num").getAsInt());
		assertEquals(49, gift.get("exchange").getAsInt());
		JsonObject r = AppRunner.last("gold_redemptions");
		assertEquals("充电宝", r.get("title").getAsString());
		assertEquals(2, r.get("num").getAsInt());
		// The redemption keeps the id of the address shown on the order screen.
		assertEquals(6001, r.get("addressId").getAsInt());
		// The ledger entry records the cost as a negative change, 2 × 100 = 200.
		assertEquals(-200, AppRunner.last("gold_ledger").get("change").getAsInt());
	}

	@Test
	public void tooLittleGoldCannotChooseAQuantity() {
		// With 5 gold a 100-gold gift cannot be afforded even once, so the picker's limit is 0.
		GoldProDetailActivity detail = firstGift(mall("13800000061", "616161"));
		detail.findViewById(R.id.goldpro_goods_floatBtn).performClick();
		Dialog dialog = AppRunner.dialog();
		dialog.findViewById(R.id.number_picker_plus).performClick();
		assertEquals("限购数量为0", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.gold_good_submit).performClick();
		assertEquals("请选择数量！", ShadowToast.getTextOfLatestToast());
		// Neither refusal may open the order screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aGiftGoneMeanwhileIsRefusedAsSoldOut() {
		GoldProDetailActivity detail = firstGift(mall("13800000060", "606060"));
		detail.findViewById(R.id.goldpro_goods_floatBtn).performClick();
		AppRunner.dialog().findViewById(R.id.number_picker_plus).performClick();
		AppRunner.dialog().findViewById(R.id.gold_good_submit).performClick();
		SubmitOrderActivity order = (SubmitOrderActivity) AppRunner.follow(detail);
		assertTrue(AppRunner.shows(order, "赵金"));
		// Zeroing stock on the server after the order screen opened stands for the gift running
		// out meanwhile.
		AppRunner.server.find("gifts", "id", "1").addProperty("num", 0);
		order.findViewById(R.id.btn_submit_order).performClick();
		assertTrue(AppRunner.toasted("已兑完"));
		assertNull(shadowOf(order).getNextStartedActivity());
		// The refused redemption leaves the balance at 300.
		assertEquals(300, gold("60"));
	}

	@Test
	public void theLedgerAndTheExchangeRecordsListWhatTheServerHolds() {
		MainActivity main = AppRunner.loginAs("13800000060", "606060");
		// Signs in first so the ledger has a fresh entry at the top.
		click(main, R.id.lin_jinbi).findViewById(R.id.my_integral_jbbtn).performClick();
		// The sign-in request answers asynchronously, so the test waits for the server balance
		// before opening the ledger.
		assertTrue(AppRunner.until(() -> gold("60") == 310));
		((RadioButton) main.findViewById(R.id.rb_more)).performClick();
		Activity ledger = click(main, R.id.market_jfdes);
		assertEquals(GoldTradeActivity.class, ledger.getClass());
		// The sign-in time is read from the ledger record because it is the current time, not a
		// fixture value; it is listed above the older fixture redemption.
		assertTrue(AppRunner.shows(ledger, "签到 | " + AppRunner.last("gold_ledger").get("time").getAsString() + " | +10 | 兑换数据线x1 | 2026-12-05 12:00:00 | -30"));
		Activity records = click(main, R.id.market_dhjl);
		assertTrue(AppRunner.shows(records, "数据线 | 30 | 已兑换1 | 2026-12-05 12:00:00"));
		((RadioButton) main.findViewById(R.id.rb_info_center)).performClick();
		Activity mine = click(main, R.id.wdjf_layout);
		// The personal gold screen shows the post-sign-in balance of 310.
		assertTrue(AppRunner.shows(mine, "310"));
		assertTrue(AppRunner.shows(mine, "数据线 | 30 | 已兑换1"));
	}

	@Test
	public void myGiftsShowTheirLogistics() {
		MainActivity main = AppRunner.loginAs("13800000060", "606060");
		((RadioButton) main.findViewById(R.id.rb_info_center)).performClick();
		Activity gifts = click(main, R.id.wdlp_layout);
		assertEquals(GoldTradeActivity.class, gifts.getClass());
		assertTrue(AppRunner.shows(gifts, "数据线 | 2026-12-05 12:00:00 | 查看物流 | 30"));
		ListView list = gifts.findViewById(R.id.gians_listview);
		// In this list the price view of the first row is what opens the logistics detail.
		list.getChildAt(0).findViewById(R.id.gians_price).performClick();
		Activity detail = AppRunner.follow(gifts);
		assertEquals(AfterSalesActivity.class, detail.getClass());
		assertTrue(AppRunner.shows(detail, "快递公司:顺丰速运"));
		assertTrue(AppRunner.screen(detail).contains("兑换详情") && AppRunner.screen(detail).contains("快递单号:SF1234567890"));
		// The shown tracking number comes from the redemption record's express_num.
		assertEquals("SF1234567890", AppRunner.server.find("gold_redemptions", "id", "1").get("express_num").getAsString());
	}

	@Test
	public void couponsShowTheirTwoCards() {
		MainActivity main = AppRunner.loginAs("13800000060", "606060");
		((RadioButton) main.findViewById(R.id.rb_info_center)).performClick();
		Activity coupons = click(main, R.id.yhj_layout);
		assertEquals(CouponAcvitity.class, coupons.getClass());
		assertTrue(AppRunner.screen(coupons).startsWith("优惠券"));
		assertEquals(2, ((ListView) coupons.findViewById(R.id.gians_listview)).getAdapter().getCount());
		// With two coupons the empty-state view stays hidden.
		assertEquals(View.GONE, coupons.findViewById(R.id.gians_nocoupon).getVisibility());
	}

	@Test
	public void memberPrivilegesByIntent() {
		AppRunner.loginAs("13800000060", "606060");
		// Opened directly with no extras; it still loads both lists from the server.
		Activity pri = AppRunner.open(MemberPriActivity.class, null);
		assertTrue(AppRunner.screen(pri).startsWith("会员特权"));
		assertEquals(3, ((AdapterView<?>) pri.findViewById(R.id.member_privilege_horlistview)).getAdapter().getCount());
		assertEquals(2, ((AdapterView<?>) pri.findViewById(R.id.member_privilege_listview)).getAdapter().getCount());
	}

	/**
	 * Each call takes the next queued started intent off the shadow, so calls must follow the
	 * clicks in order.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static MemberHomeActivity memberZone() {
		MainActivity main = AppRunner.loginAs("13800000060", "606060");
		MemberHomeActivity zone = (MemberHomeActivity) click(main, R.id.new_home_gdtq);
		assertTrue(AppRunner.screen(zone).startsWith("会员专区"));
		return zone;
	}

	@Test
	public void theMemberZoneOpensWhatItsControlsName() {
		MemberHomeActivity zone = memberZone();
		TextView badge = zone.findViewById(R.id.member_home_count);
		// The badge is filled by a later reply, so the test polls for it.
		assertTrue(AppRunner.until(() -> "1".equals(badge.getText().toString())));
		zone.findViewById(R.id.member_home_sqsh).performClick();
		assertTrue(AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("3.0产品"));
		AppRunner.dialog().findViewById(R.id.two_btn_confirm_text).performClick();
		// Confirming dismisses the dialog and leaves none showing.
		assertNull(AppRunner.dialog());
		zone.findViewById(R.id.member_home_smwx).performClick();
		Intent repair = next(zone);
		assertEquals(SelectMoServiceActivity.class.getName(), repair.getComponent().getClassName());
		// The repair entry passes repairType "2" to the service selector.
		assertEquals("2", repair.getStringExtra("repairType"));
		zone.findViewById(R.id.member_home_bx).performClick();
		assertEquals(ViewPagerGalleryActivity.class.getName(), next(zone).getComponent().getClassName());
		zone.findViewById(R.id.member_home_jfqd).performClick();
		assertEquals(MyIntegraleActivity.class.getName(), next(zone).getComponent().getClassName());
		zone.findViewById(R.id.member_home_fjmd).performClick();
		// The map entry asks for a permission first; the intent only starts after it is granted.
		AppRunner.grantRequested(zone);
		assertEquals(SearchMapActivity.class.getName(), next(zone).getComponent().getClassName());
		// Opening the zone and its entries must not mark the after-sales notice as read.
		assertFalse(AppRunner.server.table("aftersale_notices").get(0).getAsJsonObject().get("read").getAsBoolean());
	}

	@Test
	public void gamesOpenThePortalWithTheCityOfTheLocation() {
		// The fixture location's last field, 340, is what the portal link must carry as citycode.
		System.setProperty("marketmanager.location", "22.543,114.058,深圳市,福田区华强北路,340");
		try {
			MemberHomeActivity zone = memberZone();
			zone.findViewById(R.id.member_home_yx).performClick();
			AppRunner.grantRequested(zone);
			Activity games = AppRunner.follow(zone);
			assertEquals(WebClientActivity.class, games.getClass());
			assertTrue(AppRunner.screen(games).startsWith("游戏娱乐"));
			WebView web = games.findViewById(R.id.pw_web);
			assertTrue(AppRunner.until(() -> shadowOf(web).getLastLoadedUrl() != null));
			assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
					.startsWith("https://games.example/union/app?appid=YOUR_APP_ID&citycode=340&phoneno=13800000060&sign="));
		} finally {
			// Cleared in finally so a failed assertion cannot leak the location into other tests.
			System.clearProperty("marketmanager.location");
		}
	}

	private static GoodCenterShopCartActivity cart() {
		AppRunner.loginAs("13800000060", "606060");
		GoodCenterShopCartActivity cart = AppRunner.open(GoodCenterShopCartActivity.class, null);
		// The first load shows a total of 99.0.
		assertTrue(AppRunner.shows(cart, "合计：99.0"));
		AppRunner.settle(); // onCreate and onResume both load the cart: the second answer rebuilds the list
		// After the second load the list is rebuilt and the screen shows the 75.0 total after the
		// glass film line.
		assertTrue(AppRunner.screen(cart).contains("钢化玻璃膜 | 合计：75.0"));
		return cart;
	}

	@Test
	public void theProcurementCartIsCheckedOutAndPaidByAlipay() {
		GoodCenterShopCartActivity cart = cart();
		ExpandableListView list = cart.findViewById(R.id.pullreflesh_goodcenter_shopcart);
		// Raising the second row's quantity is sent to the server right away.
		list.getChildAt(1).findViewById(R.id.number_picker_plus).performClick();
		// Waits for the server record 6001 to reach quantity 5 before checking the new total.
		assertTrue(AppRunner.until(() -> "5".equals(AppRunner.server.find("procurement_cart", "ID_LJ_", "6001").get("qty").getAsString())));
		// The new total, 111.5, is what the order must later carry as sumPrice "111.50".
		assertTrue(AppRunner.shows(cart, "合计：111.5"));
		cart.findViewById(R.id.btn_goodcenter_shopcart_pay).performClick();
		NewQueryOrderActivity order = (NewQueryOrderActivity) AppRunner.follow(cart);
		assertTrue(AppRunner.shows(order, "赵金"));
		order.findViewById(R.id.newquery_btn_submit_order).performClick();
		// Paying without choosing an invoice method is refused.
		assertEquals("请选择开票方式", ShadowToast.getTextOfLatestToast());
		Activity invoice = click(order, R.id.newquery_fp_relayout);
		((EditText) invoice.findViewById(R.id.edt_payBankOwner)).setText("赵金");
		((EditText) invoice.findViewById(R.id.edt_payBankNub)).setText("6222020200112233445");
		invoice.findViewById(R.id.btn_confirm).performClick();
		// Robolectric does not deliver activity results by itself, so the invoice screen's result
		// is handed to the order screen here.
		shadowOf(order).receiveResult(invoice.getIntent(), shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
		// Set before submitting so the payment call returns this result when the order is paid.
		PayTask.setTestResult("9000");
		order.findViewById(R.id.newquery_btn_submit_order).performClick();
		assertTrue(AppRunner.toasted("支付成功"));
		assertTrue(AppRunner.until(order::isFinishing));
		JsonObject o = AppRunner.last("shop_orders");
		assertEquals("60", o.get("userId").getAsString());
		// State 20 is what a paid order must be stored with.
		assertEquals(20, o.get("state").getAsInt());
		assertEquals("111.50", o.get("sumPrice").getAsString());
		assertEquals("6222020200112233445", o.get("a_account").getAsString());
		// A paid checkout empties this user's procurement cart.
		assertEquals(0, AppRunner.count("procurement_cart", "uid", "60"));
	}

	@Test
	public void deletingRemovesTheCheckedLinesOnly() {
		GoodCenterShopCartActivity cart = cart();
		// The edit button switches the bottom button from paying to deleting.
		cart.findViewById(R.id.parent_right_btn).performClick();
		assertEquals("删除", ((TextView) cart.findViewById(R.id.btn_goodcenter_shopcart_pay)).getText().toString());
		ExpandableListView list = cart.findViewById(R.id.pullreflesh_goodcenter_shopcart);
		// Only the first row is checked, so only its line may be deleted.
		list.getChildAt(0).findViewById(R.id.good_center_check_item_shopcart).performClick();
		cart.findViewById(R.id.btn_goodcenter_shopcart_pay).performClick();
		assertTrue(AppRunner.toasted("删除成功"));
		// Two lines remain and record 6003, the checked one, is gone.
		assertEquals(2, AppRunner.count("procurement_cart", "uid", "60"));
		assertNull(AppRunner.server.find("procurement_cart", "ID_LJ_", "6003"));
	}
}
