/*
 * Holds one inspection-item row of table T_ZFPT_XCJL. The same object serves two layers: the
 * xUtils database layer reads and writes each @Column field, and Gson uses each @SerializedName as
 * the JSON key. A record parsed from a server response can therefore be stored locally and sent
 * back without copying into another type. The accessors only read and write fields, with no
 * checks, so null or empty values pass through unchanged. Implementing Serializable lets the
 * object travel through Java serialization.
 */
package com.alrolix.supervise.gty.special.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消防监督检查记录事项表
 */

@Table(name = "T_ZFPT_XCJL")
public class InspectRecord implements Serializable {

    /**
     * xh is the primary key (isId), so two objects with the same xh stand for the same row.
     * Nothing in this class fills it in, so it has to be set before the object is saved.
     */
    @Column(name = "XH", isId = true)
    @SerializedName("XH") //该表主键
    private String xh;
    @Column(name = "ZFID")
    @SerializedName("ZFID")//自防ID
    private String zfid;//自防ID
    @Column(name = "AJBM")
    @SerializedName("AJBM")   //案件编码
    private String ajbm;//案件编码
    @Column(name = "XCJG")
    @SerializedName("XCJG") //巡查结果
    private String xcjg;//巡查结果
    /**
     * Unlike the other flags, which are strings, sfyxc is an int. A new object, or JSON without
     * "SFYXC", leaves it at 0.
     */
    @Column(name = "SFYXC")
    @SerializedName("SFYXC")
    private int sfyxc;//是否已巡查
    /**
     * 是否需要通过
     */
    @Column(name = "SFXCTG")
    @SerializedName("SFXCTG")
    private String sfxctg;
    /**
     * 巡查时间
     */
    @Column(name = "XCSJ")
    @SerializedName("XCSJ")
    private String xcsj;
    @Column(name = "XCR")  //巡查人
    @SerializedName("XCR")
    private String xcr;//巡查人
    @Column(name = "XCZ")
    @SerializedName("XCZ")  //巡查者
    private String xcz;//巡查者
    @Column(name = "BZ") //备注
    @SerializedName("BZ")
    private String bz;
    /**
     * Times such as cjsj and xgsj are kept as plain text and never parsed here, so whatever format
     * the server or caller supplies is stored as is.
     */
    @Column(name = "CJSJ")
    @SerializedName("CJSJ")
    private String cjsj;   //创建时间
    @Column(name = "CJR")
    @SerializedName("CJR")
    private String cjr;    //创建人
    @Column(name = "XGSJ")
    @SerializedName("XGSJ")
    private String xgsj;   //修改时间
    @Column(name = "XGR")
    @SerializedName("XGR")
    private String xgr;    //修改人
    /**
     * 是否提交，false表示暂存，true表示提交
     */
    @Column(name = "IS_SUBMIT")
    private boolean isSubmitted = true;   //是否已提交，true:提交，false:暂存

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getZfid() {
        return zfid;
    }

    public void setZfid(String zfid) {
        this.zfid = zfid;
    }

    public String getAjbm() {
        return ajbm;
    }

    public void setAjbm(String ajbm) {
        this.ajbm = ajbm;
    }

    public String getXcjg() {
        return xcjg;
    }

    public void setXcjg(String xcjg) {
        this.xcjg = xcjg;
    }

    public String getSfxctg() {
        return sfxctg;
    }

    public void setSfxctg(String sfxctg) {
        this.sfxctg = sfxctg;
    }

    public String getXcsj() {
        return xcsj;
    }

    public void setXcsj(String xcsj) {
        this.xcsj = xcsj;
    }

    public String getXcr() {
        return xcr;
    }

    public void setXcr(String xcr) {
        this.xcr = xcr;
    }

    public String getXcz() {
        return xcz;
    }

    public void setXcz(String xcz) {
        this.xcz = xcz;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getCjsj() {
        return cjsj;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public String getCjr() {
        return cjr;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public String getXgsj() {
        return xgsj;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }

    public String getXgr() {
        return xgr;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    public int getSfyxc() {
        return sfyxc;
    }

    public void setSfyxc(int sfyxc) {
        this.sfyxc = sfyxc;
    }

    @Override
    public String toString() {
        // Wraps every field in braces with no class name in front. String fields are quoted, so a
        // null prints as xh='null'. The int sfyxc is quoted too, for example sfyxc='0', while
        // isSubmitted is printed bare.
        return "{" +
                "xh='" + xh + '\'' +
                ", zfid='" + zfid + '\'' +
                ", ajbm='" + ajbm + '\'' +
                ", xcjg='" + xcjg + '\'' +
                ", sfyxc='" + sfyxc + '\'' +
                ", sfxctg='" + sfxctg + '\'' +
                ", xcsj='" + xcsj + '\'' +
                ", xcr='" + xcr + '\'' +
                ", xcz='" + xcz + '\'' +
                ", bz='" + bz + '\'' +
                ", cjsj='" + cjsj + '\'' +
                ", cjr='" + cjr + '\'' +
                ", xgsj='" + xgsj + '\'' +
                ", xgr='" + xgr + '\'' +
                ", isSubmitted=" + isSubmitted +
                '}';
    }
}
