package com.welnetra.common.control;

/**
 * The app's settings that point it at its servers and SDKs, read in one place: Java system properties,
 * each with a default on this machine.
 */
public final class AppSettings {

    private AppSettings() {
    }

    private static String get(String key, String def) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? def : value;
    }

    private static int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The cloud API server (API paths and H5 pages hang off it). */
    public static String server() {
        String server = get("welnetra.server", "http://127.0.0.1:18080");
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public static String mqttHost() {
        return get("welnetra.mqtt.host", "127.0.0.1");
    }

    public static int mqttPort() {
        return getInt("welnetra.mqtt.port", 1883);
    }

    public static String mqttUser() {
        return get("welnetra.mqtt.user", "YOUR_MQTT_USERNAME");
    }

    public static String mqttPassword() {
        return get("welnetra.mqtt.password", "YOUR_MQTT_PASSWORD");
    }

    public static String turnHost() {
        return get("welnetra.turn.host", "127.0.0.1");
    }

    public static int turnPort() {
        return getInt("welnetra.turn.port", 3478);
    }

    /** P2P auth URL of the media library. */
    public static String authUrl() {
        return server() + "/api/v2/auth";
    }

    /** Push socket (SmartNotifyService). */
    public static String pushUrl() {
        return server().replaceFirst("^http", "ws") + "/ws";
    }

    /** Base64 X.509 RSA public key that passwords are encrypted with (the server holds the private half). */
    public static String rsaPublicKey() {
        return get("welnetra.rsa.public_key", "");
    }

    public static String alarmVoiceUrl() {
        return server() + "/voices/alarm.mp3";
    }

    public static String dogVoiceUrl() {
        return server() + "/voices/dog.mp3";
    }

    public static String speedTestUrl() {
        return server() + "/files/speedtest.apk";
    }

    public static String appId() {
        return get("welnetra.app_id", "YOUR_APP_ID");
    }

    public static String wechatAppId() {
        return get("welnetra.wechat_app_id", "YOUR_WECHAT_APP_ID");
    }

    public static String qqAppId() {
        return get("welnetra.qq_app_id", "YOUR_QQ_APP_ID");
    }

    public static String buglyAppId() {
        return get("welnetra.bugly_app_id", "YOUR_BUGLY_APP_ID");
    }

    public static int imSdkAppId() {
        return getInt("welnetra.im_sdk_app_id", 0);
    }
}
