/* Stand-in for xUtils3's InputStreamResponseParser: a parser that reads the body as a stream. */
package org.xutils.http.app;

import java.io.InputStream;
import java.lang.reflect.Type;

public abstract class InputStreamResponseParser implements ResponseParser {
    public abstract Object parse(Type resultType, Class<?> resultClass, InputStream result) throws Throwable;

    @Override
    public final Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return null;
    }
}
