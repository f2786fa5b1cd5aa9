/*
 * Lists locally stored inspection records that are not yet inspected, read from the device
 * database rather than the network. querySupervisedList joins the local inspection tables and
 * loads every matching row into the adapter as a single page. It runs when the fragment becomes
 * visible, on resume while visible, on refresh and on a QueryCompletedEvent. Each of these paths
 * resets the cursor and clears the adapter first, so rows are not duplicated. The refresh menu
 * item starts an InspectDataHelper update with a progress message.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.activity.ToInspectDetailActivity;
import com.alrolix.supervise.gty.special.adapter.RecordListAdapter;
import com.alrolix.supervise.gty.special.bean.GsclRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecord;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.event.QueryCompletedEvent;
import com.alrolix.supervise.gty.special.utils.InspectDataHelper;
import com.alrolix.supervise.gty.special.utils.PageCursor;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.xutils.ex.DbException;

public class ToInstpectFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener,AdapterView.OnItemLongClickListener {

    private XListView mListView;
    private TextView noDataView;
    private RecordListAdapter mListAdapter;
    private PageCursor mPageCursor;
    private MenuItem syncItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageCursor = new PageCursor();
        EventBus.getDefault().register(this);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible()) {
            // Null checks cover calls that arrive before onCreate or onViewCreated have created
            // these fields.
            if (mPageCursor != null) {
                mPageCursor.reset();
            }
            if (mListAdapter != null) {
                mListAdapter.clearData();
                mListAdapter.notifyDataSetChanged();
            }
            querySupervisedList(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_supervised, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) view.findViewById(R.id.supervised_list_view);
        noDataView = (TextView) view.findViewById(R.id.no_data);
        mListAdapter = new RecordListAdapter(getContext(), null, R.layout.inspected_list_item_company);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        int dividerHeight = DimensionUtils.dip2Px(getContext(), 1);
        mListView.setDividerHeight(dividerHeight);
        mListView.setEmptyView(noDataView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint is true by default outside a pager, so in that case every resume
        // reloads the list.
        if (getUserVisibleHint()) {
            mPageCursor.reset();
            mListAdapter.clearData();
            mListAdapter.notifyDataSetChanged();
            querySupervisedList(true);
        }
    }

    private void querySupervisedList(final boolean refresh) {
        List<SuperviseRecord> recordList = new ArrayList<>();
        // The query runs only when all three entity tables exist; otherwise the list keeps what
        // the caller left, which is usually the cleared adapter.
        if (DbHelper.getDao().isTableExist(SuperviseRecord.class) && DbHelper.getDao().isTableExist(GsclRecord.class)
                && DbHelper.getDao().isTableExist(InspectRecord.class)) {
            try {
                // Selects records whose SFYXC is '0', left-joined to their XCJC entry through ZFID
                // and ordered by CJSJ; the aliases ZFID and XGSJ are the names read from the
                // cursor below. Rows with no XCJC match come back with null ZFID, WRYMC and WRYDZ.
                String sql = "SELECT XCJC.XH AS ZFID, XCJL.XH,XCJC.WRYMC, XCJC.WRYDZ, XCJL.XCSJ AS XGSJ from " +
                        "T_ZFPT_XCJL XCJL LEFT JOIN  T_ZFPT_XCJC XCJC ON XCJC.XH=XCJL.ZFID  " +
                        "WHERE XCJL.SFYXC='0' ORDER BY XCJL.CJSJ";
                // This result is only printed to the log; the rows shown come from the cursor
                // query that runs the same SQL below.
                JSONArray listValue = DbHelper.getDao().getListValue(sql);
                System.out.println("待巡查清单"+listValue.toString());
                Cursor cursor = DbHelper.getDao().execQuery(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SuperviseRecord record = new SuperviseRecord();
                        // Xcxh holds the inspection record's own XH, while Xh holds the related
                        // XCJC serial number that onItemClick passes to the detail screen.
                        record.setXcxh(cursor.getString(cursor.getColumnIndex("XH")));
                        record.setXh(cursor.getString(cursor.getColumnIndex("ZFID")));
                        record.setWrymc(cursor.getString(cursor.getColumnIndex("WRYMC")));
                        record.setWrydz(cursor.getString(cursor.getColumnIndex("WRYDZ")));
                        record.setXgsj(cursor.getString(cursor.getColumnIndex("XGSJ")));
                        recordList.add(record);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // All rows arrive at once, so total equals pageLen; for example, 7 rows give
                // init(7, 7) and addLoadedCount(7), one page holding every row.
                if (recordList.size() > 0) {
                    int total = recordList.size();
                    int pageLen = recordList.size();
                    mPageCursor.init(total, pageLen);
                    mPageCursor.addLoadedCount(pageLen);
                    mListAdapter.addData(recordList);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // On an empty result the adapter is still notified, so the cleared list and
                    // the empty view are shown.
                    mListAdapter.notifyDataSetChanged();
                }
                mListView.setPullLoadEnable(mPageCursor.hasMore());
                if (!refresh)
                    mListView.stopLoadMore();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the XListView header row, as in the supervised list.
        final SuperviseRecord record = mListAdapter.getItem(position-1);
        Intent detail = new Intent(getActivity(), ToInspectDetailActivity.class);
        // The detail screen gets type TOINSPECT and the XCJC serial number. It is not started for
        // a result, so this list refreshes only through onResume or an event.
        detail.putExtra("type","TOINSPECT");
        detail.putExtra("XH",record.getXh());
        startActivity(detail);
    }

    @Override
    public void onRefresh() {
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        querySupervisedList(true);
    }

    @Override
    public void onLoadMore() {
        querySupervisedList(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void saveRecordLocal(Serializable record) {
        try {
            // Any exception from saveOrUpdate is printed and swallowed.
            DbHelper.getDao().saveOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveRecordLocal(List<? extends Serializable> records) {
        try {
            // A failure ends the loop; records saved before it stay saved and later ones are
            // skipped.
            for (Serializable record : records) {
                DbHelper.getDao().saveOrUpdate(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.MENU_ID_SYNC, 1, "刷新");
        // The item is looked up again by id right after add so its icon and show-as-action mode
        // can be set.
        syncItem = menu.findItem(R.id.MENU_ID_SYNC);
        syncItem.setIcon(R.drawable.menu_icon_refresh).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    //菜单选择事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MENU_ID_SYNC) {
            InspectDataHelper dataHelper = new InspectDataHelper(getContext(), "正在更新数据");
            dataHelper.queryInspectData(true);
        }
        // The super result is returned even for the sync item, so the selection is not reported as
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delivered on the main thread, so the adapter and list can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryCompletedEvent(QueryCompletedEvent completedEvent) {
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        querySupervisedList(true);
    }

}
