/* Stand-in for xUtils3's DbManager: the database handle, its configuration and upgrade hook. */
package org.xutils;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

/**
 * Unlike xUtils3's DbManager, this interface declares no entity operations; save, find and delete
 * live on DbBase here.
 */
public interface DbManager extends Closeable {
    DaoConfig getDaoConfig();

    SQLiteDatabase getDatabase();

    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            if (dbName != null && !dbName.isEmpty()) this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener listener) {
            this.dbUpgradeListener = listener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }
    }
}
