package com.obtabex.marketmanager.jpush.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;

import java.util.ArrayList;

/**
 * 选择图片：列出手机里的图片，最多选 num 张；确定后以广播 com.action.get.picture
 * （mPickedList 为所选图片路径）交回调用方。
 */
public class PickPictureTotalActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGridView;
	private TextView mEmpty;
	private TextView mTitle;
	private ArrayList<String> mPathList = new ArrayList<String>();
	private ArrayList<String> mPickedList = new ArrayList<String>();
	private int mMaxNum;
	private PictureAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_picture);
		mGridView = (GridView) findViewById(R.id.pick_picture_grid);
		mEmpty = (TextView) findViewById(R.id.pick_picture_empty);
		mTitle = (TextView) findViewById(R.id.pick_picture_title);
		findViewById(R.id.pick_picture_detail_return_btn).setOnClickListener(this);
		findViewById(R.id.pick_picture_send_btn).setOnClickListener(this);

		mMaxNum = getIntent().getIntExtra("num", 1);
		loadPictures();
		mEmpty.setVisibility(mPathList.isEmpty() ? View.VISIBLE : View.GONE);

		mAdapter = new PictureAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPathList.get(position);
				if (mPickedList.contains(path)) {
					mPickedList.remove(path);
				} else if (mPickedList.size() >= mMaxNum) {
					Toast.makeText(PickPictureTotalActivity.this, "最多选择" + mMaxNum + "张图片",
							Toast.LENGTH_SHORT).show();
				} else {
					mPickedList.add(path);
				}
				mTitle.setText("已选" + mPickedList.size() + "/" + mMaxNum);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 从媒体库取图片路径，新的在前
	 */
	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			mPathList.add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pick_picture_detail_return_btn:
			finish();
			break;
		case R.id.pick_picture_send_btn:
			if (mPickedList.isEmpty()) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent("com.action.get.picture");
			intent.putStringArrayListExtra("mPickedList", mPickedList);
			sendBroadcast(intent);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	class PictureAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PictureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPathList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pick_picture_detail_grid_item, null);
				vh = new ViewHolder();
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.pick_picture_iv);
				vh.cb_pick = (CheckBox) convertView.findViewById(R.id.pick_picture_cb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String path = mPathList.get(position);
			// 缩略图：缩到约 200 像素宽
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = 1;
			while (opts.outWidth / (opts.inSampleSize * 2) >= 200) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			vh.iv_pic.setImageBitmap(BitmapFactory.decodeFile(path, opts));
			vh.cb_pick.setChecked(mPickedList.contains(path));
			return convertView;
		}

		class ViewHolder {
			ImageView iv_pic;
			CheckBox cb_pick;
		}
	}
}
