/*
 * Exercises the supervise record screens against a local stub server seeded with twelve submitted
 * inspections for one user. The list activity holds a fragment whose child fragments are the
 * submitted and not-submitted pages. The helpers find those pages, unwrap their list adapters and
 * read the tab titles. Drafts are written straight into the local database with one evidence photo
 * each, then opened, revised, saved or submitted through the detail and revise activities. Each
 * test gets a fresh server from setUp that tearDown stops, and every load is polled with
 * TestServer's wait helpers because it finishes asynchronously.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.activity.DetailActivity;
import com.alrolix.supervise.gty.special.activity.NotSubmittedDetailActivity;
import com.alrolix.supervise.gty.special.activity.SuperviseReviseActivity;
import com.alrolix.supervise.gty.special.activity.SupervisedListActivity;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.event.SubmitEvent;
import com.alrolix.supervise.gty.special.fragment.NotSubmittedFragmemt;
import com.alrolix.supervise.gty.special.fragment.SupervisedFragment;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.view.XListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import server.SuperviseServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Held so tearDown can stop the server that setUp started.
     */
    private SuperviseServer server;

    @Before
    public void setUp() throws Exception {
        // Twelve submitted inspections of U001.
        File dir = Files.createTempDirectory("data").toFile();
        // The reference tables and air data are copied unchanged from the stub seed, so the server
        // has them alongside the generated inspections file.
        for (String name : new String[]{"tables.json", "air.json"}) {
            Files.copy(new File("stubs/server/data", name).toPath(), new File(dir, name).toPath());
        }
        // Builds a JSON array of records R01 to R12, all owned by YHID U001. The day in XGSJ
        // equals the index, so R12 is the newest and its company is the one asserted as the first
        // list row.
        StringBuilder records = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            // The comma goes before every record after the first, so the array has no leading or
            // trailing separator.
            records.append(i > 1 ? "," : "").append(String.format("{\"XH\":\"R%02d\",\"YHID\":\"U001\",\"WRYMC\":\"企业%02d\","
                    + "\"WRYDZ\":\"地址%02d\",\"SFCZHJWT\":\"1\",\"HJWTLX\":\"0703\",\"XGSJ\":\"2026-11-%02d 10:00:00\"}", i, i, i, i));
        }
        // Written as UTF-8 because the names and addresses hold non-ASCII text.
        Files.write(new File(dir, "inspections.json").toPath(), records.append("]").toString().getBytes(StandardCharsets.UTF_8));
        // The server must be running before the reference tables sync. Sign-in uses the same user
        // id as the seeded YHID.
        server = TestServer.start(dir);
        TestServer.syncReferenceTables();
        TestServer.signIn("U001", "张伟", "ORG01");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds the host fragment in the list activity, then returns the first child fragment of the
     * requested type. If none matches, the test fails with an AssertionError naming that type.
     */
    private static <F extends Fragment> F page(SupervisedListActivity list, Class<F> type) {
        Fragment host = list.getSupportFragmentManager().findFragmentById(R.id.supervise_list_fragment);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * XListView wraps its adapter in a HeaderViewListAdapter, so counts taken from the wrapped
     * adapter leave out the header and footer rows.
     */
    private static ListAdapter rows(Fragment page) {
        XListView list = page.getView().findViewById(R.id.supervised_list_view);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Expects the tab view's first child to be a ViewGroup with one TextView per tab in order. The
     * tests read index 0 for the submitted tab and index 1 for the not-submitted tab.
     */
    private static String tabTitle(Activity a, int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab)).getChildAt(0);
        return ((TextView) tabs.getChildAt(index)).getText().toString();
    }

    /**
     * Saves an unsubmitted record and one evidence row linked to it by recordId. The evidence's
     * local and compressed paths both point at the same generated 200x150 photo under compress/.
     * Returns the given id.
     */
    private static String draft(String xh, String name) throws Exception {
        SuperviseRecord r = new SuperviseRecord();
        r.setXh(xh);
        r.setWrymc(name);
        r.setRwlx("1002");
        r.setIsHjwt("1");
        r.setHjwtlx("0703");
        r.setXgsj("2026-12-16 09:00:00");
        r.setCjsj("2026-12-16 09:00:00");
        r.setCjr("U001");
        r.setSsqx("440303");
        r.setSsqxText("广东省深圳市罗湖区");
        r.setSubmitted(false);
        DbHelper.getDao().saveOrUpdate(r);
        String photo = TestServer.photo("compress/" + xh + ".jpg", 200, 150);
        Evidence e = new Evidence();
        e.setEid(xh + "-1");
        e.setRecordId(xh);
        e.setLocalPath(photo);
        e.setCompressPath(photo);
        DbHelper.getDao().saveOrUpdate(e);
        return xh;
    }

    @Test
    public void submittedListPagesCountsAndReloads() {
        ActivityController<SupervisedListActivity> c = Robolectric.buildActivity(SupervisedListActivity.class).setup();
        SupervisedFragment submitted = page(c.get(), SupervisedFragment.class);
        // The first page holds ten of the twelve records, while the tab title carries the full
        // total of twelve.
        TestServer.waitFor(() -> rows(submitted).getCount() == 10);
        assertEquals("已提交(12)", tabTitle(c.get(), 0));
        // Passing null for convertView and parent makes the adapter build a fresh row view for the
        // first item.
        android.view.View row = rows(submitted).getView(0, null, null);
        assertEquals("企业12", ((TextView) row.findViewById(R.id.company_name)).getText().toString());
        // Every seeded record has SFCZHJWT set to 1, so every row shows this same status text.
        assertEquals("异常", ((TextView) row.findViewById(R.id.status_indicator)).getText().toString());
        // Only the date part of XGSJ is shown; R12's day 12 gives the asserted text.
        assertEquals("2026-11-12", ((TextView) row.findViewById(R.id.status_check_date)).getText().toString());

        // Load more appends the remaining two rows (10 to 12). Refresh resets to the first page of
        // ten, and a second load more proves that paging restarts cleanly after the reset.
        submitted.onLoadMore();
        TestServer.waitFor(() -> rows(submitted).getCount() == 12);
        submitted.onRefresh();
        TestServer.waitFor(() -> rows(submitted).getCount() == 10);
        submitted.onLoadMore();
        TestServer.waitFor(() -> rows(submitted).getCount() == 12);
        // Posting a SubmitEvent and then pausing and resuming triggers a reload. The wait detects
        // it when the count drops back from twelve to ten.
        EventBus.getDefault().post(new SubmitEvent());
        c.pause().resume();
        TestServer.waitFor(() -> rows(submitted).getCount() == 10);

        XListView list = submitted.getView().findViewById(R.id.supervised_list_view);
        // Position 1 is the first data row because the list header sits at position 0, so the
        // click opens R12.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R12", detail.getStringExtra("XH"));
        DetailActivity shown = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        ViewGroup fields = shown.findViewById(R.id.container);
        // The detail fields load asynchronously, so the first field is polled before the fixed
        // children at indices 5 and 6 are read.
        TestServer.waitFor(() -> ((TextView) fields.getChildAt(0)).getText().toString().equals("场所名称：企业12"));
        assertEquals("环境问题类型：污水直排", ((TextView) fields.getChildAt(6)).getText().toString());
        assertEquals("存在环境问题：是", ((TextView) fields.getChildAt(5)).getText().toString());
    }

    @Test
    public void draftsAreListedAndADraftIsSubmittedWithItsPhotos() throws Exception {
        // Only these two local drafts count toward the not-submitted tab; the server's twelve
        // records appear only on the submitted page.
        draft("D1", "东门五金厂");
        draft("D2", "西丽塑料厂");
        ActivityController<SupervisedListActivity> c = Robolectric.buildActivity(SupervisedListActivity.class).setup();
        NotSubmittedFragmemt drafts = page(c.get(), NotSubmittedFragmemt.class);
        assertEquals("未提交(2)", tabTitle(c.get(), 1));
        assertEquals(2, rows(drafts).getCount());

        NotSubmittedDetailActivity detail = Robolectric.buildActivity(NotSubmittedDetailActivity.class,
                new Intent().putExtra("XH", "D1")).setup().get();
        // Lets the background loading settle before the field and evidence containers are read.
        TestServer.idle(400);
        ViewGroup fields = detail.findViewById(R.id.container);
        assertEquals("任务类型：水污染专项检查", ((TextView) fields.getChildAt(4)).getText().toString());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.evidences_container)).getChildCount());
        // After the refused attempt that submitRefused drives through menu item 31, the compressed
        // photo must still be on disk.
        TestServer.submitRefused(server, detail, 31);
        assertTrue(new File(SystemConfig.getInstance().getFileRootPath() + "compress/D1.jpg").exists());
        // The same menu item now succeeds. The dialog's first button finishes the activity, the
        // local record is flagged submitted, and the compressed copy is deleted.
        shadowOf(detail).clickMenuItem(31);
        TestServer.waitForDialog("提交成功");
        TestServer.tapDialog(0);
        assertTrue(detail.isFinishing());
        assertTrue(DbHelper.getDao().selector(SuperviseRecord.class).where("XH", "=", "D1").findFirst().isSubmitted());
        assertFalse(new File(SystemConfig.getInstance().getFileRootPath() + "compress/D1.jpg").exists());

        // Resuming reloads both pages: one draft remains, and D1 becomes the first row of the ten
        // on the submitted first page.
        c.pause().resume();
        TestServer.waitFor(() -> rows(drafts).getCount() == 1);
        SupervisedFragment submitted = page(c.get(), SupervisedFragment.class);
        TestServer.waitFor(() -> rows(submitted).getCount() == 10
                && "东门五金厂".equals(((SuperviseRecord) rows(submitted).getItem(0)).getWrymc()));
        DetailActivity shown = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("XH", "D1")).setup().get();
        ViewGroup photos = shown.findViewById(R.id.evidences_container);
        TestServer.waitFor(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        // After submission the photo viewer is given a path under supervise/files/D1 instead of
        // the compress copy.
        assertTrue(shadowOf(shown).getNextStartedActivity().getStringExtra("image_paths").endsWith("/supervise/files/D1/D1.jpg"));
    }

    @Test
    public void aDraftIsRevisedThenSavedOrSubmitted() throws Exception {
        draft("D3", "南山电镀厂");
        NotSubmittedDetailActivity detail = Robolectric.buildActivity(NotSubmittedDetailActivity.class,
                new Intent().putExtra("XH", "D3")).setup().get();
        // On the draft detail, this menu item starts the revise screen; its intent is replayed
        // into a built SuperviseReviseActivity.
        shadowOf(detail).clickMenuItem(47);
        Intent reviseIntent = shadowOf(detail).getNextStartedActivity();
        SuperviseReviseActivity revise = Robolectric.buildActivity(SuperviseReviseActivity.class, reviseIntent).setup().get();
        TestServer.idle(500);
        TextView name = revise.findViewById(R.id.wrymc);
        assertEquals("南山电镀厂", name.getText().toString());
        ViewGroup photos = revise.findViewById(R.id.evidences_container);
        // The container holds one tile per photo plus one extra tile, so the draft's single photo
        // gives two children.
        assertEquals(2, photos.getChildCount());
        // A long press on the photo tile opens a dialog whose second button removes the photo; the
        // empty evidence query after saving confirms the removal.
        photos.getChildAt(0).performLongClick();
        TestServer.tapDialog(1);
        name.setText("南山电镀二厂");
        // On the revise screen the same menu item saves without submitting, and the dialog's first
        // button then returns to the list.
        shadowOf(revise).clickMenuItem(47);
        assertEquals("保存成功", ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage());
        TestServer.tapDialog(0);
        assertEquals(SupervisedListActivity.class.getName(), shadowOf(revise).getNextStartedActivity().getComponent().getClassName());
        SuperviseRecord saved = DbHelper.getDao().selector(SuperviseRecord.class).where("XH", "=", "D3").findFirst();
        assertEquals("南山电镀二厂", saved.getWrymc());
        // Saving keeps the original creation time CJSJ and leaves the record unsubmitted.
        assertEquals("2026-12-16 09:00:00", saved.getCjsj());
        assertFalse(saved.isSubmitted());
        List<Evidence> left = DbHelper.getDao().selector(Evidence.class).where("RECORDID", "=", "D3").findAll();
        assertEquals(0, left.size());

        NotSubmittedDetailActivity reopened = Robolectric.buildActivity(NotSubmittedDetailActivity.class,
                new Intent().putExtra("XH", "D3")).setup().get();
        shadowOf(reopened).clickMenuItem(47);
        SuperviseReviseActivity again = Robolectric.buildActivity(SuperviseReviseActivity.class,
                shadowOf(reopened).getNextStartedActivity()).setup().get();
        TestServer.idle(500);
        // On reopening, the region text comes back from the stored SSQX text.
        assertEquals("广东省深圳市罗湖区", ((TextView) again.findViewById(R.id.region)).getText().toString());
        ((TextView) again.findViewById(R.id.wrymc)).setText("南山电镀三厂");
        ViewGroup tiles = again.findViewById(R.id.evidences_container);
        // With no photos left, the only tile is the extra one, and clicking it starts an activity
        // for a result.
        tiles.getChildAt(0).performClick();
        // The picker's result is delivered by hand, with IMAGE_PATH pointing at a new 900x700
        // photo. That gives one photo tile plus the extra tile.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("IMAGE_PATH", TestServer.photo("evidence/r.jpg", 900, 700)));
        TestServer.waitFor(() -> tiles.getChildCount() == 2);
        // The first submit is refused and the second accepted; after that the revise screen starts
        // the list activity.
        TestServer.submitRefusedThenAccepted(server, again, 31);
        assertEquals(SupervisedListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The server's stored copy shows that the revised name and the unchanged creation time
        // were both sent.
        com.google.gson.JsonObject sent = server.inspectionDetail("D3").getAsJsonObject("data").getAsJsonObject("XCJC");
        assertEquals("南山电镀三厂", sent.get("WRYMC").getAsString());
        assertEquals("2026-12-16 09:00:00", sent.get("CJSJ").getAsString());
    }
}
