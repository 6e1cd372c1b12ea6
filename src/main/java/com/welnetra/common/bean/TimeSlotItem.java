/*
 * Row model for a multi-type list adapter: the adapter reads getItemType to pick a layout for each
 * row. One constructor builds an indexed slot with a count and timestamp; the other builds a row
 * of any chosen type with only a timestamp.
 */
package com.welnetra.common.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TimeSlotItem implements MultiItemEntity {
    private int index;
    private long timestamp;
    private int count;
    /**
     * Stays 1 unless the two-argument constructor supplies another type.
     */
    private int itemType = 1;
    private String label;

    public TimeSlotItem(int index, int count, long timestamp) {
        this.index = index;
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getIndex() {
        return index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Index and count are left at 0 and the label at null, so they are meaningful only on rows
     * built by the other constructor.
     */
    public TimeSlotItem(int itemType, long timestamp) {
        this.itemType = itemType;
        this.timestamp = timestamp;
    }
}
