package com.alrolix.supervise.gty.special.activity;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.szboanda.android.platform.util.LocationHelper;

/**
 * 所有界面的基类：标题栏、控件查找、定位
 */
public class BaseActivity extends FragmentActivity {
	private LocationHelper mLocationPinner;

	/**
	 * 设置标题栏标题，并显示返回箭头
	 */
	protected void initActionBar(String title) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@SuppressWarnings("unchecked")
	public <E extends View> E findViewAutoConvert(int id) {
		return (E) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <E extends View> E findViewAutoConvert(View parent, int id) {
		return (E) parent.findViewById(id);
	}

	protected LocationHelper getLocationPinner() {
		if (mLocationPinner == null) {
			mLocationPinner = new LocationHelper(this);
		}
		return mLocationPinner;
	}

	protected void setTranslucentStatus(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (mLocationPinner != null) {
			mLocationPinner.stopLocation();
		}
		super.onDestroy();
	}
}
