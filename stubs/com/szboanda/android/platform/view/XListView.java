/* Stand-in for the platform's XListView: a ListView with one header row (pull down to refresh) and a
   "加载更多" footer (tap it to load the next page). */
package com.szboanda.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private IXListViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mLoading = false;
    private float mDownY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText("下拉刷新");
        mHeaderView.setVisibility(View.GONE);
        addHeaderView(wrap(mHeaderView), null, false);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, pad, 0, pad);
        mFooterView.setText("加载更多");
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(wrap(mFooterView), null, false);
    }

    private View wrap(View v) {
        android.widget.LinearLayout box = new android.widget.LinearLayout(getContext());
        box.addView(v, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return box;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
        stopLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText("加载更多");
    }

    public void stopRefresh() {
        mHeaderView.setVisibility(View.GONE);
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading || mListener == null) return;
        mLoading = true;
        mFooterView.setText("正在加载...");
        mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullRefreshEnable && getFirstVisiblePosition() == 0 && ev.getY() - mDownY > 50) {
                    mHeaderView.setVisibility(View.VISIBLE);
                    mHeaderView.setText("松开刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHeaderView.getVisibility() == View.VISIBLE && mListener != null) {
                    mHeaderView.setText("正在刷新...");
                    mListener.onRefresh();
                }
                mHeaderView.setVisibility(View.GONE);
                break;
        }
        return super.onTouchEvent(ev);
    }
}
