/*
 * An icon view that docks itself into an activity's content frame at its left or right edge and
 * relays taps to one listener. The view registers itself as its own click listener, so onClick
 * only passes taps on to whatever was set through setOnFloatViewClickListener. setParams may be
 * called again to switch sides.
 */
package com.alrolix.supervise.gty.special.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.szboanda.android.platform.util.DimensionUtils;

/**
 * 悬浮在界面左侧或右侧边缘的快捷图标
 */
public class FloatingView extends ImageView implements View.OnClickListener {
    public static final int ASIDE_LEFT = 0;
    public static final int ASIDE_RIGHT = 1;

    private OnFloatViewClickListener mListener;

    public FloatingView(Context context, int drawableRes) {
        super(context);
        setImageResource(drawableRes);
        setOnClickListener(this);
    }

    /**
     * Docks the icon to the left or right edge of the activity's content, vertically centred.
     */
    public void setParams(int aside) {
        int size = DimensionUtils.dip2Px(getContext(), 48);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
                (aside == ASIDE_LEFT ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
        // Detaching first lets setParams move an icon that is already docked, because adding a
        // view that still has a parent throws.
        removeView();
        // The view's context must be an Activity, or this cast fails.
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, lp);
    }

    public void setOnFloatViewClickListener(OnFloatViewClickListener listener) {
        mListener = listener;
    }

    public void removeView() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onFloatViewClick(this);
        }
    }

    public interface OnFloatViewClickListener {
        void onFloatViewClick(View v);
    }
}
