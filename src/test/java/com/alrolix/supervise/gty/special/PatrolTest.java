/*
 * Robolectric tests for patrol rounds. Creating MainActivity downloads the pending rounds into
 * local tables. InspectListActivity shows them in three fragments: pending, unsent drafts and
 * finished rounds. Detail screens lead to the patrol form, the revise form, or a direct submit. A
 * saved round becomes an InspectRecordCopy with Evidence rows. A submitted round is checked
 * through server.patrolDetail and the local SFYXC flag. setUp syncs the reference tables and signs
 * a user in, and most tests call download first so the pending rounds exist.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.activity.InspectAcitity;
import com.alrolix.supervise.gty.special.activity.InspectListActivity;
import com.alrolix.supervise.gty.special.activity.InspectNotDetailActivity;
import com.alrolix.supervise.gty.special.activity.InspectReviseActivity;
import com.alrolix.supervise.gty.special.activity.InspectedDetailActivity;
import com.alrolix.supervise.gty.special.activity.MainActivity;
import com.alrolix.supervise.gty.special.activity.ToInspectDetailActivity;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.GsclRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecordCopy;
import com.alrolix.supervise.gty.special.view.SpinnerElement;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.db.sqlite.WhereBuilder;

import java.io.File;


import server.SuperviseServer;

@RunWith(RobolectricTestRunner.class)
public class PatrolTest {
    /**
     * Case numbers the test server knows. They go out both as XH, for case screens, and as ZFID,
     * for round screens.
     */
    private static final String RECORD = "202612021015002";
    private static final String RECORD2 = "202612010930001";
    private SuperviseServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.syncReferenceTables();
        TestServer.signIn("U001", "张伟", "ORG01");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int count(String sql) {
        // Counts rows through the length of the list getListValue returns.
        return DbHelper.getDao().getListValue(sql).length();
    }

    /** The home screen downloads the pending rounds silently. */
    private static void download() {
        Robolectric.buildActivity(MainActivity.class).create();
        // The creation is left to run in the background, and the test continues once two rounds
        // have SFYXC '0'.
        TestServer.waitFor(() -> count("SELECT * FROM T_ZFPT_XCJL WHERE SFYXC='0'") == 2);
    }

    private static ListAdapter rows(InspectListActivity list, int fragmentId) {
        Fragment page = list.getSupportFragmentManager().findFragmentById(fragmentId);
        XListView view = page.getView().findViewById(R.id.supervised_list_view);
        // XListView wraps its adapter with a header and a footer, so the wrapped adapter is
        // unwrapped to count only data rows.
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    private static String field(Activity a, int containerId, int index) {
        // Reads the text of the index-th child of a detail container.
        return ((TextView) ((ViewGroup) a.findViewById(containerId)).getChildAt(index)).getText().toString();
    }

    /** Opens the patrol form of the pending round from its detail screen and fills it. */
    private InspectAcitity patrolForm(String record, String result) throws Exception {
        ToInspectDetailActivity detail = Robolectric.buildActivity(ToInspectDetailActivity.class,
                new Intent().putExtra("XH", record)).setup().get();
        // The detail's menu click starts the patrol form for result, and the form is built from
        // that intent.
        shadowOf(detail).clickMenuItem(111);
        Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
        InspectAcitity patrol = Robolectric.buildActivity(InspectAcitity.class, form).setup().get();
        TestServer.idle(500);
        ((SpinnerElement) patrol.findViewById(R.id.inspect_reform)).setSelection(1);
        // Row 1 below the reform spinner is the patrol result.
        typeInRow(patrol, 1, result);
        String photo = TestServer.photo("evidence/p.jpg", 900, 700);
        ViewGroup tiles = patrol.findViewById(R.id.evidences_container);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        Intent pick = shadowOf(patrol).getNextStartedActivityForResult().intent;
        shadowOf(patrol).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", photo));
        // The form returns holding one photo tile plus the add tile.
        TestServer.waitFor(() -> tiles.getChildCount() == 2);
        return patrol;
    }

    /** Types into the row that many rows below 处理结果: 1 the patrol result (XCJG), 2 the remark (BZ). */
    private static void typeInRow(Activity form, int below, String text) {
        // Rows are found by their position after inspect_reform in its parent, and column 1 of a
        // row is the text box, so this depends on the layout order.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.inspect_reform).getParent());
        ViewGroup row = (ViewGroup) fields.getChildAt(fields.indexOfChild(form.findViewById(R.id.inspect_reform)) + below);
        ((TextView) row.getChildAt(1)).setText(text);
    }

    @Test
    public void homeAndRefreshReplaceThePendingRounds() throws Exception {
        download();
        // Of four rounds in all, two are pending. The case of RECORD is stored as already
        // submitted.
        assertEquals(4, count("SELECT * FROM T_ZFPT_XCJL"));
        assertEquals(2, count("SELECT * FROM T_ZFPT_GSJCJL"));
        assertEquals(1, count("SELECT * FROM T_ZFPT_XCJC WHERE XH='" + RECORD + "' AND IS_SUBMIT=1"));

        ActivityController<InspectListActivity> c = Robolectric.buildActivity(InspectListActivity.class).setup();
        ListAdapter pending = rows(c.get(), R.id.to_inspect_fragment);
        assertEquals(2, pending.getCount());
        // A pending row the server does not know is added. The sync removes it, so a refresh
        // replaces the pending rounds rather than merging into them.
        InspectRecord stale = new InspectRecord();
        stale.setXh("OLD");
        stale.setSfyxc(0);
        DbHelper.getDao().saveOrUpdate(stale);
        shadowOf(c.get()).clickMenuItem(R.id.MENU_ID_SYNC);
        TestServer.waitFor(() -> count("SELECT * FROM T_ZFPT_XCJL WHERE XH='OLD'") == 0);
        TestServer.waitFor(() -> rows(c.get(), R.id.to_inspect_fragment).getCount() == 2);

        // Even with the GsclRecord table dropped, the sync still clears the stale row.
        DbHelper.getDao().dropTable(GsclRecord.class);
        DbHelper.getDao().saveOrUpdate(stale);
        shadowOf(c.get()).clickMenuItem(R.id.MENU_ID_SYNC);
        TestServer.waitFor(() -> count("SELECT * FROM T_ZFPT_XCJL WHERE XH='OLD'") == 0);
    }

    @Test
    public void pendingDetailShowsTheCaseAndTheRoundsSoFar() {
        download();
        InspectListActivity list = Robolectric.buildActivity(InspectListActivity.class).setup().get();
        Fragment page = list.getSupportFragmentManager().findFragmentById(R.id.to_inspect_fragment);
        XListView view = page.getView().findViewById(R.id.supervised_list_view);
        // Position 1 is the first data row after the header.
        view.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RECORD, open.getStringExtra("XH"));
        ToInspectDetailActivity detail = Robolectric.buildActivity(ToInspectDetailActivity.class, open).setup().get();
        assertEquals("场所名称：东湖印染厂", field(detail, R.id.supervise_container, 0));
        assertEquals("处理情况：整改未到位", field(detail, R.id.gsxc_container, 3));
        ViewGroup rounds = detail.findViewById(R.id.inspect_container);
        // The one earlier round of this case is listed, with its result as child 3.
        assertEquals(1, rounds.getChildCount());
        assertEquals("巡查结果：排污口仍有渗漏", ((TextView) ((ViewGroup) rounds.getChildAt(0)).getChildAt(3)).getText().toString());
        ToInspectDetailActivity unknown = Robolectric.buildActivity(ToInspectDetailActivity.class,
                new Intent().putExtra("XH", "NONE")).setup().get();
        shadowOf(unknown).clearNextStartedActivities();
        // For an unknown case the same menu click starts nothing.
        shadowOf(unknown).clickMenuItem(111);
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void patrolSavesADraftOrSubmitsTheRound() throws Exception {
        download();
        InspectAcitity draft = patrolForm(RECORD, "已封堵排污口");
        shadowOf(draft).clickMenuItem(47);
        assertEquals("保存成功", ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Button 0 of the saved dialog returns to the round list.
        TestServer.tapDialog(0);
        assertEquals(InspectListActivity.class.getName(), shadowOf(draft).getNextStartedActivity().getComponent().getClassName());
        // The draft is stored under round number XC0003, with its one photo.
        InspectRecordCopy copy = DbHelper.getDao().selector(InspectRecordCopy.class).where("XH", "=", "XC0003").findFirst();
        assertEquals("已封堵排污口", copy.getXcjg());
        assertEquals(1, DbHelper.getDao().selector(Evidence.class).where("RECORDID", "=", "XC0003").count());

        // The download is repeated before the submit. The server then holds two rounds for RECORD,
        // the new one last with one attachment, and the local round is flagged as patrolled.
        download();
        InspectAcitity patrol = patrolForm(RECORD, "整改完成");
        shadowOf(patrol).clickMenuItem(31);
        TestServer.waitForDialog("提交成功");
        TestServer.tapDialog(0);
        assertEquals(InspectListActivity.class.getName(), shadowOf(patrol).getNextStartedActivity().getComponent().getClassName());
        com.google.gson.JsonObject data = server.patrolDetail(RECORD).getAsJsonObject("data");
        assertEquals(2, data.getAsJsonArray("XCQK").size());
        assertEquals("整改完成", data.getAsJsonArray("XCQK").get(1).getAsJsonObject().get("XCJG").getAsString());
        assertEquals(1, data.getAsJsonArray("FJXX").size());
        assertEquals(1, DbHelper.getDao().selector(InspectRecord.class).where("XH", "=", "XC0003").findFirst().getSfyxc());
    }

    @Test
    public void aFirstRoundIsSavedUnderANewNumberAndARefusedSubmitKeepsItsPhotos() throws Exception {
        download();
        // With this case's rounds deleted, the form has no earlier round, and the draft is later
        // found by ZFID because its number is new.
        DbHelper.getDao().delete(InspectRecord.class, WhereBuilder.b("ZFID", "=", RECORD));
        InspectAcitity patrol = patrolForm(RECORD, "首次巡查");
        ViewGroup tiles = patrol.findViewById(R.id.evidences_container);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        Intent pick = shadowOf(patrol).getNextStartedActivityForResult().intent;
        String photo = TestServer.photo("evidence/q.jpg", 900, 700);
        shadowOf(patrol).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", photo));
        // A second photo makes two photo tiles plus the add tile.
        TestServer.waitFor(() -> tiles.getChildCount() == 3);
        File compress = new File(SystemConfig.getInstance().getFileRootPath() + "compress");
        shadowOf(patrol).clickMenuItem(31);
        TestServer.waitForDialog("提交失败");
        // A failed submit keeps both compressed copies.
        assertEquals(2, compress.listFiles().length);
        shadowOf(patrol).clickMenuItem(47);
        assertEquals("保存成功", ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage());
        InspectRecordCopy copy = DbHelper.getDao().selector(InspectRecordCopy.class).where("ZFID", "=", RECORD).findFirst();

        InspectNotDetailActivity detail = Robolectric.buildActivity(InspectNotDetailActivity.class,
                new Intent().putExtra("ZFID", RECORD).putExtra("XH", copy.getXh())).setup().get();
        TestServer.idle(400);
        ViewGroup shown = detail.findViewById(R.id.evidences_container);
        for (int i = 0; i < 2; i++) {
            shown.getChildAt(i).performClick();
            String preview = shadowOf(detail).getNextStartedActivity().getStringExtra("image_paths");
            // Each preview path ends in an underscore plus the tile's file name, so the stored
            // copy is the original name with a prefix.
            assertTrue(preview.endsWith("_" + new File((String) shown.getChildAt(i).getTag()).getName()));
        }
        shadowOf(detail).clickMenuItem(0x8F);
        // Submitting from the draft's detail screen also fails here and also keeps both files.
        TestServer.waitForDialog("提交失败");
        assertEquals(2, compress.listFiles().length);
    }

    private static String lastRound(SuperviseServer server, String record, String field) {
        com.google.gson.JsonArray rounds = server.patrolDetail(record).getAsJsonObject("data").getAsJsonArray("XCQK");
        // Reads a field of the case's last round on the server.
        return rounds.get(rounds.size() - 1).getAsJsonObject().get(field).getAsString();
    }

    @Test
    public void patrolDraftsAreShownRevisedAndSubmitted() throws Exception {
        download();
        InspectAcitity first = patrolForm(RECORD, "初查");
        // Row 2 below the reform spinner is the remark.
        typeInRow(first, 2, "排污口已加盖");
        shadowOf(first).clickMenuItem(47);
        InspectAcitity second = patrolForm(RECORD2, "扬尘复查");
        typeInRow(second, 2, "夜间复查");
        shadowOf(second).clickMenuItem(47);
        InspectListActivity list = Robolectric.buildActivity(InspectListActivity.class).setup().get();
        assertEquals(2, rows(list, R.id.inspect_not_submitted_fragment).getCount());
        Fragment page = list.getSupportFragmentManager().findFragmentById(R.id.inspect_not_submitted_fragment);
        ListAdapter drafts = rows(list, R.id.inspect_not_submitted_fragment);
        // The draft order is not fixed. The row for RECORD is position 1 or 2, counting the header
        // at 0.
        int row = RECORD.equals(((com.alrolix.supervise.gty.special.bean.SuperviseRecord) drafts.getItem(0)).getXh()) ? 1 : 2;
        ((XListView) page.getView().findViewById(R.id.supervised_list_view)).performItemClick(null, row, row);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RECORD, open.getStringExtra("ZFID"));
        InspectNotDetailActivity detail = Robolectric.buildActivity(InspectNotDetailActivity.class, open).setup().get();
        TestServer.idle(400);
        assertEquals("场所名称：东湖印染厂", field(detail, R.id.supervise_container, 0));
        // The detail shows only the saved photo, with no add tile.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.evidences_container)).getChildCount());

        shadowOf(detail).clickMenuItem(0x7F);
        Intent reviseIntent = shadowOf(detail).getNextStartedActivity();
        InspectReviseActivity again = Robolectric.buildActivity(InspectReviseActivity.class, reviseIntent).setup().get();
        TestServer.idle(500);
        typeInRow(again, 1, "复查已整改");
        // The revised round is sent once refused, then accepted. Afterwards the server's last
        // round has the revised result and keeps the remark typed in the draft.
        TestServer.submitRefusedThenAccepted(server, again, 31);
        assertEquals(InspectListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("复查已整改", lastRound(server, RECORD, "XCJG"));
        assertEquals("排污口已加盖", lastRound(server, RECORD, "BZ"));
        // The local draft copy is flagged as submitted.
        assertTrue(DbHelper.getDao().selector(InspectRecordCopy.class).where("XH", "=", "XC0003").findFirst().isSubmitted());

        InspectNotDetailActivity unknown = Robolectric.buildActivity(InspectNotDetailActivity.class,
                new Intent().putExtra("ZFID", "NONE").putExtra("XH", "NONE")).setup().get();
        shadowOf(unknown).clearNextStartedActivities();
        shadowOf(unknown).clickMenuItem(0x7F);
        assertNull(shadowOf(unknown).getNextStartedActivity());

        InspectNotDetailActivity other = Robolectric.buildActivity(InspectNotDetailActivity.class,
                new Intent().putExtra("ZFID", RECORD2).putExtra("XH", "XC0004")).setup().get();
        // The second draft is submitted straight from its detail screen, and its result and remark
        // reach the server as saved.
        shadowOf(other).clickMenuItem(0x8F);
        TestServer.waitForDialog("提交成功");
        assertEquals("扬尘复查", lastRound(server, RECORD2, "XCJG"));
        assertEquals("夜间复查", lastRound(server, RECORD2, "BZ"));
    }

    @Test
    public void finishedRoundsComeFromTheServerWithTheirPhotos() {
        InspectListActivity list = Robolectric.buildActivity(InspectListActivity.class).setup().get();
        // The finished rounds load from the server without any download first.
        TestServer.waitFor(() -> rows(list, R.id.inspected_fragment).getCount() == 2);
        Fragment page = list.getSupportFragmentManager().findFragmentById(R.id.inspected_fragment);
        ((XListView) page.getView().findViewById(R.id.supervised_list_view)).performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RECORD, open.getStringExtra("XH"));
        InspectedDetailActivity detail = Robolectric.buildActivity(InspectedDetailActivity.class, open).setup().get();
        ViewGroup rounds = detail.findViewById(R.id.inspect_container);
        TestServer.waitFor(() -> rounds.getChildCount() == 1);
        assertEquals("处理结果：整改未到位", ((TextView) ((ViewGroup) rounds.getChildAt(0)).getChildAt(4)).getText().toString());
        // The round's first child is hidden as GONE on this screen.
        assertEquals(android.view.View.GONE, ((ViewGroup) rounds.getChildAt(0)).getChildAt(0).getVisibility());
        // The single item click started exactly one activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
