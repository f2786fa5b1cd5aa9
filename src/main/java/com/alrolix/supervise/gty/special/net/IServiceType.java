package com.alrolix.supervise.gty.special.net;

/**
 * 服务类型标识接口
 */
public interface IServiceType {
}
