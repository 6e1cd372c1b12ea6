// Stand-in for Espressif ESP provisioning: transports, security levels and connection events.
package com.espressif.provisioning;

public class ESPConstants {
    public static final int EVENT_DEVICE_CONNECTED = 1;
    public static final int EVENT_DEVICE_CONNECTION_FAILED = 2;
    public static final int EVENT_DEVICE_DISCONNECTED = 3;

    public enum TransportType {
        TRANSPORT_BLE, TRANSPORT_SOFTAP
    }

    public enum SecurityType {
        SECURITY_0, SECURITY_1
    }
}
