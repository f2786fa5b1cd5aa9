/* Stand-in for the platform's SQLiteDao: the app's DAO, an xUtils database plus table and raw-query helpers. */
package com.szboanda.android.platform.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.DbBase;
import org.xutils.ex.DbException;

public class SQLiteDao extends DbBase {
    private final DbManager db;

    public SQLiteDao(DbManager db) {
        this.db = db;
    }

    @Override
    public DaoConfig getDaoConfig() {
        return db.getDaoConfig();
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return db.getDatabase();
    }

    public boolean isTableExist(Class<?> entityType) {
        try {
            return tableIsExist(getTable(entityType));
        } catch (Exception e) {
            return false;
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        createTableIfNotExist(getTable(entityType));
    }

    /** The first row as {column label: value}, or null when there is no row or the query fails. */
    public JSONObject getSingleValue(String sql) {
        JSONArray rows = readRows(sql, 1);
        return rows.length() == 0 ? null : rows.optJSONObject(0);
    }

    /** Every row as {column label: value}; empty when there is none or the query fails. */
    public JSONArray getListValue(String sql) {
        return readRows(sql, Integer.MAX_VALUE);
    }

    private JSONArray readRows(String sql, int max) {
        JSONArray rows = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = execQuery(sql);
            while (rows.length() < max && cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (!cursor.isNull(i)) row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return rows;
    }

    @Override
    public void close() throws java.io.IOException {
        // The DAO is shared by the whole app and stays open.
    }
}
