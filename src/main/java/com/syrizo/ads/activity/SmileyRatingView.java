/*
 * Draws a centred face scaled to the smaller side of the view: a filled circle, two eyes, a mouth
 * whose curve follows mSmiley, and a tongue near the top of the range. mSmiley starts from the
 * layout's default_rating, or 2 (a straight mouth) when that is absent; setSmiley clamps it and
 * redraws. Only the face colour depends on the enabled state.
 */
package com.syrizo.ads.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syrizo.ads.R;

/**
 * A face that follows the rating: setSmiley(0) frowns, setSmiley(4) smiles with its tongue out.
 * Colours come from the SmileyRatingView attributes; the face is greyed while disabled.
 */
public class SmileyRatingView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mSmiley;
    private int mFaceColor;
    private int mEyesColor;
    private int mMouthColor;
    private int mTongueColor;
    /**
     * The disabled face colour comes only from resources; no attribute overrides it.
     */
    private final int mFaceDisable;

    public SmileyRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFaceDisable = context.getResources().getColor(R.color.faceDisable);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmileyRatingView);
        mSmiley = a.getFloat(R.styleable.SmileyRatingView_default_rating, 2f);
        mFaceColor = a.getColor(R.styleable.SmileyRatingView_face_color, context.getResources().getColor(R.color.faceColor));
        mEyesColor = a.getColor(R.styleable.SmileyRatingView_eyes_color, context.getResources().getColor(R.color.eyesColor));
        mMouthColor = a.getColor(R.styleable.SmileyRatingView_mouth_color, context.getResources().getColor(R.color.mouthColor));
        mTongueColor = a.getColor(R.styleable.SmileyRatingView_tongue_color, context.getResources().getColor(R.color.tongueColor));
        // The styled attributes are released as soon as all five values are read.
        a.recycle();
    }

    /**
     * 0 (saddest) to 4 (happiest); values outside are clamped.
     */
    public void setSmiley(float smiley) {
        // For example, 5.2 is stored as 4 and -1 as 0; invalidate schedules a redraw with the new
        // value.
        mSmiley = Math.max(0f, Math.min(4f, smiley));
        invalidate();
    }

    public float getSmiley() {
        return mSmiley;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In a 200 by 100 view, size is 100, so the face has radius 50 and is centred at (100,
        // 50).
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isEnabled() ? mFaceColor : mFaceDisable);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(mEyesColor);
        // The eyes sit 0.35 r to each side and 0.25 r above the centre, with radius 0.1 r.
        canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, r * 0.1f, mPaint);
        canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, r * 0.1f, mPaint);
        // the mouth bends from a frown (0) through a straight line (2) to a smile (4)
        float bend = (mSmiley - 2f) / 2f;
        // The mouth box is r wide and 0.6 r times |bend| tall, centred 0.3 r below the face
        // centre. With r 50 and bend 0.5 it spans from cy+7.5 to cy+22.5.
        mRect.set(cx - r * 0.5f, cy + r * 0.3f - r * 0.3f * Math.abs(bend), cx + r * 0.5f, cy + r * 0.3f + r * 0.3f * Math.abs(bend));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r * 0.08f);
        mPaint.setColor(mMouthColor);
        // Between about 1.9 and 2.1 the box is nearly flat, so a straight line is drawn instead of
        // a degenerate arc.
        if (Math.abs(bend) < 0.05f) {
            canvas.drawLine(mRect.left, cy + r * 0.3f, mRect.right, cy + r * 0.3f, mPaint);
        } else {
            // Starting at 0 degrees sweeps the lower half of the oval, which gives a smile;
            // starting at 180 sweeps the upper half, which gives a frown.
            canvas.drawArc(mRect, bend > 0 ? 0 : 180, 180, false, mPaint);
        }
        // From 3.5 upward, the tongue is centred on the box bottom, the lowest point of the smile.
        if (mSmiley >= 3.5f) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mTongueColor);
            canvas.drawCircle(cx, mRect.bottom, r * 0.12f, mPaint);
        }
    }
}
