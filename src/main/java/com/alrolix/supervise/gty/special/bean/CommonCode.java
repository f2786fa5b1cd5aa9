/*
 * Maps the T_ZFPT_GGDMZ code table, in which each row pairs a code number DMZBH with its display
 * text DMNR, along with creator and modifier fields, times, two numeric fields and a flag. The
 * detail activity joins this table to turn the SFCLTG and SFXCTG codes into display text. Fields
 * carry only column annotations, with no JSON key names.
 */
package com.alrolix.supervise.gty.special.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 通用代码表
 */
@Table(name = "T_ZFPT_GGDMZ")
public class CommonCode {
    /**
     * code is the primary key; other tables store this value and join on it to get content.
     */
    @Column(isId = true, name = "DMZBH")
    private String code;
    @Column(name = "DMNR")
    private String content;
    @Column(name = "CJR")
    private String cjr;
    @Column(name = "CJSJ")
    private String cjsj;
    @Column(name = "XGR")
    private String xgr;
    @Column(name = "XGSJ")
    private String xgsj;
    @Column(name = "FBH")
    private long fbh;
    @Column(name = "ZXPRIORITY")
    private long zxpriority;
    @Column(name = "SFYX")
    private String sfyx;

    public long getZxpriority() {
        return zxpriority;
    }

    public void setZxpriority(long zxpriority) {
        this.zxpriority = zxpriority;
    }

    public String getSfyx() {
        return sfyx;
    }

    public void setSfyx(String sfyx) {
        this.sfyx = sfyx;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getFbh() {
        return fbh;
    }

    public void setFbh(long fbh) {
        this.fbh = fbh;
    }
}
