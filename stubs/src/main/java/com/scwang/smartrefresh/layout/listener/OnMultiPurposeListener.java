// Stand-in for SmartRefreshLayout v1: one listener for refresh and load-more.
package com.scwang.smartrefresh.layout.listener;

public interface OnMultiPurposeListener extends OnRefreshListener, OnLoadMoreListener {
}
