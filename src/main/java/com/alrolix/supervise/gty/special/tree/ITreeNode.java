package com.alrolix.supervise.gty.special.tree;

import java.util.List;

/**
 * <p>
 * ITreeNode 树结点
 */
public interface ITreeNode {
	/**
	 * 获取结点名称
	 * 
	 * @return String
	 */
	public String getName();

	/**
	 * 设置结点ID
	 */
	public void setTreeId(String tid);

	/**
	 * 获取结点ID
	 * 
	 * @return String
	 */
	public String getTreeId();

	/**
	 * 设置结点名称
	 * 
	 * @param name
	 * @return void
	 */
	public void setName(String name);

	/**
	 * 添加子结点
	 * 
	 * @param child
	 * @return void
	 */
	public <E extends ITreeNode> void addChild(E child);

	/**
	 * 移除子结点
	 * 
	 * @param child
	 * @return void
	 */
	public void removeChild(ITreeNode child);

	/**
	 * 设置父结点
	 * 
	 * @param parent
	 * @return void
	 */
	public void setParent(ITreeNode parent);

	/**
	 * 获取父结点
	 * 
	 * @return TreeNode
	 */
	public ITreeNode getParent();

	/**
	 * 获取孩子列表
	 * 
	 * @return List<TreeNode>
	 */
	public List<ITreeNode> getChilds();

	/**
	 * 迭代函数
	 * 
	 * @return void
	 */
	public void iterator();
	
	/**
	 * 是否可以添加子节点
	 * @return
	 */
	public boolean childEnable();
	
	/**
	 * 返回该结点处于树结构中的层次（根结点为处于第一层）
	 * @return
	 */
	public int getLevel();
}
