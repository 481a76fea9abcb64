/*
 * Lazily created singleton that exposes four native methods: one returns key bytes, two hash
 * strings, and one checks a nonce against a signature.
 */
package com.games.snsutils;

public class SNSJNIHelper {
    private static SNSJNIHelper helper = null;

    public static SNSJNIHelper getHelper(){
        if(SNSJNIHelper.helper == null)
            SNSJNIHelper.helper = new SNSJNIHelper();
        return SNSJNIHelper.helper;
    }

    public native byte[] getDESKeyString();

    public native String getHashOfString(String source);

    public native String getHashOfStringCommon(String source);

    public native boolean checkNonce(String nonce, String sign);
}
