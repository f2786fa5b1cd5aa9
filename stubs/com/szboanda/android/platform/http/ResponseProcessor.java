/* Stand-in for the platform's ResponseProcessor: an xUtils callback that closes the request's dialog
   and hands the converted body to onSuccessTyped. */
package com.szboanda.android.platform.http;

import android.content.Context;

import com.szboanda.android.platform.dialog.CustomProgressDialog;

import org.xutils.common.Callback;

public abstract class ResponseProcessor<T> implements Callback.CommonCallback<T> {
    private CustomProgressDialog mProgressDialog;
    private Context mProcessorContext;

    public abstract void onSuccessTyped(T response);

    @Override
    public void onSuccess(T result) {
        dismissDialog();
        onSuccessTyped(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        dismissDialog();
        ex.printStackTrace();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void setProgressDialog(CustomProgressDialog dialog) {
        mProgressDialog = dialog;
    }

    public CustomProgressDialog getDialog() {
        return mProgressDialog;
    }

    public void setContext(Context context) {
        mProcessorContext = context;
    }

    public Context getProcessorContext() {
        return mProcessorContext;
    }
}
