// Stand-in for SmartRefreshLayout's RefreshLayout interface (the layout handed to its listeners).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();

    void finishLoadMoreWithNoMoreData();
}
