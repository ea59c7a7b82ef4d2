/*
 * Single-method callback receiving an x and y position as movement proceeds.
 */
package com.solrolix._interface;

public interface MoveAnimationListener {
    public void onMove(float x, float y);
}
