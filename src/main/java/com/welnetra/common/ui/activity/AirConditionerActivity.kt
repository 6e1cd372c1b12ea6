/*
 * Shows and controls one air-conditioner sub-device reached through a gateway. On start it asks
 * for the device's status under the key passed in the intent, then fills in the power state, room
 * and target temperature, wind speed and mode from the reply. Each user action (power, mode tab,
 * temperature buttons, seek-bar release, rename dialog) goes through sendControlValue. That method
 * sends one field and updates the matching view only when the reply succeeds. The fields isOpen
 * and temperature are shared between the status reply and the click handlers, and setPage restyles
 * the whole page from isOpen.
 */
package com.welnetra.common.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norbenia.projectframe.FrameConfig.ResultCallback
import com.norbenia.projectframe.FrameConfig.ResultCode
import com.norbenia.projectframe.net.ApiResponse
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback
import com.norbenia.projectframe.util.JsonUtil
import com.norbenia.projectframe.util.Logger
import com.norbenia.projectframe.util.MapUtils
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.welnetra.common.R
import com.welnetra.common.app.BaseContext
import com.welnetra.common.binding.AirConditionerBinding
import com.welnetra.common.bean.CameraInfo as Camera
import com.welnetra.common.control.ControlApi
import com.welnetra.common.control.ControlCommands
import com.welnetra.common.dialog.CommonDialogBuilder
import com.welnetra.common.service.NotifyService
import com.welnetra.common.widget.CommonNavBar
import com.welnetra.common.widget.NavView
import org.json.JSONException

/**
 * 空调
 */
class AirConditionerActivity : BaseActivity(){

    companion object {
        /**
         * Used both as the request tag passed to ControlApi and as the log tag.
         */
        private val TAG: String = AirConditionerActivity::class.java.simpleName
    }

    /**
     * The last thumb position seen while dragging; onStopTrackingTouch reads it to choose the ws_m
     * value to send.
     */
    private var lastP = 0
    /**
     * Power state, set from the status reply and flipped locally before the switch command goes
     * out; setPage reads it after a successful reply.
     */
    private var isOpen = false
    /**
     * Target temperature, which the buttons keep between 16 and 30; 27 holds only until a status
     * reply overwrites it.
     */
    private var temperature = 27

    /**
     * Title text: initParams sets it from a string resource, initView replaces it with a non-empty
     * camera name, and a successful rename replaces it again.
     */
    private var deviceName = ""

    /**
     * 设备工作状态
     */
    private object DeviceReportListener :  NotifyService.MessageListener {
        /**
         * Parses the pushed message into a map and only logs each key/value pair, and only for a
         * DEVICE_REPORT message with a non-empty data map.
         */
        @Throws(JSONException::class)
        override fun onMessage(message: String?) {
            val bleMap: HashMap<String, Any> = JsonUtil.toMap(message)
            if("DEVICE_REPORT" == bleMap["type"]) {

                val dataReportList: HashMap<String, Any> = bleMap["data"] as HashMap<String, Any>
                if(dataReportList.isNotEmpty()){
                    dataReportList.forEach { (key: String, value: Any) ->
                        Logger.log(TAG, "key = $key" + "   value = $value")
                    }
                }
            }
        }
    }

    /**
     * Inflated lazily on first access, which is when getViewBinding returns it.
     */
    private val binding: AirConditionerBinding by lazy { AirConditionerBinding.inflate(layoutInflater) }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun getViewBinding(): ViewBinding {
        return binding
    }

    override fun initStatusBar() {
        super.initStatusBar()
        setStatusBarColor(R.color.end_gradient_color_f)
    }

    override fun initParams() {
        super.initParams()
        deviceName = this@AirConditionerActivity.getString(R.string.device_center_ac)
    }

    /**
     * Read lazily from the "intent_bean" extra, so the intent is first read when initView or a
     * request touches it.
     */
    private val camera: Camera by lazy { intent.getSerializableExtra("intent_bean") as Camera }
    /**
     * The key under which the status reply holds this device's fields; it is also sent with every
     * control command.
     */
    private val modeKey: String? by lazy { intent.getStringExtra("mode_key") }

    /**
     * 数据请求
     */
    override fun initData() {
        // Copied to a local so the null/empty check smart-casts; with no key, no status is queried
        // and the page keeps its defaults.
        val key = modeKey
        if (!key.isNullOrEmpty()) {
            queryDeviceStatus(arrayOf(key))
        }
    }
    
    /**
     * 视图初始化
     */
    override fun initView() {
        if (!camera.cameraName.isNullOrEmpty()) {
            deviceName = camera.cameraName
        }
        binding.navBar.setWhiteIcon(R.drawable.select_btn_nav_back_white, R.drawable.select_nav_btn_edit, deviceName)
        binding.navBar.setBG(R.color.transparent)
        binding.navBar.setTitleColor(R.color.color_white)
        // The left button closes the screen and the right one opens the rename dialog; other
        // positions are ignored.
        binding.navBar.setOnNavBarClick{
            when (it) {
                CommonNavBar.NavBarPosition.LEFT_FIRST -> {
                    finish()
                }
                CommonNavBar.NavBarPosition.RIGHT_FIRST -> {
                    inputDialog.show()
                }
                else -> {}
            }
        }

        binding.indicatorSeekBar.setOnSeekChangeListener(seekChangeListener)
        binding.deviceInfoCtrlBar.setOnCheckedChangeListener(object : NavView.NavCheckListener {
            override fun onItemCheckChanged(index: Int, isChecked: Boolean) {
                // The tab index is sent as the mode value unchanged, whether the tab was checked
                // or unchecked.
                sendControlValue("mode", index)
            }
        })
        
        binding.tvPower.setOnClickListener{
            // The flag flips before the request, so setPage on success styles the page for the new
            // state.
            isOpen = !isOpen
            sendControlValue("switch", isOpen)
        }
       
        binding.inTempera.ivStartOpera.setOnClickListener {
            // The value changes only while above 16, so the lowest value sent is 16; at 16,
            // pressing minus does nothing. The number shown is updated only after the device
            // confirms.
            if(16 < temperature) {
                temperature--
                sendControlValue("temp_v", temperature)
            }
        }
        binding.inTempera.ivEndOpera.setOnClickListener {
            if(30 > temperature) {
                temperature++
                sendControlValue("temp_v", temperature)
            }
        }

        // DeviceReportListener is an object, so the same single instance is registered each time
        // initView runs.
        BaseContext.instance.registerCallback(DeviceReportListener)
    }

    /**
     * Requests the listed fields of the child device and, on success, reads the "data" map, where
     * this device's values sit under modeKey.
     */
    private fun queryDeviceStatus(deviceList: Array<String>) {
        showLoading()
        ControlApi.getInstance().getDeviceStatus(TAG, camera.gatewayId,
            ControlCommands.buildSubdevGdc(camera.childDeviceId, deviceList),
            object : ResponseCallback{
                override fun onDateReturn(baseBean: ApiResponse<Any>) {
                    dismissLoading()
                    ControlApi.getInstance().dispatchResult(baseBean, object : ResultCallback {
                        override fun onResult(result: ResultCode) {
                            if (result == ResultCode.SUCCESS) {
                                val msgMap = MapUtils.getMap<Map<String, Any>>(baseBean.resultMap, "data")
                                if(msgMap.isNotEmpty()){
                                    // Requires "switch" to be a Boolean; the cast throws
                                    // otherwise.
                                    isOpen = msgMap[modeKey]?.get("switch") as Boolean
                                    if(!isOpen){
                                        // While the device is off, every tab is disabled, on top
                                        // of the bar-level disabling that setPage applies.
                                        binding.deviceInfoCtrlBar.setAllEnabled(false)
                                    }
                                    setPage()
                                    binding.navBar.setTitle(msgMap[modeKey]?.get("name").toString())
                                    binding.tvSecuritySum.text = getString(R.string.home_tempera_num, msgMap[modeKey]?.get("room_temp_v"))
                                    // temp_v is parsed through its string form, so a value like 24
                                    // or "24" both give 24.
                                    temperature = msgMap[modeKey]?.get("temp_v").toString().toInt()
                                    binding.inTempera.tvNum.text = msgMap[modeKey]?.get("temp_v").toString()

                                    // Maps ws_m to thumb progress: 1→100, 2→50, 3→75, 4→0, and
                                    // anything else (for example 5)→25.
                                    val value = msgMap[modeKey]?.get("ws_m").toString().toInt()
                                    binding.indicatorSeekBar.setProgress(if (1 == value) {
                                        100f
                                    }else if(2 == value){
                                        50f
                                    }else if(3 == value){
                                        75f
                                    }else if(4 == value) {
                                        0f
                                    }else {
                                        25f
                                    })

                                    // Checks the tab whose index equals the reported mode.
                                    binding.deviceInfoCtrlBar.setCheck(msgMap[modeKey]?.get("mode").toString().toInt(), true)
                                }
                            } else {
                                showToast(result.message)
                            }
                        }
                    })
                }})
    }

    /**
     * Sends a single field with its value. On success only the views tied to that field change; on
     * failure a toast shows and the views stay as they were. Local state already changed by the
     * caller is not reverted.
     */
    private fun sendControlValue(field: String, value: Any?) {
        showLoading()
        ControlApi.getInstance().sendData(TAG, camera.gatewayId,
            ControlCommands.buildSubdevField(modeKey, camera.childDeviceId, field, value),
            object : ResponseCallback{
                override fun onDateReturn(baseBean: ApiResponse<Any>) {
                    dismissLoading()
                    ControlApi.getInstance().dispatchResult(baseBean, object : ResultCallback {
                        override fun onResult(result: ResultCode) {
                            if (result == ResultCode.SUCCESS) {
                                when (field) {
                                    "temp_v" -> {
                                        binding.inTempera.tvNum.text = value.toString()
                                    }
                                    "switch" -> {
                                        setPage()
                                    }
                                    "mode" -> {
                                        // Unchecks all tabs first so that only the confirmed mode
                                        // remains checked.
                                        binding.deviceInfoCtrlBar.setCheckAll(false)
                                        binding.deviceInfoCtrlBar.setCheck((value as Int), true)
                                    }
                                    "ws_m" -> {
                                        // Uses the same ws_m-to-progress mapping as the status
                                        // reply; values from the seek listener are always Int.
                                        binding.indicatorSeekBar.setProgress(if (value is Int && 1 == value) {
                                            100F
                                        }else if(value is Int && 2 == value){
                                            50F
                                        }else if(value is Int && 3 == value){
                                            75F
                                        }else if(value is Int && 4 == value) {
                                            0F
                                        }else {
                                            25F
                                        })
                                    }
                                    "name" -> {
                                        // A successful rename updates the title and deviceName,
                                        // but the dialog hint was built once and keeps the old
                                        // name.
                                        binding.navBar.setTitle(value.toString())
                                        deviceName = value.toString()
                                    }
                                    else -> {}
                                }
                            } else {
                                showToast(result.message)
                            }
                        }
                    })
                }})
    }

    /**
     * 页面样式处理
     */
    private fun setPage() {
        // When on, the power button offers closing and all controls are enabled. When off, the
        // controls are disabled and the offline colours and background are used.
        if(isOpen) {
            setStatusBarColor(R.color.end_gradient_color_f)
            binding.tvPower.text = getString(R.string.alarm_close)
            setPowerIcon(binding.tvPower, R.drawable.icon_close_h)
            binding.rootLayout.setBackgroundResource(R.drawable.shape_air_conditioner_bg)
            binding.inTempera.ivStartOpera.isEnabled = true
            binding.inTempera.ivEndOpera.isEnabled = true
            binding.indicatorSeekBar.isEnabled = true
            binding.deviceInfoCtrlBar.isEnabled = true
        } else {
            binding.inTempera.ivStartOpera.isEnabled = false
            binding.inTempera.ivEndOpera.isEnabled = false
            binding.indicatorSeekBar.isEnabled = false
            binding.deviceInfoCtrlBar.isEnabled = false
            setStatusBarColor(R.color.gradient_offline_color_start)
            binding.tvPower.text = getString(R.string.device_open)
            setPowerIcon(binding.tvPower, R.drawable.icon_close_n)
            binding.rootLayout.setBackgroundResource(R.drawable.shape_air_offline_conditioner)
        }
    }

    override fun onClick(v: View?) {}

    override fun onDateReturn(data: ApiResponse<*>?) {}

    /**
     * 滑动条档位转换为 ws_m 取值
     */
    private val seekChangeListener : OnSeekChangeListener = object : OnSeekChangeListener{
        override fun onSeeking(seekParams: SeekParams?) {
           // A null SeekParams is treated as position 0.
           lastP = seekParams?.thumbPosition ?: 0
        }
        override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {}
        override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
            // Thumb positions map to ws_m as 0→4, 1→5, 2→2, 3→3, 4→1, and any other→0; for
            // example, releasing at position 3 sends 3.
            val value = if (0 == lastP) {
                4
            }else if(1 == lastP){
                5
            }else if(2 == lastP){
                2
            }else if(3 == lastP) {
                3
            }else if(4 == lastP) {
                1
            }else {
                0
            }
            sendControlValue("ws_m", value)
        }
    }

    private fun setPowerIcon(view: TextView, resId: Int) {
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; a missing drawable leaves the view unchanged.
        val drawable = getDrawable(resId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * 输入框dialog
     */
    private val inputDialog: CommonDialogBuilder by lazy{ buildInputDialog() }

    /**
     * Built once through the lazy inputDialog, so the hint reflects deviceName at the first tap of
     * the edit button.
     */
    private fun buildInputDialog(): CommonDialogBuilder {
        return CommonDialogBuilder(this@AirConditionerActivity, R.layout.dialog_input_layout).apply {
            findView<EditText>(R.id.add_camera_id_edt).hint =
                getString(R.string.left_keyword_tips_diy, deviceName)
            findView<TextView>(R.id.MessageDialog_LeftBtn).setOnClickListener {
                dismissDialog()
            }
            findView<TextView>(R.id.MessageDialog_RightBtn).setOnClickListener {
                // inputDialog here is the same instance being configured, because the click runs
                // after the lazy value is set; surrounding spaces are trimmed.
                val inputName = inputDialog.getViewText(R.id.add_camera_id_edt).toString().trim()
                // An empty name shows a toast and keeps the dialog open.
                if(inputName.isEmpty()){
                    showToast(getString(R.string.input_device_name))
                    return@setOnClickListener
                }
                // The dialog closes right after sending, whatever the reply; the title changes
                // only on success.
                sendControlValue("name", inputName)
                dismissDialog()
            }
        }
    }

}
