/*
 * Base screen that the app's activities extend. It unbinds the camera service when a home-key
 * broadcast arrives, styles the status bar, shows and dismisses the shared loading dialog, and
 * hides the keyboard on touch. It also runs a keep-wake loop on a Handler: startKeepAlive starts
 * it for two device families, and stopKeepAlive or onDestroy cancels it. The IM login runs as a
 * chain: requestUserSig fetches a signature, onUserSigResult logs in with it, and loginIm posts
 * LOGIN_SUCC or LOGIN_ERR task events through BaseContext.
 */
package com.welnetra.common.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.base.ProjectActivity;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.umeng.socialize.UMShareAPI;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.listener.DataListener;
import com.welnetra.common.service.CameraActiveService;
import com.welnetra.common.util.DialogManager;

public abstract class BaseActivity extends ProjectActivity implements DataListener {

    /**
     * Set from the binder once the service connects; isBound tracks whether unbindCameraService
     * still has a binding to release.
     */
    private CameraActiveService cameraService;
    private boolean isBound;
    protected UMShareAPI shareApi;
    private HomeKeyReceiver homeKeyReceiver = null;
    /**
     * Main-thread handler that drives the keep-wake loop; onDestroy sets it to null, after which
     * startKeepAlive and stopKeepAlive do nothing.
     */
    private Handler handler = new Handler();
    /**
     * True while an IM login call is in flight, so a second signature result does not start a
     * parallel login.
     */
    private boolean isLoggingIn;
    /**
     * Target of the keep-wake commands; it is read on every tick, so a later startKeepAlive
     * redirects the loop to the new device.
     */
    private String keepWakeDeviceId;
    private DeviceType pendingDeviceType;
    /**
     * One shared Runnable instance, so removeCallbacks can cancel exactly the tick that was
     * posted.
     */
    private final Runnable keepAliveTask = this::keepAliveTick;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's own binder type, so this connection only fits
            // bindings to CameraActiveService.
            CameraActiveService.CameraBinder binder = (CameraActiveService.CameraBinder) iBinder;
            cameraService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The system sends this broadcast with reason homekey when the user presses Home, and
            // that case drops the camera service binding.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    unbindCameraService();
                }
            }
        }
    }

    /**
     * 保持唤醒的定时（目前每5秒保持）
     */
    private void keepAliveTick() {
        // Sends one keep-wake command, then reschedules itself every 5000 ms until its callback is
        // removed; the null check stops rescheduling after onDestroy.
        requestKeepWake();
        if (null != handler) {
            handler.postDelayed(keepAliveTask, 5000);
        }
    }

    private void postTaskEvent(String taskId) {
        // The ApiResponse carries only a task id, which listeners of BaseContext events receive as
        // a status signal.
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setTaskId(taskId);
        BaseContext.instance.postEvent(apiResponse);
    }

    private void requestKeepWake() {
        String deviceId = keepWakeDeviceId;
        DeviceType deviceType = pendingDeviceType;
        // Devices that use the old proxy get the dedicated keep-wake command, and others get a
        // keep_wake pair command with value 0; the result is dispatched with an empty handler.
        ControlApi.getInstance().sendData("BaseActivity", deviceId, DeviceType.useOldProxy(deviceType) ? ControlCommands.buildKeepWakeup() : ControlCommands.buildFromPairs(new String[]{"keep_wake"}, 0), apiResponse -> ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
        }));
    }

    private void loginIm(String name, String userSig, boolean notifySuccess) {
        isLoggingIn = true;
        TIMManager.getInstance().login(name, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                isLoggingIn = false;
                Log.e("LiveRoomActivity", "code =" + code + "| desc =" + desc);
                // Only error code 7501 is posted as LOGIN_ERR; every other error is only logged.
                if (code == 7501) {
                    Log.e("LiveRoomActivity", "重新登录失败错误码：7501");
                    postTaskEvent("LOGIN_ERR");
                }
            }

            @Override
            public void onSuccess() {
                isLoggingIn = false;
                Log.e("LiveRoomActivity", "登录成功");
                // LOGIN_SUCC is posted only when the caller of requestUserSig asked to be
                // notified.
                if (notifySuccess) {
                    postTaskEvent("LOGIN_SUCC");
                }
            }
        });
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own status bar height dimension by name, so the value matches
        // the running system.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public void showLoading() {
        DialogManager.getInstance().showLoadingDialog(this);
    }

    public void unbindCameraService() {
        // The guard keeps a second call, such as one from the home-key receiver after an earlier
        // unbind, from unbinding again.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    public void showToastRes(int id) {
        ToastUtils.show(id);
    }

    public void showToast(String s) {
        ToastUtils.show(s);
    }

    public void logTag(String text) {
        Logger.log(this.getClass().getName() + ":" + text);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Light status bar icons keep them visible on the white bar color set next.
        setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setStatusBarColor(R.color.color_white);
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // color is a color resource id that is resolved here, so callers pass R.color values,
            // not raw colors.
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    public void setFullScreen() {
        // 全屏显示，并且不预留状态栏的位置
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void requestUserSig(final boolean notifySuccess) {
        // Starts the login chain: the signature result goes to onUserSigResult, which then logs in
        // to IM.
        ControlApi.getInstance().queryUserSig("getUserSig", apiResponse -> onUserSigResult(notifySuccess, apiResponse));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHomeKeyReceiver();
        shareApi = UMShareAPI.get(this);
    }

    private void onUserSigResult(boolean notifySuccess, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
            switch (resultCode) {
                case SUCCESS:
                    String userSig = MapUtils.getString(apiResponse.getResultMap(), "sig");
                    String name = ProjectContext.security.getString("user_id");
                    // If a login is already running, this signature is dropped and no second login
                    // starts.
                    if (!isLoggingIn) {
                        loginIm(name, userSig, notifySuccess);
                    }
                    break;
                case FAIL:
                    showToast(resultCode.getMessage());
                    break;
            }
        });
    }

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    public void setSystemUiFlags(int flag) {
        if (Build.VERSION.SDK_INT >= 23) {
            // The given flag is always combined with layout-fullscreen, so content draws under the
            // status bar; initStatusBar, for example, ends up with light icons plus fullscreen
            // layout. Below API 23 nothing changes.
            getWindow().getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != homeKeyReceiver) {
            try {
                // Exceptions from unregistering are caught and printed so the rest of the teardown
                // still runs.
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != handler) {
            // Clearing the device, the callbacks and the handler itself ends the keep-wake loop
            // for good; the null handler also blocks later startKeepAlive calls.
            keepWakeDeviceId = null;
            handler.removeCallbacks(keepAliveTask);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls return it instead of the intent that
        // created the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared loading dialog is closed whenever the screen leaves the foreground.
        dismissLoading();
        AppStateUtils.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onNetConnected(DeviceBean result) {
    }

    @Override
    public void onNetDisconnected() {
    }

    @Override
    public void onDateReturn(ApiResponse apiResponse) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a view has focus, a touch that reaches the activity hides the keyboard and returns
        // that call's result instead of passing the event to super.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE));
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    public void dismissLoading() {
        DialogManager.getInstance().dismissDialog();
    }

    public void startKeepAlive(DeviceType deviceType, String deviceId) {
        // Only the I9MAX and I10M device families get the keep-wake loop; any other type is
        // ignored.
        if (DeviceType.isI9MAX(deviceType) || DeviceType.isI10MSeries(deviceType)) {
            if (null != handler) {
                keepWakeDeviceId = deviceId;
                pendingDeviceType = deviceType;
                // The first tick runs after 2000 ms, and keepAliveTick then repeats every 5000 ms.
                handler.postDelayed(keepAliveTask, 2000);
            }
        }
    }

    @Override
    protected ViewBinding getViewBinding() {
        return null;
    }

    public void stopKeepAlive() {
        if (null != handler) {
            handler.removeCallbacks(keepAliveTask);
            // removeCallbacksAndMessages(null) also drops any other runnable posted to this
            // handler, not only the keep-wake tick.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
