/*
 * Drives the app's points-mall and lottery screens under Robolectric and checks both what each
 * screen shows and how the fake server's tables change. Every test logs in through AppRunner,
 * opens or follows a screen, taps views, and then checks texts, toasts, dialogs and table rows.
 * The view and exact searches feed tap, which climbs from a found label to the view that carries
 * the click listener. Gallery stands in for the picture library, reading a path from a static
 * field, and settle gives repeated screen loads a fixed number of polling rounds. The tests share
 * no state with each other beyond this class's statics and what AppRunner holds.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.CommentDetailActivity;
import com.obtabex.marketmanager.IWantToShowLotteryActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ShowAllLotteryUsersActivity;
import com.obtabex.marketmanager.activity.LotteryChatActivity;
import com.obtabex.marketmanager.activity.TestActivity;
import com.obtabex.marketmanager.jpush.ui.PickPictureTotalActivity;
import com.obtabex.marketmanager.activity.DeliverryAddressActivity;
import com.obtabex.marketmanager.activity.MyOrderActivity;
import com.obtabex.marketmanager.activity.Show_Order_Detail;
import com.obtabex.marketmanager.server.LotteryRoutes;
import com.alipay.sdk.app.PayTask;
import com.obtabex.marketmanager.down_order.Down_order_online;
import com.obtabex.marketmanager.down_order.Show_Good_Detail;
import com.obtabex.marketmanager.scoremarket.DrawCenterActivity;
import com.obtabex.marketmanager.scoremarket.ExchangeGoodDetailActivity;
import com.obtabex.marketmanager.scoremarket.InstantPublicActivity;
import com.obtabex.marketmanager.scoremarket.LotorryAddFriend;
import com.obtabex.marketmanager.scoremarket.LotorryLevel;
import com.obtabex.marketmanager.scoremarket.LotorryPublicActivity;
import com.obtabex.marketmanager.scoremarket.RechargeGradeActivity;
import com.obtabex.marketmanager.scoremarket.IntegralDrawActivity;
import com.obtabex.marketmanager.scoremarket.JoinLotteryActivity;
import com.obtabex.marketmanager.scoremarket.LotteryGoodDetail;
import com.obtabex.marketmanager.scoremarket.LotterySuccessListActivity;
import com.obtabex.marketmanager.scoremarket.MyIntegralActivity;
import com.obtabex.marketmanager.scoremarket.ScoreMarket;
import com.obtabex.marketmanager.scoremarket.SunOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.im.android.api.JMessageClient;

/** Prize shares, lottery chat, the points mall, the draw centre and the v1 ordering screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PointsMallJobsTest {

	/**
	 * JUnit applies this rule around every test method in the class; what it sets up comes from
	 * AppRunner.standIn().
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	// ---- helpers ----

	/** The laid-out view under root whose text contains the text, climbing to the row that holds it. */
	private static View view(View root, String text) {
		// Only this node's own visibility is checked, so GONE and INVISIBLE both drop the whole
		// subtree, and labels inside hidden panels are never matched.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matching is by substring, so a search for a short word also hits any longer label that
		// contains it.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			// The search is depth-first in child order and the first hit wins; null means no
			// visible text view under root contains the text.
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = view(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The shown text view whose text is exactly the text. */
	private static View exact(View root, String text) {
		// This is the same walk as view, but the text must equal the target in full.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = exact(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * The assertion comes first so the later searches can rely on the text being on screen. An
	 * exact match is preferred because a substring search could stop on an earlier, longer label
	 * that merely contains the word.
	 */
	private static void tap(Activity a, String text) {
		assertTrue(AppRunner.shows(a, text));
		View v = exact(a.getWindow().getDecorView(), text);
		v = v != null ? v : view(a.getWindow().getDecorView(), text);
		// A label in a list row or card usually has no listener itself, so the loop climbs to the
		// nearest ancestor that has one. It stops at the decor view, whose parent is not a View;
		// there performClick returns false unless a listener was found, and the assertion fails.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
	}

	/** Lets the screen's repeated loads (onCreate and onResume) all answer. */
	private static void settle() {
		// A one-element array lets the lambda change the count. The condition is false for its
		// first 40 checks and true from the 41st, so the wait depends only on AppRunner.until's
		// polling rounds, not on any screen state.
		int[] n = {0};
		AppRunner.until(() -> ++n[0] > 40);
	}

	/** The phone's picture library (MediaStore) holding one picture. */
	public static class Gallery extends AppRunner.Provider {
		/**
		 * Must be set before the screen queries the provider; every cursor returned hands back
		 * this value as the picture's path.
		 */
		static String picture;

		/**
		 * The Uri, projection, selection and order are ignored. Every query gets a fresh one-row
		 * cursor with only the DATA column, which is why the picker grid later settles at exactly
		 * one cell.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {picture});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}

	private static Intent intent(Class<?> screen) {
		// An explicit intent built on the application context, so the screen can be opened without
		// a starting activity.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	// ---- 109 ----

	@Test
	public void postAPrizeShareWithAPictureFromTheGallery() throws Exception {
		// A real 40×30 PNG is written so that the path the provider reports points at a file that
		// can be decoded and uploaded.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prize.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.picture = picture.getAbsolutePath();
		// Registering under MediaStore.AUTHORITY routes the app's picture-library queries to
		// Gallery for the rest of this test.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		AppRunner.loginAs("13800000082", "123456");
		Activity records = AppRunner.open(LotterySuccessListActivity.class, intent(LotterySuccessListActivity.class).putExtra("lotorryRecord", "中奖记录"));
		tap(records, "晒单");
		IWantToShowLotteryActivity share = (IWantToShowLotteryActivity) AppRunner.follow(records);
		assertTrue(AppRunner.screen(share).contains("中奖号码:10000007"));
		// Submitting with no picture and no text must be refused with the toast below and no
		// server row.
		share.findViewById(R.id.bt_submit).performClick();
		assertEquals("至少需要上传图片并且晒单内容不能为空", ShadowToast.getTextOfLatestToast());
		AdapterView<?> grid = share.findViewById(R.id.add_pic_grid);
		// The grid fills in asynchronously; waiting for more than two cells makes sure the cell
		// with the add image exists before the loop looks for it.
		assertTrue(AppRunner.until(() -> grid.getChildCount() > 2));
		// Only the first cell that holds R.id.iv_pic is clicked; the break keeps a second matching
		// cell from opening the picker twice.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.iv_pic) != null) {
				grid.getChildAt(i).performClick();
				break;
			}
		}
		PickPictureTotalActivity pick = (PickPictureTotalActivity) AppRunner.follow(share);
		AdapterView<?> pics = pick.findViewById(R.id.pick_picture_grid);
		assertTrue(AppRunner.until(() -> pics.getChildCount() == 1));
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		pick.findViewById(R.id.pick_picture_send_btn).performClick();
		// The shared list is read by reflection. Two entries are expected here, while the server
		// row below ends up with a single image, so only one of the entries is uploaded.
		assertTrue(AppRunner.until(() -> ((java.util.List<?>) AppRunner.field(share, "pickedList")).size() == 2));
		((EditText) share.findViewById(R.id.et_comment)).setText("保温杯很好用");
		share.findViewById(R.id.bt_submit).performClick();
		assertTrue(AppRunner.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
		JsonObject posted = AppRunner.row("prize_shares", "lid", "2");
		assertEquals("保温杯很好用", posted.get("sd_content").getAsString());
		assertEquals(1, posted.getAsJsonArray("imglist").size());
		// The uploaded name in imglist must be a key of the fake server's file store, which ties
		// the saved post to an actual upload.
		assertTrue(AppRunner.server.files.containsKey(posted.getAsJsonArray("imglist").get(0).getAsString()));
		Activity sun = AppRunner.follow(share);
		assertEquals(SunOrderActivity.class, sun.getClass());
		assertTrue(AppRunner.shows(sun, "保温杯很好用"));
	}

	// ---- 110 ----

	@Test
	public void prizeSharesTakeLikesAndComments() {
		AppRunner.loginAs("13800000081", "123456");
		SunOrderActivity sun = AppRunner.open(SunOrderActivity.class, null);
		assertTrue(AppRunner.shows(sun, "手表收到了，很好看"));
		assertTrue(AppRunner.screen(sun).contains("沾人品2"));
		assertTrue(AppRunner.screen(sun).contains("恭喜恭喜"));
		// The like label shows its count in the text, so a successful like is seen as the label
		// changing from 2 to 3 and sd_zhan in the row reaching 3.
		tap(sun, "沾人品2");
		assertTrue(AppRunner.shows(sun, "沾人品3"));
		assertEquals(3, AppRunner.row("prize_shares", "sd_id", "1").get("sd_zhan").getAsInt());
		sun.findViewById(R.id.tv_comment).performClick();
		assertEquals(View.VISIBLE, sun.findViewById(R.id.lin_comment_box).getVisibility());
		// An empty comment is refused with a toast before anything is sent.
		sun.findViewById(R.id.btn_submit).performClick();
		assertEquals("您还没有输入评论", ShadowToast.getTextOfLatestToast());
		((EditText) sun.findViewById(R.id.et_comment)).setText("好运来");
		sun.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppRunner.until(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast())));
		// Adding this comment is expected to leave five replies on share 1.
		assertEquals(5, AppRunner.row("prize_shares", "sd_id", "1").getAsJsonArray("reply").size());
		tap(sun, "查看更多");
		CommentDetailActivity detail = (CommentDetailActivity) AppRunner.follow(sun);
		assertTrue(AppRunner.shows(detail, "好运来"));
		assertTrue(AppRunner.screen(detail).contains("沾沾喜气"));
		// Deleting the share's row on the server and then starting a refresh exercises the detail
		// screen's answer for a share that no longer exists.
		AppRunner.server.table("prize_shares").remove(AppRunner.row("prize_shares", "sd_id", "1")); // the share is taken down
		// The refresh callback is called directly with a null layout, so the handler must not need
		// its layout argument.
		detail.onBGARefreshLayoutBeginRefreshing(null);
		assertTrue(AppRunner.toasted("晒单不存在"));
		detail.findViewById(R.id.lv_comment).layout(0, 0, 480, 800); // the emptied reply list lays out again, as on a scroll
		assertFalse(AppRunner.screen(detail).contains("好运来"));
		sun.findViewById(R.id.btn_my_shareOrderList).performClick();
		assertTrue(AppRunner.shows(sun, "我的晒单"));
	}

	// ---- 111 ----

	@Test
	public void aLotteryGroupChatReachesTheOtherMembers() {
		AppRunner.loginAs("13800000082", "123456");
		LotteryChatActivity first = chat();
		// Opening the chat is what adds the account to the group's member list on the server.
		assertTrue(AppRunner.row("chat_groups", "groupid", "90001").get("members").toString().contains("13800000082"));
		first.finish();
		// Logging out of the messaging client between accounts makes the next login start a fresh
		// session for the other user.
		JMessageClient.logout();
		AppRunner.loginAs("13800000080", "123456");
		LotteryChatActivity second = chat();
		second.findViewById(R.id.lottery_chat_send).performClick();
		// An empty send is refused with a toast.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) second.findViewById(R.id.lottery_chat_input)).setText("谁中了蓝牙耳机？");
		second.findViewById(R.id.lottery_chat_send).performClick();
		// The message line is shown as sender account, a full-width colon, then the text.
		assertTrue(AppRunner.shows(second, "13800000080：谁中了蓝牙耳机？"));
		second.finish();
		JMessageClient.logout();
		AppRunner.loginAs("13800000082", "123456");
		// Reopening as the first account and still seeing the line shows the message was kept for
		// the group, not only held on the sender's screen.
		assertTrue(AppRunner.shows(chat(), "13800000080：谁中了蓝牙耳机？"));
	}

	@Test
	public void anItemWithoutAGroupHasNoChat() {
		AppRunner.loginAs("13800000082", "123456");
		TestActivity item = AppRunner.open(TestActivity.class, intent(TestActivity.class).putExtra("gid", "2"));
		assertTrue(AppRunner.shows(item, "保温杯"));
		item.findViewById(R.id.iv_chat).performClick();
		assertEquals("该商品没有创建群聊，请联系示例商城官方", ShadowToast.getTextOfLatestToast());
		// The table stays empty, so neither opening the item nor tapping chat creates a group.
		assertEquals(0, AppRunner.server.table("chat_groups").size());
	}

	private static LotteryChatActivity chat() {
		TestActivity item = AppRunner.open(TestActivity.class, intent(TestActivity.class).putExtra("gid", "1"));
		// The cast expects the groupid field to hold a long. The wait ends once the item's load
		// has filled in the group id; tapping chat before then would not open the chat screen.
		assertTrue(AppRunner.until(() -> (long) AppRunner.field(item, "groupid") == 90001L));
		item.findViewById(R.id.iv_chat).performClick();
		return (LotteryChatActivity) AppRunner.follow(item);
	}

	// ---- 112 ----

	@Test
	public void thePointsMallDrawSpendsPointsAndNamesAWinner() {
		AppRunner.loginAs("13800000080", "123456");
		ScoreMarket market = AppRunner.open(ScoreMarket.class, null);
		// The account starts with 500 points, and every cost below is checked against that figure.
		assertTrue(AppRunner.until(() -> "500".equals(AppRunner.label(market, R.id.tv_score))));
		android.widget.BaseAdapter goods = (android.widget.BaseAdapter) AppRunner.field(market, "exchangeGoodAdapter");
		// The adapter is read by reflection and must list every row of lottery_goods before its
		// first cell is compared with the first row's title.
		assertTrue(AppRunner.until(() -> goods.getCount() == AppRunner.server.table("lottery_goods").size()));
		assertTrue(AppRunner.text(goods.getView(0, null, market.findViewById(R.id.exchange_good_grid)))
				.contains(AppRunner.server.table("lottery_goods").get(0).getAsJsonObject().get("title").getAsString()));
		// findViewById returns the first iv_good_info in the tree, which is the info button of the
		// first goods cell.
		market.findViewById(R.id.iv_good_info).performClick();
		LotteryGoodDetail detail = (LotteryGoodDetail) AppRunner.follow(market);
		assertTrue(AppRunner.shows(detail, "蓝牙音箱"));
		assertTrue(AppRunner.screen(detail).contains("0/20"));
		detail.findViewById(R.id.bt_exchange_good).performClick();
		JoinLotteryActivity join = (JoinLotteryActivity) AppRunner.follow(detail);
		assertTrue(AppRunner.shows(join, "剩余20人数"));
		// Reading the count before the screen's loads have answered could see a value they later
		// reset.
		settle();
		assertEquals("1", AppRunner.label(join, R.id.num));
		join.findViewById(R.id.add_num).performClick();
		// Two entries cost 20 points, so one entry costs 10; the draw screen then shows 500 − 20 =
		// 480 points and two entries.
		assertEquals("20积分", AppRunner.label(join, R.id.tv_pay_score));
		join.findViewById(R.id.bt_exchange_good).performClick();
		IntegralDrawActivity draw = (IntegralDrawActivity) AppRunner.follow(join);
		assertTrue(AppRunner.shows(draw, "抽奖编码 10000002"));
		assertTrue(AppRunner.screen(draw).contains("本次参与抽奖：2次"));
		assertTrue(AppRunner.shows(draw, "可用积分：480分"));
		assertEquals(480, AppRunner.points("80"));
		// The 20 open places less the 2 just taken leave 18.
		assertEquals(18, AppRunner.row("lottery_goods", "id", "0").get("residue").getAsInt());
		ShowAllLotteryUsersActivity users = AppRunner.open(ShowAllLotteryUsersActivity.class, intent(ShowAllLotteryUsersActivity.class).putExtra("pid", "0"));
		// The first of the two entry codes appears in the list of participants.
		assertTrue(AppRunner.shows(users, "10000001"));
		MyIntegralActivity mine = AppRunner.open(MyIntegralActivity.class, null);
		assertTrue(AppRunner.shows(mine, "抽奖 蓝牙音箱"));
		assertTrue(AppRunner.screen(mine).contains("480"));
		// the rest of the pool: the draw names the winner
		JoinLotteryActivity rest = AppRunner.open(JoinLotteryActivity.class, intent(JoinLotteryActivity.class).putExtra("pid", "0"));
		assertTrue(AppRunner.shows(rest, "剩余18人数"));
		settle();
		((EditText) rest.findViewById(R.id.num)).setText("18");
		rest.findViewById(R.id.bt_exchange_good).performClick();
		AppRunner.follow(rest);
		assertEquals(300, AppRunner.points("80"));
		// The grade extra passes the account's remaining 300 points to the detail screen.
		LotteryGoodDetail drawn = AppRunner.open(LotteryGoodDetail.class, intent(LotteryGoodDetail.class).putExtra("pid", "0").putExtra("grade", 300));
		assertTrue(AppRunner.shows(drawn, "20/20"));
		// The winner label shows the account's id, and the winning code must equal q_code in the
		// lottery_wins row for good 0.
		assertTrue(AppRunner.until(() -> "80".equals(AppRunner.label(drawn, R.id.tv_lotteryUser))));
		assertEquals(AppRunner.row("lottery_wins", "gid", "0").get("q_code").getAsString(), AppRunner.label(drawn, R.id.tv_lotteryId));
		drawn.findViewById(R.id.bt_exchange_good).performClick();
		// Once a good has been drawn, trying to join again gives the already-drawn dialog.
		assertTrue(AppRunner.until(() -> AppRunner.dialog("该礼品已经开奖了") != null));
	}

	@Test
	public void tooFewPointsAreRefusedAndNearlyFullDrawsAreAnnounced() {
		AppRunner.loginAs("13800000081", "123456");
		// With only 5 points passed as grade, the detail screen offers the recharge dialog instead
		// of opening the join screen.
		LotteryGoodDetail detail = AppRunner.open(LotteryGoodDetail.class, intent(LotteryGoodDetail.class).putExtra("pid", "0").putExtra("grade", 5));
		assertTrue(AppRunner.shows(detail, "蓝牙音箱"));
		detail.findViewById(R.id.bt_exchange_good).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("积分不够，前往充值吗？") != null));
		JoinLotteryActivity join = AppRunner.open(JoinLotteryActivity.class, intent(JoinLotteryActivity.class).putExtra("pid", "0"));
		assertTrue(AppRunner.shows(join, "剩余20人数"));
		join.findViewById(R.id.bt_exchange_good).performClick();
		// Joining directly through the join screen is refused on the server side too, and the
		// balance stays at 5.
		assertTrue(AppRunner.until(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(5, AppRunner.points("81"));
		// Lowering good 2's open places to 10 is what puts it on the nearly-full announcement
		// list, while the other good is kept off it.
		AppRunner.row("lottery_goods", "id", "2").addProperty("residue", 10);
		InstantPublicActivity ready = AppRunner.open(InstantPublicActivity.class, null);
		assertTrue(AppRunner.shows(ready, "保温杯"));
		assertFalse(AppRunner.screen(ready).contains("蓝牙耳机"));
	}

	// ---- 113 ----

	@Test
	public void exchangePointsForGoods() {
		AppRunner.loginAs("13800000080", "123456");
		ExchangeGoodDetailActivity good = AppRunner.open(ExchangeGoodDetailActivity.class, intent(ExchangeGoodDetailActivity.class).putExtra("pid", "5"));
		assertTrue(AppRunner.shows(good, "价值19.00元"));
		// integral is the account's balance as loaded by the screen; waiting for it keeps the
		// button from checking an unset balance.
		assertTrue(AppRunner.until(() -> (int) AppRunner.field(good, "integral") == 500));
		good.findViewById(R.id.bt_exchange_good).performClick();
		Activity confirm = AppRunner.follow(good);
		// The points mall and the v1 ordering screens each have their own ConfirmPayActivity,
		// which is why both are written with package names.
		assertEquals(com.obtabex.marketmanager.scoremarket.ConfirmPayActivity.class, confirm.getClass());
		assertTrue(AppRunner.screen(confirm).contains("所需积分：50"));
		confirm.findViewById(R.id.score_confirm_submit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("兑换成功") != null));
		// The 50-point price comes off 500, leaving 450; the good's num is stored as a string, and
		// one exchange row is written.
		assertEquals(450, AppRunner.points("80"));
		assertEquals("2", AppRunner.row("lottery_goods", "id", "5").get("num").getAsString());
		assertEquals(1, AppRunner.server.table("points_exchanges").size());
	}

	@Test
	public void exchangingWithTooFewPointsOffersTheRecharge() {
		AppRunner.loginAs("13800000081", "123456");
		ExchangeGoodDetailActivity good = AppRunner.open(ExchangeGoodDetailActivity.class, intent(ExchangeGoodDetailActivity.class).putExtra("pid", "5"));
		assertTrue(AppRunner.shows(good, "价值19.00元"));
		// Waiting for the balance of 5 matters: the refusal below is based on this loaded value,
		// not on a server reply.
		assertTrue(AppRunner.until(() -> (int) AppRunner.field(good, "integral") == 5));
		good.findViewById(R.id.bt_exchange_good).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("积分不够，前往充值吗？") != null));
		AppRunner.dialog("积分不够，前往充值吗？").findViewById(R.id.confirm_text).performClick();
		// The dialog's confirm button leads to the recharge screen, and no exchange row is
		// written.
		assertEquals(RechargeGradeActivity.class, AppRunner.follow(good).getClass());
		assertEquals(0, AppRunner.server.table("points_exchanges").size());
	}

	// ---- 114 ----

	@Test
	public void theDrawCentreLevelsPagesAndAProfile() throws Exception {
		AppRunner.loginAs("13800000080", "123456");
		DrawCenterActivity centre = AppRunner.open(DrawCenterActivity.class, null);
		tap(centre, "用户等级");
		Activity levels = AppRunner.follow(centre);
		assertEquals(LotorryLevel.class, levels.getClass());
		// The level list is expected to hold seven levels.
		assertTrue(((AdapterView<?>) levels.findViewById(R.id.lv_lottery_level)).getAdapter().getCount() == 7);
		tap(centre, "抽奖介绍");
		// The introduction and agreement pages are checked by their loaded HTML, not by rendered
		// text.
		assertTrue(AppRunner.page(AppRunner.follow(centre)).contains("<h3>抽奖介绍</h3>"));
		tap(centre, "拼人品用户协议");
		assertTrue(AppRunner.page(AppRunner.follow(centre)).contains("<h3>拼人品用户协议</h3>"));
		tap(centre, "联系客服");
		assertTrue(AppRunner.until(() -> AppRunner.dialog("客服热线") != null));
		// Permission is denied after the dialog appears but before its confirm button is pressed,
		// so the screen takes the dial path and starts an ACTION_DIAL intent instead of placing a
		// call.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE); // calls refused at the start
		AppRunner.dialog("客服热线").findViewById(R.id.confirm_text).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(centre).getNextStartedActivity().getAction());
		LotorryPublicActivity announce = AppRunner.open(LotorryPublicActivity.class, null);
		announce.findViewById(R.id.ImgPlay).performClick();
		Activity wins = AppRunner.follow(announce);
		assertEquals(LotterySuccessListActivity.class, wins.getClass());
		// The announcement leads to the winners list, which shows the code drawn earlier in the
		// shared fixture data.
		assertTrue(AppRunner.shows(wins, "中奖号码10000002"));
		LotorryAddFriend profile = AppRunner.open(LotorryAddFriend.class, intent(LotorryAddFriend.class).putExtra("phone", "13800000082"));
		assertTrue(AppRunner.shows(profile, "ID:82"));
		assertTrue(AppRunner.screen(profile).contains("阿强"));
		assertTrue(AppRunner.screen(profile).contains("白银会员"));
		AppRunner.open(LotorryAddFriend.class, intent(LotorryAddFriend.class).putExtra("phone", "13900000000"));
		// An account with no user row gives a toast instead of a profile.
		assertTrue(AppRunner.until(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	// ---- 115 ----

	@Test
	public void orderGoodsOnlineInTheV1Screens() {
		AppRunner.loginAs("13800000083", "123456");
		Down_order_online shop = AppRunner.open(Down_order_online.class, null);
		assertTrue(AppRunner.shows(shop, "iPhone钢化膜"));
		assertTrue(AppRunner.screen(shop).contains("硅胶手机壳"));
		shop.findViewById(R.id.menu).performClick();
		AdapterView<?> classes = shop.findViewById(R.id.list_view);
		// The category list opened by the menu has three rows once loaded.
		assertTrue(AppRunner.until(() -> classes.getChildCount() == 3));
		for (int i = 0; i < classes.getChildCount(); i++) {
			// Row texts carry a trailing " |" separator, so it is removed before the exact
			// comparison. Only the matching row is clicked, even though the loop does not stop.
			if ("钢化膜".equals(AppRunner.text(classes.getChildAt(i)).replace(" |", ""))) {
				classes.performItemClick(classes.getChildAt(i), i, 0);
			}
		}
		// Picking the category filters out goods from other categories and puts its name in the
		// title bar.
		assertTrue(AppRunner.until(() -> !AppRunner.screen(shop).contains("硅胶手机壳")));
		assertEquals("钢化膜", AppRunner.label(shop, R.id.tv_title_text));
		AdapterView<?> list = shop.findViewById(R.id.good_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Show_Good_Detail detail = (Show_Good_Detail) AppRunner.follow(shop);
		assertTrue(AppRunner.shows(detail, "9H硬度，防指纹"));
		assertTrue(AppRunner.screen(detail).contains("￥12.5"));
		detail.findViewById(R.id.add_num).performClick();
		detail.findViewById(R.id.add_num).performClick();
		// The quantity starts at 0 here, so two clicks give 2, and 2 × 12.5 = 25.0; the order
		// row's num and totalprice repeat these values.
		assertEquals("￥25.0", AppRunner.label(detail, R.id.show_all_money));
		detail.findViewById(R.id.pay).performClick();
		Activity confirm = AppRunner.follow(detail);
		assertEquals(com.obtabex.marketmanager.activity.ConfirmPayActivity.class, confirm.getClass());
		assertTrue(AppRunner.shows(confirm, "周老板"));
		confirm.findViewById(R.id.confirm_pay).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("下单成功") != null));
		// The new order is the third row of v1_orders, after the two already in the table, which
		// the next test also counts.
		JsonObject order = AppRunner.server.table("v1_orders").get(2).getAsJsonObject();
		assertEquals(2, order.get("num").getAsInt());
		assertEquals(25.0, order.get("totalprice").getAsDouble(), 0.001);
		assertEquals(83, order.get("aid").getAsInt());
		// A new order is saved with state_tag 1, the same state the unpaid order keeps after a
		// failed payment in the last test.
		assertEquals(1, order.get("state_tag").getAsInt());
		AppRunner.dialog("下单成功").findViewById(R.id.confirm_text).performClick();
		Activity orders = AppRunner.follow(confirm);
		assertEquals(MyOrderActivity.class, orders.getClass());
		// Either the order id or the quantity marker counts as the new order being listed.
		assertTrue(AppRunner.shows(orders, order.get("id").getAsString()) || AppRunner.shows(orders, "* 2"));
	}

	@Test
	public void onlyMerchantsMayBuyInTheV1Screens() {
		AppRunner.loginAs("13800000080", "123456");
		Show_Good_Detail detail = AppRunner.open(Show_Good_Detail.class, intent(Show_Good_Detail.class).putExtra("id", 2));
		assertTrue(AppRunner.shows(detail, "柔软防摔"));
		assertTrue(AppRunner.screen(detail).contains("￥30"));
		detail.findViewById(R.id.pay).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog("商家用户才能购买商品哦~") != null));
		// The refusal happens before any order is written, so the table keeps its two rows.
		assertEquals(2, AppRunner.server.table("v1_orders").size());
	}

	@Test
	public void aMerchantWithoutAnAddressWritesOneBeforeOrdering() {
		AppRunner.loginAs("13800000084", "123456");
		Show_Good_Detail detail = AppRunner.open(Show_Good_Detail.class, intent(Show_Good_Detail.class).putExtra("id", 1));
		assertTrue(AppRunner.shows(detail, "9H硬度，防指纹"));
		detail.findViewById(R.id.add_num).performClick();
		detail.findViewById(R.id.pay).performClick();
		Activity confirm = AppRunner.follow(detail);
		// The confirm screen opens first and only then finds no default address for this account,
		// so the dialog comes after the follow.
		assertTrue(AppRunner.until(() -> AppRunner.dialog("您还没有添加默认收货地址") != null));
		AppRunner.dialog("您还没有添加默认收货地址").findViewById(R.id.confirm_text).performClick();
		Activity book = AppRunner.follow(confirm);
		assertEquals(DeliverryAddressActivity.class, book.getClass());
		// The add button in the title bar only becomes usable once the address book has loaded, so
		// it must be shown before the click.
		assertTrue(AppRunner.until(() -> book.findViewById(R.id.title_right) != null && book.findViewById(R.id.title_right).isShown()));
		book.findViewById(R.id.title_right).performClick();
		Activity write = AppRunner.follow(book);
		write.findViewById(R.id.write_address_save).performClick();
		// Saving with empty fields is refused with a toast and no address row.
		assertEquals("请把收货信息填写完整", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.write_address_name)).setText("钱掌柜");
		((EditText) write.findViewById(R.id.write_address_contact)).setText("13800000084");
		((EditText) write.findViewById(R.id.write_address_area)).setText("广东省佛山市禅城区");
		((EditText) write.findViewById(R.id.write_address_detail)).setText("祖庙路1号");
		((android.widget.CompoundButton) write.findViewById(R.id.write_address_default)).setChecked(true);
		write.findViewById(R.id.write_address_save).performClick();
		Activity saved = AppRunner.follow(write);
		assertTrue(AppRunner.until(() -> AppRunner.row("addresses", "userId", "84") != null));
		JsonObject address = AppRunner.row("addresses", "userId", "84");
		assertEquals("钱掌柜", address.get("consignee").getAsString());
		// Ticking the default box is stored as the text 是 in isShippingDefault, which is what lets
		// the confirm screen pick this address up.
		assertEquals("是", address.get("isShippingDefault").getAsString());
		assertTrue(AppRunner.shows(saved, "钱掌柜"));
		// The confirm screen is opened directly with the quantity and total that the earlier flow
		// would pass (1 × 12.5).
		Activity again = AppRunner.open(com.obtabex.marketmanager.activity.ConfirmPayActivity.class,
				intent(com.obtabex.marketmanager.activity.ConfirmPayActivity.class).putExtra("num", 1).putExtra("total_money", 12.5));
		assertTrue(AppRunner.shows(again, "钱掌柜"));
		again.findViewById(R.id.confirm_pay).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.row("v1_orders", "userId", "84") != null));
		// The order must point at the address just created, through its addressId.
		assertEquals(address.get("addressId").getAsInt(), AppRunner.row("v1_orders", "userId", "84").get("aid").getAsInt());
	}

	// ---- 116 ----

	@Test
	public void v1OrdersArePaidReceivedCancelledAndShown() {
		AppRunner.loginAs("13800000083", "123456");
		MyOrderActivity orders = AppRunner.open(MyOrderActivity.class, null);
		assertTrue(AppRunner.shows(orders, "确认收货"));
		assertTrue(AppRunner.screen(orders).contains("取消订单"));
		// pay the unpaid order: unpaid first, then paid
		tap(orders, "付款");
		// The unpaid order's amount appears in a confirmation dialog before any payment starts.
		assertTrue(AppRunner.until(() -> AppRunner.dialog("应付金额：￥25.0") != null));
		AppRunner.dialog("应付金额：￥25.0").findViewById(R.id.confirm_text).performClick();
		// Before a payment result is set, the attempt ends with some other toast and the order
		// stays at state_tag 1.
		assertTrue(AppRunner.until(() -> ShadowToast.getTextOfLatestToast() != null && !"确认收货".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, AppRunner.row("v1_orders", "id", "V20002").get("state_tag").getAsInt());
		// The payment library's test result is set so that the second attempt goes through as
		// paid.
		PayTask.setTestResult("9000");
		tap(orders, "付款");
		assertTrue(AppRunner.until(() -> AppRunner.dialog("应付金额：￥25.0") != null));
		AppRunner.dialog("应付金额：￥25.0").findViewById(R.id.confirm_text).performClick();
		assertTrue(AppRunner.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
		// The server's own record for V20002 must show it as paid, beyond the toast.
		assertTrue(LotteryRoutes.v1Paid(AppRunner.server, "V20002"));
		MyOrderActivity paid = (MyOrderActivity) AppRunner.follow(orders);
		paid.findViewById(R.id.my_order_wait_deliver).performClick();
		assertTrue(AppRunner.shows(paid, "待发货"));
		// confirm receipt of the shipped order, then see it in the detail
		tap(paid, "确认收货");
		// Confirming receipt of the shipped order moves V20001 to state_tag 4, which the list then
		// shows as finished.
		assertTrue(AppRunner.until(() -> AppRunner.row("v1_orders", "id", "V20001").get("state_tag").getAsInt() == 4));
		MyOrderActivity received = (MyOrderActivity) AppRunner.follow(paid);
		assertTrue(AppRunner.shows(received, "已完成"));
		// The order list is found from the root of the view that shows the finished label, so the
		// search starts in the window that holds the list.
		AdapterView<?> all = (AdapterView<?>) view(received.getWindow().getDecorView(), "已完成").getRootView().findViewById(R.id.order_listview);
		all.performItemClick(all.getChildAt(0), 0, 0);
		Activity detail = AppRunner.follow(received);
		assertEquals(Show_Order_Detail.class, detail.getClass());
		assertTrue(AppRunner.screen(detail).contains("订单号：V20001"));
		// The detail screen shows the order number and its courier tracking number.
		assertTrue(AppRunner.screen(detail).contains("快递单号：SF2001"));
		// a finished order can be removed
		tap(received, "取消订单");
		// Cancelling a finished order deletes its row instead of changing its state, leaving one
		// order in the table.
		assertTrue(AppRunner.until(() -> AppRunner.row("v1_orders", "id", "V20001") == null));
		assertEquals(1, AppRunner.server.table("v1_orders").size());
	}
}
