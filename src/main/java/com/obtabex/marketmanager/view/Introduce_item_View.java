/*
 * A compound layout that inflates a fixed child layout into itself and, when built from XML, fills
 * an image, a title with a leading icon, a detail text and a background colour from custom
 * attributes read by namespace. initView must run first, because the attribute steps write to the
 * child views it looks up. The two- and three-argument constructors repeat the same steps, while
 * the one-argument constructor only inflates and leaves the children at their layout defaults.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

public class Introduce_item_View extends PercentRelativeLayout {

	private PercentRelativeLayout layout;
	private ImageView img;
	private TextView tv_detail, tv_title;

	/**
	 * Inflates with this view as the parent, so the children attach directly and findViewById
	 * finds them; a field stays null if its id is absent from the layout.
	 */
	public void initView(Context context) {
		View.inflate(context, R.layout.introduce_botom, this);

		img = (ImageView) findViewById(R.id.img);
		layout = (PercentRelativeLayout) findViewById(R.id.layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
	}

	public Introduce_item_View(Context context) {
		super(context);
		initView(context);

	}

	public Introduce_item_View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		// Resource attributes default to 0 when absent, but the title is read as a raw string and
		// so is null when absent.
		int img_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_img", 0);
		int icon_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_icon", 0);
		String item_title = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_title");
		int detail_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_detail", 0);
		int backcolor_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_backcolor", 0);

		// A zero reference clears the image's background rather than failing.
		img.setBackgroundResource(img_reference);
		// The icon goes on the left of the title; 0 leaves that side without a drawable.
		tv_title.setCompoundDrawablesWithIntrinsicBounds(icon_reference, 0, 0, 0);
		tv_title.setText(item_title);
		// Guarded because setText with resource 0 would throw, so an absent detail keeps the
		// inflated text.
		if (detail_reference != 0) tv_detail.setText(detail_reference);
		// With no colour attribute the background becomes 0, which is fully transparent.
		layout.setBackgroundColor(backcolor_reference != 0 ? context.getResources().getColor(backcolor_reference) : 0);
	}

	/**
	 * Same sequence as the three-argument constructor; a change to one has to be mirrored in the
	 * other.
	 */
	public Introduce_item_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		int img_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_img", 0);
		int icon_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_icon", 0);
		String item_title = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_title");
		int detail_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_detail", 0);
		int backcolor_reference = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.obtabex.marketmanager", "item_backcolor", 0);
		img.setBackgroundResource(img_reference);
		tv_title.setCompoundDrawablesWithIntrinsicBounds(icon_reference, 0, 0, 0);
		tv_title.setText(item_title);
		if (detail_reference != 0) tv_detail.setText(detail_reference);
		layout.setBackgroundColor(backcolor_reference != 0 ? context.getResources().getColor(backcolor_reference) : 0);
	}

}
