/*
 * Carries record data in two shapes: a flat list of key-value maps, and lists of such maps grouped
 * under string keys. The setters store the given collections themselves.
 */
package com.welnetra.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Java serialization of an instance succeeds only if the stored map implementations and every
 * value in them are serializable.
 */
public class RecordBundle implements Serializable {

    private ArrayList<java.util.Map<String, Object>> list;
    private Map<String, ArrayList<Map<String, Object>>> map;

    public ArrayList<java.util.Map<String, Object>> getList() {
        return list;
    }

    public Map<String, ArrayList<Map<String, Object>>> getMap() {
        return map;
    }

    public void setList(ArrayList<java.util.Map<String, Object>> list) {
        this.list = list;
    }

    public void setMap(Map<String, ArrayList<Map<String, Object>>> map) {
        this.map = map;
    }
}
