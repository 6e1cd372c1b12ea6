/*
 * Shows the live state of one radar sensor and lets the user switch its detection scene.
 * initParams reads the CameraInfo from the "intent_bean" extra, and initView uses it to pick the
 * title and hide panels for offline, shared or shared-home cases. initData asks the device for its
 * current scene and loads today's records page by page, inserting a header row wherever the date
 * changes. While the activity is started and the device is online it listens for pushed messages,
 * and onMessage sends matching state maps to updateRadarState on the UI thread. updateRadarState
 * passes each value to updaters that share the same person-state text and icon, while a 7-second
 * dropping window keeps fall text on screen.
 */
package com.welnetra.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.FallRecordAdapter;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.dialog.IosFunctionsDialog;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RadarSensorActivity extends BaseActivity implements NotifyService.MessageListener {
    /**
     * Passed as the request tag to every ControlApi call and to the list config.
     */
    private final String TAG = RadarSensorActivity.class.getSimpleName();
    private DeviceType deviceType;
    private List<IosFunctionsDialog.FunctionItem> sceneItems;
    private IosFunctionsDialog sceneDialog;
    private UniversalRVWithPullToRefresh todayLogList;
    private FallRecordAdapter messageAdapter;
    private CameraInfo deviceInfo;
    private LinearLayout dropWarningLayout;
    /**
     * Created once in initData; the same instance is posted each time the fall banner is shown.
     */
    private Runnable hideWarningRunnable;

    /**
     * Runs for 7 s after the latest fall or possible-fall code; only onFinish does work, by ending
     * the dropping window.
     */
    private CountDownTimer dropTimer;
    private ProgressBar activeProgress;
    /**
     * Set to true by body code 4 or 5 and cleared when dropTimer finishes; while it is true,
     * updateBodyState skips codes 0, 2 and 3 so the fall text stays visible.
     */
    private boolean dropping = false;

    private Handler handler;
    private ImageView activeIcon;
    //环境状态
    private int envState = 0;
    //活动状态 0 -- 无或静止， 1 -- 微动， 2 -- 步行， 3 -- 跑
    private int moveLevel = 0;
    //活动状态进度值
    private int activeValue = -1;
    //上一次人体状态结果
    private int lastManState = -1;

    @Override
    protected void initData() {
        // The no-argument Handler binds to the Looper of the thread running initData, so
        // hideWarningRunnable is delivered there.
        handler = new Handler();
        hideWarningRunnable = () -> hideDropWarning();

        // 1000 * 7 = 7000 ms in total with a 1000 ms tick; onTick does nothing.
        dropTimer = new CountDownTimer(1000 * 7, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dropping = false;
            }
        };

        // Both of these read deviceInfo, which initParams sets.
        initScenes();
        initLogList();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void initView() {
        // deviceInfo is null when the intent carried no "intent_bean" extra.
        if (deviceInfo == null) {
            finish();
        }

        // deviceType picks the title here, and later decides which updaters run and how the
        // environment panel is worded.
        deviceType = deviceInfo.getDeviceOrChildType();
        dropWarningLayout = (LinearLayout) viewHelper.getView(R.id.ll_drop_warning);
        activeIcon = (ImageView) viewHelper.getView(R.id.iv_active_icon);
        activeProgress = (ProgressBar) viewHelper.getView(R.id.pb_active);
        // The first icon matches moveLevel's start value of 0, so updateActivityState reloads the
        // icon only when the level moves away from 0.
        Glide.with(RadarSensorActivity.this).load(R.drawable.radar_icon_man_motionless_off).into(activeIcon);
        viewHelper.setOnClickListener(R.id.rl_health, this);
        viewHelper.setOnClickListener(R.id.rl_scene, this);
        viewHelper.setOnClickListener(R.id.rl_log_more, this);
        todayLogList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.rv_today_log);

        String title;
        // Each type gets its own default title; RF01 also hides the scene row. A non-empty camera
        // name replaces whichever title was chosen.
        switch (deviceType) {
            case RHE:
                title = getString(R.string.radar_people_exist);
                break;
            case RF01:
                title = getString(R.string.radar_fall_alert);
                viewHelper.setVisible(R.id.rl_scene, false);
                break;
            case RB01:
                title = getString(R.string.radar_sleep);
                break;
            default:
                title = getString(R.string.radar_sensor);
                break;
        }
        title = TextUtils.isEmpty(deviceInfo.getCameraName()) ? title : deviceInfo.getCameraName();
        viewHelper.setImageDrawable(R.id.iv_device_image, getResources().getDrawable(R.drawable.pro_pic_radar, null));

        // Breath text starts at 0 until a pushed radar_breath value arrives.
        viewHelper.setText(R.id.tv_breath_time, getString(R.string.radar_breath_time, 0));

        // Only the string "1" counts as online; any other value, null included, shows the status
        // text and hides the live panels and the scene row.
        if ("1".equals(deviceInfo.getOnline())) {
            viewHelper.setVisible(R.id.iv_device_image, true);
            viewHelper.setVisible(R.id.tv_device_status, false);
            viewHelper.setVisible(R.id.ll_env_man, true);
        } else {
            viewHelper.setVisible(R.id.iv_device_image, false);
            viewHelper.setVisible(R.id.tv_device_status, true);
            viewHelper.setVisible(R.id.ll_env_man, false);
            viewHelper.setVisible(R.id.rl_scene, false);
            viewHelper.setVisible(R.id.ll_breath, false);
        }

        CommonNavBar view = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Shared devices get a nav bar with "" as the right item, and their live panels and scene
        // row are hidden whether or not they are online.
        if (deviceInfo.getIsShare()) {
            view.setDefaultIcon(R.drawable.select_btn_nav_back, "", title);
            viewHelper.setVisible(R.id.ll_env_man, false);
            viewHelper.setVisible(R.id.rl_scene, false);
            viewHelper.setVisible(R.id.ll_breath, false);
        } else {

            view.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, title);
        }

        // A shared home hides the live panels but leaves the scene row alone.
        if (AccountManager.getInstance().isShareHome()) {
            viewHelper.setVisible(R.id.ll_env_man, false);
            viewHelper.setVisible(R.id.ll_breath, false);
        }
        view.setBG(R.color.windows_bg);
        view.setOnNavBarClick(position -> onNavBarClick(position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radar_sensor;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        // initView, onStart, onStop and the request builders all dereference this value.
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_health) {
            Intent intent = new Intent(this, RadarSensorStatisticActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_scene) {
            // The existing dialog is hidden and given sceneItems again, so highlight changes made
            // by the scene callbacks show when it reopens.
            if (sceneDialog != null) {
                sceneDialog.hide();
                sceneDialog.setItems(sceneItems);
            } else {
                sceneDialog = new IosFunctionsDialog(this, sceneItems, new IosFunctionsDialog.FunctionSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // The dialog position is sent as the radar_scenes value, so the order of
                        // sceneItems must match the device's scene codes.
                        Map map = new ArrayMap();
                        map.put("radar_scenes", position);
                        try {
                            // The reply goes to onSceneSetResponse, which moves the highlight only
                            // on success.
                            ControlApi.getInstance().sendData(TAG, deviceInfo.getDeviceOrChildId(), JsonUtil.toJson(map), apiResponse -> onSceneSetResponse(position, apiResponse));
                        } catch (Exception e) {
                            // A failure to build or send the request is only printed; no highlight
                            // changes.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            sceneDialog.show();
        } else if (v.getId() == R.id.rl_log_more) {
            Intent intent = new Intent(this, LogRecordActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            startActivity(intent);
        }
    }

    /**
     * A missing key becomes -1, which every updater treats as "no update". Present values are
     * unboxed with an int cast, so they must be Integer objects.
     */
    private void updateRadarState(Map data) {
        int breath = data.get("radar_breath") == null ? -1 : (int) data.get("radar_breath");
        // Breath is always passed on; updateBreathState ignores -1.
        updateBreathState(breath);
        int activity = data.get("radar_body_value") == null ? -1 : (int) data.get("radar_body_value");
        // Activity goes first because, for non-RB01 types, it calls updateBodyState with a derived
        // code. A fall code in the same message is then applied afterwards and wins.
        updateActivityState(activity);
        int body = data.get("radar_body_check") == null ? -1 : (int) data.get("radar_body_check");
        // Only the fall codes 4 and 5 are taken from radar_body_check; other person states come
        // from the activity value.
        if (body == 4 || body == 5) {
            updateBodyState(body);
        }
        int bed = data.get("radar_bed_check") == null ? -1 : (int) data.get("radar_bed_check");
        // The bed, near/far and sleep updaters run only for RB01, in this order. The last one with
        // a value other than -1 sets the text; for example, bed=1 with sleep=2 ends on the
        // deep-sleep string.
        if (deviceType == DeviceType.RB01) {
            updateBedState(bed);
        }
        int nearFar = data.get("radar_near_far") == null ? -1 : (int) data.get("radar_near_far");
        if (deviceType == DeviceType.RB01) {
            updateNearFarState(nearFar);
        }
        int sleep = data.get("radar_sleep_check") == null ? -1 : (int) data.get("radar_sleep_check");
        if (deviceType == DeviceType.RB01) {
            updateSleepState(sleep);
        }
    }

    private void updateSleepState(int sleep) {
        // Codes 0, 1 and 2 map to the awake, l_sleep and d_sleep strings; any other value leaves
        // the views unchanged.
        if (sleep != -1) {
            if (sleep == 0) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_awake));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_on));
            } else if (sleep == 1) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_l_sleep));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_on));
            } else if (sleep == 2) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_d_sleep));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_on));
            }
        }
    }

    private void updateNearFarState(int nearFar) {
        // 0 shows the grey no-person state; 1 and 2 show near or far with the walking icon.
        if (nearFar != -1) {
            if (nearFar == 0) {
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_333333));
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_no));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_off));
            } else if (nearFar == 1) {
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_near));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_walk_on));
            } else if (nearFar == 2) {
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_far));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_walk_on));
            }
        }
    }

    private void updateBedState(int bed) {
        // 1 shows the go-bed string and 0 the leave-bed string; other values change nothing.
        if (bed != -1) {
            if (bed == 1) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_go_bed));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_walk_on));
            } else if (bed == 0) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_leave_bed));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_walk_on));
            }
        }
    }

    private void updateBodyState(int body) {
        // Codes 0, 2 and 3 return early when they equal lastManState. Codes 4 and 5 always pass,
        // so each repeated fall push restarts the timer.
        if (body != 4 && body != 5) {
            if (lastManState == body) {
                return;
            }
        }

        // RB01 gets all its person text from the bed, near/far and sleep updaters, so this method
        // does nothing for it.
        if (deviceType != DeviceType.RB01) {
            if (body == 0 && !dropping) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_no));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_333333));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_off));
            } else if (body == 2 && !dropping) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_active));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_walk_on));
            } else if (body == 3 && !dropping) {
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_still));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_on));
            } else if (body == 4) {
                // cancel before start makes the 7 s window count from the most recent fall code.
                dropping = true;
                dropTimer.cancel();
                dropTimer.start();
                // The banner is shown only if it is hidden and then hidden again after 3000 ms,
                // while the fall text stays until an ordinary code arrives after the window ends.
                if (dropWarningLayout.getVisibility() == View.GONE) {
                    dropWarningLayout.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideWarningRunnable, 3000);
                }
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_drop));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_fb2a2d));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_on));
            } else if (body == 5) {
                // A possible fall restarts the same window but shows no banner.
                dropping = true;
                dropTimer.cancel();
                dropTimer.start();
                viewHelper.setText(R.id.tv_man_state, getString(R.string.radar_state_drop_maybe));
                viewHelper.setTextColor(R.id.tv_man_state, getColor(R.color.color_2ECC71));
                viewHelper.setImageDrawable(R.id.iv_man_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_man_motionless_on));
            }

            // While dropping, only 4 and 5 are recorded, so skipped codes do not block a redraw
            // later. Example: lastManState is 4, code 2 arrives during the window and is skipped;
            // after 7 s the next 2 differs from 4 and is drawn.
            if (!dropping) {
                lastManState = body;
            } else {
                if (body == 4 || body == 5) {
                    lastManState = body;
                }
            }
        }
    }

    private void updateActivityState(int activity) {
        int moveResult;
        int envResult;
        // -1 (key absent) and an unchanged value both return early, so only a change redraws
        // anything.
        if (activity == -1) {
            return;
        }

        if (activity == activeValue) {
            return;
        }

        activeValue = activity;
        // Animated progress needs API 24 (N); older versions set the value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activeProgress.setProgress(activity, true);
        } else {
            activeProgress.setProgress(activity);
        }

        // Bands: 1–5 is still (move 0, env 1), 6–20 micro-activity (1, 2), 21–60 walking (2, 2),
        // 61 and up running (3, 2). Example: 35 gives the walk strings with moveResult 2 and
        // envResult 2.
        if (activity != 0) {
            viewHelper.setVisible(R.id.rl_active, true);
            //有人静止
            if (1 <= activity && activity <= 5) {
                viewHelper.setText(R.id.tv_active_state, getString(R.string.radar_state_still));
                viewHelper.setText(R.id.tv_active_des, getString(R.string.radar_state_still_tip));
                moveResult = 0;
                envResult = 1;
                //有人微动
            } else if (6 <= activity && activity <= 20) {
                viewHelper.setText(R.id.tv_active_state, getString(R.string.radar_state_micro_active));
                viewHelper.setText(R.id.tv_active_des, getString(R.string.radar_state_micro_active_tip));
                moveResult = 1;
                envResult = 2;
                //有人走动
            } else if (21 <= activity && activity <= 60) {
                viewHelper.setText(R.id.tv_active_state, getString(R.string.radar_state_walk));
                viewHelper.setText(R.id.tv_active_des, getString(R.string.radar_state_walk_tip));
                moveResult = 2;
                envResult = 2;
                //有人跑
            } else if (61 <= activity) {
                viewHelper.setText(R.id.tv_active_state, getString(R.string.radar_state_run));
                viewHelper.setText(R.id.tv_active_des, getString(R.string.radar_state_run_tip));
                moveResult = 3;
                envResult = 2;
            } else {
                // Reached only for negative values other than -1; no strings change, but the
                // environment counts as active.
                moveResult = 0;
                envResult = 2;
            }
        } else {
            //无人静止
            viewHelper.setText(R.id.tv_active_state, getString(R.string.radar_state_still));
            viewHelper.setText(R.id.tv_active_des, getString(R.string.radar_state_still_tip));
            // A value of 0 means nobody is present, so the activity panel is hidden.
            viewHelper.setVisible(R.id.rl_active, false);
            moveResult = 0;
            envResult = 0;
        }

        // The environment views change only when the class changes; envState starts at 0, so a
        // first value of 0 leaves them as they were.
        if (envState != envResult) {
            envState = envResult;
            if (envResult == 0) {
                viewHelper.setText(R.id.tv_env_state, getString(R.string.radar_state_nobody));
                viewHelper.setTextColor(R.id.tv_env_state, getColor(R.color.color_333333));
                viewHelper.setImageDrawable(R.id.iv_env_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_envir_off));
            } else {
                viewHelper.setTextColor(R.id.tv_env_state, getColor(R.color.color_1ea3ff));
                viewHelper.setImageDrawable(R.id.iv_env_state, ContextCompat.getDrawable(this, R.drawable.radar_icon_envir_on));
                // Non-RB01 types show a single "somebody" string; RB01 tells still (1) from active
                // (2).
                if (deviceType != DeviceType.RB01) {
                    viewHelper.setText(R.id.tv_env_state, getString(R.string.radar_state_somebody));
                } else {
                    if (envResult == 1) {
                        viewHelper.setText(R.id.tv_env_state, getString(R.string.radar_state_still));
                    } else if (envResult == 2) {
                        viewHelper.setText(R.id.tv_env_state, getString(R.string.radar_state_active));
                    }
                }
            }
        }

        // The icon is reloaded only when the movement level changes, which avoids restarting
        // Glide's load on every reading.
        if (moveLevel != moveResult) {
            moveLevel = moveResult;
            if (moveResult == 0) {
                Glide.with(this).load(R.drawable.radar_icon_man_motionless_off).into(activeIcon);
            } else if (moveResult == 1) {
                Glide.with(this).load(R.drawable.move).into(activeIcon);
            } else if (moveResult == 2) {
                Glide.with(this).load(R.drawable.walk).into(activeIcon);
            } else if (moveResult == 3) {
                Glide.with(this).load(R.drawable.run).into(activeIcon);
            }
        }

        // For non-RB01 types the environment class becomes a body code: 0→0, 1→3, 2→2.
        // updateBodyState then removes repeats and respects the dropping window.
        if (deviceType != DeviceType.RB01) {
            if (envResult == 0) {
                updateBodyState(0); // 无人
            } else if (envResult == 1) {
                updateBodyState(3); // 有人静止
            } else if (envResult == 2) {
                updateBodyState(2); // 有人活动
            }
        }
    }

    private void updateBreathState(int breath) {
        // -1 is ignored. 0 is drawn grey and any other value blue; the number is placed into the
        // radar_breath_time format.
        if (breath != -1) {
            if (breath == 0) {
                viewHelper.setTextColor(R.id.tv_breath_time, getColor(R.color.color_333333));
            } else {
                viewHelper.setTextColor(R.id.tv_breath_time, getColor(R.color.color_1ea3ff));
            }
            viewHelper.setText(R.id.tv_breath_time, getString(R.string.radar_breath_time, breath));
        }
    }

    private void hideDropWarning() {
        // Does nothing if the layout is missing or already hidden, so extra posts are harmless.
        if (dropWarningLayout != null && dropWarningLayout.getVisibility() == View.VISIBLE) {
            dropWarningLayout.setVisibility(View.GONE);
        }
    }

    private void initScenes() {
        int selectColor = getColor(R.color.color_1ea3ff);
        int normalColor = getColor(R.color.color_333333);
        // Seven items in a fixed order; an item's index is the value sent and read as
        // radar_scenes. The first is highlighted until the device reports its scene.
        sceneItems = new ArrayList<>();
        sceneItems.add(new IosFunctionsDialog.FunctionItem(this.getString(R.string.radar_scene_default), true, selectColor, normalColor));
        sceneItems.add(new IosFunctionsDialog.FunctionItem(this.getString(R.string.radar_scene_area_detect), false, selectColor, normalColor));
        sceneItems.add(new IosFunctionsDialog.FunctionItem(this.getString(R.string.radar_scene_toilet), false, selectColor, normalColor));
        sceneItems.add(new IosFunctionsDialog.FunctionItem(this.getString(R.string.radar_scene_bedroom), false, selectColor, normalColor));
        sceneItems.add(new IosFunctionsDialog.FunctionItem(this.getString(R.string.radar_scene_living_room), false, selectColor, normalColor));
        sceneItems.add(new IosFunctionsDialog.FunctionItem(this.getString(R.string.radar_scene_office), false, selectColor, normalColor));
        sceneItems.add(new IosFunctionsDialog.FunctionItem(this.getString(R.string.radar_scene_hotel), false, selectColor, normalColor));

        //设置，0—默认场景, 1--探测区, 2—厕所，3—卧室, 4—客厅，5—办公室 radar_scenes
        String params = ControlCommands.buildOptionalSubdevGdc("", new String[]{"radar_scenes"});
        // The reply goes to onScenesLoaded, then dispatchResult, then showCurrentScene.
        ControlApi.getInstance().getDeviceStatus(TAG, deviceInfo.getDeviceOrChildId(), params, apiResponse -> onScenesLoaded(apiResponse));
    }

    private void onScenesLoaded(ApiResponse apiResponse) {
        // dispatchResult gives the lambda a ResultCode; the raw response is captured as well so
        // the data map can be read.
        ControlApi.getInstance().dispatchResult(apiResponse, result -> showCurrentScene(apiResponse, result));
    }

    private void showCurrentScene(ApiResponse apiResponse, ResultCode result) {
        // A failed query changes nothing and shows no toast, so the default highlight remains.
        if (result == ResultCode.SUCCESS) {
            Map map = MapUtils.getMap(apiResponse.getResultMap(), "data");
            // All highlights are cleared before one is set, so exactly one stays on. The value
            // must be an Integer from 0 to 6, or get(index) throws.
            if (map.get("radar_scenes") != null) {
                for (IosFunctionsDialog.FunctionItem item : sceneItems) {
                    item.setHighlighted(false);
                }
                int index = (int) map.get("radar_scenes");
                sceneItems.get(index).setHighlighted(true);
                viewHelper.setText(R.id.tv_default_scene, sceneItems.get(index).getTitle());
            }
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Returns without opening settings when TimeUtil.isFastClick() reports true.
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            // Opened for a result with request code 100.
            startActivityForResult(intent, 100);
        }
    }

    private void onSceneSetResponse(int position, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, result -> handleSceneResult(position, result));
    }

    private void handleSceneResult(int position, ResultCode result) {
        // On success this mirrors showCurrentScene; the dialog shows the new highlight the next
        // time it opens, through setItems in onClick.
        if (result == ResultCode.SUCCESS) {
            for (IosFunctionsDialog.FunctionItem item : sceneItems) {
                item.setHighlighted(false);
            }
            sceneItems.get(position).setHighlighted(true);
            viewHelper.setText(R.id.tv_default_scene, sceneItems.get(position).getTitle());
        } else {
            // On failure the highlight stays on the previous scene and the result message is
            // shown.
            showToast(result.getMessage());
        }
    }

    private void initLogList() {
        // Custom-data mode: rows are built in onTodayLogLoaded, not by the list itself.
        todayLogList.setISFirstDeal(false);
        todayLogList.isCustomData(true);
        messageAdapter = new FallRecordAdapter(this, deviceType, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int indexItem) {
                // Type 1 uses the header layout and any other type the record layout.
                return 1 == indexItem ? R.layout.rv_radar_msg_header_view : R.layout.rv_radar_msg_item_view;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                // Every row must carry "mIsHead" as a numeric string, or parseInt throws;
                // onTodayLogLoaded sets it on each row it adds.
                return Integer.parseInt((String) item.get("mIsHead"));
            }
        });
        // Closed in onTodayLogLoaded, or in onPause if the activity leaves first.
        showLoading();
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().recordRequest);
        // Asks for the camera's records from the timestamp of today's date at 00:00:00, so only
        // records since midnight come back.
        listConfig.setParams(ControlApi.getInstance().buildStartTimeParams(deviceInfo.getCameraId(), String.valueOf(DateUtils.toTimestamp(DateUtils.getToday() + " 00:00:00"))));

        listConfig.setDataKey("data");
        listConfig.setTag(TAG);
        // The list pages with the "page" key, and each reply's rows are read from "data".
        listConfig.setPageKey("page");
        listConfig.setAutoLoad(true);
        listConfig.setResultListener(apiResponse -> onTodayLogResponse(apiResponse));
        todayLogList.loadData(listConfig, messageAdapter);
    }

    private void onTodayLogResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, result -> onTodayLogLoaded(apiResponse, result));
    }

    // "mIsHead": "1" marks a date header row, "2" a record row
    private void onTodayLogLoaded(ApiResponse apiResponse, ResultCode result) {
        // Runs for every page reply, success or not.
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            List<Map<String, Object>> sourceList, list;
            sourceList = MapUtils.getList(apiResponse.getResultMap(), "data");
            // An empty page returns before clearData, so rows already shown stay in place.
            if(sourceList.isEmpty()){
                return;
            }
            list = new ArrayList<>();
            for (int i = 0; i < sourceList.size(); i++) {
                Map<String, Object> msgItem = sourceList.get(i);
                // Each record map is tagged as a row in place, in the map taken from the response.
                msgItem.put("mIsHead", "2");
                // The first record of page 1 clears the adapter and always gets a header with its
                // own create_time.
                if (1 == todayLogList.getPage() && 0 == i) {
                    messageAdapter.clearData();
                    Map<String, Object> itemHead1 = new HashMap<>();
                    itemHead1.put("create_time", sourceList.get(i).get("create_time"));
                    itemHead1.put("mIsHead", "1");
                    list.add(itemHead1);
                } else {
                    Map<String, Object> firstItem;
                    // On later pages the first record is compared with the last row already in the
                    // adapter. That row may be a header or a record, and both carry create_time.
                    if (i == 0) {
                        firstItem = messageAdapter.getData().get(messageAdapter.getData().size() - 1);
                        String firstCreateTimeDate = DateUtils.format((String) msgItem.get("create_time"), "yyyy-MM-dd");
                        String lastCreateTimeDate = DateUtils.format((String) firstItem.get("create_time"), "yyyy-MM-dd");
                        // A header goes in only when the yyyy-MM-dd parts differ. For example, if
                        // the earlier row is on one day and this record on the next, a header with
                        // this record's create_time is added before it.
                        if (!firstCreateTimeDate.equals(lastCreateTimeDate)) {
                            Map<String, Object> itemHead = new HashMap<>();
                            itemHead.put("create_time", msgItem.get("create_time"));
                            itemHead.put("mIsHead", "1");
                            list.add(itemHead);
                        }
                    } else {
                        // Inside a page, each record is compared with the record before it in the
                        // same response.
                        Map<String, Object> lastItem = sourceList.get(i - 1);
                        String lastCreateTimeDate = DateUtils.format((String) msgItem.get("create_time"), "yyyy-MM-dd");
                        String firstCreateTimeDate = DateUtils.format((String) lastItem.get("create_time"), "yyyy-MM-dd");
                        if (!lastCreateTimeDate.equals(firstCreateTimeDate)) {
                            Map<String, Object> itemHead = new HashMap<>();
                            itemHead.put("create_time", sourceList.get(i).get("create_time"));
                            itemHead.put("mIsHead", "1");
                            list.add(itemHead);
                        }
                    }
                }
                list.add(msgItem);
            }
            // New rows are appended; on page 1 the earlier clearData makes this a full
            // replacement.
            messageAdapter.addData(list);
        } else {
            showToast(result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the activity.
        if (sceneDialog != null) {
            sceneDialog.dismiss();
        }
        // Cancelling the timer stops onFinish from running after destroy; setting it to null marks
        // it as released.
        if (dropTimer != null) {
            dropTimer.cancel();
            dropTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only online devices register. onStop makes the same check, and deviceInfo is not
        // reassigned here, so every register is matched by an unregister.
        if ("1".equals(deviceInfo.getOnline())) {
            BaseContext.instance.registerCallback(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ("1".equals(deviceInfo.getOnline())) {
            BaseContext.instance.unregisterCallback(this);
        }
    }

    @Override
    public void onMessage(String message) {
        // runOnUiThread below moves view work onto the UI thread, whichever thread delivers the
        // message.
        if (message == null) {
            return;
        }

        try {
            Map map = JsonUtil.toMap(message);
            // A missing device_id becomes "", which is then compared with this device's id.
            String deviceId = map.get("device_id") == null ? "" : (String) map.get("device_id");
            if (deviceId == null || !deviceId.equals(deviceInfo.getDeviceOrChildId())) {
                return;
            }
            Map data = MapUtils.getMap(map, "data");
            // The message is passed on only if at least one of these five keys is present;
            // radar_breath alone does not trigger an update.
            if (data.get("radar_body_check") != null || data.get("radar_body_value") != null || data.get("radar_bed_check") != null || data.get("radar_near_far") != null || data.get("radar_sleep_check") != null) {
                runOnUiThread(() -> updateRadarState(data));
            }
        } catch (JSONException e) {
            // Text that fails to parse as JSON is printed and the message is dropped.
            e.printStackTrace();
        }
    }
}
