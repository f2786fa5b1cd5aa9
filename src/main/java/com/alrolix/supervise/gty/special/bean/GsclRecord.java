/*
 * Maps handling rows of T_ZFPT_GSJCJL for xUtils and Gson, keyed by AJBM and tied to a supervision
 * record through ZFID. It is Serializable, so an instance can be put into an Intent or a Bundle.
 * The detail activity selects only AJBM, ZFID, CLSJ, CLJG and SFCLTG from this table and converts
 * that row to this class, so the other fields stay null when a record is built that way.
 */
package com.alrolix.supervise.gty.special.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_ZFPT_GSJCJL")
public class GsclRecord implements Serializable {
    /**
     * AJBM is the primary key, not ZFID; lookups by supervision record match on ZFID instead.
     */
    @Column(isId = true, name = "AJBM")
    @SerializedName("AJBM")
    private String ajbm;//案件编码
    @Column(name = "ZFID")
    @SerializedName("ZFID")
    private String zfid;//登记ID
    @Column(name = "FZSF")
    @SerializedName("FZSF")
    private String fzsf; //发送书
    @Column(name = "CLJG")
    @SerializedName("CLJG")
    private String cljg;//处理结果
    /**
     * Holds a code from the common code table, which the detail screen joins on to show its text.
     */
    @Column(name = "SFCLTG")
    @SerializedName("SFCLTG")
    private String sfcltg;//是否处理完成
    @Column(name = "CLSJ")
    @SerializedName("CLSJ")
    private String clsj;//处理完成时间
    @Column(name = "BZ")
    @SerializedName("BZ")
    private String bz;//备注
    @Column(name = "CJSJ")
    @SerializedName("CJSJ")
    private String cjsj;//创建时间
    @Column(name = "CJR")
    @SerializedName("CJR")
    private String cjr;//创建人
    @Column(name = "XGSJ")
    @SerializedName("XGSJ")
    private String xgsj;//修改时间
    @Column(name = "XGR")
    @SerializedName("XGR")
    private String xgr;//修改人

    public String getAjbm() {
        return ajbm;
    }

    public void setAjbm(String ajbm) {
        this.ajbm = ajbm;
    }

    public String getZfid() {
        return zfid;
    }

    public void setZfid(String zfid) {
        this.zfid = zfid;
    }

    public String getFzsf() {
        return fzsf;
    }

    public void setFzsf(String fzsf) {
        this.fzsf = fzsf;
    }

    public String getCljg() {
        return cljg;
    }

    public void setCljg(String cljg) {
        this.cljg = cljg;
    }

    public String getSfcltg() {
        return sfcltg;
    }

    public void setSfcltg(String sfcltg) {
        this.sfcltg = sfcltg;
    }

    public String getClsj() {
        return clsj;
    }

    public void setClsj(String clsj) {
        this.clsj = clsj;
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
}
