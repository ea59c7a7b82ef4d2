package com.obtabex.marketmanager.utils;

import com.solrolix._interface.FlingAnimationListener;
import com.solrolix.widget.GestureImageView;

public class FlingAnimation implements Animation {
	/**
	 * The decay applies once per update call, whatever dt is. For example, 1000 px/s falls to 950
	 * after one step and to about 599 after ten.
	 */
	private float factor = 0.95f;

	private float threshold = 10.0f;

	private float velocityX;

	private float velocityY;

	private FlingAnimationListener listener;

	/**
	 * Update by the given DT and return false if the animation is over.
	 * 
	 * @param dt
	 *            the DT in milliseconds
	 * @return true while the animation should continue
	 */
	public boolean update(GestureImageView view, long dt) {
		// At 1000 px/s, a 16 ms frame moves 16 px.
		float seconds = (float) dt / 1000.0f;

		// The move uses the speed from before this step's decay.
		float dx = velocityX * seconds;
		float dy = velocityY * seconds;

		velocityX *= factor;
		velocityY *= factor;

		// This stays true while either axis exceeds the threshold. Once both axes drop to 10
		// or below, the listener gets onComplete after its final onMove, and false is returned.
		boolean isComplete = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(dx, dy);
			if (!isComplete) {
				listener.onComplete();
			}
		}

		return isComplete;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
