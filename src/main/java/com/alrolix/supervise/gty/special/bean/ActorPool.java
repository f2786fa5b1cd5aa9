/*
 * Maps rows of table T_ZXJCRYGXB both for the xUtils database layer and for Gson. Each field is
 * bound to the same name as a column and as a JSON key. XH is the primary key, every field is a
 * String, and the accessors only read and write the fields.
 */
package com.alrolix.supervise.gty.special.bean;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_ZXJCRYGXB")
public class ActorPool {
    @Column(isId = true, name = "XH")
    @SerializedName("XH")
    private String xh;
    @Column(name = "YHID")
    @SerializedName("YHID")
    private String yhid;
    @Column(name = "ZXJCBH")
    @SerializedName("ZXJCBH")
    private String zxjcbh;
    /**
     * The Java names differ from the stored names here: region is JCDQ, regionCode is JCDQDM and
     * isEffective is SFYX, in both the table and JSON.
     */
    @Column(name = "JCDQ")
    @SerializedName("JCDQ")
    private String region;
    @Column(name = "JCDQDM")
    @SerializedName("JCDQDM")
    private String regionCode;//区域代码
    @Column(name = "SFYX")
    @SerializedName("SFYX")
    private String isEffective;//是否有效
    @Column(name = "XGSJ")
    @SerializedName("XGSJ")
    private String xgsj;

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getZxjcbh() {
        return zxjcbh;
    }

    public void setZxjcbh(String zxjcbh) {
        this.zxjcbh = zxjcbh;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getIsEffective() {
        return isEffective;
    }

    public void setIsEffective(String isEffective) {
        this.isEffective = isEffective;
    }

    public String getXgsj() {
        return xgsj;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }
}
