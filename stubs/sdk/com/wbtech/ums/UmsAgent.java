// Stand-in for the analytics SDK: records events in memory; no network.
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {
	private static String lastEvent = "";

	/** Records an event; the context may be null. */
	public static void onEvent(Context context, String event) {
		lastEvent = event;
	}

	/**
	 * The page tag last recorded, which callers pass on as their "from" value. The app records
	 * no page tags of its own, so this is the last event name ("" before any).
	 */
	public static String getLastPage() {
		return lastEvent;
	}
}
