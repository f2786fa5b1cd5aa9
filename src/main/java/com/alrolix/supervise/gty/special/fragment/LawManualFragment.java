/*
 * Shows the handbook's top-level categories as cards, built from Handbook rows stored in the local
 * database, and lets the user search or browse into them. onCreateView inflates the layout and
 * wires the search box. Then initData either builds the tree from stored rows or syncs from the
 * server in the background and builds it afterwards. loadData and syncData call each other: a tree
 * without top-level nodes starts a sync, and a finished sync rebuilds the tree, while mResynced
 * limits the extra sync that updateView asks for to one. A search replaces this screen with a list
 * fragment, and a card of view type 1 opens a tree browser whose node clicks download and open a
 * file.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.sync.DataSyncManager;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.alrolix.supervise.gty.special.tree.ITreeNode;
import com.alrolix.supervise.gty.special.tree.TreeBuilder;
import com.alrolix.supervise.gty.special.view.LawManualCardView;
import com.szboanda.android.platform.UniversalAsyncTask;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.http.DownloadResponseProcessor;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.FileUtils;
import com.szboanda.android.platform.util.NetworkUtils;
import com.szboanda.android.platform.view.BindableEditText;

import java.io.File;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * module: 执法手册管理<br>
 * description: 执法手册的主界面<br>
 */

@FragmentAction(action = "alrolix.supervise.special.action.LAW_MAUNAL")
public class LawManualFragment extends BaseFragment implements
        LawManualCardView.OnManualClickListener {

    // 根布局
    private View mRootView;
    // 内容布局
    private LinearLayout mContentLayout;
    // 树构造器
    private TreeBuilder<Handbook> builder;
    // 根节点
    private Handbook mHandbookRoot;
    // 搜索输入框
    private BindableEditText mSearchView;
    // 是否已因顶层节点过多重新同步
    private boolean mResynced;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host can be absent, so the title is set only when one exists.
        if(getFragmentHost() != null) {
            getFragmentHost().setTitle("环保手册");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView and initData both read mRootView, so the layout must be inflated before either
        // runs.
        mRootView = inflater.inflate(R.layout.activity_law_manual, container, false);
        initView();
        initData();
        return mRootView;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mContentLayout = findViewAutoConvert(mRootView, R.id.hbsc_content_layout);
        mSearchView = findViewAutoConvert(mRootView, R.id.key_word_ed);
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on the keyboard's search action, or on Enter when a key event comes
                // with it. Returning false leaves default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (actionId == EditorInfo.IME_NULL && event != null)) {
                    String kerWord = v.getText().toString().trim();
                    queryData(kerWord);
                }
                return false;
            }
        });
    }

    /**
     * The trimmed keyword goes under KEY even when it is empty. Adding the transaction to the back
     * stack lets Back return to the cards.
     */
    private void queryData(String keyWord) {
        LawManualListFragment fragment = new LawManualListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY", keyWord);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().addToBackStack(null).replace(
                R.id.fragment_container, fragment, "law_manual_list").commit();
    }

    private void loadData() {
        if (builder == null) {
            // The builder is created once and reused. With auto recursion off, the loop below
            // builds each top-level node's children itself. SJWJJXH is also handed to the tree
            // browser as the parent-id column.
            builder = new TreeBuilder<Handbook>("ROOT", "SJWJJXH");
            builder.setAutoRecursive(false);
        }
        builder.buildTree(Handbook.class);
        mHandbookRoot = builder.getTree();
        if (mHandbookRoot != null && mHandbookRoot.getChilds() != null) {
            List<ITreeNode> childs = mHandbookRoot.getChilds();
            for (int i = 0; i < childs.size(); i++) {
                ITreeNode node = childs.get(i);
                builder.buildChildNodes(node);
            }
            updateView();
        } else {
            // With no root or no top-level nodes, the data is synced, and onPostExecute calls
            // loadData again.
            syncData();
        }
    }

    @Override
    public boolean onBackPress() {
        // While this screen is resumed, Back closes the activity. When a list or tree fragment has
        // replaced it, Back is left to BaseFragment.
        if (isResumed()) {
            getActivity().finish();
            return true;
        } else {
            return super.onBackPress();
        }
    }

    private void initData() {
        try {
            // Any stored Handbook row means the tree is built locally; no rows means a sync. A
            // database error is only logged and leaves the screen empty.
            if (DbHelper.getDao().selector(Handbook.class).count() > 0) {
                loadData();
            } else {
                syncData();
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    private void updateView() {
        // Card colours come from a resource array, and there are exactly four icons. Both are
        // picked by index modulo their length.
        int[] colors = getActivity().getResources().getIntArray(R.array.hbsc_title_colors);
        int[] icons = {R.drawable.icon_manual_hbfg_v3, R.drawable.icon_manual_hbbz_v3,
                R.drawable.icon_manual_yjgl_v3, R.drawable.icon_manual_wxhxp_v3};
        if (mHandbookRoot != null && mHandbookRoot.getChilds() != null) {
            List<ITreeNode> childs = mHandbookRoot.getChilds();
            // More than four top-level nodes are synced again once; after that every node is drawn,
            // the colours and the four icons taken in turn.
            if (childs.size() > 4 && !mResynced) {
                mResynced = true;
                syncData();
            } else {
                for (int i = 0; i < childs.size(); i++) {
                    Handbook node = (Handbook) childs.get(i);
                    LawManualCardView mManualCard = new LawManualCardView(getActivity(), node,
                            colors[i % colors.length], icons[i % icons.length]);
                    mManualCard.setManualClickListener(this);
                    mContentLayout.addView(mManualCard);
                }
            }
        }
    }

    /**
     * 同步执法手册数据
     */
    private void syncData() {
        // Without a network nothing is synced, and the content layout stays empty.
        if (NetworkUtils.isNetworkOpened(getActivity())) {
            UniversalAsyncTask syncTask = new UniversalAsyncTask(getActivity(), "正在更新环保手册...") {

                @Override
                protected Object doInBackground(Object... executeParams) {
                    try {
                        // Stored rows are deleted and the table is ensured before the sync, so the
                        // sync refills it from scratch. A failure here is only logged and the sync
                        // still runs.
                        if (DbHelper.getDao().isTableExist(Handbook.class)) {
                            DbHelper.getDao().delete(Handbook.class);
                        }
                        DbHelper.getDao().createTableIfNotExist(Handbook.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    InvokeParams params = new InvokeParams(ServiceType.QUERY_MANUAL_DATA);
                    // Runs in the background step, and its result is not used.
                    DataSyncManager.getInstance().syncWithParams(params);
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    try {
                        // Any list from findAll, even an empty one, leads to loadData, which then
                        // decides again between drawing the cards and syncing.
                        List<Handbook> bs = DbHelper.getDao().findAll(Handbook.class);
                        if (bs != null) {
                            loadData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            syncTask.execute("");
        }
    }

    @Override
    public void onManualClick(View view, Handbook handbook) {
        // Only handbooks that allow children and have view type 1 open a browser; any other click
        // does nothing.
        if (handbook != null && handbook.childEnable()) {
            if (handbook.getViewType() == 1) {
                TreeBrowserFragment<Handbook> fragment = new TreeBrowserFragment<Handbook>();
                fragment.setRootNode(handbook);
                fragment.setParentIdColName("SJWJJXH");
                fragment.setNodeClickListener(new TreeBrowserFragment.IOnNodeClickListener() {
                    @Override
                    public void onNodeClick(ITreeNode node, int position) {
                        Handbook book = (Handbook) node;
                        // Every node clicked in the browser is treated as a file to download and
                        // open.
                        openManualFile(book);
                    }
                });
                getFragmentManager().beginTransaction().addToBackStack(null).replace(
                        R.id.fragment_container, fragment, "tree_list").commit();
            }
        }
    }

    /**
     * 打开查看手册的文件
     */
    private void openManualFile(final Handbook manual) {
        InvokeParams params = new InvokeParams(ServiceType.DOWNLOAD_MANUAL_FILE);
        // The handbook's Xh is both the file id sent to the server and the saved file's name.
        params.addQueryStringParameter("fileId", manual.getXh());
        HttpTask task = new HttpTask(getActivity(), "正在下载...");
        DownloadResponseProcessor processor = new DownloadResponseProcessor() {

            @Override
            public void onDownloadFailure(Throwable t) {

            }

            @Override
            public void onDownloadSuccess(File downloadFile) {
                if (downloadFile != null && downloadFile.exists()) {
                    // The file is opened from getSavePath, the same path given to downloadFile. A
                    // ".pdf" extension, matched in any case, switches the intent to the in-app PDF
                    // action with the handbook's name as title.
                    Intent intent = FileUtils.openFile(getSavePath(manual));
                    if (".pdf".equalsIgnoreCase(manual.getWjhzm())) {
                        intent.setAction("alrolix.supervise.special.action.VIEW_PDF");
                        intent.putExtra("p_option_title", manual.getWjmc());
                    }
                    startActivity(intent);
                }
            }

        };
        task.downloadFile(getSavePath(manual), params, processor);
    }

    private String getSavePath(Handbook manual) {
        // For example, Xh "A1" and Wjhzm ".pdf" give the root path plus "manual/A1.pdf". The
        // extension carries its own dot, as the ".pdf" comparison shows.
        return SystemConfig.getInstance().getFileRootPath() + "manual/" + manual.getXh()
                + manual.getWjhzm();
    }

}
