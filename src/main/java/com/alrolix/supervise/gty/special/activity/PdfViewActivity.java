/*
 * Shows a PDF through MuPDF. onCreate takes the file path from the intent's data URI, and openFile
 * opens it and keeps the MuPDFCore in a field. Only when that works does createUI put a
 * page-adapter reader on screen, which shows a page counter whenever the page changes. onDestroy
 * frees the core and clears the field, and the page callback checks for that before it runs.
 */
package com.alrolix.supervise.gty.special.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.szboanda.android.platform.dialog.MessageDialog;

import java.util.Locale;

/**
 * pdf 文档预览
 */
public class PdfViewActivity extends BaseActivity {
    private Toast pageNumberToast;
    private MuPDFReaderView mDocView;
    private MuPDFCore core;
    /**
     * Extra for the action bar title; when absent or empty, "PDF预览" is shown.
     */
    public static final String P_OPTION_TITLE = "p_option_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(P_OPTION_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = "PDF预览";
        }
        initActionBar(title);
        Uri uri = getIntent().getData();
        if (uri == null) {
            new MessageDialog(this, "文件打开失败！").show();
        } else {
            // The encoded path is decoded so escaped characters such as %20 become real file-name
            // characters.
            core = openFile(Uri.decode(uri.getEncodedPath()));
            if (core == null) {
                // Opening failed, so no reader view is created and only the dialog is shown.
                new MessageDialog(this, "文件打开失败！").show();
            } else {
                createUI(savedInstanceState);
            }
        }
    }

    public void createUI(Bundle savedInstanceState) {
        mDocView =
                new MuPDFReaderView(this) {

                    @Override
                    protected void onMoveToChild(int i) {
                        if (core == null) return;
                        // i is zero-based, so the first page of a 12-page file shows "1 / 12".
                        String pageText = String.format(Locale.getDefault(), "%d / %d", i + 1, core.countPages());
                        // A single toast is reused and its text replaced, so quick page turns do
                        // not stack toasts.
                        if (pageNumberToast != null) {
                            pageNumberToast.setText(pageText);
                        } else {
                            pageNumberToast = Toast.makeText(PdfViewActivity.this, pageText, Toast.LENGTH_SHORT);
                        }
                        pageNumberToast.setGravity(Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
                        pageNumberToast.show();
                        super.onMoveToChild(i);
                    }

                    @Override
                    protected void onTapMainDocArea() {
                    }

                    @Override
                    protected void onDocMotion() {
                    }

                    @Override
                    protected void onHit(Hit item) {
                    }
                };
        mDocView.setAdapter(new MuPDFPageAdapter(this, core));
        // Always opens on the first page; the saved state is not used for the position.
        mDocView.setDisplayedViewIndex(0);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mDocView);
        layout.setFitsSystemWindows(true);
        setContentView(layout);
    }

    private MuPDFCore openFile(String path) {
        MuPDFCore core = null;
        try {
            // The field is set before OutlineActivityData is cleared; the local is set only if
            // both succeed, so a failure returns null.
            this.core = new MuPDFCore(this, path);
            OutlineActivityData.set(null);
            core = this.core;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return core;
    }

    @Override
    public void onDestroy() {
        if (core != null)
            core.onDestroy();
        // Cleared after release so a late onMoveToChild call returns at its null check.
        core = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The home (back arrow) action closes the viewer.
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
