/*
 * Receives payment verification outcomes, each tagged with transaction info.
 */
package com.games.snsutils;

public interface SNSPaymentSendListener {
    void onVerifySuccess(boolean success, String transactionInfo);
    void onVerifyFailed(String transactionInfo);
}
