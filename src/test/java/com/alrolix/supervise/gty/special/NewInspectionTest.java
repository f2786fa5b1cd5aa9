/*
 * Robolectric tests for the new-inspection form (SuperviseActivity) and the screens it opens: the
 * person picker, the region picker and the image album with its camera path. setUp starts the
 * server, syncs the reference tables, signs a user in and gives the location shadow from
 * FixShadows a fix, and the form's address and coordinates are expected to come from that fix. A
 * screen opened for result is driven by taking the recorded start intent, building the target
 * activity from it, and handing its result intent back through receiveResult. Saves and submits
 * are checked in DbHelper's tables, in the compress folder under SystemConfig's file root, and in
 * the server's home statistics.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.activity.AreaSelectActivity;
import com.alrolix.supervise.gty.special.activity.DetailActivity;
import com.alrolix.supervise.gty.special.activity.FragmentContainerActivity;
import com.alrolix.supervise.gty.special.activity.SelectPersonActivity;
import com.alrolix.supervise.gty.special.activity.SuperviseActivity;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.view.RadioElement;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.SuperviseServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixShadows.class)
public class NewInspectionTest {
    /**
     * Ids handed to clickMenuItem for the form's submit and save actions.
     */
    private static final int MENU_SUBMIT = 31;
    private static final int MENU_SAVE = 47;
    private SuperviseServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.syncReferenceTables();
        TestServer.signIn("U001", "张伟", "ORG01");
        // The fix is given before any form opens, so the location fields have data when the form
        // starts.
        FixShadows.giveFix();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityController<SuperviseActivity> openForm() {
        ActivityController<SuperviseActivity> c = Robolectric.buildActivity(SuperviseActivity.class).setup();
        // The idle lets the form's startup work settle, so callers can assert on fields right
        // away.
        TestServer.idle(500);
        return c;
    }

    /** Fills what the form requires: the name and the task type. */
    private static void fillRequired(SuperviseActivity form, String name) {
        ((TextView) form.findViewById(R.id.wrymc)).setText(name);
        ((SpinnerElement) form.findViewById(R.id.task_type)).setSelection(1);
        // Selection 1 is the first entry after position 0. The empty-submit test shows that name
        // and task type are the two fields the form demands.
        TestServer.idle(10);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts drawn when the whole screen is drawn. */
    private static List<String> drawn(Activity a) {
        // Drawing the whole decor view onto a shadowed canvas records every text drawn, which
        // shows that labels are really painted and not only present in the view tree.
        Canvas canvas = new Canvas();
        a.getWindow().getDecorView().draw(canvas);
        List<String> texts = new ArrayList<>();
        // Each drawn-text event in order becomes one list entry.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

    private static void answer(Activity a, int radioId, boolean yes) {
        ((RadioButton) ((RadioElement) a.findViewById(radioId)).findViewById(yes ? 1 : 2)).performClick();
    }

    /** Hands the form the album's answer and waits for the compressed tiles. */
    private static void addPhotos(SuperviseActivity form, String paths, int tiles) {
        ViewGroup container = form.findViewById(R.id.evidences_container);
        // The add tile is always the container's last child, so clicking it starts the image
        // browser for result.
        container.getChildAt(container.getChildCount() - 1).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("alrolix.supervise.special.action.IMAGE_BROWSER", request.getAction());
        // IMAGE_PATH holds comma-joined paths. For two paths the wait below ends when the
        // container holds 2 photo tiles plus the add tile, that is 3 children.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", paths));
        TestServer.waitFor(() -> container.getChildCount() == tiles + 1);
    }

    @Test
    public void formFillsFromTheFixTheCodeTablesAndTheRadios() {
        SuperviseActivity form = openForm().get();
        assertEquals("广东省深圳市罗湖区东门路1号", text(form, R.id.location_address));
        assertEquals("广东省深圳市罗湖区东门路1号", text(form, R.id.wrydz));
        assertEquals("114.1235", text(form, R.id.jd));
        assertEquals("22.5481", text(form, R.id.wd));
        assertEquals("检查站：罗湖检查站", text(form, R.id.jczmc));
        assertEquals("张伟", text(form, R.id.task_processor));
        form.findViewById(R.id.no_code).performClick();
        // The no-code button writes a fixed code into wrybh without any typing.
        assertEquals("000000000000000000", text(form, R.id.wrybh));

        SpinnerElement task = form.findViewById(R.id.task_type);
        SpinnerElement environment = form.findViewById(R.id.inspect_environment_type);
        // Three entries, and position 2 is the label checked next.
        assertEquals(3, task.getAdapter().getCount());
        assertEquals("水污染专项检查", task.getAdapter().getItem(2));
        assertTrue(drawn(form).containsAll(List.of("任务类型：", "环境问题类型：", "信息来源：")));
        task.setSelection(2);
        TestServer.idle(100);
        assertTrue(drawn(form).contains("任务类型："));
        // After task type 2 is chosen, the environment list has two entries with the label at
        // index 1.
        assertEquals(2, environment.getAdapter().getCount());
        assertEquals("污水直排", environment.getAdapter().getItem(1));
        // The environment spinner stays disabled until the environment-problem question is
        // answered yes.
        assertFalse(environment.isEnabled());
        answer(form, R.id.is_exist_environment_problem, true);
        assertTrue(environment.isEnabled());
        environment.setSelection(1);
        // The bound value is the code of the chosen entry, not its label.
        assertEquals("0703", environment.getBindValue());

        View illegal = form.findViewById(R.id.inspect_illegal_type);
        answer(form, R.id.is_exist_problem, true);
        // The illegal-type field is shown only while the problem question is yes, and is hidden as
        // GONE on no.
        assertEquals(View.VISIBLE, illegal.getVisibility());
        answer(form, R.id.is_exist_problem, false);
        assertEquals(View.GONE, illegal.getVisibility());
    }

    private static List<String> listed(SelectPersonActivity picker) {
        XListView list = picker.findViewById(R.id.law_manual_list);
        List<String> names = new ArrayList<>();
        // XListView adds a header at position 0 and a footer at the end, so only positions 1 to
        // count-2 are persons. For a count of 4, the persons are items 1 and 2.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            names.add(((ZfryXx) list.getAdapter().getItem(i + 1)).getXm());
        }
        return names;
    }

    @Test
    public void personsComeFromTheActionOrTheOrganisationAndReturnToTheForm() {
        SuperviseActivity form = openForm().get();
        form.findViewById(R.id.select_processor).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker is built from the form's own request intent, so it lists the persons that
        // intent carries.
        SelectPersonActivity picker = Robolectric.buildActivity(SelectPersonActivity.class, request).setup().get();
        assertEquals(List.of("张伟", "王强"), listed(picker));
        XListView list = picker.findViewById(R.id.law_manual_list);
        // Position 2 is the second person after the header. Menu item 0 confirms, and the result
        // holds two persons that the form joins with a comma.
        list.performItemClick(null, 2, 2);
        shadowOf(picker).clickMenuItem(0);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, result.getParcelableArrayListExtra(SelectPersonActivity.SELECTPERSONRESULT).size());
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("张伟,王强", text(form, R.id.task_processor));

        ((TextView) picker.findViewById(R.id.key_word_ed)).setText("李");
        TestServer.idle(10);
        // The keyword search finds a person who was not among the two passed in, so searching
        // reaches beyond the intent's list.
        assertEquals(List.of("李娜"), listed(picker));

        TestServer.signIn("U002", "李娜", "ORG01");
        // Built without an intent, the picker lists the signed-in user's organisation. Confirming
        // without any click returns that user first.
        SelectPersonActivity orgPicker = Robolectric.buildActivity(SelectPersonActivity.class).setup().get();
        assertEquals(List.of("张伟", "李娜"), listed(orgPicker));
        shadowOf(orgPicker).clickMenuItem(0);
        List<ZfryXx> chosen = shadowOf(orgPicker).getResultIntent().getParcelableArrayListExtra(SelectPersonActivity.SELECTPERSONRESULT);
        assertEquals("李娜", chosen.get(0).getXm());
        TextView box = orgPicker.findViewById(R.id.key_word_ed);
        box.setText("赵");
        TestServer.idle(10);
        box.setText("");
        // Clearing the keyword restores the full list at once, without an idle.
        assertEquals(List.of("张伟", "李娜"), listed(orgPicker));
        box.setText("无此人");
        TestServer.idle(10);
        shadowOf(orgPicker).clickMenuItem(0);
        // Confirming after a search with no match ends the picker with RESULT_CANCELED rather than
        // an empty result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(orgPicker).getResultCode());
    }

    @Test
    public void regionIsPickedLevelByLevelAndKeepsTheDistrictCode() throws Exception {
        ActivityController<SuperviseActivity> c = openForm();
        SuperviseActivity form = c.get();
        fillRequired(form, "福田塑料厂");
        form.findViewById(R.id.region).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        AreaSelectActivity areas = Robolectric.buildActivity(AreaSelectActivity.class, request).setup().get();
        // The area screen's list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) areas.findViewById(android.R.id.content)).getChildAt(0);
        // Each click descends one level: position 0 of the first level, then the second entry
        // twice. After the third level the screen finishes, and the form shows the three names
        // joined.
        list.performItemClick(null, 0, 0);
        assertEquals("深圳市", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        assertTrue(areas.isFinishing());
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("广东省深圳市福田区", text(form, R.id.region));
        ((SpinnerElement) form.findViewById(R.id.inspect_information)).setSelection(1);
        answer(form, R.id.is_exist_problem, true);
        ((SpinnerElement) form.findViewById(R.id.inspect_illegal_type)).setSelection(1);
        ((SpinnerElement) form.findViewById(R.id.inspect_solution)).setSelection(1);
        shadowOf(form).clickMenuItem(MENU_SAVE);
        SuperviseRecord saved = DbHelper.getDao().selector(SuperviseRecord.class).where("WRYMC", "=", "福田塑料厂").findFirst();
        // The region is stored as its district code, not as the text shown on the form.
        assertEquals("440304", saved.getSsqx());
        // Each of the three spinners set to 1 is saved as its code.
        assertEquals(List.of("0801", "0201", "0301"), List.of(saved.getXxly(), saved.getIllegalType(), saved.getSolution()));

        shadowOf(form).clickMenuItem(MENU_SUBMIT);
        TestServer.waitForDialog("提交成功");
        // The submitted record's XH is the key DetailActivity loads by. Its region appears as
        // child 16 of the field container.
        String xh = DbHelper.getDao().selector(SuperviseRecord.class).where("IS_SUBMIT", "=", "1").findFirst().getXh();
        DetailActivity shown = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("XH", xh)).setup().get();
        ViewGroup fields = shown.findViewById(R.id.container);
        TestServer.waitFor(() -> ((TextView) fields.getChildAt(16)).getText().toString().equals("所属区县：广东省深圳市福田区"));
    }

    /** The device's pictures, as MediaStore lists them. */
    public static class Pictures extends ContentProvider {
        static final List<String> PATHS = new ArrayList<>();
        static final List<Cursor> GIVEN = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes its columns from the caller's projection. A URI other than the
            // external images URI gets an empty cursor with those columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            GIVEN.add(cursor);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int i = 0; i < PATHS.size(); i++) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        switch (projection[c]) {
                            // _ID counts from 1, and every row falls in the single camera bucket.
                            // Any column not listed gets the path's hash.
                            case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                            case MediaStore.Images.Media.BUCKET_ID: row[c] = "camera"; break;
                            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                            case MediaStore.Images.Media.DATA: row[c] = PATHS.get(i); break;
                            case MediaStore.Images.Media.SIZE: row[c] = new File(PATHS.get(i)).length(); break;
                            default: row[c] = PATHS.get(i).hashCode();
                        }
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void albumSelectsPreviewsAndTakesPicturesAndTheFormShowsThem() throws Exception {
        Pictures.PATHS.clear();
        Pictures.PATHS.add(TestServer.photo("evidence/a.jpg", 1600, 1200));
        Pictures.PATHS.add(TestServer.photo("evidence/b.jpg", 1600, 1200));
        // Registering under the media authority sends the album's MediaStore queries to Pictures.
        ShadowContentResolver.registerProviderInternal("media", new Pictures());
        Intent browse = new Intent("alrolix.supervise.special.action.IMAGE_BROWSER").putExtra("RESULT_NUM", 10);
        FragmentContainerActivity album = Robolectric.buildActivity(FragmentContainerActivity.class, browse).setup().get();
        TestServer.idle(200);
        GridView grid = album.findViewById(R.id.image_grid);
        // Two pictures give three cells: the extra cell at position 0 is the one the camera part
        // clicks to start a capture.
        assertEquals(3, grid.getAdapter().getCount());
        // Every cursor the album queried has been closed by the time the grid is filled.
        for (Cursor given : Pictures.GIVEN) assertTrue(given.isClosed());
        // Back from the grid switches to the folder list, which has two entries.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ListView folders = album.findViewById(R.id.album_folder_list);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(2, folders.getAdapter().getCount());
        // The camera bucket's position is looked up rather than assumed, since the folder order is
        // not fixed.
        int bucket = "camera".equals(((com.alrolix.supervise.gty.special.bean.ImageSet) folders.getAdapter().getItem(0)).bucketId) ? 0 : 1;
        folders.performItemClick(null, bucket, bucket);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        for (int p = 1; p <= 2; p++) {
            // Real item views from getView are passed, so the click handler gets a view to mark.
            // Positions 1 and 2 are the two pictures.
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        }
        album.findViewById(R.id.preview_image).performClick();
        Intent preview = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals("alrolix.supervise.special.action.IMAGE_SHOW", preview.getAction());
        FragmentContainerActivity show = Robolectric.buildActivity(FragmentContainerActivity.class, preview).setup().get();
        // The preview opens on the first of the two selected pictures.
        assertEquals("1/2", show.getActionBar().getTitle());
        album.findViewById(R.id.complete).performClick();
        String paths = shadowOf(album).getResultIntent().getStringExtra("IMAGE_PATH");
        // The album returns the selected paths comma-joined, in PATHS order.
        assertEquals(String.join(",", Pictures.PATHS), paths);

        ActivityController<FragmentContainerActivity> cameraScreen = Robolectric.buildActivity(FragmentContainerActivity.class, browse).setup();
        TestServer.idle(200);
        GridView cameraGrid = cameraScreen.get().findViewById(R.id.image_grid);
        cameraGrid.performItemClick(null, 0, 0);
        Intent capture = shadowOf(cameraScreen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String shot = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The activity is recreated before the capture result arrives. The returned path must
        // still match EXTRA_OUTPUT, so the pending capture survives recreation.
        FragmentContainerActivity camera = cameraScreen.recreate().get();
        TestServer.idle(200);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(shot, shadowOf(camera).getResultIntent().getStringExtra("IMAGE_PATH"));

        SuperviseActivity form = openForm().get();
        addPhotos(form, paths, 2);
        ViewGroup container = form.findViewById(R.id.evidences_container);
        File[] compressed = new File(SystemConfig.getInstance().getFileRootPath() + "compress").listFiles();
        // Each added photo gets one compressed copy under the compress folder.
        assertEquals(2, compressed.length);
        container.getChildAt(0).performClick();
        // Tapping a tile previews the compressed copy, not the source picture.
        assertTrue(shadowOf(form).getNextStartedActivity().getStringExtra("image_paths").contains("/compress/"));
        container.getChildAt(0).performLongClick();
        BaseDialog remove = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("您是否要移除该证据？", remove.getMessage());
        // Button 1 confirms the removal. The container drops to one tile plus the add tile, and
        // one compressed file is left, so removing a tile also deletes its copy.
        TestServer.tapDialog(1);
        assertEquals(2, container.getChildCount());
        assertEquals(1, new File(SystemConfig.getInstance().getFileRootPath() + "compress").listFiles().length);
    }

    @Test
    public void saveKeepsADraftWithItsPhotosAndLeavingAsksFirst() throws Exception {
        ActivityController<SuperviseActivity> c = openForm();
        SuperviseActivity form = c.get();
        fillRequired(form, "罗湖五金厂");
        // Back is consumed (true) and shows the unsaved-data question instead of finishing.
        assertTrue(form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("数据未保存或提交，是否确定退出？", ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Pausing alone stores a row for the named place, with no save clicked.
        c.pause();
        assertEquals(1, DbHelper.getDao().selector(SuperviseRecord.class).where("WRYMC", "=", "罗湖五金厂").count());
        c.resume();

        addPhotos(form, TestServer.photo("evidence/c.jpg", 1600, 1200), 1);
        shadowOf(form).clickMenuItem(MENU_SAVE);
        assertEquals("保存成功", ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage());
        List<SuperviseRecord> drafts = DbHelper.getDao().selector(SuperviseRecord.class).where("IS_SUBMIT", "=", "0").findAll();
        // Only one draft exists after both the pause and the explicit save, so the save updated
        // that row. Its photo is linked through RECORDID equal to the draft's XH.
        assertEquals(1, drafts.size());
        assertEquals("罗湖五金厂", drafts.get(0).getWrymc());
        assertEquals(1, DbHelper.getDao().selector(Evidence.class).where("RECORDID", "=", drafts.get(0).getXh()).count());
    }

    @Test
    public void submitSendsTheRecordAndPhotosAndRefusesAnEmptyName() throws Exception {
        SuperviseActivity form = openForm().get();
        shadowOf(form).clickMenuItem(MENU_SUBMIT);
        // An empty submit lists both missing fields, one per line.
        assertEquals("请填写场所名称\n请选择任务类型", ((BaseDialog) ShadowDialog.getLatestDialog()).getMessage());

        fillRequired(form, "罗湖电镀厂");
        addPhotos(form, TestServer.photo("evidence/d.jpg", 1600, 1200), 1);
        // After a refused submit the compressed photo is still there. After the accepted submit
        // the folder is empty.
        TestServer.submitRefused(server, form, MENU_SUBMIT);
        assertEquals(1, new File(SystemConfig.getInstance().getFileRootPath() + "compress").listFiles().length);
        shadowOf(form).clickMenuItem(MENU_SUBMIT);
        TestServer.waitForDialog("提交成功");
        // The server's home count for the user is 3 once this record has been accepted.
        assertEquals("3", server.homeData("U001", "深圳").getAsJsonObject("data").getAsJsonObject("statistic").get("count").getAsString());
        SuperviseRecord local = DbHelper.getDao().selector(SuperviseRecord.class).where("WRYMC", "=", "罗湖电镀厂").findFirst();
        assertTrue(local.isSubmitted());
        assertEquals(0, new File(SystemConfig.getInstance().getFileRootPath() + "compress").listFiles().length);
        // Button 0 of the success dialog finishes the form.
        TestServer.tapDialog(0);
        assertTrue(form.isFinishing());
    }
}
