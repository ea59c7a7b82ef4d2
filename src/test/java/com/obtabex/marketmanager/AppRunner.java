package com.obtabex.marketmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.server.StandInServer;
import com.obtabex.marketmanager.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the stand-in server, as a user would, printing each screen. */
public class AppRunner {

	public static StandInServer server;

	/** Starts the stand-in server on this machine and points the host setting at it. */
	public static StandInServer startServer() throws Exception {
		server = new StandInServer();
		String base = server.start();
		System.setProperty("marketmanager.host", base);
		MyConfig.host = base;
		MyConfig.ImgUrl = base + "companys/web/";
		TyhcApplication.isLogin = false; // the app's statics outlive a test in Robolectric's sandbox
		TyhcApplication.userbean = null;
		return server;
	}

	/** Saves the account and password digest as LoginActivity does after a login. */
	public static void saveLogin(String phone, String password) {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(c, "account", phone);
		PreferenceUtils.setPrefString(c, "pass", new MD5FileNameGenerator().generate(password));
	}

	/** Opens the main screen as the launcher does after the first use; with a saved login, it logs in silently. */
	public static MainActivity main() {
		RuntimeEnvironment.getApplication().getSharedPreferences("first_use", Context.MODE_PRIVATE)
				.edit().putBoolean("first_use", false).commit();
		MainActivity main = open(MainActivity.class, null);
		if (!PreferenceUtils.getPrefString(main, "account", "").isEmpty()) {
			until(() -> TyhcApplication.isLogin);
		}
		return main;
	}

	/** Logs in as that user the way the app does on a later start (saved login, main screen). */
	public static MainActivity loginAs(String phone, String password) {
		saveLogin(phone, password);
		return main();
	}

	/** Lets requests still on their way (and those their answers start) be answered, then stops the server. */
	public static void stopServer() {
		for (int i = 0; i < 3; i++) {
			boolean[] done = {false};
			android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
			until(() -> done[0]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // and what the screens post for later
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Lets background work and the main looper run until the condition holds (about 10 s at most). */
	public static boolean until(BooleanSupplier done) {
		// counted, not timed: Robolectric's clock moves only as the looper is idled
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		print(activity);
		return activity;
	}

	/** Waits for the screen that this one starts, opens it and returns it (null if none came). */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		ShadowActivity shadow = shadowOf(from);
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		if (next[0] == null || next[0].getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			return open(cls, next[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Grants the permissions the screen asked for, as a user taps "allow". */
	public static void grantRequested(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null) {
			return;
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		shadowOf(activity).getNextStartedActivity(); // the system's permission screen, now closed
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The text a user sees on the screen. */
	public static String text(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim().replace('\n', ' ')).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** A field of the app's own object (its value), for what a screen keeps but does not show. */
	public static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	public static void print(Activity activity) {
		System.out.println("[screen] " + activity.getClass().getName() + ": " + text(activity.getWindow().getDecorView()));
	}
}
