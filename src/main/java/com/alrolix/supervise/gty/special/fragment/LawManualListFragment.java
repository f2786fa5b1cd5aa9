/*
 * Searches the local database for handbook rows whose WJMC contains the keyword passed in the
 * arguments under "KEY" and whose SFWJ is "1", newest XGSJ first, and lists them. onCreateView
 * inflates the layout, reads the keyword, sets up the list and then calls search, so initParams
 * and initView must run before the query. The background task fills dataList, and onPostExecute
 * hands it to processSearchResult, which feeds the adapter. Tapping a row downloads that
 * handbook's file by its Xh value to the path built by getSavePath and then opens it. A ".pdf"
 * file goes to the in-app PDF viewer action.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.szboanda.android.platform.UniversalAsyncTask;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.dialog.MessageDialog;
import com.szboanda.android.platform.http.DownloadResponseProcessor;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.FileUtils;
import com.szboanda.android.platform.view.UniversalAdapter;
import com.szboanda.android.platform.view.XListView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

/**
 * <p>功能描述：搜索结果界面<br/></p>
 */
@FragmentAction(action = "alrolix.supervise.special.action.LAW_MAUNAL_SEARCH")
public class LawManualListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds -1 until initView sets the row layout; processSearchResult passes it to the adapter,
     * so the query must not finish before initView has run.
     */
    private int mListItemLayoutId = -1;
    // 结果列表
    private XListView mResultList = null;
    private View mRootView;

    /**
     * Written by the background task and read again in onPostExecute; a failed query leaves its
     * earlier value in place, which is null on the first search.
     */
    private List<Handbook> dataList;
    private SearchResultAdapter mResultAdapter;
    private String keyWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getFragmentHost() != null){
            getFragmentHost().setTitle("搜索结果");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_law_manual_list, container, false);
        initParams();
        initView();
        search();
        return  mRootView;
    }

    private void initParams() {
        keyWord = getArguments().getString("KEY");
    }

    private void initView() {

        mListItemLayoutId = R.layout.list_item_file;

        mResultList = findViewAutoConvert(mRootView,R.id.law_manual_list);
        mResultList.setOnItemClickListener(this);
        mResultList.setPullLoadEnable(false);
        mResultList.setPullRefreshEnable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有头部视图，位置需减一
        position = position - 1;
        Handbook book = mResultAdapter.getItem(position);

        openManualFile(book);
    }

    /**
     * 查询手册
     */
    public void search() {
        UniversalAsyncTask queryFile = new UniversalAsyncTask(getActivity(), "正在检索内容...") {
            @Override
            protected Object doInBackground(Object... args) {
                try {
                    // The keyword is wrapped in wildcards, so "abc" becomes "%abc%" and matches
                    // any file name containing it; a null keyword would be concatenated as the
                    // text "null".
                    dataList = DbHelper.getDao().selector(Handbook.class)
                            .where("WJMC","LIKE","%"+keyWord+"%")
                            .and("SFWJ","=","1")
                            .orderBy("XGSJ",true)
                            .findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // On DbException this returns whatever dataList already held, so a first-time
                // failure returns null and shows the "nothing found" dialog.
                return dataList;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if(result != null) {
                    // The field is passed rather than result, but both refer to the same list
                    // returned above.
                    processSearchResult(dataList);
                } else {
                    MessageDialog dialog = new MessageDialog(getActivity(), "未检索到相关内容");
                    dialog.show();
                }
            }
        };
        queryFile.execute("");
    }
    /**
     * 显示查询结果
     *
     * @param handbooks
     *            查询结果
     */
    private void processSearchResult(List<Handbook> handbooks) {
        try {
            // The first result creates the adapter with no data and attaches it to the list before
            // filling it; later searches reuse it.
            if (mResultAdapter == null) {
                mResultAdapter = new SearchResultAdapter(getActivity(), null, mListItemLayoutId);
                mResultList.setAdapter(mResultAdapter);
                mResultAdapter.setData(handbooks);
            } else {
                // Clearing first keeps rows from an earlier search from staying above the new
                // ones.
                mResultAdapter.clearData();
                mResultAdapter.addData(handbooks);
                mResultAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 下载文件
    private void openManualFile(final Handbook manual) {

        InvokeParams params = new InvokeParams(ServiceType.DOWNLOAD_MANUAL_FILE);
        // The server file is chosen by the handbook's Xh, and the same Xh names the local copy in
        // getSavePath.
        params.addQueryStringParameter("fileId",manual.getXh());

        HttpTask task = new HttpTask(getActivity(), "正在下载...");
        DownloadResponseProcessor processor = new DownloadResponseProcessor() {
            @Override
            public void onDownloadFailure(Throwable throwable) {

            }

            @Override
            public void onDownloadSuccess(File downloadFile) {

                if (downloadFile != null && downloadFile.exists()) {
                    // 如果下载成功调用文件打开操作
                    Intent intent = FileUtils.openFile(getSavePath(manual));
                    // Wjhzm holds the extension with its leading dot, which is why it is compared
                    // to ".pdf" case-insensitively.
                    if (".pdf".equalsIgnoreCase(manual.getWjhzm())) {
                        intent.setAction("alrolix.supervise.special.action.VIEW_PDF");
                        intent.putExtra("p_option_title", manual.getWjmc());
                    }
                    startActivity(intent);
                    return;
                }
            }
        };
        // The save path, the query parameters and the callbacks above are all handed to the
        // platform download task.
        task.downloadFile(getSavePath(manual), params, processor);
    }

    private String getSavePath(Handbook manual){

        // The path is the configured root plus "manual/", the Xh and the extension; for example,
        // Xh "123" with ".pdf" gives root + "manual/123.pdf".
        return SystemConfig.getInstance().getFileRootPath() +
                "manual/" + manual.getXh() + manual.getWjhzm();
    }

    /**
     * 结果适配器
     */
    public class SearchResultAdapter extends UniversalAdapter<Handbook> {

        /**
         * 构造器
         * @param mContext 上下文
         */
        public SearchResultAdapter(Context mContext) {
            super(mContext);
        }

        /**
         * 构造器
         * @param mContext 上下文
         * @param mData 数据
         * @param mResourceLayout 行布局文件
         */
        public SearchResultAdapter(Context mContext, List<Handbook> mData, int mResourceLayout) {
            super(mContext, mData, mResourceLayout);
        }

        @Override
        public void bindViewsData(int position, View convertView, Handbook itemData) {
            ImageView fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            TextView fileName = (TextView) convertView.findViewById(R.id.file_name);
            CheckBox fileCheck = (CheckBox) convertView.findViewById(R.id.file_check_status);
            // The selection box from the shared row layout is not used in this list, so it is
            // hidden and kept unchecked and unclickable.
            fileCheck.setVisibility(View.GONE);

            // The icon is picked from the file name; names that map to the picture icon are handed
            // to ImageHelper.syncImageView, and all other names get their static icon resource.
            int iconId = FileUtils.getFileIconId(getContext(), itemData.getName());
            if (iconId != R.drawable.libicon_file_png_jpg_bmp_gif_jpeg ){
                ImageHelper.loadResourceBitmap(getContext().getResources(),iconId,fileIcon);
            }else{
                ImageHelper.syncImageView(getContext(), fileIcon, itemData.getName());
            }

            fileName.setText(itemData.getName());
            fileCheck.setChecked(false);
            fileCheck.setClickable(false);

        }

        @Override
        public Map<String, Object> getMapData(int position) {
            // No map form of a row is provided; callers get null for every position.
            return null;
        }
    }
}
