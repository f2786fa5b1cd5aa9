/* Stand-in for the platform's LocationHelper (a device): the last known fix of Android's LocationManager,
   with city and address from Geocoder, delivered on the main thread; a scan span above 0 repeats it. */
package com.szboanda.android.platform.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.List;
import java.util.Locale;

public class LocationHelper {
    public interface PinLocationListener {
        void onSucess(BDLocation location);

        void onFailure(int errorCode);
    }

    /** The code given to onFailure when no provider has a fix. */
    public static final int ERROR_NO_FIX = 62;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mScanSpan = 0;
    private PinLocationListener mListener;
    private final Runnable mLocateTask = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public LocationHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void startLocation(PinLocationListener listener) {
        mListener = listener;
        mHandler.removeCallbacks(mLocateTask);
        mHandler.post(mLocateTask);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mLocateTask);
        mListener = null;
    }

    private void locate() {
        PinLocationListener listener = mListener;
        if (listener == null) return;
        BDLocation location = readLocation();
        if (location == null) {
            listener.onFailure(ERROR_NO_FIX);
        } else {
            listener.onSucess(location);
        }
        if (mScanSpan > 0 && mListener != null) {
            mHandler.postDelayed(mLocateTask, mScanSpan);
        }
    }

    private BDLocation readLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) return null;
        BDLocation location = new BDLocation();
        location.setLatitude(best.getLatitude());
        location.setLongitude(best.getLongitude());
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.CHINA)
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                location.setCity(a.getLocality());
                location.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getLocality());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
}
