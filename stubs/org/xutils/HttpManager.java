/* Stand-in for xUtils3's HttpManager: asynchronous and synchronous requests. */
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public interface HttpManager {
    <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback);

    <T> T postSync(RequestParams entity, Class<T> resultType) throws Throwable;
}
