// Stand-in for the billing SDK's key-value store: real, on SharedPreferences "sp_core" of the app.
package com.sp.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.BaseApplication;

public class PreferenceStore {
	/** Where the SDK's MiGu member screen keeps the member id. */
	private static final String MIGU_ID = "miguId";
	private static PreferenceStore instance;

	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences("sp_core", Context.MODE_PRIVATE);
	}

	public void put(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public void put(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	/** The stored MiGu member id, "" when there is none. */
	public String getStoredString() {
		return prefs().getString(MIGU_ID, "");
	}
}
