/*
 * Forwards each candidate point the ZXing decoder reports during scanning to
 * addPossibleResultPoint on the view given at construction.
 */
package com.obtabex.marketmanager.destorymo;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.obtabex.marketmanager.view.DestoryMoView;

public final class DestoryMoResultPointCallback implements ResultPointCallback {

	
	private final DestoryMoView viewfinderView;

	public DestoryMoResultPointCallback(DestoryMoView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
