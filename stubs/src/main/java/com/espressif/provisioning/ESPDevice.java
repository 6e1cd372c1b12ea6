// Stand-in for Espressif ESP provisioning: the device being provisioned; talks to the simulated device set on ESPProvisionManager instead of 192.168.4.1.
package com.espressif.provisioning;

import android.os.Handler;
import android.os.Looper;

import com.espressif.provisioning.listeners.ResponseListener;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class ESPDevice {
    private final ESPConstants.TransportType transportType;
    private final ESPConstants.SecurityType securityType;
    private volatile boolean connected;
    private String proofOfPossession;

    ESPDevice(ESPConstants.TransportType transportType, ESPConstants.SecurityType securityType) {
        this.transportType = transportType;
        this.securityType = securityType;
    }

    /** Joins the device the phone's Wi-Fi is on; the outcome is posted as a DeviceConnectionEvent. */
    public void connectWiFiDevice() {
        connected = ESPProvisionManager.simulatedDevice() != null;
        int event = connected ? ESPConstants.EVENT_DEVICE_CONNECTED : ESPConstants.EVENT_DEVICE_CONNECTION_FAILED;
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new DeviceConnectionEvent(event)));
    }

    public void setProofOfPossession(String pop) {
        this.proofOfPossession = pop;
    }

    /** Sends the bytes to the device's endpoint on a worker thread and reports its reply there. */
    public void sendDataToCustomEndPoint(String path, byte[] data, ResponseListener listener) {
        new Thread(() -> {
            ESPProvisionManager.SimulatedDevice device = ESPProvisionManager.simulatedDevice();
            if (!connected || device == null) {
                listener.onFailure(new IOException("device not connected"));
                return;
            }
            byte[] reply;
            try {
                reply = device.handle(path, data);
            } catch (Exception e) {
                listener.onFailure(e);
                return;
            }
            listener.onSuccess(reply);
        }, "esp-custom-data").start();
    }

    public void disconnectDevice() {
        if (connected) {
            connected = false;
            new Handler(Looper.getMainLooper()).post(() ->
                    EventBus.getDefault().post(new DeviceConnectionEvent(ESPConstants.EVENT_DEVICE_DISCONNECTED)));
        }
    }
}
