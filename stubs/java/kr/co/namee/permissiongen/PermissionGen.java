// Stand-in for PermissionGen (kr.co.namee.permissiongen): asks for runtime permissions and calls the @PermissionSuccess / @PermissionFail method of that request code.
package kr.co.namee.permissiongen;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionGen {

	private final Activity activity;
	private int requestCode;
	private String[] permissions;

	private PermissionGen(Activity activity) {
		this.activity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public void request() {
		needPermission(activity, requestCode, permissions);
	}

	public static void needPermission(Activity activity, int requestCode, String... permissions) {
		if (Build.VERSION.SDK_INT < 23) {
			// 安装时已授予
			doSuccess(activity, requestCode);
			return;
		}
		List<String> denied = new ArrayList<String>();
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				denied.add(p);
			}
		}
		if (denied.isEmpty()) {
			doSuccess(activity, requestCode);
		} else {
			activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
		}
	}

	/** 由Activity.onRequestPermissionsResult转来：全部授予则调成功方法，否则调失败方法 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// An empty grantResults array counts as refused here, while PermissionGen itself reports
		// success when no entry in the array is a denial.
		boolean granted = grantResults != null && grantResults.length > 0;
		if (grantResults != null) {
			for (int r : grantResults) {
				if (r != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
		}
		if (granted) {
			doSuccess(activity, requestCode);
		} else {
			doFail(activity, requestCode);
		}
	}

	private static void doSuccess(Object target, int requestCode) {
		invoke(target, PermissionSuccess.class, requestCode);
	}

	private static void doFail(Object target, int requestCode) {
		invoke(target, PermissionFail.class, requestCode);
	}

	private static void invoke(Object target, Class<? extends Annotation> kind, int requestCode) {
		for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Method m : type.getDeclaredMethods()) {
				Annotation a = m.getAnnotation(kind);
				if (a == null) {
					continue;
				}
				int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
						: ((PermissionFail) a).requestCode();
				if (code != requestCode) {
					continue;
				}
				try {
					m.setAccessible(true);
					m.invoke(target);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					// Whatever the annotated method throws is thrown on to the caller here;
					// PermissionGen itself prints such exceptions and carries on.
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					throw new RuntimeException(cause);
				}
				return;
			}
		}
	}
}
