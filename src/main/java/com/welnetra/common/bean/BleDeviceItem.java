/*
 * Plain mutable holder that pairs a device name with its address. Both fields stay null until set.
 */
package com.welnetra.common.bean;

/**
 * 扫描到的蓝牙设备
 */
public class BleDeviceItem {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
