/*
 * Lets the user pick people from a paged list and returns the checked ones to the caller. On
 * creation it either waits for a running sync of the personnel and organisation tables, signalled
 * by SyncFinishEvent, or queries at once. Each query fetches up to 15 rows at the offset kept by
 * mPageCursor and appends them to the adapter. Adapter rows, mZfryXxs and mCheckStatus share one
 * index, so every row loaded needs exactly one flag. Typing in the search box resets paging and
 * flags and runs a name or department search, and the menu item packs the checked people into the
 * result Intent and finishes.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SpecialActionManager;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.alrolix.supervise.gty.special.sync.DataSyncManager;
import com.alrolix.supervise.gty.special.sync.SyncFinishEvent;
import com.alrolix.supervise.gty.special.utils.PageCursor;
import com.alrolix.supervise.gty.special.view.AmbiguousProgress;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.view.BindableEditText;
import com.szboanda.android.platform.view.BindableTextView;
import com.szboanda.android.platform.view.UniversalAdapter;
import com.szboanda.android.platform.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

/**
 * @Description: 选择执法人员Activity
 */
public class SelectPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener, TextWatcher {
    /**
     * Extra key under which the chosen ZfryXx list is returned in the result Intent.
     */
    public static final String SELECTPERSONRESULT = "PERSON_RESULT";
    private XListView mListView;
    private PersonListAdapter mListAdapter;
    private BindableEditText mSearchView;
    /**
     * One check flag per adapter row, at the same index; null until the first non-empty load and
     * again after reset, so the next load rebuilds it.
     */
    private List<Boolean> mCheckStatus = null;
    /**
     * Runs the search runnable on the main thread after the current afterTextChanged callback has
     * returned.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the adapter's list after each load; getSelectedItems reads it at the flag positions.
     */
    List<ZfryXx> mZfryXxs = new ArrayList<ZfryXx>();
    /**
     * Set once the first batch has been scanned for the logged-in user, so later pages don't
     * pre-check again.
     */
    private boolean isDefaultSelectInited = false;

    private LinearLayout mEmptyView;
    /**
     * True until setEmptyView has built the empty view, so it is created and attached only once.
     */
    private boolean isFirstAdd = true;

    /**
     * Counts the rows loaded so far; that count is the OFFSET of the next page query.
     */
    private PageCursor mPageCursor;
    /**
     * Progress dialog shown while the source tables sync; whether it is still showing decides if a
     * finish event still has to load data.
     */
    private Dialog mSyncTip = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageCursor = new PageCursor();
        setContentView(R.layout.activity_selectperson);
        initActionBar("选择人员");
        mSearchView = findViewAutoConvert(R.id.key_word_ed);
        mSearchView.addTextChangedListener(this);
        mListView = findViewAutoConvert(R.id.law_manual_list);
        mListAdapter = new PersonListAdapter(this, null, R.layout.list_item_person);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        // Paging happens only by pull-up loading; pull-to-refresh is turned off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        // Divider of 1 dp, converted to pixels for this screen's density.
        int dh = DimensionUtils.dip2Px(this, 1);
        mListView.setDividerHeight(dh);

        // 查询
        DataSyncManager.getInstance().isTableSyncing("T_ZXRYXX");
        DataSyncManager.getInstance().isTableSyncing("T_ZZJGB");
        // Querying is put off while either table of the join is syncing: the tip is shown and this
        // activity listens for SyncFinishEvent until onDestroy unregisters it.
        if (DataSyncManager.getInstance().isTableSyncing("T_ZXRYXX")
                || DataSyncManager.getInstance().isTableSyncing("T_ZZJGB")) {
            showSyncTip();
            EventBus.getDefault().register(this);
        } else {
            queryPersonData();
        }
    }

    private void showSyncTip() {
        mSyncTip = new AmbiguousProgress(this).setMessage("正在同步人员信息")
                .setStickColor(getResources().getColor(R.color.theme_color)).build(160, 100);
        mSyncTip.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishEvent finishEvent) {
        // A finish event that arrives while either joined table is still syncing is ignored.
        if (DataSyncManager.getInstance().isTableSyncing("T_ZXRYXX")
                || DataSyncManager.getInstance().isTableSyncing("T_ZZJGB")) {
            return;
        }
        // After a one-second delay the tip is closed and the first page loaded; the isShowing
        // check keeps a second qualifying event from loading the page twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSyncTip.isShowing()) {
                    mSyncTip.dismiss();
                    queryPersonData();
                }
            }
        }, 1000);
    }

    private void queryPersonData() {
        List<ZfryXx> zfryXxs = new ArrayList<ZfryXx>();
        // While a special action is running, the list is that action's actors instead of a
        // database page.
        if (SpecialActionManager.isActioning()) {
            zfryXxs = SpecialActionManager.getActors();
        } else {
            // Limited to the user's own organisation unit. Loaded count 0 gives offset 0; after
            // two full pages the offset is 30.
            String queryString = "select ryxx.XM,zzjg.BMMC from T_ZXRYXX ryxx left join T_ZZJGB zzjg"
                    + " on ryxx.SSJGID = zzjg.SSJGID where ryxx.SSJGID = '"
                    + SystemConfig.getInstance().getLoginedUser().getZzjg() + "' limit 15 offset "
                    + mPageCursor.getLoadedCount();
            // A DbException leaves the cursor null, which is handled as an empty result.
            Cursor execQuery = null;
            try {
                execQuery = DbHelper.getDao().execQuery(queryString);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (execQuery != null && execQuery.getCount() > 0) {
                while (execQuery.moveToNext()) {
                    ZfryXx zfryXx = new ZfryXx();
                    zfryXx.setXm(execQuery.getString(execQuery.getColumnIndex("XM")));
                    zfryXx.setZzjg(execQuery.getString(execQuery.getColumnIndex("BMMC")));
                    zfryXxs.add(zfryXx);
                }
            }
            if (execQuery != null) {
                execQuery.close();
            }
        }
        // An empty batch only turns off pull-load; adapter, cursor and flags stay as they are.
        if (zfryXxs != null && zfryXxs.size() > 0) {
            mListAdapter.addData(zfryXxs);
            mPageCursor.addLoadedCount(zfryXxs.size());
            // The first batch gets one flag per adapter row; later batches append one false per
            // new row, so earlier checks survive.
            if (mCheckStatus == null) {
                mCheckStatus = new ArrayList<Boolean>();
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    mCheckStatus.add(false);
                }
            } else {
                ArrayList<Boolean> tempList = new ArrayList<Boolean>(zfryXxs.size());
                for (int i = 0; i < zfryXxs.size(); i++) {
                    tempList.add(false);
                }
                mCheckStatus.addAll(tempList);
            }
            // Only the first non-empty batch is scanned for the user's own row.
            if (!isDefaultSelectInited) {
                initDefaultSelectItem(zfryXxs);
            }
            mListAdapter.notifyDataSetChanged();
            mZfryXxs = mListAdapter.getData();
            // A full page of 15 means more rows may follow, while a batch of 7 ends paging. Actor
            // lists are not paged, so loading stays off for them.
            if (zfryXxs.size() >= 15 && !SpecialActionManager.isActioning()) {
                mListView.setPullLoadEnable(true);
            } else {
                mListView.setPullLoadEnable(false);
            }
        } else {
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * Builds a centred icon-and-text view once and gives it to the list as its empty view, which
     * the list shows when the adapter has no rows.
     */
    private void setEmptyView() {
        if (isFirstAdd) {
            isFirstAdd = false;
            mEmptyView = new LinearLayout(this);
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.setId(R.id.select_person_empty_view);
            mEmptyView.setGravity(Gravity.CENTER);
            mEmptyView.setOrientation(LinearLayout.VERTICAL);
            LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mParams.gravity = Gravity.CENTER;
            mEmptyView.setLayoutParams(mParams);

            ImageView mImageView = new ImageView(this);
            mImageView.setImageResource(R.drawable.icon_user);
            TextView mTextView = new TextView(this);
            mTextView.setText("没有匹配的结果");
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTextView.setTextColor(Color.parseColor("#9F9B95"));
            LayoutParams mParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mParams2.setMargins(0, DimensionUtils.dip2Px(this, 5), 0, 0);
            mParams2.gravity = Gravity.CENTER_HORIZONTAL;
            mEmptyView.addView(mImageView, mParams2);
            mEmptyView.addView(mTextView, mParams2);
            // The empty view goes into the ViewGroup two levels above the list, or into the list's
            // direct parent when there is no higher ViewGroup.
            ViewGroup parent = getParentView((ViewGroup) mListView.getParent());
            parent.addView(mEmptyView);
        }
        mListView.setEmptyView(mEmptyView);
    }

    private ViewGroup getParentView(ViewGroup parent) {
        ViewGroup tempVg = parent;
        if (parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
            tempVg = (ViewGroup) parent.getParent();
            getParentView(tempVg);
        }
        return tempVg;
    }

    @Override
    public void onRefresh() {
        // Starts again from offset 0 on an empty adapter; the list is redrawn empty before the
        // reload fills it.
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        queryPersonData();
    }

    @Override
    public void onLoadMore() {
        // With a keyword in the box the next page continues the search, and otherwise the plain
        // listing; both use the same cursor offset.
        if (!TextUtils.isEmpty(mSearchView.getText())) {
            getmDataSub(mSearchView.getText().toString());
        } else {
            queryPersonData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is taken as one past the adapter index, so position - 1 is the
        // clicked row's flag; toggling it and redrawing shows or hides the row's mark.
        mCheckStatus.set(position - 1, !mCheckStatus.get(position - 1));
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu item, id 0, is always shown in the bar; any menu selection ends the screen
        // with the current choice.
        menu.add(Menu.NONE, 0, Menu.NONE, "确定");
        menu.findItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<ZfryXx> selectItems = getSelectedItems();
        Intent resultIntent = new Intent();
        // getSelectedItems gives null when nothing is checked, so an empty choice returns
        // RESULT_CANCELED with no extra.
        if (selectItems != null) {
            resultIntent.putParcelableArrayListExtra(SELECTPERSONRESULT, selectItems);
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * @Title: getSelectedItems
     * @Description: 获取选中的人员信息
     */
    private ArrayList<ZfryXx> getSelectedItems() {
        ArrayList<ZfryXx> result = null;
        // Walks the flags in order, and a true flag at i adds mZfryXxs item i. Flags
        // false,true,true give items 1 and 2. The list is created lazily, so no checks yields
        // null.
        if (mCheckStatus != null && mCheckStatus.size() > 0) {
            int index = 0;
            for (Boolean s : mCheckStatus) {
                if (s) {
                    if (result == null) {
                        result = new ArrayList<ZfryXx>();
                    }
                    result.add(mZfryXxs.get(index));
                }
                index++;
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happened only if a sync was running at creation, hence the check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        reset();
    }

    /**
     * Clears paging, adapter data and check flags so the next query starts at offset 0 on an
     * empty list.
     */
    private void reset() {
        mCheckStatus = null;
        if (mPageCursor != null) {
            mPageCursor.reset();
        }
        if (mListAdapter != null) {
            mListAdapter.clearData();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text runs a new search. Clearing the box loads the list from its first page
        // again.
        if (s.length() > 0) {
            // Each non-empty edit posts a fresh search.
            mHandler.post(eChanged);
        } else {
            reset();
            queryPersonData();
            mListAdapter.notifyDataSetChanged();
        }
    }

    Runnable eChanged = new Runnable() {
        public void run() {
            // The text is read when the runnable runs, so it searches what the box holds at that
            // moment.
            String data = mSearchView.getText().toString();
            // Reset first, so the search starts at offset 0 with new flags instead of appending to
            // the previous list.
            reset();
            getmDataSub(data);
            // With no hits the empty view is attached, so the list shows the no-match message.
            if (mListAdapter.getData() == null || mListAdapter.getData().size() == 0) {
                setEmptyView();
            } else {
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    protected void getmDataSub(String data) {
        // 转义单引号，防止拼接SQL出错或被注入
        String keyword = data.replace("'", "''");
        // Matches the name or the department anywhere in the text, across all organisation units.
        // Paging uses the same 15-row limit and cursor as the plain list, and a keyword a'b is
        // written as a''b inside the quotes.
        String queryString = "select ryxx.XM,zzjg.BMMC from T_ZXRYXX ryxx left join T_ZZJGB zzjg"
                + " on ryxx.SSJGID = zzjg.SSJGID where ryxx.XM like '%"
                + keyword
                + "%' or zzjg.BMMC like '%"
                + keyword
                + "%' limit 15 offset "
                + mPageCursor.getLoadedCount();

        Cursor execQuery = null;
        List<ZfryXx> zfryXxs = new ArrayList<ZfryXx>();
        try {
            execQuery = DbHelper.getDao().execQuery(queryString);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (execQuery != null && execQuery.getCount() > 0) {
            while (execQuery.moveToNext()) {
                ZfryXx zfryXx = new ZfryXx();
                zfryXx.setXm(execQuery.getString(execQuery.getColumnIndex("XM")));
                zfryXx.setZzjg(execQuery.getString(execQuery.getColumnIndex("BMMC")));
                zfryXxs.add(zfryXx);
            }
        }
        if (execQuery != null) {
            execQuery.close();
        }
        if (zfryXxs != null && zfryXxs.size() > 0) {
            mListAdapter.addData(zfryXxs);
            mPageCursor.addLoadedCount(zfryXxs.size());
            // A new search starts the flags afresh; a further page appends false for its rows, so
            // checks on earlier pages stay.
            if (mCheckStatus == null) {
                mCheckStatus = new ArrayList<Boolean>(mListAdapter.getCount());
            }
            for (int i = mCheckStatus.size(); i < mListAdapter.getCount(); i++) {
                mCheckStatus.add(false);
            }
            mListAdapter.notifyDataSetChanged();
            mZfryXxs = mListAdapter.getData();
            // Fewer than 15 rows means this was the last page.
            if (zfryXxs.size() < 15) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        } else {
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * @Title: initDefaultSelectItem
     * @Description: 初始化默认的选项
     */
    private void initDefaultSelectItem(List<ZfryXx> persons) {
        // Pre-checks the rows whose name equals the logged-in user's. Index i of persons matches
        // flag i only because this runs on the first batch.
        isDefaultSelectInited = true;
        String userName = SystemConfig.getInstance().getLoginedUser().getName();
        for (int i = 0; i < persons.size(); i++) {
            ZfryXx p = persons.get(i);
            mCheckStatus.set(i, userName.equals(p.getXm()));
        }
    }

    /**
     * Fills each row with name and department. The status image shows only when that row's flag is
     * true, so mCheckStatus must cover every adapter position.
     */
    class PersonListAdapter extends UniversalAdapter<ZfryXx> {
        public PersonListAdapter(Context context) {
            super(context);
        }

        public PersonListAdapter(Context context, List<ZfryXx> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        public void bindViewsData(int position, View convertView, ZfryXx itemData) {
            ImageView imv_status = findViewAutoConvert(convertView, R.id.imv_status);
            BindableTextView tv_title = findViewAutoConvert(convertView, R.id.tv_title);
            BindableTextView tv_summary = findViewAutoConvert(convertView, R.id.tv_summary);

            tv_title.setText(itemData.getXm());
            tv_summary.setText(itemData.getZzjg());

            if (mCheckStatus.get(position)) {
                imv_status.setVisibility(View.VISIBLE);
            } else {
                imv_status.setVisibility(View.INVISIBLE);
            }
        }
    }
}
