/*
 * Tracks paging progress. The total count and page length are taken once from the first response,
 * and a running loaded count gives the next page number and whether more data remains. Until init
 * succeeds, the -1 sentinels make the cursor report page 1 and more data.
 */
package com.alrolix.supervise.gty.special.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：分页游标
 */
public class PageCursor {

    /**
     * 每页应该显示的数据条数
     */
    private int mPageLength = -1;
    private int mTotalCount = -1;
    private int mLoadedCount = 0;

    private boolean isInited = false;

    /**
     * @param pageLength 每页长度
     */
    public void init(int totalCount, int pageLength) {
        // Ignored once initialised, or when either value is zero or negative, until reset is
        // called.
        if (!isInited && totalCount > 0 && pageLength > 0) {
            mTotalCount = totalCount;
            // Caps the page length at the total; for example, total 8 with page length 20 gives 8.
            mPageLength = pageLength >= mTotalCount ? mTotalCount : pageLength;
            isInited = true;
        }
    }

    /**
     * 计算分页需要的页数
     *
     * @return 返回当前所处于的页数
     */
    public int caculateCurPageIndex() {
        if (mPageLength == -1) {
            return 1;
        } else {
            // For example, page length 20 and 40 loaded items give page 3.
            return mLoadedCount / mPageLength + 1;
        }
    }

    /**
     * 判断是否拉取了全部数据
     *
     * @return true:还有数据没有拉取  false:全部数据拉取完成
     */
    public boolean hasMore() {
        return mTotalCount == -1 || mLoadedCount < mTotalCount;
    }

    /**
     * 更新递增加载的条数
     */
    public void addLoadedCount(int loadCount) {
        mLoadedCount += loadCount;
    }

    public void reset() {
        isInited = false;
        mPageLength = -1;
        mTotalCount = -1;
        mLoadedCount = 0;
    }

    public void initWithResponse(JSONObject response) {
        int totalCount = response.optInt("TotalCount", 0);
        JSONArray arr = response.optJSONArray("ArrayData");
        // The first response's array size becomes the page length; a missing or empty array gives
        // 0, so init ignores the call.
        int pageLength = arr != null ? arr.length() : 0;
        init(totalCount, pageLength);
    }

    public boolean isInited() {
        return isInited;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getLoadedCount() {
        return mLoadedCount;
    }
}
