/*
 * Displays, full-screen, a bitmap held by the application object, and lets the user pinch-zoom and
 * pan it through a PhotoViewAttacher bound to the ImageView. The options menu toggles zooming and
 * switches the attacher's scale type, and onPrepareOptionsMenu relabels the zoom item each time
 * the menu opens. The attacher is created in onCreate and released in onDestroy.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;

import uk.co.senab.photoview.PhotoViewAttacher;

public class TheBigPhotoActivity extends Activity {
	private Toast mCurrentToast;
	private ImageView mImageView, back_buton;
	@SuppressWarnings("unused")
	private TextView mCurrMatrixTv;
	private PhotoViewAttacher mAttacher;
	private TyhcApplication mInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_big_photo);
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		// The image does not come through the Intent: whatever bitmap the application object holds
		// at this moment is shown, so the caller must store it there before starting this screen.
		mInstance = (TyhcApplication) getApplication();
		Bitmap bitmap = mInstance.getBitmap();
		mImageView.setImageBitmap(bitmap);
		back_buton = (ImageView) findViewById(R.id.back_realname);
		back_buton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created after the bitmap is set; from here the attacher handles touches on mImageView
		// for zoom and pan.
		mAttacher = new PhotoViewAttacher(mImageView);

		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the attacher's hold on the ImageView; mAttacher is always set in onCreate, so
		// it is non-null here.
		mAttacher.cleanup();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem zoomToggle = menu.findItem(R.id.menu_zoom_toggle);
		// The label names the action a tap will take, so while zooming is allowed it offers to
		// disable it.
		zoomToggle.setTitle(mAttacher.canZoom() ? R.string.menu_zoom_disable
				: R.string.menu_zoom_enable);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each listed item returns true; unknown ids fall back to the default handling.
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.menu_zoom_toggle:
			mAttacher.setZoomable(!mAttacher.canZoom());
			break;
		case R.id.menu_scale_fit_center:
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		case R.id.menu_scale_fit_start:
			mAttacher.setScaleType(ImageView.ScaleType.FIT_START);
			break;
		case R.id.menu_scale_fit_end:
			mAttacher.setScaleType(ImageView.ScaleType.FIT_END);
			break;
		case R.id.menu_scale_fit_xy:
			mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		case R.id.menu_scale_scale_center:
			mAttacher.setScaleType(ImageView.ScaleType.CENTER);
			break;
		case R.id.menu_scale_scale_center_crop:
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case R.id.menu_scale_scale_center_inside:
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// PhotoView reports the tap as a fraction of the photo's size, so an x of 0.25 becomes
			// 25.
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;

			// Cancels any toast still showing from an earlier tap.
			if (mCurrentToast != null) {
				mCurrentToast.cancel();
			}

		}
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

}
