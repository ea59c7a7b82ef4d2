/*
 * Contract for a pull-to-zoom container over a root view of type T, exposing its header and zoom
 * views, mode flags, zoom state and styled-attribute setup.
 */
package com.obtabex.marketmanager.view;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

	public T getPullRootView();

	public View getHeaderView();

	public View getZoomView();

	public boolean isParallax();

	public boolean isHideHeader();

	public boolean isPullToZoomEnabled();

	public boolean isZooming();

	public void handleStyledAttributes(TypedArray typedArray);

}
