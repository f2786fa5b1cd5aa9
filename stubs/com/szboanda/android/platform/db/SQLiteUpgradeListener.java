/* Stand-in for the platform's SQLiteUpgradeListener: an app upgrade keeps every table and its rows. */
package com.szboanda.android.platform.db;

import android.content.Context;

import org.xutils.DbManager;

public class SQLiteUpgradeListener implements DbManager.DbUpgradeListener {
    private final String dbName;

    public SQLiteUpgradeListener(Context context, String dbName) {
        this.dbName = dbName;
    }

    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        System.out.println(dbName + " upgraded from " + oldVersion + " to " + newVersion + ", data kept");
    }
}
