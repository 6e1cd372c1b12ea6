/*
 * Adds entry points over BasePlayView that fill in a default password, channel 0 and a stream
 * quality, plus a connect-then-play path that first asks MediaControl for a link handle by user
 * name and device UID. A successful link calls the base live or recorded P2P play with the
 * returned uid and handle. Failures retry through the shared linkTimes counter and finally report
 * an error envelope to the PlayerEventListener. A screenshot variant reports its result through a
 * one-shot AvEventCenter listener.
 */
package com.galsania.avlib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.ProgressListener;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.event.AvEventCenter;
import com.galsania.avlib.event.EventDispatcher.EventListener;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.PlaybackCommand;
import com.galsania.avlib.model.StreamQuality;
import com.galsania.avlib.model.StreamSession;

public class VideoPlayView extends BasePlayView {
    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 对讲文本发送
     *
     * @param deviceId 设备ID
     * @param token    传输文本字符串
     * @param password 设备链接密码
     */
    public void answerVoiceMsg(String deviceId, String token, int password) {
        // Passes straight to MediaControl and does not depend on this view's session state.
        MediaControl.getInstance().answerVoiceMsg(deviceId, token, password);
    }

    /**
     * P2P信道 拨打语音视频 密码为123456
     */
    public void dialVoiceByP2P(String devUID, long h) {
        // Uses the default password, channel 0 and a null token.
        this.dialVoiceByP2P(devUID, "123456", h, 0, null);
    }

    /**
     * P2P 信道 录像回放 密码为123456
     */
    public void playTFVideoByP2P(String devUID, long h, String fileName) {
        this.playTFVideoByP2P(devUID, "123456", h, 0, fileName, false);
    }

    /**
     * P2P信道 实时播放 密码为123456
     */
    public void playVideoByP2P(String devUID, long h) {
        // Uses channel 0 and low quality with a false audio flag.
        this.playVideoByP2P(devUID, "123456", h, 0, StreamQuality.lowQuality(false));
    }

    /**
     * P2P 信道 实时播放
     */
    public void playVideoByP2P(String userName, String devUID, String devPassword) {
        // Goes through the link lookup instead of a known handle, with flag false, channel 0 and
        // low quality.
        playVideoByP2P(userName, devUID, false, devPassword, 0, StreamQuality.lowQuality(false));
    }

    /** 默认密码为123456 */
    public void playVideoByP2P(String userName, String devUID) {
        playVideoByP2P(userName, devUID, "123456");
    }

    /**
     * 播放视频截图
     *
     * @param bmpPath          bmp地址位置
     * @param progressListener 监听
     */
    public void playVideoScreenshot(String bmpPath, ProgressListener progressListener) {
        // With a null listener no registration happens, but the capture still runs.
        if (progressListener != null) {
            // 添加截图状态监听
            EventListener eventListener = new EventListener() {
                @Override
                public void onEventMessage(Envelope event) {
                    // Events match when their title is a suffix of the current deviceId; a null
                    // title is skipped.
                    if (event.getTitle() != null && deviceId.endsWith(event.getTitle())) {
                        switch (event.getCode()) {
                            case 4117:
                                // After either result code the listener removes itself from
                                // AvEventCenter.
                                progressListener.onSuccess();
                                // 移除当前监听
                                AvEventCenter.getInstance().removeListener(this);
                                break;
                            case 4118:
                                progressListener.onFailure(4118L);
                                // 移除当前监听
                                AvEventCenter.getInstance().removeListener(this);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // Registered before the capture call, so a result raised during that call can still be
            // delivered.
            AvEventCenter.getInstance().addListener(eventListener);
        }
        this.playVideoScreenshot(bmpPath);
    }

    /**
     * P2P信道 录像回放
     *
     * @param fileName 录像文件名
     */
    public void playTFVideoByP2P(String devUID, String devPassword, long h, String fileName) {
        this.playTFVideoByP2P(devUID, devPassword, h, 0, fileName, false);
    }

    /**
     * P2P信道 实时播放
     */
    public void playVideoByP2P(String devUID, String devPassword, long h) {
        this.playVideoByP2P(devUID, devPassword, h, 0, StreamQuality.lowQuality(false));
    }

    /**
     * 播放录像调用P2P信道
     */
    @Override
    public void playTFVideoByP2P(String devUID, String devPassword, long h, int streamChannel, String fileName, boolean isHigh) {
        // Same order as the base method: pick the file, send play, then open the stream at the
        // quality chosen by isHigh.
        MediaControl.getInstance().p2pChooseTFRemoteFile(devUID, fileName);
        playTFVideoCtr(devUID, PlaybackCommand.play());
        playVideoByP2P(devUID, devPassword, h, streamChannel, StreamQuality.highQuality(isHigh));
    }

    /**
     * Link attempts per public call: with 2, the first failure retries and the second one calls
     * linkFail.
     */
    private static final int LINK_TIMES = 2;
    /**
     * Shared by the live and the recorded flows, so starting either one resets the count for both.
     */
    private int linkTimes = LINK_TIMES;

    /**
     * 设备实际连接方法
     *
     * @param userName 用户名
     * @param devUID   设备序列号
     * @param flag     连接类型标志
     * @param password 密码
     * @param channel  通道号
     * @param rate     流速率
     */
    private void videoDoGetLink(String userName, String devUID, boolean flag, String password, int channel, StreamQuality rate) {
        // On failure the callback calls this method again, so each attempt makes one new
        // getLinkHandler request.
        MediaControl.getInstance().getLinkHandler(devUID, userName, flag, new ResultCallback<StreamSession>() {
            @Override
            public void success(StreamSession result) {
                // Plays with the uid and handle from the returned session, not with the devUID
                // passed in.
                playVideoByP2P(result.getUid(), password, result.getLinkHandle(), channel, rate);
            }

            @Override
            public void fail(long code, String error) {
                // e.g. starting from 2, the first failure leaves 1 and retries, the second leaves
                // 0 and calls linkFail with that failure's code.
                linkTimes--;
                if (linkTimes > 0) {
                    videoDoGetLink(userName, devUID, flag, password, channel, rate);
                } else {
                    // 链接失败
                    linkFail(devUID, code);
                }
            }
        });
    }

    /**
     * P2P信道 实时播放
     */
    public void playVideoByP2P(String userName, String devUID, boolean flag, String devPassword, int channel, StreamQuality rate) {
        // Resets the count so every public call gets the full number of attempts.
        linkTimes = LINK_TIMES;// 恢复连接次数
        videoDoGetLink(userName, devUID, flag, devPassword, channel, rate);
    }

    /**
     * 实际连接方法
     *
     * @param userName 用户名
     * @param devUID   设备序列号
     * @param flag     连接类型标志
     * @param password 密码
     * @param channel  通道号
     * @param fileName 录像文件名
     * @param isHigh   流速率标志
     */
    private void tfVDoGetLink(String userName, String devUID, boolean flag, String password, int channel, String fileName, boolean isHigh) {
        MediaControl.getInstance().getLinkHandler(devUID, userName, flag, new ResultCallback<StreamSession>() {
            @Override
            public void success(StreamSession result) {
                // Hands the session uid and handle to the recorded-playback path, which opens the
                // file and then the stream.
                playTFVideoByP2P(result.getUid(), password, result.getLinkHandle(), channel, fileName, isHigh);
            }

            @Override
            public void fail(long code, String error) {
                linkTimes--;
                if (linkTimes > 0) {
                    tfVDoGetLink(userName, devUID, flag, password, channel, fileName, isHigh);
                } else {
                    // 链接失败
                    linkFail(devUID, code);
                }
            }
        });
    }

    /**
     * P2P 信道录像回放 密码为123456
     *
     * @param userName 用户名
     * @param devUID   设备序列号
     * @param fileName 录像文件名
     */
    public void playTFVideoByP2P(String userName, String devUID, String fileName) {
        playTFVideoByP2P(userName, devUID, false, "123456", 0, fileName, false);
    }

    /**
     * P2P 信道录像回放
     *
     * @param userName 用户名
     * @param devUID   设备序列号
     * @param flag     连接类型标志
     * @param password 密码
     * @param channel  通道号
     * @param fileName 录像文件名
     * @param isHigh   流速率标志
     */
    public void playTFVideoByP2P(String userName, String devUID, boolean flag, String password, int channel, String fileName, boolean isHigh) {
        linkTimes = LINK_TIMES;// 恢复连接次数
        tfVDoGetLink(userName, devUID, flag, password, channel, fileName, isHigh);
    }

    /**
     * 获取link失败
     *
     * @param devUID 设备序列号
     * @param code   错误码
     */
    private void linkFail(String devUID, long code) {
        // Builds a bare envelope carrying only the device UID and the code narrowed to int. It
        // goes to onVideoMessage alone, without changing isPlaying or firing the loading
        // callbacks.
        Envelope envelope = new Envelope<>();
        envelope.setTitle(devUID);
        envelope.setCode((int) code);
        if (listener != null) {
            listener.onVideoMessage(envelope);
        }
    }
}
