// Stand-in for the media SDK's JNI library: cameras on this machine that answer the app's XML commands through the callbacks the app registered.
package com.galsania.avlib.basemedia;

import android.view.Surface;

import com.galsania.avlib.event.AvEventCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is {@code <request cmd="..."><param>value</param>...</request>} (MediaXml). A camera is known by its
 * device id: it links when online, streams when given its password, keeps recordings on its TF card, takes the
 * phone's voice while the intercom is on. Answers go back as event headers through the callbacks the app named
 * with SetEventCallback / SetPlayCallback / SetTFCardInfoCallback. Snapshots and recordings are small generated files.
 */
public class MediaNative {

    /** A camera: what it is (password, online, TF card) and what the app has told it. */
    public static final class Device {
        public String password = BaseMediaCtrl.DEFAULT_DEVICE_PWD;
        public boolean online = true;
        public boolean tfCard = true;
        /** TF card recordings: file name, start and end (seconds since 1970). */
        public final List<Object[]> tfFiles = new ArrayList<>();
        public boolean intercom;
        public long audioBytes;
        public boolean muted;
        public String playingFile = "";
        public int playbackCommand;
    }

    private static final Map<String, Device> DEVICES = new HashMap<>();
    private static final List<Map<String, String>> REQUESTS = new ArrayList<>();
    private static final Set<String> CALLBACKS = new HashSet<>();
    /** Stream handle -> {device id, player id}. */
    private static final Map<Long, String[]> STREAMS = new HashMap<>();
    /** Recording file of each player (live recordings and RTMP recordings). */
    private static final Map<String, String> RECORDINGS = new HashMap<>();
    private static final Pattern PARAM = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private static final Pattern CMD = Pattern.compile("cmd=\"(\\w+)\"");
    private static long nextHandle = 1000;

    public static synchronized Device device(String deviceId) {
        Device device = DEVICES.get(deviceId);
        if (device == null) {
            device = new Device();
            DEVICES.put(deviceId, device);
        }
        return device;
    }

    /** The requests of one command the app has sent (their params by name), oldest first. */
    public static synchronized List<Map<String, String>> requests(String cmd) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : REQUESTS) {
            if (cmd.equals(request.get("cmd"))) {
                found.add(request);
            }
        }
        return found;
    }

    private static synchronized Map<String, String> read(String xml) {
        Map<String, String> request = new LinkedHashMap<>();
        Matcher cmd = CMD.matcher(xml);
        request.put("cmd", cmd.find() ? cmd.group(1) : "");
        Matcher param = PARAM.matcher(xml);
        while (param.find()) {
            request.put(param.group(1), param.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        REQUESTS.add(request);
        return request;
    }

    private static long handle() {
        return ++nextHandle;
    }

    private static int num(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Reports an event header through the app's event callback (EventCallBack -> AvEventCenter.dispatchHeader). */
    private static void event(String deviceId, String playId, int event, String fields) {
        if (!CALLBACKS.contains("EventCallBack")) {
            return;
        }
        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><head><device_id>" + deviceId + "</device_id><play_id>"
                + playId + "</play_id><event>" + event + "</event>" + fields + "</head>";
        AvEventCenter.getInstance().dispatchHeader(header, header.length(), null, 0, 0, 0);
    }

    private static String[] stream(int playerId) {
        for (String[] stream : STREAMS.values()) {
            if (String.valueOf(playerId).equals(stream[1])) {
                return stream;
            }
        }
        return null;
    }

    /** Writes a small 8x8 grey BMP, the frame a snapshot takes. */
    private static boolean writeSnapshot(String path) {
        ByteBuffer bmp = ByteBuffer.allocate(54 + 8 * 8 * 3).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
        bmp.putInt(40).putInt(8).putInt(8).putShort((short) 1).putShort((short) 24).putInt(0).putInt(8 * 8 * 3);
        bmp.putInt(2835).putInt(2835).putInt(0).putInt(0);
        while (bmp.hasRemaining()) {
            bmp.put((byte) 0x80);
        }
        return write(path, bmp.array());
    }

    /** Writes a small MP4 (an ftyp box), the file a recording leaves. */
    private static boolean writeRecording(String path) {
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        return write(path, mp4);
    }

    private static boolean write(String path, byte[] bytes) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static long Initialize(String xml, int xmlType) {
        read(xml);
        return 0;
    }

    public static long Uninitialize() {
        return 0;
    }

    public static String GetVersion() {
        return "MediaNative stand-in 1.0";
    }

    public static int set_log_status(boolean enable) {
        return 0;
    }

    public static synchronized void SetEventCallback(String method, int a, int b) {
        CALLBACKS.add(method);
    }

    public static synchronized void SetPlayCallback(String method, int a, int b) {
        CALLBACKS.add(method);
    }

    public static synchronized void SetTFCardInfoCallback(String method, int a, int b) {
        CALLBACKS.add(method);
    }

    public static synchronized void setP2PSendMsgFun(String method, int a, int b) {
        CALLBACKS.add(method);
    }

    public static synchronized void setPADCallBackFun(String method, int a, int b) {
        CALLBACKS.add(method);
    }

    public static long jclink_mobile_Init(String xml, int xmlType) {
        read(xml);
        return 0;
    }

    public static long jclink_mobile_UnInit(String xml, int xmlType) {
        read(xml);
        return 0;
    }

    /** Links to a camera: an online one answers "linked" (8195, online), an offline one "link failed" (8194). */
    public static synchronized long jclink_mobile_link(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        String deviceId = request.get("device_id");
        long handle = handle();
        if (device(deviceId).online) {
            event(deviceId, "", 8195, "<link_handle>" + handle + "</link_handle><type>6</type>");
        } else {
            event(deviceId, "", 8194, "");
        }
        return handle;
    }

    public static long jclink_mobile_Unlink(String xml, int xmlType) {
        read(xml);
        return 0;
    }

    /** Opens a stream of a camera: with the right password it plays (12294), else "password wrong" (12306). */
    public static synchronized long jclink_mobile_add_stream(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        String deviceId = request.get("device_id");
        String playerId = request.get("crid");
        if (!device(deviceId).password.equals(request.get("password"))) {
            event(deviceId, playerId, 12306, "");
            return 0;
        }
        long handle = handle();
        STREAMS.put(handle, new String[]{deviceId, playerId});
        event(deviceId, playerId, 12294, "");
        return handle;
    }

    public static synchronized long jclink_mobile_del_stream(String xml, int xmlType) {
        STREAMS.remove((long) num(read(xml).get("stream_id")));
        return 0;
    }

    public static synchronized long jclink_mobile_close_voice(String xml, int xmlType) {
        device(read(xml).get("user_id")).intercom = false;
        return 0;
    }

    /** Commands to a camera as {"ACTION":..., "VALUE":{...}}: its TF card, its recordings and the days that have some. */
    public static synchronized long jclink_mobile_p2p_set_data(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        String deviceId = request.get("device_id");
        Device device = device(deviceId);
        try {
            JSONObject data = new JSONObject(request.get("data"));
            JSONObject value = data.optJSONObject("VALUE");
            String action = data.optString("ACTION");
            if (value != null && value.has("password") && !device.password.equals(value.optString("password"))) {
                event(deviceId, "", 12306, "");
                return 0;
            }
            if ("GET_TF_INFO_LIST".equals(action)) {
                JSONObject card = new JSONObject().put("tf_total_size", "30436").put("tf_use_size", "1024")
                        .put("tf_free_size", "29412").put("tf_file_system", "FAT32").put("tf_status", device.tfCard ? "1" : "0");
                String json = new JSONObject().put("device_id", deviceId).put("tf_list", new JSONArray().put(card)).toString();
                if (CALLBACKS.contains("TFCardInfoCallback")) {
                    AvEventCenter.getInstance().postTfList(json, json.length(), 0, 0);
                }
            } else if ("GET_TF_FILE_LIST".equals(action) || "GET_WHICH_DAY_STORAGE_FILE".equals(action)) {
                long start = value.optLong("start_time");
                long end = value.optLong("end_time");
                List<Object[]> found = new ArrayList<>();
                for (Object[] file : device.tfFiles) {
                    if ((Long) file[1] < end && (Long) file[2] > start) {
                        found.add(file);
                    }
                }
                JSONObject answer = new JSONObject().put("device_id", deviceId).put("channel", value.optString("channel"));
                if ("GET_TF_FILE_LIST".equals(action)) {
                    int page = Math.max(1, value.optInt("page", 1));
                    int size = Math.max(1, value.optInt("page_num", 10));
                    JSONArray files = new JSONArray();
                    for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                        files.put(new JSONObject().put("file_name", found.get(i)[0]).put("file_start_time", String.valueOf(found.get(i)[1]))
                                .put("file_end_time", String.valueOf(found.get(i)[2])).put("file_type", "0"));
                    }
                    answer.put("current_page", String.valueOf(page)).put("tf_file_list", files);
                    event(deviceId, "", 12308, "<JSON>" + escape(answer.toString()) + "</JSON>");
                } else {
                    JSONArray days = new JSONArray();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    for (Object[] file : found) {
                        String day = format.format(new Date((Long) file[1] * 1000L));
                        if (!days.toString().contains(day)) {
                            days.put(day);
                        }
                    }
                    event(deviceId, "", 12309, "<JSON>" + escape(answer.put("have_file_list", days).toString()) + "</JSON>");
                }
            }
        } catch (Exception e) {
            return 2;
        }
        return 0;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A snapshot of a P2P stream: the player's camera writes the frame to the file (4117) or cannot (4118). */
    public static synchronized long jclink_mobile_playCapture(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        String[] stream = stream(num(request.get("user_id")));
        if (stream == null) {
            return 1;
        }
        event(stream[0], stream[1], writeSnapshot(request.get("file_name")) ? 4117 : 4118, "");
        return 0;
    }

    /** Playback control of the chosen TF recording (1 play, 2 pause, 3 go on, 4 reset, 7 seek). */
    public static synchronized long jclink_mobile_remoteFileCtrlRequest(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        device(request.get("device_id")).playbackCommand = num(request.get("code"));
        return 0;
    }

    /** Chooses a TF recording to play: its length is reported (12290, ms), or the file is not there (12289). */
    public static synchronized long jclink_mobile_remoteFileRequest(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        String deviceId = request.get("device_id");
        Device device = device(deviceId);
        for (Object[] file : device.tfFiles) {
            if (file[0].equals(request.get("file_name"))) {
                device.playingFile = (String) file[0];
                event(deviceId, "", 12290, "<totalTime>" + ((Long) file[2] - (Long) file[1]) * 1000L + "</totalTime>");
                return 0;
            }
        }
        event(deviceId, "", 12289, "");
        return 0;
    }

    /** Plays a URL (RTMP / cloud file) on a player: it reports playing (4102) with the player's id. */
    public static synchronized long Play(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        event("", request.get("channel"), request.get("file_name").isEmpty() ? 4101 : 4102, "");
        return 0;
    }

    /** Controls a URL player: stop, pause, go on, seek, snapshot, recording on/off. */
    public static synchronized long PlayControl(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        String cmd = request.get("cmd");
        if ("playVideoCapture".equals(cmd)) {
            event("", request.get("channel"), writeSnapshot(request.get("file_name")) ? 4117 : 4118, "");
        } else if ("playRecordOnOff".equals(cmd)) {
            if ("1".equals(request.get("record"))) {
                RECORDINGS.put("rtmp" + request.get("channel"), request.get("file_name"));
            } else if (RECORDINGS.containsKey("rtmp" + request.get("channel"))) {
                writeRecording(RECORDINGS.remove("rtmp" + request.get("channel")));
            }
        }
        return 0;
    }

    /** Records what the phone's camera pushes to a file (record 1 starts, 0 writes it). */
    public static synchronized void PublishControl(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        if ("0".equals(request.get("record"))) {
            writeRecording(request.get("file_name"));
        }
    }

    public static synchronized long IntercomEnable(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        device(request.get("device_id")).intercom = "1".equals(request.get("enable"));
        return 0;
    }

    public static synchronized long MuteCtr(String xml, int xmlType) {
        boolean mute = "1".equals(read(xml).get("mute"));
        for (String[] stream : STREAMS.values()) {
            device(stream[0]).muted = mute;
        }
        return 0;
    }

    /**
     * Records a P2P live stream on the phone. The app sends the record command in "channel" (1 start, 3 stop), the
     * player's id in "protocol" and the file in "device_id" (BasePlayView.playRecordVideoOnOff); stop writes the file.
     */
    public static synchronized long P2PLiveRecordCtr(String xml, int xmlType) {
        Map<String, String> request = read(xml);
        String player = request.get("protocol");
        if ("1".equals(request.get("channel"))) {
            RECORDINGS.put(player, request.get("device_id"));
        } else if ("3".equals(request.get("channel")) && RECORDINGS.containsKey(player)) {
            return writeRecording(RECORDINGS.remove(player)) ? 0 : 1;
        }
        return 0;
    }

    public static void SetSurface(String xml, int xmlType, Surface surface) {
    }

    /** The phone's voice: cameras with the intercom on take it. */
    public static synchronized long InputAudioData(String xml, int xmlType, byte[] data, int length, int flag) {
        for (Device device : DEVICES.values()) {
            if (device.intercom) {
                device.audioBytes += length;
            }
        }
        return 0;
    }

    public static void InputVideoData(String xml, int xmlType, byte[] data, int flag) {
    }

    public static void receiveP2PMsg(String xml, int a, int b) {
    }
}
