// Stand-in for the JPush SDK's JPushInterface.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * There is no push service here; the alias and tags set for this device are kept, the rest does
 * nothing.
 */
public class JPushInterface {

	private static String alias;
	private static Set<String> tags = new HashSet<String>();

	/**
	 * Empty here, while the JPush SDK's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
