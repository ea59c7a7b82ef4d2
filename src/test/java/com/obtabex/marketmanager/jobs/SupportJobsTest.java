package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.NotificationCenterActivity;
import com.obtabex.marketmanager.NotifyConfirmActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.SearchShopPoiActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.fragment.HomeFragment;
import com.obtabex.marketmanager.goldmarket.activity.InviteFriendsActivity;
import com.obtabex.marketmanager.jpush.ui.ChatActivity;
import com.obtabex.marketmanager.jpush.ui.JChatActivity;
import com.obtabex.marketmanager.jpush.ui.SearchUserActivity;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.repair.activity.HtmlTextActivity;
import com.obtabex.marketmanager.repair.activity.InviteActivity;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.view.StarBar;
import com.baidu.mapapi.cloud.CloudManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.ChatServer;

/** Customer service, merchant app, message centre, headline, chat, friends, invites, nearby stores. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

	@Rule
	public final TestRule standIn = AppRunner.standIn();

	@Before
	public void setUp() throws Exception {
		// the app's and stand-ins' statics outlive a test in Robolectric's sandbox
		Dialog_Utils.SERVICE_PHONE = "";
		CloudManager.setTestPois(null);
		// Gives the location as latitude, longitude, city, district. The navigation test expects
		// fromcoord=39.915,116.404 from this value, and withNoStoreInRangeTheDrawerStaysHidden
		// overrides it before opening the map.
		System.setProperty("marketmanager.location", "39.915,116.404,北京市,北京市东城区");
	}

	@After
	public void tearDown() throws InterruptedException {
		// lets requests still under way answer in this test, not in the next one
		for (int i = 0; i < 20; i++) {
			// Runs whatever background threads have posted to the main thread so far; the sleep
			// then gives them time to post more, for about 20 × 10 ms = 200 ms in all.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// ---- helpers ----

	private static HomeFragment home(MainActivity main) {
		// Assumes the HomeFragment is the first fragment MainActivity added; any other fragment at
		// index 0 fails this cast.
		return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
	}

	/** The Me tab's control with that id (the tab is chosen first, as a user does). */
	private static View me(MainActivity main, int id) {
		// The tab's page is only reachable once the Me tab has been selected.
		main.findViewById(R.id.rb_info_center).performClick();
		// The condition is already true, so this call only gives whatever AppRunner.until does
		// before its first check.
		AppRunner.until(() -> true);
		// getRootView is the window's top view, so the id is looked up over the whole window, not
		// only inside the page.
		return home(main).iMyInfoPage.getRootView().findViewById(id);
	}

	/** Me tab, then back to the home tab, which reloads it (as after a login). */
	private static void reloadHome(MainActivity main) {
		// The home tab has to be left and then chosen again; the badge tests depend on that second
		// choice fetching the home data anew.
		main.findViewById(R.id.rb_info_center).performClick();
		main.findViewById(R.id.rb_function).performClick();
	}

	private static View homeView(MainActivity main, int id) {
		// Views found here are the same objects after reloadHome, which is why a test can keep one
		// and poll its visibility across reloads.
		return home(main).newHomePage.getRootView().findViewById(id);
	}

	/** The row of a list on screen that shows that text (the view whose parent is the list). */
	private static View row(View root, String s) {
		// Matches the whole text exactly, so "认证消息" does not match a text such as "认证消息(2)".
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
			View v = root;
			// Climbs until the parent is the list. For a title TextView inside a row layout inside
			// a ListView, this returns the row layout, so a later findViewById looks only inside
			// that one row.
			while (v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
				v = (View) v.getParent();
			}
			// A matching text outside any list gives null, and the caller's loop then goes on to
			// the next sibling.
			return v.getParent() instanceof AbsListView ? v : null;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			// Depth first, in child order: the first row found is returned even when later rows
			// show the same text.
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = row(g.getChildAt(i), s);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View waitRow(Activity a, String s) {
		// A one-element array lets the lambda hand its result out, since a lambda cannot assign a
		// local variable.
		View[] found = new View[1];
		AppRunner.until(() -> (found[0] = row(a.getWindow().getDecorView(), s)) != null);
		// The message carries a dump of the screen, so a failure shows what was there instead.
		assertNotNull("no row " + s + " in " + AppRunner.screen(a), found[0]);
		return found[0];
	}

	private static Intent nextIntent(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns. When until gives up, next[0] is
		// still null, and friends relies on that null.
		AppRunner.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Me → 我的好友: the first tap signs the user up on the chat service, a second one opens the friends. */
	private static JChatActivity friends(MainActivity main) {
		// The button is looked up once and clicked again later, so the second tap hits the same
		// view.
		View button = me(main, R.id.my_friend_layout);
		button.performClick();
		Intent next = nextIntent(main);
		// No activity was started, which means the first tap only registered the user on the chat
		// service.
		if (next == null) {
			// Waits for the registration to finish; a second tap before that would again start
			// nothing.
			assertTrue(AppRunner.until(() -> JMessageClient.getMyInfo() != null));
			button.performClick();
			next = nextIntent(main);
		}
		assertEquals(JChatActivity.class.getName(), next.getComponent().getClassName());
		// Starting the activity from the captured intent is what brings JChatActivity to life; the
		// click alone only recorded the intent.
		return AppRunner.open(JChatActivity.class, next);
	}

	private static List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : AppRunner.server.db.getAsJsonArray(table)) {
			// Compares as strings, so a numeric userId of 20 matches "20". A row that lacks the
			// key makes get return null and throws.
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static void grant(Activity a, boolean allow) {
		// Read before either branch; only the refusal path uses it.
		org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		if (allow) {
			AppRunner.grantRequested(a);
		} else {
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(r.requestedPermissions);
			shadowOf(a).getNextStartedActivity(); // the system's permission screen, now closed
			// The result array needs one PERMISSION_DENIED entry per requested permission, in the
			// same order as the request.
			int[] denied = new int[r.requestedPermissions.length];
			java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
			// Calling the callback by hand stands in for the system answering the permission
			// dialog.
			a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, denied);
		}
	}

	// ---- call customer service ----

	@Test
	public void contactServiceCallsTheNumberTheHomeDataGives() {
		// Puts the number into index 1 of the home data's tel array. The wait below shows that
		// this is the entry the app copies into Dialog_Utils.SERVICE_PHONE.
		AppRunner.server.db.getAsJsonObject("home").getAsJsonArray("tel").set(1, new com.google.gson.JsonPrimitive("0755-12345678"));
		MainActivity main = AppRunner.main();
		// Without this wait, the dialog could still show the empty value that setUp left in
		// SERVICE_PHONE.
		assertTrue(AppRunner.until(() -> "0755-12345678".equals(Dialog_Utils.SERVICE_PHONE)));
		me(main, R.id.lxkf_layout).performClick();
		// Must come after the click, because the click is what raises the call-permission request.
		grant(main, true);
		Dialog d = AppRunner.dialog();
		assertTrue(AppRunner.text(d.getWindow().getDecorView()).contains("客服电话：0755-12345678"));
		d.findViewById(R.id.confirm_text).performClick();
		// The confirm button starts the call itself: ACTION_CALL with a tel: URI, not the dialer.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-12345678", call.getDataString());
	}

	@Test
	public void refusedCallPermissionOnlyExplains() {
		MainActivity main = AppRunner.main();
		me(main, R.id.lxkf_layout).performClick();
		grant(main, false);
		assertTrue(AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("拨打电话权限获取失败"));
		// A refused permission leaves only the explaining dialog, and no call intent is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- merchant app ----

	@Test
	public void merchantCooperationStartsTheMerchantAppOnceInstalled() {
		MainActivity main = AppRunner.loginAs("13800000020", "123456");
		View sjhz = me(main, R.id.sjhz_layout);
		// With no merchant package installed, the tap shows a toast and starts nothing.
		sjhz.performClick();
		assertEquals("您还没有安装该应用", AppRunner.toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		ComponentName merchant = new ComponentName("com.tyhcsj.marketmanager", "com.tyhcsj.marketmanager.SplashActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The package manager treats the merchant package as launchable only once an activity with
		// a MAIN/LAUNCHER filter is registered.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(merchant);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(merchant, launcher);
		sjhz.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(merchant, started.getComponent());
		// Checks only the FLAG_ACTIVITY_NEW_TASK bit; other flags may also be set.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void merchantCooperationAsksAGuestToLogIn() {
		MainActivity main = AppRunner.main();
		me(main, R.id.sjhz_layout).performClick();
		// A guest is sent to LoginActivity before the merchant check runs.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- message centre ----

	@Test
	public void readingTheMessageCentreClearsTheBadge() {
		MainActivity main = AppRunner.loginAs("13800000020", "123456");
		// Taken before the reload; the same view object is polled on both sides of it.
		View badge = homeView(main, R.id.new_home_count);
		// The home page shows the unread count only after it fetches the home data again.
		reloadHome(main);
		assertTrue(AppRunner.until(() -> badge.getVisibility() == View.VISIBLE));

		homeView(main, R.id.new_home_news).performClick();
		Activity centre = AppRunner.follow(main);
		assertEquals(NotificationCenterActivity.class, centre.getClass());
		View confirm = waitRow(centre, "认证消息");
		// AppRunner.screen joins the visible texts with " | ", so each category's latest message
		// and its date appear side by side.
		assertTrue(AppRunner.screen(centre).contains("您的第二张屏幕保护膜已认证成功 | 2026-12-05"));
		// The flag is shown on a category that has confirmation messages; on "意见回复" it is hidden.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirm_flag).getVisibility());
		assertEquals(View.GONE, waitRow(centre, "意见回复").findViewById(R.id.confirm_flag).getVisibility());
		assertFalse(AppRunner.screen(centre).contains("礼品消息"));
		// Merely opening the centre clears "new" on every one of this user's messages, before any
		// of them is read.
		for (JsonObject m : rows("messages", "userId", "20")) {
			assertFalse(m.get("new").getAsBoolean());
		}

		confirm.performClick();
		Activity list = AppRunner.follow(centre);
		assertEquals(NotifyConfirmActivity.class, list.getClass());
		// The list loads asynchronously, so the test waits for the first text before it checks the
		// second one.
		assertTrue(AppRunner.until(() -> AppRunner.screen(list).contains("您的屏幕保护膜已认证成功，保修期一年")));
		assertTrue(AppRunner.screen(list).contains("您的第二张屏幕保护膜已认证成功"));
		waitRow(list, "您的屏幕保护膜已认证成功，保修期一年").performClick();
		// The detail shows the message indented by six leading spaces.
		assertEquals("      您的屏幕保护膜已认证成功，保修期一年", ((TextView) list.findViewById(R.id.feedback_detail)).getText().toString());
		// After one message is opened, every message of user 20 has "read" set, not only the one
		// that was tapped.
		for (JsonObject m : rows("messages", "userId", "20")) {
			assertTrue(m.get("read").getAsBoolean());
		}

		// With nothing new left, the reloaded home data hides the badge.
		reloadHome(main); // nothing new any more
		assertTrue(AppRunner.until(() -> badge.getVisibility() == View.GONE));
	}

	@Test
	public void aUserWithoutMessagesIsToldSoAndAnEmptyCategoryShowsItsEmptyView() {
		MainActivity main = AppRunner.loginAs("13800000021", "123456");
		homeView(main, R.id.new_home_news).performClick();
		Activity centre = AppRunner.follow(main);
		// User 21 has no messages, so the centre reports that with a toast while its categories
		// stay listed.
		assertTrue(AppRunner.until(() -> "没有最新消息".equals(AppRunner.toast())));
		waitRow(centre, "意见回复").performClick();
		Activity feedback = AppRunner.follow(centre);
		View empty = feedback.findViewById(R.id.no_message_empty);
		assertTrue(AppRunner.until(() -> empty.getVisibility() == View.VISIBLE));
	}

	// ---- headline ----

	@Test
	public void theHeadlineOpensItsArticle() {
		// Gives the first article an HTML body, so the test can check that the markup is rendered
		// and not shown as text.
		AppRunner.server.db.getAsJsonObject("home").getAsJsonArray("articles").get(0).getAsJsonObject()
				.addProperty("con", "<p>到店出示认证码，<b>免费换新</b>一次。</p>");
		MainActivity main = AppRunner.main();
		View headline = homeView(main, R.id.new_home_content);
		// The tag is set once the home data has arrived; clicking before that would open nothing.
		assertTrue(AppRunner.until(() -> "1".equals(headline.getTag())));
		headline.performClick();
		Activity article = AppRunner.follow(main);
		assertEquals(HtmlTextActivity.class, article.getClass());
		TextView body = article.findViewById(R.id.html_text);
		// The TextView shows the HTML's text without its tags: "<p>到店出示认证码，<b>免费换新</b>一次。</p>"
		// reads "到店出示认证码，免费换新一次。".
		assertTrue(AppRunner.until(() -> body.getText().toString().contains("到店出示认证码，免费换新一次。")));
		assertTrue(AppRunner.screen(article).contains("钢化膜免费换新"));
	}

	// ---- chat with friends ----

	@Test
	public void aTextSentToAFriendReachesTheFriendsConversation() {
		ChatServer.register("13800000021", "123456"); // the friend uses the chat already
		MainActivity main = AppRunner.loginAs("13800000020", "123456");
		JChatActivity friends = friends(main);
		waitRow(friends, "钱进").performClick();
		Activity chat = AppRunner.follow(friends);
		assertEquals(ChatActivity.class, chat.getClass());
		assertTrue(AppRunner.screen(chat).contains("钱进"));
		chat.findViewById(R.id.chat_send).performClick();
		// An empty input is refused with a toast before anything is sent.
		assertEquals("消息不能为空", AppRunner.toast());
		((EditText) chat.findViewById(R.id.chat_input)).setText("今晚一起吃饭吗");
		chat.findViewById(R.id.chat_send).performClick();
		// The sender's own messages are labelled "我", while the receiver sees the sender's name.
		assertTrue(AppRunner.until(() -> AppRunner.screen(chat).contains("我 | 今晚一起吃饭吗")));
		chat.finish();

		// the friend opens the app on their phone
		JMessageClient.logout();
		MainActivity other = AppRunner.loginAs("13800000021", "123456");
		JChatActivity theirs = friends(other);
		waitRow(theirs, "赵敏").performClick();
		Activity theirChat = AppRunner.follow(theirs);
		assertTrue(AppRunner.until(() -> AppRunner.screen(theirChat).contains("赵敏 | 今晚一起吃饭吗")));
	}

	// ---- find and add friends ----

	@Test
	public void aFriendRequestIsAcceptedAndBothBecomeFriends() {
		MainActivity main = AppRunner.loginAs("13800000022", "123456");
		friends(main);
		// Opened directly with an empty intent, after friends() has registered the user on the
		// chat service.
		SearchUserActivity search = AppRunner.open(SearchUserActivity.class, new Intent());
		((EditText) search.findViewById(R.id.et_search_content)).setText("13800000023");
		search.findViewById(R.id.ll_searchUser).performClick();
		View result = search.findViewById(R.id.item_result);
		assertTrue(AppRunner.until(() -> result.getVisibility() == View.VISIBLE));
		assertTrue(AppRunner.screen(search).contains("周琳 | (用户ID:23)"));
		result.performClick();
		assertTrue(AppRunner.until(() -> "好友请求发送成功，等待对方同意".equals(AppRunner.toast())));
		// A pending request is stored with state 0 and the asked user's phone under "friend".
		assertEquals(0, rows("friends", "phone", "13800000022").get(0).get("state").getAsInt());
		assertEquals("13800000023", rows("friends", "phone", "13800000022").get(0).get("friend").getAsString());

		// the other user sees the request on their phone and accepts it
		JMessageClient.logout();
		JChatActivity theirs = friends(AppRunner.loginAs("13800000023", "123456"));
		View request = waitRow(theirs, "孙立");
		assertTrue(AppRunner.screen(theirs).contains("新的好友 | 孙立 | (tel:13800000022) | 接受 | 我的好友"));
		// The accept button sits inside the request's row, which waitRow returned.
		request.findViewById(R.id.bt_agree).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.screen(theirs).contains("新的好友 | 我的好友 | 孙立")));
		// Accepting turns the same row's state from 0 to 1.
		assertEquals(1, rows("friends", "phone", "13800000022").get(0).get("state").getAsInt());

		// and the one who asked has the new friend too
		JMessageClient.logout();
		JChatActivity mine = friends(AppRunner.loginAs("13800000022", "123456"));
		waitRow(mine, "周琳");
		// The new friend now appears under "我的好友" for the asker too.
		assertTrue(AppRunner.screen(mine).contains("新的好友 | 我的好友 | 周琳"));
	}

	@Test
	public void searchingAnUnknownKeyIsRefusedAndAnUnregisteredPhoneIsInvitedBySms() {
		friends(AppRunner.loginAs("13800000022", "123456")); // signed up on the chat service, which sends friend requests
		SearchUserActivity search = AppRunner.open(SearchUserActivity.class, new Intent());
		EditText key = search.findViewById(R.id.et_search_content);
		key.setText("99999");
		search.findViewById(R.id.ll_searchUser).performClick();
		// A key that is neither a known phone number nor a known user id is refused with a toast.
		assertTrue(AppRunner.until(() -> "请检查输入的手机号和用户ID是否正确！".equals(AppRunner.toast())));

		// Searching a registered user first puts that user into item_result; the next search must
		// replace it.
		key.setText("13800000023"); // found first
		search.findViewById(R.id.ll_searchUser).performClick();
		assertTrue(AppRunner.shows(search, "周琳 | (用户ID:23)"));
		key.setText("13912345678");
		search.findViewById(R.id.ll_searchUser).performClick();
		// An unregistered phone number brings the invite dialog instead of a result.
		assertTrue(AppRunner.until(() -> AppRunner.dialog() != null && AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("是否邀请对方注册")));
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		Intent sms = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("赶紧使用吧"));
		// item_result now stands for the unregistered phone. The empty friends table shows that
		// the tap did not reuse the earlier search result.
		search.findViewById(R.id.item_result).performClick(); // now the unregistered phone: no request to 周琳
		// Lets any request the tap started finish before the table is checked.
		AppRunner.settle();
		assertTrue(rows("friends", "phone", "13800000022").isEmpty());
	}

	@Test
	public void searchTellsPendingAndExistingFriendships() {
		friends(AppRunner.loginAs("13800000020", "123456")); // signed up on the chat service, which sends invitations
		SearchUserActivity search = AppRunner.open(SearchUserActivity.class, new Intent());
		EditText key = search.findViewById(R.id.et_search_content);
		// A short number is searched as a user id. Users 20 and 21 are already friends, so the
		// button reads "已添加".
		key.setText("21"); // by user id: already friends
		search.findViewById(R.id.ll_searchUser).performClick();
		TextView button = search.findViewById(R.id.search_phone_btn);
		assertTrue(AppRunner.until(() -> "已添加".equals(button.getText().toString())));
		search.findViewById(R.id.item_result).performClick();
		// Tapping a result that is already a friend opens the chat instead of sending a request.
		assertEquals(ChatActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		key.setText("13800000022"); // invited once
		search.findViewById(R.id.ll_searchUser).performClick();
		assertTrue(AppRunner.shows(search, "(用户ID:22)"));
		search.findViewById(R.id.item_result).performClick();
		assertTrue(AppRunner.toasted("好友请求发送成功，等待对方同意"));
		// Searching again reloads the result's friendship state from the server.
		search.findViewById(R.id.ll_searchUser).performClick();
		assertTrue(AppRunner.until(() -> "已邀请".equals(button.getText().toString())));
		search.findViewById(R.id.item_result).performClick();
		// A second request for the same person is refused on the client with a toast.
		assertEquals("您已经发送过好友邀请，不能重复邀请", AppRunner.toast());
	}

	// ---- invites ----

	@Test
	public void invitesShareTheUsersInviteCode() {
		MainActivity main = AppRunner.loginAs("13800000020", "123456");
		me(main, R.id.yqyl_layout).performClick();
		Activity invite = AppRunner.follow(main);
		assertEquals(InviteFriendsActivity.class, invite.getClass());
		invite.findViewById(R.id.invite_txt).performClick();
		// Item 3 of the share panel is SMS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 短信
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The invite code is the user's id, 20 for the user with phone 13800000020.
		assertEquals("邀请好友成功领红包，邀请码：20", sms.getStringExtra("sms_body"));

		me(main, R.id.invite_layout).performClick();
		Activity row = AppRunner.follow(main);
		assertEquals(InviteActivity.class, row.getClass());
		row.findViewById(R.id.invite_btn).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信好友", panel.getListView().getAdapter().getItem(0));
		// With no WeChat installed, the WeChat choice falls back to the system share chooser.
		shadowOf(panel).clickOnItem(0); // WeChat is not installed: the system's share list
		Intent chooser = shadowOf(row).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is inside the chooser's EXTRA_INTENT, not on the chooser itself.
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("邀请好友成功领金币，邀请码：20", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- nearby stores ----

	private static SearchMapActivity stores(MainActivity main) {
		homeView(main, R.id.new_home_mendian).performClick();
		SearchMapActivity map = (SearchMapActivity) AppRunner.follow(main);
		TextView name = map.findViewById(R.id.tv_shopName);
		// The map starts on the nearest store; its name showing is the sign that the search has
		// finished.
		assertTrue(AppRunner.until(() -> "护盾王府井店".equals(name.getText().toString())));
		return map;
	}

	@Test
	public void nearbyStoresAreListedByDistanceAndAReviewIsPosted() {
		MainActivity main = AppRunner.loginAs("13800000020", "123456");
		SearchMapActivity map = stores(main);
		assertEquals("010-65121234", ((TextView) map.findViewById(R.id.tv_shopPhone)).getText().toString());

		// the list of nearby stores, nearest first (Shanghai is out of range)
		map.findViewById(R.id.tv_searchShop).performClick();
		// The nearby list asks for location permission before it opens.
		grant(map, true);
		Activity list = AppRunner.follow(map);
		assertEquals(SearchShopPoiActivity.class, list.getClass());
		ListView shops = list.findViewById(R.id.lv_nearShopList);
		// Three stores are in range. The fourth, in Shanghai, is filtered out by distance from the
		// Beijing location set in setUp.
		assertTrue(AppRunner.until(() -> shops.getAdapter().getCount() == 3));
		String all = AppRunner.screen(list);
		assertTrue(all, all.indexOf("护盾王府井店") < all.indexOf("护盾西单店")
				&& all.indexOf("护盾西单店") < all.indexOf("护盾望京店") && !all.contains("南京路"));
		// Position 1 is the second-nearest store, 护盾西单店.
		shops.performItemClick(shops.getChildAt(1), 1, 1);
		// The list's setResult is handed back to the map by hand, through receiveResult, because
		// the test starts the list on its own. The intent has to match the one the map started.
		shadowOf(map).receiveResult(new Intent(map, SearchShopPoiActivity.class), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		assertEquals("护盾西单店", ((TextView) map.findViewById(R.id.tv_shopName)).getText().toString());

		// its reviews, then one more
		((android.widget.SlidingDrawer) map.findViewById(R.id.dragView)).open();
		assertTrue(AppRunner.until(() -> AppRunner.screen(map).contains("(0)")));
		map.findViewById(R.id.tv_comment).performClick();
		View form = map.findViewById(R.id.scrool_submit_comment);
		assertTrue(AppRunner.until(() -> form.getVisibility() == View.VISIBLE));
		map.findViewById(R.id.btn_submit_comment).performClick();
		// Submitting without stars and text is refused on the client.
		assertEquals("评论信息填写不完整", AppRunner.toast());
		((StarBar) map.findViewById(R.id.sb_give_manner_score)).setStarMark(5);
		((StarBar) map.findViewById(R.id.sb_give_product_score)).setStarMark(4);
		((EditText) map.findViewById(R.id.edt_add_content)).setText("膜贴得很平整");
		map.findViewById(R.id.btn_submit_comment).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.screen(map).contains("(1)")));
		// The shown score is the mean of the two star marks: (5 + 4) / 2 = 4.5.
		assertTrue(AppRunner.screen(map).contains("4.5"));
		assertTrue(AppRunner.listText(map.findViewById(R.id.lv_comment_list)).contains("赵敏 | 膜贴得很平整"));
		JsonObject review = rows("shop_reviews", "mid", "24").get(0);
		assertEquals("20", review.get("uid").getAsString());
		// The manner bar's 5 is stored as "manner" and the product bar's 4 as "quality".
		assertEquals(5, review.get("manner").getAsInt());
		assertEquals(4, review.get("quality").getAsInt());
	}

	@Test
	public void theNearestStoreShowsItsReviewsAndNavigationOpensTheMapPage() {
		MainActivity main = AppRunner.loginAs("13800000020", "123456");
		SearchMapActivity map = stores(main);
		((android.widget.SlidingDrawer) map.findViewById(R.id.dragView)).open();
		assertTrue(AppRunner.until(() -> AppRunner.screen(map).contains("(1)")));
		// The nearest store has one stored review.
		assertTrue(AppRunner.listText(map.findViewById(R.id.lv_comment_list)).contains("钱进 | 贴膜很快，师傅手艺好"));

		View guide = map.findViewById(R.id.iv_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		ListView apps = AppRunner.dialog().findViewById(R.id.lv_open_map);
		// With no map app installed, only the web map is offered.
		assertEquals(1, apps.getAdapter().getCount()); // no Baidu or Gaode map app installed
		// The list in the dialog has no laid-out children, so a row view is built from the adapter
		// for the click.
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		Intent web = shadowOf(map).getNextStartedActivity();
		assertEquals(WebClientActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("腾讯地图", web.getStringExtra("webTag"));
		String url = web.getStringExtra("url");
		// The start coordinates come from the location property set in setUp, and the destination
		// is the store's address and coordinates.
		assertTrue(url, url.startsWith("http://apis.map.qq.com/uri/v1/routeplan?type=bus&from=我的位置&fromcoord=39.915,116.404"
				+ "&to=北京市东城区王府井大街138号&tocoord=39.9147,116.4109"));
		android.content.pm.PackageInfo baidu = new android.content.pm.PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		// Installing the Baidu package adds a second option and puts it at the top of the list.
		shadowOf(map.getPackageManager()).installPackage(baidu); // with Baidu's map app installed it is offered first
		guide.performClick();
		// Fetches the dialog again, because the second tap opened a new one.
		ListView withBaidu = AppRunner.dialog().findViewById(R.id.lv_open_map);
		assertEquals(2, withBaidu.getAdapter().getCount());
		assertTrue(AppRunner.text(withBaidu.getAdapter().getView(0, null, withBaidu)).contains("百度地图"));
	}

	@Test
	public void withNoStoreInRangeTheDrawerStaysHidden() {
		// Set before the login, so that Guangzhou, with no store in range, is the location the map
		// reads.
		System.setProperty("marketmanager.location", "23.129,113.264,广州市,广州市越秀区");
		MainActivity main = AppRunner.loginAs("13800000020", "123456");
		homeView(main, R.id.new_home_mendian).performClick();
		SearchMapActivity map = (SearchMapActivity) AppRunner.follow(main);
		View drawer = map.findViewById(R.id.dragView);
		// With no nearest store found, the drawer is hidden rather than opened empty.
		assertTrue(AppRunner.until(() -> drawer.getVisibility() == View.GONE));
	}
}
