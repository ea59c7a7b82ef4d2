/*
 * Banner page holder for local drawable resources. createView builds one center-cropped ImageView
 * that passes clicks to an optional HolderClick. UpdateUI needs createView to have run first; it
 * records the page position and shows the resource.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class LocalImageHolderView implements Holder<Integer> {
	private ImageView imageView;
	private int position;
	private HolderClick click;
	
	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click!=null)
				{
					click.itemClick(v);
				}
				
			}
		});
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int positions, Integer data) {
		position = positions;
		// Auto-unboxing means a null data value throws here.
		imageView.setImageResource(data);
	}
	
	public int getPosition(){
		return position;
	}
	public void setHolderClick(HolderClick h){
		this.click = h;
	}
	
    public interface HolderClick{
    	void itemClick(View v);
    }
	
	
}
