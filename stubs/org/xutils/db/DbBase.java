/* Stand-in for xUtils3's DbBase: the entity operations of a DbManager over android.database.sqlite. */
package org.xutils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DbBase implements DbManager {
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        synchronized (tables) {
            TableEntity<T> table = (TableEntity<T>) tables.get(entityType);
            if (table == null) {
                table = new TableEntity<>(entityType);
                tables.put(entityType, table);
            }
            return table;
        }
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, getTable(entityType));
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    public void saveOrUpdate(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        createTableIfNotExist(table);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (ColumnEntity column : table.getColumnMap().values()) {
            names.add("\"" + column.getName() + "\"");
            values.add(column.getColumnValue(entity));
        }
        String marks = String.join(",", java.util.Collections.nCopies(names.size(), "?"));
        execNonQuery("REPLACE INTO \"" + table.getName() + "\" (" + String.join(",", names)
                + ") VALUES (" + marks + ")", values.toArray());
    }

    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public int delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableEntity<?> table = getTable(entityType);
        if (!tableIsExist(table)) return 0;
        boolean hasWhere = where != null && where.getWhereItemSize() > 0;
        return getDatabase().delete("\"" + table.getName() + "\"", hasWhere ? where.toString() : null,
                hasWhere ? toStrings(where.getArgs().toArray()) : null);
    }

    public void delete(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        deleteById(entity.getClass(), table.getId().getColumnValue(entity));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableEntity<?> table = getTable(entityType);
        delete(entityType, WhereBuilder.b(table.getId().getName(), "=", idValue));
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + getTable(entityType).getName() + "\"");
    }

    public Cursor execQuery(String sql) throws DbException {
        return rawQuery(sql, new Object[0]);
    }

    public void execNonQuery(String sql, Object... args) throws DbException {
        try {
            getDatabase().execSQL(sql, args);
        } catch (SQLiteException e) {
            throw new DbException(e);
        }
    }

    Cursor rawQuery(String sql, Object[] args) throws DbException {
        try {
            return getDatabase().rawQuery(sql, toStrings(args));
        } catch (SQLiteException e) {
            throw new DbException(e);
        }
    }

    private static String[] toStrings(Object[] args) {
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) result[i] = String.valueOf(args[i]);
        return result;
    }

    <T> T readEntity(TableEntity<T> table, Cursor cursor) throws DbException {
        try {
            T entity = table.createEntity();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                ColumnEntity column = table.getColumnMap().get(cursor.getColumnName(i));
                if (column != null) column.setValueFromCursor(entity, cursor, i);
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public boolean tableIsExist(TableEntity<?> table) {
        Cursor cursor = getDatabase().rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table.getName()});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    protected void createTableIfNotExist(TableEntity<?> table) throws DbException {
        List<String> columns = new ArrayList<>();
        for (ColumnEntity column : table.getColumnMap().values()) {
            // Every id column becomes a plain PRIMARY KEY here, whereas xUtils3 makes an int or
            // long id marked autoGen, its default, AUTOINCREMENT.
            columns.add("\"" + column.getName() + "\" " + column.getColumnDbType()
                    + (column.isId() ? " PRIMARY KEY" : ""));
        }
        execNonQuery("CREATE TABLE IF NOT EXISTS \"" + table.getName() + "\" (" + String.join(", ", columns) + ")");
    }
}
