/*
 * A single tile of a multi-camera grid that plays one DeviceVideo over P2P through
 * BaseVideoPlayer. A caller sets the video with setDeviceVideo and then calls Play, which starts
 * playback and shows the loading view. The base class then calls playing() or videoError(), which
 * update the shared isPlay flag. close() stops the stream and restores the default image, and the
 * border methods mark the tile chosen in NVRPlayerLayout2.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.util.AttributeSet;

import com.norbenia.projectframe.base.ViewFinder;
import com.galsania.avlib.model.PlaybackProgress;
import com.welnetra.common.R;
import com.welnetra.common.widget.video.bean.DeviceVideo;

public class NVRItemPlayer extends BaseVideoPlayer{

    private int position;
    public boolean isPlay;

    public NVRItemPlayer(Context context) {
        super(context);
        init();
    }
    public NVRItemPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public NVRItemPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Every constructor calls this after super, so viewHolder is set before any other method uses
     * it. Zoom is turned off on the inherited play view.
     */
    public void init(){
        setBackgroundColor(getResources().getColor(R.color.colorBlack));
        viewHolder = ViewFinder.create(context, R.layout.layout_nvr_item_player,this);
        videoPlayView.setZoom(false);
    }

    private DeviceVideo deviceVideo;


    /**
     * Nothing happens when no video has been set or isPlay is already true. The loading view stays
     * visible until playing() or close() hides it.
     */
    public void Play(){
         if(deviceVideo != null && !isPlay){
            super.playVideoByP2P(deviceVideo);
            viewHolder.setVisible(R.id.loading_view,true);
        }

    }


    public ViewFinder viewHolder;

    @Override
    protected void playing() {
        // Setting the flag here makes later Play() calls return early while the stream runs.
        isPlay = true;
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage,false);
        viewHolder.setVisible(R.id.loading_view,false);
    }

    @Override
    protected void videoError(int errCode) {
        isPlay = false;
    }

    @Override
    protected void videoSetProgress(PlaybackProgress pp) {

    }

    @Override
    protected void uploadImage(String cameraDeviceId, String serviceId) {

    }

    /**
     * Clearing isPlay first lets a later Play() restart the same deviceVideo.
     */
    public void close(){
        isPlay = false;
        onVideoStop();
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage,true);
        viewHolder.setVisible(R.id.loading_view,false);
    }
    public DeviceVideo getDeviceVideo() {
        return deviceVideo;
    }

    public void setDeviceVideo(DeviceVideo deviceVideo) {
        this.deviceVideo = deviceVideo;
    }
    public int getPosition() {return position;}

    public void setPosition(int position) {this.position = position;}

    public void showBorder(){
        viewHolder.setVisible(R.id.Border,true);
    }

    public void hideBorder(){
        viewHolder.setVisible(R.id.Border,false);
    }

}
