/*
 * End-to-end Robolectric tests of the start, login, registration, password, profile, settings,
 * feedback and address screens. Each test checks both what the screens show and what the server's
 * tables hold. The AppRunner.standIn rule gives each test a fresh server, and setUp resets app
 * statics that would otherwise carry over between tests. next opens each started screen under an
 * ActivityController, so the parent can be paused while the child runs and resumed by back, which
 * also hands the child's result to the parent. All waiting goes through AppRunner.until.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.google.gson.JsonObject;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SplashActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.FeedBackActivity;
import com.obtabex.marketmanager.activity.GuideViewActivity;
import com.obtabex.marketmanager.activity.SettingActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.home.MyInfoPage;
import com.obtabex.marketmanager.login.ForgetPassOneActivity;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.login.RegistActivity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.set.PersonalSettingActivity;
import com.obtabex.marketmanager.set.UpdateEmailActivity;
import com.obtabex.marketmanager.set.UpdateGenderActivity;
import com.obtabex.marketmanager.set.UpdateNickNameActivity;
import com.obtabex.marketmanager.set.UpdatePassActivity;
import com.obtabex.marketmanager.set.UpdateRealnameActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.renvotec.view.wheelcity.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Start-up, account and profile, through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The rule's before runs ahead of setUp, so the server is already up when the statics are
	 * reset.
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	@Before
	public void setUp() throws Exception {
		Constant.buyNum = 0; // the app's statics outlive a test
		TyhcApplication.old_version = "";
		TyhcApplication.new_version = "";
		TyhcApplication.is_upload = 0;
	}

	// ---- helpers ----

	/** Opens the launcher and lets the user allow the permissions it asks for. */
	private static Activity startSplash() {
		Activity splash = AppRunner.open(SplashActivity.class, null);
		// The launcher first shows a dialog; its next button leads to the permission request that
		// grantRequested answers.
		AppRunner.dialog().findViewById(R.id.btn_next).performClick();
		AppRunner.grantRequested(splash);
		return splash;
	}

	/** The main screen as a later start opens it (under a controller, to pause and resume it); a saved login logs in. */
	private static ActivityController<MainActivity> mainScreen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("first_use", Context.MODE_PRIVATE)
				.edit().putBoolean("first_use", false).commit();
		// Built through a controller rather than AppRunner.open, so tests can pause and resume the
		// main screen later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		String pass = PreferenceUtils.getPrefString(c.get(), "pass", "");
		// A saved 000000 password is not waited for: that login is refused and isLogin would never
		// turn true. The comparison is against the digest because only the digest is saved.
		if (!pass.isEmpty() && !pass.equals(new MD5FileNameGenerator().generate("000000"))) { // 000000: one the server refuses
			AppRunner.until(() -> TyhcApplication.isLogin);
		}
		// Every test starts on the Me tab, where the login and profile rows live.
		meTab(c.get());
		return c;
	}

	private static MyInfoPage me(MainActivity main) {
		// The Me page is read straight from the home fragment's iMyInfoPage field.
		return main.homeFragment.iMyInfoPage;
	}

	/** The Me tab of the main screen. */
	private static MainActivity meTab(MainActivity main) {
		main.findViewById(R.id.rb_info_center).performClick();
		// Idling runs the work the tab switch posted before the caller looks at the page.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/** A finger swipes the pager one page on. */
	private static void swipe(ViewPager pager) {
		int w = pager.getWidth();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at 90% of the width and moves left in eight steps of 10%, 100 ms
		// apart. For a 1000 px pager that is 800, 700, ... 100.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), 100, 0));
		}
		// The finger lifts at 10% of the width, 2 s after it went down.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
		// One second of looper time lets the pager run its settling scroll.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		pager.computeScroll(); // the frame that ends the settling scroll (nothing is drawn here)
	}

	private static void deleteAll(File f) {
		File[] in = f.listFiles();
		// The null check covers plain files, whose listFiles is null, and ends the recursion
		// there.
		for (int i = 0; in != null && i < in.length; i++) {
			deleteAll(in[i]);
		}
		// Children are deleted first, so each folder is empty by the time it is deleted.
		f.delete();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static JsonObject userByPhone(String phone) {
		return AppRunner.server.find("users", "phoneNum", phone);
	}

	/** Opens the screen that this one started (for a result or not), keeping it under a controller. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next(Activity from) {
		Intent[] it = new Intent[1];
		// Each found intent is removed from the queue, so two calls on the same parent open two
		// different screens.
		AppRunner.until(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails with a clear message, rather than a NullPointerException, when nothing started in
		// time.
		assertNotNull("nothing was started", it[0]);
		try {
			// The controller is built from the same intent, so extras the parent set reach the
			// child.
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(it[0].getComponent().getClassName()), it[0]).setup();
			AppRunner.print(c.get());
			return c;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The child screen has finished: its result goes back to the parent, which comes to the front again. */
	private static void back(ActivityController<?> parent, Activity child) {
		assertTrue(AppRunner.until(child::isFinishing));
		// The child's own intent serves as the request. Its result code and data are whatever it
		// set before finishing.
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Pausing and then resuming runs the parent's pause and resume callbacks, as when it comes
		// back to the front.
		parent.pause().resume();
	}

	/** The row of a list that shows this text. */
	private static View row(Activity a, String text) {
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.addmanager_refresh_list)).getRefreshableView();
		// Idles first so the list lays out rows from the latest answer.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Only rows laid out as children are searched, so a row outside the list's visible area is
		// not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppRunner.text(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + AppRunner.screen(a));
	}

	/** Drags a wheel by whole rows, as a finger does, and lets it come to rest. */
	private static void spin(WheelView wheel, int rows) throws Exception {
		// getItemHeight is called by reflection with access forced.
		java.lang.reflect.Method h = WheelView.class.getDeclaredMethod("getItemHeight");
		h.setAccessible(true);
		// The drag distance is whole rows times the item height; for example, 3 rows of 50 px move
		// the finger 150 px up.
		int dy = rows * (Integer) h.invoke(wheel);
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
		// The finger moves up by dy after one second and lifts at three seconds.
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 500 - dy, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 50, 500 - dy, 0));
	}

	// ---- start-up and account ----

	@Test
	public void theFirstRunGuideIsSwipedToTheMainScreenAndSkippedNextTime() {
		GuideViewActivity guide = (GuideViewActivity) AppRunner.follow(startSplash());
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		View start = guide.findViewById(R.id.guide_start);
		// The start button is hidden on the first page.
		assertEquals(View.GONE, start.getVisibility());
		swipe(pager);
		swipe(pager);
		// Two swipes from page 0 land on page 2, where the start button is shown.
		assertEquals(2, pager.getCurrentItem());
		// The trailing " |" that text adds after each entry is removed before comparing.
		assertEquals("立即体验", AppRunner.text(start).replace(" |", ""));
		start.performClick();
		assertEquals(MainActivity.class, AppRunner.follow(guide).getClass());
		assertTrue(guide.isFinishing());
		// A second launch goes straight to the main screen, without the dialog click and
		// permission grant that startSplash performs.
		assertEquals(MainActivity.class, AppRunner.follow(AppRunner.open(SplashActivity.class, null)).getClass());
	}

	@Test
	public void aSavedLoginLogsInSilently() {
		AppRunner.saveLogin("13800000001", "123456");
		MainActivity main = mainScreen().get();
		assertTrue(AppRunner.shows(main, "昵称：小王"));
		// The silent login filled userbean with the server's user 1.
		assertEquals(1, TyhcApplication.userbean.getUserId());

	}

	@Test
	public void aSavedPasswordTheServerRefusesLeavesTheUserLoggedOut() {
		AppRunner.saveLogin("13800000001", "000000");
		MainActivity main = mainScreen().get();
		AppRunner.settle(); // the refused login (queued when the screen was made) has come back
		assertFalse(TyhcApplication.isLogin);
		// isShown is true only when the view and all its ancestors are visible, so the logged-out
		// panel really is on screen.
		assertTrue(main.findViewById(R.id.lin_personal_not_login).isShown());
	}

	@Test
	public void logInFromTheMeTabShowsTheUserAndLogsInToChat() {
		ActivityController<MainActivity> mc = mainScreen();
		MainActivity main = mc.get();
		assertTrue(main.findViewById(R.id.lin_personal_not_login).isShown());
		main.findViewById(R.id.tv_personal_login).performClick();
		// Paused by hand, as the system does when the login screen covers it.
		mc.pause();
		LoginActivity login = AccountJobsTest.<LoginActivity>next(main).get();
		login.findViewById(R.id.btn_login_done).performClick();
		// An empty account is refused on the device, checked at once with no wait, using the
		// string resource.
		assertEquals(login.getString(R.string.error_login_no_account), AppRunner.label(login, R.id.tv_login_error));
		type(login, R.id.cet_login_account, "13800000001");
		type(login, R.id.cet_login_pass, "000000");
		login.findViewById(R.id.btn_login_done).performClick();
		// A wrong password goes to the server, and its refusal appears later, hence the wait.
		assertTrue(AppRunner.until(() -> "账号或密码错误".equals(AppRunner.label(login, R.id.tv_login_error))));
		type(login, R.id.cet_login_pass, "123456");
		login.findViewById(R.id.btn_login_done).performClick();
		// back waits for the login screen to finish, then resumes the main screen with its result.
		back(mc, login);
		assertTrue(AppRunner.shows(main, "昵称：小王"));
		// The order counts are fields of the Me page, read by reflection as strings.
		assertTrue(AppRunner.until(() -> "2".equals(AppRunner.field(me(main), "order_num_all"))));
		assertEquals("1", AppRunner.field(me(main), "order_num_ready"));
		assertEquals(2, Constant.buyNum); // the server's cart holds 2 pieces for user 1
		// After a login the saved password is the digest, in the same form saveLogin writes.
		assertEquals(new MD5FileNameGenerator().generate("123456"), PreferenceUtils.getPrefString(main, "pass", ""));
		// The chat client's profile is filled asynchronously, so it is waited for.
		assertTrue(AppRunner.until(() -> JMessageClient.getMyInfo() != null && "小王".equals(JMessageClient.getMyInfo().getNickname())));
		assertEquals("13800000001", JMessageClient.getMyInfo().getUserName());
	}

	@Test
	public void registerWithTheTextedCodeThenLogInWithTheNewAccount() {
		ActivityController<MainActivity> mc = mainScreen();
		mc.get().findViewById(R.id.tv_personal_regist).performClick();
		RegistActivity regist = AccountJobsTest.<RegistActivity>next(mc.get()).get();
		type(regist, R.id.cet_regist_phone, "13800000015");
		((SeekBar) regist.findViewById(R.id.regist_seekbar)).setProgress(1); // slide to send the code
		// The code is read back from the server's sms_codes table instead of from a phone.
		assertTrue(AppRunner.until(() -> AppRunner.latestCode("13800000015") != null));
		String code = AppRunner.latestCode("13800000015");
		type(regist, R.id.cet_input_pass, "abc123");
		type(regist, R.id.cet_reinput_pass, "abc123");
		type(regist, R.id.cet_invite_num, "1");
		// Picks a code that surely differs from the one sent, so this first attempt is always
		// refused.
		type(regist, R.id.et_input_code, code.equals("000000") ? "111111" : "000000");
		regist.findViewById(R.id.btn_regist_next).performClick();
		assertTrue(AppRunner.until(() -> "验证码错误".equals(AppRunner.label(regist, R.id.tv_regist_next_error))));
		// The refused attempt created no user.
		assertNull(userByPhone("13800000015"));
		type(regist, R.id.et_input_code, code);
		regist.findViewById(R.id.btn_regist_next).performClick();
		assertTrue(AppRunner.until(regist::isFinishing));
		JsonObject u = userByPhone("13800000015");
		// The invite number 1 was stored as the new user's inviter.
		assertEquals("1", u.get("inviter").getAsString());
		assertEquals(MainActivity.class, AppRunner.follow(regist).getClass());
		assertTrue(AppRunner.until(() -> TyhcApplication.isLogin));
		assertEquals(u.get("userId").getAsInt(), TyhcApplication.userbean.getUserId());

		// the new account logs in from the login screen too
		TyhcApplication.isLogin = false;
		// Opened directly rather than from the Me tab; only its finish and userbean are checked.
		LoginActivity login = AppRunner.open(LoginActivity.class, null);
		type(login, R.id.cet_login_account, "13800000015");
		type(login, R.id.cet_login_pass, "abc123");
		login.findViewById(R.id.btn_login_done).performClick();
		assertTrue(AppRunner.until(login::isFinishing));
		assertEquals("13800000015", TyhcApplication.userbean.getPhoneNum());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() {
		ActivityController<MainActivity> mc = mainScreen();
		mc.get().findViewById(R.id.tv_personal_login).performClick();
		LoginActivity login = AccountJobsTest.<LoginActivity>next(mc.get()).get();
		login.findViewById(R.id.tv_login_forget_pass).performClick();
		ForgetPassOneActivity forget = AccountJobsTest.<ForgetPassOneActivity>next(login).get();
		type(forget, R.id.cet_forget_pass_phone, "13800000001");
		SeekBar slider = forget.findViewById(R.id.forget_seekbar);
		slider.setProgress(1);
		assertTrue(AppRunner.until(() -> AppRunner.latestCode("13800000001") != null));
		String first = AppRunner.latestCode("13800000001");
		slider.setProgress(0); // sliding again while the countdown runs asks for no code
		slider.setProgress(2);
		AppRunner.settle();
		// Still one row: the slide during the countdown sent nothing.
		assertEquals(1, AppRunner.server.table("sms_codes").size());
		// Ninety seconds of looper time lets the countdown run out.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90));
		slider.setProgress(0); // a second code once it has run out: only the latest one counts
		slider.setProgress(1);
		assertTrue(AppRunner.until(() -> AppRunner.server.table("sms_codes").size() == 2));
		// Uses the first code if it differs from the latest, or else a fixed wrong one, so this
		// attempt is refused whichever code was sent first.
		type(forget, R.id.et_forget_pass_input_code, first.equals(AppRunner.latestCode("13800000001")) ? "000000" : first);
		type(forget, R.id.cet_forget_pass_input_pass, "newpass1");
		type(forget, R.id.cet_forget_pass_reinput_pass, "newpass1");
		forget.findViewById(R.id.btn_forget_pass_done).performClick();
		assertTrue(AppRunner.until(() -> "验证码错误".equals(AppRunner.label(forget, R.id.tv_forget_pass_one_error))));
		type(forget, R.id.et_forget_pass_input_code, AppRunner.latestCode("13800000001"));
		forget.findViewById(R.id.btn_forget_pass_done).performClick();
		assertTrue(AppRunner.until(forget::isFinishing));
		assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());

		// The login screen underneath is reused, and the old password must now fail.
		type(login, R.id.cet_login_account, "13800000001");
		type(login, R.id.cet_login_pass, "123456");
		login.findViewById(R.id.btn_login_done).performClick();
		assertTrue(AppRunner.until(() -> "账号或密码错误".equals(AppRunner.label(login, R.id.tv_login_error))));
		type(login, R.id.cet_login_pass, "newpass1");
		login.findViewById(R.id.btn_login_done).performClick();
		assertTrue(AppRunner.until(login::isFinishing));
		assertTrue(TyhcApplication.isLogin);
	}

	@Test
	public void logOutInSettingsClearsTheSavedLogin() {
		AppRunner.saveLogin("13800000001", "123456");
		ActivityController<MainActivity> mc = mainScreen();
		MainActivity main = mc.get();
		main.findViewById(R.id.ib_setting).performClick();
		mc.pause();
		SettingActivity settings = AccountJobsTest.<SettingActivity>next(main).get();
		settings.findViewById(R.id.lin_personal_loginout).performClick();
		back(mc, settings);
		// The default "x" shows that the keys now hold empty strings rather than being absent.
		assertEquals("", PreferenceUtils.getPrefString(main, "account", "x"));
		assertEquals("", PreferenceUtils.getPrefString(main, "pass", "x"));
		assertFalse(TyhcApplication.isLogin);
		// The logged-out panel comes back only after the main screen resumes, so it is waited for.
		assertTrue(AppRunner.until(() -> main.findViewById(R.id.lin_personal_not_login).isShown()));
		assertTrue(AppRunner.screen(main).contains("登录"));
	}

	// ---- profile ----

	/** Me → 个人设置 for a logged-in user; the main screen is paused beneath it. */
	private static ActivityController<PersonalSettingActivity> personalSettings(ActivityController<MainActivity> mc) {
		// Paused after the click, so the settings screen opens over a paused main screen.
		mc.get().findViewById(R.id.lin_enter_personal_setting).performClick();
		mc.pause();
		return next(mc.get());
	}

	/** The device's media scanner, which the system asks before it hands a file to the camera (keeps the file address). */
	public static class MediaScanner extends AppRunner.Provider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle();
			// Hands back a file URI for the path passed as arg, instead of a media store address.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
	}

	/** The user picks the camera or the gallery in the avatar popup; the system screen it opens answers with the picture. */
	private static void avatarFrom(PersonalSettingActivity settings, int button, File picture) throws Exception {
		// Registers MediaScanner under MediaStore.AUTHORITY, so calls to that authority reach it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		settings.findViewById(R.id.lin_update_avatar).performClick();
		// Answers the permission request the avatar row made, if there was one.
		AppRunner.grantRequested(settings);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		Intent answer = null;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) { // the camera writes its shot where asked
			// The camera's target is the EXTRA_OUTPUT URI the screen put in the intent; the
			// picture is copied to its path.
			Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else { // the gallery answers with the picked picture
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// The gallery's answer carries the picture as a file URI in its data.
			answer = new Intent().setData(Uri.fromFile(picture));
		}
		// answer stays null for the camera, because the picture is already where the screen looks.
		shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, answer);
	}

	@Test
	public void anAvatarFromTheCameraOrTheGalleryIsUploadedAndShownFromTheServer() throws Exception {
		System.setProperty("marketmanager.camera", AppRunner.picture("banner1.png").getPath());
		// Edits the server's user row before login, so the app loads an empty avatar.
		userByPhone("13800000001").addProperty("userAvatar", ""); // no picture yet: the Me tab shows the placeholder
		AppRunner.saveLogin("13800000001", "123456");
		ActivityController<MainActivity> mc = mainScreen();
		// Waits for the chat profile, because the avatar check below reads it.
		assertTrue(AppRunner.until(() -> JMessageClient.getMyInfo() != null));
		ActivityController<PersonalSettingActivity> pc = personalSettings(mc);
		PersonalSettingActivity settings = pc.get();

		avatarFrom(settings, R.id.btn_pop_camera, new File(System.getProperty("marketmanager.camera")));
		assertTrue(AppRunner.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
		String path = userByPhone("13800000001").get("userAvatar").getAsString();
		// The uploaded file is kept under that path in the server's files map.
		assertTrue(path.startsWith("uploads/"));
		assertNotNull(AppRunner.server.files.get(path));
		assertEquals(path, TyhcApplication.userbean.getUserAvatar());
		assertTrue(AppRunner.until(() -> JMessageClient.getMyInfo().getAvatar() != null)); // the chat profile follows

		avatarFrom(settings, R.id.btn_pop_sd, AppRunner.picture("gift1.png"));
		// The gallery upload replaces the first path; the wait ends when the row changes.
		assertTrue(AppRunner.until(() -> !path.equals(userByPhone("13800000001").get("userAvatar").getAsString())));
		String second = userByPhone("13800000001").get("userAvatar").getAsString();

		// The back press finishes settings; back then hands its result to the main screen and
		// resumes it.
		settings.onBackPressed();
		back(mc, settings);
		assertTrue(AppRunner.until(() -> second.equals(TyhcApplication.userbean.getUserAvatar())));
		ImageView avatar = mc.get().findViewById(R.id.raiv_avatar);
		// A drawable not created from head_icon means the placeholder has been replaced by the
		// server's picture.
		assertTrue(AppRunner.until(() -> avatar.getDrawable() != null
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.head_icon)); // the picture the server sent
	}

	@Test
	public void nicknameAndRealNameAreChangedOnTheServerAndShownInSettings() {
		AppRunner.saveLogin("13800000001", "123456");
		ActivityController<MainActivity> mc = mainScreen();
		assertTrue(AppRunner.until(() -> JMessageClient.getMyInfo() != null));
		ActivityController<PersonalSettingActivity> pc = personalSettings(mc);
		PersonalSettingActivity settings = pc.get();
		assertEquals("小王", AppRunner.label(settings, R.id.tv_personal_nick));

		settings.findViewById(R.id.lin_personal_nick).performClick();
		UpdateNickNameActivity nick = AccountJobsTest.<UpdateNickNameActivity>next(settings).get();
		// An empty nickname is refused on the device, using the string resource.
		type(nick, R.id.cet_update_nick, "");
		nick.findViewById(R.id.btn_update_nick).performClick();
		assertEquals(nick.getString(R.string.error_update_no_nick), AppRunner.label(nick, R.id.tv_update_nick_error));
		type(nick, R.id.cet_update_nick, "大王");
		nick.findViewById(R.id.btn_update_nick).performClick();
		back(pc, nick);
		assertEquals("大王", AppRunner.label(settings, R.id.tv_personal_nick));
		assertEquals("大王", userByPhone("13800000001").get("userNickName").getAsString());
		// The chat profile's nickname has followed by the time settings has the result.
		assertEquals("大王", JMessageClient.getMyInfo().getNickname());

		settings.findViewById(R.id.lin_personal_username).performClick();
		UpdateRealnameActivity real = AccountJobsTest.<UpdateRealnameActivity>next(settings).get();
		type(real, R.id.cet_update_realname, "王大明");
		real.findViewById(R.id.btn_update_realname).performClick();
		back(pc, real);
		assertEquals("王大明", AppRunner.label(settings, R.id.tv_personal_username));
		assertEquals("王大明", userByPhone("13800000001").get("userRealName").getAsString());
	}

	@Test
	public void theLoginPasswordIsChangedAndTheNewOneLogsIn() {
		AppRunner.saveLogin("13800000001", "123456");
		ActivityController<MainActivity> mc = mainScreen();
		PersonalSettingActivity settings = personalSettings(mc).get();
		settings.findViewById(R.id.lin_personal_pass).performClick();
		UpdatePassActivity pass = AccountJobsTest.<UpdatePassActivity>next(settings).get();
		// A wrong old password is refused by the server, so the label is waited for.
		type(pass, R.id.cet_update_oldpass, "111111");
		type(pass, R.id.cet_update_newpass, "abc999");
		type(pass, R.id.cet_update_confirm_newpass, "abc999");
		pass.findViewById(R.id.btn_update_pass).performClick();
		assertTrue(AppRunner.until(() -> "原密码错误".equals(AppRunner.label(pass, R.id.tv_update_pass_error))));
		type(pass, R.id.cet_update_oldpass, "123456");
		pass.findViewById(R.id.btn_update_pass).performClick();
		assertTrue(AppRunner.until(pass::isFinishing));
		String digest = new MD5FileNameGenerator().generate("abc999");
		// Both the saved preference and the server's pass field hold the digest of the new
		// password.
		assertEquals(digest, PreferenceUtils.getPrefString(pass, "pass", ""));
		assertEquals(digest, userByPhone("13800000001").get("pass").getAsString());

		// A fresh login screen checks that the old password no longer works.
		LoginActivity login = AppRunner.open(LoginActivity.class, null);
		type(login, R.id.cet_login_account, "13800000001");
		type(login, R.id.cet_login_pass, "123456");
		login.findViewById(R.id.btn_login_done).performClick();
		assertTrue(AppRunner.until(() -> "账号或密码错误".equals(AppRunner.label(login, R.id.tv_login_error))));
		type(login, R.id.cet_login_pass, "abc999");
		login.findViewById(R.id.btn_login_done).performClick();
		assertTrue(AppRunner.until(login::isFinishing));
	}

	@Test
	public void emailAndGenderScreensStartedByIntentChangeTheServersRecord() {
		// loginAs logs in through MainActivity first, so the screens opened directly below have a
		// current user.
		AppRunner.loginAs("13800000001", "123456");
		// An empty Intent, as a caller would start it; the field is filled from the logged-in
		// user.
		UpdateEmailActivity email = AppRunner.open(UpdateEmailActivity.class, new Intent());
		assertEquals("wang@market.example", AppRunner.label(email, R.id.cet_update_email));
		type(email, R.id.cet_update_email, "wang-at-example");
		email.findViewById(R.id.btn_update_email).performClick();
		// The malformed address is refused on the device, checked at once with no wait.
		assertEquals(email.getString(R.string.error_update_wrong_email), AppRunner.label(email, R.id.tv_update_email_error));
		type(email, R.id.cet_update_email, "xiaowang@market.example");
		email.findViewById(R.id.btn_update_email).performClick();
		assertTrue(AppRunner.until(email::isFinishing));
		assertEquals("xiaowang@market.example", userByPhone("13800000001").get("userEmail").getAsString());
		// The new email also goes back to the caller as the email extra of the result.
		assertEquals("xiaowang@market.example", shadowOf(email).getResultIntent().getStringExtra("email"));

		UpdateGenderActivity gender = AppRunner.open(UpdateGenderActivity.class, new Intent());
		// The gender screen starts with the male button checked.
		assertTrue(((RadioButton) gender.findViewById(R.id.rb_update_male)).isChecked());
		gender.findViewById(R.id.rb_update_female).performClick();
		gender.findViewById(R.id.btn_update_gender).performClick();
		assertTrue(AppRunner.until(gender::isFinishing));
		assertEquals("女", userByPhone("13800000001").get("userGender").getAsString());
	}

	// ---- settings ----

	/** The text of the badges drawn over a view (BadgeView puts them on its parent's overlay). */
	private static String badge(View target) {
		try {
			// The overlay's view group is read by reflection from ViewOverlay's mOverlayViewGroup
			// field.
			java.lang.reflect.Field f = android.view.ViewOverlay.class.getDeclaredField("mOverlayViewGroup");
			f.setAccessible(true);
			return AppRunner.text((View) f.get(((View) target.getParent()).getOverlay()));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Me → ⚙ for a logged-in user (storage was allowed before); the main screen is paused beneath it. */
	private static SettingActivity settings(ActivityController<MainActivity> mc) {
		// Granted in advance, so settings opens as for a user who already allowed storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mc.get().findViewById(R.id.ib_setting).performClick();
		mc.pause();
		return AccountJobsTest.<SettingActivity>next(mc.get()).get();
	}

	@Test
	public void theVersionRowOffersANewerVersionAndOpensItsDownload() {
		AppRunner.server.db.getAsJsonObject("version").addProperty("version_id", "1.1");
		AppRunner.saveLogin("13800000001", "123456");
		SettingActivity settings = settings(mainScreen());
		// The badge appears once the server's newer version is known.
		assertTrue(AppRunner.until(() -> badge(settings.findViewById(R.id.tv_app_version)).contains("new")));
		settings.findViewById(R.id.lin_app_version).performClick();
		android.app.Dialog offer = AppRunner.dialog();
		// The dialog text is its title followed by the change note, joined by " | ".
		assertTrue(AppRunner.text(offer.getWindow().getDecorView()).startsWith("软件升级提示 | 修复已知问题，优化体验"));
		offer.findViewById(R.id.confirm_text).performClick();
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(AppRunner.server.base() + "companys/web/marketmanager.apk", download.getDataString());
		// Choosing the download finishes the settings screen.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theVersionRowSaysTheAppIsUpToDateWhenTheServerHasNothingNewer() {
		AppRunner.saveLogin("13800000001", "123456");
		SettingActivity settings = settings(mainScreen());
		assertTrue(AppRunner.until(() -> "1.0".equals(TyhcApplication.new_version))); // the server has answered
		// An empty string means the overlay holds no badge text.
		assertEquals("", badge(settings.findViewById(R.id.tv_app_version)));
		settings.findViewById(R.id.lin_app_version).performClick();
		assertEquals("您当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		// The folder sits under MyConfig.path, which is what the settings screen measures.
		File cache = new File(MyConfig.path, "avator");
		deleteAll(new File(MyConfig.path)); // the folder holds just this picture (other tests leave theirs on the shared storage)
		cache.mkdirs();
		// Writes 3 × 1024 bytes, which the row shows as 3Kb.
		Files.write(new File(cache, "avator.png").toPath(), new byte[3 * 1024]);
		AppRunner.saveLogin("13800000001", "123456");
		SettingActivity settings = settings(mainScreen());
		assertEquals("3Kb", AppRunner.label(settings, R.id.tv_clear_caches));
		settings.findViewById(R.id.lin_clear_image_caches).performClick();
		// After clearing, the size label is hidden.
		assertTrue(AppRunner.until(() -> settings.findViewById(R.id.tv_clear_caches).getVisibility() == View.GONE));
		assertEquals(0, new File(cache, "avator.png").exists() ? 1 : 0);
		SettingActivity again = AppRunner.open(SettingActivity.class, null);
		// A freshly opened settings screen finds nothing to clear and disables the row.
		assertFalse(again.findViewById(R.id.lin_clear_image_caches).isEnabled()); // nothing left to clear
	}

	@Test
	public void fiveQuickTapsInSettingsLogOutAndLeaveTheServerAlone() {
		AppRunner.saveLogin("13800000001", "123456");
		SettingActivity settings = settings(mainScreen());
		String host = MyConfig.host;
		long t = SystemClock.uptimeMillis();
		// Five downs, 100 ms apart, sent straight to the activity's onTouchEvent.
		for (int i = 0; i < 5; i++) {
			settings.onTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 10, 10, 0));
		}
		assertFalse(TyhcApplication.isLogin);
		assertNull(TyhcApplication.userbean);
		assertEquals(host, MyConfig.host); // the stand-in's address is neither of the two the switch knows
		// The taps showed no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- feedback, help and about ----

	@Test
	public void feedbackIsStoredOnTheServerAndAnEmptyOneIsRefused() {
		AppRunner.saveLogin("13800000001", "123456");
		ActivityController<MainActivity> mc = mainScreen();
		mc.get().findViewById(R.id.yjfk_layout).performClick();
		FeedBackActivity feedback = AccountJobsTest.<FeedBackActivity>next(mc.get()).get();
		// An empty submission is refused with a dialog.
		feedback.findViewById(R.id.commit).performClick();
		assertTrue(AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("请填写您的反馈意见再提交！"));
		// Dismissed so that the next dialog check sees only the one shown after sending.
		AppRunner.dialog().dismiss();
		type(feedback, R.id.edit_comment, "希望增加夜间模式");
		feedback.findViewById(R.id.commit).performClick();
		assertTrue(AppRunner.until(() -> AppRunner.dialog() != null
				&& AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("感谢您的宝贵意见！")));
		// The feedback table starts empty, so row 0 is this submission.
		JsonObject row = AppRunner.server.table("feedback").get(0).getAsJsonObject();
		assertEquals("1", row.get("userId").getAsString());
		assertEquals("希望增加夜间模式", row.get("feedback").getAsString());
	}

	@Test
	public void helpCentreAndAboutUsOpenTheirPagesInTheWebView() {
		ActivityController<MainActivity> mc = mainScreen();
		mc.get().findViewById(R.id.helpcenter_layout).performClick();
		WebClientActivity help = AccountJobsTest.<WebClientActivity>next(mc.get()).get();
		// The title is checked in the screen's text and the URL through the WebView shadow; the
		// page itself is not fetched.
		assertTrue(AppRunner.screen(help).contains("帮助中心"));
		assertEquals("http://www.site.example/helpcenter", shadowOf((WebView) help.findViewById(R.id.pw_web)).getLastLoadedUrl());
		// Clicked again without resuming the main screen; each next call takes its own started
		// intent.
		mc.get().findViewById(R.id.gywm_layout).performClick();
		WebClientActivity about = AccountJobsTest.<WebClientActivity>next(mc.get()).get();
		assertTrue(AppRunner.screen(about).contains("关于我们"));
		assertEquals("http://www.site.example/abutsteam", shadowOf((WebView) about.findViewById(R.id.pw_web)).getLastLoadedUrl());
	}

	// ---- addresses ----

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeletedOnTheServer() throws Exception {
		MainActivity main = meTab(AppRunner.loginAs("13800000001", "123456"));
		main.findViewById(R.id.wddz_layout).performClick();
		ActivityController<AddressManagerActivity> lc = next(main);
		AddressManagerActivity list = lc.get();
		// The server already holds one address for user 1, shown before anything is added.
		assertTrue(AppRunner.shows(list, "科技园路1号"));

		// add: a missing name is refused by the code's check, then the city wheel picks 浙江省 杭州市 西湖区
		list.findViewById(R.id.bt_addnew).performClick();
		AddAddressActivity add = AccountJobsTest.<AddAddressActivity>next(list).get();
		add.findViewById(R.id.btn_address_add).performClick();
		// The empty form fails the name check on the device, before any request.
		assertEquals("您未填写收货人姓名!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_shipping_name, "张三");
		type(add, R.id.et_shipping_phone, "13912345678");
		type(add, R.id.et_shipping_detail, "文三路8号");
		add.findViewById(R.id.tv_shipping_selece).performClick();
		android.app.Dialog wheels = AppRunner.dialog();
		// Three rows on the province wheel and two on the area wheel reach the region the next
		// assertion names.
		spin((WheelView) wheels.findViewById(R.id.shipping_region_province), 3);
		spin((WheelView) wheels.findViewById(R.id.shipping_region_area), 2);
		wheels.findViewById(R.id.shipping_city_choose_ok).performClick();
		// The label joins the three region names with two spaces between each.
		assertEquals("浙江省  杭州市  西湖区", ((android.widget.TextView) add.findViewById(R.id.tv_shipping_address)).getText().toString());
		add.findViewById(R.id.btn_address_add).performClick();
		back(lc, add);
		// The list joins the parts with single spaces, while the server stores them joined with
		// none.
		assertTrue(AppRunner.shows(list, "浙江省 杭州市 西湖区 文三路8号"));
		JsonObject added = AppRunner.server.find("addresses", "consignee", "张三");
		assertEquals("浙江省杭州市西湖区文三路8号", added.get("detailAllAddress").getAsString());
		assertEquals("否", added.get("isShippingDefault").getAsString());
		// Two rows now belong to user 1: the one already there and this one.
		assertEquals(2, AppRunner.count("addresses", "userId", "1"));

		// edit the new one: the form comes filled in, the region wheels stand on its region
		row(list, "张三").findViewById(R.id.item_tv_address_edit).performClick();
		// Editing reuses AddAddressActivity, opened from the row's edit button.
		AddAddressActivity edit = AccountJobsTest.<AddAddressActivity>next(list).get();
		assertEquals("13912345678", ((EditText) edit.findViewById(R.id.et_shipping_phone)).getText().toString());
		assertEquals("浙江省  杭州市  西湖区", AppRunner.label(edit, R.id.tv_shipping_address));
		type(edit, R.id.et_shipping_detail, "文三路10号");
		edit.findViewById(R.id.btn_address_add).performClick();
		back(lc, edit);
		assertTrue(AppRunner.shows(list, "浙江省 杭州市 西湖区 文三路10号"));
		assertEquals("浙江省杭州市西湖区文三路10号", added.get("detailAllAddress").getAsString());

		// make it the default, then delete the old one
		row(list, "张三").findViewById(R.id.item_tv_address_default).performClick();
		// Waits for the server's row to become the default; the old address must then be cleared.
		AppRunner.until(() -> "是".equals(added.get("isShippingDefault").getAsString()));
		assertEquals("否", AppRunner.server.find("addresses", "addressId", "1").get("isShippingDefault").getAsString());
		// Once the list reloads, the default row's button is disabled.
		assertTrue(AppRunner.until(() -> !row(list, "张三").findViewById(R.id.item_tv_address_default).isEnabled())); // now the default row
		assertTrue(row(list, "王小明").findViewById(R.id.item_tv_address_default).isEnabled());
		row(list, "王小明").findViewById(R.id.item_tv_address_delete).performClick();
		assertTrue(AppRunner.until(() -> !AppRunner.screen(list).contains("王小明")));
		// Only the new address is left for user 1.
		assertEquals(1, AppRunner.count("addresses", "userId", "1"));
		// Deleting keeps the list screen open.
		assertFalse(list.isFinishing());
	}
}
