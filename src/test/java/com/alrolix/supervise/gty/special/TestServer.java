package com.alrolix.supervise.gty.special;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alrolix.supervise.gty.special.bean.ActorPool;
import com.alrolix.supervise.gty.special.bean.AreaInfo;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.SpecialAction;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.bean.Zzjgb;
import com.alrolix.supervise.gty.special.login.LoginUser;
import com.alrolix.supervise.gty.special.sync.DataSyncManager;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.SuperviseServer;

/** Starts the replacement server on a free port and points the app's service_url setting at it. */
public final class TestServer {
    private TestServer() {
    }

    public static SuperviseServer start() throws Exception {
        return start(new File("stubs/server/data"));
    }

    public static SuperviseServer start(File dataDir) throws Exception {
        SuperviseServer server = new SuperviseServer(dataDir);
        server.start(0);
        pointAt("http://127.0.0.1:" + server.getPort() + SuperviseServer.SERVICE_PATH);
        return server;
    }

    /**
     * Taps the screen's menu item while the app talks to a server that refuses whatever it is sent
     * (result 0), waits for 提交失败, then points the app back at the real server.
     */
    public static void submitRefused(SuperviseServer real, android.app.Activity screen, int menuId) throws Exception {
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "{\"result\":\"0\",\"message\":\"数据有误\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        pointAt("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        try {
            shadowOf(screen).clickMenuItem(menuId);
            waitForDialog("提交失败");
        } finally {
            http.stop(0);
            pointAt("http://127.0.0.1:" + real.getPort() + SuperviseServer.SERVICE_PATH);
        }
    }

    /**
     * A refused submit keeps the compressed photos; the same tap then goes through to the real
     * server, and its 提交成功 dialog is closed.
     */
    public static void submitRefusedThenAccepted(SuperviseServer real, android.app.Activity screen, int menuId)
            throws Exception {
        File compress = new File(SystemConfig.getInstance().getFileRootPath() + "compress");
        int kept = compress.listFiles().length;
        submitRefused(real, screen, menuId);
        org.junit.Assert.assertEquals(kept, compress.listFiles().length);
        shadowOf(screen).clickMenuItem(menuId);
        waitForDialog("提交成功");
        tapDialog(0);
    }

    public static void pointAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SystemConfig.KEY_SERVICE_URL, url).commit();
    }

    /** Syncs the seven reference tables from the server, as the login and home screens do. */
    public static void syncReferenceTables() throws Exception {
        Class<?>[] tables = {CommonCode.class, Handbook.class, AreaInfo.class, Zzjgb.class, ZfryXx.class,
                SpecialAction.class, ActorPool.class};
        for (Class<?> table : tables) DbHelper.getDao().createTableIfNotExist(table);
        DataSyncManager.getInstance().syncTable(tables);
    }

    /** Makes the seed inspector the logged-in user, as the login screen does. */
    public static LoginUser signIn(String userId, String name, String zzjg) {
        LoginUser user = new LoginUser();
        user.setUserId(userId);
        user.setName(name);
        user.setPhoneNum("1380000000" + userId.charAt(userId.length() - 1));
        user.setZzjg(zzjg);
        user.setJczmc("罗湖检查站");
        SystemConfig.getInstance().initLoginedUser(user);
        return user;
    }

    /** Writes a width x height JPEG at the path under the app's file root; returns its full path. */
    public static String photo(String path, int width, int height) throws Exception {
        File file = new File(SystemConfig.getInstance().getFileRootPath() + path);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2e7d32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a message dialog's first (negative) or second (positive) button. */
    public static void tapDialog(int button) {
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(button).performClick();
    }

    public static void waitForDialog(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog
                && message.equals(((BaseDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
