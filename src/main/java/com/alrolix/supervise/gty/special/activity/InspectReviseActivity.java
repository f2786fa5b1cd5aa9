/*
 * Lets the user revise an inspection record copy and resubmit it with photo evidence. Intent
 * extras are read about 100 ms after creation, and the copy's fields plus the supervised site's
 * name and address are bound into the form through a CustomViewBinder. Evidence photos sit in a
 * grid whose last tile is always an "add" tile, while mEvidences holds their Evidence objects in
 * the same order as the tiles. Picked images are compressed in the background before being added
 * to the grid. On submit, the form values are merged over the record copy and posted with the
 * compressed files; after any response that reaches the success callback, the copy, the record and
 * their evidence rows are saved to the local database.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ScrollView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.InspectRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecordCopy;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.http.SuperviseResponseProcessor;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.net.UploadParams;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.alrolix.supervise.gty.special.view.SpinnerElement;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.DateUtils;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.FileUtils;
import com.szboanda.android.platform.util.StringUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.BindableTextView;
import com.szboanda.android.platform.view.CustomViewBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 巡查修改Activity
 */
public class InspectReviseActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Compared with "INSPECTED" in initEvidence; when equal, previously saved evidence is not
     * loaded from the database.
     */
    private String type;

    private View mRootView;
    /**
     * Binds detailJson into the form and reads the form back through recursiveFetchJson in
     * isRecordEffective and packRecord.
     */
    private CustomViewBinder mViewBinder;
    private ScrollView container;

    private BindableTextView editProcessor;


    /**
     * These three records are read from the intent extras "data2", "data1" and "data" inside the
     * delayed runnable of initDelay, so they stay null for about 100 ms after onCreate.
     */
    private InspectRecord inspectRecord;
    private InspectRecordCopy inspectRecordCopy;
    private SuperviseRecord superviseRecord;

    private SpinnerElement mSpinnerReform;

    private MenuItem submitItem;
    /**
     * Set by isRecordEffective from the binder; an empty message means every required field is
     * filled, otherwise it is shown in a dialog.
     */
    private String notEmptyMsg;

    public final static int SELECTPERSONCODE = 79;

    /**
     * Divisor of the evidence grid width; changing it changes tile size and how many tiles fit per
     * row.
     */
    private int mEvidenceColumnCount = 4;
    private final int REQUEST_IMAGE_PICK = 271;

    /**
     * Keys are always the last key plus one, so keys ascend in insertion order and valueAt(i)
     * matches child i of mEvidenceContainer. For example, keys 0,1,2 with index 1 removed leave
     * keys 0,2 at indices 0,1, and the next key is 3.
     */
    private SparseArray<Evidence> mEvidences = null;
    private InspectRecord mExistRecord;
    private Date mInspectStart;
    private JSONObject detailJson;

    private boolean isDoSubmitted = false;
    private boolean isDoSaved = false;
    /**
     * Only MENU_ID_SUBMIT is added in onCreateOptionsMenu.
     */
    private final int MENU_ID_SUBMIT = 31;
    private final int MENU_ID_SAVE = 47;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The throwaway LinearLayout supplies layout params for the inflated root without
        // attaching it, because attachToRoot is false.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_inspect_revise,
                new LinearLayout(this), false);
        mViewBinder = new CustomViewBinder(mRootView);
        setContentView(mRootView);
        initActionBar("巡查情况修改");
        type = getIntent().getStringExtra("type");
        editProcessor = findViewAutoConvert(R.id.xcr);

        container = findViewAutoConvert(R.id.submit);


        findViewById(R.id.select_processor).setOnClickListener(this);
        // Must be assigned before initEvidenceItemDimenDelay below, which posts a runnable on this
        // view.
        mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);
        mSpinnerReform = findViewAutoConvert(R.id.inspect_reform);

        mEvidences = new SparseArray<Evidence>();
        // Timing order matters: the grid width and add tile are set up after 300 ms, while saved
        // evidence is queued 100 ms later and then added 300 ms after that. Saved evidence is
        // therefore inserted only once the add tile exists and mColumnWidth is known.
        initEvidenceItemDimenDelay();
        mInspectStart = new Date();
        initSpinner();
        initDelay();
    }


    private void initSpinner() {

        try {
            // Loads valid codes (SFYX = 1) whose DMZBH starts with "22", ordered by ZXPRIORITY.
            // Their contents become the spinner labels and their codes the values, in two
            // index-aligned lists.
            List<CommonCode> codes = DbHelper.getDao().selector(CommonCode.class)
                    .where("SFYX", "=", "1")
                    .and("DMZBH", "LIKE", "22%")
                    .orderBy("ZXPRIORITY")
                    .findAll();
            // With no matching codes the spinner is left unbound; any database error is only
            // logged.
            if (codes != null && codes.size() > 0) {
                List<String> reformItems = new ArrayList<>();
                List<String> reformlValues = new ArrayList<>();
                for (int i = 0; i < codes.size(); i++) {
                    CommonCode commonCode = codes.get(i);
                    String code = commonCode.getCode();
                    String content = commonCode.getContent();
                    reformItems.add(content);
                    reformlValues.add(code);
                }
                mSpinnerReform.setItemValues(reformlValues);
                mSpinnerReform.bindAdapterData(reformItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                superviseRecord = (SuperviseRecord) getIntent().getSerializableExtra("data");
                inspectRecordCopy = (InspectRecordCopy) getIntent().getSerializableExtra("data1");
                inspectRecord = (InspectRecord) getIntent().getSerializableExtra("data2");
                // Starts from the record copy's fields and adds the site name and address under
                // WRYMC and WRYDZ, so views bound to those keys show them.
                detailJson = BeanUtil.entitys2JsonObj(inspectRecordCopy);
                try {
                    detailJson.put("WRYMC", superviseRecord.getWrymc());
                    detailJson.put("WRYDZ", superviseRecord.getWrydz());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mViewBinder.recursiveBindData(detailJson, true);
                // Runs after binding so that the scroll-to-top happens once the form content is in
                // place.
                initEvidence();
            }
        }, 100);
    }


    private AutoLineFeedLayout mEvidenceContainer;
    private int mEvidenceItemMargin;
    /**
     * Stays -1 until the delayed measurement runs; -1 in ViewGroup.LayoutParams is MATCH_PARENT.
     */
    private int mColumnWidth = -1;

    private void initEvidence() {
        container.smoothScrollTo(0, 0);
        container.fullScroll(ScrollView.FOCUS_UP);
        if (!"INSPECTED".equals(type)) {
            try {
                Selector<Evidence> selector = DbHelper.getDao().selector(Evidence.class);
                // Evidence rows are linked by RECORDID to the copy's xh, the same key that
                // saveRecordCopy writes.
                selector.where("RECORDID", "=", inspectRecordCopy.getXh());
                final List<Evidence> evidenceList = selector.findAll();
                if (evidenceList != null && evidenceList.size() > 0) {
                    //延时加载已保存的证据，等待证据列宽计算完成
                    mEvidenceContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (Evidence evidence : evidenceList) {
                                // Same key rule as in onActivityResult, which keeps mEvidences in
                                // step with the grid order.
                                int key = mEvidences.size() > 0 ? mEvidences.keyAt(mEvidences.size() - 1) + 1 : 0;
                                mEvidences.put(key, evidence);
                                addEvidenceItem(evidence);
                            }
                        }
                    }, 300);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void initEvidenceItemDimenDelay() {
        //延时等待布局测量完成后计算证据列宽
        mEvidenceContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A 10 dp gap is converted to pixels and used for both the horizontal and vertical
                // spacing of tiles.
                mEvidenceItemMargin = DimensionUtils.dip2Px(InspectReviseActivity.this.getApplication(), 10);
                mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
                mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);
                int containerWidth = mEvidenceContainer.getMeasuredWidth();
                // Width per column after gaps and padding. For example, a 1080 px width, 30 px
                // margin and 15 px left padding give (1080 - 90 - 30) / 4 = 240 px. Left padding
                // is doubled as if right padding were equal.
                mColumnWidth = (containerWidth - mEvidenceItemMargin * (mEvidenceColumnCount - 1)
                        - mEvidenceContainer.getPaddingLeft() * 2) / mEvidenceColumnCount;
                // The add tile is created first, and every evidence tile is inserted before it, so
                // it remains the last child.
                addEvidenceItem(null);
            }
        }, 300);
    }

    private void addEvidenceItem(Evidence e) {
        ImageView itemView = new ImageView(this);
        // Tiles are square, mColumnWidth on each side.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
        itemView.setLayoutParams(lp);
        itemView.setOnClickListener(this);
        // A null evidence means the add tile; it gets no long-click listener, so it cannot be
        // removed.
        if (e == null) {
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setImageResource(R.drawable.icon_photo_add);
            mEvidenceContainer.addView(itemView);
        } else {
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.setOnLongClickListener(this);
            // Inserts just before the add tile, keeping child indices equal to mEvidences indices.
            mEvidenceContainer.addView(itemView, mEvidenceContainer.getChildCount() - 1);
            ImageHelper.load(itemView, e.getLocalPath());
        }
    }

    @Override
    public void onClick(View v) {
        // All evidence tiles share this listener with the select-person button, so the tile is
        // identified by its child index.
        if (v.getId() == R.id.select_processor) {
            Intent intent = new Intent(InspectReviseActivity.this, SelectPersonActivity.class);
            startActivityForResult(intent, SELECTPERSONCODE);
        } else {
            int index = mEvidenceContainer.indexOfChild(v);
            // The last child is the add tile; any other index is an evidence tile and maps to
            // mEvidences.valueAt(index).
            if (index == mEvidenceContainer.getChildCount() - 1) {
                pickEvidence();
            } else {
                previewEvidence(index);
            }
        }
    }


    private void pickEvidence() {
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_BROWSER");
        // The chosen images come back in onActivityResult as a comma-separated IMAGE_PATH extra.
        intent.putExtra("RESULT_NUM", 10);
        intent.putExtra("bucketName", "Camera");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }


    private void previewEvidence(int index) {
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
        intent.putExtra("showType", 2);
        // The preview uses the compressed copy, not the original local path.
        Evidence e = mEvidences.valueAt(index);
        if (e != null) {
            intent.putExtra("image_paths", e.getCompressPath());
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The index is captured when the long press happens and is used later, when the dialog's
        // remove button is pressed.
        final int index = mEvidenceContainer.indexOfChild(v);
        MessageDialog dialog = new MessageDialog(this, "您是否要移除该证据？");
        dialog.setTitle("移除提示");
        dialog.show();
        dialog.setPositiveButton("移除", new BaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                // Deletes the compressed file, then removes the map entry and the view at the same
                // index, so the two stay aligned.
                Evidence e = mEvidences.valueAt(index);
                if (e != null) {
                    String compressPath = e.getCompressPath();
                    if (!TextUtils.isEmpty(compressPath)) {
                        FileUtils.deleteFiles(compressPath);
                    }
                    mEvidences.removeAt(index);
                    mEvidenceContainer.removeViewAt(index);
                }
            }
        });
        // Returning true consumes the long press, so onClick does not also fire for it.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECTPERSONCODE:
                if (resultCode == RESULT_OK) {
                    // Joins the chosen names with commas. For example, names A and B build ",A,B",
                    // and stripping the leading comma gives "A,B"; an empty selection leaves "".
                    String processer = "";
                    ArrayList<ZfryXx> lawEnforcers = data.getParcelableArrayListExtra("PERSON_RESULT");
                    for (ZfryXx lawEnforcer : lawEnforcers) {
                        processer = processer + "," + lawEnforcer.getXm();
                    }
                    if (processer.startsWith(",")) {
                        processer = processer.substring(1);
                    }
                    editProcessor.setText(processer);

                }

                break;
            case REQUEST_IMAGE_PICK:
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringExtra("IMAGE_PATH").split(",");
                    for (String p : paths) {
                        // Paths already present by local path are skipped, so picking the same
                        // photo twice adds it once.
                        if (!isEvidenceExist(p)) {
                            final Evidence e = new Evidence();
                            e.setEid(UUID.randomUUID().toString());
                            e.setName(FileUtils.parseFileName(p));
                            e.setLocalPath(p);
                            LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
                            // Each picked image gets its own single-thread executor; shutdown
                            // still lets the already queued task run, and then the pool ends.
                            ExecutorService exec = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, blockingQueue);
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    String date = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
                                    // The compressed file goes under the configured root's
                                    // "compress/" folder, named with a yyyyMMddHHmmss timestamp,
                                    // an underscore and the original file name.
                                    String targetPath = SystemConfig.getInstance().getFileRootPath() + "compress/" + date + "_" + FileUtils.parseFileName(e.getLocalPath());
                                    ImageHelper.scaleImage(e.getLocalPath(), 800f, 640f, targetPath);
                                    e.setCompressPath(targetPath);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Runs on the main thread, so mEvidences and the grid change
                                    // together. Tiles appear in the order compressions finish,
                                    // which may differ from the picked order.
                                    int key = mEvidences.size() > 0 ? mEvidences.keyAt(mEvidences.size() - 1) + 1 : 0;
                                    mEvidences.put(key, e);
                                    addEvidenceItem(e);
                                }
                            }.executeOnExecutor(exec);
                            exec.shutdown();
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断该本地路径的证据是否已添加
     */
    private boolean isEvidenceExist(String path) {
        boolean exists;
        for (int i = 0; i < mEvidences.size(); i++) {
            // Compares by local path only; previewing and uploading use the compressed path
            // instead.
            if (mEvidences.valueAt(i).getLocalPath().equals(path)) {
                exists = true;
                return exists;
            }
        }
        exists = false;
        return exists;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_SUBMIT, 1, "提交");
        // Kept so that submit can disable it during the upload and re-enable it on the response or
        // an error.
        submitItem = menu.findItem(MENU_ID_SUBMIT);
        submitItem.setIcon(R.drawable.record_submit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (MENU_ID_SUBMIT == item.getItemId()) {
            if (isRecordEffective()) {
                isDoSubmitted = true;
                submit();
            } else {
                MessageDialog dialog = new MessageDialog(this, notEmptyMsg);
                dialog.show();
            }
        } else {
            // Other items, such as the home button, fall through to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private boolean isRecordEffective() {
        // The fetched JSON is discarded; the call is needed only so the binder computes
        // notEmptyMsg.
        JSONObject json = new JSONObject();
        mViewBinder.recursiveFetchJson(json);
        notEmptyMsg = mViewBinder.getNotEmptyMsg();
        return TextUtils.isEmpty(notEmptyMsg);
    }

    private void submit() {
        submitItem.setEnabled(false);

        // The full record copy is the base, so fields not shown in the form are still submitted;
        // form values overwrite matching keys.
        final JSONObject submitRecord = BeanUtil.entitys2JsonObj(inspectRecordCopy);

        // Holds the form fields plus XGR and XGSJ, the editor's id and the edit time.
        JSONObject tempRecord = packRecord();
        Iterator<String> sIterator = tempRecord.keys();
        while (sIterator.hasNext()) {
            String key = sIterator.next();
            String value = null;
            try {
                // Every form value is copied as a string, whatever its original JSON type.
                value = tempRecord.getString(key);
                submitRecord.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("key: " + key + ",value" + value);
        }

        // The request carries the user id, the merged record as JSON under "data", and one file
        // part per evidence, named by its compressed file's name.
        UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJL_ZX);
        params.addFormData("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());

        params.addFormData("data", submitRecord.toString());
        Log.d("upload---", submitRecord.toString());
        if (mEvidences.size() > 0) {
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence e = mEvidences.valueAt(i);
                String compressPath = e.getCompressPath();
                File file = new File(compressPath);
                // Only evidences whose compressed file exists on disk are attached.
                if (!TextUtils.isEmpty(compressPath) && file.exists() && file.isFile()) {
                    String fn = StringUtils.parseFileName(compressPath);
                    params.addBodyParameter(fn, file, "application/octet-stream");
                }
            }
        }
        HttpTask submitTask = new HttpTask(this, "正在提交...");
        submitTask.setTimeOut(60 * 1000);
        submitTask.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
            @Override
            public void onSuccessTyped(JSONObject response) {
                // A result of "1" is the success case; any other value shows a failure dialog.
                if ("1".equals(response.optString("result"))) {

                    // The merged JSON is turned into both entity types, which are marked submitted
                    // with sfyxc set to 1 before the saves that follow.
                    inspectRecordCopy = BeanUtil.convertJsonStr2Entity(submitRecord.toString(), InspectRecordCopy.class);
                    inspectRecord = BeanUtil.convertJsonStr2Entity(submitRecord.toString(), InspectRecord.class);
                    inspectRecordCopy.setSubmitted(true);
                    inspectRecordCopy.setSfyxc(1);
                    inspectRecord.setSubmitted(true);
                    inspectRecord.setSfyxc(1);
                    MessageDialog dialog = new MessageDialog(InspectReviseActivity.this, "提交成功");
                    dialog.show();
                    dialog.setNegativeButton("确定", new BaseDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            Intent intent = new Intent(InspectReviseActivity.this, InspectListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭掉这个activity
                            // CLEAR_TOP together with SINGLE_TOP returns to an existing
                            // InspectListActivity, closing the screens above it, instead of
                            // creating a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//如果栈中已经有该Activiyt的话，就直接打开
                            startActivity(intent);
                            finish();
                        }
                    });
                    // When the server returns the saved record, it is stored locally with cjsj set
                    // to the current time, and the current evidences are linked to its xh.
                    JSONObject object = response.optJSONObject("message");
                    if (object != null && object.length() > 0) {
                        InspectRecord inspectRecord = BeanUtil.convertJsonStr2Entity(object.toString(), new TypeToken<InspectRecord>() {
                        }.getType());
                        inspectRecord.setCjsj(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

                        saveRecordLocal(inspectRecord);
                    }
                } else {
                    new MessageDialog(InspectReviseActivity.this, "提交失败").show();
                }
                // These saves run for every response that reaches onSuccessTyped, not only when
                // result is "1"; the cache cleanup runs only after a "1".
                saveRecordCopy(inspectRecordCopy);
                saveRecordLocal(inspectRecord);
                // Compressed caches are deleted only after a successful submit; the saved evidence
                // rows still hold those compress paths.
                if ("1".equals(response.optString("result")) && mEvidences.size() > 0) {
                    //清理已发送的压缩图片缓存
                    for (int i = 0; i < mEvidences.size(); i++) {
                        Evidence e = mEvidences.valueAt(i);
                        if (!TextUtils.isEmpty(e.getCompressPath())) {
                            FileUtils.deleteFiles(e.getCompressPath());
                        }
                    }
                }
                // Re-enabled after either outcome, so the user can submit again.
                submitItem.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network or processing error also re-enables submit, and nothing is saved
                // locally.
                submitItem.setEnabled(true);
            }
        });
    }

    /**
     * Upserts the record, deletes every evidence row with its xh, then saves each current evidence
     * tagged with that xh. The same Evidence objects are re-tagged each time this runs.
     */
    private void saveRecordLocal(InspectRecord record) {
        try {
            DbHelper.getDao().saveOrUpdate(record);

            //删除该记录关联的所有证据
            WhereBuilder recordid = WhereBuilder.b("RECORDID", "=", record.getXh());
            DbHelper.getDao().delete(Evidence.class, recordid);
            //添加新记录关联的所有证据
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence evidence = mEvidences.valueAt(i);
                evidence.setRecordId(record.getXh());
                DbHelper.getDao().saveOrUpdate(evidence);
            }
            // Tells the caller that local data changed.
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same replace-all evidence step as saveRecordLocal, keyed by the copy's xh.
     */
    private void saveRecordCopy(InspectRecordCopy record) {
        try {
            DbHelper.getDao().saveOrUpdate(record);

            //删除该记录关联的所有证据
            WhereBuilder recordid = WhereBuilder.b("RECORDID", "=", record.getXh());
            DbHelper.getDao().delete(Evidence.class, recordid);
            //添加新记录关联的所有证据
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence evidence = mEvidences.valueAt(i);
                evidence.setRecordId(record.getXh());
                DbHelper.getDao().saveOrUpdate(evidence);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current form values, then adds XGR (the logged-in user id) and XGSJ (now, as
     * yyyy-MM-dd HH:mm:ss). Returns null if a JSONException occurs.
     */
    private JSONObject packRecord() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            mViewBinder.recursiveFetchJson(object);

            DateUtils.formatDate(mInspectStart, "yyyy-MM-dd HH:mm:ss");
            String dateStrEnd = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
            object.put("XGR", yhid);
            object.put("XGSJ", dateStrEnd);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

}
