/*
 * Runs an on-site inspection form: it inflates one layout, maps its input views to JSON through
 * CustomViewBinder, and fills the spinners from the local CommonCode table. It takes a single
 * location fix and keeps photo evidence as compressed copies. The record can be uploaded with its
 * photos as a multipart request or saved to the local database. packRecord builds every record
 * from the bound views. When mExistRecord is set, packRecord keeps that record's key, creator and
 * creation time, so later saves update the same row. isDoSubmitted and isDoSaved decide whether
 * onPause caches the form and whether the back key asks before leaving. mEvidences and the
 * evidence container are kept in step: the add button stays the last child, so the container's
 * child positions match mEvidences.valueAt positions.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.EnterpriseInfo;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.Pwyz;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.bean.TimeRecord;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.fragment.PwyzDialogFragment;
import com.alrolix.supervise.gty.special.http.SuperviseResponseProcessor;
import com.alrolix.supervise.gty.special.login.LoginUser;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.net.UploadParams;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.alrolix.supervise.gty.special.view.RadioElement;
import com.alrolix.supervise.gty.special.view.SpinnerElement;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.db.SQLiteDao;
import com.szboanda.android.platform.dialog.BaseDialog;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.DateUtils;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.FileUtils;
import com.szboanda.android.platform.util.JsonUtils;
import com.szboanda.android.platform.util.LocationHelper;
import com.szboanda.android.platform.util.StringUtils;
import com.szboanda.android.platform.util.ViewUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.BindableTextView;
import com.szboanda.android.platform.view.CustomViewBinder;
import com.szboanda.android.platform.view.PropertyView;
import com.szboanda.android.platform.view.UniversalAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;

/**
 * 
 * 现场检查
 */
public class SuperviseActivity extends BaseActivity implements
		RadioElement.IOnCheckChangeListener, AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Menu item ids; onOptionsItemSelected compares the selected item against these two.
	 */
	private final int MENU_ID_SUBMIT = 31;
	private final int MENU_ID_SAVE = 47;
	/**
	 * Request code for AreaSelectActivity; onActivityResult reads addressInfo under it.
	 */
	private final static int SELECTAREAINFO=0x11f;
	
	/**
	 * Request code for the image browser; onActivityResult reads the comma-separated IMAGE_PATH
	 * extra under it.
	 */
	private final int REQUEST_IMAGE_PICK = 0x010f;

	/** 是否执行过提交操作，用于退出后缓存未提交的数据 */
	private boolean isDoSubmitted = false;
	/** 是否保存过，用于退出后缓存未提交的数据的判定 */
	private boolean isDoSaved = false;

	/** 绑定视图控件和JSON的映射 */
	private CustomViewBinder mViewBinder;

	/**
	 * Root of the inflated form; the binder walks this tree for recursiveFetchJson and
	 * recursiveBindData.
	 */
	private View mRootView;
	private EditText mEditName;
	private EditText mEditAddress;
	private TextView mEditID;
	private TextView mTxtAddress;
	private TextView mTxtJd;
	private TextView mTxtWd;
	/**
	 * The "problem found" radio; onCheck shows or hides the illegal-type and solution spinners
	 * from its answer.
	 */
	private RadioElement re;
	private RadioElement mSfslw;
	private RadioElement mSfhjwt;
	private AutoLineFeedLayout mEvidenceContainer;
	/**
	 * Set by isRecordEffective from the binder's required-field check and shown in a dialog when
	 * submit or save is refused.
	 */
	private String notEmptyMsg;

	/**
	 * Popup of local records that match the name; tipForLocalRecord creates it on first use and
	 * reuses it, and onKeyDown dismisses it before anything else.
	 */
	private PopupWindow mDropdownWindow;
	/**
	 * Popup of enterprises that match the ID field; tipForEnterpriseInfo creates it lazily in the
	 * same way.
	 */
	private PopupWindow mEnterDropdownWindow;
	private SpinnerElement mSpinnerTaskType;
	private SpinnerElement mSpinnerIllegalType;
	private SpinnerElement mSpinnerSolution;
	private SpinnerElement mSpinnerEnvironmentType;
	private SpinnerElement mSpinnerInformation;
	private BindableTextView mPwyz;

	/**
	 * Evidence keyed by the index counter. Keys only grow, so valueAt order is insertion order and
	 * matches the thumbnail order in mEvidenceContainer.
	 */
	private SparseArray<Evidence> mEvidences = null;
	/**
	 * Next key for mEvidences. onPostExecute increments it on the main thread, and it is never
	 * reset, so keys are not reused after a removal.
	 */
	int index;

	/**
	 * When non-null, packRecord copies its Xh, Cjr and Cjsj into each new pack, so saveOrUpdate
	 * rewrites the same row. submit, onPause and both buttons of tipForBindCache assign it.
	 */
	private SuperviseRecord mExistRecord;
	/**
	 * Last fix delivered to mPinListener; packRecord copies its latitude and longitude only when
	 * it is non-null.
	 */
	private BDLocation mPinnedLocation;
	private BindableTextView editProcessor;
	/**
	 * Thumbnails per row; it is used with the margin in the width formula in
	 * initEvidenceItemDimenDelay.
	 */
	private final int mEvidenceColumnCount = 4;
	/**
	 * Stays -1 until the delayed measurement runs. addEvidenceItem uses it as both width and
	 * height, and -1 equals MATCH_PARENT in ViewGroup.LayoutParams.
	 */
	private int mColumnWidth = -1;

	private int mEvidenceItemMargin = -1;
	/**
	 * Disabled while an upload runs; both submit callbacks enable it again.
	 */
	private MenuItem submitItem;
	/**
	 * Built once by showNearbyRecord and shown under the address when the address or indicator is
	 * tapped. It stays null until a nearby result arrives.
	 */
	private PopupWindow mNearbyWindow;
	private TextView mRegion;
	/**
	 * District id from the area picker; packRecord overrides the record's Ssqx only when this is
	 * non-empty.
	 */
	private String mDistrict;
	/**
	 * Taken in onCreate; packRecord uses it as the creation and start time, so both reflect when
	 * the form was opened.
	 */
	private Date mSuperviseStart = null;
	private BindableTextView mHjwtlx;
	private BindableTextView mXxly;
	/**
	 * Request code for SelectPersonActivity; onActivityResult joins the returned names into the
	 * processor field.
	 */
	public static final int SELECTPERSONCODE=47;

	  private PropertyView mJczmc;
	  
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating against a throwaway LinearLayout with attachToRoot false gives the XML root
		// real layout params without attaching it anywhere.
		mRootView = LayoutInflater.from(this).inflate(
				R.layout.activity_supervise, new LinearLayout(this), false);
		// The binder is created from the root view before anything is read from or bound to it;
		// later fetch and bind calls all go through this one instance.
		mViewBinder = new CustomViewBinder(mRootView);
		setContentView(mRootView);
		initActionBar("现场检查");
		re = findViewAutoConvert(R.id.is_exist_problem);
		mSfhjwt = findViewAutoConvert(R.id.is_exist_environment_problem);
		mSfslw = findViewAutoConvert(R.id.is_in_slw);
		// The activity handles checks from all three radios, but onCheck acts only on the problem
		// and environment-problem ids.
		re.setChangeListener(this);
		mSfhjwt.setChangeListener(this);
		mSfslw.setChangeListener(this);
		
		mSpinnerTaskType = findViewAutoConvert(R.id.task_type);
		mSpinnerIllegalType = findViewAutoConvert(R.id.inspect_illegal_type);
		mSpinnerSolution = findViewAutoConvert(R.id.inspect_solution);
		mSpinnerEnvironmentType = findViewAutoConvert(R.id.inspect_environment_type);
		mSpinnerInformation = findViewAutoConvert(R.id.inspect_information);
		// Task type has its own listener, which reloads the environment spinner from the chosen
		// task's code; the environment spinner reports to this activity's onItemSelected.
		mSpinnerTaskType.setOnItemSelectedListener(new TaskItemSelectedListener());
		mSpinnerEnvironmentType.setOnItemSelectedListener(this);
		mPwyz = findViewAutoConvert(R.id.inspect_pwyz);
		editProcessor = findViewAutoConvert(R.id.task_processor);
        findViewById(R.id.select_processor).setOnClickListener(this);
		mRegion = findViewAutoConvert(R.id.region);
		mRegion.setOnClickListener(this);
		mTxtAddress = findViewAutoConvert(R.id.location_address);
		mEditName = findViewAutoConvert(R.id.wrymc);
		mEditName.addTextChangedListener(mEditListener);

		mEditAddress = findViewAutoConvert(R.id.wrydz);
		mTxtJd = findViewAutoConvert(R.id.jd);
		mTxtWd = findViewAutoConvert(R.id.wd);
		mEditID = findViewAutoConvert(R.id.wrybh);
		mJczmc = findViewAutoConvert(R.id.jczmc);

		findViewById(R.id.no_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditID.setText("000000000000000000");
			}
		});
		findViewById(R.id.indicator).setOnClickListener(this);

		// Reads the code table synchronously, so the spinners hold their lists before the delayed
		// default binding in initDelay runs.
		initSpinner();
		mEvidences = new SparseArray<Evidence>();
		mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);
		// The thumbnail size needs the container's measured width, which is only known after
		// layout; the add button appears once this delayed step runs.
		initEvidenceItemDimenDelay();// 初始化证据相关尺寸
		// The start time is fixed when the form opens, not when it is saved or submitted.
		mSuperviseStart = new Date();
		getLocationPinner().setScanSpan(0);// 只获取1次的位置信息
		getLocationPinner().startLocation(mPinListener);

		/** 延迟执行 */
		initDelay();
	}

	private void initPwyz() {
		// Opens the pollutant picker with the current pwyzItems. On a non-empty selection it
		// clears every selected flag, marks the chosen items and writes their names, joined by
		// commas, into mPwyz.
		mPwyz.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The cast succeeds because pwyzItems is always an ArrayList, which is
				// Serializable.
				bundle.putSerializable("DATA", (Serializable) pwyzItems);
				PwyzDialogFragment pwyzDialogFragment = PwyzDialogFragment.newInstance(bundle);
				pwyzDialogFragment.setOnSelectedFinishListener(new PwyzDialogFragment.OnSelectedFinishListener() {
					@Override
					public void selectedFinish(List<Pwyz> selectPwyz) {
						// An empty or null selection returns early, so the previous selection and
						// text stay as they were.
						if (selectPwyz == null || selectPwyz.size() == 0) {
							return;
						}
						// Clearing every flag first makes the new selection replace the old one
						// instead of adding to it.
						for (int i=0; i<pwyzItems.size(); i++) {
							pwyzItems.get(i).setSelected(false);
						}
						String processer = "";
						for (Pwyz zfryXx : selectPwyz) {
							processer += "," + zfryXx.getDmzmc();
							// Each returned item has to be found in pwyzItems through Pwyz
							// equality; if indexOf returns -1, get(-1) throws.
							pwyzItems.get(pwyzItems.indexOf(zfryXx)).setSelected(true);
						}
						// Each name is prefixed with a comma, so the first one is stripped: A and
						// B give ",A,B", which becomes "A,B".
						if (processer.startsWith(",")) {
							processer = processer.substring(1);
						}
						mPwyz.setText(processer);
					}
				});
				pwyzDialogFragment.show(getFragmentManager(), "PWYZ");
			}
		});
	}

	/**
	 * initSpinner fills this from codes that start with 04 and replaces the list each time it
	 * runs.
	 */
	private List<Pwyz> pwyzItems = new ArrayList<Pwyz>();

	private void initDelay() {
		Handler h = new Handler();
		// Runs on the main looper 100 ms after onCreate, after the spinners have been filled.
		// getLoginedUser is assumed to return a logged-in user.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				LoginUser loginedUser = SystemConfig.getInstance().getLoginedUser();
				editProcessor.setText(loginedUser.getName());// 执法人员名称
				mJczmc.setText(loginedUser.getJczmc());
				// Defaults of "0" for the three radio-backed fields. The binder matches these keys
				// to its bound views and applies them through recursiveBindData.
				JSONObject defaultData = new JSONObject();
				JsonUtils.put(defaultData, "SFCZHJWT", "0");// 是否存在环境问题
				JsonUtils.put(defaultData, "SFZSLWMDN", "0");
				JsonUtils.put(defaultData, "SFSCSYZ", "0");
				mViewBinder.recursiveBindData(defaultData, true);
			}
		}, 100);
	}

	private void initEvidenceItemDimenDelay() {
		// Posted on the container with a 300 ms delay so getMeasuredWidth returns a laid-out width
		// instead of 0.
		mEvidenceContainer.postDelayed(new Runnable() {

			@Override
			public void run() {
				mEvidenceItemMargin = DimensionUtils.dip2Px(getApplication(), 10);
				mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
				mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);
				// 计算每个证据的宽高
				int cw = mEvidenceContainer.getMeasuredWidth();
				// Subtracts the three inner gaps and twice the left padding, which assumes the
				// padding is symmetric. For example, width 1080, margin 30 and padding 15 give
				// (1080 - 90 - 30) / 4 = 240 px per square.
				mColumnWidth = (cw - mEvidenceItemMargin * (mEvidenceColumnCount - 1)
						- mEvidenceContainer.getPaddingLeft() * 2)
						/ mEvidenceColumnCount;
				// 追加证据添加按钮
				addEvidenceItem(null);
			}
		}, 300);
	}

	/**
	 * 增加一个证据展示,证据为空时表示添加证据的按钮
	 * 
	 * @param e
	 */
	private void addEvidenceItem(Evidence e) {
		// Builds a square item of mColumnWidth; every item reports clicks to onClick, which tells
		// them apart by their position in the container.
		ImageView itemView = new ImageView(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
		itemView.setLayoutParams(lp);
		itemView.setOnClickListener(this);
		// A null argument means the add button, which is appended at the end and gets no
		// long-click handler, so it cannot be removed.
		if (e == null) {
			itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			itemView.setImageResource(R.drawable.icon_photo_add);
			mEvidenceContainer.addView(itemView);
		} else {
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			itemView.setOnLongClickListener(this);
			// Inserted just before the last child, which keeps the add button last. Child index i
			// then shows mEvidences.valueAt(i), the rule that onClick, onLongClick and
			// previewEvidence rely on.
			mEvidenceContainer.addView(itemView, mEvidenceContainer.getChildCount() - 1);
			ImageHelper.load(itemView, e.getLocalPath());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Submit gets order 1 and save has no explicit order; both always show as action icons.
		menu.add(Menu.NONE, MENU_ID_SUBMIT, 1, "提交");
		submitItem = menu.findItem(MENU_ID_SUBMIT);
		submitItem.setIcon(R.drawable.record_submit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, "保存");
		menu.findItem(MENU_ID_SAVE).setIcon(R.drawable.record_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to consumed; only items other than submit and save are passed to the
		// superclass.
		boolean res = true;
		/* 提交 */
		if (MENU_ID_SUBMIT == item.getItemId()) {
			// Both actions first run the required-field check. On failure the dialog shows the
			// message it produced and no flag changes.
			if (isRecordEffective()) {
				// Set before the upload result is known, so onPause stops auto-caching even if the
				// request fails; submit's callbacks store the record locally in both outcomes.
				isDoSubmitted = true;
				submit();
			} else {
				MessageDialog dialog = new MessageDialog(SuperviseActivity.this, notEmptyMsg);
				dialog.show();
			}
		/* 保存 */
		} else if (MENU_ID_SAVE == item.getItemId()) {
			if (isRecordEffective()) {
				isDoSaved = true;
				SuperviseRecord record = packRecord();
				// Offline saves are stored as unsubmitted and keep the region text, so the local
				// record can show the area without a lookup.
				record.setSubmitted(false);
				record.setSsqxText(mRegion.getText().toString());
				System.out.println(record.toString());
				saveRecordOffline(record);
			} else {
				MessageDialog dialog = new MessageDialog(SuperviseActivity.this, notEmptyMsg);
				dialog.show();
			}
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	private SuperviseRecord packLocalRecord() {
		// Packs the record, then adds display texts resolved from the local code table so the
		// stored record carries names as well as codes.
		SuperviseRecord superviseRecord = packRecord();
		StringBuilder pwyzStr = getPwyzText(superviseRecord);
		superviseRecord.setPwyzText(pwyzStr.toString());
		// Only "1" maps to 是; any other value, including null, maps to 否.
		superviseRecord.setSffxwtText("1".equals(superviseRecord.getIsExistProblem())?"是":"否");
		// 提交前，把外键对应的名称传递到本地
		if ("1".equals(superviseRecord.getIsExistProblem())) {
			String wtlxText = getText(superviseRecord.getIllegalType());
			superviseRecord.setWtlxText(wtlxText);
			String solution = getText(superviseRecord.getSolution());
			superviseRecord.setClfsText(solution);
		}
		superviseRecord.setSfhjwtText("1".equals(superviseRecord.getIsHjwt())?"是":"否");
		if ("1".equals(superviseRecord.getIsHjwt())) {
			String hjwtlxText = getText(superviseRecord.getHjwtlx());
			String xxlyText = getText(superviseRecord.getXxly());
			superviseRecord.setHjwtlxText(hjwtlxText);
			superviseRecord.setXxlyText(xxlyText);
		}

		superviseRecord.setSfslwText("1".equals(superviseRecord.getIsSlw())?"是":"否");
		return superviseRecord;
	}

	private String getText(String illegalType) {
		// Returns "" for a null code or on DbException; no other exception is caught here.
		String content = "";
		if(illegalType!=null) {
			try {
				// Looks up the first CommonCode whose DMZBH equals the given code and returns its
				// content.
				Selector<CommonCode> selector = DbHelper.getDao().selector(CommonCode.class);
				selector.where("DMZBH", "=", illegalType);
				CommonCode first = selector.findFirst();
				content = first.getContent();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	@NonNull
	private StringBuilder getPwyzText(SuperviseRecord superviseRecord) {
		// Splits the stored comma-separated codes and builds one IN list. "A,B" gives IN
		// ('A','B'), and an empty string gives IN ('').
		String[] pwyzs = superviseRecord.getPwyz().split(",");
		StringBuilder sqlStr = new StringBuilder("SELECT DMZBH, DMNR FROM T_ZFPT_GGDMZ WHERE DMZBH IN (");
		StringBuilder pwyzStr = new StringBuilder();
		for(int i=0; i<pwyzs.length; i++){
			// 转义单引号，防止拼接SQL被注入
			String escaped = pwyzs[i].replace("'", "''");
			// Every element except the last ends with a comma, and the last one closes the
			// parenthesis.
			if(i!=pwyzs.length-1){
				sqlStr.append("'"+escaped+"',");
			}else{
				sqlStr.append("'"+escaped+"')");
			}
		}
		try {
			Cursor cursor = DbHelper.getDao().execQuery(sqlStr.toString());
			if(cursor!=null&&cursor.getCount()>0){
				// Appends each DMNR value followed by a comma, so the result ends with a trailing
				// comma: two rows give "X,Y,". The query has no ORDER BY, so the order follows the
				// cursor.
				while(cursor.moveToNext()){
					pwyzStr.append(cursor.getString(cursor.getColumnIndex("DMNR"))+",");
				}
			}
			// The cursor is closed whether or not it had rows; a DbException skips the close and
			// leaves pwyzStr empty.
			if (cursor != null) {
				cursor.close();
			}
		} catch (DbException e2) {
			e2.printStackTrace();
		}
		return pwyzStr;
	}

	/**
	 * 记录值打包成实体
	 * 
	 * @return
	 */
	private SuperviseRecord packRecord() {
		JSONObject formData = new JSONObject();
		// Every bound view writes its value into formData, which is then converted into a
		// SuperviseRecord by field name.
		mViewBinder.recursiveFetchJson(formData);
		SuperviseRecord record = BeanUtil.convertJsonStr2Entity(formData.toString(),
				SuperviseRecord.class);
		/** 更新主记录字段 **/
		String prefix = DateUtils.formatDate(new Date(), "yyyyMMddhhmmss");
		String recordID = prefix + UUID.randomUUID().toString();
		record.setXh(recordID);
		// Creation and start come from mSuperviseStart, while modification and end use the current
		// time, so the two pairs differ by how long the form was open.
		String dateStrStart = DateUtils.formatDate(mSuperviseStart, "yyyy-MM-dd HH:mm:ss");
		String dateStrEnd = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
		record.setCjr(yhid);
		record.setXgr(yhid);
		record.setActor(yhid);
		record.setCjsj(dateStrStart);
		record.setXgsj(dateStrEnd);
		record.setKssj(dateStrStart);
		record.setJssj(dateStrEnd);
		if (!TextUtils.isEmpty(mDistrict)) {
			record.setSsqx(mDistrict);
		}
		// 地址信息
		if (mPinnedLocation != null) {
			record.setLatitude("" + mPinnedLocation.getLatitude());
			record.setLongitude("" + mPinnedLocation.getLongitude());
		}
		// Reusing the existing key, creator and creation time turns later saves of this form into
		// updates of one row instead of new rows.
		if (mExistRecord != null) {
			record.setXh(mExistRecord.getXh());
			record.setCjr(mExistRecord.getCjr());
			record.setCjsj(mExistRecord.getCjsj());
		}
		// Links the record to the first TimeRecord whose IS_FINISH is "0"; if none exists or the
		// query fails, no link is set.
		try {
			TimeRecord tr = DbHelper.getDao().selector(TimeRecord.class)
										 .where("IS_FINISH", "=", "0").findFirst();
			if (tr != null) {
				record.setTimeRecordId(tr.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(record);
		record.toString();
		return record;
	}

	/**
	 * 提交
	 */
	private void submit() {
		// Disabling submit stops a second upload while this one runs.
		submitItem.setEnabled(false);
		//1.提交记录数据
		final SuperviseRecord record = packRecord();
		// Stored before the upload, so later packs in this activity reuse this record's key
		// whatever the upload result.
		mExistRecord = record;
		JSONObject submitRecord = BeanUtil.entitys2JsonObj(record);// 打包记录
		UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJC_ZX);
		params.addFormData("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addFormData("data", submitRecord.toString());
		Log.d("upload---", submitRecord.toString());
		//2.提交附件信息
		if (mEvidences.size() > 0) {
			for (int i = 0; i < mEvidences.size(); i++) {
				Evidence e = mEvidences.valueAt(i);
				String compressPath = e.getCompressPath();
				File file = new File(compressPath);
				if (!TextUtils.isEmpty(compressPath) && file.exists() && file.isFile()) {
					String fn = StringUtils.parseFileName(compressPath);
					params.addBodyParameter(fn, file, "application/octet-stream");
				}
			}
		}

		HttpTask submitTask = new HttpTask(SuperviseActivity.this, "正在提交...");
		// Uploads with photos can take a while, so the timeout is raised to 60 seconds.
		submitTask.setTimeOut(60 * 1000);
		submitTask.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
			@Override
			public void onSuccessTyped(JSONObject response) {
				// Only a result of "1" counts as success; the success dialog closes the activity
				// when its button is tapped.
				if("1".equals(response.optString("result"))){
					record.setSubmitted(true);
					MessageDialog dialog = new MessageDialog(SuperviseActivity.this, "提交成功");
					dialog.show();
					dialog.setNegativeButton("确定", new BaseDialog.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog, View v) {
							finish();
						}
					});
				} else {
				    new MessageDialog(SuperviseActivity.this, "提交失败").show();
				}
				// The record is stored locally after every response, with the submitted flag set
				// only on success.
				saveRecordLocal(record);
				/** 提交成功后，删除所有的压缩文件 **/
				if ("1".equals(response.optString("result")) && mEvidences != null && mEvidences.size() > 0) {
					for (int i = 0; i < mEvidences.size(); i++) {
						Evidence e = mEvidences.valueAt(i);
						if (!TextUtils.isEmpty(e.getCompressPath())) {
							FileUtils.deleteFiles(e.getCompressPath());
						}
					}
				}
				submitItem.setEnabled(true);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				ex.printStackTrace();
				// On a transport error the record is stored without setting the submitted flag,
				// and submit is enabled again.
				saveRecordLocal(record);
				submitItem.setEnabled(true);
			}
		});
	}

	/**
	 * 查找一条未完成的记录
	 * 
	 * @return
	 */
	private SuperviseRecord findCacheRecord() {
		SuperviseRecord record = null;
		try {
			SQLiteDao dao = DbHelper.getDao();
			// Returns null if the table does not exist yet or the query throws.
			if (dao.isTableExist(SuperviseRecord.class)) {
				String todayStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
				// Picks today's records whose name is not empty and not submitted, matching xgsj
				// by the prefix yyyy-MM-dd%. The descending sort on xgsj makes findFirst return
				// the most recently modified one.
				record = dao.selector(SuperviseRecord.class).where("xgsj", "LIKE", todayStr + "%").and("wrymc", "!=", "")
						.and("is_submit", "=", "0").orderBy("xgsj", true).findFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * 离线保存
	 * 
	 * @param record
	 */
	private void saveRecordOffline(SuperviseRecord record) {
		// The dialog's button finishes the activity for both the success and the failure message.
		MessageDialog dialog = new MessageDialog(SuperviseActivity.this);
		dialog.setNegativeButton("确定", new BaseDialog.OnDialogButtonClickListener() {

			@Override
			public void onClick(Dialog dialog, View v) {
				finish();
			}
		});
		try {
			// Saves the record first, then tags each evidence with the record's key and saves it.
			// An exception partway leaves the items saved so far in place.
			DbHelper.getDao().saveOrUpdate(record);
			for (int i = 0; i < mEvidences.size(); i++) {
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
	 * 提交后本地保存
	 * 
	 * @param record
	 */
	private void saveRecordLocal(SuperviseRecord record) {
		try {
			// Stores only the record, not the evidence; failures are printed and ignored.
			DbHelper.getDao().saveOrUpdate(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未完成任务与指定对象绑定退出提示
	 * 
	 * @return
	 */
	private boolean tipForExit() {
		// Returns true when it showed a prompt, which tells onKeyDown to consume the back key. A
		// form that was already submitted or saved returns false and leaves at once.
		boolean res = false;
		if (!isDoSubmitted && !isDoSaved) {
			res = true;
			MessageDialog dialog = new MessageDialog(SuperviseActivity.this, "数据未保存或提交，是否确定退出？");
			dialog.show();
			dialog.setPositiveButton("退出", new BaseDialog.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog, View v) {
					SuperviseActivity.this.finish();
				}
			});
		}
		return res;
	}

	/**
	 * 绑定缓存记录提示
	 */
	private void tipForBindCache() {
		// Offers to resume the newest unfinished record from today; nothing is shown when none
		// exists.
		final SuperviseRecord cacheRecord = findCacheRecord();
		if (cacheRecord != null) {
			String msg = "检测到您对[" + cacheRecord.getWrymc() + "]的检查未提交，是否继续检查？";
			MessageDialog dialog = new MessageDialog(SuperviseActivity.this, msg);
			dialog.show();
			dialog.setPositiveButton("继续", new BaseDialog.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog, View v) {
					// Resuming sets mExistRecord so later saves update the cached row. The name
					// watcher is detached while the record's JSON is bound into the views.
					mExistRecord = cacheRecord;
					mEditName.removeTextChangedListener(mEditListener);
					JSONObject recordJson = BeanUtil.entitys2JsonObj(cacheRecord);
					mViewBinder.recursiveBindData(recordJson, true);
					mEditName.addTextChangedListener(mEditListener);
				}
			});
			dialog.setNegativeButton("取消", new BaseDialog.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog, View v) {
					try {
						// Declining deletes the cached row but still assigns mExistRecord, so a
						// later pack reuses that deleted row's key, creator and creation time.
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
	 * 本记录是否有效
	 * 
	 * @return
	 */
	private boolean isRecordEffective() {
		/** 检查必填项 */
		JSONObject json = new JSONObject();
		// The fetched JSON is thrown away; the call is made for its side effect, which fills the
		// binder's required-field message. An empty message means the record is valid.
		mViewBinder.recursiveFetchJson(json);
		notEmptyMsg = mViewBinder.getNotEmptyMsg();
		return TextUtils.isEmpty(notEmptyMsg);
	}

	@Override
	protected void onPause() {
		// Caches the form whenever the activity pauses while it is valid and not yet submitted or
		// saved. mExistRecord keeps later pauses on the same row: a first pause creates key K, and
		// a second pause updates K.
		super.onPause();
		/** 未提交任务时退出保存 */
		if (!isDoSubmitted && isRecordEffective()
				&& !isDoSaved) {
			SuperviseRecord cacheRecord = packRecord();
			mExistRecord = cacheRecord;
			saveRecordLocal(cacheRecord);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup first: the name dropdown, then the nearby window. An invalid
		// form leaves without a prompt; a valid, unsaved form shows the exit prompt and consumes
		// the key.
		boolean res = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mDropdownWindow != null && mDropdownWindow.isShowing()) {
				mDropdownWindow.dismiss();
			} else if (mNearbyWindow != null && mNearbyWindow.isShowing()) {
				mNearbyWindow.dismiss();
			} else if (!isRecordEffective() || !tipForExit()) {
				res = super.onKeyDown(keyCode, event);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Parallel lists of task codes and their labels for the task-type spinner.
	 */
	private List<String> taskValues;
	private List<String> taskItems;
	/**
	 * Code to label map for environment codes that start with 07.
	 */
	private HashMap<String,String>  itemAndValues;
	/**
	 * Label to code map for task codes that start with 10.
	 */
	private HashMap<String, String> taskMap;

	private void initSpinner() {
		try {
			// Loads every valid code ordered by ZXPRIORITY. If the table is empty or the query
			// throws, the spinners stay unbound and these fields keep their previous values.
			List<CommonCode> codes = DbHelper.getDao()
											 .selector(CommonCode.class)
											 .where("SFYX", "=", "1")
											 .orderBy("ZXPRIORITY").findAll();
			if (codes != null && codes.size() > 0) {
				List<String> illegalItems = new ArrayList<String>();
				List<String> illegalValues = new ArrayList<String>();
				List<String> solutionItems = new ArrayList<String>();
				List<String> solutionValues = new ArrayList<String>();
				List<String> enVironmentItems = new ArrayList<String>();
				List<String> enVironmentValues = new ArrayList<String>();
				List<String> informationItems = new ArrayList<String>();
				List<String> informationValues = new ArrayList<String>();
				itemAndValues =new HashMap<String,String>();
				taskMap = new HashMap<String,String>();
				taskItems= new ArrayList<String>();
				taskValues = new ArrayList<String>();
				//排污因子
			    pwyzItems = new ArrayList<Pwyz>();
				Pwyz ps = new Pwyz();
				for (int i = 0; i < codes.size(); i++) {
					CommonCode ce = codes.get(i);
					String code = ce.getCode();
					String content = ce.getContent();
					// Codes are grouped by their two-character prefix. Because the query sorts by
					// ZXPRIORITY, each list keeps that order. The environment spinner is filled
					// later from the selected task.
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
						Pwyz pwyz = new Pwyz();
						pwyz.setDmzbh(code);
						pwyz.setDmzmc(content);
						pwyzItems.add(pwyz);
					}
				}
				// Each spinner gets the code list and then the parallel label list, so the entry
				// at position i shows label i and stands for code i.
				mSpinnerTaskType.setItemValues(taskValues);
				mSpinnerTaskType.bindAdapterData(taskItems);
				mSpinnerIllegalType.setItemValues(illegalValues);
				mSpinnerIllegalType.bindAdapterData(illegalItems);
				mSpinnerSolution.setItemValues(solutionValues);
				mSpinnerSolution.bindAdapterData(solutionItems);
				mSpinnerInformation.setItemValues(informationValues);
				mSpinnerInformation.bindAdapterData(informationItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheck(View checkView) {
		// The checked view is a RadioButton whose parent is the RadioElement, so the parent's id
		// tells which question changed. The label 是 means yes.
		RadioElement viewParent = (RadioElement) checkView.getParent();
		String text = ((RadioButton) checkView).getText().toString();
		boolean visible = "是".equals(text);
		switch (viewParent.getId()) {
		case R.id.is_exist_environment_problem:
			// The environment spinner is enabled only for yes and is reset to its first entry on
			// every change.
			mSpinnerEnvironmentType.setEnabled(visible);
			mSpinnerEnvironmentType.setSelection(0);
			break;
		case R.id.is_exist_problem:
			// Problem details are shown only for yes; the reset to the first entry happens only
			// when they become visible.
			mSpinnerIllegalType.setVisibility(visible ? View.VISIBLE : View.GONE);
			mSpinnerSolution.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (visible) {
				mSpinnerIllegalType.setSelection(0);
				mSpinnerSolution.setSelection(0);
			}
			break;
		default:
			break;
		}
	}

	private LocationHelper.PinLocationListener mPinListener = new LocationHelper.PinLocationListener() {
		@Override
		public void onSucess(BDLocation location) {
			// Stores the fix and shows its address and coordinates. The editable address is filled
			// only when it is empty, so typed text is not overwritten. Failures are ignored.
			if (location != null) {
				mPinnedLocation = location;
				/** 获取地址和经纬度 */
				String address = location.getAddrStr();
				double jd = location.getLongitude();
				double wd = location.getLatitude();
				if (!TextUtils.isEmpty(address)) {
					mTxtAddress.setText(address);
					if (TextUtils.isEmpty(mEditAddress.getText())) {
						mEditAddress.setText(address);
					}
				}
				mTxtJd.setText(String.valueOf(jd));
				mTxtWd.setText(String.valueOf(wd));
			}

		}

		@Override
		public void onFailure(int errorCode) {
		}
	};

	private void queryNearbyRecord(BDLocation location) {
		// Sends the user id and coordinates. A result of "1" with a non-empty data array shows the
		// indicator and builds the nearby window; any other result hides the indicator.
		InvokeParams params = new InvokeParams(ServiceType.QUERY_WRY_SITES_DATA_ZX);
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addQueryStringParameter("jd", "" + location.getLongitude());
		params.addQueryStringParameter("wd", "" + location.getLatitude());
		HttpTask task = new HttpTask(SuperviseActivity.this);
		task.executePost(params, false, new SuperviseResponseProcessor<JSONObject>() {
			@Override
			public void onSuccessTyped(JSONObject response) {
				if (response != null) {
					if ("1".equals(response.optString("result"))) {
						JSONArray itemArray = response.optJSONArray("data");
						if (itemArray != null && itemArray.length() > 0) {
							findViewById(R.id.indicator).setVisibility(View.VISIBLE);
							/** 有记录时显示界面 */
							showNearbyRecord(itemArray);
						} else {
							findViewById(R.id.indicator).setVisibility(View.GONE);
						}
					} else {
						findViewById(R.id.indicator).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				ex.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 点击地图按钮时 ，弹出提取到的 地址坐标信息
		if (v.getId() == R.id.location_address || v.getId() == R.id.indicator) {
			if (mNearbyWindow != null) {
				mNearbyWindow.showAsDropDown(mTxtAddress);
			}
		}else if (v.getId()==R.id.select_processor){
			Intent intent = new Intent(this,SelectPersonActivity.class);
			startActivityForResult(intent, SELECTPERSONCODE);
		}else if(v.getId() == R.id.region) {
			Intent intent = new Intent(this,AreaSelectActivity.class);
			startActivityForResult(intent,SELECTAREAINFO);
		} else {
			// Any click that matches no id comes from an evidence item. The last child is the add
			// button, and any other position opens the preview for the evidence at that same
			// index.
			int index = mEvidenceContainer.indexOfChild(v);
			if (index == mEvidenceContainer.getChildCount() - 1) {
				pickEvidence();// 选择图片
			} else {
				previewEvidence(index);// 预览证据
			}
		}
	}

	/* 长按删除证据 */
	@Override
	public boolean onLongClick(final View v) {
		// Only thumbnails have this listener, so the index always refers to real evidence. It is
		// captured when the long-click happens.
		final int index = mEvidenceContainer.indexOfChild(v);
		MessageDialog dialog = new MessageDialog(SuperviseActivity.this, "您是否要移除该证据？");
		dialog.setTitle("移除提示");
		dialog.show();
		dialog.setPositiveButton("移除", new BaseDialog.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog, View btnView) {
				// 移除证据并删除对应的压缩文件
				Evidence evidence = mEvidences.valueAt(index);
				if (evidence != null) {
					String compressPath = evidence.getCompressPath();
					if (!TextUtils.isEmpty(compressPath)) {
						FileUtils.deleteFiles(compressPath);
					}
					mEvidences.removeAt(index);
					mEvidenceContainer.removeViewAt(index);
				}
			}
		});
		return true;
	}

	/**
	 * 图片items单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position equal to the evidence count is the slot after all evidence, which is treated as
		// the add button.
		if (position == mEvidences.size()) {
			pickEvidence();// 选择图片
		} else {
			previewEvidence(position);// 预览证据
		}
	}

	/**
	 * 选取照片
	 */
	private void pickEvidence() {
		// Starts the image browser through an implicit action. The chosen paths come back under
		// REQUEST_IMAGE_PICK as one comma-separated IMAGE_PATH string.
		Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_BROWSER");
		intent.putExtra("RESULT_NUM", 10);
		intent.putExtra("bucketName", "Camera");// 使用file['bucketName':name]传入文件夹名称
		startActivityForResult(intent, REQUEST_IMAGE_PICK);
	}

	/**
	 * 预览证据
	 * 
	 * @param position
	 */
	private void previewEvidence(int position) {
		Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
		intent.putExtra("showType", 2);
		// Previews the compressed copy, not the original; nothing happens when no evidence is
		// stored at that position.
		Evidence e = mEvidences.valueAt(position);
		if (e != null) {
			intent.putExtra("image_paths", e.getCompressPath());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case SELECTPERSONCODE:
			// 选人
			if (resultCode == RESULT_OK) {
				String processer = "";
				ArrayList<ZfryXx> ZfryXxs = data.getParcelableArrayListExtra("PERSON_RESULT");
				for (ZfryXx zfryXx : ZfryXxs) {
					processer += "," + zfryXx.getXm();
				}
				if (processer.startsWith(",")) {
					processer = processer.substring(1);
				}
				editProcessor.setText(processer);
			}
			break;
		case SELECTAREAINFO:
			if(resultCode == RESULT_OK) {
				if(data != null){
					Map mapData =(Map) data.getSerializableExtra("addressInfo");
					// Joins province, city and district names with no separator and skips missing
					// parts. districtId has to be present, since toString is called on it
					// directly.
					String areaName = "";
					areaName = areaName + (mapData.get("provName") == null ? "" : mapData.get("provName").toString());
					areaName = areaName + (mapData.get("cityName") == null ? "" : mapData.get("cityName").toString());
					areaName = areaName + (mapData.get("districtName") == null ? "" : mapData.get("districtName").toString());
					mRegion.setText(areaName);
					mDistrict=mapData.get("districtId").toString();
				}
			}
			break;
		case REQUEST_IMAGE_PICK:
			if (RESULT_OK == resultCode) {
				String imgPaths = data.getStringExtra("IMAGE_PATH");
				// Each path that is not already in mEvidences gets a new Evidence with a random
				// id, and its compression starts on a single-thread executor of its own.
				String[] paths = imgPaths.split(",");
				for (final String p : paths) {
					//处理已选择相同照片的判定(由于耗时操作放到单独进程,导致不能在此处判断是否注册相同路径,只能进行该次选择中的检查.)
					if (isEvidenceExist(p)) {
						continue;
					}
					final Evidence e = new Evidence();
					e.setEid(UUID.randomUUID().toString());
					e.setName(FileUtils.parseFileName(p));
					e.setLocalPath(p);
					LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
					// One executor per photo lets the compressions run in parallel. shutdown lets
					// the queued task finish and then ends the thread.
					ExecutorService exec = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, blockingQueue);
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							String date = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
							// The compressed copy goes under the file root's compress folder,
							// named with a second-resolution timestamp and the original file name.
							String targetPath = SystemConfig.getInstance().getFileRootPath() + "compress/" + date + "_"
									+ FileUtils.parseFileName(e.getLocalPath());
							// Scales the original within 841 by 841 into targetPath on the
							// background thread, then records that path on the evidence.
							ImageHelper.scaleImage(e.getLocalPath(), 841, 841, targetPath);
							e.setCompressPath(targetPath);
							return null;
						};

						// Runs on the main thread, so the counter and the views change on one
						// thread only. Photos are added in the order their compression finishes,
						// which can differ from the order they were picked.
						protected void onPostExecute(Void aVoid) {
							// 展示面板
							mEvidences.put(index++, e);
							addEvidenceItem(e);
						};
					}.executeOnExecutor(exec);
					exec.shutdown();
				}
			}
			break;
		}
		// The superclass gets every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isEvidenceExist(String path) {
		boolean res = false;
		for (int i = 0; i < mEvidences.size(); i++) {
			Evidence e = mEvidences.valueAt(i);
			// Compares against the original local path, so the same photo picked again is skipped
			// even though its compressed name would differ.
			if (e.getLocalPath().equals(path)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * 按名称进行本地搜索记录
	 * 
	 * @param keyword
	 */
	private void matchLocalRecord(String keyword) {
		try {
			// The keyword is wrapped in % and inserted unescaped, so a % or _ typed by the user
			// also acts as a wildcard. Matches are sorted by XGSJ descending.
			List<SuperviseRecord> matchRecords = DbHelper.getDao()
														.selector(SuperviseRecord.class)
														.where("WRYMC", "LIKE", "%" + keyword + "%")
														.orderBy("XGSJ", true)
														.findAll();
			tipForLocalRecord(matchRecords);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地记录匹配提示
	 * 
	 * @param matchRecords
	 */
	private void tipForLocalRecord(List<SuperviseRecord> matchRecords) {
		if (matchRecords != null && matchRecords.size() > 0) {
			int offsetX = DimensionUtils.dip2Px(SuperviseActivity.this, 10);
			// The width is taken from the name field the first time only. The list content is
			// rebuilt on every call.
			if (mDropdownWindow == null) {
				mDropdownWindow = new PopupWindow(SuperviseActivity.this);
				mDropdownWindow.setOutsideTouchable(true);
				mDropdownWindow.setWidth(mEditName.getWidth() - mEditName.getPaddingLeft() + offsetX);
				mDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				Drawable bg = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
				mDropdownWindow.setBackgroundDrawable(bg);
			}
			LinearLayout parent = new LinearLayout(SuperviseActivity.this);
			parent.setOrientation(LinearLayout.VERTICAL);
			parent.setBackgroundColor(Color.parseColor("#DDDDDD"));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parent.setLayoutParams(lp);
			int padding = DimensionUtils.dip2Px(SuperviseActivity.this, 10);
			int dividerHeight = DimensionUtils.dip2Px(SuperviseActivity.this, 1);
			int i = 0;
			for (final SuperviseRecord sr : matchRecords) {
				TextView itemView = new TextView(SuperviseActivity.this);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				itemView.setTextColor(Color.parseColor("#666666"));
				itemView.setBackgroundColor(Color.WHITE);
				itemView.setSingleLine();
				itemView.setEllipsize(TextUtils.TruncateAt.END);
				itemView.setPadding(padding, padding, padding, padding);
				LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Each row after the first gets a 1 dp top margin; the gray parent shows through
				// the gap as a divider.
				if (i > 0) {
					ilp.topMargin = dividerHeight;
				}
				itemView.setLayoutParams(ilp);
				itemView.setText(sr.getWrymc());
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDropdownWindow.dismiss();
						// Binds the whole stored record into the form without touching
						// mExistRecord, so a save still packs with a fresh key unless one was
						// already set.
						mEditName.removeTextChangedListener(mEditListener);
						JSONObject recordJson = BeanUtil.entitys2JsonObj(sr);
						mViewBinder.recursiveBindData(recordJson, true);
						mEditName.addTextChangedListener(mEditListener);
					}
				});
				parent.addView(itemView);
				i++;
			}
			mDropdownWindow.setContentView(parent);
			mDropdownWindow.showAsDropDown(mEditName, mEditName.getPaddingLeft() - offsetX, 0);
		}
	}

	/**
	 * 显示附近的记录列表
	 */
	private void showNearbyRecord(JSONArray items) {
		// The window and its list are built only on the first call; later calls leave the existing
		// content unchanged.
		if (mNearbyWindow == null) {
			mNearbyWindow = new PopupWindow(SuperviseActivity.this);
			mNearbyWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mNearbyWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mNearbyWindow.setOutsideTouchable(true);
			ColorDrawable bg = new ColorDrawable(Color.parseColor("#FFEDED"));
			mNearbyWindow.setBackgroundDrawable(bg);
			RelativeLayout parent = new RelativeLayout(SuperviseActivity.this);
			ViewGroup.LayoutParams parentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			parent.setLayoutParams(parentLp);
			TextView txtTip = new TextView(SuperviseActivity.this);
			txtTip.setText("当前位置发现执法记录：");
			txtTip.setId(R.id.location_tip_title);
			RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			txtLp.leftMargin = DimensionUtils.dip2Px(SuperviseActivity.this, 10);
			txtTip.setLayoutParams(txtLp);
			parent.addView(txtTip);
			TextView txtClose = new TextView(SuperviseActivity.this);
			txtClose.setText("关闭");
			txtClose.setId(R.id.location_tip_close);
			txtClose.setGravity(Gravity.CENTER);
			txtClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtClose.setTextColor(Color.WHITE);
			txtClose.setBackgroundColor(getResources().getColor(R.color.theme_color));
			int padding = DimensionUtils.dip2Px(SuperviseActivity.this, 10);
			txtClose.setPadding(padding, padding, padding, padding);
			RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			closeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			txtClose.setLayoutParams(closeLp);
			parent.addView(txtClose);
			txtClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mNearbyWindow.dismiss();
				}
			});

			ListView listView = new ListView(SuperviseActivity.this);
			listView.setId(R.id.location_tip_list);
			listView.setDividerHeight(DimensionUtils.dip2Px(SuperviseActivity.this, 1));
			RelativeLayout.LayoutParams listLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The list sits between the title and the close bar through the BELOW and ABOVE rules,
			// which depend on the ids given to those two views.
			listLp.addRule(RelativeLayout.BELOW, R.id.location_tip_title);
			listLp.addRule(RelativeLayout.ABOVE, R.id.location_tip_close);
			listView.setLayoutParams(listLp);
			// Copies the array into a list for the adapter; optJSONObject yields null for entries
			// that are not objects.
			final List<JSONObject> data = new ArrayList<JSONObject>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject json = items.optJSONObject(i);
				data.add(json);
			}

			UniversalAdapter<JSONObject> adapter = new UniversalAdapter<JSONObject>(SuperviseActivity.this, data,
					R.layout.list_item_nearby) {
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
					mEditName.removeTextChangedListener(mEditListener);
					// The nearby item's JSON is bound straight into the form, so its keys have to
					// match the binder's field names.
					mViewBinder.recursiveBindData(data.get(position), true);
					mEditName.addTextChangedListener(mEditListener);
				}
			});
			parent.addView(listView);
			mNearbyWindow.setContentView(parent);
		}
	}

	/**
	 * 按名称进行本地企业信息搜索
	 * 
	 * @param keyword
	 */
	private void matchEnterpriseRecord(String keyword) {
		try {
			// Uses the same wrapped, unescaped LIKE search as matchLocalRecord, but on the
			// enterprise table.
			List<EnterpriseInfo> matchRecords = DbHelper.getDao()
														.selector(EnterpriseInfo.class)
														.where("WRYMC", "LIKE", "%" + keyword + "%")
														.orderBy("XGSJ", true)
														.findAll();
			tipForEnterpriseInfo(matchRecords);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地记录匹配提示编号
	 * 
	 * @param matchRecords
	 */
	private void tipForEnterpriseInfo(List<EnterpriseInfo> matchRecords) {
		if (matchRecords != null && matchRecords.size() > 0) {
			int offsetX = DimensionUtils.dip2Px(SuperviseActivity.this, 10);
			// Anchored under the ID field, with its width taken from that field on the first call.
			if (mEnterDropdownWindow == null) {
				mEnterDropdownWindow = new PopupWindow(SuperviseActivity.this);
				mEnterDropdownWindow.setOutsideTouchable(true);
				mEnterDropdownWindow.setWidth(mEditID.getWidth() - mEditID.getPaddingLeft() + offsetX);
				mEnterDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				Drawable bg = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
				mEnterDropdownWindow.setBackgroundDrawable(bg);
			}
			LinearLayout parent = new LinearLayout(SuperviseActivity.this);
			parent.setOrientation(LinearLayout.VERTICAL);
			parent.setBackgroundColor(Color.parseColor("#DDDDDD"));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parent.setLayoutParams(lp);
			int padding = DimensionUtils.dip2Px(SuperviseActivity.this, 10);
			int dividerHeight = DimensionUtils.dip2Px(SuperviseActivity.this, 1);
			int i = 0;
			for (final EnterpriseInfo info : matchRecords) {
				TextView itemView = new TextView(SuperviseActivity.this);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				itemView.setTextColor(Color.parseColor("#666666"));
				itemView.setBackgroundColor(Color.WHITE);
				itemView.setSingleLine();
				itemView.setEllipsize(TextUtils.TruncateAt.END);
				itemView.setPadding(padding, padding, padding, padding);
				LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					ilp.topMargin = dividerHeight;
				}
				itemView.setLayoutParams(ilp);
				itemView.setText(info.getWrymc());
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEnterDropdownWindow.dismiss();
						// Fills both the ID and the name from the chosen enterprise. The name is
						// set while its own watcher stays attached.
						mEditID.removeTextChangedListener(mEditListener);
						String wryid = info.getWryid();
						String wrymc = info.getWrymc();
						mEditID.setText(wryid);
						mEditName.setText(wrymc);
						mEditID.addTextChangedListener(mEditListener);
					}
				});
				parent.addView(itemView);
				i++;
			}
			mEnterDropdownWindow.setContentView(parent);
			mEnterDropdownWindow.showAsDropDown(mEditID, mEditID.getPaddingLeft() - offsetX, 0);
		}
	}

	/**
	 * Every callback is empty; this is the watcher that is detached and reattached around
	 * programmatic binds.
	 */
	private TextWatcher mEditListener = new TextWatcher() {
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
	private TextWatcher mEditIDListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs the enterprise search with the field's full text on every change.
			matchEnterpriseRecord(s.toString());
		}
	};

	/** 是否为整形 */
	private Pattern intPattern = Pattern.compile("^[-\\+]?[\\d]*\\.0*$");

	/**
	 * 从Map中取出值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getString(Map map, String key, String defaultValue) {
		// Returns defaultValue when the key is missing or maps to null. A Number whose text
		// matches intPattern loses its fractional part: Double 5.0 gives "5". A Double such as
		// 1.0E10 does not match and is returned as "1.0E10".
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Number && intPattern.matcher(obj.toString()).matches()) {
				defaultValue = String.valueOf(((Number) obj).longValue());
			} else {
				defaultValue = obj.toString();
			}
		}
		return defaultValue;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String selectOneName = parent.getSelectedItem().toString();
		String bIndValue = mSfslw.getBindValue();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void initEnvionmentSpinner(String bindvalue) {
		List<CommonCode> codes;
		try {
			// Loads the valid codes whose FBH equals the task's bound value. When none exist, the
			// spinner keeps its previous list.
			codes = DbHelper.getDao().selector(CommonCode.class)
								.where("SFYX", "=", "1")
								.and("FBH", "=", bindvalue)
								.orderBy("ZXPRIORITY").findAll();
			if (codes != null && codes.size() > 0) {
				List<String> enVironmentItems = new ArrayList<String>();
				List<String> enVironmentValues = new ArrayList<String>();
				for (CommonCode code : codes) {
					enVironmentItems.add(code.getContent());
					enVironmentValues.add(code.getCode());
				}
				mSpinnerEnvironmentType.setItemValues(enVironmentValues);
				mSpinnerEnvironmentType.bindAdapterData(enVironmentItems);
				// After rebinding, the spinner is enabled only when the environment-problem radio
				// is bound to "1".
				if("1".equals(mSfhjwt.getBindValue())) {
					mSpinnerEnvironmentType.setEnabled(true);
				} else {
					mSpinnerEnvironmentType.setEnabled(false);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private class TaskItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The first task entry disables the environment spinner. Any other entry reloads it
			// with the codes that belong to the selected task.
			if (position == 0) {
				mSpinnerEnvironmentType.setEnabled(false);
			} else {
				String selectOneName = parent.getSelectedItem().toString();
				if ( parent instanceof SpinnerElement ) {
					String bindValue = ((SpinnerElement)parent).getBindValue();
					System.out.println("绑定值"+ bindValue);
					initEnvionmentSpinner(bindValue);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
