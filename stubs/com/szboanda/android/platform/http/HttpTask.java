/* Stand-in for the platform's HttpTask: posts requests through xUtils, showing a progress dialog with the tip. */
package com.szboanda.android.platform.http;

import android.content.Context;
import android.text.TextUtils;

import com.szboanda.android.platform.dialog.CustomProgressDialog;

import org.xutils.x;

public class HttpTask {
    private final Context mContext;
    private final String mTipMsg;
    private int mTimeOut = 5000;

    public HttpTask(Context context) {
        this(context, null);
    }

    public HttpTask(Context context, String tipMsg) {
        mContext = context;
        mTipMsg = tipMsg;
    }

    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    public void executePost(ParamsWrapper params, boolean showProgress, ResponseProcessor<?> processor) {
        params.setConnectTimeout(mTimeOut);
        params.setMultipart(true);
        prepare(processor, showProgress);
        x.http().post(params.getRequestParams(), processor);
    }

    /** A synchronous POST; any failure is printed and gives null. */
    public <T> T sendRequest(ParamsWrapper params, Class<T> resultType) {
        params.setConnectTimeout(mTimeOut);
        try {
            return x.http().postSync(params.getRequestParams(), resultType);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void downloadFile(String savePath, ParamsWrapper params, DownloadResponseProcessor processor) {
        params.setConnectTimeout(mTimeOut);
        params.setSaveFilePath(savePath);
        prepare(processor, true);
        x.http().post(params.getRequestParams(), processor);
    }

    private void prepare(ResponseProcessor<?> processor, boolean showProgress) {
        processor.setContext(mContext);
        if (mContext != null && showProgress && !TextUtils.isEmpty(mTipMsg)) {
            CustomProgressDialog dialog = new CustomProgressDialog(mContext, mTipMsg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            processor.setProgressDialog(dialog);
        }
    }
}
