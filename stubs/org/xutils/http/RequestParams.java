/* Stand-in for xUtils3's RequestParams: URI, query and body parameters of one request. */
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** One parameter; contentType is set for multipart parts. */
    public static final class Param {
        public final String key;
        public final Object value;
        public final String contentType;

        Param(String key, Object value, String contentType) {
            this.key = key;
            this.value = value;
            this.contentType = contentType;
        }
    }

    private String uri;
    private final List<Param> queryParams = new ArrayList<>();
    private final List<Param> bodyParams = new ArrayList<>();
    private int connectTimeout = 15000;
    private boolean multipart = false;
    private String saveFilePath;

    public RequestParams() {
    }

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new Param(name, value, null));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Param(name, value, null));
    }

    public void addBodyParameter(String name, Object value, String contentType) {
        bodyParams.add(new Param(name, value, contentType));
    }

    public List<Param> getQueryParams() {
        return queryParams;
    }

    public List<Param> getBodyParams() {
        return bodyParams;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /** Multipart when asked for, or when any body part carries a content type or a file. */
    public boolean isMultipart() {
        if (multipart) return true;
        for (Param p : bodyParams) {
            if (p.contentType != null || p.value instanceof java.io.File) return true;
        }
        return false;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public static String encode(List<Param> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Param p : params) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.value == null ? "" : String.valueOf(p.value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The URI with the query parameters appended. */
    @Override
    public String toString() {
        if (queryParams.isEmpty()) return uri;
        return uri + (uri.contains("?") ? "&" : "?") + encode(queryParams);
    }
}
