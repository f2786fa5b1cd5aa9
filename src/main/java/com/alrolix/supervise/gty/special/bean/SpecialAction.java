package com.alrolix.supervise.gty.special.bean;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 专项检查表
 */
@Table(name = "T_ZXJCB")
public class SpecialAction {
    @Column(isId = true, name = "ZXJCBH")
    @SerializedName("ZXJCBH")
    private String zxjcbh;
    @Column(name = "SFYX")
    @SerializedName("SFYX")
    private String sfyx;
    @Column(name = "XGSJ")
    @SerializedName("XGSJ")
    private String xgsj;
}
