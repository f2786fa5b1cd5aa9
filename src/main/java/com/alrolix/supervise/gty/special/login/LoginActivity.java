/*
 * Logs a user in by phone number, either against the server or, with no network or after a server
 * error, against the local database. onCreate sets up update and patch checks, enables the login
 * button only while the field holds non-blank text, and fills in the last logged-in user's number.
 * When the network is up it also starts a background sync of the code tables. Both login paths
 * save a LoginUser, register it with SystemConfig and open MainActivity. The local path refuses to
 * run while the key tables are empty and asks the user to go online first.
 */
package com.alrolix.supervise.gty.special.login;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.activity.BaseActivity;
import com.alrolix.supervise.gty.special.activity.MainActivity;
import com.alrolix.supervise.gty.special.activity.TestActivity;
import com.alrolix.supervise.gty.special.bean.ActorPool;
import com.alrolix.supervise.gty.special.bean.AreaInfo;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.SpecialAction;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.http.SuperviseResponseProcessor;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.sync.DataSyncManager;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.pgyersdk.update.PgyUpdateManager;
import com.szboanda.android.platform.UniversalAsyncTask;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.dialog.CustomProgressDialog;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.NetworkUtils;
import com.tinkerpatch.sdk.TinkerPatch;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.xutils.ex.DbException;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	EditText mEditPhoneNum = null;
	Button mBtnLogin = null;
	ImageView mImageBg;
	ImageView mImageLogo;
	private CustomProgressDialog loginDialog; // 登陆提示对话框
	private Handler mHandler; // UI线程安全，主线程执行
	private String phoneNum; // 临时输入的手机号码
	private boolean isTableInit = true; // 判断数据库表信息是否初始化
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		PgyUpdateManager.register(this, "supervisePlatformSpecial");
		TinkerPatch.with().fetchPatchUpdate(true);
		mEditPhoneNum = findViewAutoConvert(R.id.phone_num_input);
		mImageBg = findViewAutoConvert(R.id.whole_bg_image);
		mImageLogo = findViewAutoConvert(R.id.logo_image);
		mBtnLogin = findViewAutoConvert(R.id.login_btn);
		mBtnLogin.setOnClickListener(this);
		
		// Created on the main thread, so runnables posted from LoginAsyncTask's background thread
		// run on the UI thread.
		mHandler = new Handler();

		// 输入监听 只有填了手机号后才允许交互
		mEditPhoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				// Whitespace-only input counts as empty, so "  " keeps the button disabled.
				mBtnLogin.setEnabled( !TextUtils.isEmpty(text));
				
			}
		});

		// Only pre-fills the field; the user still has to press login.
		LoginUser lastLoginUser = SystemConfig.getInstance().getLoginedUser();
		if(lastLoginUser != null){
			mEditPhoneNum.setText(lastLoginUser.getPhoneNum());
		}

		if (NetworkUtils.isNetworkOpened(this)) {
			/**
			 * 首次进入先同步码表
			 */
			syncComnCode();
		}
	}

	@Override
	public void onClick(View v) {
		// The online path can still end in loginLocal, because loginServer's onError falls back to
		// it.
		if(NetworkUtils.isNetworkOpened(this)){
			loginServer();
		} else {
			loginLocal();
		}
	}

	/**
	 * 使用本地数据库登录
	 */
	private void loginLocal() {
		/**
		 * 在单线程池中执行本地登录查询
		 */
		LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
		// One core thread and an unbounded queue make a single-thread executor, so this login task
		// runs on its own thread and not in the shared AsyncTask pool.
		ExecutorService exec = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, blockingQueue);

		new LoginAsyncTask().executeOnExecutor(exec);
		// shutdown only stops new work; the task already submitted still runs to the end, and the
		// thread then exits.
		exec.shutdown();
	}

	/**
	 * 判断关键数据库表里是否有数据
     */
	private boolean isTableNotEmpty(){
		long actionCount = 0;
		long lawEnforcerCount = 0;
		long actorCount = 0;
		try {
			actionCount = DbHelper.getDao().selector(SpecialAction.class).count();
			lawEnforcerCount = DbHelper.getDao().selector(ZfryXx.class).count();
			actorCount = DbHelper.getDao().selector(ActorPool.class).count();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// All three tables must have rows; if any count is zero, or a DbException leaves the
		// counts at 0, local login is refused.
		return actionCount>0 && lawEnforcerCount>0 && actorCount>0;
    }


	/**
	 * Runs the local lookup off the UI thread and turns the first matching row into the logged-in
	 * user. It keeps its own copy of the phone number and its own dialog, read and created in
	 * onPreExecute on the UI thread.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, Cursor>{
		private CustomProgressDialog loginDialog; // 登陆提示对话框
		private String phoneNum;

		@Override
		protected void onPreExecute() {
			phoneNum = mEditPhoneNum.getText().toString();
			loginDialog = new CustomProgressDialog(LoginActivity.this);
			loginDialog.setMessage("正在登录...");
			loginDialog.show();
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor cursor = null;
			// With empty tables no query runs and the result is null; the UI work is posted to the
			// main thread because this method runs in the background.
			if(!isTableNotEmpty()){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Nothing resets this flag to true, so later local attempts in this
						// activity skip all of onPostExecute except closing the cursor.
						isTableInit = false;
						MessageDialog dialog = new MessageDialog(LoginActivity.this);
						dialog.setMessage("首次登录请联网！");
						dialog.show();
						if(loginDialog != null){
							loginDialog.dismiss();
						}
					}
				});
			} else {
				// Single quotes are doubled before the number goes into the SQL text, so ab'c
				// becomes ab''c.
				try {
					// 转义单引号，防止SQL注入
					String safePhoneNum = phoneNum.replace("'", "''");

					/*先按专项检查人员关系查询，查不到再查人员表*/

					String newLoginSql = " SELECT zfryxx.YHID AS YHID, zfryxx.XM AS YHM, zfryxx.SSJGID AS ZZJG, zfryxx.ZFZHSD, zfryxx.ZFZHHBB, zfryxx.SJHM AS YHSJH, zxjcb.ZXJCBH, zxjcrygxb.JCDQ, zxjcrygxb.JCDQDM " +
							" FROM T_ZXJCB zxjcb " +
							" LEFT JOIN T_ZXJCRYGXB zxjcrygxb ON zxjcb.ZXJCBH = zxjcrygxb.ZXJCBH " +
							" LEFT JOIN T_ZXRYXX zfryxx ON zxjcrygxb.YHID = zfryxx.YHID " +
							" WHERE zxjcb.SFYX = '1' AND zxjcrygxb.SFYX = '1' AND zfryxx.SJHM = '"+safePhoneNum+"'";
					// Both queries use the same column aliases (YHID, YHM, ZZJG, YHSJH), so
					// onPostExecute can read either result the same way.
					cursor = DbHelper.getDao().execQuery(newLoginSql);
					// When there is no active special-check assignment, the query falls back to
					// the personnel table and matches only rows with SFZX = '0'.
					if(cursor == null || cursor.getCount() == 0){
						if (cursor != null) {
							cursor.close();
						}
						String sql = "select YHID YHID, XM YHM, SSJGID ZZJG, ZFZHSD, ZFZHHBB, SJHM YHSJH" +
								" from T_ZXRYXX where SFZX = '0' AND SJHM = '"+safePhoneNum+"'";

						cursor = DbHelper.getDao().execQuery(sql);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// On the empty-table path the message runnable has already dismissed the dialog, so
			// this block handles only the path where a query ran.
			if(isTableInit) {
				if (cursor != null && cursor.getCount() > 0) {
					// Only the first row is used if the phone number matches more than one record.
					cursor.moveToFirst();
					LoginUser loginUser = new LoginUser();
					loginUser.setUserId(cursor.getString(cursor.getColumnIndex("YHID")));
					loginUser.setName(cursor.getString(cursor.getColumnIndex("YHM")));
					loginUser.setPhoneNum(cursor.getString(cursor.getColumnIndex("YHSJH")));
					loginUser.setLoginTime(new Date());
					loginUser.setZzjg(cursor.getString(cursor.getColumnIndex("ZZJG")));
					try {
						DbHelper.getDao().saveOrUpdate(loginUser);
						SystemConfig.getInstance().initLoginedUser(loginUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
					animToMainActivity();
				} else {
					MessageDialog dialog = new MessageDialog(LoginActivity.this);
					dialog.setMessage("手机号不在白名单中，请确认手机号是否正确");
					dialog.show();
					dialog.setPositiveButton("重新输入", new BaseDialog.OnDialogButtonClickListener() {
						@Override
						public void onClick(Dialog dialog, View v) {
							mEditPhoneNum.requestFocus();
						}
					});
				}
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
			}
			// Closed after the fields are read, on both the success path and the no-match path.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 跳转到测试界面
	 */
	private void animToTestActivity() {
		Intent intent = new Intent(this,TestActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 登陆出错
	 */
	private void loginError(){
		MessageDialog dialog = new MessageDialog(LoginActivity.this);
		dialog.setMessage("手机号不在白名单中，请确认手机号是否正确");
		dialog.show();
		dialog.setPositiveButton("重新输入", new BaseDialog.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog, View v) {
				mEditPhoneNum.requestFocus();
			}
		});
	}
	
	/**
	 * 跳转到主页
	 *
	 */
	public void animToMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 服务器登陆，获取个人信息
	 */
	private void loginServer(){
		// The server matches the user by the phoneCode query parameter; the tip text makes
		// HttpTask show a progress dialog.
		InvokeParams params = new InvokeParams(ServiceType.LOGIN_ZX);
		params.addQueryStringParameter("phoneCode", mEditPhoneNum.getText().toString());
        
		HttpTask loginTask = new HttpTask(this, "正在登录...");
		loginTask.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
			
			@Override
			public void onSuccessTyped(JSONObject response) {
				// Only result "1" counts as success. Any other value shows the same
				// not-on-whitelist message that local login uses.
				if ("1".equals(response.optString("result"))) {
					JSONObject json = response.optJSONObject("data");
					LoginUser lu = new LoginUser();
					lu.setUserId(json.optString("YHID"));
					lu.setName(json.optString("YHM"));
					lu.setPhoneNum(json.optString("YHSJH"));
					lu.setLoginTime(new Date());
					lu.setZzjg(json.optString("ZZJG"));
					// Unlike local login, the server response also supplies JCZMC.
					lu.setJczmc(json.optString("JCZMC"));
					try {
						DbHelper.getDao().saveOrUpdate(lu);
						// 用于初始化信息
						SystemConfig.getInstance().initLoginedUser(lu);
					} catch (Exception e) {
						e.printStackTrace();
					}
					animToMainActivity();
				} else {
					loginError();
				}
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				// The HTTP task's dialog is dismissed first, because loginLocal opens its own
				// dialog.
				CustomProgressDialog dialog = getDialog();
				if(dialog != null) {
					dialog.dismiss();
				}
				// 服务器不可用时改用本地登录
				loginLocal();
			}
		});
	}
	
	/**
	 * 同步码表
	 */
	private void syncComnCode() {
		new UniversalAsyncTask(this) {

			@Override
			protected Object doInBackground(Object... params) {
				try {

					// If no code rows have FBH > 0, the whole CommonCode table is cleared so the
					// sync fills it again from scratch.
					List<CommonCode> codes = DbHelper.getDao().selector(CommonCode.class).where("FBH", ">", 0).findAll();
					if(codes == null || codes.size() < 1){
						DbHelper.getDao().delete(CommonCode.class);
					}

					DbHelper.getDao().createTableIfNotExist(
							CommonCode.class);
					DbHelper.getDao().createTableIfNotExist(
							Handbook.class);
					DbHelper.getDao().createTableIfNotExist(
							AreaInfo.class);

					// Runs after the tables are sure to exist. Any failure is only logged, and
					// login goes on without it.
					DataSyncManager.getInstance().syncTable(CommonCode.class, Handbook.class, AreaInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
