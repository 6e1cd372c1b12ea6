/*
 * Shows and controls a ventilation device: it reads the device's power state, fan mode and three
 * filter levels, and sends commands back for power, mode and filter resets. The layout is wired
 * once in initView, with the low and mid filter panels as included sub-layouts and the high filter
 * as an arc. loadStatus is the single place that redraws state from the device, and it runs on
 * every resume. Mode and power commands schedule a reload shortly after they succeed, while a
 * filter reset updates its own panel directly with no reload. The device record arrives in the
 * launch intent and must be set before the views are wired.
 */
package com.welnetra.common.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.norbenia.projectframe.FrameConfig.ResultCode
import com.norbenia.projectframe.util.MapUtils
import com.warkiz.widget.IndicatorSeekBar
import com.welnetra.common.R
import com.welnetra.common.bean.CameraInfo
import com.welnetra.common.bean.DeviceType
import com.welnetra.common.control.ControlApi
import com.welnetra.common.control.ControlCommands
import com.welnetra.common.util.DialogManager
import com.welnetra.common.widget.ArcProgressView
import com.welnetra.common.widget.CommonNavBar
import com.welnetra.common.widget.NavView

/**
 * Acts as the listener for the mode bar (through onItemCheckChanged) and for the high-filter reset
 * and power buttons (through onClick).
 */
class WindMachineActivity : BaseActivity(), NavView.NavCheckListener {

    /**
     * Last power state read from the device, 1 for on; it starts at 0, so a power tap before the
     * first load sends 1.
     */
    private var powerSwitch = 0
    /**
     * Device record from the launch intent; its cameraId addresses every request and its online
     * and isShare values gate the controls.
     */
    private lateinit var camera: CameraInfo
    private lateinit var maxArcProgress: ArcProgressView
    private lateinit var midNumText: TextView
    private lateinit var lowNumText: TextView
    private lateinit var midChangeText: TextView
    private lateinit var lowChangeText: TextView
    private lateinit var lowNameText: TextView
    private lateinit var midNameText: TextView
    private lateinit var midSeekBar: IndicatorSeekBar
    private lateinit var lowSeekBar: IndicatorSeekBar
    /**
     * Used only to delay refreshRunnable after a successful mode or power command.
     */
    private val handler = Handler()
    private val refreshRunnable = Runnable { loadStatus() }

    // Reads an integer field from a result map
    val intValueExtractor: (Map<String, Any>, String) -> Int = IntResultReader

    /**
     * Removes a shared device. On success it returns RESULT_OK to the caller and closes; on
     * failure it shows the result message and stays open.
     */
    private fun deleteCamera() {
        showLoading()
        ControlApi.getInstance()
            .deleteShare("delInvite", camera.cameraId, "") { response ->
                ControlApi.getInstance().dispatchResult(response) { type ->
                    DialogManager.getInstance().dismissDialog()
                    if (type == ResultCode.SUCCESS) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        showToast(type.message)
                    }
                }
            }
    }

    /**
     * Fetches the device's simple fields and redraws the whole control surface from them.
     */
    private fun loadStatus() {
        val command = ControlCommands.buildActionJson("GET_SIMPLE_FIELD")
        showLoading()
        ControlApi.getInstance()
            .getDeviceStatus("HomeAdapter", camera.cameraId, command) { response ->
                ControlApi.getInstance().dispatchResult(response) { type ->
                    dismissLoading()
                    if (type == ResultCode.SUCCESS) {
                        // The device reports power_switch 1 for on; any other value is treated as
                        // off by the branches below.
                        powerSwitch = intValueExtractor(response.resultMap, "power_switch")
                        // A missing or empty af_mode becomes 0, which matches none of modes 1 to
                        // 4, so no mode is highlighted. A present value that is not a number makes
                        // toInt throw.
                        val afMode = if (MapUtils.getString(response.resultMap, "af_mode").isNullOrEmpty()) {
                            0
                        } else {
                            MapUtils.getString(response.resultMap, "af_mode").toInt()
                        }
                        // The same empty-to-0 rule applies to each filter level. For example,
                        // afl_l "15" gives 15, so the low bar shows "15%" and its tips text
                        // becomes visible because 15 is at most 20.
                        val afLLevel = if (MapUtils.getString(response.resultMap, "afl_l").isNullOrEmpty()) {
                            0
                        } else {
                            MapUtils.getString(response.resultMap, "afl_l").toInt()
                        }
                        val afMLevel = if (MapUtils.getString(response.resultMap, "afl_m").isNullOrEmpty()) {
                            0
                        } else {
                            MapUtils.getString(response.resultMap, "afl_m").toInt()
                        }
                        val afHLevel = if (MapUtils.getString(response.resultMap, "afl_h").isNullOrEmpty()) {
                            0
                        } else {
                            MapUtils.getString(response.resultMap, "afl_h").toInt()
                        }
                        lowNumText.text = "$afLLevel%"
                        midNumText.text = "$afMLevel%"
                        lowSeekBar.setProgress(afLLevel.toFloat())
                        midSeekBar.setProgress(afMLevel.toFloat())
                        maxArcProgress.setProgress( afHLevel)
                        // At 20 or below, the change prompt is shown. This method never hides it
                        // again; only a successful reset in sendControl sets it to GONE.
                        if (afLLevel <= 20) {
                            lowChangeText.visibility = View.VISIBLE
                        }
                        if (afMLevel <= 20) {
                            midChangeText.visibility = View.VISIBLE
                        }
                        if (afHLevel <= 20) {
                            (findViewById<TextView>(R.id.wind_tips_text)).visibility = View.VISIBLE
                        }
                        (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).isEnabled =
                            1 == powerSwitch
                        // When the power is on, the button offers to turn it off and each mode
                        // item is drawn highlighted or normal. With af_mode 3, item 2 (quick) gets
                        // the _h icon and the theme colour, and the other three get _n icons and
                        // the main text colour.
                        if (1 == powerSwitch) {
                            findViewById<TextView>(R.id.tv_power).text =
                                getString(R.string.alarm_close)
                            val drawableDown: Drawable =
                                resources.getDrawable(R.drawable.icon_close_n)
                            drawableDown.setBounds(
                                0,
                                0,
                                drawableDown.minimumWidth,
                                drawableDown.minimumHeight
                            )
                            findViewById<TextView>(R.id.tv_power).setCompoundDrawables(
                                drawableDown,
                                null,
                                null,
                                null
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                0,
                                if (1 == afMode) {
                                    // Mode 1 corresponds to bar item 0; modes 2 to 4 map to items
                                    // 1 to 3 in the same order that onItemCheckChanged uses.
                                    R.drawable.ventilator_icon_sleep_h
                                } else {
                                    R.drawable.ventilator_icon_sleep_n
                                }
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                1,
                                if (2 == afMode) {
                                    R.drawable.ventilator_icon_normal_h
                                } else {
                                    R.drawable.ventilator_icon_normal_n
                                }
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                2,
                                if (3 == afMode) {
                                    R.drawable.ventilator_icon_quick_h
                                } else {
                                    R.drawable.ventilator_icon_quick_n
                                }
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                3,
                                if (4 == afMode) {
                                    R.drawable.ventilator_icon_topspeed_h
                                } else {
                                    R.drawable.ventilator_icon_topspeed_n
                                }
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                0,
                                if (1 == afMode) {
                                    resources.getColorStateList(R.color.default_theme_color)
                                } else {
                                    resources.getColorStateList(R.color.default_main_text)
                                }
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                1,
                                if (2 == afMode) {
                                    resources.getColorStateList(R.color.default_theme_color)
                                } else {
                                    resources.getColorStateList(R.color.default_main_text)
                                }
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                2,
                                if (3 == afMode) {
                                    resources.getColorStateList(R.color.default_theme_color)
                                } else {
                                    resources.getColorStateList(R.color.default_main_text)
                                }
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                3,
                                if (4 == afMode) {
                                    resources.getColorStateList(R.color.default_theme_color)
                                } else {
                                    resources.getColorStateList(R.color.default_main_text)
                                }
                            )
                        } else {
                            // When the power is off, the button offers to turn it on, and all four
                            // mode items get the _u icons and the unenabled colour. The bar itself
                            // was disabled just above.
                            findViewById<TextView>(R.id.tv_power).text =
                                getString(R.string.alarm_open)
                            val drawableDown: Drawable =
                                resources.getDrawable(R.drawable.icon_close_h)
                            drawableDown.setBounds(
                                0,
                                0,
                                drawableDown.minimumWidth,
                                drawableDown.minimumHeight
                            )
                            findViewById<TextView>(R.id.tv_power).setCompoundDrawables(
                                drawableDown,
                                null,
                                null,
                                null
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                0,
                                R.drawable.ventilator_icon_sleep_u
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                1,
                                R.drawable.ventilator_icon_normal_u
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                2,
                                R.drawable.ventilator_icon_quick_u
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setImage(
                                3,
                                R.drawable.ventilator_icon_topspeed_u
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                0,
                                resources.getColorStateList(R.color.default_BtnBg_UnEnable)
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                1,
                                resources.getColorStateList(R.color.default_BtnBg_UnEnable)
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                2,
                                resources.getColorStateList(R.color.default_BtnBg_UnEnable)
                            )
                            (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setTextStateColor(
                                3,
                                resources.getColorStateList(R.color.default_BtnBg_UnEnable)
                            )
                        }
                    }
                }
            }
    }

    /**
     * Sends one field/value pair to the device. After success, a reset_afl command updates the
     * matching filter display locally, and any other command schedules a fresh loadStatus.
     */
    private fun sendControl(command: String, value: Any) {
        val json = ControlCommands.buildSimpleField(command, value)
        ControlApi.getInstance()
            .sendData(
                SmartMateActivity.getTag(),
                camera.cameraId,
                json
            ) { response ->
                ControlApi.getInstance().dispatchResult(response) { type ->
                    if (type == ResultCode.SUCCESS) {
                        when (command) {
                            "reset_afl" -> {
                                // Reset values match the panels: 1 is the low bar, 2 the mid bar
                                // and 3 the high arc. Each is set to a full 100 and its change
                                // prompt is hidden.
                                if (value == 1) {
                                    lowSeekBar.setProgress(100f)
                                    lowNumText.text = "100%"
                                    lowChangeText.visibility = View.GONE
                                } else if (value == 2) {
                                    midSeekBar.setProgress(100f)
                                    midNumText.text = "100%"
                                    midChangeText.visibility = View.GONE
                                } else if (value == 3) {
                                    maxArcProgress.setProgress(100)
                                    (findViewById<TextView>(R.id.wind_tips_text)).visibility =
                                        View.GONE
                                }
                            }
                            else -> {
                                // Removing the pending refresh first means several quick commands
                                // produce a single reload, run 500 ms after the last success.
                                handler.removeCallbacks(refreshRunnable)
                                handler.postDelayed(refreshRunnable, 500)
                            }
                        }
                    } else {
                        // On failure, nothing changes on screen apart from the toast, so the
                        // displayed state stays as it was last loaded.
                        showToast(type.message)
                    }
                }
            }
    }

    /**
     * Asks for confirmation before a filter reset. Value 1, 2 or 3 picks the low, mid or high
     * filter name; any other value leaves msg null in the formatted text.
     */
    private fun showResetDialog(value: Any) {
        var msg: String? = null
        if (value == 1) {
            msg = getString(R.string.low_filter_twine)
        } else if (value == 2) {
            msg = getString(R.string.mid_filter_twine)
        } else if (value == 3) {
            msg = getString(R.string.high_filter_twine)
        }
        // The reset is sent only when the right button is pressed; cancelling sends nothing.
        DialogManager.getInstance().showStyledMessage(
            this,
            getString(R.string.wind_machine_dailog_title),
            getString(R.string.wind_machine_dailog_content, msg),
            getString(R.string.setting_sign_out_cancel),
            getString(R.string.setting_sign_out_sure),
            java.lang.Boolean.FALSE
        ) { type -> if (type == DialogManager.ButtonPosition.RIGHT) sendControl("reset_afl", value) }
    }

    /**
     * Turns a tapped mode-bar position into a device af_mode. Positions 0, 1 and 2 give 1, 2 and
     * 3, and every other position gives 4.
     */
    override fun onItemCheckChanged(i: Int, aBoolean: Boolean) {
        val afMode = if (0 == i) {
            1
        } else if (1 == i) {
            2
        } else if (2 == i) {
            3
        } else {
            4
        }
        sendControl("af_mode", afMode)
    }

    /**
     * Reloading on each resume picks up changes made elsewhere, for example after returning from
     * DeviceSettingsActivity.
     */
    override fun onResume() {
        super.onResume()
        loadStatus()
    }

    /**
     * Wires the navigation bar, the three filter panels, the mode bar and the power button. It
     * reads camera, so camera must already be assigned when this runs.
     */
    override fun initView() {
        (viewHelper.getView(R.id.CommonNavBar) as CommonNavBar).setDefaultIcon(
            R.drawable.nav_btn_back_w_n,
            if (camera.isShare) R.drawable.big_list_icon_delete_n else R.drawable.selector_setting_opera_white,
            getString(R.string.wind_machine_title)
        )
        (viewHelper.getView(R.id.CommonNavBar) as CommonNavBar).setBG(R.color.transparent)
        (viewHelper.getView(R.id.CommonNavBar) as CommonNavBar).setTitleColor(R.color.color_white)
        (viewHelper.getView(R.id.CommonNavBar) as CommonNavBar).setOnNavBarClick { position ->
            when (position) {
                // The left button just closes the screen.
                CommonNavBar.NavBarPosition.LEFT_FIRST -> {
                    finish()
                }
                // The right button's action depends on isShare. A shared device gets a delete
                // confirmation, matching the delete icon set above; otherwise the settings screen
                // opens with the same device record.
                CommonNavBar.NavBarPosition.RIGHT_FIRST -> {
                    if (camera.isShare) {
                        DialogManager.getInstance().showMessage(
                            this@WindMachineActivity,
                            resources.getString(R.string.camera_delete_text),
                            getResources().getString(R.string.setting_sign_out_cancel),
                            getResources().getString(R.string.setting_sign_out_sure),
                            false
                        ) { type ->
                            if (type == DialogManager.ButtonPosition.RIGHT) {
                                deleteCamera()
                            }
                        }
                    } else {
                        val intent = Intent(this@WindMachineActivity, DeviceSettingsActivity::class.java)
                        intent.putExtra("intent_bean", camera)
                        startActivity(intent)
                    }
                }
                else -> {}
            }
        }
        // The top-level tv_reset belongs to the high filter and is handled in onClick. The panels
        // below look up their own tv_reset inside their sub-layout and get separate lambdas.
        maxArcProgress = (viewHelper.getView(R.id.arc_progress) as ArcProgressView)
        (viewHelper.getView(R.id.tv_reset) as TextView).setOnClickListener(this)
        // The mid and low panels reuse the same inner view ids, so each child is found through its
        // own panel root rather than through viewHelper.
        val midLay: View = viewHelper.getView(R.id.in_mid_lay)
        (midLay.findViewById<TextView>(R.id.tv_reset)).setOnClickListener { v ->
            if ("0" == camera.online) {
                showToast(getString(R.string.operating_fail))
            } else {
                showResetDialog(2)
            }
        }
        midNumText = (midLay.findViewById<TextView>(R.id.tv_progress_num))
        midSeekBar = (midLay.findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar))
        midChangeText = (midLay.findViewById<TextView>(R.id.tips_text))
        midNameText = (midLay.findViewById<TextView>(R.id.tv_name))
        // The mid panel keeps the layout's own name text; only its tips text is set here.
        midChangeText.text = getString(R.string.wind_machine_change)
        val lowLay: View = viewHelper.getView(R.id.in_low_lay)
        (lowLay.findViewById<TextView>(R.id.tv_reset)).setOnClickListener { v ->
            if ("0" == camera.online) {
                showToast(getString(R.string.operating_fail))
            } else {
                showResetDialog(1)
            }
        }
        lowNumText = (lowLay.findViewById<TextView>(R.id.tv_progress_num))
        lowNameText = (lowLay.findViewById<TextView>(R.id.tv_name))
        lowSeekBar = (lowLay.findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar))
        lowChangeText = (lowLay.findViewById<TextView>(R.id.tips_text))
        // The low panel gets both its own tips text and its name.
        lowChangeText.text = getString(R.string.wind_machine_clear)
        lowNameText.text = getString(R.string.wind_machine_low)
        (viewHelper.getView(R.id.device_info_ctrl_bar) as NavView).setOnCheckedChangeListener(this)
        findViewById<TextView>(R.id.tv_power).setOnClickListener(this)
        // For the HUA320 type, both bar panels are hidden, leaving only the high-filter arc, the
        // mode bar and the power button.
        if (camera.getDeviceOrChildType() === DeviceType.HUA320) {
            midLay.visibility = View.GONE
            lowLay.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wind_machine
    }

    /**
     * Reads the device record from the launch intent under "intent_bean" and sets the status bar
     * colour.
     */
    override fun initParams() {
        super.initParams()
        setStatusBarColor(R.color.wind_top)
        // The cast assumes the extra is present and is a CameraInfo; otherwise the cast throws.
        camera = intent.getSerializableExtra("intent_bean") as CameraInfo
    }

    override fun initData() {
        super.initData()
        // Reads the same intent extra again, so camera holds the launch record after either
        // callback.
        camera = intent.getSerializableExtra("intent_bean") as CameraInfo
    }

    /**
     * Handles the high-filter reset and the power button. All clicks are refused with a toast when
     * online is "0".
     */
    override fun onClick(view: View?) {
        if ("0" == camera.online) {
            showToast(getString(R.string.operating_fail))
        } else {
            val i = view?.id
            if (i != null) {
                // Only the top-level tv_reset is registered with this listener, so this id check
                // means the high filter (value 3), even though the panel buttons share the id.
                if (i == R.id.tv_reset) {
                    showResetDialog(3)
                } else if (i == R.id.tv_power) {
                    // Toggles using the cached state: 0 sends 1, and any other value, including 1,
                    // sends 0. The new state is shown only after the delayed reload.
                    val value = if (0 == powerSwitch) {
                        1
                    } else {
                        0
                    }
                    sendControl("power_switch", value)
                }
            }
        }
    }
}
