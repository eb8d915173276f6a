package br.com.zenlato.poker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zenlato.poker.Global;

/**
 * Reads and writes the app's settings in the preferences file Global.PREFS_NAME, the same file
 * the sound managers and the network code read directly.
 */
public class SharedPrefUtils {

	private final SharedPreferences mSettings;

	private SharedPrefUtils(Context context) {
		mSettings = context.getApplicationContext().getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The preferences object is cached by the context, so a new wrapper costs nothing.
	 */
	public static SharedPrefUtils getInstance(Context context) {
		return new SharedPrefUtils(context);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mSettings.getBoolean(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		mSettings.edit().putBoolean(key, value).commit();
	}

	/**
	 * An unset key gives an empty string.
	 */
	public String getString(String key) {
		return mSettings.getString(key, "");
	}

	public void setString(String key, String value) {
		mSettings.edit().putString(key, value).commit();
	}
}
