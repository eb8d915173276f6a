/*
 * Reports whether the device's default locale is Russian by comparing the language's English
 * display name.
 */
package br.com.zenlato.poker.utils;

import java.util.Locale;

public class LanguageUtils {
	public static final String LANGUAGE_RUSSIAN = "russian";

	public static boolean isLanguageRussian() {
		return Locale.getDefault().getDisplayLanguage(Locale.US).equalsIgnoreCase(LANGUAGE_RUSSIAN);
	}

}
