/* Stand-in for the platform's DownloadResponseProcessor: the callback of a file download. */
package com.szboanda.android.platform.http;

import java.io.File;

public abstract class DownloadResponseProcessor extends ResponseProcessor<File> {
    public abstract void onDownloadSuccess(File downloadFile);

    public abstract void onDownloadFailure(Throwable t);

    @Override
    public void onSuccessTyped(File response) {
        onDownloadSuccess(response);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        onDownloadFailure(ex);
    }
}
