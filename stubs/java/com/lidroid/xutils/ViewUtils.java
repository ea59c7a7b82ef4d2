// Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: fills @ViewInject fields by id and binds @OnClick / @OnRadioGroupCheckedChange methods, by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

public class ViewUtils {

	private ViewUtils() {
	}

	/** 注入Activity自己的字段和方法，控件从它的内容视图里找 */
	public static void inject(Activity activity) {
		// A @ContentView annotation on the activity is not read here; xUtils' ViewUtils sets the
		// layout from it before finding views.
		injectObject(activity, activity, null);
	}

	/** 注入View自己的字段和方法 */
	public static void inject(View view) {
		injectObject(view, null, view);
	}

	/** 注入handler(Fragment、页面等)的字段和方法，控件从root里找 */
	public static void inject(Object handler, View root) {
		injectObject(handler, null, root);
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void injectObject(final Object handler, Activity activity, View root) {
		// 从具体类往上，到框架类为止
		for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				// A view that is not found still sets the field, to null, in this stub; xUtils
				// leaves the field unchanged then.
				View view = find(activity, root, inject.value());
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					// Injection failures are thrown here; xUtils' ViewUtils logs them and goes on.
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					// 控件类型和字段类型不符
					throw new RuntimeException("ViewInject " + type.getName() + "." + field.getName() + ": " + e.getMessage(), e);
				}
			}
			for (final Method method : type.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View view = find(activity, root, id);
						if (view != null) {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									invoke(method, handler, v);
								}
							});
						}
					}
				}
				OnRadioGroupCheckedChange onChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
				if (onChecked != null) {
					method.setAccessible(true);
					for (int id : onChecked.value()) {
						View view = find(activity, root, id);
						if (view instanceof RadioGroup) {
							((RadioGroup) view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									invoke(method, handler, group, checkedId);
								}
							});
						}
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> type) {
		String name = type.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}

	private static void invoke(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
