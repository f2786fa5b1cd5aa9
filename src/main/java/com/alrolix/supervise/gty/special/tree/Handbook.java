/*
 * Stores one row of a document table, mapped both to a local database table and to JSON. The same
 * row also serves as a node in an in-memory tree. The tree id is xh, the tree name is wjmc, and
 * addChild records a child and points that child's parent back at this node. The class is its own
 * Comparator, so getChilds hands back children sorted by pxh. A node accepts children only when
 * sfwj is false. setViewType() derives a display kind from that flag and the first child, so it
 * should be called after children are attached.
 */
package com.alrolix.supervise.gty.special.tree;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 手册的tree实体类
 */
@Table(name="V_WDZX_HBSC")
public class Handbook implements ITreeNode, Comparator<ITreeNode> {
	/**
	 * The primary key column, also read and written as the tree id through getTreeId and
	 * setTreeId.
	 */
	@Column(name="XH", isId=true)
	@SerializedName("XH")
	private String xh;   //ID号
	@Column(name="WJMC")
	@SerializedName("WJMC")
	private String wjmc; //名称
	/**
	 * Holds the parent's xh; HandbookTreeAdapter finds a parent's children by comparing this value
	 * with the parent's xh.
	 */
	@Column(name="SJWJJXH")
	@SerializedName("SJWJJXH")
	private String sjwjjxh; //父节点id
	@Column(name="SCSJ")
	@SerializedName("SCSJ")
	private String scsj;
	@Column(name="WJDX")
	@SerializedName("WJDX")
	private String wjdx;//文件大小
	@Column(name="WJHZM")
	@SerializedName("WJHZM")
	private String wjhzm; //文件后缀名
	@Column(name="CJR")
	@SerializedName("CJR")
	private String cjr; //创建人
	@Column(name="CJSJ")
	@SerializedName("CJSJ")
	private String cjsj; //创建时间
	@Column(name="XGR")
	@SerializedName("XGR")
	private String xgr; //修改人
	@Column(name="XGSJ")
	@SerializedName("XGSJ")
	private String xgsj; //修改时间
	@Column(name="ORGID")
	@SerializedName("ORGID")
	private String orgid; //机构ID
	/**
	 * Siblings are ordered by this value in ascending order through compare.
	 */
	@Column(name="PXH")
	@SerializedName("PXH")
	private int pxh; //排序号
	/**
	 * True marks a leaf: childEnable returns the negation, so TreeBuilder never looks up children
	 * for it.
	 */
	@Column(name="SFWJ")
	@SerializedName("SFWJ")
	private boolean sfwj; //是否文件
	private Date llsj; //浏览时间
	private int llcs; //浏览次数
	/**
	 * 视图类型，由setViewType()根据子结点设置
	 */
	private int viewType = 1;
	/**
	 * 构造函数
	 */
	public Handbook(){
		
	}
	
	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getWjmc() {
		return wjmc;
	}
	public void setWjmc(String wjmc) {
		this.wjmc = wjmc;
	}
	public String getSjwjjxh() {
		return sjwjjxh;
	}
	public void setSjwjjxh(String sjwjjxh) {
		this.sjwjjxh = sjwjjxh;
	}
	public String getScsj() {
		return scsj;
	}
	public void setScsj(String scsj) {
		this.scsj = scsj;
	}
	public String getWjdx() {
		return wjdx;
	}
	public void setWjdx(String wjdx) {
		this.wjdx = wjdx;
	}
	public String getWjhzm() {
		return wjhzm;
	}
	public void setWjhzm(String wjhzm) {
		this.wjhzm = wjhzm;
	}
	public String getCjr() {
		return cjr;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjsj() {
		return cjsj;
	}
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgsj() {
		return xgsj;
	}
	public void setXgsj(String xgsj) {
		this.xgsj = xgsj;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public int getPxh() {
		return pxh;
	}
	public void setPxh(int pxh) {
		this.pxh = pxh;
	}
	public boolean isSfwj() {
		return sfwj;
	}
	public void setSfwj(boolean sfwj) {
		this.sfwj = sfwj;
	}
	public Date getLlsj() {
		return llsj;
	}
	public void setLlsj(Date llsj) {
		this.llsj = llsj;
	}
	public int getLlcs() {
		return llcs;
	}
	public void setLlcs(int llcs) {
		this.llcs = llcs;
	}
	
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public int getViewType(){
		return viewType;
	}
	
	

	/**
	 * 总的child\node
	 */
	private List<ITreeNode> childs;
	/**
	 * 永远只会有一个parent
	 */
	private ITreeNode parent;
	
	@Override
	public String getName() {
		return wjmc;
	}

	@Override
	public void setTreeId(String tid) {
		xh = tid;
	}

	@Override
	public String getTreeId() {
		return xh;
	}

	@Override
	public void setName(String name) {
		wjmc = name;
	}

	@Override
	public <E extends ITreeNode> void addChild(E child) {
		// The list is created on the first addChild, so a node that never received a child keeps
		// childs null.
		if(childs == null)
			childs = new ArrayList<ITreeNode>();
		// Handbook does not override equals, so contains compares identity: adding the same object
		// twice is ignored, but an equal copy of it is added.
		if(!childs.contains(child)){
			childs.add(child);
			child.setParent(this);
		}
	}

	@Override
	public void removeChild(ITreeNode child) {
		// The child's parent link is left as it was, so getLevel on a removed child still counts
		// the old parent.
		if(childs != null)
			childs.remove(child);
	}

	@Override
	public void setParent(ITreeNode parent) {
		this.parent = parent;
	}

	@Override
	public ITreeNode getParent() {
		return parent;
	}

	@Override
	public List<ITreeNode> getChilds() {
		// Sorts the stored list in place on every call, so later readers of childs see pxh order;
		// returns null when no child was ever added.
		if(childs != null) Collections.sort(childs, this);
		return childs;
	}

	@Override
	public void iterator() {
		
	}
	@Override
	public boolean childEnable() {
		return !sfwj;
	}

	@Override
	public int getLevel() {
		// Walks up the parent chain: a root gives 1, its child 2, and a grandchild 3.
		return getParent() == null ? 1 : getParent().getLevel() + 1;
	}

	@Override
	public int compare(ITreeNode lhs, ITreeNode rhs) {
		// Both arguments are cast to Handbook, so comparing any other ITreeNode type throws
		// ClassCastException.
		int lhsPxh = ((Handbook)lhs).getPxh();
		int rhsPxh = ((Handbook)rhs).getPxh();
		// Equal pxh values give 0, and Collections.sort is stable, so such siblings keep the order
		// in which they were added.
		return lhsPxh < rhsPxh ? -1 : (lhsPxh == rhsPxh ? 0 : 1);
	}
	
	/**
	 * 根据是否有分支设置viewType
	 * @return void
	 */
	public void setViewType(){
		// A folder whose first child is also a folder gets 1; a folder that is empty or whose
		// first child is a file gets 2; a file gets 3. The first child is in pxh order only if
		// getChilds has already sorted the list.
		if(childEnable()){
			if(childs != null && childs.size() > 0){
				if(childs.get(0).childEnable()){
					setViewType(1);
				}else{
					setViewType(2);
				}
			}else{
				setViewType(2);
			}
		}else{
			setViewType(3);
		}
	}
}
