/*
 * Callback that hands the signature pad's bitmap, typed as Object, back to the caller.
 */
package com.obtabex.marketmanager.view;

public interface DialogListener {
	
	public void refreshActivity(Object object);
}
