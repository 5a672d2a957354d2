package com.talmevan.ddjy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

public class StringUtil {

	/**
	 * The upper-case first letter of a name, for a Chinese character the initial of its pinyin;
	 * "#" when the name starts with anything else.
	 */
	public static String getFirstLetter(String name) {
		// A null or blank name gets "#" before any pinyin lookup.
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		char first = name.trim().charAt(0);
		// pinyin4j gives null for a character with no pinyin, so the character itself goes on to
		// the check below.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			// Only the first reading counts for a character with several.
			first = pinyin[0].charAt(0);
		}
		// ENGLISH keeps the mapping locale-independent, so "i" becomes "I" even where the default
		// locale maps it otherwise.
		String letter = String.valueOf(first).toUpperCase(Locale.ENGLISH);
		// Digits and punctuation fail this, e.g. "3abc" → "#".
		return letter.matches("[A-Z]") ? letter : "#";
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, as the server sends it; 0 when it does not
	 * parse.
	 */
	public static long timetolong(String time) {
		try {
			// A new format per call, since SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			// DateFormat.parse throws this for a null time.
			return 0;
		}
	}

}
