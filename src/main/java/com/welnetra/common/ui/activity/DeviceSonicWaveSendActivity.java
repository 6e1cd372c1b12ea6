/*
 * Sends Wi-Fi credentials to a device as a sound signal through ToneSender, over a two-step
 * screen. Step 1 shows a still picture chosen by device type and a Send button. Send plays a tone
 * built from the SSID, password, user id and app id, then switches to step 2. Step 2 shows an
 * animated picture, a confirm check and a Next button that is enabled only while the check is
 * ticked. Next either checks the device with the server or goes straight to
 * DeviceCheckBindActivity. Back from step 2 stops the tone and returns to step 1 rather than
 * closing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.galsania.sdlib.ToneSender;

import java.io.UnsupportedEncodingException;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * ================================================
 * 声波开启连接
 * 标签：#DeviceSonicWaveSendActivity.java#
 * ================================================
 */
public class DeviceSonicWaveSendActivity extends BaseActivity implements VoicePlayerListener {

    private static final String TAG = DeviceSonicWaveSendActivity.class.getName();
    /**
     * Callers must put the SSID and password under these keys, which are the class name followed
     * by "SSID" or "SSID_PWD".
     */
    public static final String SSID_EXTRA = TAG + "SSID";
    public static final String SSID_PWD_EXTRA = TAG + "SSID_PWD";

    private CommonNavBar navBar;
    /**
     * Created at construction but only stopped and dropped on the first send. Later sends skip it
     * because the field stays null.
     */
    private MediaPlayer player = new MediaPlayer();

    private DeviceType device;

    /**
     * Current step, 1 or 2. The back key and the nav bar's back icon read it to choose between
     * returning to step 1 and closing.
     */
    private int step = 1;

    /**
     * Confirm-check state. It is not reset when going back to step 1, so Next keeps its enabled
     * state across a resend.
     */
    private boolean agreed = false;

    private String ssid;
    private String ssidPwd;

    private void setStep(int step) {
        ImageView ivSoundWaveGif = viewHelper.getView(R.id.iv_sound_wave_gif);
        if (step == 1) {
            viewHelper.setText(R.id.tv_sound_wave_title, getString(R.string.connect_wave_title));
            // A device type that matches none of these checks keeps whatever image the view
            // already shows.
            if (DeviceType.OD == device) {
                ivSoundWaveGif.setImageDrawable(getDrawable(R.drawable.sonic_pic_pet));
            } else if (DeviceType.isSonicWaveHanger(device)) {
                ivSoundWaveGif.setImageDrawable(getDrawable(R.drawable.sonic_pic_hanger));
            } else if (DeviceType.isSonicWaveCamera(device)) {
                ivSoundWaveGif.setImageDrawable(getDrawable(R.drawable.sonic_pic_camera));
            } else if (DeviceType.isSonicWaveDoorBell(device)) {
                ivSoundWaveGif.setImageDrawable(getDrawable(R.drawable.sonic_pic_doorbell));
            } else if (DeviceType.isSonicWaveDoorLock(device)) {
                ivSoundWaveGif.setImageDrawable(getDrawable(R.drawable.sonic_pic_lock));
            }
            viewHelper.setText(R.id.tv_sound_wave_tip, getString(R.string.connect_wave_title_hint));
            // Step 1 hides the confirm check and Next and shows Send. Step 2 below reverses all
            // three.
            viewHelper.setVisible(R.id.ll_sound_wave_check, false);
            viewHelper.setVisible(R.id.SonicWare_Send, true);
            viewHelper.setVisible(R.id.SonicWare_Next, false);
        } else if (step == 2) {
            viewHelper.setText(R.id.tv_sound_wave_title, getString(R.string.connect_wave_send_wait));
            if (DeviceType.OD == device) {
                // Step 2 swaps the still picture for an animated one loaded through Glide.
                Glide.with(this).load(R.drawable.sonic_gif_pet).into(ivSoundWaveGif);
            } else if (DeviceType.isSonicWaveHanger(device)) {
                Glide.with(this).load(R.drawable.sonic_gif_hanger).into(ivSoundWaveGif);
            } else if (DeviceType.isSonicWaveCamera(device)) {
                Glide.with(this).load(R.drawable.sonic_gif_camera).into(ivSoundWaveGif);
            } else if (DeviceType.isSonicWaveDoorBell(device)) {
                Glide.with(this).load(R.drawable.sonic_gif_doorbell).into(ivSoundWaveGif);
            } else if (DeviceType.isSonicWaveDoorLock(device)) {
                Glide.with(this).load(R.drawable.sonic_gif_lock).into(ivSoundWaveGif);
            }
            viewHelper.setText(R.id.tv_sound_wave_tip, getString(R.string.connect_wave_send_wait_hint));
            viewHelper.setVisible(R.id.ll_sound_wave_check, true);
            viewHelper.setVisible(R.id.SonicWare_Send, false);
            viewHelper.setVisible(R.id.SonicWare_Next, true);
        }
        // Stored after the views are updated. Any value is recorded, but only 1 and 2 change the
        // screen.
        this.step = step;
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // In step 2 the back icon acts like the back key: it stops the tone and shows step 1
            // instead of closing.
            if (step == 2) {
                ToneSender.stop();
                setStep(1);
            } else {
                finish();
            }
        }
    }

    private void onBindResult(ResultCode result) {
        dismissLoading();
        // A failed query only hides the loader. No message is shown and the page stays.
        if (result == ResultCode.SUCCESS) {
            startActivity(new Intent(this, DeviceCheckBindActivity.class));
        }
    }

    private void onBindQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result ->
                onBindResult(result));
    }

    @Override
    public void onPlayStart(VoicePlayer voicePlayer) {

    }

    @Override
    public void onPlayEnd(VoicePlayer voicePlayer) {

    }

    private void sendSonicWave() {
        if (player != null) {
            player.stop();
            player = null;
        }
        try {
            Logger.log(TAG, "SSID: " + ssid + "  SSID_PWD: ******  userId: " + AccountManager.getInstance().getUserId() + "   appId: YOUR_APP_ID");
            // A tone is sent only for a signed-in user. With no user id, the login page is started
            // from the application context, which needs FLAG_ACTIVITY_NEW_TASK. The session is
            // then reset and every activity except login is closed.
            if (!StringUtils.isEmpty(AccountManager.getInstance().getUserId())) {
                ToneSender.send(ssid, ssidPwd, AccountManager.getInstance().getUserId() + "", AppSettings.appId(), this);
            } else {
                Intent intent = new Intent(BaseContext.instance, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseContext.instance.startActivity(intent);
                AccountManager.getInstance().resetSession(true);
                ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void bindDevice() {
        showLoading();
        // Queries the UUID of the device from CurrentDeviceHolder. The result reaches onBindResult
        // through dispatchResult.
        ControlApi.getInstance().queryDeviceDetail(TAG, device.getDeviceUUID(), null, null, response ->
                onBindQueried(response));
    }

    @Override
    protected void initData() {
        ssid = getIntent().getStringExtra(SSID_EXTRA);
        ssidPwd = getIntent().getStringExtra(SSID_PWD_EXTRA);
        // The device must be read before setStep(1), which picks its picture from the device type.
        device = CurrentDeviceHolder.getInstance().getCurrentDevice();
        setStep(1);
    }

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", "");
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.setOnClickListener(R.id.ll_sound_wave_check, this);
        viewHelper.setOnClickListener(R.id.SonicWare_Send, this);
        viewHelper.setOnClickListener(R.id.SonicWare_Next, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_sonicware_send;
    }

    @Override
    public void onBackPressed() {
        if(step==2){
            ToneSender.stop();
            setStep(1);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_sound_wave_check) {
            // Each tap flips the check, swaps its icon, and enables Next only while ticked.
            agreed = !agreed;
            viewHelper.setImageDrawable(R.id.iv_sound_wave_check, getDrawable(agreed ? R.drawable.list_icon_sle : R.drawable.list_icon_dx));
            viewHelper.getView(R.id.SonicWare_Next).setEnabled(agreed);
        } else if (i == R.id.SonicWare_Send) {
            sendSonicWave();
            // The screen moves to step 2 as soon as the send call returns, whether or not a tone
            // was played.
            setStep(2);
        } else if (i == R.id.SonicWare_Next) {
            // Devices that report Wi-Fi results are checked with the server first. Others go
            // directly to DeviceCheckBindActivity.
            if (device.isResultWifi()) {
                bindDevice();
            } else {
                startActivity(new Intent(DeviceSonicWaveSendActivity.this, DeviceCheckBindActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop stops the tone whenever the page leaves the screen, and this release runs once
        // when the page is destroyed.
        ToneSender.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ToneSender.stop();
    }
}
