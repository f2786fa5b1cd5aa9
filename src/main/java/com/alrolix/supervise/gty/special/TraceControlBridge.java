package com.alrolix.supervise.gty.special;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alrolix.supervise.gty.special.trace.TraceService;

/**
 * 旁路监听控制TraceService：持有绑定后的服务
 */
public class TraceControlBridge implements ServiceConnection {
	private TraceService mService;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = ((TraceService.TraceBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	public TraceService getService() {
		return mService;
	}
}
