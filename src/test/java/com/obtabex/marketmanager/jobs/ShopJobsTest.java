/*
 * Robolectric tests drive the merchant-side screens as one logged-in account: they tap real views
 * and then check both the screen text and the rows AppRunner returns from the shop_orders, cart,
 * procurement_cart and destroyed_films tables. Every test starts from the login in setUp and opens
 * its own screens. AppRunner.follow picks up the screen that a tap started, and back hands a
 * finished child's result to its parent. The prices, counts and order states asserted here depend
 * on the shared orders 10701 to 10703 and the cart lines as each test first finds them.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.ConfirmOfflinePayActivity;
import com.obtabex.marketmanager.DistoryMoActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ShopCenterActivity;
import com.obtabex.marketmanager.activity.NewGoodCenterActivity;
import com.obtabex.marketmanager.activity.NewGoodKindsActivity;
import com.obtabex.marketmanager.activity.NewGoodsDetailActivity;
import com.obtabex.marketmanager.order.OrderInfoActivity;
import com.obtabex.marketmanager.order.OrderListActivity;
import com.obtabex.marketmanager.order.PreDeliveryActivity;
import com.obtabex.marketmanager.order.PrePayActivity;
import com.obtabex.marketmanager.order.ShopCartActivity;
import com.obtabex.marketmanager.order.SubmitOrderActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Procurement centre and product, shop cart, shop orders and the merchant centre (user 70, a 门店). */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Rule
	public final TestRule standIn = AppRunner.standIn();

	/**
	 * Runs before every test, so each test acts as the account whose rows carry uid or userId 70.
	 */
	@Before
	public void setUp() throws Exception {
		AppRunner.loginAs("13800000070", "123456");
	}

	/** The child screen has finished: its result goes back to the parent. */
	private static void back(Activity parent, Activity child) {
		// The child must be finishing before its result is read; otherwise getResultCode and
		// getResultIntent would not yet hold what the child set.
		assertTrue(AppRunner.until(child::isFinishing));
		// Robolectric does not route a child's result to its parent by itself, so receiveResult
		// replays it into the parent's onActivityResult using the child's own start intent as the
		// request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static RadioButton radio(RadioGroup g, String text) {
		// Every child is cast to RadioButton, so a group holding any other view type throws
		// ClassCastException rather than failing the search.
		for (int i = 0; i < g.getChildCount(); i++) {
			if (((RadioButton) g.getChildAt(i)).getText().toString().equals(text)) {
				return (RadioButton) g.getChildAt(i);
			}
		}
		// The label must match exactly, with no trimming or case folding; a missing label fails
		// the test here instead of leaving a null to be clicked.
		throw new AssertionError("no " + text);
	}

	private static int state(String orderId) {
		// AppRunner.row returns null once an order is deleted (the deletion test asserts that), so
		// calling this for a deleted order throws NullPointerException.
		return AppRunner.row("shop_orders", "orderId", orderId).get("state").getAsInt();
	}


	@Test
	public void procurementCentreListsBrandsAndTheirGoodsByCategory() {
		Activity center = AppRunner.open(NewGoodCenterActivity.class, null);
		assertTrue(AppRunner.shows(center, "护盾"));
		assertTrue(AppRunner.screen(center).contains("纳米防爆膜"));
		assertTrue(AppRunner.screen(center).contains("硅胶手机壳"));
		// Only the first brand's item button is found, so this opens brand 1, whose goods the next
		// screen lists.
		center.findViewById(R.id.good_center_item_qbbtn).performClick();
		Activity kinds = AppRunner.follow(center);
		assertEquals(NewGoodKindsActivity.class, kinds.getClass());
		assertEquals("1", kinds.getIntent().getStringExtra("brand_id"));
		// Before any category is picked, brand 1 lists two goods in this order; the comparison is
		// on the joined string, so order matters.
		assertTrue(AppRunner.until(() -> goods(kinds).equals("[钢化玻璃膜, 硅胶手机壳]")));
		// Checking the 钢化膜 button narrows the list from two goods to 钢化玻璃膜 alone.
		radio((RadioGroup) kinds.findViewById(R.id.goods_center_radiogroup), "钢化膜").setChecked(true);
		assertTrue(AppRunner.until(() -> goods(kinds).equals("[钢化玻璃膜]")));
		android.widget.BaseAdapter grid = (android.widget.BaseAdapter) AppRunner.field(kinds, "adapter");
		// The adapter builds cell 0 (the only good left after filtering), and clicking that cell
		// starts the detail screen checked next.
		grid.getView(0, null, (ViewGroup) kinds.findViewById(R.id.good_grid)).performClick(); // the user taps the product
		Activity detail = AppRunner.follow(kinds);
		assertEquals(NewGoodsDetailActivity.class, detail.getClass());
		assertTrue(AppRunner.shows(detail, "钢化玻璃膜"));
	}

	/** The goods the category screen lists (its grid's data). */
	private static String goods(Activity kinds) {
		java.util.List<String> names = new java.util.ArrayList<>();
		// Reads the screen's brandinfos list and casts each element to ApiCateGoods, producing a
		// string such as [钢化玻璃膜, 硅胶手机壳] in list order.
		for (Object g : (java.util.List<?>) AppRunner.field(kinds, "brandinfos")) {
			names.add(((com.obtabex.marketmanager.bean.ApiCateGoods) g).getIMA_ItemName());
		}
		return names.toString();
	}


	@Test
	public void aProcurementProductGoesIntoTheProcurementCartByColourAndModel() {
		Activity detail = AppRunner.open(NewGoodsDetailActivity.class, new Intent().putExtra("productId", "501").putExtra("title", "钢化玻璃膜"));
		// The add-to-cart dialog is only built once goodDialog is set, so the tap below would find
		// nothing before then.
		assertTrue(AppRunner.until(() -> AppRunner.field(detail, "goodDialog") != null));
		assertTrue(AppRunner.screen(detail).contains("已售 12"));
		detail.findViewById(R.id.new_goods_shopcar).performClick();
		Dialog choose = AppRunner.dialog();
		assertNotNull(choose);
		// Submitting with no quantity chosen is rejected with a toast and adds nothing.
		choose.findViewById(R.id.choose_good_submit).performClick();
		assertEquals("请选择颜色数量！", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRunner.until(() -> choose.findViewById(R.id.number_picker_plus) != null));
		choose.findViewById(R.id.number_picker_plus).performClick();
		choose.findViewById(R.id.number_picker_plus).performClick();
		// Two taps on plus give 2 pieces and a total of 25.0, which the dialog text shows before
		// the second submit.
		assertTrue(AppRunner.text(choose.getWindow().getDecorView()).contains("共:2件,合计:25.0元"));
		choose.findViewById(R.id.choose_good_submit).performClick();
		assertTrue(AppRunner.toasted("加入购物车成功"));
		JsonObject line = AppRunner.row("procurement_cart", "uid", "70");
		assertEquals("70", line.get("uid").getAsString());
		assertEquals("黑色", line.get("property").getAsString());
		assertEquals("iPhone 7", line.get("property1").getAsString());
		assertEquals("2", line.get("qty").getAsString());
		// After the add, the selected counter on the detail screen reads 0, not the 2 just added.
		assertEquals("已选：0", ((android.widget.TextView) detail.findViewById(R.id.newGoodscenter_detail_yxbtn)).getText().toString());
	}


	@Test
	public void theShopCartChangesQuantitiesDeletesAndKeepsTheTotal() {
		Activity cart = AppRunner.open(ShopCartActivity.class, null);
		assertTrue(AppRunner.shows(cart, "护盾纳米膜 iPhone 8"));
		assertTrue(AppRunner.screen(cart).contains("合计 ￥64.80"));
		assertTrue(AppRunner.screen(cart).contains("运费 ￥5.00"));
		cart.findViewById(R.id.iv_shopcart_plus).performClick();
		assertTrue(AppRunner.shows(cart, "合计 ￥84.70"));
		assertEquals(3, AppRunner.row("cart", "productId", "601").get("quantity").getAsInt());
		cart.findViewById(R.id.check_item_shopcart).performClick();
		// Unchecking the first line (601, now 59.70) leaves only the 25.00 line counted.
		assertTrue(AppRunner.shows(cart, "合计 ￥25.00"));
		cart.findViewById(R.id.parent_right_btn).performClick();
		// Delete removes only the lines still checked, so the 25.00 line goes while the unchecked
		// 601 line stays, leaving one cart row.
		cart.findViewById(R.id.btn_shopcart_delete).performClick();
		assertTrue(AppRunner.until(() -> !AppRunner.screen(cart).contains("护盾纳米膜 iPhone 8")));
		assertEquals(1, AppRunner.count("cart", "userId", "70"));
		assertNotNull(AppRunner.row("cart", "productId", "601"));
	}


	@Test
	public void aShopOrderIsSubmittedForBankTransferWithItsInvoiceChoice() {
		Activity cart = AppRunner.open(ShopCartActivity.class, null);
		assertTrue(AppRunner.shows(cart, "护盾纳米膜 iPhone 8"));
		cart.findViewById(R.id.btn_shopcart_pay).performClick();
		Activity submit = AppRunner.follow(cart);
		assertEquals(SubmitOrderActivity.class, submit.getClass());
		assertTrue(AppRunner.shows(submit, "华强北路70号"));
		assertTrue(AppRunner.screen(submit).contains("共2件商品"));
		// 69.8 is the 64.80 goods total plus the 5.00 freight from the cart.
		assertTrue(AppRunner.screen(submit).contains("69.8"));
		submit.findViewById(R.id.btn_submit_order).performClick();
		// Submitting before an invoice choice is rejected with this toast and starts nothing.
		assertEquals("请选择开票方式", ShadowToast.getTextOfLatestToast());
		submit.findViewById(R.id.fp_relayout).performClick();
		Activity invoice = AppRunner.follow(submit);
		assertEquals(ConfirmOfflinePayActivity.class, invoice.getClass());
		((RadioButton) invoice.findViewById(R.id.bkp_btn)).setChecked(true);
		AppRunner.type(invoice.getWindow().getDecorView(), R.id.edt_payBankOwner, "李采购");
		AppRunner.type(invoice.getWindow().getDecorView(), R.id.edt_payBankNub, "6222020200112233445");
		invoice.findViewById(R.id.btn_confirm).performClick();
		back(submit, invoice);
		assertTrue(AppRunner.screen(submit).contains("不开票"));
		submit.findViewById(R.id.btn_submit_order).performClick();
		assertTrue(AppRunner.until(submit::isFinishing));
		JsonObject order = AppRunner.row("shop_orders", "a_name", "李采购");
		// A bank-transfer order is stored with state 12 and both commodities. The cart is then
		// emptied, and the order appears in the unpaid list.
		assertEquals(12, order.get("state").getAsInt());
		assertEquals("6222020200112233445", order.get("a_account").getAsString());
		assertEquals(2, order.getAsJsonArray("commodities").size());
		assertEquals(0, AppRunner.count("cart", "userId", "70"));
		Activity prepay = AppRunner.open(PrePayActivity.class, null);
		assertTrue(AppRunner.shows(prepay, "护盾纳米膜 iPhone 8"));
		// the next invoice screen starts from these details
		Activity again = AppRunner.open(ConfirmOfflinePayActivity.class, null);
		// The invoice screen opened afresh shows the owner typed for the last order.
		assertTrue(AppRunner.until(() -> "李采购".equals(((EditText) again.findViewById(R.id.edt_payBankOwner)).getText().toString())));
	}


	@Test
	public void unpaidOrdersArePaidOrCancelledAndShippedOnesReceived() {
		Activity prepay = AppRunner.open(PrePayActivity.class, null);
		assertTrue(AppRunner.until(() -> prepay.findViewById(R.id.btn_item_pay_order) != null
				&& prepay.findViewById(R.id.btn_item_pay_order).isShown()));
		prepay.findViewById(R.id.btn_item_pay_order).performClick();
		// With no PayTask result set, the payment fails and order 10701 keeps state 10; compare
		// the Alipay test, where it reaches 20.
		assertTrue(AppRunner.toasted("支付失败"));
		assertEquals(10, state("10701"));
		prepay.findViewById(R.id.btn_item_cancel_order).performClick();
		Dialog tip = AppRunner.dialog();
		AppRunner.type(tip.getWindow().getDecorView(), R.id.dialog_et_reason, "不想要了");
		tip.findViewById(R.id.tv_close_confirm).performClick();
		// Cancelling with a reason moves 10701 from 10 to 11.
		assertTrue(AppRunner.until(() -> state("10701") == 11));

		Activity list = AppRunner.open(OrderListActivity.class, new Intent().putExtra("Select", 0));
		assertTrue(AppRunner.until(() -> list.findViewById(R.id.btn_item_confirm_receiving) != null
				&& list.findViewById(R.id.btn_item_confirm_receiving).isShown()));
		// Order 10702 offers a delay while its hasDelay is 0; confirming sets hasDelay to 1, and
		// the reloaded list then hides the delay button.
		assertTrue(list.findViewById(R.id.btn_item_delay_order).isShown()); // no delay used yet
		list.findViewById(R.id.btn_item_delay_order).performClick();
		AppRunner.dialog().findViewById(R.id.tv_close_confirm).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.row("shop_orders", "orderId", "10702").get("hasDelay").getAsInt() == 1));
		assertTrue(AppRunner.until(() -> list.findViewById(R.id.btn_item_confirm_receiving) != null // reloaded, the delay used
				&& list.findViewById(R.id.btn_item_confirm_receiving).isShown() && !list.findViewById(R.id.btn_item_delay_order).isShown()));
		android.widget.ListView lv = findList(list);
		// Header views come first among the list's children, so this index is the first order row.
		lv.getChildAt(lv.getHeaderViewsCount()).performClick();
		Activity info = AppRunner.follow(list);
		assertEquals(OrderInfoActivity.class, info.getClass());
		assertTrue(AppRunner.shows(info, "SF1000000070"));
		info.findViewById(R.id.btn_order_info_confirm_receiving).performClick();
		AppRunner.dialog().findViewById(R.id.tv_close_confirm).performClick();
		assertTrue(AppRunner.until(info::isFinishing));
		// Confirming receipt from the detail screen finishes it and sets 10702 to state 40.
		assertEquals(40, state("10702"));
	}

	private static android.widget.ListView findList(Activity a) {
		// Breadth-first search from the decor view, so the shallowest ListView in the window is
		// returned, and views inside it are never searched.
		java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
		q.add(a.getWindow().getDecorView());
		while (!q.isEmpty()) {
			View v = q.poll();
			if (v instanceof android.widget.ListView) {
				return (android.widget.ListView) v;
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					q.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no list");
	}


	@Test
	public void theMerchantCentreCountsTheOrdersAndOpensTheirLists() {
		Activity centre = AppRunner.open(ShopCenterActivity.class, null);
		assertTrue(AppRunner.shows(centre, "身份:授权商"));
		// The counts match the shared orders: one in the unpaid list, one awaiting receipt, three
		// in all.
		assertTrue(AppRunner.until(() -> "1".equals(((android.widget.TextView) centre.findViewById(R.id.tv_prepay_num)).getText().toString())));
		assertEquals("1", ((android.widget.TextView) centre.findViewById(R.id.tv_prereceive_num)).getText().toString());
		assertEquals("3", ((android.widget.TextView) centre.findViewById(R.id.tv_allorders_num)).getText().toString());
		centre.findViewById(R.id.lin_order_prepay).performClick();
		assertEquals(PrePayActivity.class, AppRunner.follow(centre).getClass());
		// controls and screens are parallel arrays and must keep the same length and order.
		// getNextStartedActivity takes each started intent off the queue, so every click is
		// checked against its own screen.
		int[] controls = {R.id.lin_order_prereceive, R.id.lin_order_allorders, R.id.tv_address_manager, R.id.tv_show_return,
				R.id.tv_myshop, R.id.tv_activenum, R.id.tv_storagenum};
		String[] screens = {"order.PreDeliveryActivity", "order.OrderListActivity", "AddressManagerActivity",
				"ShowRepairPercentActivity", "MyChildShopActivity", "ActiveDataActivity", "ProductStorageActivity"};
		for (int i = 0; i < controls.length; i++) {
			centre.findViewById(controls[i]).performClick();
			// endsWith lets the names omit the package prefix; the order. entries sit in the order
			// subpackage.
			assertTrue(shadowOf(centre).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
		}
	}

	@Test
	public void theMerchantCentreDestroysAScannedFilmOnce() throws Exception {
		Activity centre = AppRunner.open(ShopCenterActivity.class, null);
		centre.findViewById(R.id.tv_distoryMo).performClick();
		Activity destroy = AppRunner.follow(centre);
		assertEquals(DistoryMoActivity.class, destroy.getClass());
		// The property is set before the scan tap, and the same value serves both scans below.
		System.setProperty("marketmanager.camera", AppRunner.qr("TM880001"));
		destroy.findViewById(R.id.distory_mo_scan).performClick();
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(AppRunner.shows(destroy, "TM880001"));
		assertTrue(AppRunner.shows(destroy, "已销毁 1 件"));
		destroy.findViewById(R.id.distory_mo_scan).performClick(); // the same film again
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		// Scanning the same film again is refused with a toast, and destroyed_films still holds
		// one row for the account.
		assertTrue(AppRunner.toasted("该配件已销毁"));
		assertEquals(1, AppRunner.count("destroyed_films", "uid", "70"));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void anAlipayPaymentTheSdkAnswersPaidIsReportedAndPaysTheOrder() {
		// Sets the result PayTask hands back, before the pay tap; this is what separates this test
		// from the earlier one, where payment fails.
		PayTask.setTestResult("9000");
		Activity prepay = AppRunner.open(PrePayActivity.class, null);
		assertTrue(AppRunner.until(() -> prepay.findViewById(R.id.btn_item_pay_order) != null
				&& prepay.findViewById(R.id.btn_item_pay_order).isShown()));
		prepay.findViewById(R.id.btn_item_pay_order).performClick();
		assertTrue(AppRunner.toasted("支付成功"));
		// The toast alone does not change the order; state 20 comes from the server side after
		// payment.
		assertTrue(AppRunner.until(() -> state("10701") == 20)); // Alipay's notice to the server
	}

	@Test
	public void aRefundApplicationIsWithdrawnFromTheOrderDetail() {
		Activity waiting = AppRunner.open(PreDeliveryActivity.class, null); // the paid order 10703 applies for a refund
		assertTrue(AppRunner.until(() -> waiting.findViewById(R.id.btn_item_apply_for_refund) != null
				&& waiting.findViewById(R.id.btn_item_apply_for_refund).isShown()));
		waiting.findViewById(R.id.btn_item_apply_for_refund).performClick();
		Dialog refund = AppRunner.dialog();
		AppRunner.type(refund.getWindow().getDecorView(), R.id.dialog_et_reason, "不想要了");
		refund.findViewById(R.id.tv_close_confirm).performClick();
		// Applying for a refund moves paid order 10703 from 20 to 32. Withdrawing it below
		// restores 20.
		assertTrue(AppRunner.until(() -> state("10703") == 32));
		// The Select extra picks which orders the list opens on; here it is the one that shows the
		// withdraw-refund button.
		Activity list = AppRunner.open(OrderListActivity.class, new Intent().putExtra("Select", 2));
		assertTrue(AppRunner.until(() -> list.findViewById(R.id.btn_item_cancel_refund_order) != null
				&& list.findViewById(R.id.btn_item_cancel_refund_order).isShown()));
		android.widget.ListView lv = findList(list);
		lv.getChildAt(lv.getHeaderViewsCount()).performClick();
		Activity info = AppRunner.follow(list);
		info.findViewById(R.id.btn_order_info_cancel_refund).performClick();
		Dialog tip = AppRunner.dialog();
		assertTrue(AppRunner.text(tip.getWindow().getDecorView()).contains("确定取消退款申请吗？"));
		tip.findViewById(R.id.tv_close_confirm).performClick();
		assertTrue(AppRunner.until(info::isFinishing));
		assertEquals(20, state("10703"));
	}

	@Test
	public void anOrderTheSystemCancelledIsDeletedFromAllOrders() {
		// The row is given state 90 before the list opens, so the list shows the delete button for
		// 10701.
		AppRunner.row("shop_orders", "orderId", "10701").addProperty("state", 90);
		Activity list = AppRunner.open(OrderListActivity.class, null);
		assertTrue(AppRunner.until(() -> list.findViewById(R.id.btn_item_delete_order) != null
				&& list.findViewById(R.id.btn_item_delete_order).isShown()));
		list.findViewById(R.id.btn_item_delete_order).performClick();
		AppRunner.dialog().findViewById(R.id.tv_close_confirm).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.row("shop_orders", "orderId", "10701") == null));
		// Deleting 10701 leaves 10702 in place.
		assertNotNull(AppRunner.row("shop_orders", "orderId", "10702"));
	}

	@Test
	public void aQuantityTypedInTheCartIsRoundedToTensOfTheCustomModel() {
		Activity cart = AppRunner.open(ShopCartActivity.class, null);
		assertTrue(AppRunner.shows(cart, "护盾纳米膜 iPhone 8"));
		EditText quantity = (EditText) cart.findViewById(R.id.et_shopcart_quantity);
		quantity.requestFocus();
		// The focus listener is called directly with hasFocus true, as a real focus change would,
		// before the quantity is typed.
		quantity.getOnFocusChangeListener().onFocusChange(quantity, true);
		quantity.setText("23");
		cart.findViewById(R.id.bt_finish).performClick();
		// 23 is not a multiple of 10, so the custom model is refused with this toast and the
		// quantity is rounded down to 20.
		assertEquals("购买定制型号必须得是10的整数倍", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRunner.until(() -> AppRunner.row("cart", "productId", "601").get("quantity").getAsInt() == 20));
		// 20 × 19.90 = 398.00, plus the 25.00 line, gives 423.00.
		assertTrue(AppRunner.shows(cart, "合计 ￥423.00"));
	}
}
