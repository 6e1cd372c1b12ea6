/*
 * Wraps one map in a Serializable object for an Intent. Serialization also needs every value in
 * the map to be serializable.
 */
package com.welnetra.common.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 通过 Intent 传递的一条喂食计划
 */
public class FeedPlanData implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
