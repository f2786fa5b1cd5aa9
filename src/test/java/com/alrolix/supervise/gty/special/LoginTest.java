/*
 * Robolectric tests for the login screen, run against a local SuperviseServer that setUp starts
 * through TestServer and tearDown stops. Each test opens LoginActivity, types a phone number and
 * clicks login. It then checks either the activity that was started or the message of the latest
 * BaseDialog. The online cases talk to the server. The offline cases clear the active network, so
 * login has to rely on local tables, which one test fills by letting MainActivity sync first.
 * SystemConfig, DbHelper and InvokeParams are read afterwards to check the signed-in user and the
 * stored rows.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.alrolix.supervise.gty.special.activity.MainActivity;
import com.alrolix.supervise.gty.special.login.LoginActivity;
import com.alrolix.supervise.gty.special.login.LoginUser;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import server.SuperviseServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new server is started before every test and stopped after it, so no test sees another's
     * server.
     */
    private SuperviseServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() drives the activity through create, start and resume, so its views and listeners
     * exist before the test types or clicks.
     */
    private LoginActivity open() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        return c.get();
    }

    /**
     * Returns the started activity's intent, or null when the wait ended on a dialog. Refusal
     * tests ignore the result and read dialogMessage instead.
     */
    private Intent login(LoginActivity activity, String phone) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Started activities are recorded app-wide: forget the earlier ones.
        }
        ((EditText) activity.findViewById(R.id.phone_num_input)).setText(phone);
        activity.findViewById(R.id.login_btn).performClick();
        // The wait ends on either outcome. The started activity is only peeked, not consumed, so
        // it is still there for the return below.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing()));
        return shadowOf(activity).getNextStartedActivity();
    }

    private String dialogMessage() {
        // Throws if no dialog was shown or if the latest dialog is not a BaseDialog.
        return ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // With the shadowed manager reporting no active network, the login takes its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void startFillsLastPhoneAndEnablesLoginOnlyWithAPhone() throws Exception {
        // A previous login is stored before SystemConfig.init, so the number the screen prefills
        // is expected to come from this row.
        LoginUser last = new LoginUser();
        last.setUserId("U002");
        last.setPhoneNum("13800000002");
        last.setLoginTime(new Date());
        DbHelper.getDao().saveOrUpdate(last);
        SystemConfig.getInstance().init(app);

        LoginActivity activity = open();
        EditText phone = activity.findViewById(R.id.phone_num_input);
        Button button = activity.findViewById(R.id.login_btn);
        assertEquals("13800000002", phone.getText().toString());
        assertTrue(button.isEnabled());
        // A blank-only entry disables the button while ten digits enable it again, so the check is
        // for a non-blank number, not a full length.
        phone.setText("  ");
        assertFalse(button.isEnabled());
        phone.setText("1380000000");
        assertTrue(button.isEnabled());
    }

    @Test
    public void knownPhoneLogsInOnlineAndOpensHome() throws Exception {
        LoginActivity activity = open();
        Intent next = login(activity, "13800000001");
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginUser saved = DbHelper.getDao().selector(LoginUser.class).where("YHID", "=", "U001").findFirst();
        assertEquals("张伟", saved.getName());
        assertEquals("罗湖检查站", saved.getJczmc());
        assertEquals("ORG01", SystemConfig.getInstance().getLoginedUser().getZzjg());
        // Request parameters built after login are expected to carry the logged-in user id, so the
        // login also sets the user that later requests send.
        assertTrue(new InvokeParams(ServiceType.GET_HOME_DATA_ZX).toString().contains("userid=U001"));
    }

    @Test
    public void unknownPhoneIsRefusedOnline() {
        LoginActivity activity = open();
        login(activity, "13900000000");
        assertTrue(dialogMessage().startsWith("手机号不在白名单中"));
    }

    @Test
    public void unreachableServerFallsBackToLocalLogin() {
        LoginActivity activity = open();
        // The service address is switched only once the code table can be counted, so that startup
        // has reached the local database first.
        TestServer.waitFor(() -> DbHelper.getDao().getSingleValue("SELECT count(*) N FROM T_ZFPT_GGDMZ") != null);
        TestServer.pointAt("http://127.0.0.1:9/supervise/service");
        login(activity, "13800000001");
        // A code table alone does not allow a local login, so the reply is the same first-login
        // request for a network as with empty tables.
        assertEquals("首次登录请联网！", dialogMessage());
    }

    @Test
    public void offlineLoginUsesTheSyncedTables() throws Exception {
        // The home screen's sync fills the tables the local login reads.
        TestServer.signIn("U001", "张伟", "ORG01");
        Robolectric.buildActivity(MainActivity.class).create();
        // Three rows in T_ZXJCRYGXB are the phones the local login can accept.
        TestServer.waitFor(() -> DbHelper.getDao().getListValue("SELECT * FROM T_ZXJCRYGXB").length() == 3);
        goOffline();

        // Each attempt opens a fresh login screen, because a successful login moves on to the home
        // screen. Numbers 3 and 2 are among the synced rows and 9 is not, and 9 gets the same
        // whitelist refusal as online.
        Intent next = login(open(), "13800000003");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        next = login(open(), "13800000002");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The offline login also sets SystemConfig's logged-in user from the synced rows, not only
        // the next screen.
        assertEquals("李娜", SystemConfig.getInstance().getLoginedUser().getName());
        login(open(), "13800000009");
        assertTrue(dialogMessage().startsWith("手机号不在白名单中"));
    }

    @Test
    public void offlineLoginWithEmptyTablesAsksForTheNetwork() {
        goOffline();
        login(open(), "13800000001");
        assertEquals("首次登录请联网！", dialogMessage());
    }
}
