/*
 * Shows a full-screen grid of camera streams, four players to a page, under a top bar that toggles
 * on each touch and hides itself three seconds after it is shown. initWindow takes the camera list
 * from the intent, drops DeviceType.S1 entries and loads saved passwords on BackgroundThread, then
 * hands them back to the main thread for the player layout. initView wires up the GridPlayerLayout
 * and starts the first page 100 ms later. Page changes, pause, resume, stop and network-state
 * responses close and restart playback for the current page, and passwords entered in a player are
 * written back through DevicePwdDao on BackgroundThread.
 */
package com.welnetra.common.ui.activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.widget.avlib.player.GridPlayerLayout;
import com.welnetra.common.widget.avlib.player.PureVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoGridActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PureVideoPlayer.DevicePwdListener {

    /**
     * The cameras to play, filled in initWindow with DeviceType.S1 entries removed.
     */
    private ArrayList<CameraInfo> deviceList = new ArrayList<>();
    private GridPlayerLayout playerLayout;
    /**
     * Index of the page selected last. onPause, onResume and onDateReturn act on this page.
     */
    private int currentPage;
    private DevicePwdDao passwordStore;

    /**
     * Set in onPause and cleared in onResume. While it is true, onDateReturn ignores network-state
     * responses.
     */
    private boolean paused;
    private boolean barsHidden = false;
    /**
     * Skips the replay on the first onResume, because the delayed playAll(0, false) in initView
     * starts the first page.
     */
    private boolean firstResume = true;
    private Handler handler = new Handler();
    /**
     * Camera password records keyed by string. They are replaced by the DevicePwdDao contents once
     * the background read finishes.
     */
    private Map<String, Map<String, Object>> cameraPasswords = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info_grid;
    }

    @Override
    protected void initView() {
        viewHelper.setText(R.id.topTitle, DateUtils.getYear() + "/" + DateUtils.getMonth() + "/"
                + DateUtils.getDay());
        viewHelper.setOnClickListener(R.id.topBack, this);
        setBarsHidden(false);

        playerLayout = (GridPlayerLayout) viewHelper.getView(R.id.NVRInfo_PlayerLayout);
        playerLayout.addOnPageChangeListener(this);
        playerLayout.maxNum(deviceList);
        playerLayout.setPWDList(cameraPasswords);
        playerLayout.setPwdListener(this);

        viewHelper.getView(R.id.devices_info_activity).setOnTouchListener(this::onTouchToggle);
        // Runs 100 ms later on a new Handler, then switches to four players per page and plays
        // page 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                playerLayout.setVideoNumber(GridPlayerLayout.PlayNumber.FOUR);
                playerLayout.playAll(0, false);
            }
        }, 100);
    }

    /**
     * The bar toggles only on ACTION_DOWN. Returning false leaves the touch unconsumed for other
     * handlers.
     */
    private boolean onTouchToggle(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBarsHidden(!barsHidden);
        }
        return false;
    }

    private void hideBars() {
        setBarsHidden(true);
    }

    public void setBarsHidden(boolean hidden) {
        barsHidden = hidden;
        viewHelper.setVisible(R.id.topLayout, !hidden);
        // Any pending hide is cancelled first, so each show restarts the 3-second timer and an
        // explicit hide leaves no timer behind.
        handler.removeCallbacks(hideBarsRunnable);
        if (!hidden) {
            // 显示后 3 秒自动隐藏顶部栏
            handler.postDelayed(hideBarsRunnable, 3000);
        }
    }

    /**
     * Kept as one instance so that removeCallbacks in setBarsHidden matches the posted Runnable.
     */
    private Runnable hideBarsRunnable = this::hideBars;

    @Override
    protected void initData() {

    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setFullScreen();
        ArrayList<CameraInfo> devices = (ArrayList<CameraInfo>) getIntent()
                .getSerializableExtra("intent_bean");

        // The list from the intent_bean extra is iterated directly, so the caller must supply it.
        for (CameraInfo device : devices) {
            if (!DeviceType.S1.equals(device.getDeviceType())) {
                deviceList.add(device);
            }
        }

        passwordStore = new DevicePwdDao(BaseContext.instance);
        // getAll runs on BackgroundThread. Its result is posted through handler so that
        // cameraPasswords and the player layout are updated on the main thread.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final Map<String, Map<String, Object>> passwords = passwordStore.getAll();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraPasswords = passwords;
                        playerLayout.setPWDList(cameraPasswords);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key and the topBack button take the same path: close all players, quit
        // BackgroundThread, then finish.
        playerLayout.closeAll();
        BackgroundThread.quitThread();
        finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.topBack) {
            playerLayout.closeAll();
            BackgroundThread.quitThread();
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pageIndex) {
        currentPage = pageIndex;
        // The same closeAll and playAll pair runs with the new page index, and that index is kept
        // for later resume and network callbacks.
        playerLayout.closeAll(pageIndex);
        playerLayout.playAll(pageIndex, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        playerLayout.closeAll(currentPage);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no cameras, resuming leaves paused and firstResume as they were.
        if (deviceList.size() <= 0)
            return;
        paused = false;
        if (!firstResume) {
            playerLayout.playAll(currentPage, false);
        }
        firstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop closes every player with no page index, while onPause passes the current page.
        playerLayout.closeAll();
    }

    @Override
    public void onPasswordRequired(final CameraInfo info, final String password) {
        // Ignored once the activity is finishing, so no write is queued while it closes.
        if (isFinishing())
            return;

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // For an existing record, the password goes into firstColumn when getShare() is
                // "1" and into changePwdColumn otherwise, passed with "0". A new record uses the
                // station id as its uuid when the type id is "RA2", an empty uuid otherwise, and 0
                // as the last argument.
                if (passwordStore.exists(info.getCameraId())) {
                    String pwdColumn
                            = "1".equals(info.getShare())
                            ? passwordStore.firstColumn
                            : passwordStore.changePwdColumn;
                    Logger.debug("更新密码；；；" + passwordStore.updateDeviceField(info.getCameraId(), password, pwdColumn, "0") + password);
                } else {
                    String uuid = "RA2".equals(info.getTypeId()) ? info.getStationId() : "";
                    passwordStore.saveDevice(uuid, info.getCameraId(), password, 0);
                }
            }
        });
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        if (paused)
            return;

        // NetWorkStateSucc replays the current page with true as the second argument, and
        // NetWorkStateFail calls onStop to close all players. Both are skipped while paused.
        if ("NetWorkStateSucc".equals(response.getTaskId())) {
            playerLayout.playAll(currentPage, true);
        } else if ("NetWorkStateFail".equals(response.getTaskId())) {
            onStop();
        }
    }


}
