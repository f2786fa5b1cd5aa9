/*
 * Describes one site-patrol row in table T_ZFPT_XCJC. The xUtils database layer uses its @Column
 * names and Gson uses its @SerializedName keys, so a record received as JSON can be saved locally
 * and sent on as the same object. Most coded answers come in pairs: a code column and a matching
 * TEXT column, held as independent strings. The accessors only get and set fields, with no checks
 * or conversion, so nulls, empty strings and unexpected codes pass straight through. Serializable
 * lets the whole record travel through Java serialization.
 */
package com.alrolix.supervise.gty.special.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 场所巡查记录表
 */

@Table(name = "T_ZFPT_XCJC")
public class SuperviseRecord implements Serializable {

    @Column(name = "XH",isId = true)
    @SerializedName("XH")
    private String xh;
    /**
     * 巡查记录序号
     */
    private String xcxh;//巡查记录序号
    @Column(name = "WRYBH")
    @SerializedName("WRYBH")
    private String wrybh;//单位编码
    @Column(name = "WRYMC")
    @SerializedName("WRYMC")
    private String wrymc;  //单位名称
    @Column(name = "WRYDZ")
    @SerializedName("WRYDZ")
    private String wrydz;  //场所对外地址
    /**
     * Like many fields below, the code and its display text are separate columns (PWYZ and
     * PWYZTEXT). Each setter changes only one of them, so keeping the text in step with the code
     * is up to the caller.
     */
    @Column(name = "PWYZ")
    @SerializedName("PWYZ")
    private String pwyz;
    @Column(name = "PWYZTEXT")
    @SerializedName("PWYZTEXT")
    private String pwyzText;
    /**
     * Stored as a String, not a boolean, so whatever value the server sends is kept unchanged. Its
     * readable form lives in the SFFXWTTEXT column.
     */
    @Column(name = "SFFXWT")
    @SerializedName("SFFXWT")
    private String isExistProblem;//是否存在隐患
    @Column(name = "SFFXWTTEXT")
    @SerializedName("SFFXWTTEXT")
    private String sffxwtText;
    /**
     * The Java name and the column differ here: illegalType is WTLX. The same holds for
     * situation/XCQK, solution/CLFS, latitude/WD, longitude/JD and actor/YHID. Database queries
     * and JSON must use the column names.
     */
    @Column(name = "WTLX")
    @SerializedName("WTLX")
    private String illegalType;//问题类型
    @Column(name = "WTLXTEXT")
    @SerializedName("WTLXTEXT")
    private String wtlxText;
    @Column(name = "XCQK")
    @SerializedName("XCQK")
    private String situation;  //巡查情况
    @Column(name = "CLFS")
    @SerializedName("CLFS")
    private String solution; //巡查解决方案
    @Column(name = "CLFSTEXT")
    @SerializedName("CLFSTEXT")
    private String clfsText;
    /**
     * Coordinates are strings with no parsing or range check in this class. A caller that needs
     * numbers must parse them itself and handle null or empty values.
     */
    @Column(name = "WD")
    @SerializedName("WD")//纬度
    private String latitude;
    @Column(name = "JD")
    @SerializedName("JD")  //经度
    private String longitude;
    @Column(name = "CJR")
    @SerializedName("CJR")//创建人
    private String cjr;
    @Column(name = "CJSJ")
    @SerializedName("CJSJ")//创建时间
    private String cjsj;
    @Column(name = "XGR")
    @SerializedName("XGR") //修改人
    private String xgr;
    @Column(name = "XGSJ")
    @SerializedName("XGSJ") //修改时间
    private String xgsj;
    /**
     * YHID and ZFRY are separate columns, and nothing in this class fills one from the other.
     */
    @Column(name = "YHID")
    @SerializedName("YHID")//执法人ID(人员执法）
    private String actor;//执法人
    /**
     * 是否提交，false表示暂存，true表示提交
     */
    @Column(name = "IS_SUBMIT")
    private boolean isSubmitted = true;   //是否已提交，true:提交，false:暂存
    /**
     * 执法时长，关联时长表
     */
    @Column(name = "TR_ID")
    @SerializedName("TR_ID")
    private String timeRecordId;

    /**
     * 开始时间
     */
    @Column(name = "KSSJ")
    @SerializedName("KSSJ")
    private String kssj;
    /**
     * 结束时间
     */
    @Column(name = "JSSJ")
    @SerializedName("JSSJ")
    private String jssj;
    /**
     * 执法人员
     */
    @Column(name = "ZFRY")
    @SerializedName("ZFRY")
    private String zfry;
    /**
     * 是否巡查到火情、火警
     */
    @Column(name = "SFCZHJWT")
    @SerializedName("SFCZHJWT")
    private String isHjwt;
    /**
     * Display text for the SFCZHJWT code. It is set separately through setSfhjwtText.
     */
    @Column(name = "SFCZHJWTTEXT")
    @SerializedName("SFCZHJWTTEXT")
    private String sfhjwtText;
    /**
     * These getters sit above the fields they return. Java allows a method to refer to a field
     * declared later, so the order has no effect on behaviour.
     */
    public String getHjwtlx() {
        return hjwtlx;
    }

    public String getIsHjwt() {
        return isHjwt;
    }

    public String getIsSlw() {
        return isSlw;
    }

    /**
     * 火警火情类型
     */
    @Column(name = "HJWTLX")
    @SerializedName("HJWTLX")
    private String hjwtlx;
    /**
     * Display text paired with the HJWTLX code, with its own column and setter.
     */
    @Column(name = "HJWTLXTEXT")
    @SerializedName("HJWTLXTEXT")
    private String hjwtlxText;
    /**
     * 是否已上传固定联网单位
     */
    @Column(name = "SFZSLWMDN")
    @SerializedName("SFZSLWMDN")
    private String isSlw;

    /**
     * The setters for isHjwt, hjwtlx and isSlw only store the code. Their TEXT companions are not
     * touched.
     */
    public void setHjwtlx(String hjwtlx) {
        this.hjwtlx = hjwtlx;
    }

    public void setIsHjwt(String isHjwt) {
        this.isHjwt = isHjwt;
    }

    public void setIsSlw(String isSlw) {
        this.isSlw = isSlw;
    }
    /**
     * Display text for SFZSLWMDN. Its getter and setter appear further down, with the other TEXT
     * accessors.
     */
    @Column(name = "SFZSLWMDNTEXT")
    @SerializedName("SFZSLWMDNTEXT")
    private String sfslwText;
    /**
     * 信息来源:
     */
    @Column(name = "XXLY")
    @SerializedName("XXLY")
    private String xxly;
    /**
     * Display text for the XXLY code, stored independently of xxly.
     */
    @Column(name = "XXLYTEXT")
    @SerializedName("XXLYTEXT")
    private String xxlyText;

    public String getXxly() {
        return xxly;
    }

    public void setXxly(String xxly) {
        this.xxly = xxly;
    }

    /**
     * zfry is separate from actor (YHID). Both are kept as given, with no link enforced between
     * them.
     */
    public String getZfry() {
        return zfry;
    }

    public void setZfry(String zfry) {
        this.zfry = zfry;
    }

    /**
     * 巡查所在区县
     */
    @Column(name = "SSQX")
    @SerializedName("SSQX")
    private String ssqx;
    /**
     * Display text for the SSQX code. The other two location fields, SSGQ and SSXZ, have no TEXT
     * column in this class.
     */
    @Column(name = "SSQXTEXT")
    @SerializedName("SSQXTEXT")
    private String ssqxText;
    /**
     * 巡查场所所在格线
     */
    @Column(name = "SSGQ")
    @SerializedName("SSGQ")
    private String ssgq;
    /**
     * 巡查场所所在乡镇
     */
    @Column(name = "SSXZ")
    @SerializedName("SSXZ")
    private String ssxz;
    /**
     * 任务类型
     */
    @Column(name = "RWLX")
    @SerializedName("RWLX")
    private String rwlx;
    /**
     * Display text for the RWLX code.
     */
    @Column(name = "RWLXTEXT")
    @SerializedName("RWLXTEXT")
    private String rwlxText;
    /**
     * 采取输入值
     */
    @Column(name = "SFSCSYZ")
    @SerializedName("SFSCSYZ")
    private String sfscsyz;
    /**
     * Display text for the SFSCSYZ code.
     */
    @Column(name = "SFSCSYZTEXT")
    @SerializedName("SFSCSYZTEXT")
    private String sfscsyzText;
    /**
     * 是否已验证
     */
    @Column(name = "SFYZ")
    @SerializedName("SFYZ")
    private String sfyz;
    /**
     * Display text for SFYZ. Its accessor spelling is getSfyztext/setSfyztext, with a lower-case
     * t.
     */
    @Column(name = "SFYZTEXT")
    @SerializedName("SFYZTEXT")
    private String sfyztext;
    /**
     * 是否缺少内容录入
     */
    @Column(name = "SFNRDF")
    @SerializedName("SFNRDF")
    private String sfnrdf;
    /**
     * Display text for SFNRDF, also with a lower-case t in its accessor names.
     */
    @Column(name = "SFNRDFTEXT")
    @SerializedName("SFNRDFTEXT")
    private String sfnrdftext;
    /**
     * 检查站名称
     */
    @Column(name = "JCZMC")
    @SerializedName("JCZMC")
    private String jczmc;


    /**
     * The getters and setters below return and assign the fields directly, so a getter yields null
     * until its field is set or loaded.
     */
    public String getXh() {
        return xh;
    }

    public String getWrymc() {
        return wrymc;
    }

    public String getWrydz() {
        return wrydz;
    }

    public String getIsExistProblem() {
        return isExistProblem;
    }

    public String getIllegalType() {
        return illegalType;
    }

    public String getSituation() {
        return situation;
    }

    public String getSolution() {
        return solution;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public String getActor() {
        return actor;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public void setWrymc(String wrymc) {
        this.wrymc = wrymc;
    }

    public void setWrydz(String wrydz) {
        this.wrydz = wrydz;
    }

    public void setIsExistProblem(String isExistProblem) {
        this.isExistProblem = isExistProblem;
    }

    public void setIllegalType(String illegalType) {
        this.illegalType = illegalType;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public void setActor(String actor) {
        this.actor = actor;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    /**
     * timeRecordId holds the TR_ID column value as a plain string. This class does not look up or
     * check the linked row.
     */
    public String getTimeRecordId() {
        return timeRecordId;
    }

    public void setTimeRecordId(String timeRecordId) {
        this.timeRecordId = timeRecordId;
    }

    /**
     * kssj and jssj are free text. The class does not require jssj to come after kssj or follow
     * any date format.
     */
    public String getKssj() {
        return kssj;
    }

    public String getJssj() {
        return jssj;
    }

    public void setKssj(String kssj) {
        this.kssj = kssj;
    }

    public void setJssj(String jssj) {
        this.jssj = jssj;
    }

    public String getWrybh() {
        return wrybh;
    }

    public void setWrybh(String wrybh) {
        this.wrybh = wrybh;
    }

    public String getPwyz() {
        return pwyz;
    }

    public void setPwyz(String pwyz) {
        this.pwyz = pwyz;
    }

    public String getPwyzText() {
        return pwyzText;
    }

    public void setPwyzText(String pwyzText) {
        this.pwyzText = pwyzText;
    }

    public String getSffxwtText() {
        return sffxwtText;
    }

    public void setSffxwtText(String sffxwtText) {
        this.sffxwtText = sffxwtText;
    }

    public String getWtlxText() {
        return wtlxText;
    }

    public void setWtlxText(String wtlxText) {
        this.wtlxText = wtlxText;
    }

    public String getClfsText() {
        return clfsText;
    }

    public void setClfsText(String clfsText) {
        this.clfsText = clfsText;
    }

    public String getSfhjwtText() {
        return sfhjwtText;
    }

    public void setSfhjwtText(String sfhjwtText) {
        this.sfhjwtText = sfhjwtText;
    }

    public String getHjwtlxText() {
        return hjwtlxText;
    }

    public void setHjwtlxText(String hjwtlxText) {
        this.hjwtlxText = hjwtlxText;
    }

    public String getSfslwText() {
        return sfslwText;
    }

    public void setSfslwText(String sfslwText) {
        this.sfslwText = sfslwText;
    }

    public String getXxlyText() {
        return xxlyText;
    }

    public void setXxlyText(String xxlyText) {
        this.xxlyText = xxlyText;
    }

    public String getXcxh() {
        return xcxh;
    }

    public void setXcxh(String xcxh) {
        this.xcxh = xcxh;
    }

    public String getSsqx() {
        return ssqx;
    }

    public void setSsqx(String ssqx) {
        this.ssqx = ssqx;
    }

    public String getSsqxText() {
        return ssqxText;
    }

    public void setSsqxText(String ssqxText) {
        this.ssqxText = ssqxText;
    }

    public String getSsgq() {
        return ssgq;
    }

    public void setSsgq(String ssgq) {
        this.ssgq = ssgq;
    }

    public String getSsxz() {
        return ssxz;
    }

    public void setSsxz(String ssxz) {
        this.ssxz = ssxz;
    }

    public String getRwlx() {
        return rwlx;
    }

    public void setRwlx(String rwlx) {
        this.rwlx = rwlx;
    }

    public String getRwlxText() {
        return rwlxText;
    }

    public void setRwlxText(String rwlxText) {
        this.rwlxText = rwlxText;
    }

    public String getSfscsyz() {
        return sfscsyz;
    }

    public void setSfscsyz(String sfscsyz) {
        this.sfscsyz = sfscsyz;
    }

    public String getSfscsyzText() {
        return sfscsyzText;
    }

    public void setSfscsyzText(String sfscsyzText) {
        this.sfscsyzText = sfscsyzText;
    }

    public String getSfyz() {
        return sfyz;
    }

    public void setSfyz(String sfyz) {
        this.sfyz = sfyz;
    }

    public String getSfyztext() {
        return sfyztext;
    }

    public void setSfyztext(String sfyztext) {
        this.sfyztext = sfyztext;
    }

    public String getSfnrdf() {
        return sfnrdf;
    }

    public void setSfnrdf(String sfnrdf) {
        this.sfnrdf = sfnrdf;
    }

    public String getSfnrdftext() {
        return sfnrdftext;
    }

    public void setSfnrdftext(String sfnrdftext) {
        this.sfnrdftext = sfnrdftext;
    }

    /**
     * jczmc is stored and sent like the other columns but is not part of toString.
     */
    public String getJczmc() {
        return jczmc;
    }

    public void setJczmc(String jczmc) {
        this.jczmc = jczmc;
    }

    @Override
    public String toString() {
        // Prints the class name followed by fields in declaration-like order, quoting string
        // values. For example, an unset wrybh shows as wrybh='null', and isSubmitted shows bare as
        // isSubmitted=true. The list ends at sfscsyzText, so sfyz, sfyztext, sfnrdf, sfnrdftext
        // and jczmc do not appear. xcxh is printed even though it is never stored.
        return "SuperviseRecord{" +
                "xh='" + xh + '\'' +
                ", xcxh='" + xcxh + '\'' +
                ", wrybh='" + wrybh + '\'' +
                ", wrymc='" + wrymc + '\'' +
                ", wrydz='" + wrydz + '\'' +
                ", pwyz='" + pwyz + '\'' +
                ", isExistProblem='" + isExistProblem + '\'' +
                ", illegalType='" + illegalType + '\'' +
                ", situation='" + situation + '\'' +
                ", solution='" + solution + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", cjr='" + cjr + '\'' +
                ", cjsj='" + cjsj + '\'' +
                ", xgr='" + xgr + '\'' +
                ", xgsj='" + xgsj + '\'' +
                ", actor='" + actor + '\'' +
                ", isSubmitted=" + isSubmitted +
                ", timeRecordId='" + timeRecordId + '\'' +
                ", kssj='" + kssj + '\'' +
                ", jssj='" + jssj + '\'' +
                ", zfry='" + zfry + '\'' +
                ", isHjwt='" + isHjwt + '\'' +
                ", hjwtlx='" + hjwtlx + '\'' +
                ", isSlw='" + isSlw + '\'' +
                ", xxly='" + xxly + '\'' +
                ", pwyzText='" + pwyzText + '\'' +
                ", sffxwtText='" + sffxwtText + '\'' +
                ", wtlxText='" + wtlxText + '\'' +
                ", clfsText='" + clfsText + '\'' +
                ", sfhjwtText='" + sfhjwtText + '\'' +
                ", hjwtlxText='" + hjwtlxText + '\'' +
                ", sfslwText='" + sfslwText + '\'' +
                ", xxlyText='" + xxlyText + '\'' +
                ", ssqx='" + ssqx + '\'' +
                ", ssqxText='" + ssqxText + '\'' +
                ", ssgq='" + ssgq + '\'' +
                ", ssxz='" + ssxz + '\'' +
                ", rwlx='" + rwlx + '\'' +
                ", rwlxText='" + rwlxText + '\'' +
                ", sfscsyz='" + sfscsyz + '\'' +
                ", sfscsyzText='" + sfscsyzText + '\'' +
                '}';
    }
}
