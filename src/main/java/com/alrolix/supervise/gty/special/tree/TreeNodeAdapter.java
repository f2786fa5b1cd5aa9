/*
 * Abstract source of nodes for TreeBuilder: getRootNode runs once for the root, then getChildNodes
 * runs for each node that accepts children; autoRecursive tells subclasses whether to preload.
 */
package com.alrolix.supervise.gty.special.tree;

import com.szboanda.android.platform.db.SQLiteDao;

import java.util.List;

/**
 * 树节点建立和解析数据的适配器
 */
public abstract class TreeNodeAdapter {
	protected boolean autoRecursive;
	
	public boolean isAutoRecursive() {
		return autoRecursive;
	}

	public void setAutoRecursive(boolean autoRecursive) {
		this.autoRecursive = autoRecursive;
	}

	public abstract ITreeNode getRootNode(SQLiteDao dao, Object rootNodeIdValue);
	
	public abstract List<ITreeNode> getChildNodes(SQLiteDao dao, ITreeNode parent);
}
