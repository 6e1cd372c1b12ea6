/*
 * Shows the message center: a navigation bar with back and settings actions, an unread badge
 * driven by the count passed in the launching intent, and an entry that opens the message list.
 * The binding is assigned only in getViewBinding, so the base class must call it before initView
 * or onDateReturn touch the views. A returned response whose task id is "record_fail" hides the
 * badge.
 */
package com.welnetra.common.ui.activity

import android.view.View
import androidx.viewbinding.ViewBinding
import com.norbenia.projectframe.net.ApiResponse
import com.welnetra.common.R
import com.welnetra.common.binding.ActivityMsgCenterBinding
import com.welnetra.common.widget.CommonNavBar.NavBarPosition
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener

/**
 * 消息中心
 */
class MsgCenterActivity : BaseActivity(), OnNavBarClickListener {
    private lateinit var binding:ActivityMsgCenterBinding

    override fun getLayoutId(): Int = 0

    override fun initData() {
    }

    override fun initView() {
        binding.navBar.setDefaultIcon(R.drawable.select_btn_nav_back,R.drawable.selector_setting_opera_black,getString(R.string.msg_center))

        binding.navBar.setOnNavBarClick(this)
        // A missing extra defaults to 0, which leaves the badge hidden.
        val count = intent.getIntExtra("intent_int",0)
        // Caps the badge text, for example 150 shows "99+" while 5 shows "5".
        binding.dotTips.setText(if(count>99) "99+" else count.toString())
        binding.dotTips.visibility = if(count==0) View.GONE else View.VISIBLE
        binding.messageEntry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                viewHelper.startActivity(this@MsgCenterActivity, MessageActivity::class.java)
            }

        })
    }

    override fun onDateReturn(taskResult: ApiResponse<*>?) {
        super.onDateReturn(taskResult)
        // The safe call makes a null response compare unequal, so the badge stays as it was.
        if("record_fail" == (taskResult?.getTaskId())){
            binding.dotTips.visibility = View.GONE
        }
    }

    override fun getViewBinding(): ViewBinding {
        binding = ActivityMsgCenterBinding.inflate(layoutInflater)
        return binding
    }

    override fun onClick(p0: View?) {
    }

    override fun onItemClick(position: NavBarPosition?) {
        if (position === NavBarPosition.LEFT_FIRST) {
            finish()
        } else if (position === NavBarPosition.RIGHT_FIRST) {
            //设置
            viewHelper.startActivity(this@MsgCenterActivity, MsgSettingActivity::class.java)
        }
    }

}
