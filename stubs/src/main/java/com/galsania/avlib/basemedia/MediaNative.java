// Stand-in for the media SDK's JNI library (P2P/RTMP playback, intercom, recording), which is not available here.
package com.galsania.avlib.basemedia;

import android.view.Surface;

public class MediaNative {

    public static long Initialize(String xml, int xmlType) {
        return 0;
    }

    public static long Uninitialize() {
        return 0;
    }

    public static String GetVersion() {
        return "";
    }

    public static int set_log_status(boolean enable) {
        return 0;
    }

    public static void SetEventCallback(String method, int a, int b) {
    }

    public static void SetPlayCallback(String method, int a, int b) {
    }

    public static void SetTFCardInfoCallback(String method, int a, int b) {
    }

    public static void setP2PSendMsgFun(String method, int a, int b) {
    }

    public static void setPADCallBackFun(String method, int a, int b) {
    }

    public static long jclink_mobile_Init(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_UnInit(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_link(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_Unlink(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_add_stream(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_del_stream(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_close_voice(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_p2p_set_data(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_playCapture(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_remoteFileCtrlRequest(String xml, int xmlType) {
        return 0;
    }

    public static long jclink_mobile_remoteFileRequest(String xml, int xmlType) {
        return 0;
    }

    public static long Play(String xml, int xmlType) {
        return 0;
    }

    public static long PlayControl(String xml, int xmlType) {
        return 0;
    }

    public static void PublishControl(String xml, int xmlType) {
    }

    public static long IntercomEnable(String xml, int xmlType) {
        return 0;
    }

    public static long MuteCtr(String xml, int xmlType) {
        return 0;
    }

    public static long P2PLiveRecordCtr(String xml, int xmlType) {
        return 0;
    }

    public static void SetSurface(String xml, int xmlType, Surface surface) {
    }

    public static long InputAudioData(String xml, int xmlType, byte[] data, int length, int flag) {
        return 0;
    }

    public static void InputVideoData(String xml, int xmlType, byte[] data, int flag) {
    }

    public static void receiveP2PMsg(String xml, int a, int b) {
    }
}
