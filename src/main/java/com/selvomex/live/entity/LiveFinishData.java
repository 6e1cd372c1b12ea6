/*
 * Wraps a map of statistics in a Serializable type so it can travel as an Intent extra; standard
 * serialization then also needs each value in the map to be serializable.
 */
package com.selvomex.live.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 结束直播后的统计数据，通过 Intent 的 "data" 传给 LiveFinishActivity
 */
public class LiveFinishData implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
