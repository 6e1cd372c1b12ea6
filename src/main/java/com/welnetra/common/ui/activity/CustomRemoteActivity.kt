/*
 * Lets the user build and manage a custom infrared remote shown as a grid of named keys. Without a
 * camera bean in the intent, the remote starts empty. Each key is added by naming it in a dialog
 * and then learning its code in SmartMateActivity (request 1), whose result either fills or drops
 * the placeholder entry. With a bean, the stored keys are loaded from the server in initData and
 * again on every resume. The keyList maps are handed to the adapter, and the selectMode, editMode
 * and actionMode flags together decide whether a tap sends a key's code, renames it or marks it
 * for deletion. Settings open with request 2, and its "is_edit" result turns on edit mode, in
 * which renames and deletes are sent to the server.
 */
package com.welnetra.common.ui.activity

import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbenia.projectframe.FrameConfig.ResultCallback
import com.norbenia.projectframe.FrameConfig.ResultCode
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback
import com.norbenia.projectframe.util.JsonUtil
import com.norbenia.projectframe.util.Logger
import com.norbenia.projectframe.util.MapUtils
import com.norbenia.projectframe.util.ToastUtils
import com.welnetra.common.R
import com.welnetra.common.adapter.SelButtonAdapter
import com.welnetra.common.bean.CameraInfo as Camera
import com.welnetra.common.bean.DeviceType
import com.welnetra.common.control.ControlApi
import com.welnetra.common.control.ControlCommands
import com.welnetra.common.control.CurrentDeviceHolder
import com.welnetra.common.control.FeedbackHelper
import com.welnetra.common.dialog.CommonDialogBuilder
import com.welnetra.common.dialog.CommonPopupWindow
import com.welnetra.common.util.ListCodec
import com.welnetra.common.util.ScreenUtils
import com.welnetra.common.widget.CommonNavBar

class CustomRemoteActivity : BaseActivity() {

    /**
     * Set to true once a tapped key's code has been sent successfully by saveIrCode.
     */
    private var resultSaved = false
    /**
     * Toggled by the nav bar's left text; when true, every adapter item is flagged "selected".
     */
    private var allSelected: Boolean = false
    private var selectMode: Boolean = false
    private var editMode: Boolean = false
    // 0 = rename a key, 1 = delete keys
    private var actionMode = -1
    /**
     * Comes from the "intent_device_Id" extra but is replaced by the bean's gatewayId; it is the
     * target of saveIrCode and is forwarded to the learning and scene screens.
     */
    private var deviceId: String? = ""
    private var deviceType: String? = ""
    /**
     * Only the value 1 makes key taps vibrate; it is refreshed from the device's "shake" status
     * and forwarded to settings as "VIBRATE".
     */
    private var vibrateMode = 1
    private var camera: Camera? = null
    /**
     * The "keyid" of the last tapped key, recorded only in edit mode; updateKeyName sends it as
     * "skeyid".
     */
    private var selectedKeyId: Int = 0
    private lateinit var dialog: CommonDialogBuilder
    private lateinit var recyclerView: RecyclerView
    private lateinit var selAdapter: SelButtonAdapter
    private lateinit var navBar: CommonNavBar
    /**
     * Each entry holds "keyname" and "selected", plus "irdata" once learned; deleteSelectedKeys
     * also reads "keyid" from each selected entry.
     */
    private var keyList: MutableList<MutableMap<String, Any>> = ArrayList()
    /**
     * Built on the first "admin" tap, so navBar is already set by then.
     */
    private val popupMenu: CommonPopupWindow by lazy { createPopupMenu() }
    
    companion object {
        val TAG: String = CustomRemoteActivity::class.java.simpleName
    }

    override fun initView() {
        deviceId = intent.getStringExtra("intent_device_Id")
        deviceType = intent.getStringExtra("device_type_str")
        camera = intent.getSerializableExtra("intent_bean") as Camera?
        navBar = viewHelper.getView<CommonNavBar>(R.id.CommonNavBar)
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.device_ICUS))
        // A bean switches the screen to a stored remote: its gateway and device type replace the
        // intent extras, and the title becomes the camera name with a settings icon.
        camera?.let { camera ->
            deviceId = camera.gatewayId
            deviceType = camera.deviceType.getDeviceTAG()
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, camera.cameraName)
        }
        navBar.setOnNavBarClick(object : CommonNavBar.OnNavBarClickListener {
            override fun onItemClick(position: CommonNavBar.NavBarPosition) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    // In edit mode, the back arrow does not close the screen; it leaves edit mode,
                    // reopens settings and restores the bean-mode nav bar 200 ms later.
                    if (isEditMode()) {
                        setEditMode(false)
                        val intent = Intent(this@CustomRemoteActivity, DeviceSettingsActivity::class.java)
                        camera?.let {
                            intent.putExtra("intent_bean", it)
                            intent.putExtra("VIBRATE", vibrateMode)
                        }
                        startActivityForResult(intent, 2)
                        navBar.postDelayed({
                            setSelectMode(false)
                            viewHelper.setVisible(R.id.tv_tips, false)
                            navBar.setLeftText("")
                            navBar.setRightText("")
                            navBar.setLeftView(R.drawable.select_btn_nav_back)
                            navBar.setRightFirst(R.drawable.selector_setting_opera_black)
                            viewHelper.setVisible(R.id.btn_add, false)
                            viewHelper.setVisible(R.id.tv_result, false)
                        }, 200)

                    } else {
                        // Outside edit mode, back returns RESULT_OK to the caller.
                        setResult(RESULT_OK)
                        finish()
                    }

                } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                    val intent = Intent(this@CustomRemoteActivity, DeviceSettingsActivity::class.java)
                    camera?.let {
                        intent.putExtra("intent_bean", it)
                        intent.putExtra("VIBRATE", vibrateMode)
                    }
                    startActivityForResult(intent, 2)

                } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                    // The right text doubles as a state marker: "admin" opens the popup, while any
                    // other text (cancel, Save_name) toggles select mode. For example, after
                    // choosing rename in the popup the text reads Save_name, so the next tap
                    // leaves select mode and restores "admin".
                    if (getString(R.string.admin) == navBar.getRightText()) {
                        // The popup is anchored to the nav bar and shifted right by the screen
                        // width minus 150 dp; the popup itself is 140 dp wide.
                        popupMenu.showDropDownDimmed(navBar, ScreenUtils.getScreenWidth(this@CustomRemoteActivity) - ScreenUtils.dpToPx(this@CustomRemoteActivity, 150f), 0)
                    } else {
                        setSelectMode(!isSelectMode())
                        if (isSelectMode()) {
                            navBar.setRightText(getString(R.string.cancel))
                            navBar.setLeftText(getString(R.string.choose_all))
                            viewHelper.setVisible(R.id.btn_add, false)
                            viewHelper.setVisible(R.id.tv_result, false)
                            viewHelper.setVisible(R.id.tv_del, true)

                        } else {
                            navBar.setRightText(getString(R.string.admin))
                            navBar.setLeftText("")
                            navBar.setLeftView(R.drawable.select_btn_nav_back)
                            // Leaving select mode clears every selection flag, so a later delete
                            // starts from nothing checked.
                            for (map in selAdapter.getData()) {
                                map.put("selected", false)
                            }
                            selAdapter.notifyDataSetChanged()
                            viewHelper.setVisible(R.id.tv_del, false)
                            viewHelper.setVisible(R.id.btn_add, true)
                            viewHelper.setVisible(R.id.tv_result, true)
                        }
                    }
                } else if (position == CommonNavBar.NavBarPosition.LEFT_TEXT) {
                    // Select-all flips the flag and rewrites "selected" on every adapter item to
                    // match.
                    setAllSelected(!isAllSelected())
                    if (isAllSelected()) {
                        navBar.setLeftText(getString(R.string.choose_all_cancel))
                        for (map in selAdapter.getData()) {
                            map.put("selected", true)
                        }
                        selAdapter.notifyDataSetChanged()
                    } else {
                        navBar.setLeftText(getString(R.string.choose_all))
                        for (map in selAdapter.getData()) {
                            map.put("selected", false)
                        }
                        selAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        // The dialog must exist before btn_add's listener and the adapter's tap handler call
        // dialog.show().
        setupInputDialog()
        viewHelper.getView<Button>(R.id.btn_add).setOnClickListener { dialog.show() }
        setupRecyclerView()
    }

    override fun initData() {
        // In bean mode, keys come from the server, so the add and finish buttons start hidden.
        camera?.let {
            viewHelper.setVisible(R.id.btn_add, false)
            viewHelper.setVisible(R.id.tv_result, false)
            viewHelper.setVisible(R.id.recycle_view, true)
            loadKeyList(it.kfid)
        }
        // In edit mode, tv_result acts as "done" and restores the normal nav bar; otherwise it
        // needs at least one key before moving on to scene selection.
        viewHelper.setOnClickListener(R.id.tv_result, View.OnClickListener { v: View? ->
            if (isEditMode()) {
                setSelectMode(false)
                setEditMode(false)
                viewHelper.setVisible(R.id.tv_tips, false)
                navBar.setLeftText("")
                navBar.setRightText("")
                navBar.setLeftView(R.drawable.select_btn_nav_back)
                navBar.setRightFirst(R.drawable.selector_setting_opera_black)
                viewHelper.setVisible(R.id.btn_add, false)
                viewHelper.setVisible(R.id.tv_result, false)
            } else {
                if (keyList.isEmpty()) {
                    // An empty list blocks scene selection with a toast.
                    ToastUtils.show("请至少学习一个按键")
                } else {
                    // The current device type is set before the encoded key list is passed on as
                    // "key_list".
                    CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(deviceType))
                    val data = ListCodec.encode(keyList)
                    Logger.debug(TAG, "data:  $data")
                    val intent = Intent(this@CustomRemoteActivity, SelectedSceneActivity::class.java)
                    intent.putExtra("key_list", data)
                    intent.putExtra("device_id", deviceId)
                    intent.putExtra("IS_BIND", true)
                    startActivity(intent)
                }
            }
        })
        viewHelper.setOnClickListener(R.id.tv_del, View.OnClickListener { v: View? ->
            if (!isEditMode() && isSelectMode() && 1 == actionMode) {
                keyList.removeAt(selAdapter.selectedPosition)
                selAdapter.notifyDataSetChanged()
            } else {
                deleteSelectedKeys()
            }
        })
    }

    /**
     * Joins the keyids of checked items with commas and remembers their indexes. For example,
     * checked items at 1 and 3 with keyids 12 and 30 give "12,30" and [1, 3]. Nothing is sent when
     * no item is checked. The cast needs "selected" present on every item.
     */
    private fun deleteSelectedKeys() {
        val builder = StringBuilder()
        val selectedIndexes = mutableListOf<Int>()
        selAdapter.getData().forEachIndexed { index, map ->
            if (map["selected"] as Boolean) {
                builder.append(map["keyid"]).append(",")
                selectedIndexes.add(index)
            }

        }
        var data = builder.toString()
        data = data.trimEnd(',')
        Logger.debug(TAG, "del data: $data")
        if (data.isNotEmpty()) {
            showLoading()
            // Without a bean, the server request uses an empty kfid.
            ControlApi.getInstance().deleteIrKeys(SmartMateActivity.getTag(), camera?.kfid ?: "", data, object : ResponseCallback {
                override fun onDateReturn(response: com.norbenia.projectframe.net.ApiResponse<Any?>) {
                    // Loading is dismissed as soon as the response arrives, before its result is
                    // dispatched.
                    dismissLoading()
                    ControlApi.getInstance().dispatchResult(response, object : ResultCallback {
                        override fun onResult(resultCode: ResultCode) {
                            if (resultCode == ResultCode.SUCCESS) {
                                // highest index first, so earlier removals do not shift the later ones
                                selectedIndexes.asReversed().forEach {
                                    selAdapter.getData().removeAt(it)
                                }
                                selAdapter.notifyDataSetChanged()
                            } else {
                                showToast(resultCode.message)
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * Sends {"skeyid": keyId, "skeyname": keyName} as JSON to deviceId, which callers pass as the
     * bean's kfid. On success, the new name is applied locally.
     */
    private fun updateKeyName(deviceId: String, keyId: Int, keyName: String) {
        showLoading()
        val params = mutableMapOf<String, Any>()
        params["skeyid"] = keyId
        params["skeyname"] = keyName
        ControlApi.getInstance().sendData(SmartMateActivity.getTag(), deviceId, JsonUtil.toJson(params), object : ResponseCallback{
            override fun onDateReturn(response: com.norbenia.projectframe.net.ApiResponse<Any?>) {
                dismissLoading()
                ControlApi.getInstance().dispatchResult(response, object : ResultCallback {
                    override fun onResult(resultCode: ResultCode) {
                        if (resultCode == ResultCode.SUCCESS) {
                            // The entry is found by the adapter's selectedPosition, not by keyId.
                            keyList[selAdapter.selectedPosition]["keyname"] = keyName
                            selAdapter.notifyDataSetChanged()
                        } else {
                            showToast(resultCode.message)
                        }
                    }
                })
            }
        })
    }

    /**
     * Queries the stored keys for a kfid and replaces keyList with the "data" list, dropping any
     * local entries.
     */
    private fun loadKeyList(deviceId: String) {
        showLoading()
        ControlApi.getInstance().queryDiyKeys(TAG, deviceId, object : ResponseCallback{
            override fun onDateReturn(response: com.norbenia.projectframe.net.ApiResponse<Any?>) {
                ControlApi.getInstance().dispatchResult(response, object : ResultCallback {
                    override fun onResult(resultCode: ResultCode) {
                        dismissLoading()
                        if (resultCode == ResultCode.SUCCESS) {
                            keyList = MapUtils.getList(response.resultMap, "data")
                            // Every loaded entry gets "selected" = false so that the cast in
                            // deleteSelectedKeys and select-all work.
                            keyList.forEach { map ->
                                map["selected"] = false
                            }
                            selAdapter.setNewData(keyList)
                        } else {
                            showToast(resultCode.message)
                        }
                    }
                })
            }
        })
    }

    /**
     * Reads the camera's status and stores its "shake" field as vibrateMode; Integer.parseInt
     * throws unless the field is a decimal integer string.
     */
    private fun loadVibrateMode() {
        showLoading()
        ControlApi.getInstance().queryDeviceStatus(TAG, camera?.cameraId, object : ResponseCallback{
            override fun onDateReturn(response: com.norbenia.projectframe.net.ApiResponse<Any?>) {
                ControlApi.getInstance().dispatchResult(response, object : ResultCallback {
                    override fun onResult(resultCode: ResultCode) {
                        dismissLoading()
                        if (resultCode == ResultCode.SUCCESS) {
                            val shake = MapUtils.getString(response.resultMap, "shake")
                            vibrateMode = Integer.parseInt(shake)
                        } else {
                            showToast(resultCode.message)
                        }
                    }
                })
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_remote
    }

    /**
     * One dialog serves both adding and renaming. Confirm checks three cases in order: rename on
     * the server (edit, select, actionMode 0), rename locally (select, actionMode 0), or add a new
     * key and learn its code.
     */
    private fun setupInputDialog() {
        dialog = CommonDialogBuilder(this, R.layout.dialog_input_layout)
        val title: TextView = dialog.findView<TextView>(R.id.title)
        title.setText(getString(R.string.key_name))
        val addEdit: Int = R.id.add_camera_id_edt
        val edit: EditText = dialog.findView<EditText>(addEdit)
        edit.setHint(getString(R.string.input_key_edit_hint))
        // Key names are limited to 6 characters.
        dialog.findView<EditText>(addEdit).setFilters(arrayOf(InputFilter.LengthFilter(6)))
        dialog.findView<TextView>(R.id.MessageDialog_LeftBtn).setOnClickListener(View.OnClickListener { v: View? -> dialog.dismissDialog() })
        dialog.findView<TextView>(R.id.MessageDialog_RightBtn).setOnClickListener(View.OnClickListener { v: View? ->
            val text: String = dialog.getViewText(addEdit).toString()
            val name = text.trim()
            if (name.isEmpty()) {
                showToast(getString(R.string.input_btn_name))
                // An empty or blank name keeps the dialog open with its text.
                return@OnClickListener
            } else {
                if (isEditMode() && isSelectMode() && actionMode == 0) {
                    camera?.let { updateKeyName(it.kfid, selectedKeyId, name) }
                } else if (isSelectMode() && actionMode == 0) {
                    keyList[selAdapter.selectedPosition]["keyname"] = name
                    selAdapter.notifyDataSetChanged()
                } else {
                    // A placeholder entry is appended before learning; onActivityResult for
                    // request 1 either gives it "irdata" or removes it.
                    val map = mutableMapOf<String, Any>("keyname" to name)
                    map.set("selected", false)
                    keyList.add(map)
                    val intent = Intent(this@CustomRemoteActivity, SmartMateActivity::class.java)
                    intent.putExtra("intent_device_Id", deviceId)
                    // The learning screen gets 1 without a bean and 2 with one.
                    intent.putExtra("action_opera", if (camera == null) 1 else 2)
                    intent.putExtra("ir_key", name)
                    intent.putExtra("kfid", camera?.kfid)
                    startActivityForResult(intent, 1)
                }
            }
            // After a successful confirm, the dialog closes and the field is cleared for the next
            // use.
            dialog.dismissDialog()
            dialog.setViewText(addEdit, "")
        })
    }

    /**
     * Both menu entries enter select mode and differ only in actionMode: 0 renames and 1 deletes.
     * Setting the right text to Save_name makes the next right-text tap leave select mode.
     */
    private fun createPopupMenu(): CommonPopupWindow {
        val popupMenu = CommonPopupWindow(this, R.layout.pop_remote_edit, ScreenUtils.dpToPx(this, 140f), 0)
        popupMenu.setViewClickListener(R.id.tv_edit_name) { view ->
            setSelectMode(true)
            actionMode = 0
            navBar.setRightText(getString(R.string.Save_name))
            viewHelper.setVisible(R.id.btn_add, false)
            viewHelper.setVisible(R.id.tv_result, false)
            popupMenu.dismiss()
        }
        popupMenu.setViewClickListener(R.id.tv_key_del) { view ->
            setSelectMode(true)
            actionMode = 1
            navBar.setRightText(getString(R.string.Save_name))
            viewHelper.setVisible(R.id.btn_add, false)
            viewHelper.setVisible(R.id.tv_result, false)
            popupMenu.dismiss()
        }
        return popupMenu
    }

    /**
     * Lays the keys out in a 3-column grid.
     */
    private fun setupRecyclerView() {
        recyclerView = viewHelper.getView(R.id.recycle_view)
        selAdapter = SelButtonAdapter(this) { item: Map<String, Any?>? ->
            if (1 == vibrateMode) {
                FeedbackHelper.vibrate(this)
            }
            // Outside select mode, a tap sends the key's "irdata". In rename mode it opens the
            // name dialog, and in delete mode it reveals tv_del. In edit mode, both record the
            // key's "keyid".
            if (isSelectMode()) {
                if (actionMode == 0) {
                    if (isEditMode()) {
                        // "keyid" is converted through toString(), so either a number or a numeric
                        // string parses.
                        selectedKeyId = (item?.get("keyid").toString()).toInt()
                    }
                    dialog.show()
                } else {
                    if (isEditMode()) {
                        selectedKeyId = (item?.get("keyid").toString()).toInt()
                    }
                    viewHelper.setVisible(R.id.tv_del, true)
                }
            } else {
                saveIrCode(item?.get("irdata").toString())
            }
        }
        recyclerView.setLayoutManager(GridLayoutManager(this, 3))
        recyclerView.setAdapter(selAdapter)
    }

    /**
     * Sends the key's code to deviceId as an infrared command built with "1". On success, it sets
     * resultSaved and enables tv_result.
     */
    private fun saveIrCode(irCode: String) {
        val data = ControlCommands.buildSendInfrared(deviceId, "1", irCode)
        ControlApi.getInstance().sendData(TAG, deviceId, data, object : ResponseCallback {
            override fun onDateReturn(response: com.norbenia.projectframe.net.ApiResponse<Any?>) {
                ControlApi.getInstance().dispatchResult(response, object : ResultCallback {
                    override fun onResult(resultCode: ResultCode) {
                        if (resultCode == ResultCode.SUCCESS) {
                            resultSaved = true
                            val btnSubmit = findViewById<Button>(R.id.tv_result)
                            if (!btnSubmit.isEnabled) {
                                btnSubmit.isEnabled = true
                            }
                        } else {
                            showToast(resultCode.message)
                        }
                    }
                })
            }
        })
    }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    public override fun onClick(view: View?) {
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    fun isAllSelected(): Boolean {
        return allSelected
    }

    /**
     * Request 1 comes back from learning a key, and request 2 comes back from settings.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            // A cancelled learning drops the placeholder appended by the name dialog; removeLast
            // throws on an empty list.
            if (1 == requestCode) keyList.removeLast()
            return
        }
        if (1 == requestCode) {
            val STR_IRDATA = data?.getStringExtra("irdata")
            if (STR_IRDATA.isNullOrEmpty()) {
                // Learning that returns no "irdata" also drops the placeholder.
                keyList.removeLast()
            } else {
                viewHelper.setVisible(R.id.tv_tips, true)
                viewHelper.setVisible(R.id.recycle_view, true)
                // The last entry is the placeholder added just before learning started.
                keyList[keyList.lastIndex]["irdata"] = STR_IRDATA
                selAdapter.setNewData(keyList)
                // The first learned key makes the "admin" text appear, which enables the popup.
                if (TextUtils.isEmpty(navBar.getRightText())) {
                    navBar.setRightText(getString(R.string.admin))
                }
            }
        } else if (2 == requestCode) {
            // Edit mode is on only when settings return "is_edit" = true; it is off when there is
            // no data or no extra.
            editMode = data?.getBooleanExtra("is_edit", false) ?: false
            viewHelper.setVisible(R.id.tv_tips, true)
            viewHelper.setVisible(R.id.btn_add, true)
            viewHelper.setVisible(R.id.tv_result, true)
            navBar.setRightText(getString(R.string.admin))
            navBar.setRightFirst(0)
        }
    }

    /**
     * With a bean, vibrate mode and keys are reloaded every time the screen resumes; this runs
     * after onActivityResult, so the server list replaces any local change.
     */
    override fun onResume() {
        super.onResume()
        camera?.let {
            loadVibrateMode()
            loadKeyList(it.kfid)
        }
    }

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun setAllSelected(allSelected: Boolean) {
        this.allSelected = allSelected
    }

}
