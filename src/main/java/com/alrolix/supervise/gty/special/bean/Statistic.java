package com.alrolix.supervise.gty.special.bean;

/**
 * 首页统计信息
 */
public class Statistic {
    private String title;
    private String count;

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }
}
