package com.obtabex.marketmanager.utils;

import com.solrolix.widget.GestureImageView;

/**
 * This is a frame-stepped motion on a GestureImageView. Returning false tells the caller to stop
 * stepping.
 */
public interface Animation {

	/**
	 * Update by the given DT and return false if the animation is over.
	 *
	 * @param dt the DT in milliseconds
	 * @return true while the animation should continue
	 */
	public boolean update(GestureImageView view, long dt);

}
