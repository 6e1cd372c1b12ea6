// Stand-in for BaseRecyclerViewAdapterHelper 2.x (BRVAH): an item that picks its row layout by type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
