/* Stand-in for MuPDF's MuPDFReaderView: shows one page view at a time; a horizontal swipe moves to the next
   or previous page and reports it through onMoveToChild. */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AdapterViewFlipper;

public class MuPDFReaderView extends AdapterViewFlipper {
    private final GestureDetector gestures;

    public MuPDFReaderView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Every tap goes straight to onTapMainDocArea, and onHit is never called here.
                // MuPDF instead first asks the page what the tap hit and reports that through
                // onHit.
                onTapMainDocArea();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int next = getDisplayedChild() + (velocityX < 0 ? 1 : -1);
                if (getAdapter() != null && next >= 0 && next < getAdapter().getCount()) {
                    setDisplayedViewIndex(next);
                }
                return true;
            }
        });
    }

    public void setDisplayedViewIndex(int index) {
        setDisplayedChild(index);
        onMoveToChild(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onDocMotion();
        return gestures.onTouchEvent(event);
    }

    protected void onMoveToChild(int i) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onHit(Hit item) {
    }
}
