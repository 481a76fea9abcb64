/*
 * Hashes text to a hex digest: getMD5String encodes the text as UTF-8, digests it, and hands the
 * bytes to bufferToHex; any failure yields an empty string.
 */
package com.games.snsutils;

import java.security.MessageDigest;

public class MD5Util {

	// Lower-case hex MD5 of the UTF-8 text: 32 characters.
	public static String getMD5String(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return bufferToHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	public static String bufferToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two digits, high nibble first; masking with 0xf undoes sign
			// extension, so byte -1 becomes "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
