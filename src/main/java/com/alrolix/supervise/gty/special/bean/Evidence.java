/*
 * Maps rows of T_ZFPT_EVIDENCE, one evidence item each, for both xUtils and Gson under the same
 * uppercase keys. Each row points to a record through RECORDID and can keep three locations: the
 * local path, the compressed local path and the server link. The class has only fields and plain
 * accessors.
 */
package com.alrolix.supervise.gty.special.bean;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 证据信息表T_ZFPT_EVIDENCE
 */
@Table(name = "T_ZFPT_EVIDENCE")
public class Evidence {
    /**
     * The annotations, not the field names, fix the stored keys: eid is saved as XH and recordId
     * as RECORDID, for example.
     */
    @Column(isId = true, name = "XH")
    @SerializedName("XH")
    private String eid;  //主键

    @Column(name = "RECORDID")
    @SerializedName("RECORDID")
    private String recordId;  //记录id

    @Column(name = "NAME")
    @SerializedName("NAME")
    private String name;  //证据名称

    @Column(name = "LOCALPATH")
    @SerializedName("LOCALPATH")
    private String localPath;  //本地URI

    @Column(name = "COMPRESSPATH")
    @SerializedName("COMPRESSPATH")
    private String compressPath;  //本地压缩证据图片URI


    @Column(name = "LINK")
    @SerializedName("LINK")
    private String link;   //服务器URI

    @Column(name = "CJR")
    @SerializedName("CJR")
    private String cjr;    //创建人

    @Column(name = "CJSJ")
    @SerializedName("CJSJ")
    private String cjsj;  //创建时间

    @Column(name = "XGR")
    @SerializedName("XGR")
    private String xgr;   //修改人

    @Column(name = "XGSJ")
    @SerializedName("XGSJ")
    private String xgsj;   //修改时间

    public String getEid() {
        return eid;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLink() {
        return link;
    }

    public String getCjr() {
        return cjr;
    }

    public String getCjsj() {
        return cjsj;
    }

    public String getXgr() {
        return xgr;
    }

    public String getXgsj() {
        return xgsj;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
