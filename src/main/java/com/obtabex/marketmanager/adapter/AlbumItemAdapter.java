/*
 * Adapter for a grid of local photos. Each cell shows a reduced-size picture and a checkbox that
 * mirrors the item's selected flag. Views are reused through a ViewHolder kept in the view tag.
 * The picture is decoded again from its file path on every getView call, scaled down by
 * decodeThumbnail.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.PhotoUpImageItem;

import java.util.List;

/**
 * 相册里一个文件夹的图片格子：缩略图加一个勾选框，勾选状态跟着图片的 selected。
 */
public class AlbumItemAdapter extends BaseAdapter {
	/**
	 * Minimum edge, in pixels, that a decoded thumbnail keeps on both sides.
	 */
	private static final int THUMB_SIZE = 200;

	private List<PhotoUpImageItem> list;
	private Context context;

	public AlbumItemAdapter(List<PhotoUpImageItem> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album_item_adapter, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.album_item_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoUpImageItem item = list.get(position);
		holder.imageView.setImageBitmap(decodeThumbnail(item.getImagePath()));
		// The checkbox is reset on every bind, so a reused cell never shows the previous item's
		// state.
		holder.checkBox.setChecked(item.isSelected());
		return convertView;
	}

	/** 按缩略图大小解码本地图片 */
	private Bitmap decodeThumbnail(String path) {
		// A null path gives a null bitmap, which leaves the cell empty.
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass: reads only the image size and does not allocate pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample factor while both edges, halved once more, would still be at least
		// THUMB_SIZE. For a 4000×3000 image this goes 1→2→4→8, then stops because 3000/16=187 is
		// under 200, so the image is decoded at about 500×375.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
