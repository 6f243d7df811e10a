// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), a small working
// replacement: called when the user pulls the content up far enough at its end.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
