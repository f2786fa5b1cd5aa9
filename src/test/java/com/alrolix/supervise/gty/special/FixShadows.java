/*
 * Supplies a fixed device position to Robolectric tests that register this class as a shadow.
 * giveFix sets a last known GPS location and fills the static address list that the Geocoder
 * shadow returns. Until giveFix runs in a JVM, geocoding answers with an empty list. The list
 * keeps its address across later tests, because only giveFix clears it.
 */
package com.alrolix.supervise.gty.special;

import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Gives a run the device's position: a GPS fix and, through this Geocoder shadow, its address. */
@Implements(Geocoder.class)
public class FixShadows {
    private static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy, so callers cannot alter the shared list.
        return new ArrayList<>(ADDRESSES);
    }

    /** 深圳市罗湖区 at 114.1235, 22.5481. */
    public static void giveFix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5481);
        location.setLongitude(114.1235);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Enables the GPS provider as well as giving it a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("深圳市");
        address.setAddressLine(0, "广东省深圳市罗湖区东门路1号");
        ADDRESSES.clear();
        ADDRESSES.add(address);
    }
}
