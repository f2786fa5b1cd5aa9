/*
 * Builds a tree of ITreeNode entities from a local database table. It first fetches a root, then
 * recurses through the children, attaching each one with addChild. Nodes come from a
 * TreeNodeAdapter when one is given; otherwise they come from its own queries, using the table's
 * id column, a parent-id column name and an optional WhereBuilder filter. With autoRecursive set,
 * the whole table is read once and children are matched in memory; otherwise only one level is
 * attached, and buildChildNodes expands further nodes on demand. buildTree must run first, since
 * it sets classOfT, the table entity and the id column that later calls rely on.
 */
package com.alrolix.supervise.gty.special.tree;

import android.text.TextUtils;

import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.db.SQLiteDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

/**
 * <p>
 * 根据TreeNode接口构造相应的Tree
 */
@SuppressWarnings({ "unused", "unchecked" })
public class TreeBuilder<T extends ITreeNode> {
	/**
	 * 树
	 */
	private T mTree;
	/**
	 * tree推荐使用的适配器
	 */
	private TreeNodeAdapter mAdapter;
	// A snapshot of the table, filled by getRootNode only in autoRecursive mode when no adapter is
	// set.
	private List<T> allNodes = null;
	// Starts false with the string constructor and true with the adapter constructor.
	private boolean autoRecursive;
	Class<T> classOfT;
	SQLiteDao dao = null;
	TableEntity table = null;
	// A column set through setExplicitId before buildTree wins over the table's own id, because
	// initDaoAndTableId fills mId only while it is null.
	ColumnEntity mId = null;
	/**
	 * 查询结点id的值
	 */
	private Object rootNodeIdValue;
	/**
	 * 父ID的字段名,一般相同树的结点都不止一个
	 */
	private String pidColName;

	/**
	 * 查询条件
	 */
	private WhereBuilder whereBuilder;

	/**
	 * 构造函数，用于自定义的子类进行构造
	 */
	public TreeBuilder(TreeNodeAdapter adapter) {
		mAdapter = adapter;
		autoRecursive = true;
		dao = DbHelper.getDao();
		// Tells the adapter to preload its snapshot in getRootNode.
		adapter.setAutoRecursive(autoRecursive);
	}

	/**
	 * 构造函数
	 * 
	 * @param pidColName
	 *            ：父节点id字段名
	 * @param rootNodeIdValue
	 *            ：根节点的值（也是理解为xh字段）
	 */
	public TreeBuilder(String rootNodeIdValue, String pidColName) {
		this.rootNodeIdValue = rootNodeIdValue;
		this.pidColName = pidColName;
		dao = DbHelper.getDao();
	}

	public void setExplicitId(ColumnEntity explicitId) {
		this.mId = explicitId;
	}

	public boolean isAutoRecursive() {
		return autoRecursive;
	}

	public void setAutoRecursive(boolean autoRecursive) {
		this.autoRecursive = autoRecursive;
		if (mAdapter != null)
			mAdapter.setAutoRecursive(autoRecursive);
	}

	public String getPidColName() {
		return pidColName;
	}

	public void setPidColName(String pidColName) {
		this.pidColName = pidColName;
	}

	public Object getRootNodeIdValue() {
		return rootNodeIdValue;
	}

	public void setRootNodeIdValue(Object rootNodeIdValue) {
		this.rootNodeIdValue = rootNodeIdValue;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	public void setWhereBuilder(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
	}

	public T getTree() {
		return mTree;
	}

	/**
	 * 建立树（包括所有子树）
	 */
	public void buildTree(Class<T> tClass) {
		classOfT = tClass;
		// 初始化DAO和TableEntity
		initDaoAndTableId(tClass);

		// The root and its children are fetched only when the id column has a non-empty name.
		if (!TextUtils.isEmpty(mId.getName())) {
			try {
				// 1.获取该树的根节点结点
				mTree = mAdapter == null ? getRootNode(dao, tClass) : (T) mAdapter
						.getRootNode(dao, rootNodeIdValue);
				// 没有或者错误，返回
				if (mTree == null)
					return;
				// 2.递归子结点
				recursiveNode(mTree, tClass);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (autoRecursive) {
		}
	}

	public void initDaoAndTableId(Class<T> tClass) {
		if (classOfT == null) {
			classOfT = tClass;
		}
		try {
			table = DbHelper.getDao().getTable(tClass);
			if (mId == null)
				mId = table.getId();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取树中自己定义节点
	 * 
	 * @param db
	 * @param tClass
	 * @return T
	 */
	private T getRootNode(SQLiteDao db, Class<T> tClass) {
		T emptyNode = null;
		try {
			// The root row is the one whose id column equals rootNodeIdValue, with the optional
			// filter added by AND.
			Selector s = db.selector(tClass).where(mId.getName(), "=",
					rootNodeIdValue);
			if (whereBuilder != null)
				s.and(whereBuilder);
			emptyNode = (T) s.findFirst();
			if (autoRecursive) {
				Selector si = db.selector(tClass);
				if (whereBuilder != null)
					si.where(whereBuilder);
				// The snapshot uses the same filter, so rows filtered out here never appear as
				// children.
				allNodes = si.findAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emptyNode;
	}

	/**
	 * 递归子树函数
	 * 
	 * @param parent
	 * @param tClass
	 * @return void
	 */
	private void recursiveNode(ITreeNode parent, Class<T> tClass) {
		// Leaves are skipped without any query.
		if(parent.childEnable()){
			List<T> childs = null;
			try {
				if (mAdapter == null)
					childs = getChildNodes(parent, tClass);
				else
					childs = (List<T>)mAdapter.getChildNodes(dao, parent);
				if (childs != null && childs.size() > 0) {
					for (T t : childs) {
						parent.addChild(t);
						// Without autoRecursive only one level is attached: for root, then A, then
						// A1, the root gets A, and A1 waits for buildChildNodes(A).
						if (autoRecursive)
							recursiveNode(t, tClass);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据Class<T>从tablMap中检索与父元的子元素列名相同的数据的数据构建一个结点的子数
	 * 
	 * @param parent
	 * @param tClass
	 * @return List<T>
	 */
	private List<T> getChildNodes(ITreeNode parent, Class<T> tClass) {
		List<T> childs = null;
		try {
			// Throwing here is caught below, so a missing parent-column name yields null children
			// instead of an error.
			if (TextUtils.isEmpty(pidColName))
				throw new Exception("必须设置父ID的字段名");
			Object idValue = mId.getColumnValue(parent); 
			
			if(autoRecursive && allNodes != null) {
				childs = new ArrayList<T>();
				// If pidColName names no mapped column, parentCol is null, the first comparison
				// throws, and the catch returns the still-empty list.
				ColumnEntity parentCol = table.getColumnMap().get(pidColName);
				for(T n : allNodes){
					// Both sides go through String.valueOf, so an Integer 5 matches a "5" text
					// column, and a null id matches rows whose parent value is null, since both
					// become "null".
					if(String.valueOf(idValue).equals(String.valueOf(parentCol.getColumnValue(n))))
						childs.add(n);
				}
			}else{
				Selector select = DbHelper.getDao().selector(tClass);
				select.where(pidColName, "=", idValue);
				if (whereBuilder != null)
					select.and(whereBuilder);
				childs = select.findAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childs;
	}

	/**
	 * 在树未建立结束，可以手动建立解点
	 * 
	 * @return void
	 */
	public void buildChildNodes(ITreeNode node) {
		recursiveNode(node, classOfT);
	}

	/**
	 * 树未建立结束，但不想在建立结束, 可以手动关闭io流链接 生成树过程中注意触发动作 大多数时不用调用该函数
	 * 
	 * @return void
	 */
	public void closeBuild() {
			// The connection is closed only when not recursing automatically.
			if (!autoRecursive){
				try {
					dao.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * 处理完后清理一下内存
	 * 
	 * @return void
	 */
	public void clear() {
		// Drops the root and empties this builder's snapshot; an adapter's own snapshot is not
		// touched.
		mTree = null;
		if (allNodes != null)
			allNodes.clear();
	}

}
