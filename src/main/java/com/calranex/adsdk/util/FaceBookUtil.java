/*
 * Static helpers around the Facebook SDK session. They check for an unexpired access token and
 * hand login and share requests to LoginActivity and ShareActivity along with a callback. They
 * also render views into bitmaps and serialize the current profile and token to JSON. login calls
 * the callback straight away when a valid token already exists, so the login activity is started
 * only when needed. All logging goes through log, which adds a fixed prefix.
 */
package com.calranex.adsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.calranex.login.fb.LoginActivity;
import com.calranex.login.fb.ShareActivity;
import com.syrizo.ads.util.Slog;

import org.json.JSONObject;

public class FaceBookUtil {
    // 标准分享
    public static final int MODE_LINK_ONLY = 1;
    // 截屏分享
    public static final int MODE_PICTURE_ONLY = 0;

    // true when an unexpired access token exists
    public static boolean isLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLogin = accessToken != null && !accessToken.isExpired();
        log("is login = " + isLogin);
        return isLogin;
    }

    // login unless already logged in
    public static void login(Context context, FBCallback callback) {
        // With a valid token, onSucceed runs synchronously on the caller's thread; otherwise the
        // result arrives later from LoginActivity's callbacks.
        if (isLogin()) {
            callback.onSucceed();
        } else {
            LoginActivity.start(context, callback);
        }
    }

    public static void share(Context context, String content, int mode, FBCallback callback) {
        // The mode is not checked here; ShareActivity acts only on MODE_LINK_ONLY or
        // MODE_PICTURE_ONLY, and content must be JSON text it can parse.
        ShareActivity.start(context, content, mode, callback);
    }

    // share screen shot
    public static Bitmap saveCapturedImageToSdCard(View view) {
        // Nothing is written to storage: the result is the view's drawing cache, and the cache is
        // left enabled afterwards.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    // share WebView
    public static Bitmap saveFull(WebView webView) {
        // Both specs are UNSPECIFIED so the WebView measures to its full content size rather than
        // its on-screen bounds; layout then applies that size so draw covers the whole page.
        webView.measure(View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        // The bitmap takes the measured size, e.g. a 1080x5000 measurement gives a 1080x5000
        // ARGB_8888 bitmap of 1080*5000*4 = 21,600,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int height = bitmap.getHeight();
        canvas.drawBitmap(bitmap, 0, height, paint);
        // Renders the laid-out page through the canvas into the returned bitmap.
        webView.draw(canvas);
        return bitmap;
    }

    public static String getProfile(Context context) {
        String data = "";
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Unlike isLogin, this only checks for a token and not whether it has expired, so the JSON
        // can carry an expired token.
        boolean isLogin = accessToken != null;
        boolean hasProfileAndToken = profile != null & isLogin;
        if (hasProfileAndToken) {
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
                data = jsonObject.toString();
                // the access token is left out of the log
                log("profile : " + id);
            } catch (Exception e) {
                log(e.toString());
            }
        }
        // An empty string when either the profile or the token is missing, or when a JSON put
        // throws.
        return data;
    }

    public static void log(String msg) {
        Slog.d("facebook login : " + msg);
    }
}
