/*
 * Holds one string; generateSequence fills each holder with a hex chunk.
 */
package com.example.bluetoothlib.common;

public class ValueHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setFlag(boolean found) {
    }
}
