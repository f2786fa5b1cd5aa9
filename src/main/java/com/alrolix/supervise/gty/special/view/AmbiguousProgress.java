/*
 * An indeterminate loading view: a white, rounded 100dp box holding a row of five bars above a
 * text label. The bars stretch vertically in a staggered wave. The wave restarts through a Handler
 * loop while the view is attached to a window and stops being rescheduled on detach. setStickColor
 * and setMessage configure the view, and build wraps it in a dialog sized in dp that does not
 * close on an outside touch.
 */
package com.alrolix.supervise.gty.special.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.szboanda.android.platform.dialog.ViewDialog;
import com.szboanda.android.platform.util.DimensionUtils;

/**
 * 描述：无精度进度条
 */
public class AmbiguousProgress extends LinearLayout {
    /**
     * 竖条的宽度
     */
    private int mStickWidth = 0;
    /**
     * 竖条的高度
     */
    private int mStickHeight = 0;
    /**
     * 竖条的颜色
     */
    private int mStickColor = Color.WHITE;
    /**
     * 拉伸动画的时长
     */
    private long mAnimDuration = 500;
    /**
     * 拉伸动画的延迟时间
     */
    private long mAnimDelay = 75;

    /**
     * 拉伸动作
     */
    private AnimatorSet mAnimator = null;

    /**
     * 竖条的容器
     */
    private LinearLayout mStickContainer = null;

    public AmbiguousProgress(Context context) {
        super(context);
        init();
    }

    public AmbiguousProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 设置该layout为垂直布局
        setOrientation(LinearLayout.VERTICAL);
        // 设置布局内容居中显示
        setGravity(Gravity.CENTER);
        // 设置背景
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DimensionUtils.dip2Px(getContext(), 2));
        setBackground(bg);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DimensionUtils.dip2Px(getContext(), 100), DimensionUtils.dip2Px(getContext(), 100));
        setLayoutParams(lp);

        // The bar sizes must be set before inflateStickViews, which uses them for each bar and for
        // the container height.
        mStickWidth = DimensionUtils.dip2Px(getContext(), 4);
        mStickHeight = DimensionUtils.dip2Px(getContext(), 16);

        inflateStickViews();

    }

    private void inflateStickViews() {
        mStickContainer = new LinearLayout(getContext());
        mStickContainer.setOrientation(LinearLayout.HORIZONTAL);
        mStickContainer.setGravity(Gravity.CENTER);

        // The container height is 2.6 times the bar height so that a bar scaled to its 2.6 peak
        // still fits; 16dp bars give a container of about 41.6dp.
        ViewGroup.LayoutParams containerLp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (2.6 * mStickHeight));
        mStickContainer.setLayoutParams(containerLp);
        addView(mStickContainer);

        // One drawable is shared by all five bars, so recolouring it in setStickColor changes
        // every bar at once.
        GradientDrawable stickBg = new GradientDrawable();
        stickBg.setColor(mStickColor);
        stickBg.setCornerRadius(2);

        for (int i = 0; i < 5; i++) {
            View stick = new View(getContext());
            stick.setBackground(stickBg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mStickWidth, mStickHeight);
            // Puts a 2dp gap before every bar except the first.
            lp.leftMargin = DimensionUtils.dip2Px(getContext(), i == 0 ? 0 : 2);
            stick.setLayoutParams(lp);
            mStickContainer.addView(stick);
        }

        TextView txtTitle = new TextView(getContext());
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextColor(Color.parseColor("#333333"));
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supervise_normal_text_size));
        // The label is added second, at child index 1, which setMessage depends on.
        addView(txtTitle);

        // The animator must be built after the bars exist, because it reads the container's
        // children.
        createAnimator();

    }

    private void createAnimator() {
        if (mAnimator == null) {
            mAnimator = new AnimatorSet();
            mAnimator.setDuration(mAnimDuration);
            for (int i = 0; i < mStickContainer.getChildCount(); i++) {
                View v = mStickContainer.getChildAt(i);
                ObjectAnimator a = ObjectAnimator.ofFloat(v, "ScaleY", 1.0f, 2.6f, 1.0f);
                // Delays bar i by i times 75 ms, so the fifth bar starts 300 ms after the first
                // and the wave moves left to right.
                a.setStartDelay(i * mAnimDelay);
                mAnimator.play(a);
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the loop on attach; the animator already exists because the constructor built it.
        mAnimLoopTask.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending task stops the loop from rescheduling; it does not cancel a cycle
        // that is already running.
        mLoopHandler.removeCallbacks(mAnimLoopTask);
    }

    private Handler mLoopHandler = new Handler();
    private Runnable mAnimLoopTask = new Runnable() {
        @Override
        public void run() {
            mAnimator.start();
            // The period is 500 + 5 × 75 = 875 ms, while the last bar finishes at 300 + 500 = 800
            // ms, leaving a 75 ms pause between waves.
            mLoopHandler.postDelayed(this, mAnimDuration + mStickContainer.getChildCount() * mAnimDelay);
        }
    };

    public AmbiguousProgress setStickColor(int color) {
        mStickColor = color;
        for (int i = 0; i < mStickContainer.getChildCount(); i++) {
            View child = mStickContainer.getChildAt(i);
            // The cast relies on the GradientDrawable background set in inflateStickViews.
            GradientDrawable drawable = (GradientDrawable) child.getBackground();
            drawable.setColor(mStickColor);
            child.setBackground(drawable);
        }
        return this;
    }

    public AmbiguousProgress setMessage(String message) {
        TextView txtTitle = (TextView) getChildAt(1);
        txtTitle.setText(message);
        return this;
    }

    /**
     * width and height are in dp. They are converted to px and applied to both the dialog window
     * and this view, so the content fills the window.
     */
    public Dialog build(int width, int height) {
        Dialog dialog = new ViewDialog(getContext());
        dialog.setContentView(this);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DimensionUtils.dip2Px(getContext(), width);
        lp.height = DimensionUtils.dip2Px(getContext(), height);
        ViewGroup.LayoutParams contentLayoutParams = getLayoutParams();
        contentLayoutParams.width = lp.width;
        contentLayoutParams.height = lp.height;
        setLayoutParams(contentLayoutParams);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
