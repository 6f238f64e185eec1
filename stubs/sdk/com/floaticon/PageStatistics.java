// Stand-in for the page statistics SDK: logs page starts and resumes; no network.
package com.floaticon;

import android.app.Activity;
import android.util.Log;

public class PageStatistics {
	private static final String TAG = "PageStatistics";

	public static void start(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	public static void pageResume(Activity activity, String page) {
		Log.d(TAG, "resume " + activity.getClass().getSimpleName() + " " + page);
	}
}
