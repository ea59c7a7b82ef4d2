/*
 * Exposes the app's JPUSH_MESSAGE custom permission name as a string constant.
 */
package com.obtabex.marketmanager;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.obtabex.marketmanager.permission.JPUSH_MESSAGE";
	}
}
