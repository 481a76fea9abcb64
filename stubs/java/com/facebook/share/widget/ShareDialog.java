// Stand-in for the Facebook SDK (see StandInDialog).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.StandInGraph;
import com.facebook.share.Sharer;

public class ShareDialog extends StandInDialog<Object, Sharer.Result> {
    public static final int SHARE_REQUEST_CODE = 64207;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        super(activity, SHARE_REQUEST_CODE);
    }

    /**
     * Always true here; the SDK checks whether that content type can be shown.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(Object content, Mode mode) {
        show(content);
    }

    @Override
    Sharer.Result resultFor(Object content, AccessToken token) {
        return new Sharer.Result(token.getUserId() + "_" + StandInGraph.newRequestId());
    }
}
