/* Stand-in for the platform's JsonUtils: JSONObject.put without the checked exception. */
package com.szboanda.android.platform.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
