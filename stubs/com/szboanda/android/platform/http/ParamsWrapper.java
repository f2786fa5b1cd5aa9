/* Stand-in for the platform's ParamsWrapper: request parameters handed to xUtils as they are. */
package com.szboanda.android.platform.http;

import org.xutils.http.RequestParams;

public abstract class ParamsWrapper extends RequestParams {
    public RequestParams getRequestParams() {
        return this;
    }
}
