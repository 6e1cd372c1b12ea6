/*
 * Lists button maps by their "keyname" text, styled by the host activity's mode. In edit or select
 * mode each row shows its own "selected" flag; otherwise all rows share one button background. A
 * tap in select mode flips that flag and redraws the list before calling back, while other modes
 * only call back.
 */
package com.welnetra.common.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetra.common.R
import com.welnetra.common.ui.activity.CustomRemoteActivity
import java.util.ArrayList

class SelButtonAdapter(val activity: CustomRemoteActivity, private val callBack: (MutableMap<String, Any>?) -> Unit) : BaseQuickAdapter<MutableMap<String, Any>, BaseViewHolder>(R.layout.rv_text_item, ArrayList<MutableMap<String, Any>>()) {

    /**
     * Readable from outside but set only by the click listener, which records the position on
     * every tap; -1 until the first tap.
     */
    var selectedPosition = -1
        private set

    override fun convert(helper: BaseViewHolder, item: MutableMap<String, Any>?) {
        if (item != null) {
            val ceil = helper.getView<TextView>(R.id.tv_name)

            ceil.text = item["keyname"].toString()

            if (activity.isEditMode() || activity.isSelectMode()) {
                // Expects every item to carry a Boolean "selected" entry in these modes.
                val selected = item["selected"] as Boolean
                if (selected) {
                    ceil.setBackgroundResource(R.drawable.shape_rv_item_selected)
                    ceil.setTextColor(mContext.resources.getColor(R.color.activity_bg_color))
                } else {
                    ceil.setBackgroundResource(R.drawable.shape_rv_item_normal)
                    ceil.setTextColor(mContext.resources.getColor(R.color.default_main_text))
                }
            }else{
                ceil.setBackgroundResource(R.drawable.select_btn_bg)
            }
        }

        helper.setOnClickListener(R.id.tv_name, ItemClickListener(helper, this, item))
    }

    private class ItemClickListener(private val helper: BaseViewHolder, private val adapter: SelButtonAdapter, private val item: MutableMap<String, Any>?) : View.OnClickListener {

        override fun onClick(v: View?) {
            adapter.selectedPosition = helper.layoutPosition

            if (adapter.activity.isSelectMode()) {
                // Toggles the flag in the map itself, so the callback receives the item already in
                // its new state.
                item?.set("selected", !(item!!["selected"] as Boolean))
                adapter.notifyDataSetChanged()
                adapter.callBack.invoke(item)
            }else{
                adapter.callBack.invoke(item)
            }
        }

    }

}
