// Stand-in for the Facebook SDK: login starts the (absent) Facebook login screen for a result and
// completes when that result reaches CallbackManager.onActivityResult. It succeeds, with the
// current token, only when the result is RESULT_OK and the caller has set a current AccessToken;
// otherwise it is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static LoginManager instance = null;
    private Set<String> requestedPermissions = new HashSet<String>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_OK && token != null) {
                    // Reports the requested permissions as granted; the SDK reports those the user
                    // actually granted.
                    callback.onSuccess(new LoginResult(token, requestedPermissions));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new HashSet<String>(permissions);
        Intent intent = new Intent();
        intent.setClassName(activity, "com.facebook.FacebookActivity");
        intent.setAction("com.facebook.login.LOGIN");
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
