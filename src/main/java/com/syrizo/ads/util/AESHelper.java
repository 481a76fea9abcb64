/*
 * Encrypts and decrypts with AES in CBC mode, using a password string's UTF-8 bytes directly as
 * the key and the fixed IV from getIV. The string methods wrap the byte methods: encrypt turns
 * text into Base64 and then URL-encodes it, and decrypt turns Base64 back into UTF-8 text. The
 * byte methods print the stack trace and return null on any failure. The hex helpers convert
 * between bytes and uppercase hex text.
 */
package com.syrizo.ads.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private static final String CipherMode = "AES/CBC/ZeroBytePadding";

    /**
     * The password bytes become the key unchanged, so they must be 16, 24 or 32 bytes long;
     * otherwise Cipher.init throws and the calling method returns null.
     */
    private static SecretKeySpec createKey(String password) throws UnsupportedEncodingException {
        byte[] data = null;
        data = password.getBytes("UTF-8");
        SecretKeySpec secretKeySpec = new SecretKeySpec(data, "AES");
        return secretKeySpec;
    }

    public static byte[] encrypt(byte[] content, String password) {
        try {
            SecretKeySpec secretKeySpec = createKey(password);
            System.out.println(secretKeySpec);
            Cipher cipher = Cipher.getInstance(CipherMode);
            IvParameterSpec iv = new IvParameterSpec(getIV());
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            // ZeroBytePadding fills the last block with zero bytes up to a multiple of 16, so the
            // output length rounds up; for example, 20 bytes in gives 32 bytes out.
            byte[] data = cipher.doFinal(content);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sixteen bytes because a CBC IV must match the AES block size; encryption and decryption use
     * the same IV.
     */
    static byte[] getIV() {
        String iv = "0000000000000000"; //IV length: must be 16 bytes long
        return iv.getBytes();
    }

    public static String encrypt(String content, String password) {
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] result = encrypt(data, password);

        // Base64.DEFAULT wraps lines, so all whitespace is removed first. URL encoding then
        // escapes '+', '/' and '=' for use in a query string.
        String r = Base64.encodeToString(result, Base64.DEFAULT).replaceAll("\\s*", "");
        Slog.i("AES Encrypt Param = " + r);
        return URLEncoder.encode(r);
    }

    public static byte[] decrypt(byte[] content, String password) {
        try {
            SecretKeySpec secretKeySpec = createKey(password);
            Cipher cipher = Cipher.getInstance(CipherMode);
            IvParameterSpec iv = new IvParameterSpec(getIV());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects plain Base64 as it was before URL encoding, and returns null when decryption fails.
     */
    public static String decrypt(String content, String password) {
        byte[] data = null;
        try {
            data = Base64.decode(content, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] result = decrypt(data, password);
        if (result == null) {
            return null;
        }
        String resultString = null;
        try {
            resultString = new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultString;
    }


    /**
     * Masking with 0xFF turns negative bytes into 0–255, and the leading zero keeps two digits per
     * byte; for example, bytes {5, -1} give "05ff", returned as "05FF".
     */
    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        String tmp = "";
        for (int i = 0; i < b.length; i++) {
            tmp = Integer.toHexString(0xFF & b[i]);
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();
    }


    /**
     * Reads two hex digits per byte in either case. Input shorter than two characters gives an
     * empty array, and an odd trailing digit is dropped, so "0aF" yields {0x0a}. A non-hex pair
     * makes Integer.parseInt throw.
     */
    private static byte[] hex2byte(String ascString) {
        if (ascString == null || ascString.length() < 2) {
            return new byte[0];
        }
        ascString = ascString.toLowerCase();

        byte[] result = new byte[ascString.length() / 2];

        for (int i = 0; i < result.length; i++) {
            String temp = ascString.substring(i * 2, i * 2 + 2);
            int v = Integer.parseInt(temp, 16) & 0xff;
            result[i] = (byte) v;
        }
        return result;
    }

}
