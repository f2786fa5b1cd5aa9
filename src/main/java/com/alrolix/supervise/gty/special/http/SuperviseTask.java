/*
 * Sends form requests through the xUtils HTTP manager and can show a progress dialog while they
 * run. A caller builds the task with a context and tip text, may set a timeout, then calls
 * executePost. execute applies the timeout, marks the request multipart, creates the dialog
 * through onPreInvoke, and hands the dialog and context to the response processor before posting.
 * The dialog field is kept across calls: it is built and shown only by the first call that needs
 * one, and later calls pass that same instance on.
 */
package com.alrolix.supervise.gty.special.http;

import android.content.Context;
import android.text.TextUtils;

import com.szboanda.android.platform.dialog.CustomProgressDialog;
import com.szboanda.android.platform.http.ParamsWrapper;
import com.szboanda.android.platform.http.ResponseProcessor;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 请求URL地址,POST方式实现类
 */
public class SuperviseTask {
	private static final int TIME_OUT_DEFAULT = 1000 * 5;// 5秒超时
	private Context mContext = null;  
	private CustomProgressDialog mDialog = null;  
	private int mTimeOut = 0; 
	private String tipMsg = "正在请求数据..."; // 弹出框提示消息
	private Callback.Cancelable mCanceler = null;
	private HttpManager mHttpManager;
	private boolean showProgressDiallog; // 是否显示进度条
	public SuperviseTask(Context mContext, String tip) { 
		this.mContext = mContext;
		this.tipMsg = tip;
		// A null or empty tip turns the dialog off here, but execute works this flag out again on
		// every call from its own showProgress argument.
		showProgressDiallog = !TextUtils.isEmpty(tip);
		mHttpManager = x.http(); 
	} 
	public SuperviseTask() {
		this(null,null); 
	}
	public SuperviseTask(Context mContext) { 
		this(mContext,null);
	}

	public void setTimeOut(int mTimeOut) {
		this.mTimeOut = mTimeOut;
	}

	public HttpManager getHttpProxy() {
		return this.mHttpManager;
	}
	
	private void onPreInvoke() {
		// The null check on mDialog means a dialog is built and shown once per task; a later call
		// with a changed tipMsg does not update it.
		if (this.mContext != null && this.showProgressDiallog && this.mDialog == null ) {
			this.mDialog = new CustomProgressDialog(this.mContext);
			this.mDialog.setCanceledOnTouchOutside(false);
			this.mDialog.setMessage(tipMsg);
			this.mDialog.show();
		}
	}

	public void executePost(ParamsWrapper params, boolean showProgress,
			ResponseProcessor processer) {
		execute("POST", params, showProgress, processer);
	}
	

	private void execute(String method, ParamsWrapper params,
			boolean showProgress, ResponseProcessor processer) {

		// Zero means no timeout was set, so the 5000 ms default applies; setTimeOut(3000) gives a
		// 3000 ms connect timeout.
		params.setConnectTimeout(mTimeOut == 0 ? TIME_OUT_DEFAULT : mTimeOut);
		
		// 只用于控制是否显示进度条
		this.showProgressDiallog = showProgress && !TextUtils.isEmpty(tipMsg);
		params.setMultipart(true); 

		// 弹出提示框
		this.onPreInvoke();
		// The dialog goes to the processor only when the caller asked for progress, even if an
		// earlier call already built one.
		if (showProgress && this.mDialog != null) {
			processer.setProgressDialog(this.mDialog);
		}
		if (this.mContext != null) {
			processer.setContext(mContext);
		}
		// executePost always passes "POST", so only the post branch runs from the methods shown
		// here.
		if ("GET".equalsIgnoreCase(method)) {
			mCanceler = mHttpManager.get(params.getRequestParams(), processer);
		} else {
			mCanceler = mHttpManager.post(params.getRequestParams(), processer);
		} 
	}

	public void setMsg(String msg) {
		this.tipMsg = msg;
	}
	
	/**
	 * 添加临时下载文件后缀名
	 */
	public static final String TEMP_DOWNLOAD_FILE_SUFFIX = ".dltemp";
}
