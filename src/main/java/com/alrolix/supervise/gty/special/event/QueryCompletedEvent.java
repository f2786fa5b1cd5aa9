/*
 * Carries no data; subscribers act on the event type alone.
 */
package com.alrolix.supervise.gty.special.event;

public class QueryCompletedEvent {
    /**
     * 查询完成事件
     */
    public QueryCompletedEvent() {
    }
}
