package com.alrolix.supervise.gty.special;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alrolix.supervise.gty.special.login.LoginUser;
import com.alrolix.supervise.gty.special.trace.TraceService;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.util.DimensionUtils;

import java.io.File;

/**
 * 全局配置：服务地址、文件根目录、当前登录用户
 */
public class SystemConfig {
	/** SharedPreferences key that overrides the string resource service_url. */
	public static final String KEY_SERVICE_URL = "service_url";

	public enum OrientationType {
		PORTRAIT, LANDSCAPE
	}

	private static final SystemConfig INSTANCE = new SystemConfig();
	private Context mContext;
	private String mFileRootPath;
	private LoginUser mLoginedUser;

	private SystemConfig() {
	}

	public static SystemConfig getInstance() {
		return INSTANCE;
	}

	/**
	 * Called by SuperviseApplication once the database is configured. Creates the file root and
	 * restores the last logged-in user.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		File root = mContext.getExternalFilesDir(null);
		if (root == null) {
			root = mContext.getFilesDir();
		}
		mFileRootPath = root.getAbsolutePath() + "/";
		for (String dir : new String[]{"evidence", "compress", "manual"}) {
			new File(mFileRootPath + dir).mkdirs();
		}
		mLoginedUser = null;
		try {
			mLoginedUser = DbHelper.getDao().selector(LoginUser.class).orderBy("LOGIN_TIME", true).findFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public String getServiceUrl() {
		String url = PreferenceManager.getDefaultSharedPreferences(mContext).getString(KEY_SERVICE_URL, null);
		return TextUtils.isEmpty(url) ? mContext.getString(R.string.service_url) : url;
	}

	public OrientationType getOrientationType() {
		return DimensionUtils.isLargeTablet(mContext) ? OrientationType.LANDSCAPE : OrientationType.PORTRAIT;
	}

	public String getFileRootPath() {
		return mFileRootPath;
	}

	public LoginUser getLoginedUser() {
		return mLoginedUser;
	}

	/**
	 * Makes the user current and starts tracing.
	 */
	public void initLoginedUser(LoginUser user) {
		mLoginedUser = user;
		mContext.startService(new Intent(mContext, TraceService.class));
	}
}
