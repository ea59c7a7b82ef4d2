/*
 * Static helpers that drive the app under Robolectric as a user would and read back what screens
 * and the StandInServer hold. startServer, or the standIn rule, must run first: it sets the static
 * server and the host settings that requests and the table readers depend on. Waiting goes through
 * until, which idles the main looper in 50 ms steps; settle, stopServer, follow, shows and toasted
 * all build on it. Screen text comes from a recursive walk of visible TextViews, and open logs
 * that text through print each time it builds a screen.
 */
package com.obtabex.marketmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.obtabex.marketmanager.home.NewHomePage;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.server.StandInServer;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.pingplusplus.android.PaymentActivity;

import cn.jpush.im.android.api.JMessageClient;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Runs the app under Robolectric against the stand-in server, as a user would, printing each screen. */
public class AppRunner {

	/**
	 * Set by startServer and read by row, count, last, points and latestCode. It stays null until
	 * the first start, so those helpers need a started server.
	 */
	public static StandInServer server;

	/** Starts the stand-in server on this machine and points the host setting at it. */
	public static StandInServer startServer() throws Exception {
		server = new StandInServer();
		String base = server.start();
		System.setProperty("marketmanager.host", base);
		MyConfig.host = base;
		// Picture URLs are built on the same base, so images also come from this server.
		MyConfig.ImgUrl = base + "companys/web/";
		TyhcApplication.isLogin = false; // the app's statics outlive a test in Robolectric's sandbox
		TyhcApplication.userbean = null;
		return server;
	}

	/** The stand-in server around each test (a JUnit @Rule): clears what the stand-ins keep, starts it, stops it after. */
	public static TestRule standIn() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				PayTask.setTestResult(null); // the stand-ins' statics outlive a test too
				PaymentActivity.setTestResult(null);
				JMessageClient.logout();
				// Clears the properties that tests and capture set (camera file, location, scan
				// image), so one test's picture or code does not reach the next.
				for (String p : new String[] {"marketmanager.camera", "marketmanager.location", "qrscan.image"}) {
					System.clearProperty(p);
				}
				startServer();
			}

			@Override
			protected void after() {
				stopServer();
			}
		};
	}

	/** Saves the account and password digest as LoginActivity does after a login. */
	public static void saveLogin(String phone, String password) {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(c, "account", phone);
		// The stored password is the MD5FileNameGenerator digest of the plain text. Tests compare
		// against that same digest.
		PreferenceUtils.setPrefString(c, "pass", new MD5FileNameGenerator().generate(password));
	}

	/** Opens the main screen as the launcher does after the first use; with a saved login, it logs in silently. */
	public static MainActivity main() {
		// Marks the first use as done, as after a first run. commit writes synchronously, so the
		// screen built next reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_use", Context.MODE_PRIVATE)
				.edit().putBoolean("first_use", false).commit();
		MainActivity main = open(MainActivity.class, null);
		// The wait happens only when an account is saved. It is bounded by until, so a refused
		// login still returns the screen after the rounds run out, with isLogin false.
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
		// Three rounds, because each answer may queue further requests. The marker task ends only
		// after everything queued before it on the serial executor, and five seconds of looper
		// time then runs what the screens posted, which can queue more.
		for (int i = 0; i < 3; i++) {
			boolean[] done = {false};
			android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
			until(() -> done[0]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // and what the screens post for later
		}
		// server is null when startServer never assigned it.
		if (server != null) {
			server.stop();
		}
	}

	/** Lets background work and the main looper run until the condition holds (about 10 s at most). */
	public static boolean until(BooleanSupplier done) {
		// counted, not timed: Robolectric's clock moves only as the looper is idled
		for (int i = 0; i < 2000; i++) {
			// Each round moves the looper clock by 50 ms. The full 2000 rounds span 100 s of app
			// time but only about 10 s of real sleeping plus the work done.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// The short real sleep lets background threads make progress between looper idles.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and reports the condition as not met.
				return false;
			}
		}
		return false;
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the returned screen is
		// fully laid out before print reads it.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		print(activity);
		return activity;
	}

	/** Waits for the screen that this one starts, opens it and returns it (null if none came). */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		ShadowActivity shadow = shadowOf(from);
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent it finds. getNextStartedActivity
		// also removes that intent from the queue, so each started screen is followed only once.
		until(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		// Null results both when nothing started in time and when the intent names no component,
		// such as a view intent for a browser.
		if (next[0] == null || next[0].getComponent() == null) {
			return null;
		}
		try {
			// The class comes from the intent's component name, and the same intent is passed on
			// so the new screen sees its extras.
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
		// Granting at the application level makes later permission checks pass, not only this one
		// callback.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		shadowOf(activity).getNextStartedActivity(); // the system's permission screen, now closed
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog still showing counts; if the latest dialog was dismissed, the result is
		// null.
		return d != null && d.isShowing() ? d : null;
	}

	/** The dialog on screen that shows the text (null if none). */
	public static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The first dialog in the shown list whose window text contains the text is returned.
			if (d.isShowing() && text(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	/** The text a user sees on that screen. */
	public static String screen(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	/** Waits until the view shows the text; false if it never does. */
	public static boolean shows(View v, String text) {
		return until(() -> text(v).contains(text));
	}

	/** Waits until the screen shows the text; false if it never does. */
	public static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** The text of the latest toast (null if none). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast is that text; false if it never is. */
	public static boolean toasted(String text) {
		// text.equals treats a null toast as no match, so the wait continues until a toast
		// appears.
		return until(() -> text.equals(toast()));
	}

	/** The text of the screen's text view with that id. */
	public static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the text into the edit field with that id under root. */
	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Taps a row of a list as a user does. */
	public static void tap(AdapterView<?> list, int position) {
		// The row view comes fresh from the adapter, so rows that are not laid out can be tapped
		// too. The position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of every row of a list (all of them, not only those the small test screen lays out). */
	public static String listText(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row is rendered through the adapter, and rows are joined with the same " | "
		// separator that text uses.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(text(list.getAdapter().getView(i, null, list))).append(" | ");
		}
		return sb.toString();
	}

	/** Lets the requests sent so far be answered (the app's requests queue on one thread) and their answers shown. */
	public static void settle() {
		boolean[] drained = {false};
		// The marker runs only after every task queued earlier on the serial executor. The
		// condition then needs four more checks (idle counts 1 to 4), which gives the answers'
		// posted work further looper rounds.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
		int[] idle = {0};
		until(() -> drained[0] && ++idle[0] > 3);
	}

	/** The home tab of the main screen. */
	public static NewHomePage homePage(MainActivity main) {
		// newHomePage is read through field because it is only reachable by reflection here.
		return (NewHomePage) field(main.homeFragment, "newHomePage");
	}

	/** Pulls the home tab down (its refresh asks the server again) until the condition holds. */
	public static boolean pullUntil(MainActivity main, BooleanSupplier done) {
		return until(() -> {
			// The refresh starts again on every round, so each 50 ms step asks the server once
			// more until the condition holds.
			homePage(main).mRefreshLayout.beginRefreshing();
			return done.getAsBoolean();
		});
	}

	/** The server's row of the table whose key has that value (null if none). */
	public static JsonObject row(String table, String key, String value) {
		return server.find(table, key, value);
	}

	/** How many rows of the server's table have that value under the key. */
	public static int count(String table, String key, String value) {
		int n = 0;
		for (JsonElement e : server.table(table)) {
			// Values are compared as strings, so a numeric value such as 1 matches "1". A row
			// without the key fails on get(key).
			n += e.getAsJsonObject().get(key).getAsString().equals(value) ? 1 : 0;
		}
		return n;
	}

	/** The last row of the server's table. */
	public static JsonObject last(String table) {
		JsonArray t = server.table(table);
		// Returns the last element of the table's array; an empty table throws from get(-1).
		return t.get(t.size() - 1).getAsJsonObject();
	}

	/** The points (integral) of the user on the server. */
	public static int points(String uid) {
		return server.user(uid).get("integral").getAsInt();
	}

	/** The latest SMS code the server texted to that phone (table sms_codes; null if none). */
	public static String latestCode(String phone) {
		String code = null;
		// Walks the whole table and overwrites code on each match, so the last matching row in
		// table order wins.
		for (JsonElement e : server.table("sms_codes")) {
			if (e.getAsJsonObject().get("phoneNum").getAsString().equals(phone)) {
				code = e.getAsJsonObject().get("code").getAsString();
			}
		}
		return code;
	}

	/** One of the stand-in server's pictures (img/), copied to a file as a camera or the gallery has it. */
	public static File picture(String name) throws Exception {
		// Each call makes a new temp file, so pictures copied for different tests never share a
		// path.
		File f = File.createTempFile("picture", ".png");
		// The name is resolved as a class resource under img/, relative to StandInServer's
		// package.
		try (InputStream in = StandInServer.class.getResourceAsStream("img/" + name)) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	/** Taps a photo slot, allows the camera and takes the picture (property marketmanager.camera) for the screen. */
	public static void photo(Activity screen, int slot) throws Exception {
		screen.findViewById(slot).performClick();
		grantRequested(screen);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup is the latest one the application shadow recorded, which is the one opened by
		// the slot tap above.
		popup.getContentView().findViewById(R.id.btn_pop_camera).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// Fails the test unless the screen asked for an image capture.
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// the camera app writes its shot where the screen asked (MyConfig.path + "avatar.jpg")
		Files.copy(new File(System.getProperty("marketmanager.camera")).toPath(),
				new File(MyConfig.path + "avatar.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// RESULT_OK carries no data, because the shot already sits at the path the screen reads.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
	}

	/** Sends a route the way the app's screens do (form pairs to the host setting) and returns the reply. */
	public static org.json.JSONObject post(String route, String... kv) throws Exception {
		java.util.List<com.obtabex.marketmanager.net.Pair> paras = new java.util.ArrayList<>();
		// Arguments are read as key, value pairs; an odd count makes kv[i + 1] throw.
		for (int i = 0; i < kv.length; i += 2) {
			paras.add(new com.obtabex.marketmanager.net.Pair(kv[i], kv[i + 1]));
		}
		// The route goes in the r query parameter of index.php, and the whole reply text must
		// parse as one JSON object.
		return new org.json.JSONObject(com.obtabex.marketmanager.net.HttpEntity.doPostLocal("index.php?r=" + route, paras));
	}

	/** The page the screen's WebView loaded, fetched from the server as the WebView does (served 200 as HTML). */
	public static String page(Activity web) throws Exception {
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.pw_web)).getLastLoadedUrl();
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// The URL serves as the assertion message, so a failing page is named in the report.
		assertEquals(url, 200, c.getResponseCode());
		assertEquals(url, "text/html; charset=UTF-8", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Writes an address on the add-address screen (the region wheel's first choice) and saves it. */
	public static void writeAddress(Activity add, String name, String phone, String detail) {
		((EditText) add.findViewById(R.id.et_shipping_name)).setText(name);
		((EditText) add.findViewById(R.id.et_shipping_phone)).setText(phone);
		((EditText) add.findViewById(R.id.et_shipping_detail)).setText(detail);
		add.findViewById(R.id.tv_shipping_selece).performClick();
		dialog().findViewById(R.id.shipping_city_choose_ok).performClick();
		add.findViewById(R.id.btn_address_add).performClick();
		// Saving counts as done once the screen finishes; the assertion fails if that does not
		// happen within until's rounds.
		assertTrue(until(add::isFinishing));
	}

	/** Draws a stroke on the signature pad and confirms it. */
	public static void sign(Activity pad) {
		// The drawing surface is the first child of the tablet_view container.
		View paint = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// Down, move and up with rising event times form one stroke, from (10,10) to (60,60).
		paint.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, 60, 0));
		paint.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 60, 60, 0));
		pad.findViewById(R.id.tablet_ok).performClick();
	}

	/** The Ping++ screen the caller started for a result answers it (waited for); returns the request code. */
	public static int pingpp(Activity caller) {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		until(() -> (next[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
		// The payment screen is built from the exact intent the caller sent. Its result code and
		// data become the caller's result.
		Activity pay = Robolectric.buildActivity(PaymentActivity.class, next[0].intent).setup().get();
		shadowOf(caller).receiveResult(next[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return next[0].requestCode;
	}

	/** A content provider of the device that holds nothing (the base of the stand-in providers). */
	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returns true so the provider can be created; every query and change below returns
			// null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's media store: it turns the camera's output file into its own address for the camera app. */
	public static class MediaStoreProvider extends Provider {
		/**
		 * Every call hands back this same fixed address, whatever it was asked about.
		 */
		public static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The address travels under EXTRA_STREAM in the returned Bundle.
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}
	}

	/** The text a user sees on the screen. */
	public static String text(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		// trim removes only the last space, so the result keeps a trailing " |"; two labels A and
		// B give "A | B |".
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				// Each text is trimmed and its newlines become spaces, so a two-line label reads
				// as one entry.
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
		// Walks up from the runtime class, so fields declared in a superclass are found. The first
		// class in the chain that declares the name wins.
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
		// Reached only when no class in the chain declares the name.
		throw new AssertionError("no field " + name);
	}

	public static void print(Activity activity) {
		// Logs to standard output with a [screen] tag and the class name, so the test log reads as
		// the sequence of screens seen.
		System.out.println("[screen] " + activity.getClass().getName() + ": " + text(activity.getWindow().getDecorView()));
	}

	/** The scan screen as its callers open it, over a picture of the code. */
	public static Activity capture(Intent intent, String code) throws Exception {
		// The property must hold the picture's path before open builds the screen.
		System.setProperty("qrscan.image", qr(code));
		return open(com.example.qr_codescan.MipcaActivityCapture.class, intent);
	}

	/** A QR code picture of the text, as the film's label shows it. */
	public static String qr(String text) throws Exception {
		// ZXing encodes the text into a 300 by 300 bit matrix, one bit per pixel of the image.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Set bits become black (0) and clear bits white (0xFFFFFF).
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		// The absolute path is what capture stores in the qrscan.image property.
		return f.getAbsolutePath();
	}
}
