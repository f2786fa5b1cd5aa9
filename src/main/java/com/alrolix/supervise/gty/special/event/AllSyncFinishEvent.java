/*
 * Field-free event class; receivers react only to its type.
 */
package com.alrolix.supervise.gty.special.event;

public class AllSyncFinishEvent {
    /**
     * 全部同步成功事件
     */
    public AllSyncFinishEvent() {
    }
}
