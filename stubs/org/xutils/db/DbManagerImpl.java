/* Stand-in for xUtils3's DbManagerImpl: opens the configured database and runs the upgrade hook. */
package org.xutils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


public final class DbManagerImpl extends DbBase {
    private final DaoConfig config;
    private final SQLiteDatabase database;

    public DbManagerImpl(Context context, DaoConfig config) {
        this.config = config;
        database = context.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                if (config.getDbUpgradeListener() != null) {
                    config.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
                } else {
                    dropAllTables();
                }
            }
            database.setVersion(newVersion);
        }
    }

    private void dropAllTables() {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'android_metadata' AND name NOT LIKE 'sqlite%'", null);
        try {
            while (cursor.moveToNext()) {
                database.execSQL("DROP TABLE IF EXISTS \"" + cursor.getString(0) + "\"");
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public DaoConfig getDaoConfig() {
        return config;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * xUtils3's DbManagerImpl closes the database here and drops it from its cache of managers;
     * this body does nothing.
     */
    @Override
    public void close() {
        // The handle is shared by the whole app and stays open.
    }
}
