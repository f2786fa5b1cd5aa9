/*
 * Runs the home screen and the screens it opens against the stub server, with FixShadows
 * registered so geocoding returns the address that giveFix sets. Each test starts the server and
 * signs in a user. Tests that need a position call giveFix before the screen asks for it. The
 * tests cover the air quality panel and checked count, the buttons and floating icons, settings
 * with cache clearing and resync, the grid map page URL, position tracing with the screen-off
 * keep-alive activity, and a test page.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.activity.GridMapActivity;
import com.alrolix.supervise.gty.special.activity.KeepliveActivity;
import com.alrolix.supervise.gty.special.activity.MainActivity;
import com.alrolix.supervise.gty.special.activity.SettingActtivity;
import com.alrolix.supervise.gty.special.activity.SuperviseActivity;
import com.alrolix.supervise.gty.special.activity.SupervisedListActivity;
import com.alrolix.supervise.gty.special.activity.TestActivity;
import com.alrolix.supervise.gty.special.trace.TraceService;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.dialog.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.SuperviseServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixShadows.class)
public class HomeTest {
    private SuperviseServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        TestServer.signIn("U001", "张伟", "ORG01");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of a TextView, found by id, from any activity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCitysAirAndOwnCount() {
        // The fix is given before the screen starts, so its first location request finds it.
        FixShadows.giveFix();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> text(main, R.id.aqi_value).length() > 0);
        // The geocoded locality 深圳市 is shown as 深圳.
        assertEquals("深圳", text(main, R.id.city));
        assertEquals("62", text(main, R.id.aqi_value));
        assertEquals("良", text(main, R.id.aqi_level_indicator));
        // An AQI of 62 falls in the band after 50, which AqiModelTest pins to #ff6d00, and the
        // level badge shows that colour as its background.
        int color = ((GradientDrawable) main.findViewById(R.id.aqi_level_indicator).getBackground()).getColor().getDefaultColor();
        assertEquals(Color.parseColor("#ff6d00"), color);
        assertEquals("PM2.5", text(main, R.id.principal_factor));
        assertEquals("44", text(main, R.id.pm25_value));
        assertTrue(text(main, R.id.label_tip).startsWith("温馨提示：空气质量可接受"));
        assertEquals("已检查企业", text(main, R.id.statistic_title));
        // The checked count fills separately from the air panel, so the test waits for it on its
        // own.
        TestServer.waitFor(() -> text(main, R.id.statistic_count).equals("2"));
    }

    @Test
    public void aFailedFixLeavesTheHomeScreenAsItWas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a fix nothing fills the panel. The test therefore waits for the ActorPool table
        // as a sign that startup work has run, then checks that the fields stayed empty.
        TestServer.waitFor(() -> DbHelper.getDao().isTableExist(com.alrolix.supervise.gty.special.bean.ActorPool.class));
        assertEquals("", text(main, R.id.city));
        assertEquals("", text(main, R.id.aqi_value));
    }

    @Test
    public void homeButtonsAndFloatingIconsOpenTheirScreens() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // With no fix yet, tapping the count area opens no screen.
        main.findViewById(R.id.supervise_count_decorate).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        FixShadows.giveFix();
        // Pausing and resuming makes the screen ask for the position again, now that a fix exists.
        c.pause().resume();
        TestServer.waitFor(() -> text(main, R.id.statistic_count).length() > 0);
        int[] ids = {R.id.supervise_count_decorate, R.id.supervise, R.id.grid_map, R.id.setting_main};
        Class<?>[] screens = {SupervisedListActivity.class, SuperviseActivity.class, GridMapActivity.class, SettingActtivity.class};
        // ids and screens are paired by index. getNextStartedActivity consumes each intent, so
        // every check sees only the one started by that tap.
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The handbook is opened by action, the same one HandbookTest launches.
        main.findViewById(R.id.manual_book).performClick();
        assertEquals("alrolix.supervise.special.action.LAW_MAUNAL", shadowOf(main).getNextStartedActivity().getAction());
        // The inspect button shows a dialog saying the feature is unavailable instead of opening a
        // screen.
        main.findViewById(R.id.inspect).performClick();
        assertEquals("该功能暂时不可用", ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void settingsShowUserVersionCacheAndResync() throws Exception {
        // 2048 cache bytes make the size read 2.00KB, and clearing brings it to 0B.
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        SettingActtivity settings = Robolectric.buildActivity(SettingActtivity.class).setup().get();
        assertEquals("张伟", text(settings, R.id.login_name));
        assertEquals("1.0.6(Build 7)", text(settings, R.id.app_version));
        assertEquals("2.00KB", text(settings, R.id.cache_size));
        settings.findViewById(R.id.clear_data).performClick();
        assertEquals("0B", text(settings, R.id.cache_size));

        // Resync shows a progress dialog whose closing marks the end. The toast and the row counts
        // of the two synced tables are checked after that.
        settings.findViewById(R.id.sync_data).performClick();
        CustomProgressDialog dialog = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在同步数据", dialog.getMessage());
        TestServer.waitFor(() -> !dialog.isShowing());
        assertEquals("同步完成", ShadowToast.getTextOfLatestToast());
        assertEquals(4, DbHelper.getDao().getListValue("SELECT * FROM T_ZXRYXX").length());
        assertEquals(6, DbHelper.getDao().getListValue("SELECT * FROM T_XZQH").length());

        // With no active network, the resync still closes its dialog.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.sync_data).performClick();
        CustomProgressDialog offline = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !offline.isShowing());
    }

    @Test
    public void gridMapLoadsTheSettingsPageWithTheFix() throws Exception {
        ActivityController<GridMapActivity> c = Robolectric.buildActivity(GridMapActivity.class).setup();
        WebView web = c.get().findViewById(R.id.grid_map_view);
        TestServer.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String base = app.getString(R.string.grid_map_url);
        // Before a fix, the URL carries empty longitude and latitude.
        assertEquals(base + "longitude=&latitude=&uuid=13800000001&token=YOUR_TOKEN_HERE", shadowOf(web).getLastLoadedUrl());

        FixShadows.giveFix();
        // Picks the activity's menu item with that id; after the fix, the page reloads with the
        // coordinates.
        shadowOf(c.get()).clickMenuItem(android.view.Menu.FIRST + 30);
        TestServer.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("114.1235"));
        // The configured URL names port 8090. Swapping in the stub server's port fetches the page
        // that server serves, which echoes the longitude.
        String page = base.replace("8090", String.valueOf(server.getPort())) + "longitude=114.1235&latitude=22.5481&uuid=13800000001";
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(page).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("经度：114.1235"));
        }
    }

    @Test
    public void tracingPostsFixesAndKeepsAliveWhileTheScreenIsOff() {
        // Starting the app has already started TraceService.
        assertEquals(TraceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        FixShadows.giveFix();
        TraceService service = Robolectric.buildService(TraceService.class).create().get();
        // Bind requests for TraceService get the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, TraceService.class), service.onBind(null));
        // The stub server collects posted positions; the first carries the fix's longitude as JD
        // and the user id as YHID.
        TestServer.waitFor(() -> !server.positions.isEmpty());
        assertEquals("114.1235", server.positions.get(0).get("JD").getAsString());
        assertEquals("U001", server.positions.get(0).get("YHID").getAsString());

        // Screen off makes the app start KeepliveActivity, which the application then holds, and
        // screen on finishes it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent keep = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepliveActivity.class.getName(), keep.getComponent().getClassName());
        KeepliveActivity keeplive = Robolectric.buildActivity(KeepliveActivity.class, keep).setup().get();
        assertEquals(keeplive, SuperviseApplication.getKeepliveActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestServer.waitFor(keeplive::isFinishing);
        // Tears the service down at the end of the test.
        service.onDestroy();
    }

    @Test
    public void testPageShowsItsText() {
        TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("测试页面", page.getActionBar().getTitle());
    }
}
