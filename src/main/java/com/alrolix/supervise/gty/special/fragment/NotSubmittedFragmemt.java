/*
 * Lists supervision records whose IS_SUBMIT is false, read from the local database, and opens
 * NotSubmittedDetailActivity with the tapped record's XH. Each onResume and each pull-to-refresh
 * resets the page cursor and clears the adapter before queryNotSumbmittedList reloads the whole
 * set. Only addData is called to fill the list, so every reload depends on that clearing step. The
 * cursor is told that everything has been loaded, and its hasMore result decides whether load-more
 * is enabled.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.content.Intent;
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
import com.alrolix.supervise.gty.special.activity.NotSubmittedDetailActivity;
import com.alrolix.supervise.gty.special.adapter.RecordListAdapter;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.utils.PageCursor;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.view.XListView;

import java.util.List;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

public class NotSubmittedFragmemt extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener{

    private XListView mListView;
    private TextView noDataView;

    private RecordListAdapter mListAdapter;

    /**
     * Created in onCreate and reset before every full reload, so its counts describe only the
     * latest query.
     */
    private PageCursor mPageCursor;

    public NotSubmittedFragmemt() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageCursor = new PageCursor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_supervised, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) view.findViewById(R.id.supervised_list_view);
        noDataView = (TextView) view.findViewById(R.id.no_data);
        mListAdapter = new RecordListAdapter(getContext(),null, R.layout.inspected_list_item_company);
        mListView.setAdapter( mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setEmptyView(noDataView);
        // The divider is set to 1dp, converted to pixels for the current screen density.
        int dh = DimensionUtils.dip2Px(getContext(), 1);
        mListView.setDividerHeight(dh);
        mListView.setEmptyView(noDataView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied before the query because queryNotSumbmittedList only appends;
        // without this, returning to the screen would show each record twice.
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        queryNotSumbmittedList(true);
    }

    private void queryNotSumbmittedList(boolean refresh) {
        try {
            // 检索出未提交的数据
            Selector<SuperviseRecord> recordSelector = DbHelper.getDao().selector(SuperviseRecord.class);
            recordSelector.where("IS_SUBMIT","=",false); // == 0
            List<SuperviseRecord> records = recordSelector.findAll();
            if(records != null && records.size() > 0){
                // Total and page length are both the full count; for example, 5 unsubmitted
                // records give init(5, 5) followed by addLoadedCount(5).
                int total = records.size(),pageLen = records.size();
                // 未提交的总量和加载量一致
                mPageCursor.init(total,pageLen);
                mPageCursor.addLoadedCount(pageLen);

                mListAdapter.addData(records);
                mListAdapter.notifyDataSetChanged();
            }
            // 显示/隐藏无数据视图
            noDataView.setVisibility( records != null && records.size() != 0 ? View.INVISIBLE : View.VISIBLE);
            // 一次加载全部，无更多可加载
            mListView.setPullLoadEnable(mPageCursor.hasMore());

            // refresh is false only when called from onLoadMore, and in that case the load-more
            // footer has to be stopped.
            if (!refresh) {
                mListView.stopLoadMore();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header row in the position, so position 1 is the first record in
        // the adapter.
        SuperviseRecord r = mListAdapter.getItem(position - 1);

        Intent detail = new Intent(getActivity(), NotSubmittedDetailActivity.class);
        detail.putExtra("XH", r.getXh());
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
        // Runs the same query without resetting, passing false so it ends by stopping the
        // load-more footer.
        queryNotSumbmittedList(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
