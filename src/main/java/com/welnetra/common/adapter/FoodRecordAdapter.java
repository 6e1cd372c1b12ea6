/*
 * Binds food-intake records whose row kind comes from ItemTypeResolver. Kind 2 rows show the
 * entry's hour:minute:second time, a type tag and the weight. Every other kind is treated as a
 * heading that shows "create_time" as year-month-day. Values are read with MapUtils.getString, and
 * the row layout comes through the ListCallback rather than a layout id.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;

import java.util.Map;

/**
 * 食用记录
 */
public class FoodRecordAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Context context;

    public FoodRecordAdapter(Context context, ListCallback cb) {
        super(context, null, cb);
        this.context = context;
    }

    @Override
    protected void convert(final ViewFinder finder, Map<String, Object> item) {
        if (ItemTypeResolver.getItemType(finder.getPosition(), item) == 2) {
            finder.setText(R.id.tv_date, DateUtils.format(MapUtils.getString(item, "create_time"), "HH:mm:ss"));

            // Type "1" gets shape_tips_tv_bg, the stand_food string and white text. Any other
            // value gets shape_tips_tv_def_bg, the snacks string and default_colorPrimary. Because
            // the check is "1".equals, a missing type also falls into the second case.
            finder.setBackgroundResource(R.id.tv_type, "1".equals(MapUtils.getString(item, "type")) ?
                    R.drawable.shape_tips_tv_bg : R.drawable.shape_tips_tv_def_bg);
            finder.setText(R.id.tv_type, "1".equals(MapUtils.getString(item, "type")) ?
                    context.getString(R.string.stand_food) : context.getString(R.string.snacks));
            finder.setTextColorRes(R.id.tv_type, "1".equals(MapUtils.getString(item, "type")) ?
                    R.color.color_white : R.color.default_colorPrimary);

            finder.setText(R.id.tv_sum, MapUtils.getString(item, "weight") + context.getString(R.string.num_unit));
        } else {
            finder.setText(R.id.tv_head, DateUtils.format(MapUtils.getString(item, "create_time"), "yyyy-MM-dd"));
        }
    }


}
