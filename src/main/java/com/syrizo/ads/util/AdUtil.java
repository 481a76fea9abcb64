/*
 * Null-safe forwarders for OnAdCallback events, a callback that ignores every event, and reWrapAD,
 * which builds a holder for a banner-style ad with a close button sized to the ad. reWrapAD
 * returns the inner frame for the caller to fill. The close button is attached only after that
 * frame has been laid out with a height.
 */
package com.syrizo.ads.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrizo.ads.platforms.base.OnAdCallback;

public class AdUtil  {

    /**
     * Each call helper does nothing when the callback is null, so callers can pass a callback that
     * was never set.
     */
    public static void callAdShow(OnAdCallback callback) {
        if (callback != null) {
            callback.onAdShow();
        }
    }

    public static void callAdClick(OnAdCallback callback) {
        if (callback != null) {
            callback.onAdClick();
        }
    }

    public static void callAdClosed(OnAdCallback callback) {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    public static void callAdFailedToLoad(OnAdCallback callback,String code) {
        if (callback != null) {
            callback.onAdFailedToLoad(code);
        }
    }

    public static void callAdLoaded(OnAdCallback callback) {
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    public static void callVideoStart(OnAdCallback callback) {
        if (callback != null) {
            callback.onVideoStart();
        }
    }

    public static void callVideoCompleted(OnAdCallback callback, boolean completed) {
        if (callback != null) {
            callback.onVideoFinish(completed);
        }
    }

    /**
     * The overrides only call the empty base methods, so every event is ignored.
     */
    public static OnAdCallback emptyCallback() {
        return new OnAdCallback() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(String code) {
                super.onAdFailedToLoad(code);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };
    }

    /**
     * Replaces the container's children with wrapLayout, which holds the returned frame.
     * wrapContent picks WRAP_CONTENT instead of MATCH_PARENT for the width; the height is always
     * WRAP_CONTENT.
     */
    public static  ViewGroup reWrapAD(ViewGroup container, final Runnable onClose, boolean wrapContent) {
        container.removeAllViews();
        Context context = container.getContext();
        final FrameLayout wrapLayout = new FrameLayout(context);
        int sz =  ViewGroup.LayoutParams.MATCH_PARENT;
        if (wrapContent) {
            sz = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        wrapLayout.setLayoutParams(new ViewGroup.LayoutParams(sz, ViewGroup.LayoutParams.WRAP_CONTENT));
        final FrameLayout frameLayoutBanner = new FrameLayout(container.getContext());
        wrapLayout.setLayoutParams(new ViewGroup.LayoutParams(sz,ViewGroup.MarginLayoutParams.WRAP_CONTENT));
        final ImageView closeButton = new ImageView(container.getContext());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing shrinks the wrapper to 1x1 pixels rather than removing it, then runs
                // onClose if one was given.
                ViewGroup.LayoutParams lp = wrapLayout.getLayoutParams();
                if(lp != null) {
                    lp.width = 1;
                    lp.height = 1;
                    wrapLayout.setLayoutParams(lp);
                }
                if (onClose != null) {
                    onClose.run();
                }
            }

        });
        // The drawable is looked up by name in the host app's package at runtime; getIdentifier
        // returns 0 when no drawable has that name.
        closeButton.setImageResource(context.getResources().getIdentifier("btn_banner_close", "drawable", context.getPackageName()));
        closeButton.setVisibility(View.GONE);
        container.addView(wrapLayout);
        wrapLayout.addView(frameLayoutBanner);
        frameLayoutBanner.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                int h = bottom - top;
                Slog.d("frameLayoutBanner onLayoutChange " + w + " " + oldBottom + " "+ oldTop + " " + bottom + " " + top + " " + h);

                // Hidden while the frame has no width.
                closeButton.setVisibility(w == 0 ? View.GONE:View.VISIBLE);
                if (h > 0) {
                    // The frame stays the only child until its first layout with a height, so the
                    // button is added once.
                    if (wrapLayout.getChildCount() == 1) {
                        wrapLayout.addView(closeButton);
                    }
                    // The button's side is the smaller of height/2.3 and width/18; for example, h
                    // 150 and w 1080 give min(65, 60) = 60 px, with 15 px of padding at the top
                    // and right.
                    int sz = (int)(Math.abs(h) / 2.3f);
                    int minWH = (int)(Math.abs(w) / 18.0f);
                    sz = Math.min(sz,minWH);
                    Slog.d("frameLayoutBanner width = " + sz );
                    int padding = sz / 4;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sz,sz);
                    closeButton.setPadding(0,padding,padding,0);
                    // Pinned to the top-right corner over the ad.
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    closeButton.setLayoutParams(layoutParams);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });
        return frameLayoutBanner;
    }
}
