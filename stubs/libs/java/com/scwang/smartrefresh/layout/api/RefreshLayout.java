// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), a small working
// replacement: the refresh layout as seen by its listeners.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, while the library's interface declares finishRefresh, finishLoadMore and the
 * layout's setters.
 */
public interface RefreshLayout {
}
