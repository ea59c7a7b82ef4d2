/*
 * Shows the images of one album bucket, taken from the intent extra "imagelist", in a grid and
 * lets the user tick them. Each tap flips the tapped item's selected flag and refreshes the
 * adapter. It also keeps selectImages in step with the flags, holding each item at most once. The
 * confirm view acts on the intent extra "Loading_card": "1" forwards the selection to
 * RealnameAuthenticationActivity. "2" with exactly one ticked image finishes every activity in the
 * list from the application's getActivity and passes that image to the application through
 * setPhotoUpImageItem.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.AlbumItemAdapter;
import com.obtabex.marketmanager.bean.PhotoUpImageBucket;
import com.obtabex.marketmanager.bean.PhotoUpImageItem;
import com.obtabex.marketmanager.utils.Constant;

import java.util.ArrayList;

public class AlbumItemActivity extends Activity implements View.OnClickListener {
	private GridView gridView;
	private AlbumItemAdapter adapter;
	private TextView back;
	private TextView ok;
	/**
	 * Ticked items in the order they were ticked; it is built only from grid taps and starts empty
	 * for each new activity.
	 */
	private ArrayList<PhotoUpImageItem> selectImages;
	private PhotoUpImageBucket photoUpImageBucket;
	private TyhcApplication mInstance;
	/**
	 * List shared through the application; onCreate adds this activity so the "2" confirm path
	 * finishes it along with the others.
	 */
	private ArrayList<Activity> arrayListActivity;
	/**
	 * Gets one entry, the single chosen image, each time the "2" confirm path succeeds.
	 */
	private ArrayList<PhotoUpImageItem> arrayListPhotoUpImageItem;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_item_images);
		Constant.setStateBarColor(this, R.color.nav_color);
		mInstance = (TyhcApplication) getApplication();
		arrayListActivity = mInstance.getActivity();
		// Adding itself here means the finishing loop in onClick also closes this screen.
		arrayListActivity.add(this);
		arrayListPhotoUpImageItem = new ArrayList<PhotoUpImageItem>();
		init();
		setListener();
	}

	/**
	 * 界面初始化
	 */
	private void init() {
		gridView = (GridView) findViewById(R.id.album_item_gridv);
		back = (TextView) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.sure);
		selectImages = new ArrayList<PhotoUpImageItem>();
		// The extra must be present, otherwise photoUpImageBucket is null and the next line
		// throws.
		photoUpImageBucket = (PhotoUpImageBucket) getIntent().getSerializableExtra("imagelist");
		adapter = new AlbumItemAdapter(photoUpImageBucket.getImageList(),this);
		gridView.setAdapter(adapter);
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		back.setOnClickListener(this);
		ok.setOnClickListener(this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
				// The checkbox is not toggled directly; its current state is read, the model flag
				// is set to the opposite, and the adapter is told to redraw.
				boolean check = checkBox.isChecked();
				// imageList.get(postion).setSelected(false)已被选中，imageList.get(postion).setSelected(true)未被选中
				photoUpImageBucket.getImageList().get(position).setSelected(!check);
				adapter.notifyDataSetChanged();
				Toast.makeText(AlbumItemActivity.this, "postion=" + position, Toast.LENGTH_SHORT).show();
				// Keeps selectImages matching the flag, so ticking twice never adds a duplicate
				// and unticking removes the item.
				if (photoUpImageBucket.getImageList().get(position).isSelected()) {
					if (!selectImages.contains(photoUpImageBucket.getImageList().get(position))) {
						selectImages.add(photoUpImageBucket.getImageList().get(position));
					}
				} else {
					if (selectImages.contains(photoUpImageBucket.getImageList().get(position))) {
						selectImages.remove(photoUpImageBucket.getImageList().get(position));
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sure:
			// This branch has no break, so after starting the next screen it continues to the "2"
			// check below and then shows the toast too.
			if("1".equals(getIntent().getStringExtra("Loading_card"))){
				Intent intent = new Intent(this, RealnameAuthenticationActivity.class);
				intent.putExtra("Loading_card", getIntent().getStringExtra("Loading_card"));
				intent.putExtra("selectIma",selectImages);
				startActivity(intent);
			}
			// Requires exactly one ticked image; with zero or two or more, control falls through
			// to the toast asking for one photo.
			if("2".equals(getIntent().getStringExtra("Loading_card")) && selectImages.size()==1){
				for (Activity activitys:arrayListActivity) {
					activitys.finish();
				}
				arrayListPhotoUpImageItem.add(selectImages.get(0));
				mInstance.setPhotoUpImageItem(arrayListPhotoUpImageItem);
				break;
			}
			Toast.makeText(this, "更换头像请每次选择一张您的美照", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
