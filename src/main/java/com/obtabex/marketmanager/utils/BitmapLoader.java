/*
 * Blurs a bitmap with two one-dimensional box passes. doBlur reads the pixels into an array, blurs
 * the rows into a temp array, then blurs the columns back and writes them to the bitmap.
 */
package com.obtabex.marketmanager.utils;

import android.graphics.Bitmap;

/** 图片处理：模糊 */
public class BitmapLoader {

	private static final int RADIUS = 8;

	/**
	 * 把图片模糊（横向、纵向各做一次方框模糊，半径 8 像素）。canReuseInBitmap 为 true 且原图可改时
	 * 直接改原图，否则改它的副本。
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			// The copy is ARGB_8888 and mutable because setPixels needs a writable bitmap.
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == 0 || h == 0) {
			return bitmap;
		}
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blur(pix, tmp, w, h, 1, w);
		// The second pass swaps roles: each of the w columns has h pixels w apart, and the columns
		// start 1 apart.
		blur(tmp, pix, h, w, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向做方框模糊：lines 行，每行 len 个像素，step 是行内相邻像素的下标差，
	 * lineStep 是相邻两行起点的下标差。
	 */
	private static void blur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				int from = Math.max(0, i - RADIUS);
				// Near an edge the window is clipped, e.g. i = 0 averages 9 pixels instead of 17.
				int to = Math.min(len - 1, i + RADIUS);
				for (int k = from; k <= to; k++) {
					int c = in[start + k * step];
					a += (c >>> 24) & 0xff;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each channel is averaged separately; the sums stay at most 17 × 255, and each
				// average fits its byte.
				out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
