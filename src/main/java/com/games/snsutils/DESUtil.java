package com.games.snsutils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil {

	// Triple DES (ECB, PKCS5 padding) with a 24-byte key; null on failure.
	public static byte[] DEC3decrypt(byte[] data, byte[] key) {
		try {
			// ECB takes no iv, and a key of the wrong length makes init throw, so this returns
			// null.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	// DES in CBC mode with PKCS5 padding: an 8-byte key and an 8-byte iv; null on failure.
	public static byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv) {
		return cbc(Cipher.DECRYPT_MODE, data, key, iv);
	}

	/**
	 * Same key and iv rules as CBCDecrypt, and null on failure.
	 */
	public static byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) {
		return cbc(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	private static byte[] cbc(int mode, byte[] data, byte[] key, byte[] iv) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The key must be 8 bytes and the iv 8 bytes; other lengths throw, and the method
			// returns null.
			cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
