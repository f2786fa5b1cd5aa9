/*
 * Shows a paged list of supervision records fetched by HTTP POST, and reloads it after a detail
 * screen or a submit event reports a change. onViewCreated wires up the XListView and sends the
 * first query. querySupervisedList sends the user id and page index, appends the decoded records
 * to the adapter and posts a SupervisedQueryComplete carrying the server total. The isUpdate flag
 * is set by onActivityResult or onSubmitEvent and consumed in onResume, which resets the cursor
 * and adapter before querying again.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.app.Activity;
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
import com.alrolix.supervise.gty.special.activity.DetailActivity;
import com.alrolix.supervise.gty.special.adapter.RecordListAdapter;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.event.SubmitEvent;
import com.alrolix.supervise.gty.special.event.SupervisedQueryComplete;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SupervisedFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView mListView;
    private TextView noDataView;
    private RecordListAdapter mListAdapter;
    private PageCursor mPageCursor;
    /**
     * Request code for the detail screen, so onActivityResult reacts only to that screen's
     * results.
     */
    private static final int FRAG_SUPERVISED = 10010;
    /**
     * Marks the list as stale; onResume reloads once and clears it, so each change triggers one
     * reload.
     */
    private boolean isUpdate = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageCursor = new PageCursor();
        // Registration here pairs with the unregister in onDestroy, so SubmitEvents still arrive
        // while the view is gone, for example while DetailActivity is on top.
        EventBus.getDefault().register(this);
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
        noDataView = (TextView) view.findViewById(R.id.no_data);
        mListAdapter = new RecordListAdapter(getContext(), null, R.layout.inspected_list_item_company);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        // Loading more starts disabled; it is turned on after each response only when the cursor
        // reports more pages.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setEmptyView(noDataView);
        int dividerHeight = DimensionUtils.dip2Px(getContext(), 1);
        mListView.setDividerHeight(dividerHeight);
        // The first load passes refresh=true, so stopLoadMore is not called for a load-more the
        // list never started.
        querySupervisedList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUpdate) {
            // The cursor and adapter are cleared before querying, so the page index starts again
            // and fresh rows are not appended after stale ones.
            mPageCursor.reset();
            mListAdapter.clearData();
            mListAdapter.notifyDataSetChanged();
            querySupervisedList(true);
            isUpdate = false;
        }
    }

    private void querySupervisedList(final boolean refresh) {
        // With no network nothing is sent and the current list stays as it is.
        if (NetworkUtils.isNetworkOpened(getContext())) {
            InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_LIST_ZX);
            params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
            // The page number comes from the cursor, whose state is built by init and
            // addLoadedCount after each response and cleared by reset.
            params.addQueryStringParameter("PAGENUM", "" + mPageCursor.caculateCurPageIndex());

            HttpTask task = new HttpTask(getContext(), "正在努力加载...");
            task.executePost(params, true, new SuperviseResponseProcessor<JSONObject>() {
                @Override
                public void onSuccessTyped(JSONObject response) {
                    // Only a result of "1" changes the list; any other reply leaves the rows alone
                    // but still updates the load-more state below.
                    if ("1".equals(response.optString("result"))) {
                        JSONArray array = response.optJSONArray("data");
                        int total = response.optInt("total");
                        // pageLen is the row count of this page; for example, total 25 with 10
                        // rows gives init(25, 10) and then addLoadedCount(10).
                        int pageLen = array.length();
                        mPageCursor.init(total, pageLen);
                        List<SuperviseRecord> records = BeanUtil.convertArrayStr2Entitys(array.toString(),
                                new TypeToken<List<SuperviseRecord>>() {
                                }.getType());
                        noDataView.setVisibility(records ==null|| records.size()==0? View.VISIBLE : View.INVISIBLE);
                        mPageCursor.addLoadedCount(pageLen);
                        mListAdapter.addData(records);
                        mListAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new SupervisedQueryComplete(total));
                    }
                    // This runs for success and non-success replies alike, so the footer always
                    // matches the cursor after a response.
                    mListView.setPullLoadEnable(mPageCursor.hasMore());
                    // Only load-more requests stop the footer spinner; refresh requests were not
                    // started from the footer.
                    if (!refresh)
                        mListView.stopLoadMore();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    if (!refresh)
                        mListView.stopLoadMore();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the adapter index, consistent with XListView's header
        // row at position 0.
        final SuperviseRecord record = mListAdapter.getItem(position-1);
        Intent detail = new Intent(getActivity(), DetailActivity.class);
        detail.putExtra("XH", record.getXh());
        // Started for a result so the detail screen can return RESULT_OK with UPDATE and mark the
        // list stale.
        startActivityForResult(detail, FRAG_SUPERVISED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FRAG_SUPERVISED && resultCode == Activity.RESULT_OK) {
            // The flag is assigned, not OR-ed, so a false UPDATE replaces a true set earlier by
            // onSubmitEvent.
            boolean update = data.getBooleanExtra("UPDATE", false);
            isUpdate = update;
        }
    }

    @Override
    public void onRefresh() {
        // Same reset order as onResume: clear the cursor and rows first, then query from the first
        // page.
        mPageCursor.reset();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        querySupervisedList(true);
    }

    @Override
    public void onLoadMore() {
        // Keeps the cursor and rows, so the next page is appended.
        querySupervisedList(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only marks the list stale; the reload waits for onResume so it runs with the fragment in
     * front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubmitEvent(SubmitEvent submitEvent) {
        isUpdate = true;
    }
}
