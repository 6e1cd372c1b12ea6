/*
 * Lets the user pick how to add a device and forwards the incoming camera and device map to the
 * next screen. The two BrandListActivity options differ only by the action_opera value, 1 or 2.
 * The AI option opens SmartMateActivity with just the camera id. Both inputs come from the
 * launching intent: the device map is read in initView, while the camera is read lazily on the
 * first click that uses it.
 */
package com.welnetra.common.ui.activity

import android.content.Intent
import android.view.View
import com.welnetra.common.R
import com.welnetra.common.bean.CameraInfo as Camera
import com.welnetra.common.widget.CommonNavBar
import com.welnetra.common.widget.CommonNavBar.NavBarPosition
import java.io.Serializable

/**
 * 选择添加方式
 */
class SelAddStyleActivity : BaseActivity() {
    /**
     * Resolved on first access, so a missing or mistyped extra fails at that click, not when the
     * screen opens.
     */
    private val camera by lazy {
        intent.getSerializableExtra("intent_bean") as Camera
    }
    private lateinit var item:MutableMap<String, Any>
    private lateinit var navBar: CommonNavBar
    override fun getLayoutId(): Int = R.layout.activity_sel_add_style

    override fun initData() {
    }

    override fun initView() {
        // Unchecked cast done at startup, so a missing or non-map extra fails here.
        item = intent.getSerializableExtra("DEVICE_ITEM") as MutableMap<String,Any>
        navBar = viewHelper.getView<CommonNavBar>(R.id.CommonNavBar)
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,"",getString(R.string.add_style))

        navBar.setOnNavBarClick(object : CommonNavBar.OnNavBarClickListener {
            override fun onItemClick(position: NavBarPosition?) {
                if (position === NavBarPosition.LEFT_FIRST) {
                    finish()
                }
            }
        })

        bindClicks()
    }

    private fun bindClicks(){
        // A single Intent is shared by all three listeners. Each click resets its target class and
        // overwrites the shared keys, while extras from an earlier click stay on the object.
        val intent = Intent()
        viewHelper.setOnClickListener(R.id.tv_type,object : View.OnClickListener{
            override fun onClick(view: View?) {
                intent.setClass(this@SelAddStyleActivity,BrandListActivity::class.java)
                intent.putExtra("intent_bean",camera)
                // The cast selects the Serializable overload of putExtra. It holds at runtime
                // because the map was itself read as a Serializable extra.
                intent.putExtra("DEVICE_ITEM",item as Serializable)
                intent.putExtra("action_opera",1)
                startActivity(intent)
            }
        })

        viewHelper.setOnClickListener(R.id.tv_bind,object : View.OnClickListener{
            override fun onClick(view: View?) {
                intent.setClass(this@SelAddStyleActivity,BrandListActivity::class.java)
                intent.putExtra("intent_bean",camera)
                intent.putExtra("DEVICE_ITEM",item as Serializable)
                intent.putExtra("action_opera",2)
                startActivity(intent)
            }
        })

        viewHelper.setOnClickListener(R.id.tv_ai,object : View.OnClickListener{
            override fun onClick(view: View?) {
                intent.setClass(this@SelAddStyleActivity,SmartMateActivity::class.java)
                // Only the camera id is passed here, not the whole camera object.
                intent.putExtra("intent_device_Id",camera.getCameraId())
                intent.putExtra("DEVICE_ITEM",item as Serializable)
                startActivity(intent)
            }
        })
    }

    override fun onClick(v: View?) {
    }
}
