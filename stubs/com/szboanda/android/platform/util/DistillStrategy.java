/* Stand-in for the platform's DistillStrategy: the title of an item. */
package com.szboanda.android.platform.util;

public interface DistillStrategy<T> {
    String getTitle(T entity);
}
