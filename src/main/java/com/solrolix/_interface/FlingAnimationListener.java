/*
 * Callback receiving x and y steps, then a completion notice.
 */
package com.solrolix._interface;

public interface FlingAnimationListener {
    public void onMove(float x, float y);
    public void onComplete();
}
