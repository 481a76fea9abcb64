/*
 * Finds a child view by resource name, resolving the id through ResUtil and casting to the
 * caller's type; returns null when nothing matches.
 */
package com.syrizo.ads.util;

import android.view.View;

public class ViewUtil {

    public static <T> T findView(View view, String id) {
        T target = (T) view.findViewById(ResUtil.getInstance(view.getContext()).id(id));
        if (target != null)
            return target;
        return null;
    }

}
