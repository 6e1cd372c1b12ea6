/*
 * Drives a firmware upgrade for one device through a progress dialog, a server request and a
 * countdown with status polling. startUpdate shows the dialog; the confirm choice requests the
 * upgrade, and on success two Handler loops run once per second: checkTask advances the bar and
 * countdownTask counts remainingTicks down from maxProgress. Completion or failure arrives either
 * by polling the server every fifth tick when not listening, or by push messages through onMessage
 * when listening. Both paths lead to queryDeviceVersion, showUpdateFailed or finishUpdate. All
 * progress lives in fields of the single shared object, so it tracks one upgrade at a time.
 */
package com.welnetra.common.control;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.DeviceUpdateDialog;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

import org.json.JSONException;

public class FirmwareUpdateController implements NotifyService.MessageListener {
    /**
     * Not final: release sets it to null, and a retry in onFailureDialogAction sets it back to
     * this.
     */
    private static FirmwareUpdateController instance;

    public FirmwareUpdateController() {
        // Handler() binds to the looper of the constructing thread, so the first getInstance call
        // must come from a thread with a Looper, normally the main thread.
        handler=new Handler();
    }

    public static FirmwareUpdateController getInstance() {
        if(instance ==null){
            instance=new FirmwareUpdateController();
        }
        return instance;
    }

    /**
     * updateStatusCode holds the last polled update_status: "3" is treated as finished and "2" as
     * failed. The other strings start out null.
     */
    private String currentVersion, firmwareName, deviceId, updateStatus, finishMode, updateStatusCode = "0";
    private DeviceType device;
    /**
     * When true, progress comes from push messages through onMessage, and onCountdownTick skips
     * server polling.
     */
    private boolean listening;

    private Activity activity;
    private UpdateListener callback;

    private Handler handler;
    private DeviceUpdateDialog progressDialog;
    private boolean toastShown;
    /**
     * Unregisters the shared object from push messages and forgets it; a running update keeps
     * going, but the next getInstance builds a new controller.
     */
    public void release() {
        if (instance != null) {
            BaseContext.instance.unregisterCallback(instance);
            instance = null;
        }
    }
    /**
     * progressCount drives the bar. remainingTicks counts seconds of waiting and starts at
     * maxProgress, so the wait is about 300 seconds.
     */
    private int progressCount = 0;
    private int maxProgress = 300;
    private int remainingTicks = maxProgress;
    /**
     * Cleared when the upgrade ends in success or failure.
     */
    private boolean progressActive = true;
    /**
     * Reopens the existing dialog for a retry with both counters reset; does nothing if
     * startUpdate never created a dialog.
     */
    public void showProgressDialog() {
        if (progressDialog !=null){
            remainingTicks = maxProgress;
            progressCount=0;
            progressDialog.showCloseButton();
            progressDialog.hideOperation();
            progressDialog.show();
        }
    }
    /**
     * Registers the shared instance, not necessarily this object, for push messages. The dialog
     * label is the text after the last underscore of name: "fw_v1.2" gives "v1.2", and a name
     * without an underscore is used whole.
     */
    public void startUpdate(Activity activity, String deviceId, DeviceType device, String version, String name, String titleName, String finishMode, boolean cancelable, boolean listening, UpdateListener listener) {
        this.callback = listener;
        this.activity = activity;
        this.firmwareName = name;
        this.deviceId = deviceId;
        this.device = device;
        this.listening = listening;
        if(listening) {
            BaseContext.instance.registerCallback(instance);
        }
        this.finishMode = finishMode;
        progressDialog = new DeviceUpdateDialog(activity, name.substring(name.lastIndexOf("_") + 1, name.length()), titleName, maxProgress, cancelable);
        progressDialog.showCloseButton();
        progressDialog.show();
        // The lambda captures this call's arguments, which is why each startUpdate builds a new
        // dialog.
        progressDialog.setListener(position -> onDialogChoice(version, listener, finishMode, activity, deviceId, position));
    }

    private void onDialogChoice(String version, UpdateListener listener, String finishMode, Activity activity, String deviceId, int position) {
        // Position 2 is the confirm choice: counters and bar reset to zero and the upgrade is
        // requested. listener.onUpdateDone fires as soon as the request is sent, before any
        // result.
        if (position == 2) {
            remainingTicks = maxProgress;
            progressActive = true;
            progressCount = 0;
            progressDialog.showOperation();
            progressDialog.updateProgress(0, maxProgress);
            requestFirmwareUpdate(version);
            updateStatusCode = "0";
            if (listener != null) {
                listener.onUpdateDone();
            }

        } else {
            // finishMode "0" closes the activity; any other value stores "0" under deviceId +
            // "UPDATA" and only dismisses the dialog.
            if ("0".equals(finishMode)) {
                activity.finish();
            } else {
                ProjectContext.security.putString(deviceId + "UPDATA", "0");
                progressDialog.dismiss();
            }
        }
    }

    private void requestFirmwareUpdate(String version) {

        // The reply arrives asynchronously; the loops start only when handleUpgradeResult sees
        // success.
        ControlApi.getInstance().updateFirmware("updateDeviceVersion", deviceId,
                response -> handleUpgradeResponse(response));
    }


    Runnable checkTask = () -> tickCheck();
    /**
     * Moves the bar one step per second and reposts itself while remainingTicks is in
     * 1..maxProgress, so it stops once the countdown reaches zero.
     */
    private void tickCheck() {
        progressDialog.updateProgress(++progressCount, maxProgress);

        if (remainingTicks > 0 && remainingTicks <= maxProgress) {
            handler.postDelayed(checkTask, 1000);
        }
    }
    Runnable progressTask = () -> onProgressTick();
    /**
     * Started by finishUpdate: fills the rest of the bar at 10 ms per step. From 120 to 300 that
     * is 180 steps, about 1.8 s. It then reports done, closes the dialog and shows the success
     * toast once per controller object.
     */
    private void onProgressTick() {
        progressDialog.updateProgress(++progressCount, maxProgress);

        if (progressCount < maxProgress) {
            handler.postDelayed(progressTask, 10);
        } else {
            handler.removeCallbacks(progressTask);
            if (callback != null) {
                callback.onUpdateDone();
            }
            progressDialog.dismiss();
            if (!toastShown) {
                ToastUtils.show(ProjectContext.appContext.getString(R.string.DeviceDetailActivity_toast_21));
                toastShown = true;
            }
        }
    }
    Runnable countdownTask = () -> onCountdownTick();

    private void onCountdownTick() {
        // Each call is one second of waiting. Without push messages the server is polled whenever
        // the count is a multiple of 5 (295, 290, …), unless status "3" has already been seen.
        remainingTicks--;
        if (!listening && remainingTicks % 5 == 0) {
            if (!updateStatusCode.equals("3")) {
                queryUpdateStatus();
            }
        }
        if (!progressActive) {
            handler.removeCallbacks(checkTask);
            handler.removeCallbacks(countdownTask);
            handler.removeMessages(0);
        }

        // Reaching zero means the wait timed out: I9MAX devices are reported finished with the
        // last known version, and other devices get the failure dialog.
        if (remainingTicks > 0 && remainingTicks <= maxProgress) {
            handler.postDelayed(countdownTask, 1000);
        } else {
            //更新失败

            if (DeviceType.isI9MAX(device)) {
                if (callback != null) {
                    callback.onStateChanged(true);
                }

                if (callback != null && !StringUtils.isEmpty(currentVersion)) {
                    // Passes only the text after the last underscore of the stored version.
                    callback.onVersionChanged(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
                }
            } else {
                showUpdateFailed();
            }
        }
        // While updateStatusCode is "3", every tick queries the device version, so finishUpdate
        // runs once that query reports update_status "2".
        if (updateStatusCode.equals("3")) {
            queryDeviceVersion(true);
            if (callback != null) {
                callback.onStateChanged(true);
                callback.onVersionChanged(firmwareName);
            }
        }
    }

    /**
     * Stops both loops, closes the progress dialog and offers cancel or retry, then release
     * detaches from push messages.
     */
    private void showUpdateFailed() {
        handler.removeMessages(0);
        handler.removeCallbacks(checkTask);
        handler.removeCallbacks(countdownTask);
        progressDialog.dismiss();
        progressActive = false;
        //升级失败 1取消 2重试
        DialogManager.getInstance().showMessage(activity, ProjectContext.appContext.getString(R.string.DeviceDetailActivity_toast_20), ProjectContext.appContext.getString(R.string.cancel), ProjectContext.appContext.getString(R.string.retry), Boolean.FALSE, position -> onFailureDialogAction(position));
        release();
    }
    /**
     * Left (cancel) closes the activity when finishMode is "1" and otherwise calls onUpdateDone.
     * Right (retry) registers again for push messages when listening and reopens the dialog, whose
     * confirm choice requests the upgrade again.
     */
    private void onFailureDialogAction(DialogManager.ButtonPosition positon) {
        if (DialogManager.ButtonPosition.LEFT == positon) {
            DialogManager.getInstance().dismissDialog();
            if ("1".equals(finishMode)) {
                activity.finish();
            } else {
                if (callback != null) {
                    callback.onUpdateDone();
                }
            }
        } else {
            if (listening) {
                // release cleared the singleton, so it is restored to this before registering
                // again.
                instance = this;
                BaseContext.instance.registerCallback(this);
            }
            showProgressDialog();
        }
    }


    private void handleUpgradeResponse(ApiResponse response) {
        // dispatchResult turns the raw response into a ResultCode for handleUpgradeResult.
        ControlApi.getInstance().dispatchResult(response, result -> handleUpgradeResult(result));
    }

    private void handleUpgradeResult(ResultCode resultCode) {
        // Success starts both once-per-second loops; failure dismisses the dialog and shows the
        // server's message.
        if (resultCode == ResultCode.SUCCESS) {
            ToastUtils.show(ProjectContext.appContext.getString(R.string.DeviceDetailActivity_toast_19));
            progressDialog.showOperation();
            handler.post(checkTask);
            handler.post(countdownTask);
        } else {
            progressDialog.dismiss();
            ToastUtils.show(resultCode.getMessage());
            progressDialog.hideCloseButton();
        }
    }

    private void queryUpdateStatus() {
        ControlApi.getInstance().queryFirmwareProgress("UpdateStatus", deviceId,
                response -> handleStatusQuery(response));
    }

    private void handleStatusQuery(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleStatusResult(response, result));
    }

    private void handleStatusResult(ApiResponse response, ResultCode resultCode) {
        // Only a successful reply is read; values other than "3" and "2" leave the countdown
        // running.
        if (resultCode == ResultCode.SUCCESS) {
            Map resultMap = response.getResultMap();

            // Also read by onCountdownTick, which stops polling and keeps querying the version
            // while it is "3".
            updateStatusCode = MapUtils.getString(resultMap, "update_status");
            switch(updateStatusCode) {
                case "3":
                    queryDeviceVersion(true);
                    if (callback != null) {
                        callback.onStateChanged(true);
                        callback.onVersionChanged(firmwareName);
                    }
                    break;
                case "2":
                    showUpdateFailed();
                    progressActive = false;
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * @param needCallback 为 true 时在升级完成后结束升级流程
     */
    private void queryDeviceVersion(boolean needCallback) {
        // Asks the server for the device's current version; handleVersionResult decides from the
        // reply whether the upgrade is complete.
        ControlApi.getInstance().checkFirmware("DeviceVersion", deviceId,
                response -> handleDeviceVersionQuery(needCallback, response));
    }

    private void handleDeviceVersionQuery(boolean needCallback, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleVersionResult(response, needCallback, result));
    }

    private void handleVersionResult(ApiResponse response, boolean needCallback, ResultCode resultCode) {
        if (remainingTicks <= maxProgress) {
            if (resultCode == ResultCode.SUCCESS) {
                Map resultMap = response.getResultMap();
                String version = MapUtils.getString(resultMap, "current_version");
                // An empty version leaves the previous currentVersion in place.
                if (!StringUtils.isEmpty(version)) {
                    currentVersion = version;
                }

                updateStatus = MapUtils.getString(resultMap, "update_status");

                // In this reply update_status "2" means the new version is installed: the listener
                // gets the text after the last underscore, and needCallback finishes the update.
                // In the status poll, "2" leads to showUpdateFailed instead. Any other value here
                // reports not done.
                if ("2".equals(updateStatus)) {
                    if (callback != null) {
                        callback.onStateChanged(true);
                        callback.onVersionChanged(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
                    }
                    if (needCallback) {
                        finishUpdate();
                    }

                } else {
                    if (callback != null) {
                        callback.onStateChanged(false);
                    }
                }
            } else {
                ResultCode failCode = ResultCode.FAIL;
            }
        }

    }

    /**
     * Stops the waiting loops, clears the value under deviceId + "UPDATA", lets progressTask run
     * the bar to full, and detaches from push messages.
     */
    private void finishUpdate() {
        handler.removeMessages(0);
        handler.removeCallbacks(checkTask);
        handler.removeCallbacks(countdownTask);
        progressActive = false;
        ProjectContext.security.putString(deviceId + "UPDATA", "");
        handler.post(progressTask);
        release();
    }


    @Override
    public void onMessage(String message) {
        Map map = null;
        try {
            map = JsonUtil.toMap(message);
            // Only SYSTEM_NOTIFY messages count, and only while listening; the nested
            // update_firmware_status map must name this deviceId.
            if ("SYSTEM_NOTIFY".equals(map.get("type")) && listening) {
                map = MapUtils.getMap(map, "update_firmware_status");
                if (!map.isEmpty() && !TextUtils.isEmpty(deviceId) && deviceId.equals(map.get("device_id"))) {
                    // Push status 6 means success and leads to a version query and finish; 3, 4
                    // and 7 mean failure; other codes are ignored.
                    int i = Integer.parseInt((String) map.get("status"));

                    switch (i) {
                        case 6: {
                            queryDeviceVersion(true);
                            if (callback != null) {
                                callback.onStateChanged(true);
                                callback.onVersionChanged(firmwareName);
                            }
                            break;
                        }
                        case 3:
                        case 4:
                        case 7:{
                            showUpdateFailed();
                            progressActive = false;
                        }
                        default:
                            break;
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the screen that started the update to hear about completion and the new
     * version.
     */
    public interface UpdateListener {

        void onUpdateDone();

        void onStateChanged(boolean done);


        void onVersionChanged(String version);
    }

}
