/*
 * Plays the channels of one device in a paged grid of one or four views per page. initView reads
 * the camera from the "intent_string" extra and creates an ActionHandler, and initData starts that
 * handler with the camera id. The StreamSession given to success is turned into one DeviceVideo
 * per channel for the NVRPlayerLayout. Page changes and the one/four buttons restart playback for
 * the page shown, and both back paths call closeAll before finishing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.model.StreamSession;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.deviceinfo.ActionHandler;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.PageIndicatorView;
import com.welnetra.common.widget.avlib.player.NVRPlayerLayout;
import com.welnetra.common.widget.video.bean.DeviceVideo;

import java.util.ArrayList;

public class NVRInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ActionHandler.ActionCallback, ResultCallback<StreamSession> {

    private CameraInfo camera;
    private ActionHandler nvrPresenter;

    /**
     * Number of DeviceVideo entries setupPlayers builds; at 0 it builds none.
     */
    private int channelCount = 0;
    private PageIndicatorView pageIndicator;
    private NVRPlayerLayout playerLayout;
    private ArrayList<DeviceVideo> channelInfos;
    /**
     * One character per channel, where '1' marks a channel to play.
     */
    private String playState;


    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(
                R.drawable.select_btn_nav_back,
                R.drawable.selector_setting_opera_black,
                getString(R.string.device_play));
        navBar.setOnNavBarClick((navPosition) -> {
            //左一
            if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                playerLayout.closeAll();
                finish();

            }//右一
            else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // isFastClick stops quick repeated taps from opening the settings screen more than
                // once.
                if (TimeUtil.isFastClick()) return;
                Intent intent = new Intent(NVRInfoActivity.this, CameraSettingsActivity.class);
                intent.putExtra("intent_bean", camera);
                startActivity(intent);
            }
        });
    }

    private void showInitError(){
        showToast("初始化视频失败，请稍后再试");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Choosing the mode already in use returns early. Otherwise the mode changes the page
        // count, so the indicator is reset with the new count and the layout moves to and replays
        // the current page.
        if (id == R.id.oneTv) {
            if (playerLayout.getVideoNumber() == NVRPlayerLayout.VideoNumberMode.ONE) {
                return;
            }
            playerLayout.setVideoNumber(NVRPlayerLayout.VideoNumberMode.ONE);
            pageIndicator.setData(playerLayout.getCurrentPage(), playerLayout.getPageNumber());
            playerLayout.setCurrentItem(playerLayout.getCurrentPage());
            playerLayout.playAll(playerLayout.getCurrentPage());
        } else if (id == R.id.fourTv) {
            if (playerLayout.getVideoNumber() == NVRPlayerLayout.VideoNumberMode.FOUR) {
                return;
            }
            playerLayout.setVideoNumber(NVRPlayerLayout.VideoNumberMode.FOUR);
            pageIndicator.setData(playerLayout.getCurrentPage(), playerLayout.getPageNumber());
            playerLayout.setCurrentItem(playerLayout.getCurrentPage());
            playerLayout.playAll(playerLayout.getCurrentPage());
        }
    }

    @Override
    protected void initData() {
        // Without a camera id there is nothing to request, so the activity closes before any
        // loading is shown.
        if (camera == null || TextUtils.isEmpty(camera.getCameraId())) {
            logTag("参数错误");
            finish();
            return;
        }
        showLoading();
        nvrPresenter.onAction(camera.getCameraId());
    }

    @Override
    protected void initView() {
        initNavBar();

        // Read here because initData checks this field and passes its id to the handler.
        camera = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        playerLayout = (NVRPlayerLayout) viewHelper.getView(R.id.NVRInfo_PlayerLayout);
        nvrPresenter = new ActionHandler(this);
        pageIndicator = (PageIndicatorView) viewHelper.getView(R.id.pageIndex);
        playerLayout.addOnPageChangeListener(this);
        pageIndicator.setData(0, playerLayout.getPageNumber());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // closeAll(position) runs before playAll(position) each time a page is selected.
        pageIndicator.setData(position, playerLayout.getPageNumber());
        playerLayout.closeAll(position);
        playerLayout.playAll(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it closes all players and then finishes.
        playerLayout.closeAll();
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_nvr_info;
    }

    /**
     * Every channel shares the session's link handle and readiness and differs only by channel
     * number and play flag. The layout then shows four per page from page 0.
     */
    private void setupPlayers(StreamSession streamSession) {
        channelInfos = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            DeviceVideo deviceVideo = new DeviceVideo();
            deviceVideo.setLinkHandler(streamSession.getLinkHandle());
            deviceVideo.setDeviceUUID(camera.getCameraId());
            deviceVideo.setDirect(streamSession.isReady());
            deviceVideo.setDeviceType(camera.getDeviceType());
            deviceVideo.setChanel(i);
            char state = '0';
            // A null or too-short playState throws here and the channel keeps '0', so it does not
            // play; e.g. "10" marks channel 0 to play and channels 1 and up not.
            try {
                state = playState.charAt(i);
            } catch (Exception e) {

            }
            deviceVideo.setIsPlay('1' == state);
            channelInfos.add(deviceVideo);
        }
        playerLayout.maxNum(channelInfos);
        playerLayout.setVideoNumber(NVRPlayerLayout.VideoNumberMode.FOUR);
        playerLayout.playAll(0);
        pageIndicator.setData(0, playerLayout.getPageNumber());
    }

    @Override
    public void success(StreamSession streamSession) {
        // A session arriving after the activity started finishing is dropped; otherwise loading is
        // dismissed and the player setup is posted to the UI thread.
        if (isFinishing()) return;
        dismissLoading();
        runOnUiThread(() -> setupPlayers(streamSession));
    }

    @Override
    public void fail(long errorCode, String cameraId) {
        // Uses the same finishing guard; the error toast is posted to the UI thread.
        if (isFinishing()) return;
        dismissLoading();
        runOnUiThread(() -> showInitError());
    }
}
