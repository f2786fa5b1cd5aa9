/*
 * Shows one inspection record from the local database and lets the user revise or submit it.
 * loadDetail runs once from onCreate. It binds the supervise record, the matching T_ZFPT_GSJCJL
 * row and the unsubmitted T_COPY_XCJL row into their views, keeps that last row as both an
 * InspectRecordCopy and an InspectRecord, and schedules the evidence photo tiles. The menu actions
 * use those fields: revise hands them to InspectReviseActivity, and submit posts the copy with the
 * compressed photos and writes both records back locally. Tapping a photo tile maps its child
 * index to the same position in mEvidences to preview it.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.GsclRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecordCopy;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.net.UploadParams;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.http.ResponseProcessor;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.DateUtils;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.JsonUtils;
import com.szboanda.android.platform.util.StringUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.CustomViewBinder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.db.Selector;

/**
 * 巡检记录详情
 */
public class InspectNotDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root views of the three sections in activity_inspect_detail; each gets its own
     * CustomViewBinder in onCreate.
     */
    private View superviseView;
    private View gsxcView;
    private View xcView;

    private CustomViewBinder mSuperviseViewBinder;
    private CustomViewBinder mGsxcViewBinder;
    private HashMap<String, String> pwyzItems;
    private CustomViewBinder mXcViewBinder;

    private SuperviseRecord superviseRecord;
    private LinearLayout inspectContainer;

    private AutoLineFeedLayout mEvidenceContainer;
    /**
     * Evidences keyed 0, 1, 2… in the order loadDetail adds them, so key order, valueAt position
     * and tile position in mEvidenceContainer all coincide.
     */
    private SparseArray<Evidence> mEvidences;
    /**
     * Gap in pixels between tiles, recomputed from 10 dp on each addEvidenceItem call.
     */
    private int mEvidenceItemMargin;
    /**
     * Tiles per row; the column width formula in addEvidenceItem divides the free width by this.
     */
    private int mEvidenceColumnCount = 4;
    private int mColumnWidth;
    /**
     * Supervise record as JSON with blanks normalised; it stays null unless loadDetail finds the
     * record, and it is passed as a string to the revise screen.
     */
    private JSONObject detailJson;

    /**
     * Both are parsed from the same unsubmitted T_COPY_XCJL row and stay null when that row is
     * absent.
     */
    private InspectRecordCopy inspectRecordCopy;
    private InspectRecord inspectRecord;

    private final int MENU_ID_REVISE = 0x7F;//修改;巡查;
    private final int MENU_ID_SUBMIT = 0x8F;
    /**
     * Kept so submit can disable it while a request is in flight.
     */
    private MenuItem submitItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_detail);

        initActionBar("详细信息");

        superviseView = findViewById(R.id.supervise_container);
        gsxcView = findViewById(R.id.gsxc_container);
        xcView = findViewById(R.id.xc_container);

        mSuperviseViewBinder = new CustomViewBinder(superviseView);
        mGsxcViewBinder = new CustomViewBinder(gsxcView);
        mXcViewBinder = new CustomViewBinder(xcView);

        // Created before loadDetail because the delayed evidence task fills it.
        mEvidences = new SparseArray<>();
        inspectContainer = (LinearLayout) findViewById(R.id.inspect_container);
        mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);
        // Must follow the findViewById calls, since loadDetail binds into these views.
        loadDetail();
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a '...' literal in the raw SQL
        // below; for example A'1 becomes A''1.
        return value == null ? null : value.replace("'", "''");
    }

    private void loadDetail() {

        // XH selects the evidence rows by RECORDID, while ZFID selects the supervise record by its
        // XH column and filters both joined queries.
        String xh = getIntent().getStringExtra("XH");

        final String zfid = getIntent().getStringExtra("ZFID");

        try {
            Selector<SuperviseRecord> selector = DbHelper.getDao().selector(
                    SuperviseRecord.class);

            selector.where("XH", "=", zfid);
            superviseRecord = selector.findFirst();


            if (superviseRecord != null) {
                Log.d("upload---getRecord", superviseRecord.toString());
                detailJson = BeanUtil.entitys2JsonObj(superviseRecord);

                // Keys are collected first and rewritten afterwards, so the object is not changed
                // while its keys are iterated. Values that are empty or the text "null" (what
                // optString gives for a JSON null) become "", so the binder shows a blank instead
                // of the word null.
                Iterator<String> keys = detailJson.keys();
                List<String> resetKeys = new ArrayList<>();
                while (keys.hasNext()) {
                    String k = keys.next();
                    String v = detailJson.optString(k, "");
                    if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
                        resetKeys.add(k);
                    }
                }
                for (String k : resetKeys) {
                    JsonUtils.put(detailJson, k, "");
                }
                mSuperviseViewBinder.recursiveBindData(detailJson, false);
            }

            // The left join to the code table turns the SFCLTG code into its text as SFCLTGTEXT; a
            // code with no match leaves SFCLTGTEXT null, which the reset below turns into "".
            String gsSql = "select AJBM,ZFID,CLSJ,CLJG,SFCLTG,DMZ.DMNR AS SFCLTGTEXT from " +
                    "T_ZFPT_GSJCJL GSJCJL LEFT JOIN T_ZFPT_GGDMZ DMZ ON GSJCJL.SFCLTG=DMZ" +
                    ".DMZBH where ZFID='" + escapeSql(zfid) + "'";

            JSONObject gsDetailJson = DbHelper.getDao().getSingleValue(gsSql);

            if (gsDetailJson != null) {
                GsclRecord record = BeanUtil.convertJsonStr2Entity(gsDetailJson.toString(),
                        new TypeToken<GsclRecord>() {
                        }.getType());

                // Same blank normalisation as for the supervise JSON.
                Iterator<String> keys = gsDetailJson.keys();
                List<String> resetKeys = new ArrayList<>();
                while (keys.hasNext()) {
                    String k = keys.next();
                    String v = gsDetailJson.optString(k, "");
                    if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
                        resetKeys.add(k);
                    }
                }
                for (String k : resetKeys) {
                    JsonUtils.put(gsDetailJson, k, "");
                }
                mGsxcViewBinder.recursiveBindData(gsDetailJson, false);
            }

            // Only the copy row not yet submitted (IS_SUBMIT=0) is read, with SFXCTG translated to
            // SFXCTGTEXT through the same code table.
            String inspectSql = "SELECT XH,ZFID,XCR,XCJG,SFXCTG,DMZ" +
                    ".DMNR AS SFXCTGTEXT,XCSJ,SFYXC,XCJL.CJR,XCJL.CJSJ,XCJL.XGSJ,XCJL.XGR," +
                    "XCJL.XCZ,XCJL.BZ FROM T_COPY_XCJL XCJL LEFT JOIN T_ZFPT_GGDMZ DMZ ON " +
                    "XCJL.SFXCTG=DMZ" +
                    ".DMZBH where ZFID='" + escapeSql(zfid) + "'" + " AND IS_SUBMIT=0";

            JSONObject inspectDetailJson = DbHelper.getDao().getSingleValue(inspectSql);

            if (inspectDetailJson != null) {
                // The record is shown in an inflated item_inspect row whose count label is hidden,
                // then appended to inspectContainer.
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                        .item_inspect, null);
                TextView xcCount = findViewAutoConvert(view, R.id.xc_count);
                CustomViewBinder customViewBinder = new CustomViewBinder(view);
                xcCount.setVisibility(View.GONE);
                // The same row is parsed twice so the copy and the main record can each be saved
                // on their own after submit.
                inspectRecordCopy = BeanUtil.convertJsonStr2Entity(inspectDetailJson.toString(),
                        new TypeToken<InspectRecordCopy>() {
                        }.getType());
                inspectRecord = BeanUtil.convertJsonStr2Entity(inspectDetailJson.toString(),
                        new TypeToken<InspectRecord>() {
                        }.getType());

                Iterator<String> keys = inspectDetailJson.keys();
                List<String> resetKeys = new ArrayList<>();
                while (keys.hasNext()) {
                    String k = keys.next();
                    String v = inspectDetailJson.optString(k, "");
                    if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
                        resetKeys.add(k);
                    }
                }
                for (String k : resetKeys) {
                    JsonUtils.put(inspectDetailJson, k, "");
                }
                customViewBinder.recursiveBindData(inspectDetailJson, false);
                inspectContainer.addView(view);
            }

            Selector<Evidence> evidenceSelector = DbHelper.getDao().selector(Evidence
                    .class);
            evidenceSelector.where("RECORDID", "=", xh);
            final List<Evidence> evidenceList = evidenceSelector.findAll();
            // A null or empty result adds no tiles, so mEvidences stays empty and submit sends no
            // files.
            if (evidenceList != null && evidenceList.size() > 0) {
                // Delayed by 300 ms because addEvidenceItem sizes each tile from the container's
                // measured width, which is zero until the container has been measured.
                mEvidenceContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (Evidence evidence : evidenceList) {
                            // Using the current size as the key gives 0, 1, 2… in list order.
                            mEvidences.put(mEvidences.size(), evidence);
                            addEvidenceItem(evidence);
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
            // A database or parse failure stops loading at that step; sections already bound keep
            // their data and later ones stay empty.
            e.printStackTrace();
        }
    }

    private void addEvidenceItem(Evidence e) {
        mEvidenceItemMargin = DimensionUtils.dip2Px(getApplication(), 10);
        mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
        mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);

        int cw = mEvidenceContainer.getMeasuredWidth();
        // Width = (container width − gaps between the 4 columns − left padding counted for both
        // sides) / 4. For example, width 1080, margin 30 and padding 30 give (1080 − 90 − 60) / 4
        // = 232 px after integer division.
        mColumnWidth = (cw - mEvidenceItemMargin * (mEvidenceColumnCount - 1) -
                mEvidenceContainer.getPaddingLeft() * 2) / mEvidenceColumnCount;

        ImageView itemView = new ImageView(this);
        // Tiles are square, mColumnWidth on each side.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
        itemView.setLayoutParams(lp);

        itemView.setOnClickListener(this);
        // A null evidence gives an add-photo placeholder; loadDetail never passes null, so only
        // photo tiles appear on this screen.
        if (e == null) {// add
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setImageResource(R.drawable.icon_photo_add);
            mEvidenceContainer.addView(itemView);
        } else {
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Appended, so the tile order matches mEvidences, which onClick relies on.
            mEvidenceContainer.addView(itemView);

            // The tile shows getLocalPath, whereas upload and preview use getCompressPath.
            ImageHelper.load(itemView, e.getLocalPath());
        }
    }

    /**
     * 提交记录
     */
    private void submit() {
        // Disabled to block a second tap; both the success and the error callbacks turn it back
        // on.
        submitItem.setEnabled(false);
        // Only the copy is sent, as JSON in the data form field next to the logged-in user's id.
        final JSONObject submitRecord = BeanUtil.entitys2JsonObj(inspectRecordCopy);
        UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJL_ZX);
        params.addFormData("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        params.addFormData("data", submitRecord.toString());
        Log.d("upload---", submitRecord.toString());

        // 添加图片参数
        if (mEvidences.size() > 0) {
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence e = mEvidences.valueAt(i);
                String compressPath = e.getCompressPath();

                // Photos whose compressed path is blank, missing or not a regular file are skipped
                // without notice; each file that is sent is keyed by its parsed file name.
                File file = TextUtils.isEmpty(compressPath) ? null : new File(compressPath);
                if (file != null && file.exists() && file.isFile()) {
                    String fn = StringUtils.parseFileName(compressPath);
                    params.addBodyParameter(fn, file, "application/octet-stream");
                }
            }
        }

        // 执行提交
        HttpTask submitTask = new HttpTask(this, "正在提交...");
        // Allows 60 s for the upload, since it may carry several photos.
        submitTask.setTimeOut(60 * 1000);
        submitTask.executePost(params, true,
                new ResponseProcessor<JSONObject>() {
                    @Override
                    public void onSuccessTyped(JSONObject response) {
                        // Success means the result field is exactly "1"; anything else, including
                        // a missing field, counts as failure.
                        boolean isSuccess = "1".equals(response.optString("result"));
                        if (isSuccess) {
                            // Both objects are flagged submitted with SFYXC=1 before the shared
                            // saves below write them.
                            inspectRecordCopy.setSubmitted(true);
                            inspectRecordCopy.setSfyxc(1);
                            inspectRecord.setSubmitted(true);
                            inspectRecord.setSfyxc(1);
                            MessageDialog dialog = new MessageDialog
                                    (InspectNotDetailActivity.this, "提交成功");
                            dialog.show();
                            // Confirming the dialog returns RESULT_OK to the caller and closes
                            // this screen.
                            dialog.setNegativeButton("确定", new BaseDialog.OnDialogButtonClickListener() {

                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });

                            // When the server returns a record in message, it is stored as a
                            // separate local InspectRecord with CJSJ set to the current time; this
                            // local variable shadows the field of the same name.
                            JSONObject object = response.optJSONObject("message");
                            if (object != null && object.length() > 0) {
                                InspectRecord inspectRecord = BeanUtil
                                        .convertJsonStr2Entity(object.toString(),
                                                new TypeToken<InspectRecord>() {
                                                }.getType());
                                inspectRecord.setCjsj(DateUtils.formatDate(new Date(),
                                        "yyyy-MM-dd HH:mm:ss"));
                                saveRecordLocal(inspectRecord);
                            }
                        } else {
                            new MessageDialog(InspectNotDetailActivity.this, "提交失败").show();
                        }
                        // These saves run on every response, whether or not result was "1", so the
                        // local records are written back; the compressed evidence files are
                        // removed only after a "1", so a failed submit can be sent again.
                        saveRecordLocal(InspectNotDetailActivity.this.inspectRecord);
                        saveRecordLocal(InspectNotDetailActivity.this.inspectRecordCopy);
                        // 删除本地证据文件
                        if ("1".equals(response.optString("result")) && mEvidences.size() > 0) {
                            for (int i = 0; i < mEvidences.size(); i++) {
                                Evidence e = mEvidences.valueAt(i);
                                if (!TextUtils.isEmpty(e.getCompressPath())) {
                                    File file = new File(e.getCompressPath());
                                    file.delete();
                                }
                            }
                        }

                        submitItem.setEnabled(true);
                    }

                    /**
                     * 异常处理
                     */
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The base handling runs first; the stack trace is then logged and the
                        // submit item re-enabled so the user can retry.
                        super.onError(ex, isOnCallback);
                        ex.printStackTrace();
                        submitItem.setEnabled(true);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 修改
        menu.add(Menu.NONE, MENU_ID_REVISE, Menu.NONE, "修改");
        // Added as 修改 and then retitled 巡查; both items always show in the action bar.
        menu.findItem(MENU_ID_REVISE).setIcon(R.drawable.record_revise).setTitle("巡查")
                .setShowAsAction(MenuItem
                        .SHOW_AS_ACTION_ALWAYS);

        // 提交
        menu.add(Menu.NONE, MENU_ID_SUBMIT, Menu.NONE, "提交");
        // Stored for submit, which toggles it around the request.
        submitItem = menu.findItem(MENU_ID_SUBMIT);
        submitItem.setIcon(R.drawable.record_submit).setTitle("提交")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Does nothing unless loadDetail found both the supervise record and the unsubmitted
            // copy, since detailJson and inspectRecordCopy are dereferenced here.
            case MENU_ID_REVISE:
                if (detailJson == null || inspectRecordCopy == null) {
                    break;
                }
                Intent intent = new Intent(this, InspectReviseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "INSPECTNOT");
                // data is the supervise record, data1 the unsubmitted copy and data2 the record
                // parsed from the same row.
                bundle.putSerializable("data", superviseRecord);
                bundle.putString("detailJson", detailJson.toString());

                bundle.putSerializable("data1", inspectRecordCopy);
                bundle.putSerializable("data2", inspectRecord);

                Log.d("upload---detail", inspectRecordCopy.toString());
                intent.putExtras(bundle);
                // Request code 10010 is matched in onActivityResult.
                startActivityForResult(intent, 10010);
                break;
            case MENU_ID_SUBMIT:
                submit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful revise closes this screen as well, instead of reloading it.
        if (requestCode == 10010 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 本地保存提交后的记录信息
     */
    private void saveRecordLocal(Serializable record) {
        try {
            // Failures are only logged, so the response callback that calls this keeps running and
            // still re-enables the submit item.
            DbHelper.getDao().saveOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int index = mEvidenceContainer.indexOfChild(v);
        previewEvidence(index);
    }

    private void previewEvidence(int position) {
        // Opens the image viewer through an implicit action, passing showType 2 and the compressed
        // file path of the tapped evidence.
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
        intent.putExtra("showType", 2);
        Evidence e = mEvidences.valueAt(position);
        if (e != null) {
            intent.putExtra("image_paths", e.getCompressPath());
            startActivity(intent);
        }
    }
}
