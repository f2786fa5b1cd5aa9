/*
 * Supplies Handbook nodes to TreeBuilder. The root is built in memory rather than read from the
 * table. In auto-recursive mode getRootNode loads the whole table once, and getChildNodes filters
 * that snapshot, so getRootNode must run first. Otherwise each parent's children are queried
 * separately.
 */
package com.alrolix.supervise.gty.special.tree;

import com.szboanda.android.platform.db.SQLiteDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 环保手册的tree适配器
 */
public class HandbookTreeAdapter extends TreeNodeAdapter{
	private String pidColName; 
	private String rootCode;
	private List<Handbook> allCodes = null;
	/**
	 * 构造函数
	 * @param pidColName 父节点的列名
	 * @param rootCode   自己定义的根结点值
	 */
	public HandbookTreeAdapter(String pidColName, String rootCode){
		this.pidColName = pidColName;
		this.rootCode = rootCode;
	}
	@Override
	public ITreeNode getRootNode(SQLiteDao dao, Object idValue) {
		Handbook root = new Handbook();
		root.setXh(rootCode);
		root.setSjwjjxh(pidColName);
		root.setWjmc("环保手册");
		if(autoRecursive){
			try {
				// If loading fails, allCodes stays null, getChildNodes returns null, and the tree
				// consists of the root alone.
				allCodes = dao.selector(Handbook.class).findAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return root;
	}
	
	@Override
	public List<ITreeNode> getChildNodes(SQLiteDao dao, ITreeNode parentNode) {
		if(autoRecursive) {
			// Returns null rather than an empty list; TreeBuilder treats both as having no
			// children.
			if(allCodes == null || allCodes.size() <= 0) return null;
			List<ITreeNode> list = new ArrayList<ITreeNode>();
			String parentCode = ((Handbook)parentNode).getXh();
			for(ITreeNode node : allCodes){
				Handbook code = (Handbook)node;
				if(parentCode.equals(code.getSjwjjxh())){
					list.add(node);
				}
			}
			return list;
		}
		
		List<Handbook> childs = null;
		try {
			List<ITreeNode> list = new ArrayList<ITreeNode>();
			// Runs one query per parent, already ordered by PXH.
			childs = dao.selector(Handbook.class)
					  .where("SJWJJXH", "=", ((Handbook)parentNode).getXh())
					  .orderBy("PXH")
					  .findAll();
			list.addAll(childs);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
