package com.alrolix.supervise.gty.special.sync;

/**
 * 数据同步时获取表名的接口
 *
 */
public interface ISyncTableNameParser {
    /**
     * 获取需要同步的表名
     *
     * @return 表名，可能为null
     */
    String getTableName();
}
