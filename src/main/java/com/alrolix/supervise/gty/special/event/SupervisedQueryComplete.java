/*
 * Event carrying one count, fixed at construction and readable through getTotalNum.
 */
package com.alrolix.supervise.gty.special.event;

public class SupervisedQueryComplete {
    private final int totalNum;

    public SupervisedQueryComplete(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalNum() {
        return totalNum;
    }
}
