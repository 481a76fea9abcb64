/*
 * Callback told which dialog button was pressed, by its position.
 */
package com.games.snsutils;

public interface SNSDialogListener {
    void onButtonClick(int index);
}
