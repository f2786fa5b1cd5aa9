/*
 * Lists the inspection records kept on the device that are not yet submitted, and opens the chosen
 * one in a detail screen. Each onResume and each refresh first resets the page cursor and clears
 * the adapter, and only then calls queryNotSumbmittedList, which appends rows. The query runs on
 * the calling thread behind a progress dialog. Its whole result goes into the adapter as a single
 * page.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.activity.InspectNotDetailActivity;
import com.alrolix.supervise.gty.special.adapter.RecordListAdapter;
import com.alrolix.supervise.gty.special.bean.InspectRecordCopy;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.utils.PageCursor;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.CustomProgressDialog;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 未提交的巡查记录
 */
public class InspectNotSubmittedFragmemt extends Fragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private XListView mListView;
    private RecordListAdapter mListAdapter;
    /**
     * Holds the total and loaded counts. Because the query returns every row at once, the cursor
     * is filled as one page, and it then decides whether load-more is enabled.
     */
    private PageCursor mPageCursor;
    private TextView noDataView;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageCursor = new PageCursor();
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
        noDataView= (TextView) view.findViewById(R.id.no_data);
        // The adapter starts with null data and is filled only by queryNotSumbmittedList. Both
        // pull gestures stay off until a query sets load-more from the cursor.
        mListAdapter = new RecordListAdapter(getContext(), null, R.layout.inspected_list_item_company);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        int dh=DimensionUtils.dip2Px(getContext(),1);
        mListView.setDividerHeight(dh);
        // While the adapter is empty, the list shows the no-data text view instead of rows.
        mListView.setEmptyView(noDataView);

    }



    @Override
    public void onResume() {
        super.onResume();
        // The reset and clear must come before the query, because the query only appends; without
        // them each return to this screen would list the same rows again.
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        queryNotSumbmittedList(true);

    }

    private void queryNotSumbmittedList(final boolean refresh) {
        // When the copy table does not exist, nothing is queried and no dialog is shown, so the
        // list stays as cleared and shows the empty view.
        boolean tableExist = DbHelper.getDao().isTableExist(InspectRecordCopy.class);
        if(tableExist) {
            final CustomProgressDialog customProgressDialog = new CustomProgressDialog(getActivity(), "正在努力加载...");
            customProgressDialog.show();
            List<SuperviseRecord> recordList = new ArrayList<>();
            Cursor cursor = null;

            try {
                // Joins each copied record to the two other tables by ZFID and keeps only rows
                // whose IS_SUBMIT is 0, newest CJSJ first. Both time columns are cut to a leading
                // substring for display.
                String sql = "select XCJL.ZFID, XCJL.XH, XCJC.WRYMC, XCJC.WRYDZ, SUBSTR(XCJL.XCSJ,0,11) XCSJ, SUBSTR(XCJL.XGSJ,0,11) XGSJ from T_COPY_XCJL XCJL " +
                        "LEFT JOIN  T_ZFPT_GSJCJL GSJC ON XCJL.ZFID=GSJC.ZFID LEFT JOIN T_ZFPT_XCJC XCJC ON XCJC.XH=XCJL.ZFID " +
                        "\tWHERE XCJL.IS_SUBMIT=0 ORDER BY XCJL.CJSJ DESC";

                cursor = DbHelper.getDao().execQuery(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SuperviseRecord record = new SuperviseRecord();
                        // The columns map crosswise: XH goes to Xcxh, ZFID goes to Xh, and XCSJ is
                        // stored as Cjsj. onItemClick depends on this mapping.
                        record.setXcxh(cursor.getString(cursor.getColumnIndex("XH")));
                        record.setXh(cursor.getString(cursor.getColumnIndex("ZFID")));
                        record.setWrymc(cursor.getString(cursor.getColumnIndex("WRYMC")));
                        record.setWrydz(cursor.getString(cursor.getColumnIndex("WRYDZ")));
                        record.setXgsj(cursor.getString(cursor.getColumnIndex("XGSJ")));
                        record.setCjsj(cursor.getString(cursor.getColumnIndex("XCSJ")));
                        recordList.add(record);

                    }
                }

                // Total and page length are both the row count. For example, 7 rows give init(7,
                // 7) and 7 loaded, so all rows count as one page.
                if (recordList.size() > 0) {
                    int total = recordList.size();
                    int pageLen = recordList.size();
                    mPageCursor.init(total, pageLen);
                    mPageCursor.addLoadedCount(pageLen);
                    mListAdapter.addData(recordList);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mListAdapter.notifyDataSetChanged();

                }
                // stopLoadMore is called only for a load-more request, since a refresh call never
                // started the load-more indicator.
                mListView.setPullLoadEnable(mPageCursor.hasMore());
                if (!refresh) {
                    mListView.stopLoadMore();

                }
            } catch (DbException e) {
                // A failed query is only logged. The finally block still closes the cursor and
                // dismisses the dialog either way.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                customProgressDialog.dismiss();

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is one less than the clicked position, so position 1 opens the first
        // record.
        SuperviseRecord r = mListAdapter.getItem(position-1);
        Intent detail = new Intent(getActivity(), InspectNotDetailActivity.class);
        // Because Xh holds ZFID and Xcxh holds XH, each extra carries the column whose name it
        // uses.
        detail.putExtra("ZFID", r.getXh());
        detail.putExtra("XH",r.getXcxh());
        startActivity(detail);
    }

    @Override
    public void onRefresh() {
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        queryNotSumbmittedList(true);

    }

    @Override
    public void onLoadMore() {
        // Runs the same query without resetting the cursor or clearing the adapter, then ends the
        // load-more indicator.
        queryNotSumbmittedList(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
