/*
 * Browses a tree of ITreeNode one level at a time in a list, going into expandable nodes on click
 * and back up on back press. mCurNode holds the level shown. loadNodeChildsList builds that node's
 * children in the background through TreeBuilder when they are missing, then renders them with
 * TreeBrowserAdapter. Before the view is created the host must call setRootNode and supply a
 * builder, through setParentIdColName (after setRootNode, since it reads mCurNode's class) or
 * setTreeBuildAdapter. Clicks on leaf nodes go to the optional IOnNodeClickListener.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.tree.ITreeNode;
import com.alrolix.supervise.gty.special.tree.TreeBuilder;
import com.alrolix.supervise.gty.special.tree.TreeNodeAdapter;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.szboanda.android.platform.UniversalAsyncTask;
import com.szboanda.android.platform.util.FileUtils;
import com.szboanda.android.platform.util.ViewUtils;
import com.szboanda.android.platform.view.UniversalAdapter;

import java.util.List;
import java.util.Map;

public class TreeBrowserFragment<T extends ITreeNode> extends BaseFragment implements AdapterView.OnItemClickListener {

	private int mListItemLayoutId;
	ListView mListView;
		
	UniversalAdapter<ITreeNode> mListAdapter;

	private ITreeNode mRootNode;	//树形结构根节点
	private ITreeNode mCurNode;
	private TreeBuilder<T> mTreeBuilder;		//树形结构建造者
	private IOnNodeClickListener mNodeClickListener;
	private INodeFilter mNodeFilter;
	private TreeNodeAdapter mTreeNodeAdaper;    //自建树节点构造器
	
	public interface INodeFilter {
		boolean matche(ITreeNode node,String filterKey);
	}
    
    /**
     * Matches when the node name contains the key as written, so matching is case-sensitive.
     */
    public static class DefaultNodeFilter implements INodeFilter{

		@Override
		public boolean matche(ITreeNode node, String filterKey) {
			return node.getName().contains(filterKey);
		}
    }

	/**
	 * mCurNode stays null until setRootNode is called, and loading before that fails on mCurNode.
	 */
	public TreeBrowserFragment() {
		mListAdapter = null;
		mRootNode = null;
		mListItemLayoutId = -1;
		mCurNode = mRootNode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListItemLayoutId = R.layout.list_item_file;
		mNodeFilter = new DefaultNodeFilter();
	}
	
	public void setRootNode(ITreeNode node) {
		mRootNode = node;
		mCurNode =mRootNode;
	}
	
	/**
	 * Must follow setRootNode, because the builder's dao and table id come from the runtime class
	 * of mCurNode.
	 */
	public void setParentIdColName(String colName){
		mTreeBuilder = new TreeBuilder<T>(null,colName);
		mTreeBuilder.initDaoAndTableId((Class<T>) mCurNode.getClass());
		mTreeBuilder.setAutoRecursive(false);
	}
	
	public void setNodeClickListener(IOnNodeClickListener listener) {
		mNodeClickListener = listener;
	}
	
	public void setNodeFilter(INodeFilter filter) {
		mNodeFilter = filter;
	}
    
	/**
	 * Replaces any builder made by setParentIdColName; whichever of the two is called last is
	 * used.
	 */
	public void setTreeBuildAdapter(TreeNodeAdapter adapter){
		mTreeNodeAdaper = adapter;
		mTreeBuilder = new TreeBuilder<T>(mTreeNodeAdaper);
	}

	public UniversalAdapter<ITreeNode> getListAdapter() {
		return mListAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_tree_browser, container,false);
		mListView = ViewUtils.findViewAutoConvert(rootView, R.id.tree_listview);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//异步初始化列表数据
		loadNodeChildsList();
	}
		
	/**
	 * @TODO 异步加载当前节点列表数据
	 * @return void 返回类型
	 */
	public void loadNodeChildsList(){
		new UniversalAsyncTask(getActivity(),"正在搜索文件...") {
			@Override
			protected Object doInBackground(Object... arg0) {
				// Children are built only for an expandable node whose child list is still null; a
				// node visited before reuses its list, so going back up does not rebuild it.
				if (mCurNode.childEnable() && mCurNode.getChilds() == null) {
					mTreeBuilder.buildChildNodes(mCurNode);
				}
				return mCurNode.getChilds();
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A null child list leaves the previous level's rows on screen.
				if (result != null) {
					renderListWithData((List<ITreeNode>) result);
				}
			}
		}.execute("");

	}
	
	/**
	 * @TODO 根据更新列表数据
	 * @param childs
	 * @return void 返回类型
	 */
	public void renderListWithData(List<ITreeNode> childs){
		try {
			// The adapter is created on the first render and set with data; later renders replace
			// its contents in place.
			if (mListAdapter == null) {
				mListAdapter = new TreeBrowserAdapter(getActivity(), null, mListItemLayoutId);
				mListView.setAdapter(mListAdapter);
				mListAdapter.setData(childs);
			}else {
				mListAdapter.clearData();
				mListAdapter.addData(childs);
				mListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class TreeBrowserAdapter extends UniversalAdapter<ITreeNode>{

		public TreeBrowserAdapter(Context context, List<ITreeNode> data,
				int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		public TreeBrowserAdapter(Context context) {
			super(context);
		}

		@Override
		public void bindViewsData(int position, View convertView, ITreeNode itemData) {
			ImageView fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			TextView fileName = (TextView) convertView.findViewById(R.id.file_name);
			CheckBox fileCheck = (CheckBox) convertView.findViewById(R.id.file_check_status);
			fileCheck.setVisibility(View.GONE);
			// When FileUtils returns that particular icon id, the view is filled by syncImageView
			// from the node name instead of the plain resource bitmap.
			int iconId = FileUtils.getFileIconId(getContext(), itemData.getName());
			if (iconId != R.drawable.libicon_file_png_jpg_bmp_gif_jpeg) {
				ImageHelper.loadResourceBitmap(getContext().getResources(), iconId, fileIcon);
			}else {
				ImageHelper.syncImageView(getContext(), fileIcon, itemData.getName());
			}
			fileName.setText(itemData.getName());
			fileCheck.setChecked(false);
			fileCheck.setClickable(false);
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			return null;
		}
	}

	/**
	 * @TODO 返回文件路径,返回成功返回true,返回失败则不作处理
	 * @return boolean 返回类型
	 */
	private boolean backStack(){
		// At the root this returns false, so the back press is left to the host; elsewhere the
		// view moves to the parent and returns true.
		if (mCurNode.equals(mRootNode)) {
			return false;
		}else{
			mCurNode= mCurNode.getParent();
			loadNodeChildsList();
			return true;
		}
	}

	@Override
	public boolean onBackPress() {
		return backStack();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//子节点可展开，则作展开处理
		 ITreeNode tempNode = (ITreeNode) mListAdapter.getItem(position);
		 // Expandable nodes become the current level and are loaded; for other nodes the listener,
		 // if set, receives the node and its position.
		 if (tempNode.childEnable()) {
			 mCurNode = tempNode;
			 loadNodeChildsList();
		 }else {
			 if (mNodeClickListener != null) {
				mNodeClickListener.onNodeClick(tempNode,position);
			}
		 }
		 
	}
	
	/**
	 * @TODO 节点单击事件处理接口
	 */
	public interface IOnNodeClickListener {
		void onNodeClick(ITreeNode node, int position);
	}
}
