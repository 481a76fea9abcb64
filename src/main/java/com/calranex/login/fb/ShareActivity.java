/*
 * Shows a Facebook share dialog for the JSON share content passed by start and reports the outcome
 * to a static FBCallback. onCreate sets up the dialog and its callback, and fails at once if no
 * valid token exists. It then parses the content and branches on the mode. Link mode builds
 * ShareLinkContent directly. Picture mode fills the share_wrap layout with the app icon, name,
 * title and description, captures it as a bitmap after a delay, and shares it as a photo. The
 * dialog's result returns through onActivityResult, which forwards it to callbackManager and then
 * always finishes the activity.
 */
package com.calranex.login.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.calranex.ads.R;
import com.calranex.adsdk.util.FBCallback;
import com.calranex.adsdk.util.FaceBookUtil;
import com.syrizo.ads.util.JsonUtil;
import com.syrizo.ads.util.Slog;

import org.json.JSONObject;

public class ShareActivity extends Activity {
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Static and replaced by each start call; every outcome path below reports through it.
     */
    private static FBCallback shareCallback;
    private View shareWrapView;

    public static void start(Context context, String shareContent, int mode, FBCallback callback) {
        shareCallback = callback;
        Intent intent = new Intent(context, ShareActivity.class);
        // share_mode is 1 for a link and 0 for a picture; the default of -1 read in onCreate
        // matches neither branch.
        intent.putExtra("share_mode", mode);
        intent.putExtra("share_content", shareContent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The title, des, url and picture keys are all optional; e.g. {"title":"Hi","url":"abc"} sets
     * the title, but because the url lacks http it is replaced by the app's store page.
     */
    private void shareLink(JSONObject shareContent) {
        try {
            ShareLinkContent.Builder build = new ShareLinkContent.Builder();
            if (shareContent.has("title")) {
                build.setContentTitle(shareContent.getString("title"));
            }
            if (shareContent.has("des")) {
                build.setContentDescription(shareContent.getString("des"));
            }
            String contentUrl = JsonUtil.getString(shareContent, "url");
            Slog.i("facebook share url = " + contentUrl);
            if (shareContent.has("url")) {
                build.setContentUrl(Uri.parse(shareContent.getString("url")));
            }
            if (shareContent.has("picture")) {
                build.setImageUrl(Uri.parse(shareContent.getString("picture")));
            }
            boolean isBad = contentUrl == null || contentUrl.length() == 0 ||
                    !contentUrl.toLowerCase().contains("http");
            if (isBad) {
                String packageName = getPackageName();
                // The fallback is this app's own Play Store listing, built from its package name.
                String appUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                build.setContentUrl(Uri.parse(appUrl));
            }
            ShareLinkContent content = build.build();
            // When the dialog can't show link content, the caller is told and the activity closes.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // AUTOMATIC lets the SDK pick how the dialog is presented; the result later
                // arrives through onActivityResult.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            } else {
                shareCallback.onFail("can not show link");
                finish();
            }
        } catch (Exception e) {
            // A bad JSON value or Uri reports failure and closes the activity.
            shareCallback.onFail(e.toString());
            FaceBookUtil.log(e.toString());
            finish();
        }
    }

    /**
     * Returns null if the icon lookup throws, and onCreate passes that null to setImageDrawable.
     */
    public Drawable getAppIcon() {
        PackageManager packageManager = getPackageManager();
        Drawable icon = null;
        try {
            icon = packageManager.getApplicationIcon(getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Returns the empty string when the package lookup fails; the label CharSequence is cast to
     * String.
     */
    public String getAppName() {
        String result = "";
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            if (applicationInfo != null) {
                result = (String) packageManager.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the CallbackManager and ShareDialog that shareLink, sharePhoto and onActivityResult
     * depend on, then checks the login.
     */
    private void setupShareDialog() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FaceBookUtil.log("share succeed");
                // These handlers only notify the caller; closing the activity is left to
                // onActivityResult.
                shareCallback.onSucceed();
            }

            @Override
            public void onCancel() {
                FaceBookUtil.log("share onCancel");
                shareCallback.onFail("onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                FaceBookUtil.log("share error " + e.toString());
                shareCallback.onFail(e.toString());
            }
        });
        // Calling finish here makes isFinishing true in onCreate, which then returns before
        // parsing, so "no login" is the only failure reported.
        if (!FaceBookUtil.isLogin()) {
            shareCallback.onFail("no login");
            finish();
        }
    }

    private void sharePhoto() {
        // wait 500 ms for the layout before capturing it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Captures the share_wrap view that onCreate filled in; the bitmap is that view's
                // drawing cache.
                Bitmap shareBitmap = FaceBookUtil.saveCapturedImageToSdCard(shareWrapView);
                try {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(shareBitmap)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    // A photo that can't be shown, or an exception while building or showing it, is
                    // reported to the caller and closes the activity.
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        // The default mode is used; the dialog's result comes back through
                        // onActivityResult.
                        shareDialog.show(content);
                    } else {
                        FaceBookUtil.log("can not show photo");
                        shareCallback.onFail("can not show photo");
                        finish();
                    }
                } catch (Exception ex) {
                    shareCallback.onFail(ex.toString());
                    finish();
                }
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is null only if setupShareDialog never ran; once any result arrives, the
        // activity finishes either way.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain share_wrap, icon, title and des, which are looked up right
        // after.
        setContentView(R.layout.sirad_share);
        shareWrapView = findViewById(R.id.share_wrap);
        ImageView imageView = (ImageView) findViewById(R.id.icon);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView desView = (TextView) findViewById(R.id.des);
        // init share layout
        imageView.setImageDrawable(getAppIcon());
        JSONObject shareContent = null;
        try {
            setupShareDialog();
            if (isFinishing()) {
                return;
            }
            // A parse failure jumps to the catch and leaves shareContent null, which is reported
            // below.
            shareContent = new JSONObject(getIntent().getStringExtra("share_content"));
            int mode = getIntent().getIntExtra("share_mode", -1);
            // Link mode returns right away; shareLink reports its own failures and finishes the
            // activity.
            if (mode == FaceBookUtil.MODE_LINK_ONLY) {
                shareLink(shareContent);
                return;
            } else if (mode == FaceBookUtil.MODE_PICTURE_ONLY) {
                shareWrapView.setVisibility(View.VISIBLE);
                String name = getAppName();
                if (shareContent.has("title"))
                    name += "<br><br><small>" + shareContent.getString("title") + "</small>";
                titleView.setText(Html.fromHtml(name));
                // description text
                if (shareContent.has("des")) {
                    desView.setText(Html.fromHtml(shareContent.getString("des")));
                }
                // The picture result comes from the delayed task in sharePhoto; shareContent stays
                // non-null, so nothing is reported here.
                sharePhoto();
            }
        } catch (Exception e) {
            // Any exception from setup, parsing or the picture branch ends up here.
            shareContent = null;
        }
        // Null here means an exception was caught above. finish only takes effect after onCreate
        // returns, so the callback after it still runs.
        if (shareContent == null) {
            finish();
            shareCallback.onFail("share_content = null");
        }
    }


}
