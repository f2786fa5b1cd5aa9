package com.alrolix.supervise.gty.special.http;

import com.szboanda.android.platform.http.ResponseProcessor;

/**
 * 业务请求的结果处理
 */
public abstract class SuperviseResponseProcessor<T> extends ResponseProcessor<T> {
}
