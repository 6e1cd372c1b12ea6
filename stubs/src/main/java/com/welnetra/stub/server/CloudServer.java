// Stand-in for the vendor's cloud API server (JSON API, H5 pages, file and sound hosting), run on this machine.
package com.welnetra.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welnetra.common.control.AppSettings;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The cloud API the app talks to through ControlApi/ApiController. Plain data goes to an in-memory store per user
 * and resource ({@link RecordStore}); accounts, devices, device state, firmware, files and payment have their own
 * logic here. {@link #start()} runs it on a free loopback port (http and https, see {@link SharedPort}), points the
 * app's settings at it and makes this run's https connections trust its certificate. Shares and home invitations are
 * pushed to the invitee's MQTT topic on the broker of the settings ({@code SERVER_PUSH}).
 */
public final class CloudServer {

    /** GET paths whose answer is a list (all other GETs answer one object). */
    private static final List<String> LIST_PATHS = Arrays.asList((
            "alarm/list alarm-video/list api-station-camera/list button/list camera/list camera-plan category/list "
                    + "city-search command condition-device condition/list county device-cate/root device-cate device-group "
                    + "device-home device-key-mission device-list/root device/list device-log/list device/root device-run-log "
                    + "device-type diy-key/list eat-record feed-interaction/list feed-plan/list feed-voice/list gateway-devices "
                    + "gateway/list gateway-log-alt gateway-log user-fans/get user-follows/get group-device/list group-list/root "
                    + "group-pics home-devices home/list home invite/list ir-brands ir-diy-key ir-hot-brands ir-key/list ir-models key/list "
                    + "list live-finish/list lock-password lock-plan lock-record lock-update-user/list lock-users-new log-record "
                    + "media member/list message/list mission/list mission/root music/list music new-proxy-time-zone new-proxy "
                    + "old-proxy password/list pet-music photo/list preset/list proxy-member/list proxy query radar-log radar "
                    + "radar-record/list scene/list screen-shot/list search-page search-user ir-device/list share/list share/list2 "
                    + "short-term-user station-camera/list status-sync sub-device task-device/list task/list tenc-room-active "
                    + "tenc-room time-zone timer/list traffic/list user/detail voice-list-new-proxy voice/list welnetra/list").split(" "));
    /** Lists of a lock's users (with flags for the unlock types in their type_list: 1 password, 2 fingerprint, 3 card). */
    private static final List<String> LOCK_USER_LISTS = Arrays.asList("lock-users-new", "member/list", "proxy-member/list",
            "old-proxy", "new-proxy", "proxy");
    /** Resources written under one name and listed under another . */
    private static final Map<String, String> RESOURCE_ALIASES = new HashMap<>();
    /** Lists answered inside a page object. */
    private static final List<String> PAGED_LISTS = Arrays.asList("eat-record", "media", "lock-update-user/list");
    /** Lists that callers read under another key as well. */
    private static final Map<String, String> LIST_KEYS = new HashMap<>();
    /** Counters read from a device's object answers, and the resource they count. */
    private static final String[][] COUNTERS = {{"user_cnt", "lock-user"}, {"tmp_password_cnt", "lock-tmp-user"},
            {"share_cnt", "device-share"}, {"voice_cnt", "voice-task"}, {"plan_cnt", "message-task"}};
    private static final byte[] MP3 = new byte[417];
    /** Cities the weather and time zone settings know: area id, name (the app ships the same list, assets/city.json). */
    private static final Object[] CITIES = {101010100, "北京", 101020100, "上海", 101280101, "广州", 101280601, "深圳",
            101210101, "杭州", 101270101, "成都", 101200101, "武汉", 101190101, "南京"};

    static {
        for (String path : new String[]{"message/list", "query", "alarm-video/list"}) {
            LIST_KEYS.put(path, "videos");
        }
        for (String path : new String[]{"ir-key/list", "diy-key/list", "key/list", "task/list"}) {
            LIST_KEYS.put(path, "keylist");
        }
        LIST_KEYS.put("mission/list", "one");
        LIST_KEYS.put("screen-shot/list", "lists");
        RESOURCE_ALIASES.put("timer-voice", "feed-plan");
        RESOURCE_ALIASES.put("button", "preset"); // a switch's buttons: its keys as named (device-sub-name)
        RESOURCE_ALIASES.put("gateway-log-alt", "gateway-log"); // a device's whole log (DeviceLogsActivity)
        RESOURCE_ALIASES.put("sub-device-mission", "device-key-mission"); // a key's name and task, listed with the keys
        RESOURCE_ALIASES.put("feed-voice", "music"); // a feeder's calls: added as music, listed as feed-voice/list
        RESOURCE_ALIASES.put("voice-list-new-proxy", "schedule"); // a lock's leave messages: posted to schedule
        MP3[0] = (byte) 0xFF;
        MP3[1] = (byte) 0xFB;
        MP3[2] = (byte) 0x90;
        MP3[3] = (byte) 0x64;
    }

    private static final class User {
        int id;
        String username = "";
        String password = "";
        String openId = "";
        String nickname = "";
        String profile = "";
        String zone = "";
        int homeId;
    }

    private static final RecordStore STORE = new RecordStore();
    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<String, User> TOKENS = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, Integer> DEVICE_OWNERS = new HashMap<>();
    private static final Map<String, Map<String, Object>> DEVICE_STATE = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final Map<String, Object> FIRMWARE = new LinkedHashMap<>();
    /** The product catalogue: categories {cate_name, level, type: [models {device_type, cate_type, pic, guide_pic}]}. */
    private static final List<Map<String, Object>> CATALOGUE = new ArrayList<>();
    /** Device types that are gateways (the cloud's gateway products). */
    private static final List<String> GATEWAY_TYPES = Arrays.asList("GW", "One-Key");
    private static final User GUEST = new User();

    private static HttpServer server;
    private static MqttClient mqtt;
    private static String baseUrl;
    private static KeyPair keyPair;
    /** Sizes of the files posted to the upload endpoint (the speed test's upload), in order. */
    public static final List<Integer> UPLOADS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private CloudServer() {
    }

    /** Starts the server on a free loopback port (once) and points the app at it; returns its base URL. */
    public static synchronized String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (server != null) {
            return baseUrl;
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
            SSLContext tls = SharedPort.context(keyPair);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            HttpsServer tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer listener : new HttpServer[]{server, tlsServer}) {
                listener.createContext("/", CloudServer::handle);
                listener.setExecutor(pool);
                listener.start();
            }
            SharedPort shared = new SharedPort(port, server.getAddress().getPort(), tlsServer.getAddress().getPort(), pool);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            baseUrl = "http://127.0.0.1:" + shared.port();
        } catch (Exception e) {
            throw new IllegalStateException("cloud stand-in did not start", e);
        }
        FIRMWARE.put("current_version", "1.0.0");
        FIRMWARE.put("latest_version", "1.0.0");
        FIRMWARE.put("update_description", "");
        FIRMWARE.put("update_status", "0");
        byte[] speedTest = new byte[256 * 1024];
        new java.util.Random(1).nextBytes(speedTest);
        FILES.put("/files/speedtest.apk", speedTest);
        System.setProperty("welnetra.server", baseUrl);
        System.setProperty("welnetra.rsa.public_key", publicKey());
        return baseUrl;
    }

    /** Base64 X.509 public half of this run's key pair (the app encrypts passwords with it). */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Creates an account (as registering does) and returns its user id; an account with that password is kept. */
    public static int addUser(String phone, String password) {
        synchronized (STORE) {
            User known = USERS.get(phone);
            return known != null && known.password.equals(password) ? known.id : createUser(phone, password).id;
        }
    }

    /** Sets what the firmware check and progress answer (current_version, latest_version, update_status, ...). */
    public static void setFirmware(String key, Object value) {
        synchronized (STORE) {
            FIRMWARE.put(key, value);
        }
    }

    /** The state the app has set on a device (through device-set-status and device settings). */
    public static Map<String, Object> deviceState(String deviceId) {
        synchronized (STORE) {
            return new LinkedHashMap<>(state(deviceId));
        }
    }

    /** Adds a category to the product catalogue (its level: "1" or empty = the add-device catalogue, else sub-devices). */
    public static void addCatalogue(Map<String, Object> category) {
        synchronized (STORE) {
            CATALOGUE.add(category);
        }
    }

    /** Binds a device to the account of {@code phone} (as adding it does); returns its record. */
    public static Map<String, Object> addDevice(String phone, Map<String, Object> fields) {
        synchronized (STORE) {
            User user = USERS.get(phone);
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("online", "1");
            device.put("permission", "1");
            device.put("share", "0");
            device.put("home_id", user.homeId);
            device.putAll(fields);
            DEVICE_OWNERS.put(str(fields.get("device_id")), user.id);
            return new LinkedHashMap<>(STORE.upsert(user.id, "device", device));
        }
    }

    /** What a device reports to the cloud: merged into its state. */
    public static void reportDeviceState(String deviceId, Map<String, Object> fields) {
        synchronized (STORE) {
            state(deviceId).putAll(fields);
        }
    }

    /** Adds a record that a device or the cloud made (a log, a user of a lock) to the account's resource. */
    public static Map<String, Object> addRecord(String phone, String resource, Map<String, Object> fields) {
        synchronized (STORE) {
            return new LinkedHashMap<>(STORE.upsert(USERS.get(phone).id, resource, new LinkedHashMap<>(fields)));
        }
    }

    /** The account's records of a resource (copies), as the app has written them. */
    public static List<Map<String, Object>> records(String phone, String resource) {
        synchronized (STORE) {
            List<Map<String, Object>> copies = new ArrayList<>();
            for (Map<String, Object> record : STORE.records(USERS.get(phone).id, resource)) {
                copies.add(new LinkedHashMap<>(record));
            }
            return copies;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Cloud API stand-in at " + url + " (https on the same port, certificate made at start)");
        System.out.println("-Dwelnetra.server=" + url + " -Dwelnetra.rsa.public_key=" + publicKey());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = read(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                synchronized (STORE) {
                    if ("GET".equals(method)) {
                        byte[] file = FILES.get(path);
                        send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                    } else {
                        FILES.put(path, body);
                        Map<String, Object> data = new LinkedHashMap<>();
                        data.put("url", baseUrl + path);
                        send(exchange, 200, "application/json", Json.write(ok(data)).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } else if (path.startsWith("/h5/")) {
                String page = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/voices/") && path.endsWith(".mp3")) {
                send(exchange, 200, "audio/mpeg", MP3);
            } else if (path.equals("/api/v2/auth")) {
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                Map<String, Object> params = params(exchange, body);
                Map<String, Object> answer;
                synchronized (STORE) {
                    answer = api(method, path.substring(5), params, exchange.getRequestHeaders().getFirst("token"),
                            contentLength(body, exchange.getRequestHeaders().getFirst("Content-Type")));
                }
                send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> api(String method, String path, Map<String, Object> params, String token, int bodyLength) {
        User user = token == null ? null : TOKENS.get(token);
        if (user == null) {
            if (!isAccountPath(path) && !isOpenPath(path)) {
                return error(4001, "not logged in");
            }
            user = GUEST;
        }
        boolean post = "POST".equals(method);
        String deviceId = str(params.get("device_id"));
        switch (path) {
            case "sms-code":
                SMS_CODES.put(str(params.get("username")), System.getProperty("welnetra.stub.sms_code", "123456"));
                return message("sent");
            case "sms/check":
                return codeOk(params) ? ok(new LinkedHashMap<>()) : error(4002, "wrong code");
            case "register": {
                String phone = str(params.get("username"));
                if (!codeOk(params)) {
                    return error(4002, "wrong code");
                }
                if (USERS.containsKey(phone)) {
                    return error(4003, "account exists");
                }
                User created = createUser(phone, decrypt(str(params.get("password"))));
                created.zone = str(params.get("zone"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", created.id);
                data.put("username", created.username);
                return ok(data);
            }
            case "login": {
                User found = USERS.get(str(params.get("username")));
                if (found == null || found.password.isEmpty() || !found.password.equals(decrypt(str(params.get("password"))))) {
                    return error(4004, "wrong account or password");
                }
                return ok(login(found));
            }
            case "sms-login": {
                if (!codeOk(params)) {
                    return error(4002, "wrong code");
                }
                String phone = str(params.get("username"));
                return ok(login(USERS.containsKey(phone) ? USERS.get(phone) : createUser(phone, "")));
            }
            case "reset-username": {
                String phone = str(params.get("username"));
                if (!codeOk(params)) {
                    return error(4002, "wrong code");
                }
                User current = token == null ? null : TOKENS.get(token);
                if (current == null) {
                    return ok(login(USERS.containsKey(phone) ? USERS.get(phone) : createUser(phone, "")));
                }
                if (!phone.equals(current.username)) {
                    if (USERS.containsKey(phone)) {
                        return error(4003, "account exists");
                    }
                    USERS.remove(current.username);
                    current.username = phone;
                    USERS.put(phone, current);
                }
                return ok(login(current));
            }
            case "third-login": {
                String openId = str(params.get("open_id"));
                for (User u : USERS.values()) {
                    if (!openId.isEmpty() && openId.equals(u.openId)) {
                        return ok(login(u));
                    }
                }
                String phone = str(params.get("username"));
                if (phone.isEmpty() || RecordStore.isEmpty(params.get("code"))) {
                    return error(4106, "account not bound");
                }
                if (!codeOk(params)) {
                    return error(4002, "wrong code");
                }
                User bound = USERS.containsKey(phone) ? USERS.get(phone) : createUser(phone, decrypt(str(params.get("password"))));
                bound.openId = openId;
                if (bound.nickname.isEmpty()) {
                    bound.nickname = str(params.get("nickname"));
                    bound.profile = str(params.get("profile"));
                }
                return ok(login(bound));
            }
            case "user-check-username":
            case "third-bind-tel": {
                String phone = first(params, "username", "device_id", "id");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("exist", USERS.containsKey(phone) ? "1" : "0");
                return ok(data);
            }
            case "reset-password": {
                User found = USERS.get(str(params.get("username")));
                if (!codeOk(params)) {
                    return error(4002, "wrong code");
                }
                if (found == null) {
                    return error(4004, "no such account");
                }
                found.password = decrypt(str(params.get("password")));
                return ok(new LinkedHashMap<>());
            }
            case "reset-pass": {
                if (!RecordStore.isEmpty(params.get("old")) && !user.password.equals(decrypt(str(params.get("old"))))) {
                    return error(4005, "wrong password");
                }
                String pass = decrypt(str(params.get("pass")));
                if (pass.isEmpty() || !pass.equals(decrypt(str(params.get("repass"))))) {
                    return error(4006, "passwords differ");
                }
                user.password = pass;
                return ok(new LinkedHashMap<>());
            }
            case "logout":
                TOKENS.remove(token);
                return ok(new LinkedHashMap<>());
            case "user-clear": // right after logging in: ends the user's other sessions; message settings: clears the messages
                TOKENS.entrySet().removeIf(e -> e.getValue() == TOKENS.get(token) && !e.getKey().equals(token));
                STORE.records(user.id, "message").clear();
                return ok(new LinkedHashMap<>());
            case "user-info/root": { // the user's settings as user/update wrote them
                Map<String, Object> data = new LinkedHashMap<>();
                for (Map<String, Object> written : STORE.records(user.id, "user")) {
                    data.putAll(written);
                }
                return ok(data);
            }
            case "user/update":
                if (!RecordStore.isEmpty(params.get("nickname"))) {
                    user.nickname = str(params.get("nickname"));
                }
                if (!RecordStore.isEmpty(params.get("profile"))) {
                    user.profile = str(params.get("profile"));
                }
                if (!RecordStore.isEmpty(params.get("home_id"))) {
                    user.homeId = Integer.parseInt(str(params.get("home_id")));
                }
                break;
            case "user-sig": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sig", "sig-" + user.id + "-" + UUID.randomUUID());
                return ok(data);
            }
            case "user-page": { // a profile (own when no user_id): counts, and how this user follows / blocks it
                User shown = user;
                for (User other : USERS.values()) {
                    shown = str(other.id).equals(str(params.get("user_id"))) ? other : shown;
                }
                List<Map<String, Object>> auth = STORE.records(shown.id, "user-auth");
                Map<String, Object> page = new LinkedHashMap<>();
                String status = auth.isEmpty() ? "0" : str(auth.get(auth.size() - 1).get("status")); // submitted (0): in review
                page.put("auth", auth.isEmpty() ? 0 : Math.max(1, Integer.parseInt(status.isEmpty() ? "1" : status)));
                page.put("reason", auth.isEmpty() ? "" : str(auth.get(auth.size() - 1).get("reason")));
                page.put("nickname", shown.nickname);
                page.put("profile", shown.profile);
                page.put("live_id", shown.id);
                page.put("host", shown == user ? 1 : 0);
                page.put("focus", relation(user, shown, "focus"));
                page.put("block", relation(user, shown, "block"));
                int follows = 0;
                int fans = 0;
                for (User other : USERS.values()) {
                    follows += relation(shown, other, "focus");
                    fans += relation(other, shown, "focus");
                }
                page.put("follows", follows);
                page.put("fans", fans);
                page.put("favour", 0);
                return ok(page);
            }
            case "search-user": { // users whose phone or nickname holds the keyword; focus as this user set it
                List<Map<String, Object>> found = new ArrayList<>();
                for (User other : USERS.values()) {
                    if (!(other.username + "\n" + other.nickname).contains(str(params.get("account")))) {
                        continue;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", other.id);
                    item.put("nickname", other.nickname);
                    item.put("profile", other.profile);
                    item.put("host", other == user ? 1 : 0);
                    item.put("focus", relation(user, other, "focus"));
                    found.add(item);
                }
                return list(path, params, found);
            }
            case "tenc-room": // a start of the user's own live (cover, title, feeder): the room, hosted by the user
                if (post && RecordStore.isEmpty(params.get("live_id"))) {
                    params.put("live_id", user.id);
                    params.put("user_id", user.id);
                    params.put("host", 1);
                    params.put("nickname", user.nickname);
                    params.put("profile", user.profile);
                    params.put("chat_group_id", "live-" + user.id);
                    params.put("play", baseUrl + "/files/live/" + str(params.get("device_id")) + ".m3u8");
                    params.put("feeds", RecordStore.isEmpty(params.get("device_id")) ? 0 : 1);
                    params.put("live_status", 1);
                }
                if (!post && "1".equals(str(params.remove("focus")))) { // the rooms of the anchors the user follows
                    List<Map<String, Object>> followed = new ArrayList<>();
                    for (Map<String, Object> room : STORE.find(user.id, "tenc-room", params)) {
                        for (User host : USERS.values()) {
                            if (str(host.id).equals(str(room.get("user_id"))) && relation(user, host, "focus") == 1) {
                                followed.add(room);
                            }
                        }
                    }
                    return list(path, params, followed);
                }
                break;
            case "home":
            case "home/list":
                if (post) {
                    break;
                }
                return list(path, params, homes(user, params.get("home_id")));
            case "home/delete": {
                STORE.delete(user.id, "home", params);
                if (str(params.get("home_id")).equals(String.valueOf(user.homeId)) && !STORE.records(user.id, "home").isEmpty()) {
                    user.homeId = (Integer) STORE.records(user.id, "home").get(0).get("home_id");
                }
                return ok(defaultHome(user));
            }
            case "device":
                if (post) {
                    Integer owner = DEVICE_OWNERS.get(deviceId);
                    if (owner != null && owner != user.id) {
                        return error(4201, "bound by another user");
                    }
                    Map<String, Object> device = new LinkedHashMap<>();
                    device.put("online", "1");
                    device.put("permission", "1");
                    device.put("share", "0");
                    device.put("home_id", user.homeId);
                    for (Map.Entry<String, Object> e : params.entrySet()) {
                        if (!RecordStore.isEmpty(e.getValue())) {
                            device.put(e.getKey(), e.getValue());
                        }
                    }
                    if (!RecordStore.isEmpty(params.get("keylists"))) { // a DIY remote: its learned keys make its key set (kfid)
                        device.putIfAbsent("kfid", "diy-" + deviceId);
                        for (Object key : (List<?>) Json.parse(str(params.get("keylists")))) {
                            Map<String, Object> fields = new LinkedHashMap<>(cast(key));
                            fields.remove("selected");
                            fields.put("kfid", device.get("kfid"));
                            STORE.upsert(user.id, "ir-diy-key", fields);
                        }
                    }
                    Map<String, Object> record = STORE.upsert(user.id, "device", device);
                    if (!deviceId.isEmpty()) {
                        DEVICE_OWNERS.put(deviceId, user.id);
                    }
                    return ok(record);
                }
                break;
            case "share/list": { // a device's shares as its owner lists them: each invitee's name and picture, the permission
                Map<String, Object> ofDevice = new HashMap<>();
                ofDevice.put("device_id", deviceId);
                List<Map<String, Object>> members = new ArrayList<>();
                for (Map<String, Object> share : STORE.find(user.id, "device-share", ofDevice)) {
                    User invitee = findUser(str(share.get("share_uid")));
                    Map<String, Object> item = new LinkedHashMap<>(share);
                    item.put("nickname", invitee == null ? "" : invitee.nickname.isEmpty() ? invitee.username : invitee.nickname);
                    item.put("profile", invitee == null ? "" : invitee.profile);
                    members.add(item);
                }
                return list(path, params, members);
            }
            case "device-share-permission": { // the owner sets what a member may do with a shared device
                Map<String, Object> match = new HashMap<>();
                match.put("device_id", deviceId);
                match.put("share_uid", params.get("share_uid"));
                List<Map<String, Object>> shares = STORE.find(user.id, "device-share", match);
                if (shares.isEmpty()) {
                    return error(4004, "no such share");
                }
                shares.get(0).put("permission", params.get("permission"));
                return ok(shares.get(0));
            }
            case "share/list2": { // the devices of the homes the user owns, each with its home's name and how many it is shared with
                List<Map<String, Object>> devices = new ArrayList<>();
                for (Map<String, Object> home : STORE.records(user.id, "home")) {
                    if (owner(user, home.get("home_id")) != user) {
                        continue;
                    }
                    for (Map<String, Object> device : devices(user, home.get("home_id"))) {
                        Map<String, Object> ofDevice = new HashMap<>();
                        ofDevice.put("device_id", device.get("device_id"));
                        device.put("home_name", home.get("home_name"));
                        device.put("share_cnt", STORE.find(user.id, "device-share", ofDevice).size());
                        devices.add(device);
                    }
                }
                return list(path, params, devices);
            }
            case "device-share": {
                User invitee = findUser(str(params.get("share_username")));
                if (!post) {
                    break;
                } else if (invitee == null || invitee == user) {
                    return error(4004, "no such user");
                }
                params.put("share_uid", invitee.id);
                Map<String, Object> share = STORE.upsert(user.id, path, params);
                Map<String, Object> device = deviceRecord(deviceId);
                Map<String, Object> invite = new LinkedHashMap<>();
                invite.put("device_id", deviceId);
                invite.put("device_name", str(device.get("device_name")));
                invite.put("device_type", str(device.get("device_type")));
                invite.put("permission", params.get("permission"));
                invite.put("share_uid", user.id);
                invite.put("nickname", user.nickname);
                invite.put("icon", user.profile);
                invite = STORE.upsert(invitee.id, "invite", invite);
                push(invitee, "3", user.nickname + " shares " + invite.get("device_name") + " with you", "share_id", invite.get("id"));
                return ok(share);
            }
            case "device-share/delete": { // the owner ends a member's share (share_uid), or a member gives a shared device back
                User member = findUser(str(RecordStore.isEmpty(params.get("share_uid")) ? user.id : params.get("share_uid")));
                Integer ownerId = DEVICE_OWNERS.get(deviceId);
                if (member != null && ownerId != null && ownerId != member.id) {
                    Map<String, Object> match = new HashMap<>();
                    match.put("device_id", deviceId);
                    match.put("share_uid", member.id);
                    STORE.delete(ownerId, "device-share", match);
                    match.remove("share_uid");
                    match.put("share", "1");
                    STORE.delete(member.id, "device", match);
                }
                return ok(new LinkedHashMap<>());
            }
            case "status": {
                Map<String, Object> match = new HashMap<>();
                match.put("id", params.get("id"));
                List<Map<String, Object>> invites = STORE.find(user.id, "invite", match);
                if (!post || invites.isEmpty()) {
                    break;
                }
                Map<String, Object> invite = invites.get(0);
                invite.put("status", RecordStore.toInt(params.get("status")));
                if ("1".equals(str(params.get("status")))) {
                    Map<String, Object> device = new LinkedHashMap<>(deviceRecord(str(invite.get("device_id"))));
                    device.remove("id");
                    device.put("share", "1");
                    device.put("permission", str(invite.get("permission")));
                    device.put("home_id", user.homeId);
                    STORE.upsert(user.id, "device", device);
                }
                return ok(invite);
            }
            case "home-member": {
                User invitee = findUser(str(params.get("share_username")));
                if (!post) {
                    break;
                } else if (invitee == null || invitee == user) {
                    return error(4004, "no such user");
                }
                params.put("user_id", invitee.id);
                params.put("nickname", invitee.nickname);
                Map<String, Object> member = STORE.upsert(user.id, path, params);
                push(invitee, "9", user.nickname + " invites you to " + home(user, params.get("home_id")).get("home_name"),
                        "share_id", member.get("home_member_id"));
                return ok(member);
            }
            case "home-member-status":
                for (User owner : USERS.values()) {
                    Map<String, Object> match = new HashMap<>();
                    match.put("home_member_id", params.get("home_member_id"));
                    for (Map<String, Object> member : STORE.find(owner.id, "home-member", match)) {
                        member.put("status", RecordStore.toInt(params.get("status")));
                        if ("1".equals(str(params.get("status")))) {
                            Map<String, Object> home = new LinkedHashMap<>(home(owner, member.get("home_id")));
                            home.put("self", 0);
                            STORE.upsert(user.id, "home", home);
                        }
                        return ok(member);
                    }
                }
                break;
            case "home-member/delete": {
                User member = findUser(str(params.get("user_id")));
                STORE.delete(user.id, "home-member", params);
                if (member != null && member != user) {
                    Map<String, Object> match = new HashMap<>();
                    match.put("home_id", params.get("home_id"));
                    STORE.delete(member.id, "home", match);
                    Map<String, Object> home = home(member, member.homeId);
                    Map<String, Object> change = new LinkedHashMap<>();
                    change.put("home_id", home.get("id"));
                    change.put("home_name", home.get("home_name"));
                    change.put("areaid", home.get("areaid"));
                    change.put("countyname", home.get("countyname"));
                    push(member, "10", "You have left a home", change);
                }
                return ok(new LinkedHashMap<>());
            }
            case "home-devices":
            case "device/list":
            case "group-device/list":
            case "device-group": {
                String groupId = str(params.get("group_id"));
                List<Map<String, Object>> devices = new ArrayList<>();
                for (Map<String, Object> device : devices(user, user.homeId)) {
                    if (path.equals("device-group") || groupId.isEmpty() || "0".equals(groupId) || groupId.equals(str(device.get("group_id")))) {
                        devices.add(device);
                    }
                }
                return list(path, params, devices);
            }
            case "device-home": {
                if (post) {
                    break;
                }
                List<Map<String, Object>> devices = new ArrayList<>();
                for (Map<String, Object> home : STORE.records(user.id, "home")) {
                    for (Map<String, Object> device : devices(user, home.get("home_id"))) {
                        device.put("home_name", home.get("home_name"));
                        device.put("id", str(device.get("id"))); // read back as text from the tasks made of it
                        devices.add(device);
                    }
                }
                return list(path, params, devices);
            }
            case "device-key-mission": { // of a fresh-air machine: the air monitors of the user's homes, selected as its hua_device_ids
                if (post || !"HUA-007A".equals(str(deviceRecord(deviceId).get("device_type")))) {
                    break;
                }
                List<String> linked = Arrays.asList(str(state(deviceId).get("hua_device_ids")).split(",\\s*"));
                List<Map<String, Object>> monitors = new ArrayList<>();
                for (Map<String, Object> home : STORE.records(user.id, "home")) {
                    for (Map<String, Object> device : devices(user, home.get("home_id"))) {
                        if ("HUA6".equals(str(device.get("device_type")))) {
                            device.put("home_name", home.get("home_name"));
                            device.put("selected", linked.contains(str(device.get("device_id"))) ? "1" : "0");
                            monitors.add(device);
                        }
                    }
                }
                return list(path, params, monitors);
            }
            case "gateway-log": // by gateway_id: the gateway's sub-devices (its device management); by device_id: the device's log
                if (RecordStore.isEmpty(params.get("gateway_id"))) {
                    break;
                }
                // fall through
            case "gateway-devices": // by gateway_id: the gateway's sub-devices (as gateway/list); by device_id: its log
                if (RecordStore.isEmpty(params.get("gateway_id"))) {
                    return list(path, params, STORE.find(user.id, "gateway-log", params));
                }
                // fall through
            case "gateway/list": { // a gateway's sub-devices, each with the state it reported; without one the gateways
                if (RecordStore.isEmpty(params.get("gateway_id"))) {
                    return list(path, params, gateways(user));
                }
                List<Map<String, Object>> devices = new ArrayList<>();
                for (Map<String, Object> device : STORE.records(user.id, "device")) {
                    if (str(params.get("gateway_id")).equals(str(device.get("gateway_id")))) {
                        Map<String, Object> item = new LinkedHashMap<>(device);
                        item.putAll(state(str(device.get("device_id"))));
                        item.putIfAbsent("device_status", device.get("online"));
                        item.put("home", RecordStore.toInt(item.getOrDefault("home", 0))); // shown on Home (device-field "home")
                        devices.add(item);
                    }
                }
                return list(path, params, devices);
            }
            case "lock-users-new": {
                if (!deviceId.isEmpty()) {
                    break;
                }
                List<Map<String, Object>> inGroup = new ArrayList<>();
                for (Map<String, Object> device : devices(user, first(params, "home_id").isEmpty() ? user.homeId : params.get("home_id"))) {
                    if (str(device.get("group_id")).equals(str(params.get("group_id")))) {
                        inGroup.add(device);
                    }
                }
                return list(path, params, inGroup);
            }
            case "group-name": {
                params.putIfAbsent("home_id", user.homeId);
                return ok(STORE.upsert(user.id, "group-name", params));
            }
            case "group/update": {
                Map<String, Object> group = group(user, params.get("group_id"));
                if (group == null) {
                    return error(4004, "no such room");
                }
                params.put("group_id", group.get("id")); // kept a number, as the room's record holds it
                for (String key : new String[]{"new_device_ids", "del_device_ids"}) {
                    Object ids = params.remove(key);
                    for (Object id : ids instanceof List ? (List<?>) ids : ids == null ? new ArrayList<>() : (List<?>) Json.parse(str(ids))) {
                        Map<String, Object> match = new HashMap<>();
                        match.put("device_id", id);
                        for (Map<String, Object> device : STORE.find(user.id, "device", match)) {
                            device.put("group_id", key.startsWith("new") ? group.get("id") : 0);
                        }
                    }
                }
                return ok(STORE.upsert(user.id, "group-name", params));
            }
            case "device/sort": { // the multi-screen view's camera order: those devices move to the front in that order
                Object ids = params.get("device_ids");
                List<Map<String, Object>> records = STORE.records(user.id, "device");
                List<Map<String, Object>> sorted = new ArrayList<>();
                for (Object id : ids instanceof List ? (List<?>) ids : (List<?>) Json.parse(str(ids))) {
                    for (Map<String, Object> device : records) {
                        if (str(id).equals(str(device.get("device_id"))) && !sorted.contains(device)) {
                            sorted.add(device);
                        }
                    }
                }
                records.removeAll(sorted);
                records.addAll(0, sorted);
                return ok(new LinkedHashMap<>(params));
            }
            case "group-list/root":
            case "device/root": {
                Object homeId = first(params, "home_id").isEmpty() ? user.homeId : params.get("home_id");
                User owner = owner(user, homeId);
                if (path.equals("device/root") && params.containsKey("ctype")) { // the home's cameras (multi-screen view)
                    return list(path, params, devices(user, homeId));
                }
                Map<String, Object> inHome = new HashMap<>();
                inHome.put("home_id", homeId);
                List<Map<String, Object>> groups = new ArrayList<>();
                for (Map<String, Object> group : STORE.find(owner.id, "group-name", inHome)) {
                    Map<String, Object> item = new LinkedHashMap<>(group);
                    int count = 0;
                    for (Map<String, Object> device : devices(user, homeId)) {
                        count += str(device.get("group_id")).equals(str(group.get("id"))) ? 1 : 0;
                    }
                    item.put("group_device_cnt", count);
                    item.put("device_count", count);
                    groups.add(item);
                }
                Map<String, Object> answer = list(path, params, groups);
                List<Object> names = new ArrayList<>(); // the add screens list the room names
                for (Map<String, Object> group : groups) {
                    names.add(group.get("group_name"));
                }
                answer.put("group_name", names);
                return answer;
            }
            case "media/delete":
            case "mission/delete": {
                Map<String, Object> photo = new HashMap<>(); // media/delete also deletes a cloud photo (media record) of that id
                photo.put("id", params.get("group_id"));
                if (path.startsWith("media") && STORE.delete(user.id, "media", photo) > 0) {
                    return ok(new LinkedHashMap<>());
                }
                Map<String, Object> group = group(user, params.get(path.startsWith("media") ? "group_id" : "id"));
                if (group == null) {
                    break;
                }
                STORE.records(user.id, "group-name").remove(group);
                Map<String, Object> match = new HashMap<>();
                match.put("group_id", group.get("id"));
                for (Map<String, Object> device : STORE.find(user.id, "device", match)) {
                    device.put("group_id", 0);
                }
                return ok(new LinkedHashMap<>());
            }
            case "group-pics": {
                List<Map<String, Object>> icons = new ArrayList<>();
                for (int i = 1; i <= 4; i++) {
                    Map<String, Object> icon = new LinkedHashMap<>();
                    icon.put("id", i);
                    icon.put("pic", baseUrl + "/files/room/" + i + ".png");
                    icons.add(icon);
                }
                return list(path, params, icons);
            }
            case "quick": {
                if (!deviceId.isEmpty()) {
                    break;
                }
                Map<String, Object> quick = new LinkedHashMap<>();
                Map<String, Object> shortcut = new HashMap<>();
                shortcut.put("quick", params.get("quick"));
                quick.put("one", STORE.find(user.id, "mission", shortcut));
                return ok(quick);
            }
            case "notify": {
                Map<String, Object> match = new HashMap<>();
                match.put("id", params.get("id"));
                List<Map<String, Object>> scenes = STORE.find(user.id, "mission", match);
                if (scenes.isEmpty()) {
                    return error(4004, "no such scene");
                }
                scenes.get(0).put("run_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                return message("executed");
            }
            case "county":
            case "city-search": {
                List<Map<String, Object>> cities = new ArrayList<>();
                for (int i = 0; i < CITIES.length; i += 2) {
                    if (((String) CITIES[i + 1]).contains(str(params.get("countyname")))) {
                        Map<String, Object> city = new LinkedHashMap<>();
                        city.put("areaid", CITIES[i]);
                        city.put("countyname", CITIES[i + 1]);
                        cities.add(city);
                    }
                }
                return list(path, params, cities);
            }
            case "screen-shot/delete": { // the picked screenshots: their shot_ids, joined with commas
                for (String shotId : str(params.get("shot_id")).split(",")) {
                    Map<String, Object> match = new HashMap<>();
                    match.put("mac_id", params.get("mac_id"));
                    match.put("shot_id", shotId);
                    if (!shotId.trim().isEmpty()) {
                        STORE.delete(user.id, "screen-shot", match);
                    }
                }
                return ok(new LinkedHashMap<>());
            }
            case "unbind-device": {
                Map<String, Object> match = new HashMap<>();
                match.put("device_id", deviceId);
                STORE.delete(user.id, "device", match);
                if (Integer.valueOf(user.id).equals(DEVICE_OWNERS.get(deviceId))) {
                    DEVICE_OWNERS.remove(deviceId);
                    DEVICE_STATE.remove(deviceId);
                }
                return ok(new LinkedHashMap<>());
            }
            case "device-set-status": {
                Map<String, Object> command = command(params.get("data"));
                Map<String, Object> state = state(deviceId);
                Object action = command.get("ACTION");
                if ("SET_SIMPLE_FIELD".equals(action) && command.get("VALUE") instanceof Map) {
                    state.putAll(cast(command.get("VALUE")));
                } else if (action != null) {
                    state.put("last_action", action);
                    state.put("last_action_value", command.get("VALUE"));
                    if (String.valueOf(action).matches("SET_(CHANGE_)?LOCK_OTL|SET_BODY_T_BC") && command.get("VALUE") instanceof Map) {
                        state.putAll(cast(command.get("VALUE"))); // the unlock window GET_LOCK_OTL, the voice prompts GET_BODY_T_BC read back
                    }
                    if (("SET_ADD_COUNTDOWN_TASK".equals(action) || "SET_DEL_COUNTDOWN_TASK".equals(action)) && command.get("VALUE") instanceof Map) {
                        Object id = countdownTask(state, str(action), cast(command.get("VALUE")));
                        Map<String, Object> data = new LinkedHashMap<>(state);
                        data.put("id", id);
                        return ok(data);
                    }
                } else if (command.containsKey("subdev_id")) {
                    state = state(str(command.remove("subdev_id")));
                    for (Map.Entry<String, Object> field : command.entrySet()) { // a unit's field (air1: {temp_v}) joins the unit's
                        if (field.getValue() instanceof Map && state.get(field.getKey()) instanceof Map) {
                            cast(state.get(field.getKey())).putAll(cast(field.getValue()));
                        } else {
                            state.put(field.getKey(), field.getValue());
                        }
                    }
                } else {
                    state.putAll(command);
                }
                Map<String, Object> bind = command.get("bind_subdev") instanceof Map ? cast(command.get("bind_subdev")) : new HashMap<>();
                if ("1".equals(str(bind.get("action"))) && bind.get("subdev_list") instanceof List) { // the gateway lets its sub-devices go
                    for (Object subdev : (List<?>) bind.get("subdev_list")) {
                        state(str(subdev)).remove("gateway_id");
                        deviceRecord(str(subdev)).remove("gateway_id");
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>(state);
                data.put("device_id", deviceId);
                return ok(data);
            }
            case "device-get-status": {
                Map<String, Object> command = command(params.get("data"));
                Map<String, Object> state = state(deviceId);
                Map<String, Object> data = new LinkedHashMap<>();
                Object fields = command.containsKey("GDC") ? command.get("GDC") : command.get("VALUE");
                if (command.containsKey("subdev_id")) {
                    state = state(str(command.get("subdev_id")));
                }
                if (("GET_SIMPLE_FIELD".equals(command.get("ACTION")) || command.containsKey("GDC")) && fields != null) {
                    for (String field : fields instanceof List ? str(fields).replaceAll("[\\[\\]\" ]", "").split(",") : str(fields).split(",")) {
                        data.put(field.trim(), state.containsKey(field.trim()) ? state.get(field.trim()) : "");
                    }
                } else {
                    data.putAll(state);
                }
                data.put("device_id", deviceId);
                return ok(data);
            }
            case "device/detail": {
                Map<String, Object> data = deviceView(deviceId, new LinkedHashMap<>());
                data.putIfAbsent("online", "1");
                Integer owner = DEVICE_OWNERS.get(deviceId);
                data.put("bind", owner == null ? "0" : owner == user.id ? "1" : "2");
                return ok(data);
            }
            case "device-cate/root":
            case "ir-remote": // the remote types a hub's DIY remote can be made as (level 3)
            case "device-cate": {
                String level = !path.equals("device-cate/root") ? str(params.get("level")) : "1";
                List<Map<String, Object>> categories = new ArrayList<>();
                for (Map<String, Object> category : CATALOGUE) {
                    String of = str(category.get("level"));
                    if (level.equals(of.isEmpty() ? "1" : of)) {
                        categories.add(category);
                    }
                }
                return list(path, params, categories);
            }
            case "search-page": {
                String word = str(params.get("cate_type")).toLowerCase();
                List<Map<String, Object>> models = new ArrayList<>();
                for (Map<String, Object> category : CATALOGUE) {
                    for (Object model : (List<?>) category.get("type")) {
                        if (str(cast(model).get("cate_type")).toLowerCase().contains(word)) {
                            models.add(cast(model));
                        }
                    }
                }
                return list(path, params, models);
            }
            case "lock/add": {
                List<Map<String, Object>> gateways = gateways(user);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("device_id", String.format("%016d", STORE.newId()));
                data.put("cnt", gateways.size());
                data.put("gateways", gateways);
                return ok(data);
            }
            case "firmware/check":
            case "firmware-process": {
                Map<String, Object> data = new LinkedHashMap<>(FIRMWARE);
                data.put("device_id", deviceId);
                return ok(data);
            }
            case "qcloud/info": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("qcloud_bucket", "local");
                data.put("qcloud_region", "local");
                return ok(data);
            }
            case "qcloud/credential": {
                Map<String, Object> credentials = new LinkedHashMap<>();
                credentials.put("tmpSecretId", "local");
                credentials.put("tmpSecretKey", "local");
                credentials.put("sessionToken", UUID.randomUUID().toString());
                Map<String, Object> data = new LinkedHashMap<>();
                long now = System.currentTimeMillis() / 1000;
                data.put("credentials", credentials);
                data.put("startTime", now);
                data.put("expiredTime", now + 3600);
                return ok(data);
            }
            case "wechat-pay":
            case "alipay": {
                Map<String, Object> order = new LinkedHashMap<>(params);
                order.put("pay_type", path);
                order.put("pay_status", 0);
                Map<String, Object> record = STORE.upsert(user.id, "order", order);
                Map<String, Object> data = new LinkedHashMap<>(record);
                if ("wechat-pay".equals(path)) {
                    data.put("appid", "local");
                    data.put("partnerid", "local");
                    data.put("prepayid", "prepay-" + record.get("id"));
                    data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    data.put("package", "Sign=WXPay");
                    data.put("sign", "local");
                } else {
                    data.put("order_info", "out_trade_no=" + str(params.get("order_no")) + "&subject=" + str(params.get("subject")));
                }
                return ok(data);
            }
            case "device-sub-name": {
                // a sub-device's key names (sub_id, sub_name) are listed with its presets (preset/list)
                Map<String, Object> match = new HashMap<>();
                match.put("device_id", deviceId);
                match.put("sub_id", params.get("sub_id"));
                List<Map<String, Object>> names = STORE.find(user.id, "preset", match);
                for (Map<String, Object> key : post ? STORE.find(user.id, "sub-device", match) : new ArrayList<Map<String, Object>>()) {
                    key.put("sub_name", params.get("sub_name")); // a scene switch's keys (sub-device) too
                }
                if (!post) {
                    break;
                } else if (names.isEmpty()) {
                    return ok(STORE.upsert(user.id, "preset", params));
                }
                names.get(0).put("sub_name", params.get("sub_name"));
                return ok(names.get(0));
            }
            case "mission-run/root": // a scene run from a key: the run is kept (areaid: the scene)
                return ok(STORE.upsert(user.id, "mission-run", params));
            case "txt":
            case "timer-voice-play": {
                mergeState(deviceId, params);
                Map<String, Object> record = STORE.upsert(user.id, path, params);
                String file = "/files/tts/" + record.get("id") + ".mp3";
                FILES.put(file, MP3);
                record.put("play_url", baseUrl + file);
                return ok(record);
            }
            case "lock-user":
            case "lock-user/root":
                if (post) {
                    return ok(updateLockUser(user, params));
                }
                break;
            case "type-switch": {
                // a lock user's duress flag: fingerprints (type 0) or passwords (type 1), the user by its id
                Map<String, Object> match = new HashMap<>();
                match.put("id", params.get("id"));
                for (Map<String, Object> lockUser : RecordStore.isEmpty(params.get("id")) ? new ArrayList<Map<String, Object>>() : STORE.find(user.id, "lock-user", match)) {
                    lockUser.put("0".equals(str(params.get("type"))) ? "force_finger" : "force_password", Integer.parseInt(str(params.get("switch"))));
                }
                return ok(new LinkedHashMap<>());
            }
            case "lock-user-time":
            case "lock-switch": {
                // go-home plans: a lock user's time window (created on), switched and changed by id
                if (RecordStore.isEmpty(params.get("id"))) {
                    params.putIfAbsent("switch", 1);
                    Map<String, Object> match = new HashMap<>();
                    match.put("device_id", deviceId);
                    match.put("lock_inside_user_id", params.get("lock_user_id"));
                    for (Map<String, Object> lockUser : STORE.find(user.id, "lock-user", match)) {
                        params.put("nickname", lockUser.get("nickname"));
                    }
                }
                return ok(STORE.upsert(user.id, "lock-plan", params));
            }
            case "password/list": {
                // the lock passwords the app created, with their validity (begin .. end, one-time: 10 minutes)
                List<Map<String, Object>> passwords = new ArrayList<>();
                for (Map<String, Object> record : STORE.find(user.id, "lock-password", params)) {
                    Map<String, Object> item = new LinkedHashMap<>(record);
                    long begin = RecordStore.isEmpty(record.get("begin")) ? 0 : Long.parseLong(str(record.get("begin")));
                    long end = RecordStore.isEmpty(record.get("end")) ? begin + 600 : Long.parseLong(str(record.get("end")));
                    item.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(begin * 1000)));
                    java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("HH:mm");
                    item.put("time", time.format(new java.util.Date(begin * 1000)) + "-" + time.format(new java.util.Date(end * 1000)));
                    item.put("expire", end * 1000 < System.currentTimeMillis() ? 1 : 0);
                    passwords.add(item);
                }
                return list(path, params, passwords);
            }
            case "video-read-alt": {
                Map<String, Object> unread = new HashMap<>();
                unread.put("status", 0);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("unread", STORE.find(user.id, "message", unread).size());
                return ok(data);
            }
            case "video-read":
                for (Map<String, Object> message : STORE.find(user.id, "message", params)) {
                    message.put("status", 1);
                }
                return ok(new LinkedHashMap<>());
            case "ir-key/list": { // a model's keys by name; a key's id is its place in this list
                Map<String, Object> answer = list(path, params, new ArrayList<>());
                List<Object> names = new ArrayList<>();
                for (Map<String, Object> key : irKeys(user, params)) {
                    names.add(key.get("name"));
                }
                answer.put("keylist", names);
                return answer;
            }
            case "ir-key-binding": { // the key's code; the appliance takes on the state the key's record sets
                List<Map<String, Object>> keys = irKeys(user, params);
                int index = RecordStore.toInt(params.get("keyid")) instanceof Integer ? (Integer) RecordStore.toInt(params.get("keyid")) : -1;
                if (index < 0 || index >= keys.size()) {
                    return error(4301, "no such key");
                }
                Map<String, Object> change = new LinkedHashMap<>(keys.get(index));
                Arrays.asList("id", "keyid", "kfid", "name", "irdata", "create_time", "status").forEach(change::remove);
                state(deviceId).putAll(change);
                Map<String, Object> data = new LinkedHashMap<>(state(deviceId));
                data.put("irdata", keys.get(index).get("irdata"));
                return ok(data);
            }
            case "ir-device/list": { // a hub's IR appliances: those the cloud keeps and those bound to the hub
                List<Map<String, Object>> found = STORE.find(user.id, "ir-device", params);
                for (Map<String, Object> device : STORE.records(user.id, "device")) {
                    if (str(params.get("ir_device_id")).equals(str(device.get("gateway_id")))) {
                        found.add(device);
                    }
                }
                return list(path, params, found);
            }
            case "ir-del-key": { // deletes a DIY remote's keys (keyid: "1,3")
                for (String keyId : str(params.get("keyid")).split(",")) {
                    Map<String, Object> match = new HashMap<>();
                    match.put("kfid", params.get("kfid"));
                    match.put("keyid", keyId.trim());
                    STORE.delete(user.id, "ir-diy-key", match);
                }
                return ok(new LinkedHashMap<>());
            }
            case "vcode/check": { // the models of the type that hold one of the codes a hub learned (vcode: a JSON list)
                Object codes = Json.parse(str(params.get("vcode")).isEmpty() ? "[]" : str(params.get("vcode")));
                List<Map<String, Object>> models = new ArrayList<>();
                Map<String, Object> ofType = new HashMap<>();
                ofType.put("device_type", params.get("device_type"));
                for (Map<String, Object> model : STORE.find(user.id, "ir-models", ofType)) {
                    Map<String, Object> ofModel = new HashMap<>();
                    ofModel.put("kfid", model.get("id"));
                    if (irKeys(user, ofModel).stream().anyMatch(key -> ((List<?>) codes).contains(key.get("irdata")))) {
                        models.add(model);
                    }
                }
                return list(path, params, models);
            }
            case "account": { // the user's smart tasks by kind: one-key (type 0), timed (1), linkage (2)
                if (post) {
                    break;
                }
                String[] kinds = {"one", "timer", "link"};
                Map<String, Object> data = new LinkedHashMap<>();
                for (String kind : kinds) {
                    data.put(kind, new ArrayList<>());
                }
                for (Map<String, Object> mission : STORE.records(user.id, "mission")) {
                    int type = RecordStore.toInt(mission.get("type")) instanceof Integer ? (Integer) RecordStore.toInt(mission.get("type")) : -1;
                    if (type >= 0 && type < kinds.length) {
                        Map<String, Object> item = new LinkedHashMap<>(mission);
                        item.put("directions", parsedList(mission.get("directions")));
                        item.put("conditions", parsedList(mission.get("conditions")));
                        ((List<Object>) data.get(kinds[type])).add(item);
                    }
                }
                return ok(data);
            }
            case "list": // asked without params: the recommended one-key scene (go home / leave home)
                if (!post && params.isEmpty()) {
                    return list(path, params, recommended(user, "one", "directions"));
                }
                break;
            case "mission/root": // read: the user's tasks and the recommended linkage's conditions and tasks
                if (!post) {
                    Map<String, Object> answer = list(path, params, STORE.find(user.id, "mission", params));
                    answer.put("directions", recommended(user, "link", "directions"));
                    answer.put("conditions", recommended(user, "link", "conditions"));
                    return answer;
                }
                break;
            case "mission/list": { // the one-key scenes a key can run, read inside data as well
                if (post) {
                    break;
                }
                Map<String, Object> oneKey = new HashMap<>();
                oneKey.put("type", 0);
                Map<String, Object> answer = list(path, params, STORE.find(user.id, "mission", oneKey));
                answer.put("data", Collections.singletonMap("one", answer.get("one")));
                return answer;
            }
            case "task-device/list": // the devices a task or a condition can use: the user's, with their home's name
            case "condition-device": {
                List<Map<String, Object>> usable = new ArrayList<>();
                for (Map<String, Object> home : homes(user, null)) {
                    for (Map<String, Object> device : devices(user, home.get("id"))) {
                        device.put("home_name", home.get("home_name"));
                        device.put("id", str(device.get("id"))); // read back as text from the tasks made of it
                        usable.add(device);
                    }
                }
                return list(path, params, usable);
            }
            case "device-video/list": {
                // the cloud recordings ("device-video" records: start_time, end_time in s) of the day from start_time
                long from = Long.parseLong(str(params.get("start_time")));
                Map<String, Object> match = new HashMap<>();
                match.put("device_id", deviceId);
                List<Map<String, Object>> times = new ArrayList<>();
                for (Map<String, Object> record : STORE.find(user.id, "device-video", match)) {
                    if (Long.parseLong(str(record.get("end_time"))) > from && Long.parseLong(str(record.get("start_time"))) < from + 86400) {
                        times.add(new LinkedHashMap<>(record));
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("play_url", baseUrl + "/files/cloud-video/" + deviceId + ".m3u8?device_id=" + deviceId);
                data.put("times", times);
                return ok(data);
            }
            case "timer/list": { // a device's timers, read as one object holding each timer under a "timer..." key
                Map<String, Object> timers = new LinkedHashMap<>();
                for (Map<String, Object> timer : STORE.find(user.id, "timer", params)) {
                    String key = str(timer.get("timer_key"));
                    Map<String, Object> item = new LinkedHashMap<>(timer);
                    if (str(timer.get("exc")).startsWith("[")) { // its actions, sent as JSON text
                        item.put("exc", Json.parse(str(timer.get("exc"))));
                    }
                    timers.put(key.contains("timer") ? key : "timer_" + (key.isEmpty() ? timers.size() + 1 : key), item);
                }
                return ok(timers);
            }
            case "status-sync/root": { // two devices (or keys, sub_id) keep one state from now on; each leaves its former pair
                List<String> ends = new ArrayList<>();
                Object syncs = params.get("device_syncs");
                for (Object end : syncs instanceof List ? (List<?>) syncs : (List<?>) Json.parse(str(syncs))) {
                    ends.add(syncEnd(cast(end).get("device_id"), cast(end).get("sub_id")));
                    unsync(user, ends.get(ends.size() - 1));
                }
                Map<String, Object> pair = new LinkedHashMap<>();
                pair.put("ends", ends);
                STORE.records(user.id, "status-sync").add(pair);
                return ok(pair);
            }
            case "sync": // sync 0: the device (key) no longer keeps another's state
                if ("0".equals(str(params.get("sync")))) {
                    unsync(user, syncEnd(deviceId, params.get("sub_id")));
                }
                return ok(new LinkedHashMap<>(params));
            case "status-sync": { // the devices (each key of one) on the device's gateway it can keep in step with
                String self = syncEnd(deviceId, params.get("sub_id"));
                List<Map<String, Object>> ends = new ArrayList<>();
                for (Map<String, Object> device : STORE.records(user.id, "device")) {
                    if (!str(device.get("gateway_id")).equals(str(deviceRecord(deviceId).get("gateway_id")))) {
                        continue;
                    }
                    Map<String, Object> ofDevice = new HashMap<>();
                    ofDevice.put("device_id", device.get("device_id"));
                    List<Map<String, Object>> keys = STORE.find(user.id, "sub-device", ofDevice);
                    for (Map<String, Object> key : keys.isEmpty() ? Collections.singletonList(ofDevice) : keys) {
                        String end = syncEnd(device.get("device_id"), key.get("sub_id"));
                        if (!end.equals(self)) {
                            Map<String, Object> item = new LinkedHashMap<>();
                            item.put("device_id", device.get("device_id"));
                            item.put("sub_id", key.containsKey("sub_id") ? key.get("sub_id") : "");
                            item.put("device_name", device.get("device_name"));
                            item.put("key_name", key.containsKey("sub_name") ? key.get("sub_name") : "");
                            String with = syncedWith(user, end);
                            item.put("used", with == null ? 0 : with.equals(self) ? 2 : 1);
                            ends.add(item);
                        }
                    }
                }
                return list(path, params, ends);
            }
            case "command": // a command for one device (device_type names it: the smart desk's switches) is set on it
                if (str(params.get("command")).startsWith("{") && DEVICE_OWNERS.containsKey(str(params.get("device_type")))) {
                    Map<String, Object> set = new LinkedHashMap<>();
                    set.put("device_id", params.get("device_type"));
                    set.put("data", params.get("command"));
                    return api("POST", "device-set-status", set, token, 0);
                }
                break;
            case "feed-voice/list": { // a device's voices; selected: the one it plays (voice_url)
                List<Map<String, Object>> voices = new ArrayList<>();
                for (Map<String, Object> voice : STORE.find(user.id, "music", params)) {
                    Map<String, Object> item = new LinkedHashMap<>(voice);
                    item.put("selected", !RecordStore.isEmpty(voice.get("url")) && str(voice.get("url")).equals(str(state(deviceId).get("voice_url"))) ? 1 : 0);
                    voices.add(item);
                }
                return list(path, params, voices);
            }
            case "device-log": { // clears a device's log ("gateway-log" records; radar days are "radar" records of create_date)
                Map<String, Object> ofDevice = new HashMap<>();
                ofDevice.put("device_id", deviceId);
                ofDevice.put("create_date", params.get("create_date"));
                STORE.delete(user.id, RecordStore.isEmpty(params.get("create_date")) ? "gateway-log" : "radar", ofDevice);
                return ok(new LinkedHashMap<>());
            }
            case "sub-device": { // a device's keys; sync: whether the device (key) keeps another's state
                Map<String, Object> answer = generic(post, path, params, user);
                answer.put("sync", syncedWith(user, syncEnd(deviceId, params.get("sub_id"))) == null ? "0" : "1");
                return answer;
            }
            case "upload": {
                if (bodyLength < 0) {
                    return error(4000, "not a multipart body");
                }
                UPLOADS.add(bodyLength);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("size", bodyLength);
                return ok(data);
            }
            default:
        }
        if (!post && LOCK_USER_LISTS.contains(path)) {
            List<Map<String, Object>> lockUsers = new ArrayList<>();
            for (Map<String, Object> record : STORE.find(user.id, "lock-user", params)) {
                Map<String, Object> item = new LinkedHashMap<>(record);
                String types = "";
                for (Object entry : record.get("type_list") instanceof List ? (List<?>) record.get("type_list") : new ArrayList<>()) {
                    types += str(cast(entry).get("type"));
                }
                item.put("password", types.contains("1") ? 1 : 0);
                item.put("finger", types.contains("2") ? 1 : 0);
                item.put("card", types.contains("3") ? 1 : 0);
                lockUsers.add(item);
            }
            return list(path, params, lockUsers);
        }
        return generic(post, path, params, user);
    }

    /** 1 when {@code from} last set {@code what} (focus / block) on {@code to} through user-focus(-alt) / user-block. */
    private static int relation(User from, User to, String what) {
        String last = "0";
        for (String resource : new String[]{"user-" + what, "user-" + what + "-alt"}) {
            for (Map<String, Object> set : STORE.records(from.id, resource)) {
                if (str(to.id).equals(str(set.get(what + "_user_id")))) {
                    last = str(set.get(what));
                }
            }
        }
        return "1".equals(last) ? 1 : 0;
    }

    /** Changes a lock user; with a type_id, renames that unlock entry (fingerprint, password, card) of the lock's user. */
    private static Map<String, Object> updateLockUser(User user, Map<String, Object> params) {
        Object typeId = params.remove("type_id");
        Object name = params.remove("name");
        params.remove("type");
        Map<String, Object> ofDevice = new HashMap<>();
        ofDevice.put("device_id", params.get("device_id"));
        for (Map<String, Object> lockUser : RecordStore.isEmpty(typeId) ? new ArrayList<Map<String, Object>>() : STORE.find(user.id, "lock-user", ofDevice)) {
            Object entries = lockUser.get("type_list");
            for (Object entry : entries instanceof List ? (List<?>) entries : new ArrayList<>()) {
                if (str(typeId).equals(str(cast(entry).get("type_id")))) {
                    cast(entry).put("name", name);
                    params.put("lock_inside_user_id", lockUser.get("lock_inside_user_id"));
                }
            }
        }
        return STORE.upsert(user.id, "lock-user", params);
    }

    /** Plain data: POST writes (or deletes), GET reads what was written, filtered by the params records carry. */
    private static Map<String, Object> generic(boolean post, String path, Map<String, Object> params, User user) {
        int slash = path.indexOf('/');
        String resource = slash < 0 ? path : path.substring(0, slash);
        resource = RESOURCE_ALIASES.getOrDefault(resource, resource);
        String action = slash < 0 ? "" : path.substring(slash + 1);
        String deviceId = str(params.get("device_id"));
        if ("delete".equals(action) || "remove".equals(action)) {
            STORE.delete(user.id, resource, params);
            return ok(new LinkedHashMap<>());
        }
        if (post) {
            mergeState(deviceId, params);
            if ("sort".equals(action)) {
                for (Object ids : params.values()) {
                    if (ids instanceof List) {
                        STORE.sort(user.id, resource, (List<?>) ids);
                    }
                }
                return ok(new LinkedHashMap<>(params));
            }
            return ok(STORE.upsert(user.id, resource, params));
        }
        List<Map<String, Object>> found = STORE.find(user.id, resource, params);
        if ("count".equals(action)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cnt", found.size());
            data.put(resource.replace('-', '_') + "_num", found.size());
            return ok(data);
        }
        if (LIST_PATHS.contains(path)) {
            return list(path, params, found);
        }
        Map<String, Object> data = found.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(found.get(found.size() - 1));
        if (!deviceId.isEmpty()) {
            data = deviceView(deviceId, data);
            Map<String, Object> ofDevice = new HashMap<>();
            ofDevice.put("device_id", deviceId);
            for (String[] counter : COUNTERS) {
                data.putIfAbsent(counter[0], STORE.find(user.id, counter[1], ofDevice).size());
            }
        }
        return ok(data);
    }

    /** The user's homes (one or all) as lists show them: counts of rooms and devices, the members. */
    private static List<Map<String, Object>> homes(User user, Object homeId) {
        List<Map<String, Object>> homes = new ArrayList<>();
        for (Map<String, Object> home : STORE.records(user.id, "home")) {
            Object id = home.get("home_id"); // a shared home's copy keeps the owner's home id there
            if (!RecordStore.isEmpty(homeId) && !str(homeId).equals(str(id))) {
                continue;
            }
            User owner = owner(user, id);
            Map<String, Object> item = new LinkedHashMap<>(home);
            Map<String, Object> inHome = new HashMap<>();
            inHome.put("home_id", id);
            item.put("id", id);
            item.put("self", owner == user ? 1 : 0);
            item.put("group_num", STORE.find(owner.id, "group-name", inHome).size());
            item.put("device_num", devices(user, id).size());
            List<Map<String, Object>> members = new ArrayList<>();
            members.add(member(owner, 1));
            for (Map<String, Object> invited : STORE.find(owner.id, "home-member", inHome)) {
                for (User member : USERS.values()) {
                    if (str(member.id).equals(str(invited.get("user_id"))) && "1".equals(str(invited.get("status")))) {
                        members.add(member(member, 0));
                    }
                }
            }
            item.put("members", members);
            homes.add(item);
        }
        return homes;
    }

    private static Map<String, Object> member(User user, int author) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("user_id", user.id);
        member.put("nickname", user.nickname);
        member.put("username", user.username);
        member.put("profile", user.profile);
        member.put("author", author);
        return member;
    }

    /** Who owns a home the user is in: the user, or the owner of a home shared with the user. */
    private static User owner(User user, Object homeId) {
        Map<String, Object> match = new HashMap<>();
        match.put("home_id", homeId);
        for (User u : USERS.values()) {
            for (Map<String, Object> home : STORE.find(u.id, "home", match)) {
                if (!"0".equals(str(home.get("self")))) {
                    return u;
                }
            }
        }
        return user;
    }

    /** The default home as the app saves it after a change (home_id, home_name, areaid, countyname, share_home). */
    private static Map<String, Object> defaultHome(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map<String, Object> home : homes(user, user.homeId)) {
            data.put("home_id", home.get("id"));
            data.put("home_name", home.get("home_name"));
            data.put("areaid", home.get("areaid"));
            data.put("countyname", home.get("countyname"));
            data.put("share_home", 1 - (Integer) home.get("self"));
        }
        return data;
    }

    /** Copies of the devices in a home (the owner's and those shared with the user), with their room's id and name. */
    private static List<Map<String, Object>> devices(User user, Object homeId) {
        User owner = owner(user, homeId);
        Map<String, Object> inHome = new HashMap<>();
        inHome.put("home_id", homeId);
        List<Map<String, Object>> devices = new ArrayList<>();
        for (Map<String, Object> device : STORE.find(owner.id, "device", inHome)) {
            Map<String, Object> item = new LinkedHashMap<>(device);
            Map<String, Object> group = owner == user ? group(user, device.get("group_id")) : null;
            item.put("group_id", group == null ? 0 : group.get("id"));
            item.put("group_name", group == null ? "" : group.get("group_name"));
            devices.add(item);
        }
        return devices;
    }

    /** The user's room (group) of that id, or null. */
    private static Map<String, Object> group(User user, Object id) {
        for (Map<String, Object> group : STORE.records(user.id, "group-name")) {
            if (!RecordStore.isEmpty(id) && str(id).equals(str(group.get("id")))) {
                return group;
            }
        }
        return null;
    }

    /**
     * The cloud's recommended scene items ("recommend" records: kind one/link, part directions/conditions, device_type,
     * brief, command or condition), each with the user's first device of its type (exist "1") or none (exist "0").
     */
    private static List<Map<String, Object>> recommended(User user, String kind, String part) {
        Map<String, Object> match = new HashMap<>();
        match.put("kind", kind);
        match.put("part", part);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> template : STORE.find(user.id, "recommend", match)) {
            Map<String, Object> item = new LinkedHashMap<>(template);
            Arrays.asList("id", "kind", "part", "create_time", "created_at", "status").forEach(item::remove);
            item.put("exist", "0");
            for (Map<String, Object> device : devices(user, user.homeId)) {
                if ("0".equals(item.get("exist")) && str(device.get("device_type")).equals(str(template.get("device_type")))) {
                    Arrays.asList("device_id", "device_name", "icon", "online").forEach(k -> item.put(k, device.get(k)));
                    item.put("id", str(device.get("id")));
                    item.put("exist", "1");
                }
            }
            items.add(item);
        }
        return items;
    }

    /** A list sent as JSON texts (the app's directions and conditions), its items as objects. */
    private static List<Object> parsedList(Object value) {
        List<Object> items = new ArrayList<>();
        for (Object item : value instanceof List ? (List<?>) value : new ArrayList<>()) {
            items.add(item instanceof String && str(item).startsWith("{") ? Json.parse(str(item)) : item);
        }
        return items;
    }

    /** A device's key (or the device, no sub_id) as status sync pairs it. */
    private static String syncEnd(Object deviceId, Object subId) {
        return str(deviceId) + "/" + (RecordStore.isEmpty(subId) ? "" : str(subId));
    }

    /** The end that {@code end} keeps in step with (status-sync/root), or null. */
    @SuppressWarnings("unchecked")
    private static String syncedWith(User user, String end) {
        for (Map<String, Object> pair : STORE.records(user.id, "status-sync")) {
            List<String> ends = (List<String>) pair.get("ends");
            if (ends.contains(end)) {
                return ends.get(0).equals(end) ? ends.get(ends.size() - 1) : ends.get(0);
            }
        }
        return null;
    }

    private static void unsync(User user, String end) {
        STORE.records(user.id, "status-sync").removeIf(pair -> ((List<?>) pair.get("ends")).contains(end));
    }

    /** The keys stored for an IR model (kfid), in the order they were stored. */
    private static List<Map<String, Object>> irKeys(User user, Map<String, Object> params) {
        Map<String, Object> match = new HashMap<>();
        match.put("kfid", params.get("kfid"));
        return STORE.find(user.id, "ir-key", match);
    }

    /** The device's record as its owner added it ({} for an unknown device). */
    private static Map<String, Object> deviceRecord(String deviceId) {
        Integer owner = DEVICE_OWNERS.get(deviceId);
        Map<String, Object> match = new HashMap<>();
        match.put("device_id", deviceId);
        List<Map<String, Object>> devices = owner == null ? new ArrayList<>() : STORE.find(owner, "device", match);
        return devices.isEmpty() ? new LinkedHashMap<>() : devices.get(devices.size() - 1);
    }

    private static Map<String, Object> home(User user, Object homeId) {
        Map<String, Object> match = new HashMap<>();
        match.put("home_id", homeId);
        List<Map<String, Object>> homes = STORE.find(user.id, "home", match);
        return homes.isEmpty() ? new LinkedHashMap<>() : homes.get(0);
    }

    /** A user by account (phone) or user id; null if none. */
    private static User findUser(String account) {
        for (User u : USERS.values()) {
            if (u.username.equals(account) || String.valueOf(u.id).equals(account)) {
                return u;
            }
        }
        return null;
    }

    private static void push(User to, String type, String msg, String idKey, Object id) {
        Map<String, Object> ids = new LinkedHashMap<>();
        ids.put(idKey, id);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("data", ids);
        push(to, type, msg, fields);
    }

    /** Publishes {"type":"SERVER_PUSH","data":{type, msgid, msg, fields...}} to the user's topic (QoS 0; lost when no broker). */
    private static void push(User to, String type, String msg, Map<String, Object> fields) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("msgid", UUID.randomUUID().toString());
        data.put("msg", msg);
        data.putAll(fields);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", "SERVER_PUSH");
        message.put("data", data);
        try {
            if (mqtt == null || !mqtt.isConnected()) {
                mqtt = new MqttClient("tcp://" + AppSettings.mqttHost() + ":" + AppSettings.mqttPort(), "cloud-stand-in-" + UUID.randomUUID(), new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                options.setUserName(AppSettings.mqttUser());
                options.setPassword(AppSettings.mqttPassword().toCharArray());
                options.setConnectionTimeout(5);
                mqtt.connect(options);
            }
            mqtt.publish(topic(to), Json.write(message).getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            System.err.println("cloud stand-in: push to " + topic(to) + " lost: " + e);
        }
    }

    private static String topic(User user) {
        return "user/" + user.id;
    }

    /** The account's gateways, each with its state. */
    private static List<Map<String, Object>> gateways(User user) {
        List<Map<String, Object>> gateways = new ArrayList<>();
        for (Map<String, Object> device : STORE.records(user.id, "device")) {
            Map<String, Object> view = deviceView(str(device.get("device_id")), device);
            if (GATEWAY_TYPES.contains(str(view.get("device_type")))) {
                gateways.add(view);
            }
        }
        return gateways;
    }

    /** The device's record (from its owner) with the given answer and the device's state over it. */
    private static Map<String, Object> deviceView(String deviceId, Map<String, Object> answer) {
        Map<String, Object> data = new LinkedHashMap<>(deviceRecord(deviceId));
        data.putAll(answer);
        data.putAll(state(deviceId));
        data.put("device_id", deviceId);
        return data;
    }

    private static void mergeState(String deviceId, Map<String, Object> params) {
        if (deviceId.isEmpty()) {
            return;
        }
        Map<String, Object> state = state(deviceId);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!"id".equals(e.getKey()) && !"device_id".equals(e.getKey())) {
                state.put(e.getKey(), e.getValue());
            }
        }
    }

    private static Map<String, Object> state(String deviceId) {
        return DEVICE_STATE.computeIfAbsent(deviceId, k -> new LinkedHashMap<>());
    }

    /** A device's countdown tasks (GET_COUNTDOWN_TASK reads countdown_list): adds one (t_time = its length) or deletes one by id; returns the id. */
    @SuppressWarnings("unchecked")
    private static Object countdownTask(Map<String, Object> state, String action, Map<String, Object> value) {
        List<Map<String, Object>> tasks = (List<Map<String, Object>>) state.computeIfAbsent("countdown_list", k -> new ArrayList<>());
        if ("SET_DEL_COUNTDOWN_TASK".equals(action)) {
            tasks.removeIf(task -> str(task.get("id")).equals(str(value.get("id"))));
            return value.get("id");
        }
        Map<String, Object> task = new LinkedHashMap<>(value);
        task.put("id", String.valueOf(STORE.newId()));
        task.put("t_time", str(value.get("countdown")));
        tasks.add(task);
        return task.get("id");
    }

    private static User createUser(String phone, String password) {
        User user = new User();
        user.id = STORE.newId();
        user.username = phone;
        user.password = password == null ? "" : password;
        user.nickname = phone;
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("home_name", "My Home");
        home.put("areaid", 0);
        home.put("countyname", "");
        user.homeId = (Integer) STORE.upsert(user.id, "home", home).get("id");
        USERS.put(phone, user);
        return user;
    }

    private static Map<String, Object> login(User user) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, user);
        Map<String, Object> home = defaultHome(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("auth_token", UUID.randomUUID().toString());
        data.put("user_id", user.id);
        data.put("username", user.username);
        data.put("nickname", user.nickname);
        data.put("profile", user.profile);
        data.put("zone", user.zone);
        data.put("set_password", user.password.isEmpty() ? "0" : "1");
        data.put("topic", topic(user));
        data.put("home_id", home.get("home_id"));
        data.put("home_name", home.get("home_name"));
        data.put("areaid", home.get("areaid"));
        data.put("countyname", home.get("countyname"));
        data.put("share_home", str(home.get("share_home")));
        return data;
    }

    private static boolean codeOk(Map<String, Object> params) {
        String code = SMS_CODES.get(str(params.get("username")));
        return code != null && code.equals(str(params.get("code")));
    }

    private static boolean isAccountPath(String path) {
        return path.startsWith("sms") || path.equals("register") || path.equals("login") || path.equals("third-login")
                || path.equals("third-bind-tel") || path.equals("reset-password") || path.equals("user-check-username");
    }

    /** Requests the app makes with no token at all: the speed test's upload sink, the COS credentials (asked with the appid). */
    private static boolean isOpenPath(String path) {
        return path.equals("upload") || path.equals("qcloud/credential");
    }

    /** RSA-decrypts a password field; a value that does not decrypt is taken as plain text. */
    private static String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    private static Map<String, Object> command(Object data) {
        try {
            Object parsed = data instanceof Map ? data : Json.parse(str(data));
            return parsed instanceof Map ? new LinkedHashMap<>(cast(parsed)) : new LinkedHashMap<>();
        } catch (IllegalArgumentException e) {
            return new LinkedHashMap<>();
        }
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "ok");
        answer.put("data", data);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            answer.putIfAbsent(e.getKey(), e.getValue());
        }
        return answer;
    }

    private static Map<String, Object> message(String msg) {
        Map<String, Object> answer = ok(new LinkedHashMap<>());
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, Object> list(String path, Map<String, Object> params, List<Map<String, Object>> items) {
        List<Map<String, Object>> page = "1".equals(str(params.get("page"))) || RecordStore.isEmpty(params.get("page")) ? items : new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "ok");
        answer.put("data", page);
        if (PAGED_LISTS.contains(path)) { // read as a page object: data {data: [...]}
            answer.put("data", Collections.singletonMap("data", page));
        }
        if (LIST_KEYS.containsKey(path)) {
            answer.put(LIST_KEYS.get(path), page);
        }
        if ("voice-list-new-proxy".equals(path)) { // read as an object of the messages by their keys
            Map<String, Object> byKey = new LinkedHashMap<>();
            for (Map<String, Object> item : page) {
                byKey.put("leave_" + item.get("id"), item);
            }
            answer.put("data", byKey);
        }
        return answer;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", null);
        return answer;
    }

    private static Map<String, Object> params(HttpExchange exchange, byte[] body) {
        Map<String, Object> params = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                params.putAll(cast(Json.parse(text)));
            } catch (IllegalArgumentException e) {
                // not JSON: no params from the body
            }
        } else if (text.contains("=") && !text.contains("\n")) {
            parseQuery(text, params);
        }
        return params;
    }

    private static void parseQuery(String query, Map<String, Object> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String first(Map<String, Object> params, String... keys) {
        for (String key : keys) {
            if (!RecordStore.isEmpty(params.get(key))) {
                return str(params.get(key));
            }
        }
        return "";
    }

    /** A body's length; of a multipart body, its one part's content, or -1 when the body is not framed by its boundary. */
    private static int contentLength(byte[] body, String type) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return body.length;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + "boundary=".length());
        int start = text.startsWith(boundary + "\r\n") ? text.indexOf("\r\n\r\n") : -1;
        int end = text.lastIndexOf("\r\n" + boundary + "--");
        return start < 0 || end < start + 4 ? -1 : end - start - 4;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
