/*
 * Shows one locally stored inspection record that has not been submitted yet, and lets the user
 * open it for editing or upload it. loadDetail reads the record and its evidence photos from
 * SQLite, turns dictionary codes and "1" flags into display text, and binds the result to the
 * layout. It keeps two JSON copies: submitRecord, taken before any text is filled in, is what
 * submit uploads, and detailJson feeds the view and the edit screen. Photos go into mEvidences and
 * the container in the same order, so a tapped child's index also finds its Evidence. A successful
 * upload marks the record submitted, saves it, deletes the compressed photo files, and posts a
 * SubmitEvent on dismiss.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.Pwyz;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.event.SubmitEvent;
import com.alrolix.supervise.gty.special.http.SuperviseResponseProcessor;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.net.UploadParams;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.DateUtils;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.JsonUtils;
import com.szboanda.android.platform.util.StringUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.CustomViewBinder;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;

/**
 * 未提交记录详细信息
 */
public class NotSubmittedDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Binds JSON values onto the views under R.id.container; filled once from detailJson at the
     * end of loadDetail.
     */
    private CustomViewBinder mViewBinder;
    /**
     * Evidence keyed 0..n-1 in load order, so valueAt(i) and the container's child i refer to the
     * same photo.
     */
    private SparseArray<Evidence> mEvidences;
    private AutoLineFeedLayout mEvidenceContainer;
    /**
     * Pixel values worked out again in addEvidenceItem for each photo; -1 only until the first
     * photo is added.
     */
    private int mEvidenceItemMargin = -1;
    private int mColumnWidth = -1;
    /**
     * Photos per row in the wrapping container.
     */
    private int mEvidenceColumnCount = 4;
    private SuperviseRecord record;
    /**
     * Record with display texts filled in; used for binding and passed to the revise screen as a
     * string.
     */
    private JSONObject detailJson;
    /**
     * Record converted before any display text is set, so only the stored fields are uploaded;
     * submit adds XGSJ to it.
     */
    private JSONObject submitRecord;
    /**
     * Kept so the submit action can be disabled while a request runs and enabled again when it
     * ends.
     */
    private MenuItem submitItem;
    private HashMap<String, String> pwyzItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //绑定UI
        setContentView(R.layout.activity_detail_nots);
        //初始化ActionBar
        initActionBar("详细信息");
        View rootView = findViewById(R.id.container);
        mViewBinder = new CustomViewBinder(rootView);
        mEvidences = new SparseArray<Evidence>();
        mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);

        loadDetail();
    }


    /**
     * 加载详细信息
     */
    private void loadDetail() {
        // "XH" is the record key; the same value matches Evidence rows through RECORDID.
        String xh = getIntent().getStringExtra("XH");
        try {
            //从SQLite数据库查询
            Selector<SuperviseRecord> selector = DbHelper.getDao().selector(SuperviseRecord.class);
            selector.where("XH", "=", xh);
            record = selector.findFirst();
            // This copy must be taken before the set*Text calls below so the upload carries the
            // stored codes.
            submitRecord = BeanUtil.entitys2JsonObj(record);
            record.setRwlxText(getText(record.getRwlx()));
            // Two-state flags: only "1" gives 是; null, empty or any other value gives 否.
            record.setSfscsyzText("1".equals(record.getSfscsyz()) ? "是" : "否");

            record.setSffxwtText("1".equals(record.getIsExistProblem()) ? "是" : "否");
            // Problem type and handling text are looked up only when a problem is flagged, so
            // their text fields are otherwise left unset.
            if ("1".equals(record.getIsExistProblem())) {
                String wtlxText = getText(record.getIllegalType());
                record.setWtlxText(wtlxText);
                String solution = getText(record.getSolution());
                record.setClfsText(solution);

            }
            record.setSfhjwtText("1".equals(record.getIsHjwt()) ? "是" : "否");
            if ("1".equals(record.getIsHjwt())) {
                String hjwtlxText = getText(record.getHjwtlx());
                String xxlyText = getText(record.getXxly());
                record.setHjwtlxText(hjwtlxText);
                record.setXxlyText(xxlyText);
            }
            // Three-state flags: empty or null gives "", "1" gives 是 and anything else gives 否, so
            // unanswered fields stay blank.
            record.setSfslwText(TextUtils.isEmpty(record.getIsSlw()) ? "" : ("1".equals(record.getIsSlw()) ? "是" : "否"));
            record.setSfyztext(TextUtils.isEmpty(record.getSfyz()) ? "" : ("1".equals(record.getSfyz()) ? "是" : "否"));
            record.setSfnrdftext(TextUtils.isEmpty(record.getSfnrdf()) ? "" : ("1".equals(record.getSfnrdf()) ? "是" : "否"));
            // 获取证据
            Selector<Evidence> evidenceSelector = DbHelper.getDao().selector(Evidence.class);
            evidenceSelector.where("RECORDID", "=", xh);
            final List<Evidence> evidenceList = evidenceSelector.findAll();
            if (evidenceList != null && evidenceList.size() > 0) {
                // Photos are added after a 300 ms delay because addEvidenceItem sizes them from
                // the container's measured width, which stays 0 until layout has run.
                mEvidenceContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (Evidence evidence : evidenceList) {
                            // Using the current size as the key appends in list order, keeping
                            // keys 0..n-1 in step with the child index.
                            mEvidences.put(mEvidences.size(), evidence);
                            addEvidenceItem(evidence);
                        }
                    }
                }, 300);
            }
        } catch (org.xutils.ex.DbException e) {
            // On a database error the record or photos may be missing; whatever was read so far is
            // still bound below.
            e.printStackTrace();
        }
        if (record != null) {
            // Serialized after the text fields are set, so the bound views and the revise screen
            // see readable values.
            detailJson = BeanUtil.entitys2JsonObj(record);
        }

        mViewBinder.recursiveBindData(detailJson, false);
    }

    /**
     * 根据代码获取字典中具体的内容
     */
    private String getText(String illegalType) {
        // Returns "" when the code is null, has no dictionary row, or the query fails.
        String content = "";
        if (illegalType != null) {

            try {
                Selector<CommonCode> selector = DbHelper.getDao().selector(CommonCode.class);
                // Codes are matched against DMZBH, and the row's content is used as the display
                // text.
                selector.where("DMZBH", "=", illegalType);
                CommonCode first = selector.findFirst();
                if (null != first)
                    content = first.getContent();
            } catch (org.xutils.ex.DbException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 添加图片
     */
    private void addEvidenceItem(Evidence e) {
        // Converts 10 dp to pixels, which serves as both gap and spacing between rows.
        mEvidenceItemMargin = DimensionUtils.dip2Px(getApplication(), 10);
        mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
        mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);
        final int cw = mEvidenceContainer.getMeasuredWidth();
        // Takes the width left after the gaps between columns and padding on both sides, then
        // splits it evenly with integer division. Example: width 1080 px, margin 30 px, padding 30
        // px gives (1080 - 90 - 60) / 4 = 232 px squares.
        mColumnWidth = (cw - mEvidenceItemMargin * (mEvidenceColumnCount - 1) - mEvidenceContainer.getPaddingLeft() * 2) / mEvidenceColumnCount;

        ImageView itemView = new ImageView(this);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
        itemView.setLayoutParams(lp);
        // The activity handles taps and maps each tapped view back to its Evidence through its
        // child index.
        itemView.setOnClickListener(this);
        if (e != null) {
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Appended at the end so the child index matches the key just put into mEvidences.
            mEvidenceContainer.addView(itemView, mEvidenceContainer.getChildCount());
            ImageHelper.load(itemView, e.getCompressPath());
        }
    }

    @NonNull
    private String getPwyzText(SuperviseRecord superviseRecord) {
        //拼接查询语句
        String[] pwyzs = superviseRecord.getPwyz().split(",");
        String substring = "";
        StringBuilder sqlStr = new StringBuilder("SELECT DMZBH, DMNR FROM T_ZFPT_GGDMZ WHERE DMZBH IN (");
        StringBuilder pwyzStr = new StringBuilder();
        for (int i = 0; i < pwyzs.length; i++) {
            // 转义单引号，防止拼接出错误的SQL
            String value = pwyzs[i].replace("'", "''");
            if (i != pwyzs.length - 1) {
                sqlStr.append("'" + value + "',");
            } else {
                sqlStr.append("'" + value + "')");
            }
        }


        Cursor cursor = null;
        try {
            cursor = DbHelper.getDao().execQuery(sqlStr.toString());
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    pwyzStr.append(cursor.getString(cursor.getColumnIndex("DMNR")) + ",");
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (org.xutils.ex.DbException e) {
            e.printStackTrace();
        }
        if (pwyzStr.toString().endsWith(",")) {
            substring = pwyzStr.toString().substring(0, pwyzStr.toString().length() - 1);
        }
        return substring;
    }

    /**
     * 将代码 换成描述
     */
    private JSONObject convertToDesc(JSONObject detailJson) {
        try {
            List<CommonCode> codes = DbHelper.getDao().selector(CommonCode.class).findAll();
            if (codes != null && codes.size() > 0) {
                pwyzItems = new HashMap<String, String>();
                Pwyz p = new Pwyz();
                for (int i = 0; i < codes.size(); i++) {
                    CommonCode ce = codes.get(i);
                    String code = ce.getCode();
                    String content = ce.getContent();
                    if (code.startsWith("04")) {
                        pwyzItems.put(code, content);
                    }
                }
            }
            String[] split = detailJson.optString("PWYZ").split(",");
            String processer = "";
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                String des = pwyzItems.get(s);
                processer += "," + des;
            }
            if (processer.startsWith(",")) {
                processer = processer.substring(1);
            }
            JsonUtils.put(detailJson, "PWYZ", processer);
            String strJson = detailJson.toString();
        } catch (org.xutils.ex.DbException e) {
            e.printStackTrace();
        }
        return detailJson;
    }

    /**
     * Fixed ids for the two actions added in onCreateOptionsMenu and told apart in
     * onOptionsItemSelected.
     */
    private final int MENU_ID_SUBMIT = 31;
    private final int MENU_ID_REVISE = 47;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //修改
        menu.add(Menu.NONE, MENU_ID_REVISE, Menu.NONE, "修改");
        menu.findItem(MENU_ID_REVISE).setIcon(R.drawable.record_revise)
                .setTitle("修改")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        //提交
        menu.add(Menu.NONE, MENU_ID_SUBMIT, Menu.NONE, "提交");
        submitItem = menu.findItem(MENU_ID_SUBMIT);
        menu.findItem(MENU_ID_SUBMIT).setIcon(R.drawable.record_submit)
                .setTitle("提交")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case MENU_ID_SUBMIT:
                // Disabled before the request so a repeat tap cannot send a second upload; the
                // success or error callback enables it again.
                submitItem.setEnabled(false);
                submit();
                break;
            case MENU_ID_REVISE:
                // Sends the record both as a serialized bean and as the display JSON, tagged
                // NOT_SUBMITTED.
                Intent intent = new Intent(this, SuperviseReviseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "NOT_SUBMITTED");
                bundle.putSerializable("data", record);
                bundle.putString("detailJson", detailJson.toString());
                System.out.print("detail1" + record.toString());
                Log.d("upload---detail", record.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 提交
     */
    private void submit() {
        UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJC_ZX);
        // Sends the logged-in user's id along with the record.
        params.addFormData("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        String date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        try {
            // Stamps the modification time, e.g. "2024-05-01 09:30:00" format, into the uploaded
            // JSON; a failure here still uploads without it.
            submitRecord.put("XGSJ", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormData("data", submitRecord.toString());
        Log.d("upload---", submitRecord.toString());
        // Each compressed photo that still exists as a regular file is attached as a part named by
        // its file name; empty paths and missing files are skipped.
        if (mEvidences.size() > 0) {
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence e = mEvidences.valueAt(i);
                String compressPath = e.getCompressPath();
                if (!TextUtils.isEmpty(compressPath)) {
                    File file = new File(compressPath);
                    if (file.exists() && file.isFile()) {
                        String fn = StringUtils.parseFileName(compressPath);
                        params.addBodyParameter(fn, file, "application/octet-stream");
                    }
                }
            }
        }

        HttpTask submitTask = new HttpTask(this, "正在提交...");
        // 60000 ms, allowing for photo uploads.
        submitTask.setTimeOut(60000);
        submitTask.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
            @Override
            public void onSuccessTyped(JSONObject response) {
                // Only result "1" marks the record submitted, shows the dialog and removes the
                // compressed files below; the save runs for every response that reaches here.
                if ("1".equals(response.optString("result"))) {
                    record.setSubmitted(true);
                    MessageDialog dialog = new MessageDialog(NotSubmittedDetailActivity.this, "提交成功");
                    dialog.show();
                    dialog.setNegativeButton("确定", new BaseDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            EventBus.getDefault().post(new SubmitEvent());
                            finish();
                        }
                    });
                } else {
                    new MessageDialog(NotSubmittedDetailActivity.this, "提交失败").show();
                }
                // The record is written back whether or not the server accepted it; its submitted
                // flag changes only on result "1".
                saveRecordLocal(record);
                if ("1".equals(response.optString("result")) && mEvidences != null && mEvidences.size() > 0) {
                    for (int i = 0; i < mEvidences.size(); i++) {
                        Evidence e = mEvidences.valueAt(i);
                        if (!TextUtils.isEmpty(e.getCompressPath())) {
                            File file = new File(e.getCompressPath());
                            file.delete();
                        }
                    }
                }
                // Runs on both outcomes of a server response so the user can retry after "提交失败".
                submitItem.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network or parsing errors also release the submit action.
                submitItem.setEnabled(true);

            }
        });
    }

    private void saveRecordLocal(SuperviseRecord record) {
        try {
            // Inserts or updates by the record's key; failures are only printed.
            DbHelper.getDao().saveOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // The container holds only photo views added in order, so this index is also the
        // mEvidences position.
        int index = mEvidenceContainer.indexOfChild(v);
        previewEvidence(index);
    }

    /**
     * 预览照片
     */
    private void previewEvidence(int position) {
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
        // Only the compressed photo path is passed to the viewer; nothing starts if no Evidence is
        // found.
        intent.putExtra("showType", 2);
        Evidence e = mEvidences.valueAt(position);
        if (e != null) {
            intent.putExtra("image_paths", e.getCompressPath());
            startActivity(intent);
        }
    }
}
