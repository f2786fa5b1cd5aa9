/*
 * Shows a progress dialog with the tip text from a page's start until its finish. A new dialog is
 * made only when none is showing, so several starts before a finish share one dialog, and
 * setTipMsg affects only dialogs created later.
 */
package com.alrolix.supervise.gty.special.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.szboanda.android.platform.dialog.CustomProgressDialog;

/**
 * 网页加载时显示进度提示
 */
public class ProgressWebClient extends WebViewClient {
    private String mTipMsg;
    private CustomProgressDialog mDialog;

    public ProgressWebClient(String tip) {
        mTipMsg = tip;
    }

    public void setTipMsg(String tip) {
        mTipMsg = tip;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new CustomProgressDialog(view.getContext(), mTipMsg);
            mDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
