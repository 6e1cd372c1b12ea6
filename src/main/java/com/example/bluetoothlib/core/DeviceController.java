/*
 * Abstract base for scanners. The constructor rejects a null context or listener and keeps the
 * listener, which subclasses read through getListener when implementing startScan and stopScan.
 */
package com.example.bluetoothlib.core;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.UUID;

public abstract class DeviceController {
    private ScanListener listener;

    public DeviceController(Context context, ScanListener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(listener);
        new WeakReference<>(context);
        this.listener = listener;
    }

    public abstract void startScan(UUID uuid);

    public abstract void stopScan();

    protected ScanListener getListener() {
        return listener;
    }
}
