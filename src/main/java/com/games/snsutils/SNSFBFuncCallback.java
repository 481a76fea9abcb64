/*
 * Callback receiving an info object and an extra object on completion.
 */
package com.games.snsutils;

public interface SNSFBFuncCallback {
    public void onFuncCompleted(Object info, Object extra);
}
