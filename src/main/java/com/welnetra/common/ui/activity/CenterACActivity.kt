/*
 * Lists and controls the air-conditioning units behind one central air-conditioning sub-device.
 * Each time the screen resumes, queryCenterState asks the gateway for the "air_ole_s" bit string.
 * buildAirKeys turns each '1' into a key "airN", and startLoading and loadPage then fetch those
 * keys in chained pages of four, appending every result to airItems for the two-column grid. The
 * power button sends "power_m_s". After a successful reply it stores the new state under a
 * per-child-device key in ProjectContext.security and copies it into every loaded item's "switch"
 * field. Tapping a grid item opens AirConditionerActivity with that unit's key.
 */
package com.welnetra.common.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import com.norbenia.projectframe.FrameConfig
import com.norbenia.projectframe.base.ProjectContext
import com.norbenia.projectframe.net.ApiResponse
import com.norbenia.projectframe.util.MapUtils
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback
import com.welnetra.common.R
import com.welnetra.common.adapter.CenterAirAdapter
import com.welnetra.common.binding.CenterAcBinding
import com.welnetra.common.bean.CameraInfo as Camera
import com.welnetra.common.control.ControlApi
import com.welnetra.common.control.ControlCommands
import com.welnetra.common.util.ClickUtil
import com.welnetra.common.util.ScreenUtils
import com.welnetra.common.widget.CommonNavBar
import com.welnetra.common.widget.EmptyLayout
import com.welnetra.common.widget.universallist.view.GridSpacingItemDecoration

class CenterACActivity : BaseActivity() {

    companion object {
        /**
         * Passed as the tag argument of every ControlApi request this screen makes.
         */
        private val TAG = CenterACActivity::class.java.simpleName
    }

    private val binding by lazy { CenterAcBinding.inflate(layoutInflater) }

    /** 当前设备的基础信息（网关 ID + 子设备 ID） */
    private val camera by lazy { intent.getSerializableExtra("intent_bean") as Camera }
    /**
     * Only "device_name" is read from this map, as the navigation bar title.
     */
    private val deviceItem by lazy { intent.getSerializableExtra("DEVICE_ITEM") as Map<String, Any> }

    /**
     * Mirrors the master power state: it is restored from storage in initView and changed only
     * after setPower gets a successful reply.
     */
    private var switchOn = false

    private val adapter by lazy { CenterAirAdapter() }
    /**
     * Counts page responses, failures included, since the last startLoading; loadPage compares it
     * with pageCount to pick the next page and to know when to hide the loading view.
     */
    private var requestCount = 0
    /**
     * Number of pages of up to four keys, from 1 to 4, set by startLoading.
     */
    private var pageCount = 0
    /**
     * Handed to adapter.setNewData in initRecycler; loadPage appends to it and setPower edits its
     * items, each followed by notifyDataSetChanged.
     */
    private val airItems = mutableListOf<MutableMap<String, Any>>()
    /**
     * Keys such as "air3", in bit order; loadPage slices later pages from this list rather than
     * from its own argument.
     */
    private val airKeys = mutableListOf<String>()

    override fun getLayoutId(): Int = 0

    override fun getViewBinding(): ViewBinding = binding

    override fun initStatusBar() {
        super.initStatusBar()
        setStatusBarColor(R.color.windows_bg)
    }

    override fun initView() {
        // 顶部导航栏：标题为设备名，支持跳转设置页
        binding.navBar.setWhiteIcon(
            R.drawable.select_btn_nav_back,
            if (camera.isShare) 0 else R.drawable.selector_setting_opera_black,
            "${deviceItem["device_name"]}"
        )
        binding.navBar.setBG(R.color.transparent)
        // The left button closes the screen; the right one opens DeviceSettingsActivity with
        // request code 100. For a shared device, the right icon passed above is 0.
        binding.navBar.setOnNavBarClick(object : CommonNavBar.OnNavBarClickListener {
                override fun onItemClick(position: CommonNavBar.NavBarPosition?) {
                    if (CommonNavBar.NavBarPosition.LEFT_FIRST === position) {
                        finish()
                    } else if (CommonNavBar.NavBarPosition.RIGHT_FIRST === position) {
                        startActivityForResult(
                            Intent(this@CenterACActivity, DeviceSettingsActivity::class.java)
                                .putExtra("intent_bean", camera), 100
                        )
                    }
                }
            })

        // 根据子设备类型动态设置图标
        val childDeviceType = camera.childDeviceType
        binding.deviceIcon.setImageResource(childDeviceType.getListIcon())

        // 从本地缓存恢复开关状态
        switchOn = ProjectContext.security.getBoolean("air_center_switch" + camera.getChildDeviceId())
        binding.powerButton.setBackgroundResource(
            if (switchOn) R.drawable.accontrol_icon_close_h else R.drawable.accontrol_icon_close_n
        )
        // A tap sends 0 when switchOn is true and 1 otherwise, and only when
        // ClickUtil.isWithinInterval(1000) returns false.
        binding.powerButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!ClickUtil.isWithinInterval(1000)) {
                        setPower("power_m_s", if (switchOn) 0 else 1)
                    }
                }
            })

        initRecycler()
    }

    override fun initData() {}

    /**
     * Re-querying here means coming back from the settings or unit screens rebuilds the whole grid
     * from scratch.
     */
    override fun onResume() {
        super.onResume()
        // 每次页面可见时查询空调列表 air_ole_s
        queryCenterState("air_ole_s")
    }

    override fun onClick(v: View?) {
    }

    override fun onDateReturn(result: ApiResponse<*>?) {
    }

    /**
     * 发送读设备功能位指令，判断中央空调下控了几路空调。
     *
     */
    private fun queryCenterState(vararg keys: String) {
        // This loading view is dismissed as soon as the bit-string reply arrives; startLoading
        // shows a separate one for the page requests.
        showLoading()

        ControlApi.getInstance().getDeviceStatus(
            TAG,
            camera.getGatewayId(),
            ControlCommands.buildSubdevGdc(camera.getChildDeviceId(), keys),
            object : ResponseCallback {
                override fun onDateReturn(result: ApiResponse<Any>) {
                    dismissLoading()
                    ControlApi.getInstance().dispatchResult(
                        result,
                        object : FrameConfig.ResultCallback {
                            override fun onResult(resultCode: FrameConfig.ResultCode?) {
                                if (resultCode === FrameConfig.ResultCode.SUCCESS) {
                                    val s = MapUtils.getString(
                                        result.resultMap,
                                        "air_ole_s"
                                    )
                                    // A missing or empty bit string shows the empty layout. A
                                    // non-empty string with no '1' still goes through buildAirKeys
                                    // and yields an empty key list.
                                    if (s != null && !s.isEmpty()) {
                                        // 有空调：展示网格列表
                                        binding.recycleView.setVisibility(View.VISIBLE)
                                        binding.emptyLayout.setVisibility(View.GONE)
                                        buildAirKeys(s)
                                    } else {
                                        // 没有空调：提示无空调
                                        binding.recycleView.setVisibility(View.GONE)
                                        binding.emptyLayout.setType(EmptyLayout.EmptyType.NO_LIST_DATA)
                                        binding.emptyLayout.setVisibility(View.VISIBLE)
                                    }
                                } else {
                                    // 请求失败：提示错误信息
                                    showToast(resultCode!!.message)
                                    binding.recycleView.setVisibility(
                                        View.GONE
                                    )
                                    binding.emptyLayout.setType(EmptyLayout.EmptyType.NO_LIST_DATA)
                                    binding.emptyLayout.setVisibility(View.VISIBLE)
                                }
                            }
                        })
                }
            })
    }

    /**
     * 根据 air_ole_s 位串构建空调 key 列表。
     *
     * 第 i 位（从 1 起）为 '1' 时，把 "air" + i 存入 [airKeys]，然后开始分页加载。
     *
     * @param data air_ole_s 位串
     */
    private fun buildAirKeys(data: String) {
        airKeys.clear()
        val length = data.length
        // The index is zero-based and key numbers start at 1. For example, "0110" gives airKeys =
        // [air2, air3].
        for (i in 0 until length) {
            if ('1' == data[i]) {
                airKeys.add("air" + (i + 1))
            }
        }
        startLoading(airKeys)
    }

    private fun initRecycler() {
        val recyclerView = binding.recycleView
        // 2 列网格布局
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        // 配置间距：12dp
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                2,  // span count
                ScreenUtils.dpToPx(this, 12f),  // 间距
                true        // 包括边缘
            )
        )
        recyclerView.adapter = adapter
        adapter.setNewData(airItems)
        adapter.setDeviceInfo(camera.getGatewayId(), camera.getChildDeviceId())
        adapter.setOnKeyClickListener(object : CenterAirAdapter.OnKeyClickListener {
            override fun onKeyClick(key: String) {
                // 点击进入二级控制页，并把该空调的 key 和设备信息传下去
                val intent = Intent(this@CenterACActivity, AirConditionerActivity::class.java)
                intent.putExtra("mode_key", key)
                intent.putExtra("intent_bean", camera)
                startActivity(intent)
            }
        })
    }

    private fun startLoading(keys: List<String>) {
        // Resetting the counter, both item lists and the grid first keeps a repeated onResume from
        // mixing old pages with new ones.
        requestCount = 0
        airItems.clear()
        adapter.data.clear()
        adapter.notifyDataSetChanged()

        // The page count is the key count divided by four, rounded up and capped at 4. For
        // example, 5 keys give 2 pages, 10 keys give 3, and 13 or more give 4. Any keys past the
        // twelfth all go into the fourth page.
        if (12 < keys.size) {
            pageCount = 4
        } else if (8 < keys.size) {
            pageCount = 3
        } else if (4 < keys.size) {
            pageCount = 2
        } else {
            pageCount = 1
        }
        showLoading()
        // With one page, the first request carries every key, possibly none. Otherwise it carries
        // the first four, e.g. air keys 0–3 of 10.
        loadPage(
            keys.subList(
                0,
                if (1 == pageCount) keys.size else 4
            ).toTypedArray<String>()
        )
    }

    /**
     * Requests one page of keys. Each reply triggers the request for the following page, so pages
     * run one at a time and items arrive in key order.
     */
    private fun loadPage(keys: Array<String>) {
        ControlApi.getInstance().getDeviceStatus(
            TAG,
            camera.getGatewayId(),
            ControlCommands.buildSubdevGdc(camera.getChildDeviceId(), keys),
            object : ResponseCallback {
                override fun onDateReturn(result: ApiResponse<Any>) {
                    ControlApi.getInstance().dispatchResult(
                        result,
                        object : FrameConfig.ResultCallback {
                            override fun onResult(resultCode: FrameConfig.ResultCode?) {
                                // The counter rises before the result is checked, so a failed page
                                // still advances the chain and the remaining pages are requested.
                                requestCount++
                                if (resultCode === FrameConfig.ResultCode.SUCCESS) {
                                    val map =
                                        MapUtils.getMap<Any>(result.resultMap, "data")
                                    // The reply's "data" map is keyed by unit key. "subdev_id" is
                                    // removed, then only this page's keys are looked up. Each
                                    // found entry is tagged with its own key under "key" and
                                    // appended, so missing units are skipped silently.
                                    if (!map.isEmpty()) {
                                        if (map.containsKey("subdev_id")) {
                                            map.remove("subdev_id")
                                        }
                                        for (key in keys) {
                                            val item =
                                                map.get(key) as MutableMap<String, Any>?
                                            if (item != null) {
                                                item.put("key", key)
                                                airItems.add(
                                                    item
                                                )
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged()
                                } else {
                                    showToast(resultCode!!.message)
                                }
                                    // 处理分页请求：还有未加载的页时继续请求
                                    if (requestCount < pageCount) {
                                        // After page 1 comes keys 4 up to 8, or to the end when
                                        // there are 2 pages. After page 2 comes keys 8 up to 12,
                                        // or to the end with 3 pages. After page 3 comes keys 12
                                        // to the end. For example, with 10 keys and pageCount 3,
                                        // the second request covers indices 4–7 and the third
                                        // covers 8–9.
                                        when (requestCount) {
                                            1 -> {
                                                loadPage(
                                                    airKeys.subList(
                                                        4,
                                                        if (2 == pageCount) airKeys.size else 8
                                                    ).toTypedArray<String>()
                                                )
                                            }

                                            2 -> {
                                                loadPage(
                                                    airKeys.subList(
                                                        8,
                                                        if (3 == pageCount) airKeys.size else 12
                                                    ).toTypedArray<String>()
                                                )
                                            }

                                            3 -> {
                                                loadPage(
                                                    airKeys.subList(12, airKeys.size)
                                                        .toTypedArray<String>()
                                                )
                                            }
                                        }
                                    }
                                    // The page loading view closes only after the reply for the
                                    // last page.
                                    if (pageCount == requestCount) {
                                        dismissLoading()
                                    }
                            }
                        })
                }
            })
    }
    /**
     * 发送控制指令：修改中央空调总开关
     *
     * 参数：{ subdev_id, power_m_s }
     *
     * @param key     字段名 "power_m_s"
     * @param value   目标值：1 = 开机，0 = 关机
     */
    private fun setPower(key: String?, value: Any?) {
        // The command always pairs "subdev_id" with the child device ID and "power_m_s" with
        // value. The key argument is used only to decide whether to apply the success handling
        // below.
        showLoading()
        ControlApi.getInstance().sendData(
            TAG,
            camera.getGatewayId(), ControlCommands.buildFromPairs(
                arrayOf("subdev_id", "power_m_s"),
                camera.getChildDeviceId(),
                value
            ),
            object : ResponseCallback {
                override fun onDateReturn(result: ApiResponse<Any>) {
                    dismissLoading()
                    ControlApi.getInstance().dispatchResult(
                        result,
                        object : FrameConfig.ResultCallback {
                            override fun onResult(resultCode: FrameConfig.ResultCode?) {
                                if (resultCode === FrameConfig.ResultCode.SUCCESS) {
                                    // 同步更新本地开关状态并持久化
                                    if ("power_m_s" == key) {
                                        // Stored as true only when value is the Int 1; any other
                                        // value, including null, stores and shows the off state.
                                        ProjectContext.security.putBoolean(
                                            "air_center_switch" + camera.getChildDeviceId(),
                                            (value is Int && 1 == value)
                                        )
                                        if (value is Int && 1 == value) {
                                            switchOn = true
                                            binding.powerButton
                                                .setBackgroundResource(R.drawable.accontrol_icon_close_h)
                                        } else {
                                            switchOn = false
                                            binding.powerButton
                                                .setBackgroundResource(R.drawable.accontrol_icon_close_n)
                                        }
                                        // 同步刷新适配器中所有空调项的 switch 字段
                                        val i: MutableIterator<MutableMap<String, Any>?> =
                                            airItems.iterator()
                                        while (i.hasNext()) {
                                            val item = i.next()
                                            item!!.put("switch", switchOn)
                                        }
                                        adapter.notifyDataSetChanged()
                                    }
                                } else {
                                    // 控制失败：展示错误
                                    showToast(resultCode!!.message)
                                }
                            }
                        })
                }
            }
        )
    }
}
