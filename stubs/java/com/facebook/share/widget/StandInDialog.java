// Part of the Facebook SDK stand-in: a dialog starts the (absent) Facebook screen for a result
// and reports to its registered callback when that result reaches
// CallbackManager.onActivityResult: RESULT_OK with a signed-in user is a success, RESULT_OK
// without one an error, anything else a cancel. As in the SDK, a result reaches only the dialog
// whose show() started that screen, whichever CallbackManagers it is forwarded to.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

abstract class StandInDialog<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private static StandInDialog<?, ?> started = null;
    private CONTENT shownContent = null;

    StandInDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    abstract RESULT resultFor(CONTENT content, AccessToken token);

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).register(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (started != StandInDialog.this) {
                    return;
                }
                started = null;
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (token == null) {
                    callback.onError(new FacebookException("No signed-in Facebook user"));
                } else {
                    callback.onSuccess(resultFor(shownContent, token));
                }
            }
        });
    }

    public void show(CONTENT content) {
        shownContent = content;
        started = this;
        Intent intent = new Intent();
        intent.setClassName(activity, "com.facebook.FacebookActivity");
        intent.setAction(getClass().getName());
        activity.startActivityForResult(intent, requestCode);
    }
}
