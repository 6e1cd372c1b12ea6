/*
 * Lazily created singleton that holds the currently selected DeviceType and checks device id
 * strings by length.
 */
package com.welnetra.common.control;

import android.text.TextUtils;

import com.welnetra.common.bean.DeviceType;

public class CurrentDeviceHolder {

    private static CurrentDeviceHolder instance;
    private DeviceType currentDevice;

    private CurrentDeviceHolder() {
    }

    public static CurrentDeviceHolder getInstance() {
        if (instance == null) {
            instance = new CurrentDeviceHolder();
        }

        return instance;
    }

    public void resetDevice(final String deviceType) {
    }

    public boolean isValidDeviceId(final CharSequence text) {

        // An id is valid only when it is non-empty and exactly 16 characters long; a 15-character
        // string returns false, and the characters themselves are not checked.
        return !TextUtils.isEmpty(text) && text.length() == 16;
    }
    public DeviceType getCurrentDevice() {
        return currentDevice;
    }


    public void setCurrentDevice(DeviceType currentDevice) {
        this.currentDevice = currentDevice;
    }
}
