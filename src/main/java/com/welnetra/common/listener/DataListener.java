/*
 * Callback pair for network loss and for a connection that delivers a DeviceBean.
 */
package com.welnetra.common.listener;

import com.welnetra.common.bean.DeviceBean;

public interface DataListener {
    public void onNetDisconnected();
    public void onNetConnected(DeviceBean deviceBean);
}
