package com.alrolix.supervise.gty.special.trace;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.activity.KeepliveActivity;
import com.alrolix.supervise.gty.special.login.LoginUser;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.baidu.location.BDLocation;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.http.ResponseProcessor;
import com.szboanda.android.platform.util.LocationHelper;

import org.json.JSONObject;

/**
 * 轨迹服务：定时定位并上报实时位置；熄屏时启动一像素Activity保活，亮屏时结束它
 */
public class TraceService extends Service {
	/** 定位间隔（毫秒） */
	public static final int SCAN_SPAN = 60 * 1000;

	private LocationHelper mLocationHelper;

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Intent keeplive = new Intent(context, KeepliveActivity.class);
				keeplive.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(keeplive);
			} else {
				Intent finish = new Intent(KeepliveActivity.ACTION_FINISH);
				finish.setPackage(context.getPackageName());
				context.sendBroadcast(finish);
			}
		}
	};

	private final LocationHelper.PinLocationListener mPinListener = new LocationHelper.PinLocationListener() {
		@Override
		public void onSucess(BDLocation location) {
			submitPosition(location);
		}

		@Override
		public void onFailure(int errorCode) {
			System.out.println("轨迹定位失败：" + errorCode);
		}
	};

	public class TraceBinder extends Binder {
		public TraceService getService() {
			return TraceService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, filter);
		mLocationHelper = new LocationHelper(this);
		mLocationHelper.setScanSpan(SCAN_SPAN);
		mLocationHelper.startLocation(mPinListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new TraceBinder();
	}

	/** 上报实时位置 */
	private void submitPosition(BDLocation location) {
		LoginUser user = SystemConfig.getInstance().getLoginedUser();
		if (user == null) {
			return;
		}
		InvokeParams params = new InvokeParams(ServiceType.SUBMIT_POSITION);
		params.addQueryStringParameter("yhid", user.getUserId());
		params.addQueryStringParameter("jd", String.valueOf(location.getLongitude()));
		params.addQueryStringParameter("wd", String.valueOf(location.getLatitude()));
		new HttpTask(this).executePost(params, false, new ResponseProcessor<JSONObject>() {
			@Override
			public void onSuccessTyped(JSONObject response) {
			}
		});
	}

	@Override
	public void onDestroy() {
		mLocationHelper.stopLocation();
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
	}
}
