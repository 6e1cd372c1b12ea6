/*
 * Renders a live or recorded video stream onto this TextureView and drives playback through the
 * MediaControl singleton, over the RTMP or the P2P path chosen by agreementType. Each play call
 * first stops any current session, draws a fresh random playerId, sets isCallPlay, registers with
 * AvEventCenter and hands over the Surface. onEventMessage then filters events by playerId (RTMP)
 * or deviceId (P2P) and turns selected codes into loading, playing or complete callbacks on the
 * PlayerEventListener. The Surface comes from the SurfaceTexture callbacks and is passed on once
 * both it and an active session exist, whichever arrives first. Touch handling applies a Matrix
 * transform for double-tap and pinch zoom with drag and edge clamping, and it works only while
 * isCallPlay is set.
 */
package com.galsania.avlib.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.webkit.ValueCallback;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.PlayerEventListener;
import com.galsania.avlib.event.AvEventCenter;
import com.galsania.avlib.event.EventDispatcher.EventListener;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.PlaybackCommand;
import com.galsania.avlib.model.RecordMode;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.model.StreamQuality;

import java.util.Random;

/**
 * 基础播放界面
 */
public abstract class BasePlayView extends AutoFitTextureView implements TextureView.SurfaceTextureListener, EventListener {

    /** 播放唯一ID */
    protected int playerId = 0;
    /** 视频类型 */
    protected RecordMode videoType;
    /** 播放通道号 */
    protected int channel;
    /** 设备ID */
    protected String deviceId = "";
    /** 设备连接句柄 */
    protected long linkHandler = 0;
    /** 播放句柄 */
    protected long videoHandler = 0;
    /** 播放音频句柄 */
    protected long audioHandler = 0;
    /** 流媒体类型 */
    protected StreamQuality streamType;
    /** 播放层 */
    protected Surface surface = null;
    /** 是否启动播放流程 */
    protected boolean isCallPlay = false;
    /** 是否播放中 */
    protected boolean isPlaying = false;
    /** 是否设置新的Surface */
    protected boolean isSetSurface = true;
    /** 设置暂停状态 */
    protected boolean isPause = false;
    /** 协议类型 */
    protected StreamProtocol agreementType;
    /** 监听 */
    protected PlayerEventListener listener;

    /**
     * Current view transform given to setTransform; savedMatrix holds a copy taken when a drag or
     * pinch starts, so each move is applied from that base instead of piling up.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger distance at ACTION_POINTER_DOWN; the pinch scale is the current distance divided by
     * this.
     */
    private float oldDist;
    private TouchMode mode = TouchMode.NONE;
    /**
     * Screen bounds of the transformed view, recomputed only on ACTION_UP; the zoom cap in
     * ACTION_MOVE reads the value left by the last finished gesture.
     */
    private RectF rectF = new RectF();
    /**
     * Set once the content is zoomed in: drags pan only while it is set, and a tap counts as a
     * single click only while it is clear.
     */
    private boolean isMove;
    private boolean zoomState; // 缩放状态
    private boolean isZoom = true; // 是否允许缩放
    //双击判断用的上次按下时间
    private long firClick;
    //单击
    private ViewClickListener onVideoPlayViewClick;
    private ValueCallback<Integer> answerCall;

    /**
     * 播放view单击事件接口
     */
    public interface ViewClickListener {
        /**
         * 单击事件
         */
        void onSingleClick();

        /**
         * view触摸事件
         *
         * @param event 触摸事件
         */
        void onTouch(MotionEvent event);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPause() {
        return isPause;
    }

    public StreamProtocol getAgreementType() {
        return agreementType;
    }

    public RecordMode getVideoType() {
        return videoType;
    }

    /**
     * Euclidean distance between the first two pointers; e.g. pointers at (0,0) and (30,40) give
     * 50. Needs at least two pointers down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into point, used as the pivot for pinch
     * scaling.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /** 触摸缩放模式 */
    private enum TouchMode {NONE, DRAG, ZOOM}

    public BasePlayView(Context context) {
        super(context);
        init();
    }

    public BasePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Registers this view for its own SurfaceTexture callbacks, the only place where surface
        // gets filled.
        setSurfaceTextureListener(this);
    }

    /**
     * 获取随机数播放器ID
     */
    private void changePlayerId() {
        // Random id in 0..65534 that tags native calls and lets onEventMessage match RTMP events;
        // the -1 that getStringToInt returns for non-numeric messages can never match it.
        playerId = new Random().nextInt(65535);
    }

    /**
     * 设置Surface
     */
    private void setSurface() {
        // Does nothing until the texture is available; onSurfaceTextureAvailable passes the
        // surface later if play was already called.
        if (surface != null) {
            MediaControl.getInstance().setSurface(playerId, agreementType, surface);
        }
    }

    /**
     * 视频播放完成
     */
    private void setPlayComplete() {
        isPlaying = false;
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    /**
     * 播放过程中有缓冲或者暂停时提示
     */
    private void setLoading() {
        // isPlaying is driven by these event handlers, not by the play calls, so pausing and
        // starting a recording work only after a hide-loading event has arrived.
        isPlaying = false;
        if (listener != null) {
            listener.onLoading();
        }
    }

    /**
     * 隐藏加载提示
     */
    private void setHideLoading() {
        isPlaying = true;
        if (listener != null) {
            listener.onHideLoading();
        }
    }

    /**
     * 获取数字
     *
     * @param str 数字字符串
     */
    public int getStringToInt(String str) {
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            // Any parse failure, including a null string, yields -1.
            value = -1;
        }
        return value;
    }

    /**
     * 播放消息处理，只处理属于当前播放的消息
     */
    @Override
    public void onEventMessage(Envelope event) {
        // RTMP events match when their message parses to this playerId, P2P events when their
        // title equals deviceId. Events from other or earlier sessions are dropped, and nothing
        // passes once playVideoStop has cleared isCallPlay.
        if (isCallPlay && (agreementType == StreamProtocol.RTMP ? getStringToInt(event.getMessage()) == playerId
                : deviceId.equals(event.getTitle()))) {
            // Codes fall into three state changes; e.g. code 4101 calls setLoading and clears
            // isPlaying. Every matched event, including codes in no group, is then forwarded to
            // onVideoMessage.
            switch (event.getCode()) {
                case 13:
                case 12293:
                case 12311:
                    setPlayComplete();
                    break;
                case 4101:
                case 12310:
                    setLoading();
                    break;
                case 4102:
                case 12294:
                    setHideLoading();
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onVideoMessage(event);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first size becomes the baseline that onSurfaceTextureSizeChanged compares against.
        this.defaultWidth = width;
        this.defaultHeight = height;
        // Each texture gets a new Surface; if no play has been called yet, it is held until a play
        // method runs setSurface.
        surface = new Surface(surfaceTexture);
        if (isCallPlay) {
            setSurface();
        }
    }

    private int defaultWidth = 0;
    private int defaultHeight = 0;

    /**
     * 视频尺寸发生改变
     *
     * @param surfaceTexture 视频对象
     * @param width          宽
     * @param height         高
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Width and height must both change by more than 50 px; e.g. rotating 1080x608 to 608x1080
        // differs by 472 in each and rebuilds the surface, while a 40 px height change alone is
        // ignored.
        if (Math.abs(defaultWidth - width) > 50 && Math.abs(defaultHeight - height) > 50) {
            // A false isSetSurface skips exactly one such change and re-arms itself. The baseline
            // is not updated, so the next large change is still measured from the old size.
            if (!isSetSurface) {
                isSetSurface = true;
                return;
            }
            surface = new Surface(surfaceTexture);
            if (isCallPlay) {
                setSurface();
            }
            defaultWidth = width;
            defaultHeight = height;
        }
    }

    /**
     * 视频窗口被销毁
     *
     * @param surfaceTexture 销毁的窗口
     * @return true 表示由系统释放SurfaceTexture
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the framework release the texture; the Surface built from it is not
        // released here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * 是否开始播放
     */
    public boolean isCallPlay() {
        return isCallPlay;
    }

    /**
     * 获取唯一播放识别句柄
     */
    public int getPlayerId() {
        return playerId;
    }

    /**
     * 改变播放进度
     *
     * @param position 播放位置
     */
    public void changePlayPosition(int position) {
        // RTMP seeking applies only to replay sessions; P2P seeks the remote file with a seekTo
        // command whatever the video type.
        if (agreementType == StreamProtocol.RTMP && isCallPlay && videoType == RecordMode.REPLAY_TYPE) {
            MediaControl.getInstance().changePlayPosition(position, playerId);
        } else if (agreementType == StreamProtocol.P2P && isCallPlay) {
            MediaControl.getInstance().p2pCtrlTFRemoteFile(deviceId, playerId, PlaybackCommand.seekTo(position));
        }
    }

    /**
     * 播放视频回放
     *
     * @param url rtmp 地址
     */
    public void playVideoByRTMP(String url) {
        this.playVideoByRTMP(url, RecordMode.REPLAY_TYPE, "");
    }

    /**
     * 播放视频
     *
     * @param url       rtmp 地址
     * @param videoType 视频类型
     * @param token     安全验证
     */
    public void playVideoByRTMP(String url, RecordMode videoType, String token) {
        // 先停止播放
        playVideoStop();
        // 设置当前播放方式
        changePlayerId();
        // Order matters: the stop call first closes the previous session with the old
        // agreementType and playerId, and only then are the new id and protocol set before the
        // native play and listener registration.
        agreementType = StreamProtocol.RTMP;
        // 保存当前视频类型
        this.videoType = videoType;
        isCallPlay = true;
        // 设置加载中
        setLoading();
        // Native playback starts before the listener is added and before the surface is passed on.
        MediaControl.getInstance().playVideo(url, playerId, videoType, token);
        AvEventCenter.getInstance().addListener(this);
        // 设置播放层
        setSurface();
        setKeepScreenOn(true);
    }

    /**
     * 播放录像调用P2P信道
     */
    public void playTFVideoByP2P(String devUID, String devPassword, long h, int streamChannel, String fileName, boolean isHigh) {
        // The remote file is chosen and the play command sent before playVideoByP2P stops the old
        // session and draws a new playerId, so the command carries the playerId held at that
        // moment.
        MediaControl.getInstance().p2pChooseTFRemoteFile(devUID, fileName);
        playTFVideoCtr(devUID, PlaybackCommand.play());
        playVideoByP2P(devUID, devPassword, h, streamChannel, StreamQuality.highQuality( isHigh));
    }

    /**
     * 暂停播放
     */
    public boolean playVideoPause() {
        boolean result = false;
        if (isCallPlay) {
            // Only an active, playing, unpaused session can pause; result becomes true only when
            // the native call returns 0, and isPause stays false otherwise.
            if (isPlaying && !isPause) {
                long pause = 0;
                if (agreementType == StreamProtocol.RTMP) {
                    // 暂停RTMP协议
                    pause = MediaControl.getInstance().playVideoPause(playerId);
                } else {
                    // 暂停P2P 回放和下载相关操作
                    pause = playTFVideoCtr(deviceId, PlaybackCommand.pause());
                }
                if (pause == 0) {
                    isPause = true;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 继续播放
     */
    public boolean playVideoContinue() {
        boolean result = false;
        if (isCallPlay) {
            // Resume is allowed only from the paused state; any nonzero native return counts as
            // failure and leaves isPause set.
            if (isPause) {
                boolean failed = true;
                if (agreementType == StreamProtocol.RTMP) {
                    // 继续RTMP协议
                    failed = MediaControl.getInstance().playVideoContinue(playerId) != 0;
                } else {
                    // 启动p2p 录像开始播放
                    long continueStart = playTFVideoCtr(deviceId, PlaybackCommand.resume());
                    failed = continueStart != 0;
                }
                if (!failed) {
                    this.isPause = false;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 截图
     *
     * @param bmpPath 截图保存路径
     */
    public void playVideoScreenshot(String bmpPath) {
        // With no active session, or with agreementType still null before any play, nothing is
        // captured.
        if (agreementType == StreamProtocol.RTMP && isCallPlay) {
            MediaControl.getInstance().playScreenshot(bmpPath, playerId);
        } else if (agreementType == StreamProtocol.P2P && isCallPlay) {
            MediaControl.getInstance().p2pPlayCapture(playerId, bmpPath );
        }
    }

    /**
     * 停止播放
     */
    public void playVideoStop() {
        // Screen-on and state flags are cleared on every call, but native teardown and listener
        // removal happen only while a session is active, so a second call makes no native calls.
        setKeepScreenOn(false);
        isPlaying = false;
        isPause = false;
        if (isCallPlay) {
            // 设置已完成标记
            isCallPlay = false;
            if (agreementType == StreamProtocol.RTMP) {
                MediaControl.getInstance().playVideoStop(playerId, videoType);
            } else {
                // P2P sessions close the audio and video stream handles stored by the play or dial
                // methods.
                MediaControl.getInstance().p2pCloseDeviceStream(audioHandler);
                MediaControl.getInstance().p2pCloseDeviceStream(videoHandler);
            }
            // 移除消息监听
            AvEventCenter.getInstance().removeListener(this);
        }
    }

    /**
     * 设置静音
     *
     * @param isMute true开启静音 false关闭静音
     */
    public void setMute(boolean isMute) {
        MediaControl.getInstance().setMuteCtrl(isMute, agreementType);
    }

    /**
     * P2P信道 实时播放
     */
    public void playVideoByP2P(String devUID, String devPassword, long h, int channel, StreamQuality rate) {
        //先停止播放
        playVideoStop();
        changePlayerId();
        // Live P2P sets LIVE_TYPE, even when reached from playTFVideoByP2P for a recorded file.
        agreementType = StreamProtocol.P2P;
        videoType = RecordMode.LIVE_TYPE;
        deviceId = devUID;
        setLoading();
        isCallPlay = true;
        //添加消息监听
        AvEventCenter.getInstance().addListener(this);
        linkHandler = h;
        this.channel = channel;

        streamType = rate;
        //开启音频和视频流通道
        videoHandler = MediaControl.getInstance().p2pRequestDeviceStream(devUID, devPassword, playerId, h, channel, rate.getFrameRate());
        if (!rate.isAudio()) {
            audioHandler = MediaControl.getInstance().p2pRequestDeviceStream(devUID, devPassword, playerId, h, channel, rate.getLevel());
        }
        //设置之前的虚拟窗口
        setSurface();
        setKeepScreenOn(true);
    }

    /**
     * P2P信道 拨打语音视频
     */
    public void dialVoiceByP2P(String devUID, String devPassword, long h, int channel, String token) {
        //先停止播放
        playVideoStop();
        changePlayerId();
        agreementType = StreamProtocol.P2P;
        videoType = RecordMode.LIVE_TYPE;
        deviceId = devUID;
        setLoading();
        isCallPlay = true;
        //添加消息监听
        AvEventCenter.getInstance().addListener(this);
        linkHandler = h;
        this.channel = channel;
        //发起音频端通道连接
        audioHandler = MediaControl.getInstance().padCallAudio(devUID, devPassword, playerId, h, channel, token);
        setSurface();
        setKeepScreenOn(true);
    }

    /**
     * 开关音频通道
     *
     * @param mute   true关闭已开启的音频通道 false重新请求音频通道
     */
    public void setAudioMuted(boolean mute, String password) {
        // Closing zeroes audioHandler so a later unmute sees 0 and requests a new stream; unmuting
        // an already open channel, or with no streamType yet, does nothing.
        if (mute) {
            if (audioHandler != 0) {
                MediaControl.getInstance().p2pCloseDeviceStream(audioHandler);
                audioHandler = 0;
            }
        } else {
            if (audioHandler == 0) {
                if (streamType != null) {
                    audioHandler = MediaControl.getInstance().p2pRequestDeviceStream(deviceId, password, playerId, linkHandler, channel, streamType.getLevel());
                }
            }
        }
    }

    /**
     * P2P 信道 录像回放通道控制功能
     */
    public long playTFVideoCtr(String devUID, PlaybackCommand command) {
        return MediaControl.getInstance().p2pCtrlTFRemoteFile(devUID, playerId, command);
    }

    public void playRecordVideoOnOff(boolean isOpen, String path) {
        // Starting a recording needs a playing session, stopping needs only an active one. RTMP
        // sends 1 to open and 0 to close, P2P sends 1 and 3.
        if (agreementType == StreamProtocol.RTMP) {
            if (isOpen) {
                if (isCallPlay && isPlaying) {
                    MediaControl.getInstance().playRecordVideoOnOff(playerId, 1, path);
                }
            } else {
                if (isCallPlay) {
                    MediaControl.getInstance().playRecordVideoOnOff(playerId, 0, path);
                }
            }
        } else {
            if (isOpen) {
                if (isCallPlay && isPlaying) {
                    MediaControl.getInstance().p2pLiveRecordCtr(1, path, playerId, true);
                }
            } else {
                if (isCallPlay) {
                    MediaControl.getInstance().p2pLiveRecordCtr(3, path, playerId, true);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The raw touch listener sees every event, even when zoom is off or no session is active.
        if (onVideoPlayViewClick != null) {
            onVideoPlayViewClick.onTouch(ev);
        }

        // Returning false here means no further events of this gesture reach the view.
        if (!isZoom) {
            return false;
        }

        if (isCallPlay) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    // A down within 200 ms of the last recorded down is a double tap and toggles
                    // between the identity and a 2x zoom. firClick is not refreshed on this
                    // branch, and returning false ends the gesture before DRAG is set.
                    if ((System.currentTimeMillis() - firClick) < 200) {
                        if (isMove) {
                            matrix.reset();
                            matrix.mapRect(rectF);

                            isMove = false;

                            zoomState = false;
                        } else {
                            // Scaling about the touch point keeps that point fixed on screen; e.g.
                            // a tap at (100,50) stays at (100,50) while the rest of the image
                            // doubles away from it.
                            matrix.postScale(2, 2, ev.getX(), ev.getY());
                            isMove = true;

                            zoomState = true;
                        }
                        setTransform(matrix);
                        postInvalidate();
                        return false;
                    }

                    firClick = System.currentTimeMillis();

                    savedMatrix.set(matrix);
                    start.set(ev.getX(), ev.getY());
                    mode = TouchMode.DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The pinch baseline is taken when the second finger goes down; each move then
                    // rescales savedMatrix by newDist/oldDist.
                    oldDist = spacing(ev);
                    savedMatrix.set(matrix);
                    midPoint(mid, ev);
                    mode = TouchMode.ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of two fingers ends the pinch, and any further movement is
                    // ignored until a new down.
                    mode = TouchMode.NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == TouchMode.DRAG) {
                        if (isMove) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate((ev.getX() - start.x), (ev.getY() - start.y));
                        }
                    } else if (mode == TouchMode.ZOOM) {
                        zoomState = true;
                        float newDist = spacing(ev);
                        // Distances of 10 px or less are skipped, which keeps the ratio away from
                        // tiny or zero values.
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // e.g. fingers 150 px apart at the start and 300 px apart now give a
                            // scale of 2 relative to the saved matrix.
                            float scale = (newDist / oldDist);

                            isMove = true;

                            // Once the last measured bounds exceed three view widths and one view
                            // height, only shrinking is applied, which caps growth; rectF comes
                            // from the last ACTION_UP, so the cap lags one gesture behind.
                            if ((rectF.width() > getWidth() * 3) && (rectF.height() > getHeight())) {
                                if (scale < 1) {
                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                }
                            } else {
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 拖动边界修复（缩放过程部分区域看不到）
                    rectF.set(0f, 0f, getWidth(), getHeight());// 视图大小
                    matrix.mapRect(rectF);

                    // If either side is no larger than the view, the zoom drops back to identity,
                    // and a tap made with no zoom in force is reported as a single click here.
                    if ((rectF.width() <= getWidth()) || rectF.height() <= getHeight()) {// 放大的图小于原图，恢复
                        if (!isMove) {
                            if (null != onVideoPlayViewClick) {
                                onVideoPlayViewClick.onSingleClick();
                            }
                        }

                        matrix.reset();
                        matrix.mapRect(rectF);

                        isMove = false;
                        zoomState = false;
                    } else {
                        // Each edge left inside the view is pushed back out to the view edge; e.g.
                        // on a 1000 px view zoomed to 2000 px and dragged so that left is 100, a
                        // shift of -100 closes the gap.
                        if (rectF.left > 0) {// 左
                            matrix.postTranslate(-rectF.left, 0);
                        }
                        if (rectF.top > 0) {// 上
                            matrix.postTranslate(0, -rectF.top);
                        }
                        if (rectF.right < getWidth()) {// 右
                            matrix.postTranslate(getWidth() - rectF.right, 0);
                        }
                        if (rectF.bottom < getHeight()) {// 下
                            matrix.postTranslate(0, getHeight() - rectF.bottom);
                        }
                        zoomState = true;
                    }
                    mode = TouchMode.NONE;
                    break;
            }
            // Every handled event reapplies the matrix and returns true so the view keeps
            // receiving the gesture.
            setTransform(matrix);
            postInvalidate();
            return true;
        } else {
            /* 未播放时还原缩放 */
            matrix.reset();
            matrix.mapRect(rectF);

            isMove = false;

            setTransform(matrix);
            postInvalidate();
            return false;
        }
    }

    /**
     * Resets zooming
     */
    public void resetZoom() {
        // Restores the identity transform outside any gesture; zoomState keeps its current value.
        matrix.reset();
        matrix.mapRect(rectF);

        isMove = false;

        setTransform(matrix);
        postInvalidate();
    }

    /**
     * 获取视频缩放状态
     *
     * @return true表示缩放中, false 还原
     */
    public boolean getZoomState() {
        return zoomState;
    }

    /**
     * View的触摸事件
     *
     * @param listener 触摸监听事件
     */
    public void setOnVideoPlayViewClick(ViewClickListener listener) {
        onVideoPlayViewClick = listener;
    }

    /**
     * 播放状态监听事件
     *
     * @param listener 播放状态监听
     */
    public void setOnVideoPlayViewListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否可以缩放
     *
     * @param zoom true可缩放
     */
    public void setZoom(boolean zoom) {
        isZoom = zoom;
    }

    /**
     * 设置Surface
     */
    public void setSetSurface(boolean setSurface) {
        // Setting false makes onSurfaceTextureSizeChanged ignore the next large size change, once.
        isSetSurface = setSurface;
    }
}
