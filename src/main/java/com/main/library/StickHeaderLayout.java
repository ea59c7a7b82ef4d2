/*
 * Abstract RelativeLayout base whose one constructor passes the context and attribute set straight
 * to RelativeLayout.
 */
package com.main.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class StickHeaderLayout extends RelativeLayout {

    public StickHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
