/* Stand-in for the platform's LabelDrawer: draws a text label at the left of its host view and reserves
   that space as the host's left padding. */
package com.szboanda.android.platform.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class LabelDrawer {
    private final String mLabel;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLabelWeight = -1;
    private int mPaddingLeft = 0;
    private int mMarginRight = 0;
    private boolean mAlignRight = false;
    private int mLabelWidth = 0;
    private int mBasePaddingLeft = -1;
    private View mHost;

    public LabelDrawer() {
        this(null);
    }

    public LabelDrawer(String label) {
        mLabel = label;
        mPaint.setTextSize(15);
        mPaint.setColor(0xff666666);
    }

    public void setLabelSize(int px) {
        mPaint.setTextSize(px);
    }

    public void setLableTextColor(int color) {
        mPaint.setColor(color);
    }

    public void setLabelWeight(int weight) {
        mLabelWeight = weight;
    }

    public void setLabelPaddingLeft(int px) {
        mPaddingLeft = px;
    }

    public void setLabelMarginRight(int px) {
        mMarginRight = px;
    }

    public void setHorizontalAlignRight(boolean alignRight) {
        mAlignRight = alignRight;
    }

    public float getLabelTextSize() {
        return mPaint.getTextSize();
    }

    /** Reserves the label's width on the host and returns the height the host needs. */
    public int measureLabel(View host, int measuredW, int measuredH) {
        if (TextUtils.isEmpty(mLabel)) return measuredH;
        mHost = host;
        if (mBasePaddingLeft < 0) mBasePaddingLeft = host.getPaddingLeft();
        int textWidth = (int) mPaint.measureText(mLabel);
        int width = mLabelWeight > 0 ? measuredW * mLabelWeight / 10 : textWidth;
        mLabelWidth = mBasePaddingLeft + mPaddingLeft + Math.max(width, textWidth) + mMarginRight;
        if (host.getPaddingLeft() != mLabelWidth) {
            host.setPadding(mLabelWidth, host.getPaddingTop(), host.getPaddingRight(), host.getPaddingBottom());
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return Math.max(measuredH, (int) (fm.descent - fm.ascent) + host.getPaddingTop() + host.getPaddingBottom());
    }

    public void drawLabel(Canvas canvas) {
        if (TextUtils.isEmpty(mLabel)) return;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centred on the first row of the host's children, or on the host.
        View first = mHost instanceof ViewGroup && ((ViewGroup) mHost).getChildCount() > 0 ? ((ViewGroup) mHost).getChildAt(0) : null;
        float centre = first != null ? first.getTop() + first.getHeight() / 2f : mHost.getHeight() / 2f;
        float y = centre - (fm.ascent + fm.descent) / 2f;
        float textWidth = mPaint.measureText(mLabel);
        float x = mAlignRight ? mLabelWidth - mMarginRight - textWidth : mBasePaddingLeft + mPaddingLeft;
        canvas.drawText(mLabel, x, y, mPaint);
    }
}
