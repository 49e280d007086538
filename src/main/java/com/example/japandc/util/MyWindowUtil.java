/*
 * Makes an activity's status bar translucent and returns the system status bar height in pixels,
 * which callers use as top padding.
 */
package com.example.japandc.util;

import android.app.Activity;
import android.view.WindowManager;

public class MyWindowUtil {

	// 状态栏透明化，返回状态栏高度作为顶部偏移
	public static int getTop(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// If the system dimen is not found, the offset is 0.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
