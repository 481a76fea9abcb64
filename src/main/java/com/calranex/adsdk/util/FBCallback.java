/*
 * Receives the outcome of a Facebook login or share: plain success, or failure with a message.
 */
package com.calranex.adsdk.util;

public interface FBCallback {
    void onSucceed();

    void onFail(String error);
}
