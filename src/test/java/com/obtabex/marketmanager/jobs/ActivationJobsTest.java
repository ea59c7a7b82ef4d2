/*
 * Drives the app's activation jobs through their real screens under Robolectric and checks both
 * what the user sees (toasts, dialogs, the next activity) and what the server keeps in its tables.
 * Each test logs in as a numbered user and clicks through one job. It then follows each newly
 * started activity with AppRunner.follow and reads server rows with AppRunner.row. The helpers
 * share process-wide state: system properties that choose the image the camera and the QR scanner
 * return, the static toast record, and TyhcApplication.userbean. Several tests expect data already
 * held for a user id, such as user 33's activation.
 */
package com.obtabex.marketmanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtabex.marketmanager.AfterSellBook;
import com.obtabex.marketmanager.AppRunner;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ScreenTestActivity;
import com.obtabex.marketmanager.SignatureActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.FaceActivity;
import com.obtabex.marketmanager.activity.FacesuccessActivity;
import com.obtabex.marketmanager.activity.UploadPinganActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.activity.WritenewsActivity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.view.FacecustomerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The owner's face, the screen test, the activation form, the signed agreement, photos and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobsTest {

	/**
	 * Three FaceActivity captures store this value three times, joined by slashes, in the user's
	 * face field.
	 */
	private static final String FACE = "46fef2d3998057f4e49dadb748ade974";

	/**
	 * Wraps every test; the tests rely on it for AppRunner.server, whose tables and files they
	 * read.
	 */
	@Rule
	public final TestRule standIn = AppRunner.standIn();

	@Before
	public void setUp() throws Exception {
		// Must run before any photo is taken, because imeiPhoto copies the file named by this
		// property into the upload folder.
		System.setProperty("marketmanager.camera", AppRunner.picture("avatar.png").getPath());
	}

	// ---- helpers ----

	private static MainActivity login(int id) {
		// Builds both the phone number and the password from the id; for example, login(30) signs
		// in as 13800000030 with password 303030.
		return AppRunner.loginAs("138000000" + id, "" + id + id + id);
	}

	/** Taps 扫一扫 on the home tab and allows the phone-state and camera permissions. */
	private static void scanFromHome(MainActivity main) {
		main.findViewById(R.id.new_home_scan).performClick();
		// The click makes the activity ask for permissions, and the scan flow only goes on once
		// grantRequested answers them.
		AppRunner.grantRequested(main);
	}

	private static void type(FacecustomerView field, String text) {
		// Writes straight into the view's inner text field, so no key events or input filters run.
		field.customer_view_txt.setText(text);
	}

	/** Scans the picture's code on the scan screen that the activity opened. */
	private static Activity scan(Activity from, String code) throws Exception {
		// Set before the scan screen is followed, so the scanner reads the image AppRunner.qr
		// built for this code.
		System.setProperty("qrscan.image", AppRunner.qr(code));
		Activity capture = AppRunner.follow(from);
		assertEquals(MipcaActivityCapture.class, capture.getClass());
		return capture;
	}

	private static Intent agreementIntent(String uid) {
		// Carries the extras the activation form sends to the agreement page, so a test can start
		// there directly. The sum, uid and imei match what the upload screen is later expected to
		// receive.
		return new Intent().putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/pview").putExtra("webTag", "用户协议")
				.putExtra("flag", "tiemo").putExtra("isSigned", true).putExtra("type", "0").putExtra("motype", "4")
				.putExtra("sum", "JH202612150001").putExtra("uid", uid).putExtra("imei", "866123045678902");
	}

	/** The activity's latest request of that action (the permission screens' requests are skipped). */
	private static Intent startedForResult(Activity a, String action) {
		// Each call removes one queued request, so requests before the first match, such as the
		// permission screens', are used up. The first remaining request with the given action is
		// returned.
		for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null;) {
			if (action.equals(r.intent.getAction())) {
				return r.intent;
			}
		}
		// Reached only when the queue empties without a request for that action.
		throw new AssertionError("no " + action);
	}

	/** Takes the IMEI photo (pingan_phone0) with the camera on the upload screen; the upload is toasted. */
	private static void imeiPhoto(UploadPinganActivity upload) throws Exception {
		// Registers the media provider under the "media" authority, so the camera intent can get
		// an output Uri, which must equal MediaStoreProvider.SCANNED.
		Robolectric.setupContentProvider(AppRunner.MediaStoreProvider.class, "media");
		upload.findViewById(R.id.pingan1).performClick();
		AppRunner.grantRequested(upload);
		// The popup is a private field, read by reflection.
		PopupWindow popup = (PopupWindow) AppRunner.field(upload, "mPopupWindow");
		popup.getContentView().findViewById(R.id.btn_pop_camera).performClick();
		Intent camera = startedForResult(upload, MediaStore.ACTION_IMAGE_CAPTURE);
		assertEquals(AppRunner.MediaStoreProvider.SCANNED, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// No camera writes a file in the test, so pingan_phone0.jpg is placed under MyConfig.path
		// before RESULT_OK is delivered.
		Files.copy(new File(System.getProperty("marketmanager.camera")).toPath(), new File(MyConfig.path + "pingan_phone0.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(AppRunner.toasted("上传成功"));
		// Clears the record so a later toasted("上传成功") cannot match this upload's toast.
		ShadowToast.reset();
	}

	private static void draw(View pad) {
		// One stroke from (20,20) to (80,60) over 20 ms; every event shares down time t, as a
		// single gesture must.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 60, 0));
	}


	// ---- jobs ----

	/** No face on file, so 扫一扫 asks for the owner's face; FaceActivity's three steps save it; then 扫一扫 opens the form. */
	@Test
	public void theOwnersFaceIsEnrolledOnceThenScanOpensTheActivationForm() {
		MainActivity main = login(30);
		// pullUntil keeps refreshing the main screen until the user bean meets the condition, and
		// reports whether it did.
		assertTrue(AppRunner.pullUntil(main, () -> TyhcApplication.userbean.getIs_face() == 1));
		scanFromHome(main);
		// With no face saved, the scan shows this warning dialog instead of opening the form.
		assertTrue(AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("请机主本人刷脸，一旦刷脸成功不可更改"));
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		Activity face = AppRunner.follow(main);
		assertEquals(FaceActivity.class, face.getClass());
		assertEquals("请张张嘴", ((TextView) face.findViewById(R.id.face_tip)).getText().toString());
		// One click per FaceActivity step; each step adds one face part, giving the three parts
		// checked below.
		for (int i = 0; i < 3; i++) {
			face.findViewById(R.id.face_start).performClick();
		}
		Activity success = AppRunner.follow(face);
		assertEquals(FacesuccessActivity.class, success.getClass());
		assertTrue(AppRunner.toasted("保存成功"));
		// The server row now holds is_face "1" and the three parts joined by "/".
		JsonObject u = AppRunner.server.user("30");
		assertEquals("1", u.get("is_face").getAsString());
		assertEquals(FACE + "/" + FACE + "/" + FACE, u.get("face").getAsString());

		MainActivity again = AppRunner.main();
		// Once the home page's flag is 2, 扫一扫 skips the face dialog and goes straight to the form.
		assertTrue(AppRunner.pullUntil(again, () -> AppRunner.homePage(again).flag == 2));
		scanFromHome(again);
		assertEquals(WritenewsActivity.class, AppRunner.follow(again).getClass());
	}

	/** The screen test passes when the five numbers shown are typed; a wrong or short entry is refused. */
	@Test
	public void theScreenTestPassesOnTheNumbersShownAndOpensTheFilmForm() {
		Activity success = AppRunner.open(FacesuccessActivity.class, null);
		success.findViewById(R.id.face_success_buttton2).performClick();
		Activity test = AppRunner.follow(success);
		assertEquals(ScreenTestActivity.class, test.getClass());
		EditText input = test.findViewById(R.id.edt_num);
		input.setText("12345");
		test.findViewById(R.id.btn_confirm).performClick();
		// Five typed digits are refused as incomplete, so the length check comes before any
		// comparison.
		assertEquals("您输入的数字不完整", AppRunner.toast());
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] {R.id.ib_num1, R.id.ib_num2, R.id.ib_num3, R.id.ib_num7, R.id.ib_num9}) {
			shown.append(((Button) test.findViewById(id)).getText());
		}
		// Builds a wrong entry of the same length: "371208" becomes "001208", and a string
		// starting "00" gets "1" as its first character.
		String wrong = shown.toString().startsWith("00") ? "1" + shown.substring(1) : "00" + shown.substring(2);
		input.setText(wrong);
		test.findViewById(R.id.btn_confirm).performClick();
		assertEquals("您输入的数字有错误,请再次输入", AppRunner.toast());
		// A wrong entry keeps the test screen open.
		assertFalse(test.isFinishing());
		shown.setLength(0);
		// The buttons are read again rather than reusing the earlier string, so the test still
		// holds if new numbers are shown after a wrong entry.
		for (int id : new int[] {R.id.ib_num1, R.id.ib_num2, R.id.ib_num3, R.id.ib_num7, R.id.ib_num9}) {
			shown.append(((Button) test.findViewById(id)).getText());
		}
		input.setText(shown);
		test.findViewById(R.id.btn_confirm).performClick();
		// The correct entry starts the form with flag tiemo and finishes the test screen.
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(WritenewsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tiemo", next.getStringExtra("flag"));
		assertTrue(test.isFinishing());
	}

	/** The activation form with a model from invite/gettype; its checks, then invite/one and the agreement page. */
	@Test
	public void theActivationFormIsCheckedThenSentAndOpensTheAgreement() {
		MainActivity main = login(31);
		assertTrue(AppRunner.pullUntil(main, () -> AppRunner.homePage(main).flag == 2));
		scanFromHome(main);
		Activity form = AppRunner.follow(main);
		assertEquals(WritenewsActivity.class, form.getClass());
		FacecustomerView shop = form.findViewById(R.id.write_news1), model = form.findViewById(R.id.write_news2),
				name = form.findViewById(R.id.write_news3), brand = form.findViewById(R.id.write_phone_pinpai),
				imei = form.findViewById(R.id.write_shibiema), idNo = form.findViewById(R.id.write_sfz);
		// Waits for the model list from invite/gettype; opening the chooser before it fills would
		// give it nothing to pick.
		AppRunner.until(() -> !((java.util.List<?>) AppRunner.field(form, "datas")).isEmpty());
		// rbt2 selects the brand 苹果, and the chooser's OK then takes its default model, iPhone 8.
		form.findViewById(R.id.rbt2).performClick();
		assertEquals("苹果", brand.getText2());
		model.performClick();
		AppRunner.dialog().findViewById(R.id.single_choose_ok).performClick();
		assertEquals("iPhone 8", model.getText2());
		type(name, "赵六");
		type(imei, "866123045678902");
		type(idNo, "440301199001011234");
		// The shop field is still empty, so the form is refused as incomplete.
		form.findViewById(R.id.write_next).performClick();
		assertEquals("填写信息不能为空", AppRunner.toast());
		type(shop, "100086");
		// An 11-digit IMEI is refused, while the 15-digit one passes.
		type(imei, "86612304567");
		form.findViewById(R.id.write_next).performClick();
		assertEquals("imei码格式错误,请填写正确的IMEI码", AppRunner.toast());
		type(imei, "866123045678902");
		// A 14-digit ID number is refused, while the 18-digit one passes.
		type(idNo, "44030119900101");
		form.findViewById(R.id.write_next).performClick();
		assertTrue(AppRunner.toasted("身份证号格式错误"));
		type(idNo, "440301199001011234");
		form.findViewById(R.id.write_next).performClick();
		Activity web = AppRunner.follow(form);
		assertEquals(WebClientActivity.class, web.getClass());
		// The activation row for user 31 keeps type 5, the chosen brand and the model. Its sum
		// goes on to the agreement page, with the shop field as uid.
		JsonObject a = AppRunner.row("activations", "userId", "31");
		assertEquals("5", a.get("type").getAsString());
		assertEquals("苹果", a.get("brand").getAsString());
		assertEquals("iPhone 8", a.get("new_model").getAsString());
		assertEquals(a.get("sum").getAsString(), web.getIntent().getStringExtra("sum"));
		assertEquals("100086", web.getIntent().getStringExtra("uid"));
		assertEquals("866123045678902", web.getIntent().getStringExtra("imei"));
		assertEquals(MyConfig.ImgUrl + "index.php?r=nsigned/pview", shadowOf((WebView) web.findViewById(R.id.pw_web)).getLastLoadedUrl());
	}

	/** The agreement is signed by hand; the signature is uploaded and kept with the activation; 我同意 goes on to the photos. */
	@Test
	public void theUserAgreementIsSignedAndTheServerKeepsTheSignature() throws Exception {
		login(33);
		WebClientActivity web = AppRunner.open(WebClientActivity.class, agreementIntent("100086"));
		String page = AppRunner.page(web);
		// The page must hold both the signing prompt and addimg, which the app later calls with
		// the signature's URL.
		assertTrue(page, page.contains("请机主（客户）手写本人正楷姓名签署本协议") && page.contains("function addimg(url)"));
		Button sign = web.findViewById(R.id.btn_sign);
		sign.performClick();
		Activity pad = AppRunner.follow(web);
		assertEquals(SignatureActivity.class, pad.getClass());
		// Confirming an empty pad shows the reminder dialog instead of returning a signature.
		pad.findViewById(R.id.tablet_ok).performClick();
		assertTrue(AppRunner.text(AppRunner.dialog().getWindow().getDecorView()).contains("请机主（客户）手写本人正楷姓名"));
		AppRunner.dialog().dismiss();
		// The drawing surface is the first child of tablet_view.
		draw(((android.view.ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0));
		pad.findViewById(R.id.tablet_ok).performClick();
		assertEquals(100, shadowOf(pad).getResultCode());
		// Robolectric does not pass results between activities by itself, so the pad's code 100 is
		// handed to the agreement page here.
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, 100, null);
		// The button turns into 我同意 only after the signature upload, so the test waits for that.
		assertTrue(AppRunner.until(() -> "我同意".contentEquals(sign.getText())));
		assertEquals("上传成功", AppRunner.toast());
		// The signature's path is stored on the activation row and must name a file the server
		// holds.
		String path = AppRunner.row("activations", "userId", "33").get("sign").getAsString();
		assertTrue(AppRunner.server.files.containsKey(path));
		// The page then runs addimg with the server base, "companys/web/" and that path.
		assertEquals("javascript: addimg('" + AppRunner.server.base() + "companys/web/" + path + "')",
				shadowOf((WebView) web.findViewById(R.id.pw_web)).getLastLoadedUrl());
		// The same button, now reading 我同意, opens the photo upload screen with type 4.
		sign.performClick();
		Activity upload = AppRunner.follow(web);
		assertEquals(UploadPinganActivity.class, upload.getClass());
		assertEquals("4", upload.getIntent().getStringExtra("type"));
		assertEquals("866123045678902", upload.getIntent().getStringExtra("imei"));
	}

	/** The QR code is drawn; the IMEI photo (camera) and box photo (gallery) are uploaded; then the film's code is scanned and activated. */
	@Test
	public void photosAreUploadedThenTheScannedFilmCodeIsActivated() throws Exception {
		login(33);
		Intent intent = new Intent().putExtra("sum", "JH202612150001").putExtra("type", "4").putExtra("uid", "100086")
				.putExtra("flag", "tiemo").putExtra("imei", "866123045678902");
		UploadPinganActivity upload = AppRunner.open(UploadPinganActivity.class, intent);
		// Reads the displayed QR bitmap as ARGB pixels and decodes it with ZXing; it must contain
		// the activation's sum.
		Bitmap drawn = ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.erweima)).getDrawable()).getBitmap();
		int[] px = new int[drawn.getWidth() * drawn.getHeight()];
		drawn.getPixels(px, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
		assertEquals("JH202612150001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), px)))).getText());
		// Confirming before any photo is uploaded is refused.
		upload.findViewById(R.id.pingan_confirm).performClick();
		assertTrue(AppRunner.toasted("请按照页面提示上传图片成功再进行下一步"));

		imeiPhoto(upload);
		// pingan3 is the box photo, taken from the gallery rather than the camera.
		upload.findViewById(R.id.pingan3).performClick();
		AppRunner.grantRequested(upload);
		((PopupWindow) AppRunner.field(upload, "mPopupWindow")).getContentView().findViewById(R.id.btn_pop_sd).performClick();
		Intent gallery = startedForResult(upload, Intent.ACTION_PICK);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery result carries a file Uri for banner1.png as its data.
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppRunner.picture("banner1.png"))));
		assertTrue(AppRunner.toasted("上传成功"));

		upload.findViewById(R.id.pingan_confirm).performClick();
		assertTrue(AppRunner.toasted("照片已上传，请扫描贴膜上的二维码激活"));
		// Both uploads are attached to the activation, which gives two images.
		assertEquals(2, AppRunner.row("activations", "userId", "33").getAsJsonArray("images").size());
		Activity capture = scan(upload, "TM880001");
		// A successful activation closes the scan screen, and its toast names the warranty's end.
		assertTrue(AppRunner.until(capture::isFinishing));
		assertTrue(AppRunner.toast().startsWith("激活成功，保修期至"));
		// The warranty copies the IMEI and the shop's details from the activation and takes the
		// user from the login.
		JsonObject w = AppRunner.row("warranties", "tcode", "TM880001");
		assertEquals("33", w.get("userId").getAsString());
		assertEquals("866123045678902", w.get("identify").getAsString());
		assertEquals("华强北授权店", w.get("addresse").getAsString());
		assertEquals("钱八", w.get("name").getAsString());
		assertEquals("img/avatar.png", w.get("sign").getAsString()); // the signature of the activation form, for its agreement page
		// The film code is marked used, which blocks a second activation.
		assertTrue(AppRunner.row("film_codes", "code", "TM880001").get("used").getAsBoolean());
	}

	/** AfterSellBook's invite code becomes the shop id (a wrong one shows the server's message), then the scan activates. */
	@Test
	public void theRetailersInviteCodeLeadsToTheScanThatActivates() throws Exception {
		login(30);
		Activity book = AppRunner.open(AfterSellBook.class, new Intent());
		// Commit opens the invite-code dialog.
		book.findViewById(R.id.commit).performClick();
		EditText code = AppRunner.dialog().findViewById(R.id.invite_code_edit);
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		// An empty code is refused before anything is sent to the server.
		assertEquals("您需要填写购买贴膜的授权零售店身份码方可成功激活", AppRunner.toast());
		code.setText("123456");
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		// An unknown code shows the message the server returns.
		assertTrue(AppRunner.toasted("授权零售店身份码不存在"));
		// The dialog is opened again for the second code.
		book.findViewById(R.id.commit).performClick();
		((EditText) AppRunner.dialog().findViewById(R.id.invite_code_edit)).setText("888666");
		AppRunner.dialog().findViewById(R.id.confirm_text).performClick();
		Activity capture = scan(book, "TM880002");
		// Code 888666 resolves to shop 100086, which the scan screen receives as uid.
		assertEquals("100086", capture.getIntent().getStringExtra("uid"));
		assertTrue(AppRunner.until(capture::isFinishing));
		JsonObject w = AppRunner.row("warranties", "tcode", "TM880002");
		// This warranty's model and name come from server data, not from any form in this test.
		assertEquals("30", w.get("userId").getAsString());
		assertEquals("华为 P20", w.get("model").getAsString());
		assertEquals("陈一", w.get("name").getAsString());
	}

	/** 全国联保 opens the nationwide-warranty page in the WebView. */
	@Test
	public void theNationwideWarrantyPageOpens() {
		MainActivity main = login(31);
		main.findViewById(R.id.new_home_lianbao).performClick();
		Activity web = AppRunner.follow(main);
		assertEquals(WebClientActivity.class, web.getClass());
		// 全国联保 loads the nationwide-warranty URL, and the page shows that title.
		assertEquals("http://www.repairshop.example/insurance", shadowOf((WebView) web.findViewById(R.id.pw_web)).getLastLoadedUrl());
		assertTrue(AppRunner.text(web.getWindow().getDecorView()).contains("全国联保"));
	}

	// ---- rules the jobs rest on ----

	/** The IMEI photo another user uploaded does not count for this user's activation. */
	@Test
	public void anotherUsersPhotoDoesNotCount() throws Exception {
		login(30);
		Intent intent = new Intent().putExtra("sum", "JH202612150001").putExtra("type", "4").putExtra("uid", "100086").putExtra("flag", "tiemo");
		// User 30 uploads an IMEI photo for the same sum and shop.
		imeiPhoto(AppRunner.open(UploadPinganActivity.class, intent));
		login(33);
		Activity upload = AppRunner.open(UploadPinganActivity.class, intent);
		// The photo from user 30 does not count for user 33, so uploaded photos belong to a user
		// rather than to an activation number.
		upload.findViewById(R.id.pingan_confirm).performClick();
		assertTrue(AppRunner.toasted("请按照页面提示上传图片成功再进行下一步"));
	}

	/** A code can be activated once; a 屏安卡 only by the 屏安 route (flag pingan), a film code only by the film route. */
	@Test
	public void codesAreActivatedOnceAndByTheirOwnRoute() throws Exception {
		login(30);
		Intent film = new Intent().putExtra("uid", "100086").putExtra("flag", "tiemo");
		// A 屏安 code scanned on the film route is refused, and the scan screen stays open for
		// another try.
		Activity capture = AppRunner.capture(film, "PA880003");
		assertTrue(AppRunner.toasted("该码是屏安卡，请选择屏安激活"));
		assertFalse(capture.isFinishing());
		AppRunner.capture(film, "TM31001");
		// TM31001 is already activated, so it is refused.
		assertTrue(AppRunner.toasted("该码已激活，不能重复激活"));
		// The pingan route also sends an IMEI, and there the same code activates.
		capture = AppRunner.capture(new Intent().putExtra("uid", "100086").putExtra("flag", "pingan").putExtra("imei", "866123045678903"), "PA880003");
		assertTrue(AppRunner.until(capture::isFinishing));
		JsonObject w = AppRunner.row("warranties", "tcode", "PA880003");
		// The 屏安 warranty gets type 5 and a policy number that is not empty.
		assertEquals(5, w.get("type").getAsInt());
		assertFalse(w.get("policyNo").getAsString().isEmpty());
		// Exactly one warranty belongs to user 30, so neither refused scan wrote one.
		int mine = 0;
		for (JsonElement e : AppRunner.server.table("warranties")) {
			mine += e.getAsJsonObject().get("userId").getAsString().equals("30") ? 1 : 0;
		}
		assertEquals(1, mine);
	}
}
