/*
 * Hosts a blank activity that runs a Facebook read-permission login for public_profile and relays
 * the outcome to the FBCallback stored by start. onCreate initializes the SDK, logs the signing
 * key hashes, registers a login callback and a profile tracker, and then starts the login. The
 * SDK's result comes back through onActivityResult into callbackManager, which fires success,
 * cancel or error. Each of these three outcomes calls the stored callback once and finishes the
 * activity. The callback field is static, so all instances share it and a later start call
 * replaces it.
 */
package com.calranex.login.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calranex.adsdk.util.FBCallback;
import com.calranex.adsdk.util.FaceBookUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    CallbackManager callbackManager;
    ProfileTracker profileTracker;
    /**
     * Set by start before the activity launches; the login callbacks in onCreate dereference it,
     * so it must be non-null by the time a result arrives.
     */
    private static FBCallback loginCallback;

    public static void start(Context context, FBCallback callback) {
        loginCallback = callback;
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets start be called with a non-activity Context, such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate, the key hash form Facebook login
     * checks. A failed package lookup or digest is only logged and does not stop the login.
     */
    private void printKeyHash() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT.
                String keyHash = Base64.encodeToString(md.digest(), 0);
                FaceBookUtil.log("facebook login KeyHash:" + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            FaceBookUtil.log("KeyHash:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            FaceBookUtil.log("KeyHash:" + e.toString());
        }
    }

    public void startLogin() {
        FaceBookUtil.log("facebook Login start " + LoginActivity.this.getClass().getSimpleName());
        // The outcome is delivered to the callback registered in onCreate, through
        // onActivityResult, not as a return value.
        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
    }

    /**
     * Runs on login success and on each profile change; it reads the current profile and token and
     * does nothing when either is null.
     */
    public void reportProfile() {
        FaceBookUtil.log("facebook Login succeed");
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isOk = profile != null & (accessToken != null);
        if (isOk) {
            String token = accessToken.getToken();
            String id = profile.getId();
            String name = profile.getName();
            String picture = profile.getProfilePictureUri(64, 64).toString();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token);
                jsonObject.put("id", id);
                jsonObject.put("name", name);
                jsonObject.put("picture", picture);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FaceBookUtil.log("facebook Login onActivityResult" + requestCode);
        // This forwarding is what fires onSuccess, onCancel or onError; callbackManager is created
        // in onCreate before the login starts.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout view = new LinearLayout(this);
        setContentView(view);
        // The SDK is initialized before CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(this);
        printKeyHash();
        callbackManager = CallbackManager.Factory.create();
        // Registration must happen before startLogin so the login result has a receiver.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        FaceBookUtil.log("onSuccess ");
                        reportProfile();
                        // Success reads the profile first, then notifies the caller, then closes
                        // this blank activity.
                        loginCallback.onSucceed();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        FaceBookUtil.log("facebook Login cancel");
                        loginCallback.onFail("facebook Login cancel");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        FaceBookUtil.log("facebook Login error " + e.toString());
                        loginCallback.onFail("facebook Login error " + e.toString());
                        finish();
                    }
                });
        // Any profile change while this activity lives runs reportProfile again; the tracker is
        // stopped in onDestroy.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                FaceBookUtil.log("facebook Login onCurrentProfileChanged");
                reportProfile();
            }
        };
        // Login starts at once, so this activity shows only an empty LinearLayout behind the
        // Facebook login UI.
        startLogin();
    }

    @Override
    protected void onDestroy() {
        // Stopping here keeps the tracker from outliving the activity.
        profileTracker.stopTracking();
        super.onDestroy();
    }
}
