/*
 * Robolectric tests of the launch path. Each test starts the server, opens SplashActivity, clicks
 * through its first dialog and grants the permissions it asks for, then follows the screen it
 * starts. The first_use preference picks the guide or the main screen. Editing the server's
 * version record in place drives the optional and forced update dialogs.
 */
package com.obtabex.marketmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.obtabex.marketmanager.activity.GuideViewActivity;
import com.obtabex.marketmanager.home.NewHomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: SplashActivity, the launcher, checks the version and goes on to the guide or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		// Calls startServer and stopServer directly rather than through the standIn rule, so the
		// payment, chat and property resets that rule performs are not made here.
		AppRunner.startServer();
	}

	@After
	public void tearDown() {
		AppRunner.stopServer();
	}

	/** Opens the launcher and lets the user allow the permissions it asks for. */
	private Activity startSplash() {
		Activity splash = AppRunner.open(SplashActivity.class, null);
		// The launcher first shows a dialog; its next button leads to the permission request that
		// grantRequested answers.
		AppRunner.dialog().findViewById(R.id.btn_next).performClick();
		AppRunner.grantRequested(splash);
		return splash;
	}

	private void notFirstUse() {
		// commit writes synchronously, so the launcher opened afterwards reads first_use as false.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_use", Context.MODE_PRIVATE)
				.edit().putBoolean("first_use", false).commit();
	}

	private void serverVersion(String version, boolean force) {
		// Changes the server's version record before startSplash, so the launcher's version check
		// sees the new values.
		AppRunner.server.db.getAsJsonObject("version").addProperty("version_id", version);
		AppRunner.server.db.getAsJsonObject("version").addProperty("force", force);
	}

	@Test
	public void firstUseReachesTheGuide() {
		assertEquals(GuideViewActivity.class, AppRunner.follow(startSplash()).getClass());
	}

	@Test
	public void laterStartsReachTheMainScreenWithItsFourTabs() {
		notFirstUse();
		Activity main = AppRunner.follow(startSplash());
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("首页", ((RadioButton) main.findViewById(R.id.rb_function)).getText().toString());
		assertEquals("备用膜", ((RadioButton) main.findViewById(R.id.rb_shop)).getText().toString());
		assertEquals("商城", ((RadioButton) main.findViewById(R.id.rb_more)).getText().toString());
		assertEquals("我的", ((RadioButton) main.findViewById(R.id.rb_info_center)).getText().toString());
	}

	@Test
	public void theHomeTabShowsWhatTheServerHolds() {
		notFirstUse();
		Activity main = AppRunner.follow(startSplash());
		assertTrue(AppRunner.until(() -> AppRunner.text(main.getWindow().getDecorView()).contains("钢化膜免费换新活动开始啦")));
		AppRunner.print(main);
		NewHomePage home = (NewHomePage) AppRunner.field(
				((MainActivity) main).getSupportFragmentManager().getFragments().get(0), "newHomePage");
		assertEquals("400-800-1234", AppRunner.field(home, "dhphone"));
		assertEquals("0755-88886666", AppRunner.field(home, "kfphone"));
	}

	@Test
	public void anOptionalUpdateIsOfferedAndCanBePutOff() {
		notFirstUse();
		serverVersion("1.1", false);
		Activity splash = startSplash();
		AppRunner.until(() -> AppRunner.dialog() != null);
		Dialog offer = AppRunner.dialog();
		// The dialog's title is the first " | "-separated piece of its text.
		assertEquals("软件升级提示", AppRunner.text(offer.getWindow().getDecorView()).split(" \\| ")[0]);
		// While the offer is open nothing has started yet. peek leaves the queue untouched, so
		// follow still finds the main screen later.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		offer.findViewById(R.id.cancle_text).performClick();
		assertEquals(MainActivity.class, AppRunner.follow(splash).getClass());
	}

	@Test
	public void aForcedUpdateOnlyOpensTheDownload() {
		notFirstUse();
		serverVersion("2.0", true);
		Activity splash = startSplash();
		AppRunner.until(() -> AppRunner.dialog() != null);
		Dialog forced = AppRunner.dialog();
		forced.findViewById(R.id.confirm_text).performClick();
		Intent download = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(AppRunner.server.base() + "companys/web/marketmanager.apk", download.getDataString());
		// A forced update finishes the launcher instead of going on to the main screen.
		assertTrue(splash.isFinishing());
	}
}
