/*
 * Home screen that links buttons and two floating shortcuts to other screens and fills a panel
 * with the city, air quality and a statistic count. Each onResume starts location with a scan span
 * of 0. A successful fix shows the city and calls initAQI, whose response feeds renderAQI and
 * renderStatistic. If the network is up at creation, onCreate also syncs four code tables into the
 * local database in the background and asks InspectDataHelper to query inspection data. onDestroy
 * removes both floating views.
 */
package com.alrolix.supervise.gty.special.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.ActorPool;
import com.alrolix.supervise.gty.special.bean.AqiModel;
import com.alrolix.supervise.gty.special.bean.SpecialAction;
import com.alrolix.supervise.gty.special.bean.Statistic;
import com.alrolix.supervise.gty.special.bean.TimeRecord;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.bean.Zzjgb;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.sync.DataSyncManager;
import com.alrolix.supervise.gty.special.utils.InspectDataHelper;
import com.alrolix.supervise.gty.special.view.FloatingView;
import com.szboanda.android.platform.UniversalAsyncTask;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.db.SQLiteDao;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.http.ResponseProcessor;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.LocationHelper;
import com.szboanda.android.platform.util.NetworkUtils;

import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,FloatingView.OnFloatViewClickListener {
	private Button mBtnGrid;
	private Button mBtnSupervise;
	private Button mBtnInspect;
	private Button mBtnTimeKeeper;
	private TimeRecord mTimeRecord = null;
	private TextView mTxtCity;
	private TextView mTxtRefresh;
	private TextView mTxtStatisticTitle;
	private TextView mTxtStatisticCount;
	private TextView mTxtAqiValue;
	private TextView mTxtAqiColor;
	private TextView mTxtFactor;
	private TextView mTxtPm25;
	private TextView mTxtTips;
	private FloatingView floatingView;//帮助手册图标
	private FloatingView settingView;//设置图标

	private ImageView mBook;
	private ImageView mImageSuperviseCount;
	
	
	/**
	 * City names from the location result lose a trailing 市 before display and before being sent
	 * to the home-data service, so 南京市 becomes 南京. An empty city leaves the panel unchanged and
	 * skips the request.
	 */
	private LocationHelper.PinLocationListener mPinListener=new LocationHelper.PinLocationListener() {
		
		@Override
		public void onSucess(BDLocation location) {
			String city=location.getCity();
			if(!TextUtils.isEmpty(city)){
				if(city.endsWith("市")){
					city=city.substring(0,city.length()-1);
				}
				mTxtCity.setText(city);
				initAQI(city);
			}
		}

		@Override
		public void onFailure(int errorCode) {
			System.out.println("百度地图定位失败："+errorCode);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus(true);
		setContentView(R.layout.activity_main);
		// Both floating views get ids from R.id, so onFloatViewClick can tell the handbook icon
		// (right side) from the settings icon (left side).
		floatingView = new FloatingView(this, R.drawable.icon_handbook);
		floatingView.setId(R.id.manual_book);
		floatingView.setParams(FloatingView.ASIDE_RIGHT);
		
		settingView = new FloatingView(this, R.drawable.icon_setting);
		settingView.setId(R.id.setting_main);
		settingView.setParams(FloatingView.ASIDE_LEFT);
		
		
		mBtnGrid = findViewAutoConvert(R.id.grid_map);
		mBtnGrid.setOnClickListener(this);		
		mBtnSupervise = findViewAutoConvert(R.id.supervise);
		mBtnSupervise.setOnClickListener(this);
		mBtnInspect = findViewAutoConvert(R.id.inspect);
		mBtnInspect.setOnClickListener(this);
		
		/* 行政区、刷新时间*/
		mTxtCity = findViewAutoConvert(R.id.city);
		mTxtRefresh = findViewAutoConvert(R.id.refresh_time);
		
		/* 统计信息：统计信息区名称、统计结果数 */
		mTxtStatisticTitle = findViewAutoConvert(R.id.statistic_title);
		mTxtStatisticCount = findViewAutoConvert(R.id.statistic_count);
		
		/* AQI信息：aqi数值、aqi级别、首要污染物、PM2.5 */
		mTxtAqiValue = findViewAutoConvert(R.id.aqi_value);
		mTxtAqiColor = findViewAutoConvert(R.id.aqi_level_indicator);
		mTxtFactor = findViewAutoConvert(R.id.principal_factor);
		mTxtPm25 = findViewAutoConvert(R.id.pm25_value);
		mTxtTips = findViewAutoConvert(R.id.label_tip);
		
    
		//快捷方式
		floatingView.setOnFloatViewClickListener(this);
		settingView.setOnFloatViewClickListener(this);
		
		mImageSuperviseCount = findViewAutoConvert(R.id.supervise_count_decorate);
		mImageSuperviseCount.setOnClickListener(this);
		// The table sync and inspection query run only when a network is available at creation;
		// they are not retried later in the activity's life.
		if (NetworkUtils.isNetworkOpened(this)){
			syncComnCode();
			new InspectDataHelper(this).queryInspectData(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location restarts on every resume, so the city and air data refresh each time the screen
		// returns to the foreground.
		getLocationPinner().setScanSpan(0);
		getLocationPinner().startLocation(mPinListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The handbook case here and in onFloatViewClick start the same implicit action.
		case R.id.manual_book:
			Intent lawManual = new Intent("alrolix.supervise.special.action.LAW_MAUNAL");
			startActivity(lawManual);
			
			break;
		case R.id.supervise_count_decorate:
			String countStr = mTxtStatisticCount.getText().toString();
			// The list opens only once the count text holds a number of zero or more, as written
			// by renderStatistic.
			if (!TextUtils.isEmpty(countStr) && Integer.parseInt(countStr) >= 0) {
				Intent listIntent = new Intent(this, SupervisedListActivity.class);
				startActivity(listIntent);
			}
			break;
		case R.id.supervise:
			Intent start = new Intent(this, SuperviseActivity.class);
			startActivity(start);
			break;
		case R.id.grid_map:
			Intent grid = new Intent(this, GridMapActivity.class);
			startActivity(grid);
			break;
		case R.id.inspect:
			MessageDialog messageDialog = new MessageDialog(MainActivity.this, "该功能暂时不可用");
			messageDialog.show();
			break;
		default:
			break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing turns the button text #FE5C57. Releasing sets -1, which as an ARGB int is
		// opaque white. Returning false lets the normal click handling still run.
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			((Button)v).setTextColor(Color.parseColor("#FE5C57"));
			break;
		case MotionEvent.ACTION_UP:
			((Button)v).setTextColor(-1);
			break;
		}
		return false;
	}
	

	private void initAQI(String city) {
		InvokeParams params=new InvokeParams(ServiceType.GET_HOME_DATA_ZX);
		// The request carries the logged-in user's id and the trimmed city name. It is sent
		// without a progress message.
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addQueryStringParameter("city", city);
		HttpTask task=new HttpTask(this);
		task.executePost(params, false,new ResponseProcessor<JSONObject>() {
			
			@Override
			public void onSuccessTyped(JSONObject response) {
				if("1".equals(response.optString("result"))){					
					JSONObject data=response.optJSONObject("data");
					JSONObject aqiJson=data.optJSONObject("air");
					JSONObject statisticJson=data.optJSONObject("statistic");
					AqiModel aqi = null;
					// The air and statistic parts are optional: each is rendered only when
					// present, so one can update without the other.
					if (aqiJson!=null) {
						aqi = BeanUtil.convertJsonStr2Entity(aqiJson.toString(),AqiModel.class);
						renderAQI(aqi);
					}

					if (statisticJson != null) {
						Statistic s = BeanUtil.convertJsonStr2Entity(statisticJson.toString(),
								Statistic.class);
						renderStatistic(s);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
			}
		});
	}
	


	private void renderAQI(AqiModel aqi) {
		mTxtRefresh.setText(aqi.getTimeDesc());
		int color = aqi.getPowerColor();
		mTxtAqiValue.setTextColor(color);
		mTxtAqiValue.setText(aqi.getValue());
		mTxtAqiColor.setText(aqi.getLevel());
		
		// The level indicator's background must be a GradientDrawable, or this cast fails. Its
		// fill takes the same power color as the value text.
		GradientDrawable bg = (GradientDrawable) mTxtAqiColor.getBackground();
		bg.setColor(color);
		mTxtAqiColor.setBackground(bg);
		
		mTxtFactor.setText(aqi.getPrincipalFactor());
		mTxtPm25.setText(aqi.getPm25());
		mTxtTips.setText("温馨提示："+aqi.getTips());
	}
	
	private void renderStatistic(Statistic statistic){
		mTxtStatisticTitle.setText(statistic.getTitle());
		mTxtStatisticCount.setText(statistic.getCount());
	}
	

	private void syncComnCode() {
		new UniversalAsyncTask(this) {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// The four tables are created if absent before DataSyncManager syncs them, so
					// the sync has tables to write into. Any exception is printed and the task
					// still returns null.
					SQLiteDao dao = DbHelper.getDao();
					dao.createTableIfNotExist(Zzjgb.class);
					dao.createTableIfNotExist(ZfryXx.class);
					dao.createTableIfNotExist(SpecialAction.class);
					dao.createTableIfNotExist(ActorPool.class);
					DataSyncManager.getInstance().syncTable(Zzjgb.class, ZfryXx.class,
							SpecialAction.class, ActorPool.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute("");

	}

	@Override
	public void onFloatViewClick(View view) {
		switch(view.getId()){
		case R.id.manual_book:
			Intent lawManual = new Intent("alrolix.supervise.special.action.LAW_MAUNAL");
			startActivity(lawManual);
			break;
		case R.id.setting_main:
			Intent setting = new Intent(getApplicationContext(),SettingActtivity.class);
			startActivity(setting);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The null checks let destruction proceed even if onCreate did not reach the floating view
		// setup.
		if(floatingView != null){
			floatingView.removeView();
		}
		if(settingView != null){
			settingView.removeView();
		}
		super.onDestroy();
	}
}
