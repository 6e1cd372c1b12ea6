/*
 * Lists server settings by region: an MQTT host and port, a TURN host and port, and an auth URL.
 * DEFAULT takes its values from the application settings when the enum is first initialised. The
 * other constants hold fixed regional hosts. changeServer overwrites a constant's hosts, TURN port
 * and auth URL in place, so every later getter call on that constant returns the new values.
 */
package com.galsania.avlib.model;

import android.text.TextUtils;

import com.welnetra.common.control.AppSettings;

/**
 * 配置服务器
 */
public enum ServerRegion {

    /**
     * 默认服务器地址
     */
    DEFAULT(AppSettings.mqttHost(), AppSettings.mqttPort(), AppSettings.turnHost(), AppSettings.turnPort(),
            AppSettings.authUrl()),

    /**
     * =======海外服务器地址========
     */
    DEFAULT_AS("mq-as.beta.example", 1883, "turn.beta.example", 3478, "http://iot-as.beta.example/api/v2/auth"),

    /**
     * The regional entries share the TURN host, the MQTT port 1883 and the TURN port 3478. They
     * differ only in MQTT host and auth URL.
     */
    DEFAULT_IN("mq-in.beta.example", 1883, "turn.beta.example", 3478, "http://iot-in.beta.example/api/v2/auth"),

    DEFAULT_NA("mq-na.beta.example", 1883, "turn.beta.example", 3478, "http://iot-na.beta.example/api/v2/auth"),

    DEFAULT_EU("mq-eu.beta.example", 1883, "turn.beta.example", 3478, "http://iot-eu.beta.example/api/v2/auth"),
    ;

    private String server;

    private int serverPort;

    private String turnServer;

    private int turnServerPort;

    private String autServerUrl;

    ServerRegion(String server, int serverPort, String turnServer, int turnServerPort, String autServerUrl) {

        this.server = server;
        this.serverPort = serverPort;
        this.turnServer = turnServer;
        this.turnServerPort = turnServerPort;
        this.autServerUrl = autServerUrl;
    }

    /**
     * 重写WMQ和TURN服务器地址
     */
    public ServerRegion changeServer(String server, String turnServer, int turnServerPort, String autServerUrl) {
        // Each enum constant has a single instance, so this change applies process-wide. Null or
        // empty strings become "", and serverPort is never changed by this method.
        this.server = (TextUtils.isEmpty(server)) ? "" : server;
        this.turnServer = TextUtils.isEmpty(turnServer) ? "" : turnServer;
        this.turnServerPort = turnServerPort;
        this.autServerUrl = TextUtils.isEmpty(autServerUrl) ? "" : autServerUrl;
        return this;
    }


    public String getAutServerUrl() {
        return autServerUrl;
    }

    public String getServer() {
        return server;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getTurnServer() {
        return turnServer;
    }

    public int getTurnServerPort() {
        return turnServerPort;
    }

}
