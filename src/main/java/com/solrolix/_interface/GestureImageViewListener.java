/*
 * Callback receiving touch and position coordinates and a scale factor.
 */
package com.solrolix._interface;

public interface GestureImageViewListener {
    public void onTouch(float x, float y);
    public void onPosition(float x, float y);
    public void onScale(float scale);
}
