/* Stand-in for xUtils3's TableEntity: a bean class's table, read from its @Table and @Column annotations. */
package org.xutils.db.table;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class TableEntity<T> extends ColumnMapHolder {
    private final String name;
    private final Constructor<T> constructor;
    private ColumnEntity id;

    public TableEntity(Class<T> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException("no @Table on " + entityType.getName());
        }
        name = table.name();
        try {
            constructor = entityType.getConstructor();
        } catch (NoSuchMethodException e) {
            throw new DbException(e);
        }
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())
                        || columnMap.containsKey(column.name())) continue;
                ColumnEntity entity = new ColumnEntity(f, column);
                columnMap.put(column.name(), entity);
                if (entity.isId()) id = entity;
            }
        }
    }

    public String getName() {
        return name;
    }

    public ColumnEntity getId() {
        return id;
    }

    public T createEntity() throws Exception {
        return constructor.newInstance();
    }
}
