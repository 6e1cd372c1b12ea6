/*
 * Wraps a native media library: each method turns its arguments into an XML request through
 * MediaXml and passes it with XML_TYPE to a MediaNative entry point, usually returning the native
 * long result unchanged. The calls fall into two groups: local or RTMP playback, recording and
 * data pushing keyed by a fixed default user id, and P2P link, stream, intercom and remote-file
 * requests keyed by clientId. Methods that take a StreamProtocol choose between the two ids, using
 * clientId only for P2P. Setup and teardown (plain and P2P init, callback registration, uninit)
 * are protected, so subclasses decide when to run them.
 */
package com.galsania.avlib.basemedia;

import android.text.TextUtils;
import android.view.Surface;

import com.galsania.avlib.model.PlaybackCommand;
import com.galsania.avlib.model.RecordMode;
import com.galsania.avlib.model.ServerRegion;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.util.Logger;

public abstract class BaseMediaCtrl {
    /**
     * User id sent with every non-P2P request; P2P requests send clientId instead.
     */
    private final String defaultUserId = "0";

    /**
     * Client id placed in every jclink and P2P request; it is protected, so subclasses may replace
     * it before calling libInitP2P.
     */
    protected String clientId = "20200716175439";
    public static final String DEFAULT_DEVICE_PWD = "123456";

    protected  long libInit() {
        return MediaNative.Initialize(MediaXml.initialize(), XML_TYPE);
    }

    /**
     * Copies the relay, TURN and auth endpoints from serverRegion into the P2P init request, so
     * serverRegion must not be null.
     */
    protected long libInitP2P(ServerRegion serverRegion) {
        return MediaNative.jclink_mobile_Init(
                MediaXml.jclink_Init(clientId,
                        serverRegion.getServer(),
                        serverRegion.getServerPort(),
                        serverRegion.getTurnServer(),
                        serverRegion.getTurnServerPort(),
                        serverRegion.getAutServerUrl()), XML_TYPE);
    }

    /**
     * A null or empty deviceId is sent as an empty string, and nFlag is sent as 1 or 0.
     */
    public long libLink(String deviceId, String deviceSyncCode, boolean nFlag) {
        return MediaNative.jclink_mobile_link(
                MediaXml.jclink_mobile_link(clientId, TextUtils.isEmpty(deviceId) ? "" : deviceId, deviceSyncCode, nFlag ? 1 : 0), XML_TYPE);
    }

    /**
     * Registers five native callbacks by method-name string, each with its own pair of integer
     * arguments; the play callback is the only one registered with 1 as its first argument.
     */
    protected void libAddCallBackFun() {
        //添加事件回调函数
        MediaNative.SetEventCallback("EventCallBack", 0, 0);

        //添加数据播放回调函数
        MediaNative.SetPlayCallback("PlayCallback", 1, 0);

        //添加PAD回调函数
        MediaNative.setPADCallBackFun("PadCallback", 0, 0);

        //添加P2P发送信令回调函数--p2p模式
        MediaNative.setP2PSendMsgFun("P2PSendFun", 0, 0);

        //添加p2p获取TF列表回调函数--p2p模式
        MediaNative.SetTFCardInfoCallback("TFCardInfoCallback", 0, 0);

    }


    protected  long libUnInit() {
        return MediaNative.Uninitialize();
    }

    protected  long libUnInitP2P() {
        return MediaNative.jclink_mobile_UnInit(MediaXml.jclink_UnInit(clientId), XML_TYPE);
    }


    /**
     * Opens an audio stream over the same add_stream call as p2pRequestDeviceStream, fixing that
     * method's nFlag position to 6 and passing ext where the P2P variant passes null.
     */
    public  long padCallAudio(String deviceId, String pwd, long crid, long momentId, int channel, String ext) {
        return MediaNative.jclink_mobile_add_stream
                (MediaXml.jclink_mobile_add_stream(clientId, deviceId, pwd, crid, momentId, channel, 6, ext), XML_TYPE);
    }

    /**
     * Uses the default device password and channel 0.
     */
    public  long padCallAudio(String devId,  long crid, long momentId, String ext) {
        return  padCallAudio(devId, DEFAULT_DEVICE_PWD, crid, momentId, 0, ext);
    }



    /**
     * recordMode is dereferenced for its type code, so it must not be null.
     */
    public long playVideo(String filename, int channel, RecordMode recordMode, String ext) {
        return MediaNative.Play(
                MediaXml.play(defaultUserId, filename, channel, recordMode.getType(), ext), XML_TYPE);
    }

    /**
     * 播放控制-停止
     *
     * @param recordMode recordMode|回放模式
     */
    public  long playVideoStop(int channel, RecordMode recordMode) {
        return MediaNative.PlayControl(MediaXml.playStop(defaultUserId, channel, recordMode.getType()), XML_TYPE);
    }

    /**
     * 播放控制-暂停--暂停当前播放
     */
    public  long playVideoPause(int channel) {
        return MediaNative.PlayControl(MediaXml.playPause(defaultUserId, channel), XML_TYPE);
    }

    /**
     * 播放控制-继续--继续播放
     */
    public  long playVideoContinue(int channel) {
        return MediaNative.PlayControl(MediaXml.continuePlay(defaultUserId, channel), XML_TYPE);
    }

    /**
     * 播放控制-播放截图功能
     */
    public  long playScreenshot(String filename, int channel) {
        // Unlike the other play controls, this request carries no user id.
        return MediaNative.PlayControl(MediaXml.playVideoCapture(filename, channel), XML_TYPE);
    }

    /**
     * 播放控制-播放录像录音开关
     *
     * @param bRec         是否录像
     * @param recFileName  录像文件名
     */
    public  long playRecordVideoOnOff(int channel, int bRec, String recFileName) {
        return MediaNative.PlayControl(MediaXml.playRecordOnOff(defaultUserId, channel, bRec, recFileName), XML_TYPE);
    }

    /**
     * 播放控制-播放播放位置修改
     */
    public  long changePlayPosition(int channel, int playTime) {
        return MediaNative.PlayControl(MediaXml.changePlayPosition(defaultUserId, channel, playTime), XML_TYPE);
    }


    /**
     * 设置渲染的Surface
     */
    public  void setSurface(int channel, StreamProtocol streamProtocol, Surface mSurface) {
        // P2P surfaces are keyed by clientId and all other protocols by the default user id, so
        // the protocol must match the one used for the stream being rendered.
        MediaNative.SetSurface(MediaXml.setSurface(streamProtocol == StreamProtocol.P2P ? clientId : defaultUserId, channel, streamProtocol.getType()), XML_TYPE, mSurface);
    }


    /**
     * 监控音视频流请求（用于P2P模式）
     */
    public  long p2pRequestDeviceStream(
                                               String deviceId,
                                               String deviceSyncCode,
                                               long crid,
                                               long momentId,
                                               int channel,
                                               int nFlag) {
        // Same request as padCallAudio, with the stream kind supplied by the caller through nFlag
        // and no extra data.
        return MediaNative.jclink_mobile_add_stream(
                MediaXml.jclink_mobile_add_stream(
                        clientId, deviceId, deviceSyncCode, crid, momentId, channel, nFlag, null), XML_TYPE);
    }

    public  long p2pPlayCapture(int userId, String filename) {
        return MediaNative.jclink_mobile_playCapture(
                MediaXml.jclink_mobile_PlayCapture(clientId, userId, filename), XML_TYPE);
    }

    /**
     * 关闭语音流
     */
    public  long p2pToDevieCloseVoice(String userId, int channel) {
        return MediaNative.jclink_mobile_close_voice(
                MediaXml.jclink_mobile_close_voice(clientId, userId, channel), XML_TYPE);
    }

    /**
     * 发送P2P信令
     */
    public  long libP2pSetData(String deviceId, String szSendData) {
        return MediaNative.jclink_mobile_p2p_set_data(MediaXml.p2p_set_data(clientId, szSendData, deviceId), XML_TYPE);
    }


    /**
     * nLinkHandle is expected to be a handle returned by an earlier link request.
     */
    public  long p2pUnLinkDevice(long nLinkHandle) {
        return MediaNative.jclink_mobile_Unlink(
                MediaXml.jclink_mobile_Unlink(clientId, nLinkHandle), XML_TYPE);
    }


    /**
     * nTempId identifies a stream opened by p2pRequestDeviceStream or padCallAudio.
     */
    public  long p2pCloseDeviceStream(long nTempId) {
        return MediaNative.jclink_mobile_del_stream(
                MediaXml.jclink_mobile_del_stream(clientId, nTempId), XML_TYPE);
    }

    public  long p2pSetIntercom(String deviceId, boolean enable) {

        // The P2P form of setIntercom: it sends clientId and the P2P protocol type, where
        // setIntercom sends the default user id and the RTMP type.
        return MediaNative.IntercomEnable(
                MediaXml.intercomOnOff(clientId, enable, deviceId, StreamProtocol.P2P.getType()), XML_TYPE);
    }

    /**
     * 设置监控录像开关
     */
    public  long p2pLiveRecordCtr(int channel, String deviceId, int protocolType, boolean enable) {
        return MediaNative.P2PLiveRecordCtr(
                MediaXml.liveRecordCtr(clientId, protocolType, channel, enable, deviceId), XML_TYPE);
    }

    public  void pushToFileCtrl(boolean flag, String filename) {
        // flag becomes 1 or 0; the remaining two fields are always 0 and an empty string.
        MediaNative.PublishControl(MediaXml.recordOnOff(defaultUserId, flag ? 1 : 0, filename, 0, ""), XML_TYPE);
    }

    /**
     * 将语音数据写入流中
     *
     * @param pushData       待发送数据
     */
    public  void inputAudioData(byte[] pushData, int nLen, int ch) {
        // Always pushes on the RTMP path with spk false, so the native mode argument is 2.
        pushAudioData(pushData, nLen, StreamProtocol.RTMP, ch, false);
    }

    public  long pushAudioData(byte[] pushData, int nLen, StreamProtocol streamProtocol, int ch, boolean spk) {
        // The final argument is 6 when spk is true and 2 otherwise; the id is chosen by protocol
        // as in setSurface.
        return MediaNative.InputAudioData(
                MediaXml.audioData(streamProtocol == StreamProtocol.P2P ? clientId : defaultUserId, streamProtocol.getType(), ch), XML_TYPE,
                pushData, nLen, spk ? 6 : 2);
    }

    public  void inputVideoData(boolean rotate90, int nLen, int ch, int width, int height, byte[] pushData, int nFlag) {
        // The rotation field is 90 when rotate90 is true and 270 otherwise; the frame is always
        // keyed by the default user id.
        MediaNative.InputVideoData(
                MediaXml.videoData(defaultUserId, nLen, ch, width, height, rotate90 ? 90 : 270), XML_TYPE,
                pushData, nFlag);
    }

    public void receiverP2PMsg(String msg) {
        // Unlike the other calls, the two trailing arguments are both passed as 0 rather than
        // XML_TYPE.
        MediaNative.receiveP2PMsg(MediaXml.receiveP2PMsg(clientId, msg), 0, 0);
    }

    public String getLibInfo() {
        return MediaNative.GetVersion();
    }

    public String getVersionName() {
        return "V1.9.0";
    }

    public void setIsShowLog(boolean isShow) {
        // Switches both the Java-side Logger and the native library's logging, so the two stay in
        // step.
        Logger.setEnabled(isShow);
        setLogStatus(isShow);
    }

    public int setLogStatus(boolean isOpen) {
        return MediaNative.set_log_status(isOpen);
    }

    public  long setMuteCtrl(boolean isMute, StreamProtocol streamProtocol) {
        return MediaNative.MuteCtr(MediaXml.muteCtr(streamProtocol == StreamProtocol.P2P ? clientId : defaultUserId, isMute, streamProtocol.getType()), XML_TYPE);
    }

    /**
     * A static final field, so it is set when the class is initialized, before any method above
     * can use it, even though it is declared below them.
     */
    private static final int XML_TYPE = MediaRequestType.XML_STREAM.getType();


    public  long setIntercom(String deviceId, boolean enable) {

        return MediaNative.IntercomEnable(
                MediaXml.intercomOnOff(defaultUserId, enable, deviceId, StreamProtocol.RTMP.getType()), XML_TYPE);
    }


    /**
     * 设置p2p文件控制指令（播放控制、回放控制指令等）
     */
    public  long p2pCtrlTFRemoteFile(
                                            String deviceId,
                                            int nPlayId,
                                            PlaybackCommand command) {
        // Unpacks the command into its code and three parameters; nPlayId selects which remote
        // playback the command applies to.
        return MediaNative.jclink_mobile_remoteFileCtrlRequest
                (MediaXml.jclink_mobile_remoteFileCtrlRequest(
                        clientId,
                        deviceId,
                        command.getCode(),
                        command.getParam1(),
                        command.getParam2(),
                        command.getParam3(),
                        nPlayId
                ), XML_TYPE);
    }

    /**
     * 请求p2p远程文件
     */
    public  long p2pChooseTFRemoteFile(String deviceId, String fileName) {
        // Requests a remote file by name only; the two numeric fields are sent as 0 and the last
        // string field as empty.
        return MediaNative.jclink_mobile_remoteFileRequest
                (MediaXml.jclink_mobile_remoteFileRequest(
                        clientId,
                        deviceId,
                        fileName,
                        0,
                        0,
                        ""
                ), XML_TYPE);
    }
}
