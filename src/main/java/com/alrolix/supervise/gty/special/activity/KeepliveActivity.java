/*
 * While it exists, this activity holds a one-pixel, backgroundless window in the top-left corner,
 * keeps TraceService bound through a TraceControlBridge, and is registered with
 * SuperviseApplication. onCreate sets up the window, the registration, the binding and
 * finishReceiver. onDestroy releases the binding, the receiver and the registration. Other code
 * closes the activity by sending the ACTION_FINISH broadcast.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.alrolix.supervise.gty.special.SuperviseApplication;
import com.alrolix.supervise.gty.special.TraceControlBridge;
import com.alrolix.supervise.gty.special.trace.TraceService;

/**
 * 利用一个像素大小的Activity来保活，并绑定TraceService；
 */
public class KeepliveActivity extends Activity {
	private static final String TAG = "KeepliveActivity.java";
	
	/**
	 * 旁路监听控制TarceService；
	 */
	private TraceControlBridge mTraceHook;
	
	/**
	 * 结束本Activity的广播标识；
	 */
	public static final String ACTION_FINISH = "com.alrolix.supervise.gty.FINISH_KEEPLIVE_ACTIVITY";
	/**
	 * Intent传参；标识是否是远程控制；
	 */
	public static final String KEY_REMOTE = "remote";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println(TAG + ":onCreate()");
        
		// 将Activity的位置放到左上角，大小为一个像素；
		android.view.Window window = this.getWindow();
		window.setGravity(Gravity.START | Gravity.TOP);
		WindowManager.LayoutParams attributes = window.getAttributes();
		// The window is placed at x 0, y 0 with a width and height of 1 pixel. Together with the
		// null background drawable, this leaves almost nothing visible.
		attributes.x = 0;
		attributes.y = 0;
		attributes.width = 1;
		attributes.height = 1;
		window.setAttributes(attributes);
        window.setBackgroundDrawable(null);
        SuperviseApplication.setKeepliveActivity(this);
        // 绑定TraceService；
        Intent intent = new Intent(this, TraceService.class);
        intent.putExtra(KeepliveActivity.KEY_REMOTE, true);
        mTraceHook = new TraceControlBridge();
        // BIND_AUTO_CREATE-如果绑定的服务不存在，则自动创建；
        this.bindService(intent, mTraceHook, Context.BIND_AUTO_CREATE);
        //注册接收器；
 		IntentFilter filter = new IntentFilter();
 		filter.addAction(ACTION_FINISH);
 		this.registerReceiver(finishReceiver, filter);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(TAG + ":onDestroy()");
		// unbindService与bind对应；
		this.unbindService(mTraceHook);
		this.unregisterReceiver(finishReceiver);
        SuperviseApplication.removeKeepliveActivity();
	}

	
	
    /**
     * The receiver is registered only between onCreate and onDestroy. Any ACTION_FINISH broadcast
     * in that span finishes the activity, which in turn runs onDestroy and releases the service
     * binding.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
			@Override
            public void onReceive(Context context, Intent intent) {
				// 关闭当前的activity；
				KeepliveActivity.this.finish();
			}
		};
}
