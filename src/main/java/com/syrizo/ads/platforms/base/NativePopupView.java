/*
 * Hosts a full-screen panel that either shows an exit prompt over a native ad or pops a closeable
 * native ad, and reports each popup ad it shows to AdCountMgr. The view is never removed. hide
 * shrinks it to 1x1 pixels and clears its backgrounds, while show stretches it to fill its parent.
 * render adds the white card and the dimmed backdrop once there is something to show. The cancel
 * button's visibility serves as the flag that the exit prompt is up, so popAD refuses to run while
 * it is visible and showExitAD ignores repeat calls.
 */
package com.syrizo.ads.platforms.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrizo.ads.R;
import com.syrizo.ads.util.AdCountMgr;
import com.syrizo.ads.util.RateUtil;
import com.syrizo.ads.util.Slog;

public class NativePopupView extends FrameLayout {

    private ViewGroup mContainAD;
    private ViewGroup mContainBanner;
    private View mBtnExit;
    private View mBtnCancel;
    private Runnable mOnClosed;
    private boolean isShow = false;

    public NativePopupView(Context context) {
        super(context);
        initView();
    }

    public NativePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NativePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the layout's root attributes are not applied; addView
        // then gives the root default FrameLayout params.
        View vRoot = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit, null);
        addView(vRoot);
        mContainAD = vRoot.findViewById(R.id.vg_ad);
        mContainBanner = vRoot.findViewById(R.id.vg_banner);
        mBtnExit = vRoot.findViewById(R.id.btn_exit);
        mBtnCancel = vRoot.findViewById(R.id.btn_cancel);
        // Before this view has a parent, getLayoutParams returns null, so this call only clears
        // the ad container and the backgrounds; the resize takes effect on later calls.
        hide();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit runs the caller's onClosed before hiding, and cancel only hides. Either way
                // both buttons end up hidden, which clears the exit-prompt flag.
                if (v.equals(mBtnExit)) {
                    if (null != mOnClosed) {
                        mOnClosed.run();
                    }
                    hide();
                }

                if (v.equals(mBtnCancel)) {
                    hide();
                }
                mBtnExit.setVisibility(GONE);
                mBtnCancel.setVisibility(GONE);
            }
        };

        mBtnExit.setOnClickListener(onClickListener);
        mBtnCancel.setOnClickListener(onClickListener);
    }



    /**
     * When a popup ad is already on screen (isShow true), its content is kept and only restyled,
     * with the buttons added. Otherwise the panel is opened and a fresh native ad is requested
     * into it.
     */
    public void showExitAD(final AdDelegate delegate,Runnable onClosed) {
        if (mBtnCancel.getVisibility() == VISIBLE) {
            return;
        }
        mOnClosed = onClosed;
        if (!isShow) {
            show();
            delegate.showNative(mContainAD, -1, RateUtil.emptyCallback());
        }
        render();
        mBtnExit.setVisibility(VISIBLE);
        mBtnCancel.setVisibility(VISIBLE);
    }

    private void adLog(String msg) {
        Slog.d("popup native:" + msg);
    }

    /**
     * The wrapper callback forwards each event to the caller's callback. On show it styles the
     * panel and counts the impression; on close or failure it collapses the panel.
     */
    public void popAD(final AdDelegate delegate, long timeoutMS, final OnAdCallback callback) {
        if (mBtnCancel.getVisibility() == VISIBLE) {
            callback.onAdFailedToLoad("exit dialog is showing");
            return;
        }
        adLog("popAD start");
        mBtnExit.setVisibility(GONE);
        mBtnCancel.setVisibility(GONE);
        show();
        delegate.showNativeCloseable(mContainAD, timeoutMS, new OnAdCallback() {
            @Override
            public void onAdShow() {
                adLog("popAD onAdShow");
                super.onAdShow();
                callback.onAdShow();
                render();
                // Counts go to the fourth slot (nout) when the delegate reports isOut, otherwise
                // to the third (nin); for example, isOut false gives addCount(0,0,1,0).
                if (delegate.isOut()) {
                    AdCountMgr.instance(getContext()).addCount(0, 0, 0, 1);
                } else {
                    AdCountMgr.instance(getContext()).addCount(0, 0, 1, 0);
                }
            }

            @Override
            public void onAdClosed() {
                adLog("popAD onAdClosed");
                super.onAdClosed();
                hide();
                callback.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                adLog("popAD onAdLoaded");
                super.onAdLoaded();
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(String code) {
                adLog("popAD onAdFailedToLoad");
                // The panel is collapsed before the failure is forwarded, so the caller's handler
                // already sees it hidden.
                hide();
                super.onAdFailedToLoad(code);
                callback.onAdFailedToLoad(code);
            }
        });
        adLog("popAD end");
    }

    /**
     * Resizes only this view and does nothing while it has no layout params.
     */
    private void setLayoutParams(int w,int h) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if(lp != null) {
            lp.width = w;
            lp.height = h;
            setLayoutParams(lp);
        }
    }

    private void hide() {
        isShow = false;
        setLayoutParams(1,1);
        // Removing the ad views here drops whatever the last ad put into the container.
        mContainAD.removeAllViews();
        ((View)mContainAD.getParent()).setBackgroundResource(R.color.trans);
        setBackgroundResource(R.color.trans);
    }

    private void show(){
        isShow = true;
        setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clears leftovers so that the next ad starts in an empty container.
        mContainAD.removeAllViews();
    }

    /**
     * Applied only once content is ready, so a panel that is open but still loading stays
     * transparent while it covers the screen.
     */
    private void render(){
        ((View)mContainAD.getParent()).setBackgroundResource(R.color.white);
        setBackgroundResource(R.color.blackAlpha);
    }
}
