/*
 * Runs infrared code learning for one device in one of three modes chosen by the "action_opera"
 * extra: learning a single key, adding a named key, or collecting up to six codes to match a
 * remote. Each mode starts by sending a learn or adapt command to the device. It then waits for
 * DEVICECHANGE messages for this device from the registered message listener. The onResume flag
 * drops messages while the page is paused. In the two single-key modes the first code ends the
 * page; in the collecting mode the gathered codes are checked by the cloud and the result opens an
 * infrared device page.
 */
package com.welnetra.common.ui.activity

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.norbenia.projectframe.FrameConfig.ResultCode
import com.norbenia.projectframe.util.JsonUtil
import com.norbenia.projectframe.util.Logger
import com.norbenia.projectframe.util.MapUtils
import com.welnetra.common.R
import com.welnetra.common.app.BaseContext
import com.welnetra.common.bean.DeviceType
import com.welnetra.common.control.ControlApi
import com.welnetra.common.control.ControlCommands
import com.welnetra.common.dialog.CommonDialogBuilder
import com.welnetra.common.service.NotifyService
import com.welnetra.common.util.ListCodec
import com.welnetra.common.widget.CommonNavBar

/**
 * 配对学习（智能配码）。通过向设备发送学习红外命令 → 监听 NotifyService 推送到的
 * DEVICECHANGE 消息 → 累积学习到的红外码列表 → 调用云端校验接口 → 跳转红外设备页面。
 */
class SmartMateActivity : BaseActivity() {

    /**
     * Set from the "intent_device_Id" extra in initView, which must run before initData or any
     * message callback reads it.
     */
    private lateinit var deviceId: String
    private var deviceItem: Map<String, Any?>? = null
    private val handler = Handler()

    private var kfid: String? = ""
    private var irKey: String? = ""
    /**
     * 1 means learn one key, 2 means add a key; any other value, including the default 0, selects
     * the six-code collecting flow.
     */
    private var actionType = 0
    /**
     * Codes gathered in the collecting flow, in arrival order; fetchRemoteList encodes the whole
     * list for verification.
     */
    private val infrared: MutableList<String> = ArrayList()
    /**
     * Number of keys learned so far; it indexes tv_btn, so it only stays valid while below 6.
     */
    private var learn_infrared = 0

    /**
     * Button order matches learn_infrared: the button at index n is marked done when the (n+1)th
     * code arrives.
     */
    private val tv_btn = intArrayOf(
        R.id.tv_btn_0, R.id.tv_btn_1, R.id.tv_btn_2,
        R.id.tv_btn_3, R.id.tv_btn_4, R.id.tv_btn_5
    )

    /** 页面是否位于前台 */
    private var onResume = false
    /** 收到学习码后置位，学习命令发送成功后清除；延迟重试时据此重新发送学习命令 */
    private var relearnPending = false
    private val learnKeyAction = 1
    private val addKeyAction = 2
    /**
     * The same instance is kept so onDestroy can unregister exactly what initData registered.
     */
    private var messageListener: NotifyService.MessageListener? = null

    override fun initData() {
        // The first learn or adapt command is sent before the listener is registered.
        startLearning()

        messageListener = object : NotifyService.MessageListener {
            override fun onMessage(message: String) {
                Logger.log(getTag(), "msg = $message")
                val msg = JsonUtil.toMap(message)
                val s_deviceId = msg["device_id"]
                val type = msg["type"]
                // Only DEVICECHANGE messages whose device_id matches this page's device are
                // handled.
                if ("DEVICECHANGE" == type && deviceId == s_deviceId) {
                    if (onResume) {
                        // Marks that a code has arrived; only a successful learn command in
                        // startLearning clears it again.
                        relearnPending = true
                        val data = msg["data"]
                        @Suppress("UNCHECKED_CAST")
                        val map = data as MutableMap<String, Any?>
                        // The message's "data" entry is expected to be a map holding the learned
                        // code under "code".
                        val ircode = MapUtils.getString(map, "code")

                        if (learnKeyAction == actionType) {
                            // In learn-key mode the code goes straight back to the caller in this
                            // activity's own intent.
                            intent.putExtra("irdata", ircode)
                            setResult(RESULT_OK, intent)
                            finish()
                        } else if (addKeyAction == actionType) {
                            // In add-key mode the code is first uploaded under irKey, and the page
                            // closes only if that succeeds.
                            submitIrCode(irKey, ircode)
                        } else {
                            infrared.add(ircode)
                            // For example, with two codes already counted, the third code marks
                            // button 2, and learning restarts for the next key.
                            if (6 > learn_infrared) {
                                updateStudyProgress()
                                startLearning()
                            }
                        }
                    }
                }
            }
        }
        BaseContext.instance.registerCallback(messageListener)

        if (learnKeyAction == actionType || addKeyAction == actionType) {
            // In the two single-key modes the page closes on its own after 60 seconds, returning
            // RESULT_OK with no code.
            handler.postDelayed(this::back, 60_000)
        }
    }

    private fun submitIrCode(keyName: String?, ircode: String) {
        showLoading()
        // Uploads the key name and code under kfid. On success it returns both to the caller as
        // "keyname" and "irdata"; otherwise it shows the error and the page stays open.
        ControlApi.getInstance().addIrKey(TAG, kfid, keyName, ircode) { responseBean ->
            dismissLoading()
            ControlApi.getInstance().dispatchResult(responseBean) { code ->
                if (code === ResultCode.SUCCESS) {
                    val intent = Intent()
                    intent.putExtra("keyname", keyName)
                    intent.putExtra("irdata", ircode)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    showToast(code.message)
                }
            }
        }
    }

    private fun back() {
        handler.removeCallbacks(this::back)
        setResult(RESULT_OK)
        finish()
    }

    /** 延迟重试：仍需学习时重新发送学习命令 */
    private fun delayed() {
        if (relearnPending) {
            startLearning()
        }
    }

    /** 向设备发送学习（或适配）红外命令，失败时一分钟后重试并退出页面 */
    private fun startLearning() {
        // The command is "Learn_infrared" in the two single-key modes and "adapt_infrared" in the
        // collecting flow, both with action set to "1".
        val command = ControlCommands.buildActionField(
            if (learnKeyAction == actionType || addKeyAction == actionType) "Learn_infrared" else "adapt_infrared",
            "action", "1"
        )
        ControlApi.getInstance().getDeviceStatus(TAG, deviceId, command) { responseBean ->
            ControlApi.getInstance().dispatchResult(responseBean) { code ->
                if (code === ResultCode.SUCCESS) {
                    // Clearing the flag here makes a later delayed() call do nothing.
                    relearnPending = false
                } else {
                    handler.postDelayed(this::delayed, 60_000)
                    showToast(code.message)
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun initView() {
        // A missing extra becomes the text "null" here rather than a null reference.
        deviceId = intent.getStringExtra("intent_device_Id").toString()
        val serializableExtra = intent.getSerializableExtra("DEVICE_ITEM")
        if (serializableExtra != null) {
            @Suppress("UNCHECKED_CAST")
            deviceItem = serializableExtra as MutableMap<String, Any?>
        }
        kfid = intent.getStringExtra("kfid")
        irKey = intent.getStringExtra("ir_key")
        // Falls back to 0, the collecting flow, when the extra is absent.
        actionType = intent.getIntExtra("action_opera", 0)

        val actionBar = viewHelper.getView(R.id.CommonNavBar) as CommonNavBar
        val title = if (learnKeyAction == actionType || addKeyAction == actionType)
            getString(R.string.device_ICUS) else getString(R.string.al_find)
        actionBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", title)
        actionBar.setOnNavBarClick { position ->
            if (position === CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK)
                finish()
            }
        }

        // The single-key modes hide the next button. The collecting flow labels the six buttons 1
        // to 6 and selects each one; selected means not yet learned.
        if (learnKeyAction == actionType || addKeyAction == actionType) {
            viewHelper.setVisible(R.id.tv_next, false)
            viewHelper.setText(R.id.tv_tips1, getString(R.string.mate_tips_2))
        } else {
            viewHelper.setText(R.id.tv_tips1, getString(R.string.mate_tips_1))
            for (index in tv_btn.indices) {
                viewHelper.setText(tv_btn[index], getString(R.string.key, (index + 1).toString()))
                viewHelper.setSelected(tv_btn[index], true)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_smart_mate

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_next) {
            fetchRemoteList()
        }
    }

    private fun fetchRemoteList() {
        showLoading()
        val irCode = ListCodec.encode(infrared)
        val type = deviceItem?.get("device_type").toString()
        // Sends the encoded codes with the device's type. A missing or empty "data" list opens the
        // custom-remote dialog; otherwise the list is passed on to the device page.
        ControlApi.getInstance().verifyDeviceCode(TAG, irCode, type) { responseBean ->
            dismissLoading()
            ControlApi.getInstance().dispatchResult(responseBean) { code ->
                if (code === ResultCode.SUCCESS) {
                    val data = MapUtils.getList<Any>(responseBean.resultMap, "data")
                    if (data == null || data.isEmpty()) {
                        showBottomDialog()
                    } else {
                        startInfraredActivity(data)
                    }
                } else {
                    showToast(code.message)
                }
            }
        }
    }

    private fun startInfraredActivity(smartData: ArrayList<Any>) {
        // Without a device item no page is opened, and this page stays as it is.
        val item = deviceItem ?: return
        val intent = Intent()
        val infraredType = DeviceType.getDeviceType(item["device_type"].toString())
        // Devices of the infrared-appliance kind open InfraredEleActivity; all other device types
        // open InfraredDeviceActivity.
        if (DeviceType.isInfraredEle(infraredType)) {
            intent.setClass(this, InfraredEleActivity::class.java)
        } else {
            intent.setClass(this, InfraredDeviceActivity::class.java)
        }
        intent.putExtra("device_id", deviceId)
        intent.putExtra("device_type", item["device_type"].toString())
        val deviceType = DeviceType.getDeviceType(item["device_type"].toString())
        // "action_type" carries the device type's list icon.
        intent.putExtra("action_type", deviceType.listIcon)
        intent.putExtra("smart_data", smartData)
        startActivity(intent)
        // Finishing here keeps this page out of the back stack after navigation.
        finish()
    }

    /** 收到一次新的学习码后刷新 UI：显示按钮行、启用下一步、更新对应按键状态并计数 */
    private fun updateStudyProgress() {
        // The counter grows inside this posted block. For example, on the third code the count is
        // 2, so the second button row is shown, button 2 is deselected, the count becomes 3, and
        // the tip toast appears. No toast is shown when the count reaches 5.
        runOnUiThread {
            viewHelper.setVisible(R.id.ll_btn_1, true)
            viewHelper.setVisible(R.id.ll_btn_2, learn_infrared >= 2)
            viewHelper.setEnabled(R.id.tv_next, true)
            viewHelper.setSelected(tv_btn[learn_infrared], false)
            learn_infrared++
            if (5 != learn_infrared) {
                showToast(getString(R.string.study_infrared_tips))
            }
        }
    }

    override fun onBackPressed() {
        // Clearing the flag stops a pending delayed retry from sending another learn command.
        relearnPending = false
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // While this is false the listener ignores incoming device messages.
        onResume = false
    }

    override fun onResume() {
        super.onResume()
        onResume = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener so no callbacks reach the page after it is destroyed.
        BaseContext.instance.unregisterCallback(messageListener)
    }

    private fun showBottomDialog() {
        // Each button listener gets the builder so it can act on this dialog.
        val dialogBuilder = CommonDialogBuilder(this, R.layout.bottom_custom_remote)
        dialogBuilder.findView<TextView>(R.id.tv_cancel).setOnClickListener(CancelClickListener(dialogBuilder))
        dialogBuilder.findView<TextView>(R.id.tv_custom_remote).setOnClickListener(CustomRemoteClickListener(dialogBuilder))
        dialogBuilder.showDialog()
    }


    companion object {
        /**
         * Used as the request tag for every ControlApi call and as the log tag.
         */
        private val TAG: String = SmartMateActivity::class.java.simpleName

        fun getTag(): String = TAG
    }
}
