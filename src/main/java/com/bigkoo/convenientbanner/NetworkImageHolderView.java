/*
 * Banner page holder that loads each page image from a URL with the application's Volley
 * ImageLoader. createView fetches that loader, builds a stretched ImageView that forwards clicks
 * to an optional HolderClick, and bounds the view's size by the screen width. UpdateUI needs
 * createView to have run first; it records the position and starts the request for the URL.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;

public class NetworkImageHolderView implements Holder<String> {
    public   ImageView imageView;
    private DisplayImageOptions option;
    private int position;
    private HolderClick click;
    private ImageLoader imageloader;
    WindowManager wm ;

    public NetworkImageHolderView() {
        option = ImageOption.normalOption;
    }

    public NetworkImageHolderView(DisplayImageOptions imgOption) {
        option=imgOption;
    }

    @Override
    public View createView(Context context) {
        imageloader=TyhcApplication.getImageLoader();
         imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click!=null)
                {
                    click.itemClick(v);
                }
            }
        });
        wm = (WindowManager) context   
                .getSystemService(Context.WINDOW_SERVICE);   
          int  screenWidth = wm.getDefaultDisplay().getWidth();     
          // The height bounds copy the width, so on a 1080 px wide screen the view is at most 1080
          // by 1080 and at least 756 high (1080 × 0.7).
          int  screenheight=screenWidth;   
          imageView.setMaxWidth(screenWidth);
          imageView.setMaxHeight(screenheight);
          imageView.setMinimumHeight((int)(screenheight*0.7));

        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int positions, String data) {
        position = positions;

        // format_picture shows until the response arrives; an error image id of 0 leaves the view
        // as it is on failure.
        imageloader.get(data, ImageLoader.getImageListener(imageView, R.drawable.format_picture, 0));
    	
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
