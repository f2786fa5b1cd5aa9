/*
 * Drives the environmental handbook screen against a local stub server; each test starts the
 * server, signs in a user, and stops the server afterwards. openHandbook launches the screen by
 * its intent action and waits for the fetched sections to appear as cards. showsFirst, icon and
 * openLawFile then read and walk the folder tree that a card's child opens. The tests cover the
 * cards and cached rows, folder navigation with the back key, a fifth section served after a
 * restart, keyword search, and how downloaded files are opened.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.activity.FragmentContainerActivity;
import com.alrolix.supervise.gty.special.activity.PdfViewActivity;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.alrolix.supervise.gty.special.view.LawManualCardView;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import server.SuperviseServer;

@RunWith(RobolectricTestRunner.class)
public class HandbookTest {
    private SuperviseServer server;

    @Before
    public void setUp() throws Exception {
        // A running stub server and a signed-in user must exist before any screen fetches data.
        server = TestServer.start();
        TestServer.signIn("U001", "张伟", "ORG01");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FragmentContainerActivity openHandbook() {
        // The screen is reached through its intent action, the same one HomeTest sees the home
        // button fire.
        FragmentContainerActivity manual = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent("alrolix.supervise.special.action.LAW_MAUNAL")).setup().get();
        ViewGroup cards = manual.findViewById(R.id.hbsc_content_layout);
        // Loading counts as done when four cards exist and the fourth card holds its one child
        // entry. The cards fill in later, so reading them earlier would see partial content.
        TestServer.waitFor(() -> cards.getChildCount() == 4 && ((ViewGroup) cards.getChildAt(3)
                .findViewById(R.id.law_manual_container)).getChildCount() == 1);
        return manual;
    }

    private static ListView tree(FragmentContainerActivity manual) {
        return manual.findViewById(R.id.tree_listview);
    }

    /** Waits until the tree lists the name first. */
    private static void showsFirst(FragmentContainerActivity manual, String name) {
        // The tree list and its adapter may not exist yet when polling starts, hence the null
        // checks.
        TestServer.waitFor(() -> tree(manual) != null && tree(manual).getAdapter() != null
                && name.equals(((Handbook) tree(manual).getAdapter().getItem(0)).getWjmc()));
    }

    /** The drawable the row at the position shows as its icon. */
    private static int icon(ListView list, int position) {
        // Builds a fresh row with no view to recycle, so the icon belongs to this position alone.
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.file_icon);
        // Robolectric records which resource a bitmap was decoded from, which turns the icon into
        // a comparable drawable id.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Opens 环保法规 › 大气环境 › 法律 and taps its file. */
    private static Intent openLawFile(FragmentContainerActivity manual) {
        // Taps the first card's first child, the 大气环境 entry.
        ViewGroup cards = manual.findViewById(R.id.hbsc_content_layout);
        ((ViewGroup) cards.getChildAt(0).findViewById(R.id.law_manual_container)).getChildAt(0).performClick();
        showsFirst(manual, "法律");
        // Row 0 is the 法律 folder, and tapping it lists the folder's files.
        tree(manual).performItemClick(null, 0, 0);
        showsFirst(manual, "大气污染防治法.pdf");
        tree(manual).performItemClick(null, 0, 0);
        // peek waits without consuming the intent, and getNextStartedActivity then takes it.
        TestServer.waitFor(() -> shadowOf(manual).peekNextStartedActivity() != null);
        return shadowOf(manual).getNextStartedActivity();
    }

    @Test
    public void handbookIsFetchedIntoCardsAndFoldersAreWalkedWithTheBackKey() throws Exception {
        FragmentContainerActivity manual = openHandbook();
        assertEquals("环保手册", manual.getActionBar().getTitle());
        // The fetch caches twelve handbook rows in the database.
        assertEquals(12, DbHelper.getDao().selector(Handbook.class).count());
        LawManualCardView first = (LawManualCardView) ((ViewGroup) manual.findViewById(R.id.hbsc_content_layout)).getChildAt(0);
        assertEquals("环保法规", ((TextView) first.findViewById(R.id.hbsc_title_name)).getText().toString());
        ViewGroup children = first.findViewById(R.id.law_manual_container);
        assertEquals("大气环境", ((TextView) children.getChildAt(0)).getText().toString());
        ViewGroup cards = manual.findViewById(R.id.hbsc_content_layout);
        // Exercises both card constructors: one card is bound to a new section and one is added
        // unbound.
        LawManualCardView inflated = new LawManualCardView(manual, (AttributeSet) null);
        Handbook section = new Handbook();
        section.setWjmc("辐射安全");
        inflated.bindingData(section, Color.GREEN, R.drawable.icon_manual_hbfg_v3);
        cards.addView(inflated);
        cards.addView(new LawManualCardView(manual));
        // Lets the added cards lay out before their title is read.
        TestServer.idle(50);
        assertEquals("辐射安全", ((TextView) inflated.findViewById(R.id.hbsc_title_name)).getText().toString());

        children.getChildAt(0).performClick();
        showsFirst(manual, "法律");
        assertEquals(R.drawable.libicon_folder, icon(tree(manual), 0));
        tree(manual).performItemClick(null, 0, 0);
        showsFirst(manual, "大气污染防治法.pdf");
        assertEquals(R.drawable.libicon_file_pdf, icon(tree(manual), 0));
        // Back inside a folder is consumed by the screen and returns to the parent folder's
        // listing.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(manual.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        showsFirst(manual, "法律");
    }

    @Test
    public void moreThanFourSectionsAreAllShownAfterOneResync() throws Exception {
        server.stop();
        // Restarts the server on a temporary copy of tables.json whose handbook view gets a fifth
        // section, cloned from entry 1 with a new XH and name.
        File data = Files.createTempDirectory("data").toFile();
        JsonObject tables = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/tables.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject fifth = tables.getAsJsonArray("V_WDZX_HBSC").get(1).getAsJsonObject().deepCopy();
        fifth.addProperty("XH", "HB05");
        fifth.addProperty("WJMC", "辐射安全");
        tables.getAsJsonArray("V_WDZX_HBSC").add(fifth);
        Files.write(new File(data, "tables.json").toPath(), tables.toString().getBytes(StandardCharsets.UTF_8));
        server = TestServer.start(data);
        FragmentContainerActivity manual = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent("alrolix.supervise.special.action.LAW_MAUNAL")).setup().get();
        ViewGroup cards = manual.findViewById(R.id.hbsc_content_layout);
        // Five cards appear, so the card count follows the data rather than stopping at four.
        TestServer.waitFor(() -> cards.getChildCount() == 5);
    }

    @Test
    public void searchListsTheFilesWhoseNameHoldsTheKeyword() {
        FragmentContainerActivity manual = openHandbook();
        XListView results = search(manual, "大气");
        // Three entries match 大气, and the PDF is at position 1.
        TestServer.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 3);
        assertEquals("大气污染防治法.pdf", ((Handbook) results.getAdapter().getItem(1)).getWjmc());
        assertEquals(R.drawable.libicon_file_pdf, icon(results, 1));
        assertEquals("搜索结果", manual.getActionBar().getTitle());

        // A second screen instance searches through the IME search action instead of the Enter
        // key.
        FragmentContainerActivity other = openHandbook();
        TextView box = other.findViewById(R.id.key_word_ed);
        box.setText("水源地");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitFor(() -> other.findViewById(R.id.law_manual_list) != null);
        XListView none = other.findViewById(R.id.law_manual_list);
        // The list wraps its adapter in a header adapter, so the result count is read from the
        // wrapped one. No file name holds 水源地.
        TestServer.waitFor(() -> none.getAdapter() != null && ((android.widget.HeaderViewListAdapter) none.getAdapter())
                .getWrappedAdapter() != null);
        assertEquals(0, ((android.widget.HeaderViewListAdapter) none.getAdapter()).getWrappedAdapter().getCount());
    }

    /** Types the keyword and presses Enter, as a hardware keyboard does. */
    private static XListView search(FragmentContainerActivity manual, String keyword) {
        TextView box = manual.findViewById(R.id.key_word_ed);
        box.setText(keyword);
        // Focus lets the Enter events dispatched through the activity reach the box, and both down
        // and up are sent.
        box.requestFocus();
        manual.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        manual.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestServer.waitFor(() -> manual.findViewById(R.id.law_manual_list) != null);
        return manual.findViewById(R.id.law_manual_list);
    }

    @Test
    public void filesAreDownloadedAndOpenedPdfInTheViewerOthersWithTheSystem() throws Exception {
        FragmentContainerActivity manual = openHandbook();
        Intent pdf = openLawFile(manual);
        // PDFs go to the in-app viewer by its action, with the file name as the title.
        assertEquals("alrolix.supervise.special.action.VIEW_PDF", pdf.getAction());
        assertEquals("大气污染防治法.pdf", pdf.getStringExtra(PdfViewActivity.P_OPTION_TITLE));
        // The download is stored under the file root as manual/<id>.pdf and must be as long as the
        // stub server's copy.
        File saved = new File(SystemConfig.getInstance().getFileRootPath() + "manual/F001.pdf");
        assertEquals(new File("stubs/server/data/manual/F001.pdf").length(), saved.length());
        // The viewer intent points at the saved file.
        assertEquals(saved.getPath(), pdf.getData().getPath());

        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, pdf).setup().get();
        assertEquals("大气污染防治法.pdf", viewer.getActionBar().getTitle());
        // The viewer announces page 1 of the stub PDF's 2 pages in a toast.
        assertEquals("1 / 2", ShadowToast.getTextOfLatestToast());

        FragmentContainerActivity again = openHandbook();
        // Taps the second card's first child, which leads to a folder whose first entry is a text
        // file.
        ViewGroup cards = again.findViewById(R.id.hbsc_content_layout);
        ((ViewGroup) cards.getChildAt(1).findViewById(R.id.law_manual_container)).getChildAt(0).performClick();
        showsFirst(again, "环境空气质量标准说明.txt");
        assertEquals(R.drawable.libicon_file_other, icon(tree(again), 0));
        tree(again).performItemClick(null, 0, 0);
        TestServer.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent text = shadowOf(again).getNextStartedActivity();
        // Files other than PDFs are handed to another app through a typed view intent.
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("text/plain", text.getType());
        // Runs main-looper tasks due in the next 10ms before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
