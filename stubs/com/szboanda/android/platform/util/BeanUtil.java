/* Stand-in for the platform's BeanUtil: JSON <-> bean conversion with Gson. */
package com.szboanda.android.platform.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

public class BeanUtil {
    private static final Gson GSON = new Gson();

    /** The bean, or null when the JSON does not convert. */
    public static <T> T convertJsonStr2Entity(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> convertArrayStr2Entitys(String jsonArray, Type listType) {
        return convertJsonStr2Entity(jsonArray, listType);
    }

    public static JSONObject entitys2JsonObj(Object bean) {
        try {
            return new JSONObject(GSON.toJson(bean));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static Object loadInstance(Class<?> cls) {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
