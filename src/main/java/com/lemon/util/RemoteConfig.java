package com.lemon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.chess.MMUApplication;

/**
 * Remote settings, read from the private file where a fetched config is cached. A key that is
 * absent gives the caller's default.
 */
public class RemoteConfig {
	private final SharedPreferences cache;

	private RemoteConfig(Context context) {
		cache = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
	}

	/**
	 * Android keeps one SharedPreferences per file, so each call reads the same cache.
	 */
	public static RemoteConfig getInstance() {
		return new RemoteConfig(MMUApplication.getInstance());
	}

	public String getString(String key, String def) {
		return cache.getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return cache.getBoolean(key, def);
	}
}
