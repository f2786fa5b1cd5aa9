/*
 * Holds one air quality reading that Gson fills from keys such as aqi, primary_pollutant and
 * time_point, and derives display values from it. getPrincipalFactor falls back to "-",
 * getTimeDesc turns the time into a relative description, and getPowerColor picks a color from the
 * AQI band.
 */
package com.alrolix.supervise.gty.special.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.szboanda.android.platform.util.DateUtils;

import java.util.Date;

public class AqiModel {
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("aqi")
    private String value;
    @SerializedName("LEVEL")
    private String level;
    @SerializedName("primary_pollutant")
    private String principalFactor;
    @SerializedName("pm2_5")
    private String pm25;
    @SerializedName("time_point")
    private String time;
    @SerializedName("tips")
    private String tips;

    public String getCityName() {
        return cityName;
    }

    public String getValue() {
        return value;
    }

    public String getLevel() {
        return level;
    }

    public String getPrincipalFactor() {
        // An empty or missing pollutant is shown as "-".
        return TextUtils.isEmpty(principalFactor) ? "-" : principalFactor;
    }

    public String getPm25() {
        return pm25;
    }

    public String getTime() {
        return time;
    }

    public String getTips() {
        return tips;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPrincipalFactor(String principalFactor) {
        this.principalFactor = principalFactor;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * A time that fails to parse is replaced by the current time before it is described, and a
     * missing time gives the fixed text 1小时前.
     */
    public String getTimeDesc() {
        if (!TextUtils.isEmpty(time)) {

            Date time;
            try {
                time = DateUtils.parseDate(this.time, "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                e.printStackTrace();
                time = new Date();
            }
            return DateUtils.parseTimeDesc(time);
        } else {
            return "1小时前";
        }
    }
    public int getPowerColor() {
        // Bounds and colors pair by index, and the first bound not below the value picks the
        // color; for example aqi 120 passes 50 and 100 and stops at 150. A value above 500 matches
        // no band and returns blue, and a value that is not an integer makes parseInt throw.
        int[] i = {50, 100, 150, 200, 300, 500};
        String[] s = {"16d215", "ff6d00", "ff7e00", "fe0000", "98004b", "7e0123"};
        int c = Color.BLUE;
        //空气质量指数aqi值越大，色块颜色越深
        int v = Integer.parseInt(value);
        for (int _i = 0; _i < i.length; _i++) {
            if (v <= i[_i]) {
                c = Color.parseColor("#" + s[_i]);
                break;
            }
        }
        return c;
    }
}
