// Stand-in for Espressif ESP provisioning: the device's answer to data sent to it.
package com.espressif.provisioning.listeners;

public interface ResponseListener {
    void onSuccess(byte[] returnData);

    void onFailure(Exception e);
}
