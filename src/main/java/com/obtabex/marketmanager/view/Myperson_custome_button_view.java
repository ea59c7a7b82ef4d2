/*
 * A LinearLayout that, when built from XML, adds an image followed by orange centred text, taking
 * their content and its orientation from the MyImageView styleable attributes. The loop acts only
 * on the attributes the XML actually sets, so the image stays empty unless an image attribute is
 * present. The one-argument constructor adds no children.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

public class Myperson_custome_button_view extends LinearLayout{

	private String myText;
	private int buttonImageStyle;
	
	public Myperson_custome_button_view(Context context) {
		super(context);
	}
	
	public Myperson_custome_button_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);  

		ImageView iv = new ImageView(context);

		TextView tv = new TextView(context);
		tv.setTextColor(getResources().getColor(R.color.orange));
		tv.setGravity(Gravity.CENTER);

		// getIndexCount counts only attributes given a value, and getIndex returns each one's
		// position in the styleable, which the cases below match by number.
		int N = ta.getIndexCount();  
		for (int i = 0; i < N; i++) {  
			int attr = ta.getIndex(i);  
			switch (attr) {  
			case 0: // text
				int p1id = ta.getResourceId(0, 0); 
				// A referenced resource is used when there is one; otherwise the literal string is
				// used.
				if(p1id > 0){
					tv.setText(ta.getResources().getText(p1id));
				} else {
					tv.setText(ta.getString(0));
				}  
				break;  


			case 1: // orientation
				// 1 selects horizontal; any other value, including the default 0, selects
				// vertical.
				int o = ta.getInt(1, 0);
				if (o == 1)
					this.setOrientation(LinearLayout.HORIZONTAL);
				else
					this.setOrientation(LinearLayout.VERTICAL);
				break;

			case 2: // image
				int imgid = ta.getResourceId(2, 0);
				// Falls back to the launcher icon when the value is not a resource reference.
				iv.setImageResource(imgid > 0 ? imgid : R.drawable.ic_launcher);
				break;
			default:  
				break; 
			}
		}

		// The image is added first, so it sits left of or above the text.
		this.addView(iv);
		this.addView(tv);

		ta.recycle();  


	}
	
}
