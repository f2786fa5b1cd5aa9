/*
 * Shows a web-based grid map centred on the device's location. onCreate sets up a
 * JavaScript-enabled WebView and starts one location request. The listener then builds the map URL
 * from the fix, or with empty coordinates when locating fails, and loads it. The refresh menu item
 * repeats the location request, so the page reloads through the same listener.
 */
package com.alrolix.supervise.gty.special.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.login.LoginUser;
import com.alrolix.supervise.gty.special.web.ProgressWebClient;
import com.szboanda.android.platform.util.LocationHelper;

/**
 * Shows the grid map web page centered on the current location.
 */
public class GridMapActivity extends BaseActivity
{
	/**
	 * Menu id for the refresh item, matched in onOptionsItemSelected.
	 */
	private final int MENU_ID_REFRESH = Menu.FIRST + 30;
	
	private WebView mGridMapView = null;
	private ProgressWebClient mWebClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initActionBar("网格地图");
		setContentView(R.layout.activity_grid_map);
		mGridMapView = findViewAutoConvert(R.id.grid_map_view);
		WebSettings wSetting = mGridMapView.getSettings();
		wSetting.setJavaScriptEnabled(true);
		mWebClient = new ProgressWebClient("正在加载网格地图");
		mGridMapView.setWebViewClient(mWebClient);
		mGridMapView.setWebChromeClient(new WebChromeClient()); 
		
		// A scan span of 0 asks for a single fix, so the listener fires once per startLocation
		// call instead of repeatedly.
		getLocationPinner().setScanSpan(0);
		getLocationPinner().startLocation(mPinListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_ID_REFRESH, Menu.NONE, "刷新");
		menu.findItem(MENU_ID_REFRESH).setIcon(R.drawable.menu_icon_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_ID_REFRESH) {
			getLocationPinner().startLocation(mPinListener);
			// Only the loading tip text changes here; the reload happens when the new fix reaches
			// the listener.
			mWebClient.setTipMsg("正在刷新");
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private LocationHelper.PinLocationListener mPinListener = new LocationHelper.PinLocationListener()
	{
		@Override
		public void onSucess(BDLocation location)
		{
			loadGridMap(location);
		}
		
		@Override
		public void onFailure(int errorCode)
		{
			// A failed fix still loads the page, just without coordinates.
			loadGridMap(null);
		}
	};

	private void loadGridMap(BDLocation location)
	{
		LoginUser lu = SystemConfig.getInstance().getLoginedUser();
		String url = getString(R.string.grid_map_url);
		// The parameters are appended straight to the URL string resource without encoding, e.g.
		// longitude=114.05&latitude=22.54, or longitude=&latitude= when there is no fix.
		url += "longitude=" + ((location != null)? location.getLongitude() : "");
		url += "&latitude=" + ((location != null)? location.getLatitude() : "");
		url += "&uuid=" + lu.getPhoneNum() + "&token=YOUR_TOKEN_HERE";
		
		mGridMapView.loadUrl(url);
	}
}
