/*
 * Lets the user pick an IR remote device type from a three-column grid and then continue to
 * CustomRemoteActivity. initView reads the device id and sets up the nav bar and grid. initData
 * loads the remote list and wires the next button. The reply's entries each carry a "type" list,
 * and these lists are merged into one flat list for the adapter. Tapping a cell records its
 * "device_type" and enables the next button, which passes the id and that type on.
 */
package com.welnetra.common.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbenia.projectframe.FrameConfig
import com.norbenia.projectframe.net.ApiResponse
import com.norbenia.projectframe.util.MapUtils
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback
import com.welnetra.common.R
import com.welnetra.common.adapter.ChildDeviceAdapter
import com.welnetra.common.control.ControlApi
import com.welnetra.common.widget.CommonNavBar

class CustomControlActivity : BaseActivity() {

    companion object {
        private val TAG = CustomControlActivity::class.java.simpleName
    }

    private lateinit var navBar: CommonNavBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var deviceAdapter: ChildDeviceAdapter

    /** 当前设备的 id，传给下一页使用 */
    private lateinit var deviceId: String
    /** 当前选中设备的 type，跳转下一页使用 */
    private var selectedType: String = ""

    override fun getLayoutId(): Int = R.layout.activity_custom_control

    override fun initView() {
        // The non-null assertion throws if the "intent_device_Id" extra is absent.
        deviceId = intent.getStringExtra("intent_device_Id")!!
        navBar = viewHelper.getView(R.id.CommonNavBar)
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.device_ICUS))
        navBar.setOnNavBarClick { position ->
            if (CommonNavBar.NavBarPosition.LEFT_FIRST === position) {
                finish()
            }
        }
        initRecycler()
    }

    override fun onClick(v: View) {
    }

    override fun initData() {
        loadChildDevices()
        // 点击下一步：以当前 deviceId 和所选 type 进入 CustomRemoteActivity
        viewHelper.setOnClickListener(
            R.id.tv_next,
            View.OnClickListener {
                val intent = Intent(this, CustomRemoteActivity::class.java)
                intent.putExtra("intent_device_Id", deviceId)
                intent.putExtra("device_type_str", selectedType)
                startActivity(intent)
            }
        )
    }

    private fun initRecycler() {
        recyclerView = viewHelper.getView(R.id.recycle_view)
        // The string template turns a missing "device_type" into the text "null" rather than
        // failing.
        deviceAdapter = ChildDeviceAdapter { info ->
            // 记录选中项并启用下一步按钮
            selectedType = "${info!!["device_type"]}"
            viewHelper.setEnabled(R.id.tv_next, true)
        }
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = deviceAdapter
    }

    private fun loadChildDevices() {
        showLoading()
        // Requests the remote list with "3"; the loading indicator is dismissed before the result
        // is checked.
        ControlApi.getInstance().queryIrRemotes(TAG, "3", object : ResponseCallback {
            override fun onDateReturn(result: ApiResponse<Any>) {
                dismissLoading()
                ControlApi.getInstance().dispatchResult(result, object : FrameConfig.ResultCallback {
                    override fun onResult(resultCode: FrameConfig.ResultCode) {
                        if (resultCode === FrameConfig.ResultCode.SUCCESS) {
                            // data 为一个列表，每项包含 type 列表
                            val list = MapUtils.getList<Any>(result.resultMap, "data")
                            val mapList = ArrayList<Map<String, Any?>>()
                            // Each entry must be a map whose "type" is a list of maps; any other
                            // shape throws from the casts. Example: two entries with 2 and 3 types
                            // give a flat list of 5 cells.
                            for (obj in list) {
                                @Suppress("UNCHECKED_CAST")
                                val typeListItems = (obj as Map<String, Any?>)["type"] as MutableList<Map<String, Any>>
                                mapList.addAll(typeListItems)
                            }
                            deviceAdapter.setNewData(mapList as List<MutableMap<String, Any>>)
                        } else {
                            // On failure only a toast is shown and the grid keeps whatever it held
                            // before.
                            showToast(resultCode.message)
                        }
                    }
                })
            }
        })
    }
}
