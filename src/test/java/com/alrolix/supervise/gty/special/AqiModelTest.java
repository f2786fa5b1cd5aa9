/*
 * Checks AqiModel's level colour bands and its relative time text.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.alrolix.supervise.gty.special.bean.AqiModel;
import com.szboanda.android.platform.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AqiModelTest {
    private static int color(String aqi) {
        AqiModel m = new AqiModel();
        m.setValue(aqi);
        return m.getPowerColor();
    }

    @Test
    public void levelColourIsTheFirstBandAtOrAboveTheValue() {
        // Band edges: 50 stays in the first band, 51 moves to the next, 500 is still in the last
        // band, and 501 falls outside every band.
        assertEquals(Color.parseColor("#16d215"), color("50"));
        assertEquals(Color.parseColor("#ff6d00"), color("51"));
        assertEquals(Color.parseColor("#7e0123"), color("500"));
        assertEquals(Color.BLUE, color("501"));
    }

    @Test
    public void timeTextIsRelativeAndFallsBackWhenMissing() {
        AqiModel m = new AqiModel();
        // A model with no time set reads as one hour ago.
        assertEquals("1小时前", m.getTimeDesc());
        // Two hours and one minute ago reads 2小时前, so the minutes are dropped.
        m.setTime(DateUtils.formatDate(new Date(System.currentTimeMillis() - 2 * 3600 * 1000 - 60000), "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2小时前", m.getTimeDesc());
        // Text that does not parse as a time reads 刚刚.
        m.setTime("not a time");
        assertEquals("刚刚", m.getTimeDesc());
        m.setTime(DateUtils.formatDate(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L), "yyyy-MM-dd HH:mm:ss"));
        assertEquals("3天前", m.getTimeDesc());
    }
}
