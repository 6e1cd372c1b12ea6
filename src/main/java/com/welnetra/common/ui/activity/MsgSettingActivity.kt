/*
 * Settings screen for messages, with a switch for device messages, a do-not-disturb switch and its
 * hour range, and a button that clears all messages. loadSettings fetches the user's record and
 * fills the switches, the time row and the startHour/endHour fields. Each save path (saveSwitch
 * and saveQuietTime) shows loading, sends one request and, on success, calls loadSettings again,
 * so the screen reflects what the server returned. Switch toggles arrive through onSwitchToggled,
 * and the time dialog reports back through onTimeSelected. Any FAIL result shows its message as a
 * toast.
 */
package com.welnetra.common.ui.activity

import android.view.View
import androidx.viewbinding.ViewBinding
import com.norbenia.projectframe.net.ApiResponse
import com.norbenia.projectframe.FrameConfig.ResultCallback
import com.norbenia.projectframe.FrameConfig.ResultCode
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback
import com.norbenia.projectframe.util.MapUtils
import com.welnetra.common.R
import com.welnetra.common.binding.ActivityMsgSettingBinding
import com.welnetra.common.control.ControlApi
import com.welnetra.common.dialog.MsgTimeDialog
import com.welnetra.common.util.DialogManager
import com.welnetra.common.widget.CommonNavBar.NavBarPosition
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener
import com.welnetra.common.widget.EntryView
import java.text.DecimalFormat

/**
 * 消息设置
 */
class MsgSettingActivity : BaseActivity(), OnNavBarClickListener,
    EntryView.OnSwitchToggleListener, MsgTimeDialog.TimeSelectListener {
    /**
     * Assigned in both getViewBinding and initWindow. Being lateinit, any read before one of them
     * runs throws.
     */
    private lateinit var binding:ActivityMsgSettingBinding
    /**
     * Hours 0 and 8 preset the dialog wheels until a load finds non-empty bother_begin and
     * bother_end values.
     */
    private var startHour = 0
    private var endHour = 8

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onClick(p0: View?) {
    }

    /**
     * The first load happens here. Every successful save triggers a later one.
     */
    override fun initData() {
        loadSettings()
    }

    private fun loadSettings() {
        showLoading()
        ControlApi.getInstance().queryUserInfo("", object : ResponseCallback {
            override fun onDateReturn(libEntity: ApiResponse<*>) {
                ControlApi.getInstance().dispatchResult(libEntity,object : ResultCallback{
                    override fun onResult(type: ResultCode) {
                        dismissLoading()
                        // The loading indicator is dismissed before the branch, so it closes for
                        // every result code, including ones ignored here.
                        when (type) {
                            ResultCode.SUCCESS -> {
                                // Only the exact string "1" counts as on. A missing key or any
                                // other value turns the switch off.
                                binding.msgDevice.setSwitchIsOpen("1" == MapUtils.getString(libEntity.getResultMap(),"device_msg"))
                                binding.noMsgTitle.setSwitchIsOpen("1" == MapUtils.getString(libEntity.getResultMap(),"bother"))
                                // The time row is only visible while do-not-disturb is on, and it
                                // uses the same "1" test as the switch above.
                                binding.noMsgTime.setVisibility(if("1" == MapUtils.getString(libEntity.getResultMap(),"bother")) View.VISIBLE else View.GONE)

                                val quietStart = MapUtils.getString(libEntity.getResultMap(), "bother_begin")
                                val quietEnd = MapUtils.getString(libEntity.getResultMap(), "bother_end")
                                // When both values are empty, the row shows "00:00-00:00". When
                                // only one is empty, the two are still joined, so begin "" and end
                                // "08:00" give "-08:00".
                                binding.noMsgTime.setRightText(if(quietStart.isNullOrEmpty() && quietEnd.isNullOrEmpty()) "00:00-00:00" else  "$quietStart-$quietEnd")
                                if (!quietStart.isNullOrEmpty()) {
                                    // The hour is the integer before the first ':', so "22:00"
                                    // gives 22. The prefix must parse as an Int, or toInt throws.
                                    startHour = quietStart.split(":")[0].toInt()
                                }
                                // An empty value leaves the field at its previous value, either
                                // the default or the last loaded one.
                                if (!quietEnd.isNullOrEmpty()) {
                                    endHour = quietEnd.split(":")[0].toInt()
                                }
                            }
                            ResultCode.FAIL -> {
                                showToast(type.message)
                            }
                            else -> {
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Sends a single field, then reloads every setting on success instead of keeping the local
     * switch state.
     */
    private fun saveSwitch(key: String, value: String) {
        showLoading()
        ControlApi.getInstance().updateUserField("", key, value, object : ResponseCallback {
            override fun onDateReturn(libEntity: ApiResponse<*>) {
                ControlApi.getInstance().dispatchResult(libEntity,object : ResultCallback {
                    override fun onResult(type: ResultCode) {
                        dismissLoading()
                        when (type) {
                            ResultCode.SUCCESS -> {
                                loadSettings()
                            }
                            ResultCode.FAIL -> {
                                showToast(type.message)
                            }
                            else -> {
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * deviceMsg and bother are sent exactly as given. onTimeSelected passes empty strings for
     * both.
     */
    private fun saveQuietTime(deviceMsg: String, bother: String, begin: String, end: String) {
        showLoading()
        ControlApi.getInstance().setDoNotDisturb("", deviceMsg, bother, begin, end, object : ResponseCallback {
            override fun onDateReturn(libEntity: ApiResponse<*>) {
                ControlApi.getInstance().dispatchResult(libEntity,object : ResultCallback {
                    override fun onResult(type: ResultCode) {
                        dismissLoading()
                        when (type) {
                            ResultCode.SUCCESS -> {
                                loadSettings()
                            }
                            ResultCode.FAIL -> {
                                showToast(type.message)
                            }
                            else -> {
                            }
                        }
                    }
                })
            }
        })
    }

    override fun initView() {
        binding.navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.msg_setting))
        binding.navBar.setOnNavBarClick(this)
        binding.msgDevice.setListener(this)
        binding.noMsgTitle.setListener(this)
        binding.noMsgTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A new dialog is built on each click. The listener is attached after show(), then
                // the wheels are preset to the stored hours.
                val dialog = MsgTimeDialog(this@MsgSettingActivity, "0")
                dialog.show()
                dialog.setOnTimeSelectedListener(this@MsgSettingActivity)
                dialog.onWheelChanged(startHour, endHour)
            }

        })

        binding.clearMsg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogManager.getInstance().showStyledMessage(
                    this@MsgSettingActivity,"","确定要清空所有消息吗？","取消","确定",
                    false,object : DialogManager.ClickListener{
                        override fun onButtonClick(clickType: DialogManager.ButtonPosition) {
                            // Only the right button, labelled 确定, starts the clear request. Any
                            // other button simply closes the dialog.
                            if(clickType == DialogManager.ButtonPosition.RIGHT){
                                showLoading()
                                ControlApi.getInstance().clearUser("clearUserMsg", object : ResponseCallback {
                                    override fun onDateReturn(libEntity: ApiResponse<*>) {
                                        ControlApi.getInstance().dispatchResult(libEntity,object : ResultCallback{
                                            override fun onResult(type: ResultCode) {
                                                // A successful clear only dismisses loading, and the
                                                // settings are not reloaded.
                                                dismissLoading()
                                                if(type == ResultCode.FAIL){
                                                    showToast(type.getMessage())
                                                }
                                            }
                                        })
                                    }
                                })
                            }
                        }

                    }
                ).show()
            }

        })
    }

    override fun onItemClick(position: NavBarPosition?) {
        // Only the first left nav item closes the screen. Other positions are ignored.
        if (position === NavBarPosition.LEFT_FIRST) {
            finish()
        }
    }


    override fun onTimeSelected(time: String?, first: Int, last: Int) {
        // The "00" pattern pads to two digits, so first=7 gives "07" and then "07:00".
        val df = DecimalFormat("00")
        val startText = df.format(first)
        val endText = df.format(last)

        // Hour 0 is mapped to "00:00" as a start but "24:00" as an end, so choosing 0 to 0 saves
        // "00:00" to "24:00".
        saveQuietTime("","", if (startText=="00") "00:00" else "$startText:00", if (endText=="00") "24:00" else "$endText:00")


    }


    override fun getViewBinding(): ViewBinding {
        // Keeps the inflated binding so that later methods can reach its views.
        binding = ActivityMsgSettingBinding.inflate(layoutInflater)
        return binding
    }

    override fun initWindow() {
        super.initWindow()
        // Inflates a binding here too, after the superclass has set up the window.
        binding = ActivityMsgSettingBinding.inflate(layoutInflater)
    }

    override fun onSwitchToggled(view: View?, isOpen: Boolean) {
        // view is force-unwrapped, so a null view throws. Views with ids other than the two
        // switches do nothing.
        if (view!!.id == R.id.msg_device) {
            //设备消息
            saveSwitch("device_msg", if (isOpen) 1.toString() else 0.toString())
        } else if (view.id == R.id.no_msg_title) {
            //免打扰
            saveSwitch("bother", if (isOpen) 1.toString() else 0.toString())
        }


    }


}
