/*
 * Checks that data sync fills the local tables from the stub server. The login screen pulls three
 * tables, and the home screen, once a user is set, pulls four more. A repeat sync takes only newer
 * rows, and the response processor parses XML chunks. Row counts come from raw SQL through count.
 * Any test that starts a server stores it in the field so tearDown can stop it; the parser test
 * starts none.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alrolix.supervise.gty.special.activity.MainActivity;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.login.LoginActivity;
import com.alrolix.supervise.gty.special.login.LoginUser;
import com.alrolix.supervise.gty.special.sync.DataSyncManager;
import com.alrolix.supervise.gty.special.sync.SyncResponseProcessor;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.szboanda.android.platform.db.DbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.SuperviseServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private SuperviseServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * The table name is concatenated into the SQL, so only fixed names from these tests are
     * passed. A result of -1 means no row came back, as opposed to 0 for an empty table.
     */
    private static int count(String table) {
        JSONObject row = DbHelper.getDao().getSingleValue("SELECT count(*) AS N FROM " + table);
        return row == null ? -1 : row.optInt("N");
    }

    @Test
    public void loginScreenSyncsCodesHandbookAndAreas() throws Exception {
        server = TestServer.start();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Polls one table until it is full, then reads the other two.
        TestServer.waitFor(() -> count("T_XZQH") == 6);
        assertEquals(11, count("T_ZFPT_GGDMZ"));
        assertEquals(12, count("V_WDZX_HBSC"));
    }

    @Test
    public void homeScreenSyncsPeopleAndActionTables() throws Exception {
        server = TestServer.start();
        LoginUser user = new LoginUser();
        user.setUserId("U001");
        // A logged-in user is set before MainActivity is created, and only create is run rather
        // than a full setup.
        SystemConfig.getInstance().initLoginedUser(user);
        Robolectric.buildActivity(MainActivity.class).create();
        TestServer.waitFor(() -> count("T_ZXJCRYGXB") == 3);
        assertEquals(2, count("T_ZZJGB"));
        assertEquals(4, count("T_ZXRYXX"));
        assertEquals(2, count("T_ZXJCB"));
    }

    @Test
    public void secondSyncSendsTheLatestTimeAndTakesOnlyNewerRows() throws Exception {
        server = TestServer.start();
        DbHelper.getDao().createTableIfNotExist(CommonCode.class);
        // After the first full sync, the table's last sync time is the newest XGSJ among the
        // seeded rows.
        DataSyncManager.getInstance().syncTable(CommonCode.class);
        assertEquals("2026-12-10 09:00:00", DataSyncManager.getInstance().getLastSyncTime("T_ZFPT_GGDMZ"));
        server.stop();

        // The server's copy changes: an old row is renamed without a new time, and a new row is added.
        File dir = Files.createTempDirectory("data").toFile();
        String seed = new String(Files.readAllBytes(new File("stubs/server/data/tables.json").toPath()), StandardCharsets.UTF_8);
        // The added row carries a later XGSJ, while the renamed row keeps its old one. The second
        // sync takes only the newer row, so the count goes from eleven to twelve and the old name
        // stays.
        seed = seed.replace("\"DMNR\": \"扬尘污染\"", "\"DMNR\": \"扬尘\"").replace("\"T_ZFPT_GGDMZ\": [",
                "\"T_ZFPT_GGDMZ\": [{\"DMZBH\": \"0802\", \"DMNR\": \"日常巡查\", \"FBH\": \"0\", \"SFYX\": \"1\", \"XGSJ\": \"2026-12-11 08:00:00\"},");
        Files.write(new File(dir, "tables.json").toPath(), seed.getBytes(StandardCharsets.UTF_8));
        server = new SuperviseServer(dir);
        // Port 0 gets a free port, so the app is repointed at the actual port plus the service
        // path.
        server.start(0);
        TestServer.pointAt("http://127.0.0.1:" + server.getPort() + SuperviseServer.SERVICE_PATH);

        DataSyncManager.getInstance().syncTable(CommonCode.class);
        assertEquals(12, count("T_ZFPT_GGDMZ"));
        assertEquals("日常巡查", DbHelper.getDao().selector(CommonCode.class).where("DMZBH", "=", "0802").findFirst().getContent());
        assertEquals("扬尘污染", DbHelper.getDao().selector(CommonCode.class).where("DMZBH", "=", "0701").findFirst().getContent());
    }

    @Test
    public void xmlChunksParseLikeJsonAndKeepOnlyLocalColumns() throws Exception {
        DbHelper.getDao().createTableIfNotExist(Handbook.class);
        DbHelper.getDao().createTableIfNotExist(CommonCode.class);
        // Chunks are separated by lines of hashes. The first ROW has an EXTRA column that the
        // local table lacks, F1 has an empty WJHZM element, and the second TABLE has no rows.
        String body = "<TABLE NAME=\"V_WDZX_HBSC\">\n"
                + "<ROW><XH>ROOT</XH><WJMC>环保手册 &amp; 法规</WJMC><SFWJ>0</SFWJ><PXH>1</PXH><EXTRA>x</EXTRA></ROW>\n"
                + "<ROW><XH>F1</XH><WJMC>大气法</WJMC><SJWJJXH>ROOT</SJWJJXH><SFWJ>1</SFWJ><WJHZM></WJHZM></ROW>\n"
                + "</TABLE>\n########\n<TABLE NAME=\"T_ZFPT_GGDMZ\">\n</TABLE>\n########\n";
        new SyncResponseProcessor().process(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, count("V_WDZX_HBSC"));
        assertEquals(0, count("T_ZFPT_GGDMZ"));
        Handbook root = DbHelper.getDao().selector(Handbook.class).where("XH", "=", "ROOT").findFirst();
        // The &amp; entity is unescaped to a plain ampersand during parsing.
        assertEquals("环保手册 & 法规", root.getWjmc());
        JSONObject file = DbHelper.getDao().getSingleValue("SELECT WJHZM, SFWJ FROM V_WDZX_HBSC WHERE XH = 'F1'");
        // The empty WJHZM element leaves no WJHZM key in the returned row.
        assertFalse(file.has("WJHZM"));
        assertEquals("1", file.optString("SFWJ"));
        // A table that was never synced reports -1 as its last sync time.
        assertEquals("-1", DataSyncManager.getInstance().getLastSyncTime("T_NOT_THERE"));
    }
}
