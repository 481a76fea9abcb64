/*
 * Callback pair for an HTTP request, receiving either the response string or the exception.
 */
package com.games.snsutils;

public interface SNSHttpListener {

    public void onSuccess(String responseStr);

    public void  onFailure(Exception ex);
}
