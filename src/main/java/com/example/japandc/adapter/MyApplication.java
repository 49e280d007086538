/*
 * Keeps the Application instance in a static field, along with a list of every activity that
 * registered itself, so exit() can finish them all at once.
 */
package com.example.japandc.adapter;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	// 已打开的页面
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are kept, and entries leave the list only through exit().
		activities.add(activity);
	}

	// 退出：关闭所有页面
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
