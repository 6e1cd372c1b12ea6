/*
 * Holds one storage record: a date string, start and end values kept as longs, a storage value,
 * and an alarm count read from the "cnt" key.
 */
package com.welnetra.common.bean;

import com.norbenia.projectframe.annotation.Field;

public class StorageRecordBean extends BaseBean {
    /**
     * The date text lives in a field named data, and getData and setData are its accessors.
     */
    @Field("date")
    private String data;
    @Field("start")
    private long start;
    @Field("end")
    private long end;
    @Field("storage")
    private int storage;
    /**
     * Primitive, so it reads 0 until a value is set.
     */
    @Field("cnt")
    private int alarmCount;

    public int getAlarmCount() {
        return alarmCount;
    }

    public String getData() {
        return data;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public int getStorage() {
        return storage;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }
}
