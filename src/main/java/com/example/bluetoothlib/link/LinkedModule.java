/*
 * Serializable record of a linked module's mac, ip, uuid and id. getInstance lazily creates one
 * shared instance under a class lock, but the constructor stays public, so other instances can
 * still exist.
 */
package com.example.bluetoothlib.link;

import java.io.Serializable;

/**
 * @description ： 耦合的蓝牙模块信息类
 */
public class LinkedModule implements Serializable {

    private static final long serialVersionUID = 833195854008521358L;
    private String mac;
    private String ip;
    private String uuid;
    private String id;

    private static LinkedModule instance;

    public synchronized static LinkedModule getInstance() {
        if (instance == null) {
            instance = new LinkedModule();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Writes to the shared instance, not to this object, so getInstance must have run first;
     * otherwise instance is null and this throws NullPointerException.
     */
    public void setLinkedModule(String mac, String ip, String id) {
        instance.id = id;
        instance.ip = ip;
        instance.mac = mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUuid(String uuid) {
        // Keeps only the second segment when the value contains ':', so "ab:cd" becomes "cd" and
        // "a:b:c" becomes "b".
        if (uuid.split(":").length > 1) {
            this.uuid = uuid.split(":")[1];
        } else {
            this.uuid = uuid;
        }
    }

    @Override
    public String toString() {
        return "SmartLinkedModule{" +
                "mac='" + mac + "" + ip + "" + id + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
