package com.welnetra.common.listener;

import com.welnetra.common.bean.DeviceBean;

public interface DataListener {
    public void onEmpty();
    public void onDataLoaded(DeviceBean deviceBean);
}
