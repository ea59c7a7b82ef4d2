/*
 * Callback receiving a scale with its focus point, then completion.
 */
package com.solrolix._interface;

public interface ZoomAnimationListener {
    public void onZoom(float scale, float focusX, float focusY);
    public void onComplete();
}
