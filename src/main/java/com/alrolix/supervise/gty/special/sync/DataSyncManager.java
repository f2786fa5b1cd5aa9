/*
 * Pulls table changes from the backend, either one table or several per request. Every entry point
 * ends in a synchronized method that acts only when the network is open. That method sends
 * InvokeParams through HttpTask with DataSyncResponse as the result type and prints the elapsed
 * time. The latest XGSJ value in each local table is sent as that table's sync point. Tables in a
 * multi-table request are recorded in mSyncingTables, which SyncResponseProcessor releases after
 * parsing the reply and isTableSyncing reads.
 */
package com.alrolix.supervise.gty.special.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.szboanda.android.platform.UniversalAsyncTask;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.http.impl.IProgressChangeView;
import com.szboanda.android.platform.util.NetworkUtils;
import com.szboanda.android.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * 数据同步管理
 */

public class DataSyncManager {
    //同步多表时会用到
    public static final String KEY_UNION_TABLES = "UNION_TABLES";
    /**
     * Comma-joined last sync times, in the same order as the table names under UNION_TABLES.
     */
    public static final String KEY_UNION_SYNC_TIMES = "UNION_SYNC_TIMES";
    public static final String KEY_PROTCOL_SUPPORT = "protcol_support";
    /**
     * Guards lazy creation of the single instance; mInstance is volatile so the double check in
     * getInstance sees a fully built object.
     */
    private static Object mLock = new Object();
    private static volatile DataSyncManager mInstance = null;
    //正在同步的table
    private SparseArray<String> mSyncingTables = new SparseArray<>();

    private DataSyncManager() {
    }

    public static DataSyncManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new DataSyncManager();
                }
            }
        }
        return mInstance;
    }

    public void initSyncTable() {

    }

    public void syncTableAsync(Context context, String... tables) {
        syncTableAsync(context, null, tables);
    }

    public void syncTableAsync(Context context, IProgressChangeView progress, String... tables) {
        syncTableAsync(context, progress, null, tables);
    }

    /**
     * Runs the multi-table path on a background task; callback runs from onPostExecute after the
     * platform's own post handling, and only if non-null.
     */
    public void syncTableAsync(Context context, IProgressChangeView progress, final Runnable callback, final String... tables) {
        UniversalAsyncTask syncTask = new UniversalAsyncTask(context, progress) {
            @Override
            protected Object doInBackground(Object... params) {
                // tables is a String array, so this resolves to the varargs overload and always
                // takes the multi-table path, even for a single name.
                DataSyncManager.this.syncTable(tables);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (callback != null) callback.run();
            }
        };
        syncTask.execute("");
    }

    /**
     * A direct call with exactly one String picks this overload, which uses the single-table
     * service with lastSyncTime and table parameters and does not mark the table as syncing.
     */
    public synchronized void syncTable(String tableName) {
        if (NetworkUtils.isNetworkOpened(SystemConfig.getInstance().getContext())) {
            InvokeParams params = new InvokeParams(ServiceType.DATASYNC_REQUEST);
            params.addQueryStringParameter("lastSyncTime", getLastSyncTime(tableName));
            params.addQueryStringParameter("table", tableName);
            HttpTask syncTask = new HttpTask(null);
            long start = System.currentTimeMillis();
            syncTask.sendRequest(params, DataSyncResponse.class);
            long end = System.currentTimeMillis();
            System.out.println("invoke_cost:" + (end - start));
        }
    }

    public void syncTable(String... tables) {
        List<String> tableList = Arrays.asList(tables);
        syncTables(tableList);
    }

    /**
     * Maps entity classes to table names through the DAO; a class whose table lookup throws
     * DbException is logged and left out of the request.
     */
    public void syncTable(Class<?>... entitys) {
        List<String> tableList = new ArrayList<>();
        for (Class<?> cls : entitys) {
            try {
                tableList.add(DbHelper.getDao().getTable(cls).getName());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        syncTables(tableList);
    }

    public void syncTable(List<Class<?>> entitys) {
        List<String> tableList = new ArrayList<>();
        for (Class<?> cls : entitys) {
            try {
                tableList.add(DbHelper.getDao().getTable(cls).getName());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        syncTables(tableList);
    }

    public synchronized void syncTables(List<String> tables) {
        if (NetworkUtils.isNetworkOpened(SystemConfig.getInstance().getContext())) {
            InvokeParams params = new InvokeParams(ServiceType.SYNC_TABLES);
            // For tables A and B with last times T1 and -1, the request carries UNION_TABLES=A,B
            // and UNION_SYNC_TIMES=T1,-1, paired by position.
            String unionTables = StringUtils.joinStringItem(tables, ",");
            List<String> syncTimeList = new ArrayList<>();
            for (String tableName : tables) {
                syncTimeList.add(getLastSyncTime(tableName));
                // Keys are positions from indexOf, so a repeated name reuses its first index, and
                // each call writes keys from 0 upward, replacing whatever an earlier call left at
                // those keys.
                mSyncingTables.put(tables.indexOf(tableName), tableName);
            }
            String unionSyncTimes = StringUtils.joinStringItem(syncTimeList, ",");
            params.addQueryStringParameter(KEY_UNION_TABLES, unionTables);
            params.addQueryStringParameter(KEY_UNION_SYNC_TIMES, unionSyncTimes);
            params.addQueryStringParameter(KEY_PROTCOL_SUPPORT, "json");
            HttpTask syncTask = new HttpTask(null);
            long start = System.currentTimeMillis();
            syncTask.sendRequest(params, DataSyncResponse.class);
            long end = System.currentTimeMillis();
            System.out.println("invoke_cost:" + (end - start));
        }
    }

    public synchronized void syncWithParams(InvokeParams params) {
        if (NetworkUtils.isNetworkOpened(SystemConfig.getInstance().getContext())) {
            HttpTask syncTask = new HttpTask(null);
            long start = System.currentTimeMillis();
            syncTask.sendRequest(params, DataSyncResponse.class);
            long end = System.currentTimeMillis();
            System.out.println("invoke_cost:" + (end - start));
        }
    }

    public String getLastSyncTime(String tableName) {
        return getLastSyncTime(null, tableName);
    }

    public String getLastSyncTime(String dbName, String tableName) {
        // ifnull turns an empty table's NULL maximum into an empty string; that result, or a
        // missing row, becomes -1, meaning no sync point.
        String sql = "SELECT ifnull(MAX(XGSJ),'') as LASTSYNC FROM " + tableName;
        JSONObject last = DbHelper.getDao().getSingleValue(sql);
        String s = last == null ? "" : last.optString("LASTSYNC");
        return TextUtils.isEmpty(s) ? "-1" : s;
    }

    public boolean isTableSyncing(String table) {
        boolean flag = false;
        for (int i = 0; i < mSyncingTables.size(); i++) {
            // A null name never matches, so isTableSyncing(null) is false and
            // releaseSyncingTable(null) removes nothing.
            if (table != null && table.equals(mSyncingTables.valueAt(i))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void releaseSyncingTable(String table) {
        for (int i = 0; i < mSyncingTables.size(); i++) {
            if (table != null && table.equals(mSyncingTables.valueAt(i))) {
                // Removes only the first matching entry; another key holding the same name stays.
                mSyncingTables.removeAt(i);
                break;
            }
        }
    }

    public void clearSyncingTables() {
        mSyncingTables.clear();
    }


}
