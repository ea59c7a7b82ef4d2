/*
 * Drives the spare-film purchase flow and the product shop end to end through real activities
 * under Robolectric, then checks both the screens and the rows the server keeps in
 * AppRunner.server. The helpers chain the steps a user takes: spareFilmTab logs a guest in from
 * the tab, confirmScreen picks a model and quantity, submit sends the order and lands on the order
 * list, and row or listed read that list back. Screens are passed along by following started
 * intents with AppRunner.follow, and results are handed back by hand with receiveResult. The
 * static brandinfos lists are shared between screens and tests, so setUp empties them first.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.ConfirmOfflinePayActivity;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.activity.BeiyongmoActivity;
import com.obtabex.marketmanager.activity.CommodityCollectActivity;
import com.obtabex.marketmanager.activity.HistoricalTrailActivity;
import com.obtabex.marketmanager.activity.NewQueryOrderActivity;
import com.obtabex.marketmanager.activity.ProductInfoActivity;
import com.obtabex.marketmanager.bean.BrandInfo;
import com.obtabex.marketmanager.home.NewGoodPager;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.order.BymoListActivity;
import com.obtabex.marketmanager.order.BymoOrderInfoActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Spare-film orders and the product shop, through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpareFilmJobsTest {

	/**
	 * Every test runs inside the rule AppRunner.standIn() returns; the tables read through
	 * AppRunner.server, such as spare_orders, addresses, cart and favourites, are the ones these
	 * tests assert on.
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	/**
	 * Both brandinfos lists are static and are filled by the screens under test, so a size check
	 * such as the wait for three products would otherwise count entries left by an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		NewGoodPager.brandinfos.clear(); // statics outlive a test
		BeiyongmoActivity.brandinfos.clear();
	}

	// ---- helpers ----

	private static String dialogText() {
		// Waits for a dialog to exist before reading it, then returns the text gathered from its
		// whole decor view, so a check can match a message anywhere in the dialog.
		AppRunner.until(() -> AppRunner.dialog() != null);
		return AppRunner.text(AppRunner.dialog().getWindow().getDecorView());
	}

	private static View page(MainActivity main) {
		// Reads the field named rootView of the home fragment's newGoodPager, the root of the
		// spare-film tab, which every lookup of a tab control goes through.
		return (View) AppRunner.field(main.homeFragment.newGoodPager, "rootView");
	}

	/**
	 * The spare-film tab (备用膜) of the main screen: a guest taps 立即购买, logs in on the login screen
	 * and is back on the tab, which now shows the user's models.
	 */
	private static View spareFilmTab(String phone) {
		// Must be written before buildActivity, because setup() creates and starts MainActivity at
		// once and reads whatever it needs from first_use then.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_use", Context.MODE_PRIVATE)
				.edit().putBoolean("first_use", false).commit();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.findViewById(R.id.rb_shop).performClick();
		// A guest tapping buy on the tab is sent to the login screen, and follow returns that
		// started activity.
		page(main).findViewById(R.id.goumai).performClick();
		LoginActivity login = (LoginActivity) AppRunner.follow(main);
		// Pausing here and resuming after the login has finished mirrors the lifecycle of coming
		// back from the login screen; the spinner adapter is awaited only after the resume.
		mc.pause();
		((EditText) login.findViewById(R.id.cet_login_account)).setText(phone);
		((EditText) login.findViewById(R.id.cet_login_pass)).setText("123456");
		login.findViewById(R.id.btn_login_done).performClick();
		// The login screen finishing is the sign that the phone and the password 123456 were
		// accepted.
		assertTrue(AppRunner.until(login::isFinishing));
		mc.resume();
		Spinner spinner = page(main).findViewById(R.id.spinner);
		// The spinner gets its adapter once the user's models have loaded; callers read the count
		// and items from it, two for user 50 and none for user 51.
		assertTrue(AppRunner.until(() -> spinner.getAdapter() != null));
		return page(main);
	}

	private static MainActivity main(View page) {
		// The cast relies on the page's context being the MainActivity that spareFilmTab built.
		return (MainActivity) page.getContext();
	}

	private static JsonObject order(String id) {
		// Looks up the spare_orders row whose modelorderid equals the given id; the first order a
		// test places for user 50 comes back as BY5002.
		return AppRunner.server.find("spare_orders", "modelorderid", id);
	}

	/** Spare-film tab: picks the model, 2 films, 立即购买: the order screen. */
	private static NewQueryOrderActivity confirmScreen(View page, int model) {
		MainActivity main = main(page);
		Spinner spinner = page.findViewById(R.id.spinner);
		spinner.setSelection(model);
		TextView price = page.findViewById(R.id.jiage);
		// Waits until the price label shows the selected model's price from
		// NewGoodPager.brandinfos, so the selection has taken effect before quantity and buy are
		// tapped.
		assertTrue(AppRunner.until(() -> NewGoodPager.brandinfos.get(model).getPrice().equals(price.getText().toString())));
		// One tap on plus raises the quantity from 1 to 2, the most one model allows. With model 0
		// at 20.00, the order list later shows X2 and 40.00.
		page.findViewById(R.id.iv_shopcart_plus).performClick();
		page.findViewById(R.id.goumai).performClick();
		NewQueryOrderActivity query = (NewQueryOrderActivity) AppRunner.follow(main);
		// Waiting for the default consignee's name means the order screen has loaded its address
		// before a caller goes on.
		assertTrue(AppRunner.shows(query, "孙备"));
		return query;
	}

	/** Submits the order screen with a buyer's note; Alipay answers unpaid, so the unpaid orders open. */
	private static BymoListActivity submit(NewQueryOrderActivity query, String note) {
		((EditText) query.findViewById(R.id.ed_liuyan)).setText(note);
		// An empty note is refused with a toast before anything is sent, so callers always pass
		// one; the payment then does not complete and the order screen finishes into the unpaid
		// list.
		query.findViewById(R.id.newquery_btn_submit_order).performClick();
		return (BymoListActivity) AppRunner.follow(query);
	}

	private static ListView rows(BymoListActivity list) {
		return list.findViewById(R.id.orderlist_refresh_list);
	}

	private static View row(BymoListActivity list, int i) {
		ListView lv = rows(list);
		// The list is given fixed bounds of 1080 by 4000 before the adapter builds a row against
		// it. Calling getView with no recycled view makes a fresh row each time, bound to the
		// adapter's current data rather than to a child on screen.
		lv.measure(0, 0);
		lv.layout(0, 0, 1080, 4000);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Clicks the confirm button of the order-action dialog (TipDialog). */
	private static void confirmDialog() {
		// The confirm view is looked up on the newest dialog, so this works only once the
		// order-action dialog is the one showing.
		AppRunner.until(() -> AppRunner.dialog() != null);
		AppRunner.dialog().findViewById(R.id.tv_close_confirm).performClick();
	}

	// ---- buy a spare film ----

	@Test
	public void buyingASpareFilmLeavesAnUnpaidOrderWhenAlipayIsNotPaid() {
		View page = spareFilmTab("13800000050");
		MainActivity main = main(page);
		Spinner spinner = page.findViewById(R.id.spinner);
		// User 50 has two models on sale. Index 1 is the one bought here, and its price 18.00 must
		// show before buying so that the order carries it.
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("华为 P20", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		assertTrue(AppRunner.until(() -> "18.00".equals(((TextView) page.findViewById(R.id.jiage)).getText().toString())));
		page.findViewById(R.id.goumai).performClick();
		NewQueryOrderActivity query = (NewQueryOrderActivity) AppRunner.follow(main);
		assertTrue(AppRunner.shows(query, "广东省深圳市宝安区新安路50号"));
		assertTrue(AppRunner.screen(query).contains("华为 P20 | 18.00 | x1"));
		assertTrue(AppRunner.screen(query).contains("合计：18.0"));

		// Submitting with the note still empty shows the toast, and user 50's spare-order count
		// stays at 1, the order present before the test, so nothing was created.
		query.findViewById(R.id.newquery_btn_submit_order).performClick();
		assertEquals("买家留言必填", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppRunner.count("spare_orders", "uid", "50"));

		BymoListActivity list = submit(query, "周末送到");
		// The payment step fails with this toast, yet the order is kept: the order screen
		// finishes, the list holds one unpaid row, and the server row is BY5002.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(query.isFinishing());
		assertTrue(AppRunner.until(() -> rows(list).getAdapter().getCount() == 1));
		String first = AppRunner.text(row(list, 0));
		assertTrue(first, first.contains("待付款 | ") && first.contains("纳米防爆备用膜 华为 P20 | 18.00 | X1"));
		JsonObject o = order("BY5002");
		assertEquals("50", o.get("uid").getAsString());
		assertEquals("1", o.get("num").getAsString());
		assertEquals("18.00", o.get("sumprice").getAsString());
		// state_id 0 is what the tests see for an unpaid order, and addressId 5001 is the default
		// address shown on the order screen above.
		assertEquals(0, o.get("state_id").getAsInt());
		assertEquals(5001, o.get("addressId").getAsInt());
		assertEquals("周末送到", o.get("remark").getAsString());

		// a third film of the model is refused on the tab
		page.findViewById(R.id.iv_shopcart_plus).performClick();
		// The quantity is already 2 after the first tap, so the second tap is refused with the
		// toast and the field stays at 2.
		page.findViewById(R.id.iv_shopcart_plus).performClick();
		assertEquals("同型号限购2张!", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((EditText) page.findViewById(R.id.et_shopcart_quantity)).getText().toString());
	}

	@Test
	public void anAddressWrittenOnTheOrderScreenIsKeptWhenTheScreenResumes() {
		AppRunner.row("addresses", "addressId", "5001").addProperty("isShippingDefault", "否"); // no default address
		View page = spareFilmTab("13800000050");
		assertTrue(AppRunner.until(() -> "20.00".equals(((TextView) page.findViewById(R.id.jiage)).getText().toString())));
		page.findViewById(R.id.goumai).performClick();
		NewQueryOrderActivity query = (NewQueryOrderActivity) AppRunner.follow(main(page));
		// With no default address, the order screen offers the add-address button, which must be
		// shown before it is tapped.
		assertTrue(AppRunner.until(() -> query.findViewById(R.id.newquery_btn_address_add).isShown()));
		query.findViewById(R.id.newquery_btn_address_add).performClick();
		// Pausing before following, delivering the result, then resuming matches Android's order,
		// in which onActivityResult runs before onResume. The check therefore proves that the
		// written address survives onResume.
		new Instrumentation().callActivityOnPause(query);
		Activity add = AppRunner.follow(query);
		AppRunner.writeAddress(add, "钱八", "13912340081", "中山路3号");
		// The new-address screen's result is handed back by hand, using the intent that started it
		// so the request code matches.
		shadowOf(query).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		new Instrumentation().callActivityOnResume(query);
		assertTrue(AppRunner.shows(query, "中山路3号"));
		submit(query, "送到中山路");
		// The order must carry the addressId the server gave the new address, found by its
		// consignee, not the old 5001.
		assertEquals(AppRunner.row("addresses", "consignee", "钱八").get("addressId").getAsInt(), order("BY5002").get("addressId").getAsInt());
	}

	@Test
	public void aUserWithNoModelOnSaleCannotBuy() {
		View page = spareFilmTab("13800000051");
		MainActivity main = main(page);
		// User 51 has no model on sale: the spinner is empty, buying only shows a toast, and no
		// activity is started.
		assertEquals(0, page.<Spinner>findViewById(R.id.spinner).getAdapter().getCount());
		page.findViewById(R.id.goumai).performClick();
		assertEquals("您没有可购买的备用膜！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	// ---- invoice ----

	@Test
	public void theChosenInvoiceComesBackToTheOrderScreen() {
		NewQueryOrderActivity query = confirmScreen(spareFilmTab("13800000050"), 0);
		query.findViewById(R.id.newquery_fp_relayout).performClick();
		ConfirmOfflinePayActivity invoice = (ConfirmOfflinePayActivity) AppRunner.follow(query);
		// The invoice screen opens with no saved invoice details, which it reports in this toast.
		assertTrue(AppRunner.toasted("暂无开票信息"));
		((RadioButton) invoice.findViewById(R.id.ptfp_btn)).setChecked(true);
		invoice.findViewById(R.id.btn_confirm).performClick();
		// With the plain-invoice radio checked and every field empty, confirming is refused and
		// the screen stays open.
		assertEquals("请输入公司全称！", ShadowToast.getTextOfLatestToast());
		assertFalse(invoice.isFinishing());
		((EditText) invoice.findViewById(R.id.edt_gszhm)).setText("宝安膜店有限公司");
		((EditText) invoice.findViewById(R.id.edt_nsrsbh)).setText("91440300MA5F000050");
		((EditText) invoice.findViewById(R.id.edt_phone)).setText("0755-27770050");
		((EditText) invoice.findViewById(R.id.edt_address)).setText("深圳市宝安区新安路50号");
		((EditText) invoice.findViewById(R.id.edt_khyh)).setText("招商银行宝安支行");
		((EditText) invoice.findViewById(R.id.edt_yhzh)).setText("6225880012345678");
		// With all six fields filled, the confirm button finishes the screen with a result.
		invoice.findViewById(R.id.btn_confirm).performClick();
		assertTrue(invoice.isFinishing());
		shadowOf(query).receiveResult(invoice.getIntent(), shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
		// Once the result is handed back, the order screen shows the invoice type and keeps the
		// company name in the field yhzhm and the account number in yhhm.
		assertEquals("增值税普通发票", ((TextView) query.findViewById(R.id.newquery_kpinfo_txt)).getText().toString());
		assertEquals("宝安膜店有限公司", AppRunner.field(query, "yhzhm"));
		assertEquals("6225880012345678", AppRunner.field(query, "yhhm"));
	}

	// ---- my orders ----

	/** Me → 待付款 (0) / 待发货 (2) / 全部订单 (5): the order list. */
	private static BymoListActivity myOrders(MainActivity main, int tab) {
		// Opens the Me tab first so that its controls exist, then taps the given tab id. The list
		// is done loading once lin_orderlist_init is hidden.
		main.findViewById(R.id.rb_info_center).performClick();
		main.findViewById(tab).performClick();
		BymoListActivity list = (BymoListActivity) AppRunner.follow(main);
		AppRunner.until(() -> !list.findViewById(R.id.lin_orderlist_init).isShown());
		return list;
	}

	private static String listed(BymoListActivity list) {
		// Joins the text of every row, one row per line, each built fresh by row(), so contains
		// and indexOf checks run over the whole list.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list).getAdapter().getCount(); i++) {
			sb.append(AppRunner.text(row(list, i))).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void myOrdersAreListedUnderTheirTabs() {
		View page = spareFilmTab("13800000050");
		MainActivity main = main(page);
		// Places one new unpaid order of model 0 with two films. User 50 also has BY5001, which
		// the receipt test shows waiting for receipt.
		submit(confirmScreen(page, 0), "放门卫");
		String unpaid = listed(myOrders(main, R.id.dfk_txt));
		assertTrue(unpaid, unpaid.contains("待付款 | ") && unpaid.contains("纳米防爆备用膜 iPhone 8 | 20.00 | X2 | 共1件商品，合计： | 40.00"));
		assertFalse(unpaid.contains("华为 P20"));
		String paid = listed(myOrders(main, R.id.dfh_txt));
		// The tab opened by dfh_txt lists BY5001 with the status 待收货, and not the new unpaid
		// order.
		assertTrue(paid, paid.contains("待收货 | ") && paid.contains("纳米防爆备用膜 华为 P20"));
		assertFalse(paid.contains("iPhone 8"));
		BymoListActivity all = myOrders(main, R.id.qbdd_txt);
		assertEquals(2, rows(all).getAdapter().getCount());
		// The full list holds both orders, with the newer iPhone 8 order above the older one. The
		// cancelled filter then finds none and shows its empty view.
		assertTrue(listed(all).indexOf("iPhone 8") < listed(all).indexOf("华为 P20"));
		((RadioButton) all.findViewById(R.id.rb_orderlist_canceled_order)).setChecked(true);
		assertTrue(AppRunner.until(() -> all.findViewById(R.id.lin_orderlist_empty).isShown()));
		assertEquals("暂无订单", ((TextView) all.findViewById(R.id.tv_orderlist_empty)).getText().toString());
	}

	// ---- pay, cancel, confirm receipt, delete ----

	@Test
	public void payingAnUnpaidOrderFromItsDetailMovesItOnTheServer() {
		BymoListActivity list = submit(confirmScreen(spareFilmTab("13800000050"), 1), "工作日送");
		assertTrue(AppRunner.until(() -> rows(list).getAdapter().getCount() == 1));
		// Tapping the row itself, rather than a button in it, opens the order detail.
		row(list, 0).performClick();
		BymoOrderInfoActivity info = (BymoOrderInfoActivity) AppRunner.follow(list);
		assertTrue(AppRunner.shows(info, "订单编号：BY5002"));
		assertTrue(AppRunner.screen(info).contains("待付款"));
		assertTrue(AppRunner.screen(info).contains("收货人：  孙备    13800000050"));
		assertTrue(AppRunner.screen(info).contains("暂无支付时间"));
		// With this result set on PayTask, the pay button yields the 支付成功 toast, and the server
		// moves BY5002 to state_id 1 and fills its pay_time.
		PayTask.setTestResult("9000");
		info.findViewById(R.id.btn_item_pay_order).performClick();
		assertTrue(AppRunner.toasted("支付成功"));
		assertTrue(AppRunner.until(() -> order("BY5002").get("state_id").getAsInt() == 1));
		assertFalse(order("BY5002").get("pay_time").getAsString().isEmpty());

		// the list still shows it unpaid: cancelling it now is refused by the server
		row(list, 0).findViewById(R.id.btn_item_cancel_order).performClick();
		confirmDialog();
		assertTrue(AppRunner.toasted("订单状态已改变"));
		assertEquals(1, order("BY5002").get("state_id").getAsInt());
	}

	@Test
	public void anUnpaidOrderIsCancelledAndThenDeleted() {
		BymoListActivity list = submit(confirmScreen(spareFilmTab("13800000050"), 0), "不要了再说");
		assertTrue(AppRunner.until(() -> rows(list).getAdapter().getCount() == 1));
		row(list, 0).findViewById(R.id.btn_item_cancel_order).performClick();
		// The cancel dialog names the order before it is confirmed. Once confirmed, the unpaid
		// filter drops the row and the server sets state_id 4.
		assertTrue(dialogText().contains("订单号：BY5002"));
		confirmDialog();
		assertTrue(AppRunner.until(() -> rows(list).getAdapter().getCount() == 0));
		assertEquals(4, order("BY5002").get("state_id").getAsInt());

		((RadioButton) list.findViewById(R.id.rb_orderlist_canceled_order)).setChecked(true);
		// Under the cancelled filter, the same order shows as 已取消 with a delete button; deleting
		// it sets state_id 5 and empties that filter.
		assertTrue(AppRunner.until(() -> rows(list).getAdapter().getCount() == 1));
		View cancelled = row(list, 0);
		assertTrue(AppRunner.text(cancelled).contains("已取消 | ") && AppRunner.text(cancelled).contains("纳米防爆备用膜 iPhone 8"));
		cancelled.findViewById(R.id.btn_item_delete_order).performClick();
		confirmDialog();
		assertTrue(AppRunner.until(() -> rows(list).getAdapter().getCount() == 0));
		assertEquals(5, order("BY5002").get("state_id").getAsInt());
		((RadioButton) list.findViewById(R.id.rb_orderlist_all)).setChecked(true);
		// The all filter still lists one order, BY5001, and leaves out the deleted iPhone 8 order
		// in state 5.
		assertTrue(AppRunner.until(() -> rows(list).getAdapter().getCount() == 1));
		assertFalse(listed(list).contains("iPhone 8"));
	}

	@Test
	public void aShippedOrderIsConfirmedReceivedFromItsDetail() {
		MainActivity main = AppRunner.loginAs("13800000050", "123456");
		// User 50's only order in this tab is BY5001, shown with SF5001. Confirming receipt in its
		// dialog finishes the detail and sets state_id 3.
		BymoListActivity list = myOrders(main, R.id.dfh_txt);
		assertEquals(1, rows(list).getAdapter().getCount());
		row(list, 0).performClick();
		BymoOrderInfoActivity info = (BymoOrderInfoActivity) AppRunner.follow(list);
		assertTrue(AppRunner.shows(info, "SF5001"));
		assertTrue(AppRunner.screen(info).contains("待收货"));
		assertTrue(AppRunner.screen(info).contains("发货时间：2026-12-02 09:00:00"));
		info.findViewById(R.id.btn_item_confirm_receiving).performClick();
		assertTrue(dialogText().contains("确认已收到货物吗？"));
		confirmDialog();
		assertTrue(AppRunner.until(info::isFinishing));
		assertEquals(3, order("BY5001").get("state_id").getAsInt());
		// The detail's result is handed to the list by hand, after which the list is empty, since
		// the order has left this tab.
		shadowOf(list).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(0, rows(list).getAdapter().getCount());
	}

	// ---- all products, product detail, edition gate ----

	/** 备用膜 tab → 全部产品 (logged in). */
	private static BeiyongmoActivity allProducts(String phone) {
		// Logs in through AppRunner.loginAs, opens the shop tab and its right-hand title button,
		// and waits until the loading view lin_brandinit is hidden.
		MainActivity main = AppRunner.loginAs(phone, "123456");
		main.findViewById(R.id.rb_shop).performClick();
		main.findViewById(R.id.parent_right_btn).performClick();
		BeiyongmoActivity products = (BeiyongmoActivity) AppRunner.follow(main);
		AppRunner.until(() -> !products.lin_brandinit.isShown());
		return products;
	}

	private static String titles() {
		StringBuilder sb = new StringBuilder();
		// Concatenates every title in the static list with a trailing semicolon, so a check can
		// compare the whole list, order included, in one string.
		for (BrandInfo b : BeiyongmoActivity.brandinfos) {
			sb.append(b.getTitle()).append(';');
		}
		return sb.toString();
	}

	private static void pickBrand(BeiyongmoActivity products, int position) {
		com.obtabex.marketmanager.view.HorizontalListView brands = products.findViewById(R.id.hlist);
		// Waits for the four brand entries before clicking. It then waits until loading ends and
		// either products have arrived or lin_empty shows, so a filter with no match also ends the
		// wait.
		AppRunner.until(() -> brands.getAdapter().getCount() == 4);
		brands.performItemClick(null, position, position);
		AppRunner.until(() -> !products.lin_brandinit.isShown() && (BeiyongmoActivity.brandinfos.size() > 0 || products.lin_empty.isShown()));
	}

	@Test
	public void allProductsAreListedAndFilteredByBrand() {
		BeiyongmoActivity products = allProducts("13800000050");
		// Three products are listed before filtering: two of one brand and one of another.
		assertTrue(AppRunner.until(() -> BeiyongmoActivity.brandinfos.size() == 3));
		assertTrue(titles().contains("护盾纳米防爆膜 iPhone 8;护盾纳米防爆膜 华为 P20;钢化侠全屏膜 iPhone 8;"));
		pickBrand(products, 1); // 护盾
		assertEquals("护盾纳米防爆膜 iPhone 8;护盾纳米防爆膜 华为 P20;", titles());
		products.findViewById(R.id.lin_show_goods).performClick(); // only what is in stock
		// Of the two products of brand 1, only the iPhone 8 one remains with the stock filter on.
		AppRunner.until(() -> BeiyongmoActivity.brandinfos.size() == 1);
		assertEquals("护盾纳米防爆膜 iPhone 8;", titles());
		pickBrand(products, 3); // 无货牌: nothing matches
		assertTrue(products.lin_empty.isShown());
		assertEquals(0, BeiyongmoActivity.brandinfos.size());
	}

	private static ProductInfoActivity product(BeiyongmoActivity products, int i) {
		assertTrue(AppRunner.until(() -> BeiyongmoActivity.brandinfos.size() == 3));
		// Builds the grid cell for position i from the screen's adapter and clicks it. The detail
		// is ready once its title equals that product's title in brandinfos.
		View cell = products.adapter.getView(i, null, products.findViewById(R.id.good_grid));
		cell.performClick();
		ProductInfoActivity info = (ProductInfoActivity) AppRunner.follow(products);
		TextView title = info.findViewById(R.id.tv_info_title);
		assertTrue(AppRunner.until(() -> BeiyongmoActivity.brandinfos.get(i).getTitle().equals(title.getText().toString())));
		return info;
	}

	@Test
	public void aProductShowsItsDetail() {
		ProductInfoActivity info = product(allProducts("13800000050"), 2);
		String shown = AppRunner.screen(info);
		assertTrue(shown, shown.contains("钢化侠全屏膜 iPhone 8 | 15.00 | 全屏覆盖，防蓝光 | 膜 x1，擦拭布 x1"));
		// The detail for position 2 keeps productId 553, and its picture must finish loading as a
		// bitmap 16 pixels wide.
		assertEquals(553, AppRunner.field(info, "productId"));
		android.widget.ImageView picture = info.findViewById(R.id.iv_good_info);
		assertTrue(AppRunner.until(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 16));
	}

	@Test
	public void aProductThatIsGoneClosesItsDetail() {
		AppRunner.loginAs("13800000050", "123456");
		// Opens the detail directly with productId 999, which the server does not know; the screen
		// shows a toast and finishes on its own.
		ProductInfoActivity info = AppRunner.open(ProductInfoActivity.class,
				new Intent().putExtra("productId", 999).putExtra("title", "下架商品"));
		assertTrue(AppRunner.toasted("商品不存在"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void onlineOrderingStaysClosedForEveryEdition() {
		ProductInfoActivity info = product(allProducts("13800000050"), 0);
		// User 50 gets the 会员版 refusal for both add-to-cart and buy, and the server's cart table
		// gains no row for userId 50.
		info.findViewById(R.id.tv_bottom_add_shoppingcart).performClick();
		assertTrue(dialogText().contains("抱歉，会员版无法为您提供在线下单服务，请您前往商家版购买。"));
		AppRunner.dialog().dismiss();
		info.findViewById(R.id.tv_payGood).performClick();
		assertTrue(dialogText().contains("抱歉，会员版无法为您提供在线下单服务，请您前往商家版购买。"));
		for (JsonElement e : AppRunner.server.table("cart")) {
			assertFalse("50".equals(e.getAsJsonObject().get("userId").getAsString()));
		}
	}

	@Test
	public void usersOfOtherEditionsAreSentToARetailShop() {
		// User 51 gets the other refusal, which points to a retail shop instead.
		ProductInfoActivity member = product(allProducts("13800000051"), 0);
		member.findViewById(R.id.tv_bottom_add_shoppingcart).performClick();
		assertTrue(dialogText().contains("抱歉，无法为您提供在线下单服务，请您前往附近实体授权零售店购买。"));
	}

	// ---- favourites and history ----

	@Test
	public void favouritesAreListedAndCleared() {
		AppRunner.loginAs("13800000050", "123456");
		// The screen is opened with no intent. The list read from its field brandinfos fills with
		// user 50's two favourites, the second flagged isCollected 1.
		CommodityCollectActivity favourites = AppRunner.open(CommodityCollectActivity.class, null);
		assertTrue(AppRunner.until(() -> ((List<?>) AppRunner.field(favourites, "brandinfos")).size() == 2));
		assertEquals("护盾纳米防爆膜 iPhone 8", ((BrandInfo) ((List<?>) AppRunner.field(favourites, "brandinfos")).get(0)).getTitle());
		assertEquals(1, ((BrandInfo) ((List<?>) AppRunner.field(favourites, "brandinfos")).get(1)).getIsCollected());
		Button clear = favourites.findViewById(R.id.parent_right_btn);
		assertEquals("清空", clear.getText().toString());
		// The right-hand title button reads 清空. Confirming its dialog clears the list on screen
		// and removes every favourites row of userId 50 from the server.
		clear.performClick();
		confirmDialog();
		assertTrue(AppRunner.toasted("清空成功"));
		assertTrue(favourites.findViewById(R.id.lin_collect_list_empty).isShown());
		for (JsonElement e : AppRunner.server.table("favourites")) {
			assertFalse("50".equals(e.getAsJsonObject().get("userId").getAsString()));
		}
	}

	@Test
	public void theHistoryShowsTheProductsKeptAndIsCleared() throws Exception {
		// Seeds the local xUtils database with two BrandInfo rows built by Gson from JSON, after
		// deleting any rows left by an earlier test.
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		db.deleteAll(BrandInfo.class);
		db.save(new Gson().fromJson("{\"productId\":551,\"title\":\"护盾纳米防爆膜 iPhone 8\",\"price\":\"29.90\"}", BrandInfo.class));
		db.save(new Gson().fromJson("{\"productId\":553,\"title\":\"钢化侠全屏膜 iPhone 8\",\"price\":\"15.00\"}", BrandInfo.class));
		AppRunner.loginAs("13800000050", "123456");
		HistoricalTrailActivity history = AppRunner.open(HistoricalTrailActivity.class, null);
		List<?> shown = (List<?>) AppRunner.field(history, "brands");
		// The history screen reads these rows from the local database: 553, saved last, is listed
		// first, so newer entries come first.
		assertEquals("钢化侠全屏膜 iPhone 8", ((BrandInfo) shown.get(0)).getTitle());
		assertEquals(2, shown.size());
		assertFalse(history.findViewById(R.id.lin_historical_trail_empty).isShown());
		history.findViewById(R.id.parent_right_btn).performClick();
		confirmDialog();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(history.findViewById(R.id.lin_historical_trail_empty).isShown());
		// Clearing empties the screen and deletes every BrandInfo row from the local database.
		assertEquals(0, db.findAll(BrandInfo.class).size());
	}
}
