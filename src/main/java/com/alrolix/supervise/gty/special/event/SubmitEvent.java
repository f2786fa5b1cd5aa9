/*
 * Empty event class whose type alone serves as the signal.
 */
package com.alrolix.supervise.gty.special.event;

public class SubmitEvent {
    /**
     * 提交成功消息
     */
    public SubmitEvent() {
    }
}
