/*
 * Shows the settings screen with the logged-in user's name, the app version and the current cache
 * size, and offers to clear the cache or resync reference data. The resync drops and recreates
 * seven tables inside a UniversalAsyncTask and then starts DataSyncManager on them, with a
 * progress dialog covering the work. The end of the task closes the dialog and reports a failure.
 * AllSyncFinishEvent, received on the main thread between registering in onCreate and
 * unregistering in onDestroy, reports completion.
 */
package com.alrolix.supervise.gty.special.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.ActorPool;
import com.alrolix.supervise.gty.special.bean.AreaInfo;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.SpecialAction;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.bean.Zzjgb;
import com.alrolix.supervise.gty.special.event.AllSyncFinishEvent;
import com.alrolix.supervise.gty.special.sync.DataSyncManager;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.alrolix.supervise.gty.special.utils.DataUtils;
import com.szboanda.android.platform.UniversalAsyncTask;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.db.SQLiteDao;
import com.szboanda.android.platform.dialog.CustomProgressDialog;
import com.szboanda.android.platform.util.AppInfoHelper;
import com.szboanda.android.platform.view.CustomViewBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActtivity extends BaseActivity implements View.OnClickListener {
    private View mRootView;
    private RelativeLayout clearData;
    private TextView loginName;
    private CustomViewBinder mViewBinder;
    private TextView mSyncData;
    private TextView mCacheSize;
    private TextView mVersion;
    /**
     * Created anew for each sync; both the end of the task and the finish event dismiss it.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated against a throwaway LinearLayout without attaching, so the root element's
        // layout params are resolved before setContentView.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_setting, new LinearLayout(this), false);
        mViewBinder = new CustomViewBinder(mRootView);
        setContentView(mRootView);
        initActionBar("更多");
        EventBus.getDefault().register(this);
        loginName = findViewAutoConvert(R.id.login_name);
        clearData = findViewAutoConvert(R.id.clear_data);
        mSyncData = findViewAutoConvert(R.id.sync_data);
        mCacheSize = findViewAutoConvert(R.id.cache_size);
        mVersion = findViewAutoConvert(R.id.app_version);
        mSyncData.setOnClickListener(this);
        clearData.setOnClickListener(this);
        initData();
    }

    private void initData() {
        refreshCache();

        String name = SystemConfig.getInstance().getLoginedUser().getName();
        loginName.setText(name);
        int versionCode = AppInfoHelper.getVersionCode(getApplicationContext());
        String versionName = AppInfoHelper.getVersionName(getApplicationContext());
        // Shows the version name followed by the build code in parentheses.
        String format = String.format(versionName + "(Build %s)", versionCode);
        mVersion.setText(format);
    }

    private void refreshCache() {
        // Shown when the cache size can't be read.
        String cacheSize = "暂无";
        try {
            cacheSize = DataUtils.getTotalCacheSize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCacheSize.setText(cacheSize);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the sync text and the clear-cache row are the only views given
        // this listener.
        switch (v.getId()) {
            case R.id.sync_data:
                syncComnCode();
                break;
            case R.id.clear_data:
                // The size is read again after clearing, so the label shows what remains.
                clearCache();
                refreshCache();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the seven code and personnel tables and resyncs them. The dialog is closed once
     * the task ends, whether or not the sync got through; AllSyncFinishEvent tells of success.
     */
    private void syncComnCode() {
        progressDialog = new CustomProgressDialog(this, "正在同步数据");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        UniversalAsyncTask task = new UniversalAsyncTask(this) {
            @Override
            protected Object doInBackground(Object... params) {
                // A failure at any step skips all the remaining steps and is reported.
                try {
                    // Dropping before creating means createTableIfNotExist makes fresh, empty
                    // tables; without the drop the old tables and their rows would stay.
                    final SQLiteDao dao = DbHelper.getDao();
                    // 清除旧的数据库表
                    dao.dropTable(CommonCode.class);
                    dao.dropTable(Handbook.class);
                    dao.dropTable(AreaInfo.class);
                    dao.dropTable(Zzjgb.class);
                    dao.dropTable(ZfryXx.class);
                    dao.dropTable(SpecialAction.class);
                    dao.dropTable(ActorPool.class);
                    // 创建新的数据库表
                    dao.createTableIfNotExist(CommonCode.class);
                    dao.createTableIfNotExist(Handbook.class);
                    dao.createTableIfNotExist(AreaInfo.class);
                    dao.createTableIfNotExist(Zzjgb.class);
                    dao.createTableIfNotExist(ZfryXx.class);
                    dao.createTableIfNotExist(SpecialAction.class);
                    dao.createTableIfNotExist(ActorPool.class);
                    // 同步新的数据
                    DataSyncManager.getInstance().syncTable(CommonCode.class, Handbook.class, AreaInfo.class,
                            Zzjgb.class, ZfryXx.class, SpecialAction.class, ActorPool.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning the exception marks failure for onPostExecute, and null means
                    // every step ran.
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // A non-null result is the exception caught in doInBackground.
                if (result != null) {
                    Toast.makeText(getApplicationContext(), "同步失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinished(AllSyncFinishEvent syncFinishEvent) {
        // The dialog exists only if a sync was started from this screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "同步完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        DataUtils.clearAllCache(getApplicationContext());
    }
}
