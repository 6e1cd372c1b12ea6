// Stand-in for Espressif ESP provisioning: creates the device to provision; the device itself is simulated in-process (setSimulatedDevice).
package com.espressif.provisioning;

import android.content.Context;

public class ESPProvisionManager {
    /** What the simulated device answers on an endpoint. */
    public interface SimulatedDevice {
        byte[] handle(String path, byte[] data) throws Exception;
    }

    private static ESPProvisionManager instance;
    private static volatile SimulatedDevice simulatedDevice;

    private ESPDevice espDevice;

    private ESPProvisionManager() {
    }

    public static synchronized ESPProvisionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ESPProvisionManager();
        }
        return instance;
    }

    /** Test hook: the device in reach of the phone (null = none). */
    public static void setSimulatedDevice(SimulatedDevice device) {
        simulatedDevice = device;
    }

    static SimulatedDevice simulatedDevice() {
        return simulatedDevice;
    }

    public ESPDevice createESPDevice(ESPConstants.TransportType transportType, ESPConstants.SecurityType securityType) {
        espDevice = new ESPDevice(transportType, securityType);
        return espDevice;
    }

    public ESPDevice getEspDevice() {
        return espDevice;
    }
}
