/*
 * Holds the settings for one connection: a service UUID fixed at construction, retry and timeout
 * defaults of 2 and 8000, and lists of write and notify UUIDs filled through chainable adders that
 * return the same instance.
 */
package com.example.bluetoothlib.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ConnectionConfig {
    private List<UUID> writeUuids = new ArrayList<>();
    private List<UUID> notifyUuids = new ArrayList<>();
    private int retries = 2;
    private int timeout = 8000;
    private UUID primaryUuid;
    private UUID serviceUuid;

    public ConnectionConfig(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetries() {
        return retries;
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change this config.
     */
    public List<UUID> getWriteUuids() {
        return writeUuids;
    }

    public List<UUID> getNotifyUuids() {
        return notifyUuids;
    }

    public UUID getPrimaryUuid() {
        return primaryUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    /**
     * Appends in argument order and keeps duplicates; a null array throws NullPointerException.
     */
    public ConnectionConfig addWriteUuids(UUID... uuids) {
        Collections.addAll(writeUuids, uuids);
        return this;
    }

    public ConnectionConfig addNotifyUuids(UUID... uuids) {
        Collections.addAll(notifyUuids, uuids);
        return this;
    }
}
