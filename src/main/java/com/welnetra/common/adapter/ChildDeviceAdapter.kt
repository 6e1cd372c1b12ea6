/*
 * Shows each map's "cate_type" text as a single-choice list: tapping a row records its position
 * and redraws every row so only that one is highlighted, then passes the row's map to the
 * callback.
 */
package com.welnetra.common.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetra.common.R
import java.util.ArrayList

class ChildDeviceAdapter(private val callBack: (MutableMap<String, Any>?) -> Unit) : BaseQuickAdapter<MutableMap<String, Any>, BaseViewHolder >(R.layout.rv_text_item,ArrayList<MutableMap<String, Any>>()){

    /**
     * Starts at -1 so no row is highlighted until the first tap.
     */
    private var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: MutableMap<String, Any>?) {
        val tvName = helper.getView<TextView>(R.id.tv_name)
        tvName.text = item?.get("cate_type") as String

        // Matching by position keeps the highlight on that slot, not on the item, if the list
        // contents change.
        if (selectedPosition >= 0 && selectedPosition == helper.layoutPosition) {
            tvName.setBackgroundResource(R.drawable.shape_rv_item_selected)
            tvName.setTextColor(mContext.resources.getColor(R.color.activity_bg_color))
        }else{
            tvName.setBackgroundResource(R.drawable.shape_rv_item_normal)
            tvName.setTextColor(mContext.resources.getColor(R.color.default_main_text))
        }
        tvName.setOnClickListener(ItemClickListener(helper, this, item))

    }

    private class ItemClickListener(private val helper: BaseViewHolder, private val adapter: ChildDeviceAdapter, private val item: MutableMap<String, Any>?) : View.OnClickListener {
        override fun onClick(v: View?) {
            adapter.selectedPosition = helper.layoutPosition
            // A full refresh is needed so the previously highlighted row is rebound to the normal
            // style.
            adapter.notifyDataSetChanged()
            adapter.callBack.invoke(item)
        }
    }


}
