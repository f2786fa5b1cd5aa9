/* Stand-in for the platform's StringUtils: joining items and file names. */
package com.szboanda.android.platform.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    public static String joinStringItem(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) sb.append(separator);
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static <T> List<String> distillItemsTitle(List<T> items, DistillStrategy<T> strategy) {
        List<String> titles = new ArrayList<>();
        if (items != null) {
            for (T item : items) titles.add(strategy.getTitle(item));
        }
        return titles;
    }

    public static String parseFileName(String path) {
        return FileUtils.parseFileName(path);
    }
}
