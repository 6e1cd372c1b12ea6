/*
 * Builds the XML command strings sent to the media library, with one static method per command.
 * Each public method passes its command name and alternating key/value arguments to request.
 * request writes a declaration, a request root carrying the cmd attribute, and one child element
 * per pair in argument order. Booleans are turned into 1 or 0 before the call, and no state is
 * kept between calls.
 */
package com.galsania.avlib.basemedia;

/**
 * 媒体库的 XML 命令：&lt;request cmd="命令"&gt; 下每个参数一个子元素，布尔值写作 1/0
 */
public class MediaXml {

    private static String request(String cmd, Object... params) {
        // The command name goes into the cmd attribute as given, without escaping, so it must not
        // contain quotes or markup.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request cmd=\"").append(cmd).append("\">");
        // Walks params as key/value pairs; the i + 1 < length test stops at the last complete
        // pair, so five params write only two elements and the lone trailing key is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // A null value becomes an empty element such as <ext></ext>; numbers go through
            // String.valueOf and print in decimal, e.g. port 8080 as 8080.
            String value = params[i + 1] == null ? "" : String.valueOf(params[i + 1]);
            // & is replaced first so the &lt; and &gt; entities added next are not escaped again,
            // e.g. a<b&c becomes a&lt;b&amp;c; keys are not escaped.
            value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(params[i]).append('>').append(value).append("</").append(params[i]).append('>');
        }
        // With no params the loop is skipped, so initialize yields only the declaration and
        // <request cmd="initialize"></request>.
        return xml.append("</request>").toString();
    }

    public static String initialize() {
        return request("initialize");
    }

    /**
     * Six elements in the order client_id, server, port, turn_server, turn_port, auth_url; both
     * ports print as decimal integers.
     */
    public static String jclink_Init(String clientId, String server, int port, String turnServer, int turnPort, String authUrl) {
        return request("jclink_Init", "client_id", clientId, "server", server, "port", port,
                "turn_server", turnServer, "turn_port", turnPort, "auth_url", authUrl);
    }

    public static String jclink_UnInit(String clientId) {
        return request("jclink_UnInit", "client_id", clientId);
    }

    public static String jclink_mobile_link(String clientId, String deviceId, String syncCode, int flag) {
        return request("jclink_mobile_link", "client_id", clientId, "device_id", deviceId, "sync_code", syncCode, "flag", flag);
    }

    /**
     * linkHandle is a long and prints in full, e.g. 4294967296 stays 4294967296.
     */
    public static String jclink_mobile_Unlink(String clientId, long linkHandle) {
        return request("jclink_mobile_Unlink", "client_id", clientId, "link_handle", linkHandle);
    }

    /**
     * Nine elements; the pwd argument is written under the key password, and crid and momentId are
     * longs printed in decimal.
     */
    public static String jclink_mobile_add_stream(String clientId, String deviceId, String pwd, long crid, long momentId, int channel, int type, String ext) {
        return request("jclink_mobile_add_stream", "client_id", clientId, "device_id", deviceId, "password", pwd,
                "crid", crid, "moment_id", momentId, "channel", channel, "type", type, "ext", ext);
    }

    public static String jclink_mobile_del_stream(String clientId, long streamId) {
        return request("jclink_mobile_del_stream", "client_id", clientId, "stream_id", streamId);
    }

    public static String jclink_mobile_close_voice(String clientId, String userId, int channel) {
        return request("jclink_mobile_close_voice", "client_id", clientId, "user_id", userId, "channel", channel);
    }

    /**
     * userId is an int here, while every other command with a user_id element takes a String;
     * either way the element holds its text form.
     */
    public static String jclink_mobile_PlayCapture(String clientId, int userId, String fileName) {
        return request("jclink_mobile_PlayCapture", "client_id", clientId, "user_id", userId, "file_name", fileName);
    }

    public static String jclink_mobile_remoteFileCtrlRequest(String clientId, String deviceId, int code, int param1, int param2, int param3, int playId) {
        return request("jclink_mobile_remoteFileCtrlRequest", "client_id", clientId, "device_id", deviceId, "code", code,
                "param1", param1, "param2", param2, "param3", param3, "play_id", playId);
    }

    public static String jclink_mobile_remoteFileRequest(String clientId, String deviceId, String fileName, int start, int end, String ext) {
        return request("jclink_mobile_remoteFileRequest", "client_id", clientId, "device_id", deviceId, "file_name", fileName,
                "start", start, "end", end, "ext", ext);
    }

    public static String p2p_set_data(String clientId, String data, String deviceId) {
        return request("p2p_set_data", "client_id", clientId, "data", data, "device_id", deviceId);
    }

    public static String play(String userId, String fileName, int channel, int type, String ext) {
        return request("play", "user_id", userId, "file_name", fileName, "channel", channel, "type", type, "ext", ext);
    }

    public static String playStop(String userId, int channel, int type) {
        return request("playStop", "user_id", userId, "channel", channel, "type", type);
    }

    public static String playPause(String userId, int channel) {
        return request("playPause", "user_id", userId, "channel", channel);
    }

    public static String continuePlay(String userId, int channel) {
        return request("continuePlay", "user_id", userId, "channel", channel);
    }

    public static String playVideoCapture(String fileName, int channel) {
        return request("playVideoCapture", "file_name", fileName, "channel", channel);
    }

    /**
     * record is an int, unlike the boolean flags of intercomOnOff, muteCtr and liveRecordCtr, so
     * it is written exactly as given.
     */
    public static String playRecordOnOff(String userId, int channel, int record, String fileName) {
        return request("playRecordOnOff", "user_id", userId, "channel", channel, "record", record, "file_name", fileName);
    }

    public static String changePlayPosition(String userId, int channel, int position) {
        return request("changePlayPosition", "user_id", userId, "channel", channel, "position", position);
    }

    public static String recordOnOff(String userId, int record, String fileName, int channel, String ext) {
        return request("recordOnOff", "user_id", userId, "record", record, "file_name", fileName, "channel", channel, "ext", ext);
    }

    /**
     * enable is written as 1 or 0, e.g. true gives <enable>1</enable>.
     */
    public static String intercomOnOff(String userId, boolean enable, String deviceId, int protocol) {
        return request("intercomOnOff", "user_id", userId, "enable", enable ? 1 : 0, "device_id", deviceId, "protocol", protocol);
    }

    public static String muteCtr(String userId, boolean mute, int protocol) {
        return request("muteCtr", "user_id", userId, "mute", mute ? 1 : 0, "protocol", protocol);
    }

    /**
     * Uses the same 1/0 form for enable; elements follow the argument order client_id, protocol,
     * channel, enable, device_id.
     */
    public static String liveRecordCtr(String clientId, int protocol, int channel, boolean enable, String deviceId) {
        return request("liveRecordCtr", "client_id", clientId, "protocol", protocol, "channel", channel,
                "enable", enable ? 1 : 0, "device_id", deviceId);
    }

    public static String setSurface(String userId, int channel, int protocol) {
        return request("setSurface", "user_id", userId, "channel", channel, "protocol", protocol);
    }

    public static String audioData(String userId, int protocol, int channel) {
        return request("audioData", "user_id", userId, "protocol", protocol, "channel", channel);
    }

    /**
     * Six elements; length, width, height and rotate are written unchanged as decimal ints.
     */
    public static String videoData(String userId, int length, int channel, int width, int height, int rotate) {
        return request("videoData", "user_id", userId, "length", length, "channel", channel,
                "width", width, "height", height, "rotate", rotate);
    }

    /**
     * msg is escaped like any value, so a message containing < or & arrives as entities inside
     * <msg>.
     */
    public static String receiveP2PMsg(String clientId, String msg) {
        return request("receiveP2PMsg", "client_id", clientId, "msg", msg);
    }
}
