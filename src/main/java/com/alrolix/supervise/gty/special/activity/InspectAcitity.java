/*
 * Records one inspection of the supervised target passed in the "data" extra. It fills the form
 * from that target, lets the user pick inspectors on another screen and attach photo evidence,
 * then either submits the record with compressed photos to the server or saves it to the local
 * database. The form binder supplies the field values and the required-field checks for both
 * paths, and packRecord and packRecordCopy turn those values into database entities. Evidence is
 * held in mEvidences and shown as tiles in mEvidenceContainer, kept in the same order so that a
 * tile's child index is also its evidence index, with the add tile kept as the last child. The
 * unsubmitted record found at start, and the record from a first submit, decide the xh that later
 * saves and submits reuse.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Clicks and long clicks are handled here: the inspector button and the evidence tiles share
 * onClick, and only evidence tiles get long-click removal.
 */
public class InspectAcitity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Request code for the image browser, matched in onActivityResult to turn the returned paths
     * into evidence.
     */
    private final int REQUEST_IMAGE_PICK = 0x10F;
    private AutoLineFeedLayout mEvidenceContainer;//证据容器
    private View mRootView;
    private SpinnerElement mSpinnerReform;//处理结果
    private BindableTextView editProcessor;//处理人
    /**
     * Taken in onCreate and used by both pack methods as the creation time and the inspection
     * time, so the record carries when the screen was opened, not when it was saved.
     */
    private Date mInspectStart;
    private int mEvidenceItemMargin;
    /**
     * 违法行为证据
     */
    private SparseArray<Evidence> mEvidences = null;
    /**
     * Side length in pixels of each square tile; it stays -1 until the delayed measurement sets
     * it, so no tile is created before then.
     */
    private int mColumnWidth = -1;
    private int mEvidenceColumnCount = 4;
    private SuperviseRecord superviseRecord;
    public static final int SELECTPERSONCODE=0x4f;
    /**
     * Set by submit to the record it sent; once set, both pack methods reuse its xh, cjr and cjsj,
     * so a later save or resubmit keeps the same key, creator and creation time.
     */
    private InspectRecord mExistRecord;
    private CustomViewBinder mViewBinder;
    /**
     * Filled by isRecordEffective from the binder: it is empty when every required field is
     * filled, otherwise it is the text shown in the validation dialog.
     */
    private String notEmptyMsg;//必填信息
    private InspectRecord inspectRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated against a LinearLayout only for layout params and is not attached,
        // so the binder can wrap the same root before setContentView.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_inspect, new LinearLayout
                (this), false);
        mViewBinder=new CustomViewBinder(mRootView);
        setContentView(mRootView);
        initActionBar("巡查");
        //初始化控件
        editProcessor = findViewAutoConvert(R.id.xcr);
        findViewById(R.id.select_processor).setOnClickListener(this);
        mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);
        mSpinnerReform= findViewAutoConvert(R.id.inspect_reform);
        //初始化证据对象
        mEvidences = new SparseArray<Evidence>();
        //初始化视图
        initEvidenceItemDimenDelay();
        //加载延时操作
        mInspectStart = new Date();
        // Runs after 100 ms, so superviseRecord and inspectRecord are null until then; both pack
        // methods read them.
        initDelay();
        //初始化spinner
        initSpinner();
    }

    /**
     * Fills the result spinner from cached code rows: only rows with SFYX = 1 and a DMZBH starting
     * with 22, in ZXPRIORITY order. Texts and values are added in the same loop, so item i of one
     * list matches item i of the other. With no rows, or if the query throws, the spinner is left
     * unbound.
     */
    private void initSpinner() {
        try {
            List<CommonCode> codes = DbHelper.getDao().selector(CommonCode.class).where("SFYX", "=", "1").and("DMZBH","LIKE","22%").orderBy("ZXPRIORITY").findAll();
            if (null != codes && codes.size() > 0) {
                List<String> reformItems=new ArrayList<>();
                List<String> reformlValues=new ArrayList<>();
                for(int i=0;i<codes.size();i++){
                    CommonCode ce=codes.get(i);
                    String code=ce.getCode();
                    String content=ce.getContent();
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

    //延迟加载数据
    private void initDelay() {
        Handler handler=new Handler();
        // Looks up the saved record for this ZFID with SFYXC 0. inspectRecord stays null if none
        // is found or the query throws. packRecord and packRecordCopy read its xh and xcz, and
        // give a new xh without it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Defaults the inspector to the logged-in user's name; picking people later
                // replaces it.
                editProcessor.setText(SystemConfig.getInstance().getLoginedUser().getName());
                superviseRecord= (SuperviseRecord) getIntent().getSerializableExtra("data");
                //根据xh查询是否有保存的巡查记录
                String xh=superviseRecord.getXh();
                Selector<InspectRecord> selector=null;
                try {
                    selector = DbHelper.getDao().selector(InspectRecord.class).where("ZFID", "=", xh).and("SFYXC", "=", "0");
                    inspectRecord = selector.findFirst();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                //同时展示巡查对象信息
                if (null!=superviseRecord){
                    // Pushes the target's fields, as JSON, into the matching form fields under
                    // mRootView.
                    JSONObject defaultData = BeanUtil.entitys2JsonObj(superviseRecord);
                    mViewBinder.recursiveBindData(defaultData, true);
                }

            }
        },100);
    }

    //证据列表的初始化
    private void initEvidenceItemDimenDelay() {
        // Posted on the container with a 300 ms delay so its measured width is known; the add tile
        // is created only here, after mColumnWidth is set.
        mEvidenceContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEvidenceItemMargin = DimensionUtils.dip2Px(getApplication(), 10);
                mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
                mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);
                // The space for tiles is the container width minus the gaps between columns and
                // the left padding counted twice, split over the columns. For example, width 1080,
                // margin 30 and padding 24 give (1080 - 90 - 48) / 4 = 235 px.
                int cw = mEvidenceContainer.getMeasuredWidth();
                mColumnWidth = (cw-mEvidenceItemMargin * (mEvidenceColumnCount - 1) -
                        mEvidenceContainer.getPaddingLeft() * 2) / mEvidenceColumnCount;
                addEvidenceItem(null);
            }
        }, 300);
    }

    //添加一个照片item
    private void addEvidenceItem(Evidence e) {
        // A null evidence gives the add tile, appended at the end. An evidence tile is inserted
        // just before the last child, so the add tile stays last and the tiles keep the order of
        // mEvidences.
        ImageView itemView = new ImageView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
        itemView.setLayoutParams(lp);
        itemView.setOnClickListener(this);
        if (e == null) {
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setImageResource(R.drawable.icon_photo_add);
            mEvidenceContainer.addView(itemView);
        } else {
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.setOnLongClickListener(this);
            mEvidenceContainer.addView(itemView, mEvidenceContainer.getChildCount() - 1);
            ImageHelper.load(itemView, e.getLocalPath());
        }
    }

    @Override
    public void onClick(View v) {
     // The inspector button opens the person picker; any other click comes from a tile in the
     // evidence container.
     if(v.getId()==R.id.select_processor){
         Intent intent=new Intent(this, SelectPersonActivity.class);
         startActivityForResult(intent,SELECTPERSONCODE);
     }else{
         int index = mEvidenceContainer.indexOfChild(v);
         // The last child is the add tile; any other index matches the same position in
         // mEvidences.
         if (index == mEvidenceContainer.getChildCount() - 1) {
             pickEvidence();
         } else {
             // 进入预览图片页面
             previewEvidence(index);
         }
     }
    }

    /**
     * Opens the app's image browser through an implicit action with RESULT_NUM 10 and bucket
     * Camera; the chosen paths come back comma-separated in IMAGE_PATH.
     */
    private void pickEvidence() {
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_BROWSER");
        intent.putExtra("RESULT_NUM", 10);
        intent.putExtra("bucketName", "Camera");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    /**
     * Shows the compressed copy of the evidence at the tile's position with showType 2; nothing
     * opens when the value there is null.
     */
    private void previewEvidence(int position) {
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
        intent.putExtra("showType", 2);

        Evidence e = mEvidences.valueAt(position);
        if (e != null) {
            // 传递压缩之后的图片
            intent.putExtra("image_paths", e.getCompressPath());
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The index is read when the long click happens and is captured for the dialog; it serves
        // both mEvidences and the container, because they stay aligned.
        final int index = mEvidenceContainer.indexOfChild(v);
        MessageDialog dialog = new MessageDialog(this, "您是否要移除该证据？");
        dialog.setTitle("移除提示");
        dialog.show();
        dialog.setPositiveButton("移除", new BaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                // Only the compressed copy is deleted from disk; the originally picked file is
                // kept.
                Evidence evidence = mEvidences.valueAt(index);
                //删除压缩图
                String compressPath = evidence.getCompressPath();
                if(!TextUtils.isEmpty(compressPath)){
                    FileUtils.deleteFiles(compressPath);
                }
                // Both removals use the same index so that the evidence list and the tiles stay in
                // step.
                mEvidences.removeAt(index);
                mEvidenceContainer.removeViewAt(index);

            }
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECTPERSONCODE:
                if(resultCode==RESULT_OK){
                    String processer="";
                    // Each name is prefixed with a comma and the leading comma is then stripped,
                    // so names A and B give ",A,B" and then "A,B"; an empty result sets an empty
                    // string.
                    ArrayList<ZfryXx> lawEnforcerInfos = data.getParcelableArrayListExtra("PERSON_RESULT");
                    for(ZfryXx lawEnforcerInfo:lawEnforcerInfos){
                           processer+=","+lawEnforcerInfo.getXm();
                    }
                    if(processer.startsWith(",")){
                        processer=processer.substring(1);
                    }
                    editProcessor.setText(processer);
                }

                break;
            case REQUEST_IMAGE_PICK: {
                if (resultCode == RESULT_OK) {
                    // Each returned path not already held in mEvidences becomes a new evidence
                    // with a random eid and the file's name.
                    final String[] paths = data.getStringExtra("IMAGE_PATH").split(",");
                    for (String p : paths) {
                        if (isEvidenceExist(p)) {
                            continue;
                        }
                            final Evidence e=new Evidence();
                            e.setEid(UUID.randomUUID().toString());
                            e.setName(FileUtils.parseFileName(p));
                            e.setLocalPath(p);
                        //基于单线程的异步操作,得到满足大小要求的压缩图路径
                        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
                        // Each path gets a fresh single-thread executor for its compression task;
                        // shutdown right after submitting lets the queued task finish and then
                        // ends the thread.
                        ExecutorService exec = new ThreadPoolExecutor(1,1,0,TimeUnit.MILLISECONDS
                                ,blockingQueue);
                        new AsyncTask<Void,Void,Void>(){

                            @Override
                            protected Void doInBackground(Void... params) {
                                // 缩小图片
                                String date=DateUtils.formatDate(new Date(),"yyyyMMddHHmmss");
                                // The target is the compress folder under the app file root, named
                                // with the current time to the second plus the source file name;
                                // ImageHelper.scaleImage is called with 841 for both sizes, and
                                // the path is stored on the evidence before it is shown.
                                String targetPath =SystemConfig.getInstance().getFileRootPath() + "compress/" +
                                        date+"_"+ FileUtils.parseFileName(e.getLocalPath());
                                ImageHelper.scaleImage(e.getLocalPath(), 841.0f, 841.0f, targetPath);
                                e.setCompressPath(targetPath);
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // 取最大键加一，移除证据后也不会覆盖已有证据
                                int key = mEvidences.size() == 0 ? 0 : mEvidences.keyAt(mEvidences.size() - 1) + 1;
                                // Runs on the main thread after compression, so evidence appears
                                // only once its compressed path is set; the new highest key sorts
                                // last, matching the tile inserted before the add tile.
                                mEvidences.put(key, e);
                                addEvidenceItem(e);
                            }
                        }.executeOnExecutor(exec);
                        exec.shutdown();

                        }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares the originally picked path with each held evidence, which covers only evidence
     * already added by onPostExecute.
     */
    private boolean isEvidenceExist(String path) {
        for (int i = 0; i < mEvidences.size(); i++) {
            if (mEvidences.valueAt(i).getLocalPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    private MenuItem submitItem;
    private final int MENU_ID_SUBMIT = 31;
    private final int MENU_ID_SAVE = 47;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_SUBMIT, 1, "提交");
        submitItem = menu.findItem(MENU_ID_SUBMIT);
        submitItem.setIcon(R.drawable.record_submit).setShowAsAction
                (MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, "保存");
        MenuItem menuItemSave = menu.findItem(MENU_ID_SAVE);
        menuItemSave.setIcon(R.drawable.record_save).setShowAsAction(MenuItem
                .SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private boolean isDoSubmitted = false;
    private boolean isDoSaved=false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Both actions first run isRecordEffective, which also refreshes notEmptyMsg for the
        // dialog shown when a required field is empty.
        if (MENU_ID_SUBMIT == item.getItemId()) {
            if (isRecordEffective()) {
                isDoSubmitted=true;
                submit();
            } else {
                MessageDialog dialog = new MessageDialog(this, notEmptyMsg);
                dialog.show();
            }
        } else if (MENU_ID_SAVE == item.getItemId()) {
            if (isRecordEffective()) {
                isDoSaved=true;
                // Save writes the copy through saveRecordOffine, which shows the result dialog,
                // and the main record through saveRecordLocal.
                InspectRecordCopy record = packRecordCopy();
                InspectRecord inspectRecord = packRecord();
                record.setSubmitted(false);
                record.setSfyxc(1);
                saveRecordOffine(record);
                saveRecordLocal(inspectRecord);
            } else {
                MessageDialog dialog = new MessageDialog(this, notEmptyMsg);
                dialog.show();
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is consumed only when all required fields are filled and tipForExit shows its
            // warning; otherwise the default handling runs.
            return isRecordEffective() && tipForExit() ? true : super.onKeyDown
                    (keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    //提示退出
    private boolean tipForExit() {
        boolean ret = false;
        // Once either flag is set, no warning is shown; otherwise the positive button finishes the
        // activity.
        if (!isDoSubmitted && !isDoSaved) {
            MessageDialog dialog = new MessageDialog(this, "数据未保存或提交，是否确定退出？");
            dialog.show();
            dialog.setPositiveButton("退出", new BaseDialog
                    .OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    finish();
                }
            });
            ret = true;
        }
        return ret;
    }

    private boolean isRecordEffective() {
        JSONObject json = new JSONObject();
        // The fetched JSON is thrown away; the call is made only so that the binder computes the
        // required-field message.
        mViewBinder.recursiveFetchJson(json);
        notEmptyMsg = mViewBinder.getNotEmptyMsg();
        return TextUtils.isEmpty(notEmptyMsg);
    }

    private void submit() {
        // Disabled to block repeated submits, and enabled again in both the success callback and
        // the error callback.
        submitItem.setEnabled(false);
        final InspectRecord record = packRecord();
        // Stored before the upload, so later packs reuse this record's key and creation data
        // whether or not the upload succeeds.
        this.mExistRecord = record;
        //将record对象转为json
        JSONObject submitRecord = BeanUtil.entitys2JsonObj(record);
        UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJL_ZX);
        params.addFormData("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        params.addFormData("data", submitRecord.toString());
        Log.d("upload---",submitRecord.toString());
        //遍历添加所有证据对象
        if (mEvidences.size() > 0) {
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence e = mEvidences.valueAt(i);
                String compressPath=e.getCompressPath();
                File file = new File(compressPath);
                // Evidence whose compressed file is missing or is not a regular file is left out
                // of the upload.
                if (!TextUtils.isEmpty(compressPath) && file.exists() && file.isFile()) {
                    String fn = StringUtils.parseFileName(compressPath);
                    params.addBodyParameter(fn, file, "application/octet-stream");
                }
            }
        }
        HttpTask submitTask = new HttpTask(this, "正在提交...");
        // Allows one minute for an upload that carries photos.
        submitTask.setTimeOut(60000);
        submitTask.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
            @Override
            public void onSuccessTyped(JSONObject response) {
                // A result of "1" means success; any other value counts as failure, but the record
                // is still saved locally below.
                if ("1".equals(response.optString("result"))) {
                    record.setSfyxc(1);
                    MessageDialog dialog = new MessageDialog(InspectAcitity.this, "提交成功");
                    dialog.show();
                    dialog.setNegativeButton("确定", new BaseDialog
                            .OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            Intent intent=new Intent(InspectAcitity.this,InspectListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    //成功后得到后台返回的数据，刷新本地数据
                    JSONObject object=response.optJSONObject("message");
                    // A record returned under message is converted and saved with its creation
                    // time set to now.
                    if(object==null||object.length()<=0){
                        //do nothing！
                    }else{
                        InspectRecord inspectRecord = BeanUtil.convertJsonStr2Entity(object.toString(), new TypeToken<InspectRecord>() {
                        }.getType());
                        inspectRecord.setCjsj(DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
                        saveRecordLocal(inspectRecord);
                    }
                } else {
                    new MessageDialog(InspectAcitity.this, "提交失败").show();
                }

                // Saved on success and on failure alike, linking the current evidence to this
                // record's xh.
                saveRecordLocal(record);
                //提交成功后删除本地的压缩图片，失败时留给再次提交
                if ("1".equals(response.optString("result")) && mEvidences.size() > 0) {
                    // Compressed files are deleted only after success, so a failed submit can send
                    // them again.
                    for (int i = 0; i < mEvidences.size(); i++) {
                        Evidence e = mEvidences.valueAt(i);
                        if(!TextUtils.isEmpty(e.getCompressPath())){
                            FileUtils.deleteFiles(e.getCompressPath());
                        }
                    }
                }
                submitItem.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network error the record and evidence are still stored locally.
                saveRecordLocal(record);
                submitItem.setEnabled(true);
            }
        });
    }

    /**
     * @param record 离线记录保存
     */

    private void saveRecordOffine(InspectRecordCopy record) {
        // The dialog's OK action sets RESULT_OK and goes back to the list, clearing the activities
        // above it; it is shown after success and after failure.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setNegativeButton("确定", new BaseDialog
                .OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                setResult(RESULT_OK);
                Intent intent=new Intent(InspectAcitity.this,InspectListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        try {
            // Saves the copy, then replaces every evidence row linked to its xh with the evidence
            // now on screen, each given that xh as its record id; any exception gives the failure
            // message.
            DbHelper.getDao().saveOrUpdate(record);
            //创建更新条件
            WhereBuilder builder1 = WhereBuilder.b("RECORDID", "=", record.getXh());
            //先移除已有的对应的关联对象
            DbHelper.getDao().delete(Evidence.class, builder1);
            //添加新的数据--即UI上显示的数据
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence evidence = mEvidences.valueAt(i);
                //设置证据对象关联
                evidence.setRecordId(record.getXh());
                DbHelper.getDao().saveOrUpdate(evidence);
            }
            dialog.setMessage("保存成功");
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.setMessage("保存失败");
            dialog.show();
        }
    }

    /**
     * Follows the same replace-by-xh steps for the main record but shows no dialog; exceptions are
     * only printed, so callers get no signal of failure.
     */
    private void saveRecordLocal(InspectRecord record) {
        try {
            //存入主表或更新
            DbHelper.getDao().saveOrUpdate(record);
            //创建更新条件
            WhereBuilder builder1 = WhereBuilder.b("RECORDID", "=", record.getXh());
            //先移除已有的对应的关联对象
            DbHelper.getDao().delete(Evidence.class, builder1);
            //添加新的数据--即UI上显示的数据
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence evidence = mEvidences.valueAt(i);
                //设置证据对象关联
                evidence.setRecordId(record.getXh());
                DbHelper.getDao().saveOrUpdate(evidence);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 构建主表对象
     */

    private InspectRecord packRecord() {
        JSONObject formData = new JSONObject();
        mViewBinder.recursiveFetchJson(formData);
        // Starts from the bound form fields converted to an InspectRecord, then overwrites the
        // key, the ownership fields and the times.
        InspectRecord record = BeanUtil.convertJsonStr2Entity(formData.toString(), InspectRecord.class);
        // A new xh is the current time followed by a random UUID. It is made on every call, so two
        // calls made with no stored record give different values.
        String prefix = DateUtils.formatDate(new Date(), "yyyyMMddhhmmss");
        String s=prefix+ UUID.randomUUID().toString();
        // The xh comes from the stored unsubmitted record, or is new when there is none, unless
        // mExistRecord overrides it below.
        record.setXh(inspectRecord != null ? inspectRecord.getXh() : s);
        //构建录入
        String dateStrStart = DateUtils.formatDate(mInspectStart, "yyyy-MM-dd HH:mm:ss");
        String dateStrEnd = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
        // zfid links the record to the supervised target's xh.
        record.setZfid(superviseRecord.getXh());
        record.setCjr(yhid);
        record.setSfyxc(1);
        record.setXcz(inspectRecord != null ? inspectRecord.getXcz() : null);
        //若是第一次添加则为创建时间，否则保持原先的创建时间
        record.setCjsj(dateStrStart);
        record.setXgr(yhid);
        record.setXgsj(dateStrEnd);
        //xcsj是巡查时间
        record.setXcsj(dateStrStart);
        // After a submit, these three fields come from that record and take priority over the
        // stored record and the times set above.
        if(mExistRecord!=null){
            record.setXh(mExistRecord.getXh());
            record.setCjr(mExistRecord.getCjr());
            record.setCjsj(mExistRecord.getCjsj());
        }
        System.out.println(record);
        record.toString();
        Log.d("mysubmit", record.toString());
        return record;
    }

    private InspectRecordCopy packRecordCopy() {
        JSONObject formData = new JSONObject();
        mViewBinder.recursiveFetchJson(formData);
        // Built under the same key and time rules as packRecord, and also marked as not submitted.
        InspectRecordCopy record = BeanUtil.convertJsonStr2Entity(formData.toString(), InspectRecordCopy.class);
        String prefix = DateUtils.formatDate(new Date(), "yyyyMMddhhmmss");
        String s=prefix+ UUID.randomUUID().toString();
        record.setXh(inspectRecord != null ? inspectRecord.getXh() : s);
        //构建录入
        String dateStrStart = DateUtils.formatDate(mInspectStart, "yyyy-MM-dd HH:mm:ss");
        String dateStrEnd = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
        record.setZfid(superviseRecord.getXh());
        record.setXcz(inspectRecord != null ? inspectRecord.getXcz() : null);
        record.setCjr(yhid);
        record.setSfyxc(1);
        //若是第一次添加则为创建时间，否则保持原先的创建时间
        record.setCjsj(dateStrStart);
        record.setXgr(yhid);
        record.setXgsj(dateStrEnd);
        //xcsj是巡查时间
        record.setXcsj(dateStrStart);
        record.setSubmitted(false);
        if(mExistRecord!=null){
            record.setXh(mExistRecord.getXh());
            record.setCjr(mExistRecord.getCjr());
            record.setCjsj(mExistRecord.getCjsj());
        }
        System.out.println(record);
        record.toString();
        Log.d("mysubmit", record.toString());
        return record;
    }

}
