/*
 * Result object that SyncResponseProcessor returns after processing a sync reply, giving callers
 * access to that processor.
 */
package com.alrolix.supervise.gty.special.sync;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = SyncResponseProcessor.class)
public class DataSyncResponse {

    SyncResponseProcessor mProcessor;

    public DataSyncResponse(SyncResponseProcessor processor) {
        this.mProcessor = processor;
    }

    public SyncResponseProcessor getProcessor() {
        return mProcessor;
    }
}
