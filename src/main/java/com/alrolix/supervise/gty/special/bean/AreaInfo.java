package com.alrolix.supervise.gty.special.bean;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 行政区划：省、市、区县，由上级代码关联
 */
@Table(name = "T_XZQH")
public class AreaInfo {
    @Column(isId = true, name = "XZQHDM")
    @SerializedName("XZQHDM")
    private String code;
    @Column(name = "XZQHMC")
    @SerializedName("XZQHMC")
    private String name;
    @Column(name = "SJXZQHDM")
    @SerializedName("SJXZQHDM")
    private String parentCode;
    @Column(name = "XGSJ")
    @SerializedName("XGSJ")
    private String xgsj;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }
}
