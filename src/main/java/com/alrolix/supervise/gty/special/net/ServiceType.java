package com.alrolix.supervise.gty.special.net;

/**
 * 后台数据接口枚举类型
 */

public enum ServiceType implements IServiceType {

    /**--------------专项巡查-----------------------**/

    LOGIN_ZX,   // 登录接口
    /**
     * Constant names, from LOGIN_ZX on, are sent as the service parameter, so renaming a constant
     * changes what the server receives.
     */
    SUBMIT_POSITION,  // 发送实时位置接口
    SUBMIT_XCJC_ZX,   // 提交巡查检查
    SUBMIT_XCJL_ZX,   // 提交巡查记录
    UPDATE_XC_DATA_ZX,    // 上传巡查表数据
    GET_WRY_LIST_ZX,  // 获取污染源列表
    GET_CODE_LIST_ZX,  //获取联网码列表数据
    GET_XCJC_LIST_ZX,   // 巡查检查列表
    GET_XCJL_LIST_ZX,   // 巡查记录列表
    DATASYNC_REQUEST,   // 单表数据同步接口
    SYNC_TABLES,   // 多表数据同步接口
    GET_HOME_DATA_ZX,   // 获取专项巡查首页数据
    GET_XCJC_DETAIL_ZX, // 巡查检查详细信息
    GET_XCJL_DETAIL_ZX, // 巡查记录详细信息
    SUBMIT_TABLE_FILE,      // 上传巡查表文件
    QUERY_MANUAL_DATA,      // 手动查询数据
    SEARCH_MANUAL_DATA,     // 手动搜索数据
    DOWNLOAD_MANUAL_FILE,    // 下载文件
    QUERY_WRY_SITES_DATA_ZX,    // 获取污染源的监测点
    QUERY_ZFRY_DATA_ZX,     // 获取执法人员

}
