/* Stand-in for the platform's DbHelper: holds the app's one DAO. */
package com.szboanda.android.platform.db;

import org.xutils.DbManager;
import org.xutils.x;

public class DbHelper {
    private static SQLiteDao dao;
    private static DbManager.DaoConfig daoConfig;

    public static synchronized void init(DbManager.DaoConfig config) {
        daoConfig = config;
        dao = null;
    }

    public static synchronized SQLiteDao getDao() {
        if (dao == null) {
            dao = new SQLiteDao(x.getDb(daoConfig));
        }
        return dao;
    }
}
