package com.alrolix.supervise.gty.special.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.szboanda.android.platform.db.DbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 同步文件解析：包装JSON或XML解析器，并负责把解析出的行写入本地表
 */
public class HybridSyncParser implements ISyncJsonParser, ISyncXmlParser {

    private final ISyncTableNameParser mParser;

    public HybridSyncParser(ISyncJsonParser parser) {
        mParser = parser;
    }

    public HybridSyncParser(ISyncXmlParser parser) {
        mParser = parser;
    }

    @Override
    public boolean parseJson(File syncFile) {
        return mParser instanceof ISyncJsonParser && ((ISyncJsonParser) mParser).parseJson(syncFile);
    }

    @Override
    public boolean parseXml(File syncFile) {
        return mParser instanceof ISyncXmlParser && ((ISyncXmlParser) mParser).parseXml(syncFile);
    }

    @Override
    public String getTableName() {
        return mParser.getTableName();
    }

    /**
     * Writes each row into the local table with INSERT OR REPLACE, keeping only the columns the
     * table has. False when the table does not exist locally or the write fails.
     */
    static boolean saveRows(String table, List<Map<String, String>> rows) {
        SQLiteDatabase db = DbHelper.getDao().getDatabase();
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "") + "\")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        if (columns.isEmpty()) {
            return false;
        }
        db.beginTransaction();
        try {
            for (Map<String, String> row : rows) {
                List<String> names = new ArrayList<>();
                List<String> marks = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                for (Map.Entry<String, String> e : row.entrySet()) {
                    if (columns.contains(e.getKey())) {
                        names.add("\"" + e.getKey() + "\"");
                        marks.add("?");
                        values.add(e.getValue());
                    }
                }
                if (!names.isEmpty()) {
                    db.execSQL("INSERT OR REPLACE INTO \"" + table + "\" (" + String.join(",", names)
                            + ") VALUES (" + String.join(",", marks) + ")", values.toArray());
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
