/*
 * Base for the request parameter types. It picks the client type from the screen orientation,
 * builds the resident field set for a service, and resolves the endpoint from an explicit URL or
 * the system configuration.
 */
package com.alrolix.supervise.gty.special.net;

import android.text.TextUtils;

import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.login.LoginUser;
import com.szboanda.android.platform.http.ParamsWrapper;

public abstract class YdzfParams extends ParamsWrapper {
    public static final String KEY_PAGE_INDEX = "P_CURRENT"; //列表页数索引key
    private static final String TAG = "YdzfParams.java";
    public static String KEY_IMEI = "imei";                     //设备imei码
    public static String KEY_SIM = "sim";                       //手机设备sim卡号
    public static String KEY_VERSION = "version";               //客户端版本号
    public static String KEY_SERVICE = "service";               //接口
    public static String KEY_USER_ID = "userid";
    public static String KEY_PASSWORD = "password";
    public static String KEY_CLIENT_TYPE = "clientType";        //区分手机和平板
    public static String KEY_ORGID = "orgid";
    public static String KEY_OS_VERSION = "osVersion";          // 设备型号
    private String mServiceUrl;

    public ResidentParams getResidentParams(IServiceType serviceType) {
        String clientType;
        SystemConfig.OrientationType ot = SystemConfig.getInstance().getOrientationType();
        // Portrait orientation reports the phone client and any other orientation the tablet
        // client; ot must be non-null since equals is called on it.
        if (ot.equals(SystemConfig.OrientationType.PORTRAIT)) {
            clientType = "Android";
        } else {
            clientType = "ANDROID_PAD";
        }
        SystemConfig sc = SystemConfig.getInstance();
        ResidentParams params = ResidentParams.build(sc.getContext(), serviceType).clientType(clientType);
        if (serviceType != null) {
            serviceType.toString();
        }
        // The logged-in user's id; the built-in account until someone has logged in.
        LoginUser user = sc.getLoginedUser();
        params.userId(user != null ? user.getUserId() : "test");
        params.password("test");
        return params;
    }

    public String getServiceUrl() {
        // An explicit URL wins only when non-empty; otherwise the URL is read from SystemConfig on
        // each call.
        return TextUtils.isEmpty(mServiceUrl) ? SystemConfig.getInstance().getServiceUrl() : mServiceUrl;
    }

    public void setServicUrl(String serviceUrl) {
        // Also updates the request URI, because subclass constructors have already set it from
        // getServiceUrl before this can be called.
        mServiceUrl = serviceUrl;
        this.setUri(serviceUrl);
    }

    /**
     * 设置当前列表页数位置
     *
     * @param pageIndex
     */
    public void addCurrentPageIndex(int pageIndex) {
        // Sent as a query parameter, so page 3 goes out as P_CURRENT=3.
        addQueryStringParameter(KEY_PAGE_INDEX, "" + pageIndex);
    }
}
