/*
 * Shows the county names of one grid row inside CityAdapter and forwards a tap on a name to the
 * listener it was given.
 */
package com.welnetra.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.bean.AreaEntity;

import java.util.List;

/**
 * 城市列表
 */

public class CityChildAdapter extends BaseQuickAdapter<AreaEntity, BaseViewHolder> {

    private CityAdapter.OnCityClickListener listener;

    public CityChildAdapter(List<AreaEntity> data, CityAdapter.OnCityClickListener listener) {
        super(R.layout.rv_child_item_layout, data);

        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaEntity item) {
        helper.setText(R.id.tv_child_name, item.getCountyName());
        // Only the name view is clickable; when the listener is null, taps are ignored.
        helper.setOnClickListener(R.id.tv_child_name, view -> {
            if (listener != null) {
                listener.onCityClick(item);
            }

        });
    }


}
