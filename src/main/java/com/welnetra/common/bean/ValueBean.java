/*
 * Wraps one string value, reachable both directly and through its accessors.
 */
package com.welnetra.common.bean;

public class ValueBean {
    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
