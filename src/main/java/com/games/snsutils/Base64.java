package com.games.snsutils;

public class Base64 {

	// Standard Base64; line breaks and other whitespace are skipped.
	public static byte[] decode(byte[] source) throws Base64DecoderException {
		try {
			// The MIME decoder skips characters outside the alphabet, such as line breaks.
			return java.util.Base64.getMimeDecoder().decode(source);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
