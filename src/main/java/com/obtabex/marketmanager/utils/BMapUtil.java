/*
 * Starts camera, gallery and crop activities for the page given to the constructor, and processes
 * the images that come back. openCamera, enterSD and startPhotoZoom each start an activity with
 * its own request code. startPhotoZoom uses the size last set through getPicture, so getPicture
 * must come first to get anything but 100×100. The static helpers read a Uri or URL into a Bitmap
 * or resolve a file path. comp, saveAsSmall and writeToFile shrink and save an image.
 */
package com.obtabex.marketmanager.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 拍照、相册选图、裁剪和图片压缩。结果回到页面的 onActivityResult：
 * 1 拍照（照片已存到 openCamera 给的路径），2 相册（data.getData() 是图片），100 裁剪（extras 的 "data"）。
 */
public class BMapUtil {

	/**
	 * These request codes are what the page's onActivityResult compares against; changing one
	 * means changing those checks.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_SD = 2;
	private static final int REQUEST_ZOOM = 100;

	private Activity activity;
	/** 裁剪输出的宽高（像素），由 getPicture 设定 */
	private int outputX = 100, outputY = 100;

	public BMapUtil(Activity activity) {
		this.activity = activity;
	}

	/** 设定裁剪输出的宽和高 */
	public void getPicture(int outputX, int outputY) {
		// The values are kept until the next call and used by every later startPhotoZoom.
		this.outputX = outputX;
		this.outputY = outputY;
	}

	/** 打开相机，照片存到 path */
	public void openCamera(String path) {
		File file = new File(path);
		// The camera app writes straight to this file, so its folder is created first.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 打开相册选一张图片 */
	public void enterSD() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_SD);
	}

	/** 裁剪图片，输出 getPicture 设定的大小，结果放在 extras 的 "data" */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_ZOOM);
	}

	/** 按 Uri 读出图片；读不出时返回 null */
	public static Bitmap decodeUriAsBitmap(Uri uri, ContentResolver resolver) {
		try {
			// A Uri that can't be opened or read lands in the catch and gives null.
			InputStream in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Uri 对应的文件路径：file 直接取路径，content 查媒体库的 DATA 列 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				// No row, or no DATA column, leaves path null.
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}

	/** 按尺寸压缩：长边超过 800 像素时按 2 的倍数缩小读入 */
	public Bitmap comp(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, with no pixels, so a large photo costs no memory
		// before the sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Example: 3000×2000 gives 3000 > 800 at sample 1, 1500 > 800 at 2, then 750 at 4, so it
		// decodes at about 750×500. An unreadable file reports -1, keeps sample 1 and decodes to
		// null.
		while (longSide / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按质量压缩：JPEG 质量从 100 往下降，直到不超过 100KB */
	public Bitmap saveAsSmall(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Sizes are counted in whole kilobytes, so up to 101×1024−1 bytes still passes. Quality
		// stops at 10 even if the image is still larger.
		while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
		// The result is decoded again from the JPEG bytes, so it keeps the same size but carries
		// the compression loss.
		return BitmapFactory.decodeStream(bis);
	}

	/** 把图片以 JPEG（质量 quality）写到 path */
	public void writeToFile(String path, Bitmap bitmap, int quality) {
		// Null input and write errors both return quietly; the caller gets no signal of failure.
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			// An existing file at path is overwritten.
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 下载网络图片，在后台线程调用；失败返回 null */
	public static Bitmap getBitMBitmap(String urlpath) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlpath).openConnection();
			// Connecting and reading each give up after 10 seconds. Any failure, including a body
			// that isn't an image, returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 模糊后的图片，作背景用 */
	public static Drawable BlurImages(Bitmap bitmap, Context context) {
		// false makes doBlur work on a copy, so the caller's bitmap is left unchanged.
		return new BitmapDrawable(context.getResources(), BitmapLoader.doBlur(bitmap, false));
	}
}
