/*
 * Lets the user edit an existing inspection record and then either save it to the local database
 * or post it to the server with compressed photo evidence. The record arrives in the intent as a
 * serialized object plus a detail JSON string. onCreate parses that JSON and fills the code-driven
 * spinners. Delayed runnables then measure the evidence grid, bind the JSON into the form and
 * reload stored evidence for the record's XH. Save and submit both use packRecord and
 * mergedRecord, which lay the form's values over the original record, while lookup popups fill the
 * form from local records, enterprise rows or nearby items with a text watcher detached during
 * binding.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.EnterpriseInfo;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.Pwyz;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.event.SubmitEvent;
import com.alrolix.supervise.gty.special.fragment.PwyzDialogFragment;
import com.alrolix.supervise.gty.special.http.SuperviseResponseProcessor;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.net.UploadParams;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.alrolix.supervise.gty.special.view.RadioElement;
import com.alrolix.supervise.gty.special.view.SpinnerElement;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.db.SQLiteDao;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.DateUtils;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.FileUtils;
import com.szboanda.android.platform.util.StringUtils;
import com.szboanda.android.platform.util.ViewUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.BindableTextView;
import com.szboanda.android.platform.view.CustomViewBinder;
import com.szboanda.android.platform.view.UniversalAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Acts as its own listener for radio changes, evidence tile clicks and long clicks, and
 * environment spinner selections; the task spinner gets a separate listener so it can rebuild the
 * environment list.
 */
public class SuperviseReviseActivity extends BaseActivity implements RadioElement.IOnCheckChangeListener, AdapterView.OnItemClickListener, View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Request codes that tell the area picker's and person picker's results apart in
     * onActivityResult.
     */
    private static final int SELECTAREAINFO = 303;
    public static final int SELECTPERSONCODE = 47;
    /**
     * 菜单ID-提交
     */
    private final int MENU_ID_SUBMIT = 31;
    /**
     * 菜单ID-保存
     */
    private int MENU_ID_SAVE = 47;
    /**
     * 图片选择
     */
    private final int REQUEST_IMAGE_PICK = 271;

    /**
     * 从缓存中恢复的记录
     */
    private SuperviseRecord mExistRecord = null;
    /**
     * 判断数据是否提交
     */
    private boolean isDoSubmitted = false;
    /**
     * 当前检查记录的证据
     */
    private SparseArray<Evidence> mEvidences = null;
    /**
     * 证据容器列数
     */
    private final int mEvidenceColumnCount = 4;

    /**
     * Stays -1 until the delayed measuring in initEvidenceItemDimenDelay runs; every tile built by
     * addEvidenceItem uses it as both width and height.
     */
    private int mColumnWidth = -1;

    /**
     * Pixel gap used both between columns and between rows of the evidence grid.
     */
    private int mEvidenceItemMargin = -1;

    private Date mSuperviseStart = null;

    /**
     * Kept from onCreateOptionsMenu so submit can disable it while a request is in flight.
     */
    private MenuItem submitItem;
    private View mRootView = null;

    /**
     * Maps JSON keys to views under mRootView: recursiveBindData fills the form, and
     * recursiveFetchJson reads it back and leaves a not-empty message for getNotEmptyMsg.
     */
    private CustomViewBinder mViewBinder;
    private ScrollView container;
    private BindableTextView mHjwtlx;
    private BindableTextView mXxly;
    private RadioElement re;
    private RadioElement mSfhjwt;
    private RadioElement mSfslw;
    private BindableTextView mPwyz;
    private BindableTextView editProcessor;
    private SpinnerElement mSpinnerTaskType;
    private SpinnerElement mSpinnerEnvironmentType;
    private SpinnerElement mSpinnerInformation;
    private List<String> illegalItems;
    private List<String> illegalValues;
    private List<String> solutionItems;
    private List<String> solutionValues;
    private List<Pwyz> pwyzItems;
    private HashMap<Object, Object> itemAndValues;
    private List<CommonCode> codes1;
    private List<String> enVironmentItems;
    private List<String> enVironmentValues;
    private List<String> informationItems;
    private List<String> informationValues;
    private HashMap<String, String> taskMap;
    private String type;
    /**
     * Parsed into jsonObject in onCreate so initSpinner can read RWLX, and parsed again in
     * initData before binding.
     */
    private String detailJson;
    private JSONObject jsonObject;
    /**
     * The record being edited; its XH keys the evidence lookup and is written into the form JSON,
     * and it is the base object that mergedRecord overwrites.
     */
    private SuperviseRecord superviseRecord;
    private TextView mRegion;
    private TextView mEditName;
    private TextView mEditAddress;
    private TextView mEditID;
    private PopupWindow mDropdownWindow;
    private PopupWindow mNearbyWindow;
    private BDLocation mPinnedLocation;
    /**
     * District id that packRecord writes to SSQX; it starts from the detail JSON's SSQX and is
     * replaced by the area picker's districtId.
     */
    private String mDistrict;
    /**
     * Filled by isRecordEffective and shown in a dialog when save or submit is refused.
     */
    private String notEmptyMsg;
    private boolean firstInit = true;
    /**
     * Consumed by TaskItemSelectedListener to skip its first callback.
     */
    private boolean isFirst = true;
    private TextWatcher mEditListener;
    private TextView mTxtAddress;
    private PopupWindow mEnterDropdownWindow;

    /**
     * The watchers are built here so they exist before onCreate runs; mEditIDListener runs an
     * enterprise lookup on the field's whole text after every change.
     */
    public SuperviseReviseActivity() {
        mEditListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mEditIDListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                matchEnterpriseRecord(s.toString());
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
        // layout attributes without adding it to that parent.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_supervise_revise, new LinearLayout(this), false);
        mViewBinder = new CustomViewBinder(mRootView);
        setContentView(mRootView);
        initActionBar("检查情况修改");
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        superviseRecord = (SuperviseRecord) intent.getSerializableExtra("data");
        detailJson = intent.getStringExtra("detailJson");
        // jsonObject must be parsed before initSpinner runs below, because initSpinner reads RWLX
        // from it.
        try {
            jsonObject = new JSONObject(detailJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(detailJson.toString());
        container = findViewAutoConvert(R.id.root_scroll);
        re = findViewAutoConvert(R.id.is_exist_problem);
        mSfhjwt = findViewAutoConvert(R.id.is_exist_environment_problem);
        mSfslw = findViewAutoConvert(R.id.is_in_slw);
        // All three radio groups report to onCheck, which acts only on the environment-problem
        // group.
        re.setChangeListener(this);
        mSfhjwt.setChangeListener(this);
        mSfslw.setChangeListener(this);
        mSpinnerTaskType = findViewAutoConvert(R.id.task_type);
        mSpinnerEnvironmentType = findViewAutoConvert(R.id.inspect_environment_type);
        mSpinnerInformation = findViewAutoConvert(R.id.inspect_information);
        mPwyz = findViewAutoConvert(R.id.inspect_pwyz);
        editProcessor = findViewAutoConvert(R.id.task_processor);
        findViewById(R.id.select_processor).setOnClickListener(this);
        mRegion = findViewAutoConvert(R.id.region);
        mRegion.setOnClickListener(this);
        mEditName = findViewAutoConvert(R.id.wrymc);
        mEditName.addTextChangedListener(mEditListener);
        mEditAddress = findViewAutoConvert(R.id.wrydz);
        mEditID = findViewAutoConvert(R.id.wrybh);
        findViewById(R.id.no_code).setOnClickListener(new View.OnClickListener() {
            //给企业没有编号的赋值18个0
            @Override
            public void onClick(View v) {
                mEditID.setText("000000000000000000");
            }
        });
        // The spinners get their items and values here, synchronously; the record itself is bound
        // later in initData, after they are filled.
        initSpinner();
        // Created before the delayed runnables run, since both the evidence reload in initData and
        // the image-pick result write to it.
        mEvidences = new SparseArray<Evidence>();
        mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);
        // Runs 100 ms later so the grid has been measured; getMeasuredWidth returns 0 before the
        // first measure pass.
        initEvidenceItemDimenDelay();
        mSuperviseStart = new Date();
        initDelay();
    }

    /**
     * Opens the PWYZ picker over pwyzItems. On a non-empty result it clears every item's selected
     * flag, marks the returned items and shows their names joined by commas, so names A and B give
     * A,B. A null or empty result leaves both the text and the flags as they were.
     */
    private void initPwyz() {
        mPwyz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("DATA", (Serializable) pwyzItems);
                PwyzDialogFragment pwyzDialogFragment = PwyzDialogFragment.newInstance(bundle);
                pwyzDialogFragment.setOnSelectedFinishListener(new PwyzDialogFragment.OnSelectedFinishListener() {
                    @Override
                    public void selectedFinish(List<Pwyz> selectedItems) {
                        if (selectedItems != null && selectedItems.size() != 0) {
                            for (int i = 0; i < pwyzItems.size(); i++) {
                                pwyzItems.get(i).setSelected(false);
                            }
                            String processer = "";
                            for (Pwyz pwyz : selectedItems) {
                                processer += "," + pwyz.getDmzmc();
                                // indexOf finds the entry equal to the returned item, so the flag
                                // is set on the shared list that the dialog reopens with.
                                int indexOf = pwyzItems.indexOf(pwyz);
                                Pwyz pwyz1 = pwyzItems.get(indexOf);
                                pwyz1.setSelected(true);
                            }
                            // The loop prefixes every name with a comma, so ",A,B" becomes "A,B"
                            // here.
                            if (processer.startsWith(",")) {
                                processer = processer.substring(1);
                            }
                            mPwyz.setText(processer);
                        }
                    }
                });
                pwyzDialogFragment.show(getFragmentManager(), "PWYZ");
            }
        });
    }

    /**
     * Defers initData by 100 ms on the main thread, so binding happens after onCreate has finished
     * setting up the form and spinners.
     */
    private void initDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 100);
    }

    private void initEvidenceItemDimenDelay() {
        mEvidenceContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEvidenceItemMargin = DimensionUtils.dip2Px(getApplication(), 10);
                mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
                mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);
                int cw = mEvidenceContainer.getMeasuredWidth();
                // Subtracts three gaps and the left padding counted for both sides, then divides
                // by four. Example: width 1080, gap 30 (10dp at 3x density), padding 20 gives
                // (1080 − 90 − 40) / 4 = 950 / 4 = 237 by integer division.
                mColumnWidth = (cw - mEvidenceItemMargin * (mEvidenceColumnCount - 1) - mEvidenceContainer.getPaddingLeft() * 2) / mEvidenceColumnCount;
                // The null item is the add tile; creating it here makes it the last child before
                // any thumbnail is inserted ahead of it.
                addEvidenceItem(null);
            }
        }, 100);
    }

    /**
     * 添加证据
     */
    private void addEvidenceItem(Evidence e) {
        // With null it appends the add tile; with an evidence it inserts a thumbnail just before
        // the last child. This keeps the add tile last and child i matched to
        // mEvidences.valueAt(i). Only thumbnails get the long-click handler.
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
            // Example: a grid with two thumbnails and the add tile has 3 children, so the new
            // thumbnail goes in at index 2 and the add tile moves to 3.
            mEvidenceContainer.addView(itemView, mEvidenceContainer.getChildCount() - 1);
            // The thumbnail shows the original local file, not the compressed copy.
            ImageHelper.load(itemView, e.getLocalPath());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, "保存");
        menu.findItem(MENU_ID_SAVE).setIcon(R.drawable.record_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_ID_SUBMIT, Menu.NONE, "提交");
        // Kept in a field so submit can disable and re-enable it.
        submitItem = menu.findItem(MENU_ID_SUBMIT);
        submitItem.setIcon(R.drawable.record_submit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean def = true;
        // Both submit and save first run isRecordEffective; when required fields are empty, the
        // binder's message is shown and nothing is stored or sent.
        if (MENU_ID_SUBMIT == item.getItemId()) {
            if (isRecordEffective()) {
                // Set before the request is sent, so even a failed submit lets back leave without
                // the exit prompt.
                isDoSubmitted = true;
                submit();
            } else {
                MessageDialog dialog = new MessageDialog(this, notEmptyMsg);
                dialog.show();
            }
        } else if (MENU_ID_SAVE == item.getItemId()) {
            if (isRecordEffective()) {
                // As in submit, the form's values are laid over the original record, and the
                // region name keeps what is shown.
                JSONObject json = mergedRecord();
                final SuperviseRecord record = BeanUtil.convertJsonStr2Entity(json.toString(), new TypeToken<SuperviseRecord>() {
                }.getType());
                // Marked as not submitted before it is written to the database.
                record.setSubmitted(false);
                record.setSsqxText(mRegion.getText().toString());
                Log.d("upload=========", record.toString());
                saveRecordOffline(record);
            } else {
                MessageDialog dialog = new MessageDialog(this, notEmptyMsg);
                dialog.show();
            }

        } else {
            //选择返回键时set回调值
            setResult(RESULT_CANCELED);
            def = super.onOptionsItemSelected(item);
        }
        return def;
    }

    /**
     * Reads the form into a fresh JSON object and adjusts it for storage. Answers of 0 blank their
     * dependent fields, XH comes from the edited record, and XGSJ and XGR record this edit.
     * SFZSLWMDN is blanked when its radio is hidden, and SSQX is set from mDistrict when one is
     * known. A JSONException midway returns what was filled so far.
     */
    private JSONObject packRecord() {
        JSONObject json = new JSONObject();
        String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
        try {
            mViewBinder.recursiveFetchJson(json);
            // A 0 answer for SFFXWT blanks WTLX and CLFS, so selections left in those fields are
            // not stored alongside it; SFCZHJWT does the same for HJWTLX and XXLY.
            if ("0".equals(json.optString("SFFXWT"))) {
                json.put("WTLX", "");
                json.put("CLFS", "");
            }
            if ("0".equals(json.optString("SFCZHJWT"))) {
                json.put("HJWTLX", "");
                json.put("XXLY", "");
            }
            json.put("XH", superviseRecord.getXh());
            // Uses second resolution with the same day prefix that findCacheRecord matches with
            // LIKE, so a record saved today is found by that query.
            String dateXg = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            json.put("XGSJ", dateXg);
            json.put("XGR", yhid);
            if (View.GONE == mSfslw.getVisibility()) {
                json.put("SFZSLWMDN", "");
            }
            // Left out when empty, so the original record's SSQX survives in mergedRecord.
            if (!TextUtils.isEmpty(mDistrict)) {
                json.put("SSQX", mDistrict);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Starts from the original record as JSON and overwrites it key by key with packRecord's
     * output, so fields the form does not show keep their stored values. getString coerces each
     * form value to a string. A key whose value cannot be read is skipped and keeps the original.
     */
    private JSONObject mergedRecord() {
        JSONObject submitRecord = BeanUtil.entitys2JsonObj(superviseRecord);
        JSONObject tempRecord = packRecord();
        Iterator<String> sIterator = tempRecord.keys();
        while (sIterator.hasNext()) {
            // 获得key
            String key = sIterator.next();
            // 根据key获得值
            String value = null;
            try {
                value = tempRecord.getString(key);
                submitRecord.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("key: " + key + ",value" + value);
        }
        return submitRecord;
    }

    /**
     * Posts the merged record as the data field together with the user id. Every compressed
     * evidence file still on disk goes along as a part named after the file. The submit item stays
     * disabled until the request returns either way, so a second tap cannot send twice. The
     * result, accepted or not, is then written to the local database.
     */
    private void submit() {
        submitItem.setEnabled(false);
        JSONObject submitRecord = mergedRecord();
        // Built from the same merged JSON that is sent; its submitted flag is set to true only
        // when the server accepts.
        final SuperviseRecord record = BeanUtil.convertJsonStr2Entity(submitRecord.toString(), SuperviseRecord.class);
        final ServiceType serviceType = ServiceType.SUBMIT_XCJC_ZX;
        final UploadParams params = new UploadParams(serviceType);
        params.addFormData("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        params.addFormData("data", submitRecord.toString());

        System.out.println("upload---revise" + submitRecord.toString());
        // 附加压缩后的证据文件
        if (mEvidences.size() > 0) {
            for (int i = 0; i < mEvidences.size(); ++i) {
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

        HttpTask submitTask = new HttpTask(SuperviseReviseActivity.this, "正在提交...");
        // 30 * 2000 gives a timeout value of 60000.
        submitTask.setTimeOut(30 * 2000);
        submitTask.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
            @Override
            public void onSuccessTyped(JSONObject response) {
                String result = response.optString("result");
                // The server signals acceptance with result 1; any other value shows the failure
                // dialog and keeps the user on this screen.
                if ("1".equals(result)) {
                    record.setSubmitted(true);
                    MessageDialog dialog = new MessageDialog(SuperviseReviseActivity.this, "提交成功");
                    dialog.show();
                    dialog.setNegativeButton("确定", new BaseDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            // CLEAR_TOP with SINGLE_TOP returns to a list screen already in the
                            // back stack instead of stacking a new one; the SubmitEvent then goes
                            // to the default EventBus for any subscriber.
                            Intent intent = new Intent(SuperviseReviseActivity.this, SupervisedListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            EventBus.getDefault().post(new SubmitEvent());
                            finish();
                        }
                    });

                } else {
                    new MessageDialog(SuperviseReviseActivity.this, "提交失败").show();
                }
                // Runs on both outcomes, so a rejected record is still kept locally with its
                // evidence.
                saveRecordLocal(record);

                // Compressed files are deleted only once the server accepted the record, so a
                // failed submit can send them again.
                if ("1".equals(result) && null != mEvidences && mEvidences.size() > 0) {
                    for (int i = 0; i < mEvidences.size(); ++i) {
                        Evidence e = mEvidences.valueAt(i);
                        if (!TextUtils.isEmpty(e.getCompressPath())) {
                            FileUtils.deleteFiles(e.getCompressPath());
                        }
                    }
                }
                // Re-enabled here and in onError, so the user can retry after either a rejection
                // or a network failure.
                submitItem.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                submitItem.setEnabled(true);
            }
        });

    }

    /**
     * Finds today's newest unsubmitted record with a non-empty WRYMC: xgsj is matched by its day
     * prefix and ordered descending, and findFirst takes the first row. Returns null when the
     * table does not exist yet, when nothing matches, or when the query throws.
     */
    private SuperviseRecord findCacheRecord() {
        SQLiteDao dao = null;
        SuperviseRecord record = null;
        try {
            dao = DbHelper.getDao();
            if (dao.isTableExist(SuperviseRecord.class)) {
                String todayStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
                record = dao.selector(SuperviseRecord.class).where("xgsj", "LIKE", todayStr + "%").and("wrymc", "!=", "").and("is_submit", "=", "0").orderBy("xgsj", true).findFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Writes the record, then deletes every evidence row whose RECORDID is its XH before re-saving
     * the evidences held in memory, so a thumbnail removed on screen does not come back from the
     * database. Errors are only printed.
     */
    private void saveRecordLocal(SuperviseRecord record) {
        try {
            DbHelper.getDao().saveOrUpdate(record);
            WhereBuilder recordid = WhereBuilder.b("RECORDID", "=", record.getXh());
            DbHelper.getDao().delete(Evidence.class, recordid);
            for (int i = 0; i < mEvidences.size(); ++i) {
                Evidence evidence = mEvidences.valueAt(i);
                // Ties each evidence to the record's XH, which initData uses to reload them.
                evidence.setRecordId(record.getXh());
                DbHelper.getDao().saveOrUpdate(evidence);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the record and each in-memory evidence under the record's XH, then shows a success or
     * failure message. The dialog's button is set before the attempt, so in both cases it sets
     * RESULT_OK and returns to the list screen.
     */
    private void saveRecordOffline(SuperviseRecord record) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setNegativeButton("确定", new BaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                setResult(RESULT_OK);
                Intent intent = new Intent(SuperviseReviseActivity.this, SupervisedListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });

        try {
            DbHelper.getDao().saveOrUpdate(record);
            for (int i = 0; i < mEvidences.size(); ++i) {
                Evidence evidence = mEvidences.valueAt(i);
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
     * Returns false once a submit has started, letting the caller close normally. Otherwise it
     * shows a confirm dialog whose exit button finishes the activity, and returns true so the
     * caller consumes the key.
     */
    private boolean tipForExit() {
        boolean isTipped = true;
        if (isDoSubmitted) {
            isTipped = false;
        } else {
            MessageDialog dialog = new MessageDialog(this, "数据未提交，是否确定退出？");
            dialog.show();
            dialog.setPositiveButton("退出", new BaseDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    finish();
                }
            });
        }
        return isTipped;
    }

    /**
     * Offers to resume today's newest unsubmitted record. Continue binds it into the form with the
     * name watcher detached, and cancel deletes it by XH. Either choice stores it in mExistRecord.
     */
    private void tipForBindCache() {
        final SuperviseRecord cacheRecord = findCacheRecord();
        if (cacheRecord != null) {
            String msg = "检测到您对[" + cacheRecord.getWrymc() + "]的检查未提交，是否继续检查？";
            MessageDialog dialog = new MessageDialog(this, msg);
            dialog.show();
            dialog.setPositiveButton("继续", new BaseDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    mExistRecord = cacheRecord;
                    mEditName.removeTextChangedListener(mEditListener);// 禁用文本监听
                    JSONObject recordJson = BeanUtil.entitys2JsonObj(cacheRecord);
                    mViewBinder.recursiveBindData(recordJson, true);
                    mEditName.addTextChangedListener(mEditListener);
                }
            });
            dialog.setNegativeButton("取消", new BaseDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    try {
                        mExistRecord = cacheRecord;
                        DbHelper.getDao().deleteById(SuperviseRecord.class, mExistRecord.getXh());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The form counts as valid when the binder produced no not-empty message while reading it; the
     * fetched JSON is discarded and only notEmptyMsg is kept for the caller's dialog.
     */
    private boolean isRecordEffective() {
        JSONObject json = new JSONObject();
        mViewBinder.recursiveFetchJson(json);
        notEmptyMsg = mViewBinder.getNotEmptyMsg();
        return TextUtils.isEmpty(notEmptyMsg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back first closes an open lookup popup, and only then considers leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean def = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDropdownWindow != null && mDropdownWindow.isShowing()) {
                mDropdownWindow.dismiss();
            } else if (mNearbyWindow != null && mNearbyWindow.isShowing()) {
                mNearbyWindow.dismiss();
            } else if (!isRecordEffective() || !tipForExit()) {
                def = super.onKeyDown(keyCode, event);
            }
        } else {
            def = super.onKeyDown(keyCode, event);
        }

        return def;
    }

    /**
     * Binds the detail JSON into the form, returns to the top, reloads the record's stored
     * evidence and sets the environment spinner's enabled state. The spinner listeners are
     * attached last.
     */
    private void initData() {
        try {
            jsonObject = new JSONObject(detailJson);
            // Missing flags default to 0 so each radio group has an answer to bind; SFFXWT is
            // replaced only when absent, while the other two are also replaced when empty.
            if (jsonObject.opt("SFFXWT") == null) {
                jsonObject.put("SFFXWT", "0");
            }
            if (jsonObject.opt("SFCZHJWT") == null || "".equals(jsonObject.opt("SFCZHJWT"))) {
                jsonObject.put("SFCZHJWT", "0");
            }
            if (jsonObject.opt("SFZSLWMDN") == null || "".equals(jsonObject.opt("SFZSLWMDN"))) {
                jsonObject.put("SFZSLWMDN", "0");
            }
            // Seeds mDistrict so that a save without using the area picker still writes the
            // existing SSQX.
            mDistrict = jsonObject.optString("SSQX");
            mViewBinder.recursiveBindData(jsonObject, true);
            // The region field shows the display name from SSQXTEXT, while the id stays in
            // mDistrict.
            String ssqxtext = jsonObject.optString("SSQXTEXT");
            mRegion.setText(ssqxtext);

        } catch (JSONException e1) {
        }
        container.smoothScrollTo(0, 0);
        container.fullScroll(View.FOCUS_UP);

        try {
            Selector<Evidence> selector1 = DbHelper.getDao().selector(Evidence.class);
            selector1.where("RECORDID", "=", superviseRecord.getXh());
            final List<Evidence> evidenceList = selector1.findAll();
            if (evidenceList != null && evidenceList.size() > 0) {
                // Posted 300 ms later, after the 100 ms grid runnable has set the column width and
                // added the add tile, so thumbnails are inserted ahead of it at the right size.
                mEvidenceContainer.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        for (Evidence evidence : evidenceList) {
                            // Stored evidences take keys 0 to n−1 in query order. With two rows
                            // they get 0 and 1, and index becomes 3, so the next picked image is
                            // stored under 3 and keys keep ascending in insertion order.
                            mEvidences.put(mEvidences.size(), evidence);
                            addEvidenceItem(evidence);
                        }
                        //给index赋值，获取到的图片数加一
                        index = mEvidences.size() + 1;
                    }
                }, 300);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // The environment type spinner is usable only when the environment-problem answer is bound
        // as 1.
        if ("1".equals(mSfhjwt.getBindValue())) {
            mSpinnerEnvironmentType.setEnabled(true);
        } else {
            mSpinnerEnvironmentType.setEnabled(false);
        }
        // The task listener rebuilds the environment list from the chosen task, and its first
        // callback is skipped through isFirst.
        mSpinnerTaskType.setOnItemSelectedListener(new TaskItemSelectedListener());
        mSpinnerEnvironmentType.setOnItemSelectedListener(this);
    }

    /**
     * Loads the valid codes, ordered by ZXPRIORITY, once and sorts them by their first two
     * characters into lists for the pickers and into pwyzItems. The task spinner gets codes
     * starting with 10 and the information spinner those starting with 08. The environment spinner
     * is filled for the record's RWLX. With no codes nothing is set up, and a missing RWLX throws,
     * is caught and leaves the information spinner unfilled.
     */
    private void initSpinner() {
        SQLiteDao dao = null;
        try {
            dao = DbHelper.getDao();
            List<CommonCode> codes = dao.selector(CommonCode.class).where("SFYX", "=", "1").orderBy("ZXPRIORITY").findAll();
            if (codes != null && codes.size() > 0) {
                illegalItems = new ArrayList<String>();
                illegalValues = new ArrayList<String>();
                solutionItems = new ArrayList<String>();
                solutionValues = new ArrayList<String>();
                itemAndValues = new HashMap<Object, Object>();
                taskMap = new HashMap<String, String>();
                enVironmentItems = new ArrayList<String>();
                enVironmentValues = new ArrayList<String>();
                informationItems = new ArrayList<String>();
                informationValues = new ArrayList<String>();
                List<String> taskItems = new ArrayList<String>();
                List<String> taskValues = new ArrayList<String>();
                pwyzItems = new ArrayList<Pwyz>();
                Pwyz pwyz = new Pwyz();
                String content;
                for (int i = 0; i < codes.size(); ++i) {
                    CommonCode ce = codes.get(i);
                    String code = ce.getCode();
                    content = ce.getContent();
                    // The prefixes differ from one another, so each code lands in at most one
                    // group.
                    if (code.startsWith("02")) {
                        illegalItems.add(content);
                        illegalValues.add(code);
                    }
                    if (code.startsWith("03")) {
                        solutionItems.add(content);
                        solutionValues.add(code);
                    }
                    if (code.startsWith("07")) {
                        enVironmentItems.add(content);
                        enVironmentValues.add(code);
                        itemAndValues.put(code, content);
                    }
                    if (code.startsWith("08")) {
                        informationItems.add(content);
                        informationValues.add(code);
                    }
                    if (code.startsWith("10")) {
                        taskItems.add(content);
                        taskValues.add(code);
                        taskMap.put(content, code);
                    }
                    if (code.startsWith("04")) {
                        pwyz = new Pwyz();
                        pwyz.setDmzbh(code);
                        pwyz.setDmzmc(content);
                        // A code counts as preselected when the record's PWYZ string contains it
                        // as a substring, so a comma-joined PWYZ preselects every code listed in
                        // it.
                        if (superviseRecord.getPwyz() != null && superviseRecord.getPwyz().contains(code)) {
                            pwyz.setSelected(true);
                        }
                        pwyzItems.add(pwyz);
                    }
                }

                // setItemValues and bindAdapterData take parallel lists: position i shows
                // taskItems[i] and binds taskValues[i].
                mSpinnerTaskType.setItemValues(taskValues);
                mSpinnerTaskType.bindAdapterData(taskItems);
                String rwlx = jsonObject.getString("RWLX");
                // The radios are not bound yet at this point, so the enabled state set inside is
                // settled again in initData.
                initEnvionmentSpinner(rwlx);

                // 初始化情报来源
                mSpinnerInformation.setItemValues(informationValues);
                mSpinnerInformation.bindAdapterData(informationItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any change on the environment-problem group resets its type spinner to the first entry and
     * enables it only when the checked button's label is 是; changes on the other groups are
     * ignored here.
     */
    @Override
    public void onCheck(View checkView) {
        RadioElement viewParent = (RadioElement) checkView.getParent();
        String s = ((RadioButton) checkView).getText().toString();
        boolean de = "是".equals(s);
        switch (viewParent.getId()) {
            case R.id.is_exist_environment_problem:
                mSpinnerEnvironmentType.setSelection(0, true);
                mSpinnerEnvironmentType.setEnabled(de ? true : false);
                break;

            default:
                break;
        }
    }

    /**
     * Watcher that passes the ID field's whole text to matchEnterpriseRecord after each edit.
     */
    private TextWatcher mEditIDListener;

    /**
     * Routes clicks by view id; any other view is an evidence tile, where the last child of the
     * grid is the add tile and any earlier child previews the evidence at the same position.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location_address || v.getId() == R.id.indicator) {
            if (mNearbyWindow != null) {
                mNearbyWindow.showAsDropDown(mTxtAddress);
            }
        } else if (v.getId() == R.id.select_processor) {
            Intent intent = new Intent(this, SelectPersonActivity.class);
            startActivityForResult(intent, SELECTPERSONCODE);
        } else if (v.getId() == R.id.region) {
            Intent intent = new Intent(this, AreaSelectActivity.class);
            startActivityForResult(intent, SELECTAREAINFO);
        } else {
            int index = mEvidenceContainer.indexOfChild(v);
            // Example: with three thumbnails and the add tile, children 0 to 2 open a preview and
            // child 3 starts picking.
            if (index == mEvidenceContainer.getChildCount() - 1) {
                pickEvidence();
            } else {
                previewEvidence(index);
            }
        }
    }

    /**
     * Asks before removing the evidence at the long-pressed child's index; only thumbnails carry
     * this listener, so the add tile never reaches here. On confirm it deletes the compressed
     * file, removes the map entry and the view at the same index so their orders stay aligned, and
     * deletes the database row.
     */
    @Override
    public boolean onLongClick(final View v) {
        final int index = mEvidenceContainer.indexOfChild(v);
        MessageDialog dialog = new MessageDialog(SuperviseReviseActivity.this, "您是否要移除该证据？");
        dialog.setTitle("移除提示");
        dialog.show();
        dialog.setPositiveButton("移除", new BaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                Evidence evidence = mEvidences.valueAt(index);
                if (evidence != null) {
                    String compressPath = evidence.getCompressPath();
                    if (!TextUtils.isEmpty(compressPath)) {
                        FileUtils.deleteFiles(compressPath);
                    }
                    mEvidences.removeAt(index);
                    mEvidenceContainer.removeViewAt(index);
                    try {
                        DbHelper.getDao().delete(evidence);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same split as the grid: the position one past the last evidence is the add entry, so
        // with 3 evidences position 3 picks and positions 0 to 2 preview.
        if (position == mEvidences.size()) {
            pickEvidence();
        } else {
            previewEvidence(position);
        }
    }


    /**
     * 拾取证据
     */
    private void pickEvidence() {
        // Starts the image browser by a custom action; the chosen paths come back comma-separated
        // under IMAGE_PATH in onActivityResult.
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_BROWSER");
        intent.putExtra("RESULT_NUM", 10);
        intent.putExtra("bucketName", "Camera");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    /**
     * 预览证据
     */
    private void previewEvidence(final int position) {
        // Shows the compressed copy, not the original file; a null entry starts nothing.
        Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
        intent.putExtra("showType", 2);
        Evidence e = mEvidences.valueAt(position);
        if (e != null) {
            intent.putExtra("image_paths", e.getCompressPath());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECTPERSONCODE:
                if (resultCode == RESULT_OK) {
                    // Names are joined with a leading comma that is then stripped, so people A and
                    // B give A,B in the processor field.
                    String processor = "";
                    ArrayList<ZfryXx> ZfryXxs = data.getParcelableArrayListExtra("PERSON_RESULT");
                    for (ZfryXx zfryXx : ZfryXxs) {
                        processor += "," + zfryXx.getXm();
                    }
                    if (processor.startsWith(",")) {
                        processor = processor.substring(1);
                    }
                    editProcessor.setText(processor);
                }

                break;
            case REQUEST_IMAGE_PICK:
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringExtra("IMAGE_PATH").split(",");
                    for (final String p : paths) {
                        // Paths already held are skipped by exact local-path comparison, so
                        // picking the same photo twice adds only one tile.
                        if (!isEvidenceExist(p)) {
                            final Evidence e = new Evidence();
                            e.setEid(UUID.randomUUID().toString());
                            e.setName(FileUtils.parseFileName(p));
                            e.setLocalPath(p);
                            LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
                            // Each image gets its own single-thread executor. shutdown right after
                            // submitting still lets the one queued compression finish and then
                            // ends the thread, and the separate executors let several images
                            // compress at once.
                            ExecutorService exec = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, blockingQueue);
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    String date = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
                                    // The copy goes to the file root's compress folder as
                                    // timestamp_filename, so two picks of files with the same name
                                    // in different seconds do not overwrite each other.
                                    String targetPath = SystemConfig.getInstance().getFileRootPath() + "compress/" + date + "_" + FileUtils.parseFileName(e.getLocalPath());
                                    ImageHelper.scaleImage(e.getLocalPath(), 841, 841, targetPath);
                                    e.setCompressPath(targetPath);
                                    return null;
                                }


                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Runs on the main thread after compression and takes the next
                                    // key from the shared counter, so keys grow in completion
                                    // order, which is also the order the thumbnails are inserted.
                                    mEvidences.put(index++, e);
                                    addEvidenceItem(e);
                                }
                            }.executeOnExecutor(exec);
                            exec.shutdown();
                        }
                    }
                }
                break;
            case SELECTAREAINFO:
                if (resultCode == RESULT_OK && data != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) data
                            .getSerializableExtra("addressInfo");
                    // Names are concatenated without separators and missing parts are skipped, so
                    // a map holding only province and city names gives those two run together.
                    String areaName = "";
                    areaName += map.get("provName") == null ? "" : map.get(
                            "provName").toString();
                    areaName += map.get("cityName") == null ? "" : map.get(
                            "cityName").toString();
                    areaName += map.get("districtName") == null ? "" : map.get(
                            "districtName").toString();
                    mRegion.setText(areaName);
                    // The district id becomes mDistrict, which packRecord writes to SSQX on the
                    // next save or submit.
                    mDistrict = map.get("districtId").toString();

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear scan over the held evidences, comparing each local path with the given one.
     */
    private boolean isEvidenceExist(String path) {
        boolean exist = false;
        for (int i = 0; i < mEvidences.size(); ++i) {
            if (mEvidences.valueAt(i).getLocalPath().equals(path)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Looks up stored records whose WRYMC contains the keyword, newest XGSJ first, and shows them
     * under the name field. The keyword sits between % signs, so an empty keyword matches every
     * record.
     */
    private void matchLocalRecord(String keyword) {
        try {
            List<SuperviseRecord> matchRecords = DbHelper.getDao().selector(SuperviseRecord.class).where("WRYMC", "LIKE", "%" + keyword + "%").orderBy("XGSJ", true).findAll();
            tipForLocalRecord(matchRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is created once, sized from the name field's width at that moment, and gets new
     * content on each call; a null or empty list shows nothing and leaves an already open popup as
     * it is.
     */
    private void tipForLocalRecord(List<SuperviseRecord> matchRecords) {
        if (matchRecords != null && matchRecords.size() > 0) {
            int offsetX = DimensionUtils.dip2Px(this, 10);

            if (mDropdownWindow == null) {
                mDropdownWindow = new PopupWindow(this);
                mDropdownWindow.setOutsideTouchable(true);
                // Paired with the x offset of paddingLeft − 10dp when shown, so the popup runs
                // from 10dp left of the text start to the field's right edge.
                mDropdownWindow.setWidth(mEditName.getWidth() - mEditName.getPaddingLeft() + offsetX);
                mDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                Drawable bg = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
                mDropdownWindow.setBackgroundDrawable(bg);
            }

            LinearLayout parent = new LinearLayout(this);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setBackgroundColor(Color.parseColor("#DDDDDD"));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.setLayoutParams(lp);

            int dividerHeight = DimensionUtils.dip2Px(this, 10);
            int dividerHeight1 = DimensionUtils.dip2Px(this, 1);
            int index = 0;
            for (final SuperviseRecord sr : matchRecords) {
                TextView itemView = new TextView(this);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setTextColor(Color.parseColor("#666666"));
                itemView.setBackgroundColor(Color.WHITE);
                itemView.setSingleLine();
                itemView.setEllipsize(android.text.TextUtils.TruncateAt.END);
                itemView.setPadding(dividerHeight, dividerHeight, dividerHeight, dividerHeight);

                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first row has no top margin and later rows get 1dp, letting the grey parent
                // background show through as dividers.
                if (index > 0) {
                    ilp.topMargin = dividerHeight1;
                }
                itemView.setLayoutParams(ilp);
                itemView.setText(sr.getWrymc());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDropdownWindow.dismiss();

                        mEditName.removeTextChangedListener(mEditListener);// 禁用文本监听
                        // The chosen record's fields are bound over the whole form, not just the
                        // name.
                        JSONObject recordJson = BeanUtil.entitys2JsonObj(sr);
                        mViewBinder.recursiveBindData(recordJson, true);
                        mEditName.addTextChangedListener(mEditListener);
                    }
                });
                parent.addView(itemView);
                index++;
            }
            mDropdownWindow.setContentView(parent);
            mDropdownWindow.showAsDropDown(mEditName, mEditName.getPaddingLeft() - offsetX, 0);
        }
    }

    /**
     * Builds the nearby-records popup on the first call only: a title, a list of each item's title
     * and detail strings, and a close bar at the bottom. Later calls leave the existing window and
     * list unchanged. onClick shows it anchored under the address text.
     */
    private void showNearbyRecord(JSONArray items) {
        if (mNearbyWindow == null) {
            mNearbyWindow = new PopupWindow(this);
            mNearbyWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mNearbyWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mNearbyWindow.setOutsideTouchable(true);

            ColorDrawable bg = new ColorDrawable(Color.parseColor("#FFEDED"));
            mNearbyWindow.setBackgroundDrawable(bg);

            RelativeLayout parent = new RelativeLayout(this);
            ViewGroup.LayoutParams parentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.setLayoutParams(parentLp);

            TextView txtTip = new TextView(this);
            txtTip.setText("当前位置发现执法记录：");
            txtTip.setId(R.id.location_tip_title);
            RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            txtLp.leftMargin = DimensionUtils.dip2Px(this, 10);
            txtTip.setLayoutParams(txtLp);
            parent.addView(txtTip);

            TextView txtClose = new TextView(this);
            txtClose.setText("关闭");
            txtClose.setId(R.id.location_tip_close);
            txtClose.setGravity(Gravity.CENTER);

            txtClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtClose.setTextColor(Color.WHITE);

            txtClose.setBackgroundColor(getResources().getColor(R.color.theme_color));
            int dp10 = DimensionUtils.dip2Px(this, 10);
            txtClose.setPadding(dp10, dp10, dp10, dp10);
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            txtClose.setLayoutParams(closeLp);
            parent.addView(txtClose);
            txtClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mNearbyWindow.dismiss();
                }
            });

            ListView listView = new ListView(this);
            listView.setId(R.id.location_tip_list);
            listView.setDividerHeight(DimensionUtils.dip2Px(this, 1));

            RelativeLayout.LayoutParams listLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the list under the title so the title stays above the rows.
            listLp.addRule(RelativeLayout.BELOW, R.id.location_tip_title);
            listLp.addRule(RelativeLayout.ABOVE, 2);
            listView.setLayoutParams(listLp);

            final List<JSONObject> data = new ArrayList<JSONObject>();
            for (int i = 0; i < items.length(); ++i) {
                JSONObject json = items.optJSONObject(i);
                data.add(json);
            }

            UniversalAdapter<JSONObject> adapter = new UniversalAdapter<JSONObject>(this, data, R.layout.list_item_nearby) {
                @Override
                public void bindViewsData(int position, View convertView, JSONObject itemData) {

                    TextView txtTitle = ViewUtils.findViewAutoConvert(convertView, R.id.title);
                    TextView txtDistance = ViewUtils.findViewAutoConvert(convertView, R.id.distance);
                    txtTitle.setText(itemData.optString("title"));
                    txtDistance.setText(itemData.optString("detail"));
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mNearbyWindow.dismiss();

                    mEditName.removeTextChangedListener(mEditListener);// 禁用文本监听
                    // The tapped item's JSON is bound into the form with the name watcher detached
                    // while binding.
                    mViewBinder.recursiveBindData(data.get(position), true);
                    mEditName.addTextChangedListener(mEditListener);
                }
            });
            parent.addView(listView);

            mNearbyWindow.setContentView(parent);
        }
    }

    //匹配企业
    private void matchEnterpriseRecord(String keyword) {
        try {
            List<EnterpriseInfo> matchRecords = DbHelper.getDao().selector(EnterpriseInfo.class).where("WRYMC", "LIKE", "%" + keyword + "%").orderBy("XGSJ", true).findAll();
            tipForEnterpriseInfo(matchRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same popup layout and sizing as tipForLocalRecord, anchored under the ID field; choosing a
     * row puts the entry's WRYID into the ID field and its WRYMC into the name field.
     */
    private void tipForEnterpriseInfo(List<EnterpriseInfo> matchRecords) {
        if (matchRecords != null && matchRecords.size() > 0) {
            int offsetX = DimensionUtils.dip2Px(this, 10);
            if (mEnterDropdownWindow == null) {
                mEnterDropdownWindow = new PopupWindow(this);
                mEnterDropdownWindow.setOutsideTouchable(true);
                mEnterDropdownWindow.setWidth(mEditID.getWidth() - mEditID.getPaddingLeft() + offsetX);
                mEnterDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                Drawable bg = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
                mEnterDropdownWindow.setBackgroundDrawable(bg);
            }
            LinearLayout parent = new LinearLayout(this);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setBackgroundColor(Color.parseColor("#DDDDDD"));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.setLayoutParams(lp);
            int padding = DimensionUtils.dip2Px(this, 10);
            int dividerHeight = DimensionUtils.dip2Px(this, 1);
            int index = 0;
            for (final EnterpriseInfo info : matchRecords) {
                TextView itemView = new TextView(this);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setTextColor(Color.parseColor("#666666"));
                itemView.setBackgroundColor(Color.WHITE);
                itemView.setSingleLine();
                itemView.setEllipsize(android.text.TextUtils.TruncateAt.END);
                itemView.setPadding(padding, padding, padding, padding);

                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (index > 0) {
                    ilp.topMargin = dividerHeight;
                }
                itemView.setLayoutParams(ilp);
                itemView.setText(info.getWrymc());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEnterDropdownWindow.dismiss();
                        mEditID.removeTextChangedListener(mEditListener);// 禁用文本监听
                        String wryid = info.getWryid();
                        String wrymc = info.getWrymc();
                        mEditID.setText(wryid);
                        mEditName.setText(wrymc);
                        mEditID.addTextChangedListener(mEditListener);
                    }
                });
                parent.addView(itemView);
                index++;
            }
            mEnterDropdownWindow.setContentView(parent);
            mEnterDropdownWindow.showAsDropDown(mEditID, mEditID.getPaddingLeft() - offsetX, 0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String s = parent.getSelectedItem().toString();
        System.out.println(s);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rebuilds the environment spinner from codes whose FBH equals the given task code, so its
     * choices follow the task type; an empty task code or no match leaves it with no entries. The
     * local lists shadow the fields of the same names, and those fields are left unchanged. The
     * enabled state follows mSfhjwt, with 1 meaning enabled.
     */
    private void initEnvionmentSpinner(String bindValue) {
        List<String> enVironmentItems = new ArrayList<>();
        List<String> enVironmentValues = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(bindValue)) {
                List<CommonCode> codes = DbHelper.getDao().selector(CommonCode.class).where("SFYX", "=", "1").and("FBH", "=", bindValue).orderBy("ZXPRIORITY").findAll();
                if (codes != null && codes.size() > 0) {
                    for (CommonCode code : codes) {
                        enVironmentItems.add(code.getContent());
                        enVironmentValues.add(code.getCode());
                    }
                }
            }
            mSpinnerEnvironmentType.setItemValues(enVironmentValues);
            mSpinnerEnvironmentType.bindAdapterData(enVironmentItems);
            // 初始化环境卫生问题类型
            if ("1".equals(mSfhjwt.getBindValue())) {
                mSpinnerEnvironmentType.setEnabled(true);
            } else {
                mSpinnerEnvironmentType.setEnabled(false);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the first callback, which the spinner delivers for its initial selection, so the list
     * built in initSpinner for the record's RWLX is kept; later selections rebuild it from the
     * chosen task's bound value.
     */
    private class TaskItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isFirst) {
                isFirst = false;
            } else {
                String item = parent.getSelectedItem().toString();
                if (parent instanceof SpinnerElement) {
                    String bindValue = ((SpinnerElement) parent).getBindValue();
                    initEnvionmentSpinner(bindValue);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Wrapping grid that holds the evidence thumbnails followed by the add tile as its last child.
     */
    private AutoLineFeedLayout mEvidenceContainer;

    /**
     * Next key for a newly picked evidence; initData sets it to the stored count plus one, and
     * each finished compression takes it and increments it.
     */
    int index = 0;
}
