/* Stand-in for xUtils3's Selector: SELECT over a bean's table with where, order and paging. */
package org.xutils.db;

import android.database.Cursor;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public final class Selector<T> {
    private final TableEntity<T> table;
    private final DbBase db;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<>();
    private int limit = 0;
    private int offset = 0;

    Selector(DbBase db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(WhereBuilder where) {
        whereBuilder = where;
        return this;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector<T> and(WhereBuilder where) {
        whereBuilder.and(where);
        return this;
    }

    public Selector<T> orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy.add("\"" + columnName + "\"" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public T findFirst() throws DbException {
        int old = limit;
        limit = 1;
        List<T> list = findAll();
        // The earlier limit is restored here; xUtils3 leaves the Selector at limit 1 after
        // findFirst.
        limit = old;
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<T> findAll() throws DbException {
        if (!db.tableIsExist(table)) return null;
        List<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql("*"), args());
        try {
            while (cursor.moveToNext()) {
                result.add(db.readEntity(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public long count() throws DbException {
        if (!db.tableIsExist(table)) return 0;
        Cursor cursor = db.rawQuery(sql("count(\"" + table.getId().getName() + "\")"), args());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private Object[] args() {
        return whereBuilder == null ? new Object[0] : whereBuilder.getArgs().toArray();
    }

    private String sql(String columns) {
        StringBuilder sb = new StringBuilder("SELECT ").append(columns)
                .append(" FROM \"").append(table.getName()).append('"');
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sb.append(" WHERE ").append(whereBuilder);
        }
        if (!orderBy.isEmpty()) sb.append(" ORDER BY ").append(String.join(",", orderBy));
        if (limit > 0) sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        return sb.toString();
    }
}
