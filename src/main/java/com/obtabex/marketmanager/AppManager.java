/*
 * Keeps a process-wide stack of activities so that any of them, or all but the home screen, can be
 * finished from anywhere. Activities join the stack through addActivity and leave it through
 * finishActivity.
 */
package com.obtabex.marketmanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	/**
	 * Created on the first addActivity; every method treats a null stack as empty.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity，并把它移出堆栈。在 onDestroy 里调用也可以：正在结束的不会再 finish 一次。
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			if (activityStack != null) {
				// Removal comes before finish, so the stack drops the activity even when finish is
				// skipped.
				activityStack.remove(activity);
			}
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		if (activityStack == null) {
			return;
		}
		// Iterates over a copy because finishActivity removes entries from the stack during the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Exact class match: subclasses of cls are neither finished here nor found by
			// hasActivity.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 堆栈里是否有指定类名的Activity
	 */
	public boolean hasActivity(Class<?> cls) {
		if (activityStack == null) {
			return false;
		}
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 回到首页：结束首页（MainActivity）之外的所有Activity
	 */
	public void back2Index() {
		if (activityStack == null) {
			return;
		}
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// instanceof keeps MainActivity and its subclasses; every other activity is finished.
			if (!(activity instanceof MainActivity)) {
				finishActivity(activity);
			}
		}
	}
}
