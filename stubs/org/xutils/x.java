/* Stand-in for xUtils3's entry point x: the application, the HTTP manager and the databases. */
package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;
import org.xutils.http.HttpManagerImpl;

import java.util.HashMap;
import java.util.Map;

public final class x {
    private static Application app;
    private static HttpManager httpManager;
    private static final Map<String, DbManager> dbs = new HashMap<>();

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) httpManager = new HttpManagerImpl();
        return httpManager;
    }

    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        DbManager db = dbs.get(config.getDbName());
        if (db == null) {
            db = new DbManagerImpl(app, config);
            dbs.put(config.getDbName(), db);
        }
        return db;
    }

    public static class Ext {
        public static void init(Application application) {
            if (app != application) dbs.clear();
            app = application;
        }
    }
}
