/* Stand-in for the platform's UniversalAsyncTask: background work, with a progress dialog when given a message. */
package com.szboanda.android.platform;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.szboanda.android.platform.dialog.CustomProgressDialog;
import com.szboanda.android.platform.http.impl.IProgressChangeView;

public abstract class UniversalAsyncTask extends AsyncTask<Object, Object, Object> {
    private final Context mTaskContext;
    private final String mTaskMessage;
    private CustomProgressDialog mTaskDialog;

    public UniversalAsyncTask(Context context) {
        this(context, (String) null);
    }

    public UniversalAsyncTask(Context context, String message) {
        mTaskContext = context;
        mTaskMessage = message;
    }

    public UniversalAsyncTask(Context context, IProgressChangeView progressView) {
        this(context, (String) null);
    }

    @Override
    protected void onPreExecute() {
        if (mTaskContext != null && !TextUtils.isEmpty(mTaskMessage)) {
            mTaskDialog = new CustomProgressDialog(mTaskContext, mTaskMessage);
            mTaskDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissTaskDialog();
    }

    @Override
    protected void onCancelled() {
        dismissTaskDialog();
    }

    private void dismissTaskDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }
}
