/*
 * Static text helpers with no shared state: SHA-1 hashing, date parsing in two fixed forms,
 * English plurals, and lookup in a string array that ignores the spaces around each element.
 */
package com.games.snsutils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SNSStringUtil {

	// Lower-case hex SHA-1 of the UTF-8 text: 40 characters.
	public static String SHA1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return MD5Util.bufferToHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// Any failure gives the empty string instead of an exception, so callers get a string
			// either way.
			return "";
		}
	}

	// "yyyy-MM-dd HH:mm", the date form getTimeForValue reads, or just "yyyy-MM-dd"; null when neither fits.
	public static Date convertStringToDate(String text) {
		if (text == null)
			return null;
		// The longer form is tried first, because text with a time fails the date-only form's
		// strict check less reliably; text without a time fails the first form and falls through
		// to the second.
		String[] formats = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String format : formats) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
				// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
				// them into the next year.
				df.setLenient(false);
				return df.parse(text.trim());
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static String getPluralWord(String word, int count) {
		// A count of 1, 0 or a negative number keeps the word as given.
		if (word == null || count <= 1 || word.length() == 0)
			return word;
		// For example, "box" becomes "boxes" and "church" becomes "churches".
		if (word.endsWith("s") || word.endsWith("x") || word.endsWith("ch") || word.endsWith("sh"))
			return word + "es";
		// A consonant before the final y turns "city" into "cities", while "day" falls through and
		// becomes "days".
		if (word.endsWith("y") && word.length() > 1 && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0)
			return word.substring(0, word.length() - 1) + "ies";
		return word + "s";
	}

	public static boolean stringArrayExists(String[] array, String text) {
		if (array == null || text == null)
			return false;
		for (String item : array) {
			// Only the array elements are trimmed, so text with its own spaces around it never
			// matches.
			if (text.equals(item.trim()))
				return true;
		}
		return false;
	}
}
