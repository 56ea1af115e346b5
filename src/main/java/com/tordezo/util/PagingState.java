/*
 * Tracks whether a paged list can load more. A page shorter than the page size (20 unless changed)
 * marks the end.
 */
package com.tordezo.util;

/** 分页状态 */
public class PagingState {
    private boolean hasMore = true; // 是否还有更多数据
    private int pageSize = 20; // 页大小，默认是20

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    // count：当前页大小
    public void updateHasMore(int count) {
        // With a page size of 20, 20 items means there may be more, and 19 means there are none.
        this.hasMore = count >= pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
