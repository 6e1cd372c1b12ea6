/*
 * Controls a fresh-air unit identified by the CameraInfo passed under "intent_bean". queryStatus
 * reads the power switch, fan mode, manual gear and filter levels, caches them in powerOn,
 * filterProgress and filterPosition, then posts refreshUi to the main thread to redraw. Each user
 * action goes through sendControlCommand, and a successful command triggers a fresh queryStatus,
 * so the screen shows what the device reports rather than what was requested. Status is re-queried
 * on every onResume. The right nav button either deletes a shared device after confirmation or
 * opens its settings screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.ArcProgressView;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

public class WindControlMachineActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener {
    private CommonNavBar navBar;
    private Handler handler;
    private CameraInfo deviceBean;
    private ArcProgressView progressView;
    private TextView tipsText, resetText, highFilterText, powerText;
    private LinearLayout powerLayout;
    private NavView ctrlBar;
    private ImageView powerIcon;
    private DialogManager dialogManager;
    /**
     * Cached device state, written by queryStatus and read by refreshUi and the power button.
     */
    private boolean powerOn = false;
    private int filterProgress = 0;
    /**
     * -1 marks an unknown or invalid gear; refreshUi then leaves every gear unchecked.
     */
    private int filterPosition = 0; //手动档位 --> 0：低档，1：中档，2：高档，3：自动

    //删除设备
    private void deleteDevice() {
        // The loading indicator is dismissed in handleDeleteResult once the server replies.
        showLoading();
        ControlApi.getInstance().deleteShare("delInvite", deviceBean.getCameraId(), "", this::onDeleteResponse);
    }


    private void queryStatus() {
        showLoading();
        // Six keys are requested, but only power_switch, pau_mode, pau_mt and afl_h change the
        // cached state; afl_l and afl_m are only logged.
        String getKeys = ControlCommands.buildGetSimpleFields("power_switch", "pau_mode", "pau_mt", "afl_l", "afl_m", "afl_h");
        ControlApi.getInstance().getDeviceStatus(WindControlMachineActivity.class.getSimpleName(), deviceBean.getCameraId(), getKeys, new ResponseCallback() {

            @Override
            public void onDateReturn(ApiResponse response) {
                ControlApi.getInstance().dispatchResult(response, new FrameConfig.ResultCallback() {
                    @Override
                    public void onResult(FrameConfig.ResultCode resultCode) {
                        dismissLoading();
                        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
                            String power = MapUtils.getString(response.getResultMap(), "power_switch");//电源开关
                            String paiMode = MapUtils.getString(response.getResultMap(), "pau_mode");//风机模式
                            String pauMt = MapUtils.getString(response.getResultMap(), "pau_mt");//手动档位
                            String aflH = MapUtils.getString(response.getResultMap(), "afl_h");//高效过滤进度
                            String aflM = MapUtils.getString(response.getResultMap(), "afl_m");//中效过滤进度
                            String afl_l = MapUtils.getString(response.getResultMap(), "afl_l");//低效过滤进度
                            Logger.info("新风主机power=" + power + ", paiMode=" + paiMode + ", pauMt=" + pauMt + ", aflH=" + aflH + ", aflM=" + aflM + ", aflL=" + afl_l);
                            if (!TextUtils.isEmpty(power)) {
                                // Only the exact string "1" counts as on; any other value, or a
                                // missing one, leaves the unit shown as off.
                                powerOn = power.equals("1") ? true : false;
                            } else {
                                powerOn = false;
                            }
                            if (!TextUtils.isEmpty(aflH)) {
                                // The high-efficiency filter level drives the arc progress and the
                                // replace-filter tip; a missing value shows 0.
                                filterProgress = Integer.parseInt(aflH);
                            } else {
                                filterProgress = 0;
                            }
                            // Both fields must be present even for auto mode. pau_mode "2" means
                            // auto (position 3); otherwise pau_mt 1, 2 or 3 maps to positions 0, 1
                            // or 2, for example pau_mode "1" with pau_mt "3" gives 2, the high
                            // gear.
                            if (!TextUtils.isEmpty(paiMode) && !TextUtils.isEmpty(pauMt)) {
                                if (paiMode.equals("2")) { //自动
                                    filterPosition = 3;
                                } else {
                                    int pauMtInt = Integer.parseInt(pauMt);
                                    switch (pauMtInt) {
                                        case 1:
                                            filterPosition = 0;
                                            break;
                                        case 2:
                                            filterPosition = 1;
                                            break;
                                        case 3:
                                            filterPosition = 2;
                                            break;
                                        default:
                                            filterPosition = -1;
                                            Logger.error(WindControlMachineActivity.class.getSimpleName() + "获取手动档位时错误");
                                            break;
                                    }
                                }
                            } else {
                                filterPosition = -1;
                                Logger.error(WindControlMachineActivity.class.getSimpleName() + "获取模式和手动档位时错误");
                            }
                            // Posting to the main-looper handler keeps the view updates on the UI
                            // thread whatever thread delivers this callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshUi();
                                }
                            });
                        } else {
                            // On failure the cached state is left unchanged and only the error
                            // message is shown.
                            showToast(resultCode.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void onDeleteResponse(ApiResponse response) {
        // dispatchResult turns the raw response into a result code, handled by handleDeleteResult.
        ControlApi.getInstance().dispatchResult(response, this::handleDeleteResult);
    }

    private void handleDeleteResult(FrameConfig.ResultCode resultCode) {
        dismissLoading();
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void onDeleteConfirm(DialogManager.ButtonPosition buttonPosition) {
        // Only the right button, the confirm label, deletes; the left button just closes the
        // dialog.
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            this.deleteDevice();
        }
    }

    /**
     * 发送控制命令
     */
    private void sendControlCommand(String[] keys, String... values) {
        showLoading();
        // keys[i] is paired with values[i], so for example {"pau_mode","pau_mt"} with "1","3" asks
        // for manual mode at gear 3.
        String params = ControlCommands.buildFromStringPairs(keys, values);
        ControlApi.getInstance().sendData(WindControlMachineActivity.class.getSimpleName(), deviceBean.getCameraId(), params, new ResponseCallback() {
            @Override
            public void onDateReturn(ApiResponse response) {
                ControlApi.getInstance().dispatchResult(response, new FrameConfig.ResultCallback() {
                    @Override
                    public void onResult(FrameConfig.ResultCode resultCode) {
                        dismissLoading();
                        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
                            // A successful command is followed by a status read rather than a
                            // local update, so the UI follows the device's confirmed state.
                            queryStatus();
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void refreshUi() {
        // While on, the button offers "close" and the gear bar is enabled; while off, it offers
        // "open" and the gear bar is disabled.
        if (powerOn) {
            powerText.setText(getString(R.string.global_close));
            powerIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_close_h));
            ctrlBar.setEnabled(true);
        } else {
            powerText.setText(getString(R.string.global_open));
            powerIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_close_n));
            ctrlBar.setEnabled(false);
        }
        progressView.setProgress(filterProgress);
        // At 10 or below the replace-filter tip shows, for example afl_h "8" shows it and "11"
        // hides it; INVISIBLE keeps the tip's space in the layout.
        if (filterProgress <= 10) {
            tipsText.setVisibility(View.VISIBLE); //显示高效过滤进度是否需要更换过滤网
        } else {
            tipsText.setVisibility(View.INVISIBLE);
        }
        // Clears every gear before checking the current one, so at most one gear appears selected.
        ctrlBar.setCheckAll(false);
        if (filterPosition != -1) {
            ctrlBar.setCheck(filterPosition, true);
        }
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition direction) {
        if (direction == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (direction == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) {
                return;
            }
            // A share value of "1" puts a delete button in the right slot, which asks for
            // confirmation before removing the share; otherwise the same slot opens the device
            // settings screen with this device.
            if ("1".equals(deviceBean.getShare())) {
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_text),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, this::onDeleteConfirm);
            } else {
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivity(intent);
            }

        }
    }

    @Override
    protected void initData() {
        //设置字体大小
        progressView.setDefaultTextSize(40f);
        // Draws the initial field values (off, progress 0, low gear checked) until a status reply
        // replaces them.
        refreshUi();
    }

    @Override
    protected void initView() {
        // deviceBean must be read before the nav bar setup below, which uses its share flag and
        // name.
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        dialogManager = DialogManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Falls back to the default screen title when the device has no name.
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back_white, deviceBean.getIsShare() ? R.drawable.select_btn_nav_delete_white : R.drawable.selector_setting_opera_white,
                TextUtils.isEmpty(deviceBean.getCameraName()) ? getString(R.string.wind_control_machine_title) : deviceBean.getCameraName());
        navBar.setTitleColor(R.color.default_TextColor_White);
        navBar.setBG(R.color.color_82bcf6);
        navBar.setOnNavBarClick(this);
        progressView = (ArcProgressView) viewHelper.getView(R.id.arc_progress);
        tipsText = (TextView) viewHelper.getView(R.id.wind_tips_text);
        resetText = (TextView) viewHelper.getView(R.id.tv_reset);
        highFilterText = (TextView) viewHelper.getView(R.id.tv_high_filter);
        powerLayout = (LinearLayout) viewHelper.getView(R.id.ll_power);
        powerIcon = (ImageView) viewHelper.getView(R.id.iv_power);
        powerText = (TextView) viewHelper.getView(R.id.tv_power);
        ctrlBar = (NavView) viewHelper.getView(R.id.device_info_ctrl_bar);
        resetText.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        ctrlBar.setOnCheckedChangeListener(new NavView.NavCheckListener() {
            @Override
            public void onItemCheckChanged(int position, boolean isChecked) {
                Logger.info("点选状态：position=" + position + ", isChecked=" + isChecked);
                if (!isChecked) {
                    // Unchecking a gear sends the same command as choosing the low gear: manual
                    // mode at gear 1.
                    sendControlCommand(new String[]{"pau_mode", "pau_mt"}, "1", "1");
                } else {
                    switch (position) {
                        case 0:
                            sendControlCommand(new String[]{"pau_mode", "pau_mt"}, "1", "1"); //手动模式下的0档(低档)
                            break;
                        case 1:
                            sendControlCommand(new String[]{"pau_mode", "pau_mt"}, "1", "2"); //手动模式下的1档(中档)
                            break;
                        case 2:
                            sendControlCommand(new String[]{"pau_mode", "pau_mt"}, "1", "3"); //手动模式下的2档(高档)
                            break;
                        case 3:
                            // Auto mode sends only pau_mode, so the stored manual gear on the
                            // device is left as it was.
                            sendControlCommand(new String[]{"pau_mode"}, "2"); //新风主机的自动模式
                            break;
                    }
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wind_control_machine;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.color_82bcf6);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reset) {
            // Closes any dialog still open before showing the reset confirmation.
            dialogManager.dismissDialog();
            dialogManager.showStyledMessage(this, getString(R.string.global_hint), getString(R.string.wind_control_machine_reset_hint), getString(R.string.global_cancel),
                    getString(R.string.global_reset), true, new DialogManager.ClickListener() {
                        @Override
                        public void onButtonClick(DialogManager.ButtonPosition position) {
                            if (position == DialogManager.ButtonPosition.LEFT) {
                                dialogManager.dismissDialog();
                            } else if (position == DialogManager.ButtonPosition.RIGHT) {
                                dialogManager.dismissDialog();
                                // Resets the filter through the reset_afl key with the value "3";
                                // the status read that follows shows the new filter level.
                                sendControlCommand(new String[]{"reset_afl"}, "3"); //重置滤网
                            }
                        }
                    });
        } else if (v.getId() == R.id.ll_power) {
            // Sends the opposite of the cached state, so the toggle depends on the last successful
            // status read.
            if (powerOn) {
                sendControlCommand(new String[]{"power_switch"}, "0"); //开关新风主机(关)
            } else {
                sendControlCommand(new String[]{"power_switch"}, "1"); //开关新风主机(开)
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is read again each time the screen returns to the foreground, for example after
        // the settings screen closes.
        queryStatus();
    }

}
