/* Stand-in for xUtils3's ColumnEntity: one @Column field, its SQLite type and value conversion. */
package org.xutils.db.table;

import android.database.Cursor;

import org.xutils.db.annotation.Column;

import java.lang.reflect.Field;
import java.util.Date;

public final class ColumnEntity {
    private final Field field;
    private final String name;
    private final boolean isId;

    ColumnEntity(Field field, Column column) {
        this.field = field;
        this.name = column.name();
        this.isId = column.isId();
        field.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public boolean isId() {
        return isId;
    }

    /** The value as stored: booleans as 1/0, dates as milliseconds, the rest unchanged. */
    public Object getColumnValue(Object entity) {
        try {
            return toDbValue(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof Date) return ((Date) value).getTime();
        return value;
    }

    public String getColumnDbType() {
        Class<?> t = field.getType();
        if (t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class
                || t == long.class || t == Long.class || t == Date.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        // Types outside this list, such as short or byte[], get TEXT here and are read back as
        // strings, while xUtils3 has converters for them (INTEGER, BLOB).
        return "TEXT";
    }

    /** Sets the field from the cursor; a NULL leaves the field's initial value. */
    public void setValueFromCursor(Object entity, Cursor cursor, int index) throws IllegalAccessException {
        if (cursor.isNull(index)) return;
        Class<?> t = field.getType();
        Object v;
        if (t == boolean.class || t == Boolean.class) v = cursor.getInt(index) == 1 || "true".equals(cursor.getString(index));
        else if (t == int.class || t == Integer.class) v = cursor.getInt(index);
        else if (t == long.class || t == Long.class) v = cursor.getLong(index);
        else if (t == double.class || t == Double.class) v = cursor.getDouble(index);
        else if (t == float.class || t == Float.class) v = cursor.getFloat(index);
        else if (t == Date.class) v = new Date(cursor.getLong(index));
        else v = cursor.getString(index);
        field.set(entity, v);
    }
}
