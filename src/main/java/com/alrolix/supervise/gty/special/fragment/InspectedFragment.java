/*
 * Lists the inspections already done by the logged-in user, fetched page by page from the server,
 * and opens the chosen one in a detail screen. A reload resets the page cursor, clears the adapter
 * and requests the page index the cursor computes; load-more keeps both and appends the next page.
 * Reloads come from setUserVisibleHint when the fragment becomes visible, from onResume only while
 * this page is the one shown, and from refresh. No request is sent while the network is off.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.activity.InspectedDetailActivity;
import com.alrolix.supervise.gty.special.adapter.RecordListAdapter;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.http.SuperviseResponseProcessor;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.utils.PageCursor;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.NetworkUtils;
import com.szboanda.android.platform.view.XListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已巡查
 * 
 */
public class InspectedFragment extends Fragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private XListView mListView;
    private RecordListAdapter mListAdapter;
    private PageCursor mPageCursor;
    private TextView noDataView;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() holds only once the fragment is added and its view is attached. A hint that
        // arrives earlier therefore loads nothing and leaves the first load to onResume. The null
        // checks keep the reset harmless when the fields are not yet set.
        if(isVisibleToUser && isVisible()) {
            if(mPageCursor!=null){
                mPageCursor.reset();
            }
            if(mListAdapter!=null){
                mListAdapter.clearData();
                mListAdapter.notifyDataSetChanged();
            }
            queryInspectedList(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageCursor = new PageCursor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_supervised, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) view.findViewById(R.id.supervised_list_view);
        noDataView= (TextView) view.findViewById(R.id.no_data);
        mListAdapter = new RecordListAdapter(getContext(), null, R.layout.inspected_list_item_company);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        int dh=DimensionUtils.dip2Px(getContext(),1);
        mListView.setDividerHeight(dh);
        mListView.setEmptyView(noDataView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking the hint stops a fragment that is resumed, but not the page shown, from sending
        // a request.
        if(getUserVisibleHint()) {
            mPageCursor.reset();
            mListAdapter.clearData();
            mListAdapter.notifyDataSetChanged();
            queryInspectedList(true);
        }
    }

    private void queryInspectedList(final boolean refresh) {
        if (NetworkUtils.isNetworkOpened(getContext())) {
            // Sends the user id, SFYXC as "1", and PAGENUM from the cursor's count of what has
            // been loaded so far.
            InvokeParams params = new InvokeParams(ServiceType.GET_XCJL_LIST_ZX);
            params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
            params.addQueryStringParameter("SFYXC", "1");
            params.addQueryStringParameter("PAGENUM", mPageCursor.caculateCurPageIndex()+"");
            HttpTask task = new HttpTask(getContext(), "正在努力加载...");
            task.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
                @Override
                public void onSuccessTyped(JSONObject response) {
                    // Only a result of "1" changes the cursor or the list. Any other result still
                    // updates load-more below.
                    if ("1".equals(response.optString("result"))) {
                        JSONArray array = response.optJSONArray("data");
                        // total is the server's full record count and pageLen is the number of
                        // rows in this page. For example, total 25 with a 10-row page gives
                        // init(25, 10) and then 10 loaded, and the cursor's hasMore is judged from
                        // these.
                        int total = response.optInt("total");
                        int pageLen = array.length();

                        mPageCursor.init(total, pageLen);
                        List<SuperviseRecord> records = BeanUtil.convertArrayStr2Entitys(array.toString(), new TypeToken<List<SuperviseRecord>>() {
                        }.getType());
                        // The no-data view is shown only when this page converts to no records,
                        // and is hidden otherwise.
                        noDataView.setVisibility(records==null||records.size()==0?View.VISIBLE:View.INVISIBLE);
                        mPageCursor.addLoadedCount(pageLen);
                        mListAdapter.addData(records);
                        mListAdapter.notifyDataSetChanged();
                    }
                    // Load-more is enabled only while the cursor reports more pages. stopLoadMore
                    // ends the indicator only for load-more requests.
                    mListView.setPullLoadEnable(mPageCursor.hasMore());
                    if (!refresh) mListView.stopLoadMore();

                }

                @Override
                public void onError(final Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // On error the list and the cursor are left unchanged; only a pending
                    // load-more indicator is stopped.
                    if (!refresh) {
                        mListView.stopLoadMore();
                    }

                }

            });


        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is one less than the clicked position, so position 1 opens the first
        // record.
        SuperviseRecord r = mListAdapter.getItem(position -1);
        Intent detail = new Intent(getActivity(), InspectedDetailActivity.class);
        // The detail screen receives type INSPECTED and the record's Xh under XH.
        detail.putExtra("type", "INSPECTED");
        detail.putExtra("XH", r.getXh());
        startActivity(detail);
    }

    @Override
    public void onRefresh() {
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        queryInspectedList(true);

    }

    @Override
    public void onLoadMore() {
        // Keeps the cursor and the adapter, so the next page is appended after the rows already
        // shown.
        queryInspectedList(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
