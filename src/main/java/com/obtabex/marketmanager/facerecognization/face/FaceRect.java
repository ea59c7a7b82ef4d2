/*
 * Holds one detected face as a bounding rectangle, key points and a confidence score, plus the raw
 * rectangle and key points as detected.
 */
package com.obtabex.marketmanager.facerecognization.face;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {
    /**
     * 人脸矩形框
     */
    public Rect bound;

    /**
     * 人脸关键点
     */
    public Point[] point;

    /**
     * 置信度
     */
    public float score;

    /**
     * 检测到的原始人脸矩形框
     */
    public Rect raw_bound;

    /**
     * 检测到的原始人脸关键点
     */
    public Point[] raw_point;

    /**
     * Both rectangles start empty, so callers can fill them in place. Point, raw_point and score
     * keep their defaults until they are assigned.
     */
    public FaceRect() {
        bound = new Rect();
        raw_bound = new Rect();
    }

    @Override
    public String toString() {
        // Only bound is printed. Score, points and the raw values are left out.
        return bound.toString();
    }
}
