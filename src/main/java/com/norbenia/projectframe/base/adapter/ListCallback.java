/*
 * Chooses each item's view type, then the layout inflated for that type.
 */
package com.norbenia.projectframe.base.adapter;

/**
 * 多布局列表：按数据项给出类型，按类型给出布局
 */
public interface ListCallback<T> {
    int getLayoutRes(int viewType);

    int getItemViewType(int position, T item);
}
