/*
 * Builds the xUtils database configuration for a named database, with its upgrade listener
 * attached.
 */
package com.alrolix.supervise.gty.special.db;

import android.content.Context;

import com.szboanda.android.platform.db.SQLiteUpgradeListener;
import com.szboanda.android.platform.util.AppInfoHelper;

import org.xutils.DbManager;

public class DbUtils {
	/**
	 * The schema version comes from the app's version code, so a higher code triggers the upgrade
	 * listener.
	 */
	public static DbManager.DaoConfig getDbConfig(Context context, String dbName) {
		return new DbManager.DaoConfig()
				.setDbName(dbName)
				.setDbVersion(AppInfoHelper.getVersionCode(context))
				.setDbUpgradeListener(new SQLiteUpgradeListener(context, dbName));
	}
}
