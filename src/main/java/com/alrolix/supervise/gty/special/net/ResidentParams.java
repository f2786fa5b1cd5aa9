/*
 * Collects the fields every backend request carries into an insertion-ordered map. build fills the
 * device IMEI, the IMSI when present, the device model, the app version code and the service name,
 * in that order. Callers then chain the public setters for client type, user, password and
 * organisation, and read the result through getResidentParams.
 */
package com.alrolix.supervise.gty.special.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.szboanda.android.platform.util.AppInfoHelper;
import com.szboanda.android.platform.util.MobileInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求接口必备参数标签
 */
public class ResidentParams {
    public static String KEY_IMEI = "imei";                     //设备imei码

    public static String KEY_SIM = "sim";                       //手机设备sim卡号

    public static String KEY_VERSION = "version";               //客户端版本号

    public static String KEY_SERVICE = "service";               //接口

    public static String KEY_USER_ID = "userid";

    public static String KEY_PASSWORD = "password";

    public static String KEY_CLIENT_TYPE = "clientType";        //区分手机和平板

    public static String KEY_ORGID = "orgid";

    public static String KEY_OS_VERSION = "osVersion";          // 设备型号


    /**
     * LinkedHashMap keeps keys in the order they were first put, so fields come out as imei, sim,
     * osVersion, version, service, then any setter keys; putting a key again replaces its value
     * without moving it.
     */
    private Map<String, String> mResidentParams = new LinkedHashMap<String, String>();                  //常驻参数

    private Context mContext;

    private ResidentParams(Context context) {
        mContext = context;
    }

    /**
     * 创建ResidentParams对象
     * @param context 上下文对象
     * @param type 服务类型，这里直接使用ServiceType创建
     * @return
     */
    public static ResidentParams build(Context context, IServiceType type) {
        return new ResidentParams(context).imei().sim().osVersion().version()
                .service(type);
    }

    /**
     * 获取常驻参数
     * @return
     */
    public Map<String, String> getResidentParams() {
        // Returns the internal map itself, so later setter calls on this object still show up in a
        // map obtained earlier.
        return mResidentParams;
    }

    /**
     * 获取手机唯一标识imei码
     *
     * @return
     */
    private ResidentParams imei() {
        mResidentParams.put(KEY_IMEI, MobileInfo.getImeiCode(mContext));
        return this;
    }

    /**
     * 获取手机sim卡imsi码
     *
     * @return
     */
    private ResidentParams sim() {
        String simNum = MobileInfo.getImsiCode(mContext);
        // The sim key is left out entirely when no IMSI can be read, rather than sent empty.
        if (!TextUtils.isEmpty(simNum)) {
            mResidentParams.put(KEY_SIM, simNum);
        }
        return this;
    }

    /**
     * 获取应用版本号
     *
     * @return
     */
    private ResidentParams version() {
        mResidentParams.put(KEY_VERSION, "" + AppInfoHelper.getVersionCode(mContext));
        return this;
    }

    private ResidentParams service(IServiceType type) {
        if (type != null) {
            // For a ServiceType constant toString gives its name, so DATASYNC_REQUEST becomes
            // service=DATASYNC_REQUEST; a null type leaves the key out.
            mResidentParams.put(KEY_SERVICE, type.toString());
        }
        return this;
    }

    public ResidentParams userId(String userId) {
        mResidentParams.put(KEY_USER_ID, userId);
        return this;
    }

    public ResidentParams password(String password) {
        mResidentParams.put(KEY_PASSWORD, password);
        return this;
    }

    public ResidentParams clientType(String clientType) {
        mResidentParams.put(KEY_CLIENT_TYPE, clientType);
        return this;
    }

    public ResidentParams orgid(String orgid) {
        mResidentParams.put(KEY_ORGID, orgid);
        return this;
    }

    /**
     * 添加设备型号
     * @return
     */
    private ResidentParams osVersion(){
        mResidentParams.put(KEY_OS_VERSION, Build.MODEL);
        return this;
    }
}
