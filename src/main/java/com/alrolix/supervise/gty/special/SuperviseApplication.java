package com.alrolix.supervise.gty.special;

import android.app.Activity;
import android.app.Application;

import com.alrolix.supervise.gty.special.db.DbUtils;
import com.szboanda.android.platform.db.DbHelper;
import com.tinkerpatch.sdk.TinkerPatch;

import org.xutils.x;

import java.lang.ref.WeakReference;

public class SuperviseApplication extends Application {
	public static final String DB_NAME = "supervise_special.db";

	/** The one-pixel keep-alive activity while it is open. */
	private static WeakReference<Activity> sKeepliveActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		DbHelper.init(DbUtils.getDbConfig(this, DB_NAME));
		SystemConfig.getInstance().init(this);
		if (BuildConfig.TINKER_ENABLE) {
			TinkerPatch.init();
		}
	}

	public static void setKeepliveActivity(Activity activity) {
		sKeepliveActivity = new WeakReference<>(activity);
	}

	public static void removeKeepliveActivity() {
		sKeepliveActivity = null;
	}

	public static Activity getKeepliveActivity() {
		return sKeepliveActivity == null ? null : sKeepliveActivity.get();
	}
}
