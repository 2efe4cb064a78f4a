package com.lemon.util;

/**
 * The one SharedPreferences file of the app: settings, consent ("ysxy") and purchase flags.
 */
public class AppPrefs {
	public static final String PREFS = "chinachess";
}
