/* Stand-in for xUtils3's HttpManagerImpl: runs requests on a worker thread and converts the body to
   the type the callback asks for (String, JSONObject, JSONArray, File, or a type with @HttpResponse). */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.InputStreamResponseParser;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class HttpManagerImpl implements HttpManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback) {
        return request("GET", entity, callback);
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback) {
        return request("POST", entity, callback);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T postSync(RequestParams entity, Class<T> resultType) throws Throwable {
        return (T) send("POST", entity, resultType);
    }

    private <T> Callback.Cancelable request(final String method, final RequestParams entity,
                                            final Callback.CommonCallback<T> callback) {
        final Type resultType = resolveResultType(callback.getClass());
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = send(method, entity, resultType);
                    deliver(callback, result, null);
                } catch (Throwable ex) {
                    deliver(callback, null, ex);
                }
            }
        });
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                future.cancel(true);
            }

            @Override
            public boolean isCancelled() {
                return future.isCancelled();
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final Callback.CommonCallback<T> callback, final Object result, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error != null) {
                        callback.onError(error, false);
                    } else {
                        try {
                            callback.onSuccess((T) result);
                        } catch (Throwable ex) {
                            callback.onError(ex, true);
                        }
                    }
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private Object send(String method, RequestParams entity, Type resultType) throws Throwable {
        Class<?> resultClass = resultType instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) resultType).getRawType() : (Class<?>) resultType;
        HttpResponse annotation = resultClass == null ? null : resultClass.getAnnotation(HttpResponse.class);
        try (UriRequest request = new UriRequest(entity, method)) {
            if (annotation != null) {
                ResponseParser parser = annotation.parser().newInstance();
                Throwable sendError = null;
                try {
                    request.sendRequest();
                } catch (Throwable ex) {
                    sendError = ex;
                }
                parser.checkResponse(request);
                if (sendError != null) throw sendError;
                if (parser instanceof InputStreamResponseParser) {
                    return ((InputStreamResponseParser) parser).parse(resultType, resultClass, request.getInputStream());
                }
                return parser.parse(resultType, resultClass, readString(request.getInputStream()));
            }
            request.sendRequest();
            if (resultClass == File.class) {
                return saveFile(request.getInputStream(), entity.getSaveFilePath());
            }
            String body = readString(request.getInputStream());
            if (resultClass == JSONObject.class) return new JSONObject(body);
            if (resultClass == JSONArray.class) return new JSONArray(body);
            return body;
        }
    }

    private static File saveFile(InputStream in, String path) throws Exception {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        File temp = new File(path + ".dltemp");
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        if (target.exists()) target.delete();
        if (!temp.renameTo(target)) throw new java.io.IOException("cannot save " + path);
        return target;
    }

    private static String readString(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The actual type argument that the callback's class gives CommonCallback's ResultType. */
    static Type resolveResultType(Class<?> callbackClass) {
        Type t = resolve(callbackClass, new java.util.HashMap<TypeVariable<?>, Type>());
        return t == null ? String.class : t;
    }

    private static Type resolve(Type type, java.util.Map<TypeVariable<?>, Type> vars) {
        Class<?> raw;
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            raw = (Class<?>) pt.getRawType();
            TypeVariable<?>[] params = raw.getTypeParameters();
            Type[] args = pt.getActualTypeArguments();
            java.util.Map<TypeVariable<?>, Type> next = new java.util.HashMap<>();
            for (int i = 0; i < params.length; i++) {
                Type a = args[i];
                next.put(params[i], a instanceof TypeVariable && vars.containsKey(a) ? vars.get(a) : a);
            }
            vars = next;
            if (raw == Callback.CommonCallback.class) {
                Type r = vars.get(params[0]);
                return r instanceof TypeVariable ? null : r;
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            return null;
        }
        java.util.List<Type> supers = new java.util.ArrayList<>();
        if (raw.getGenericSuperclass() != null) supers.add(raw.getGenericSuperclass());
        supers.addAll(java.util.Arrays.asList(raw.getGenericInterfaces()));
        for (Type s : supers) {
            Type r = resolve(s, vars);
            if (r != null) return r;
        }
        return null;
    }
}
