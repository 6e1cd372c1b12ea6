/*
 * Builds a sectioned city picker: view type 1 rows show a title, type 2 rows show a single county
 * name, and type 4 rows embed a four-column grid of child areas. Outer rows and grid cells both
 * report the tapped AreaEntity to the same OnCityClickListener.
 */
package com.welnetra.common.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.bean.AreaEntity;

/**
 * 城市列表
 */

public class CityAdapter extends BaseMultiItemQuickAdapter<AreaEntity, BaseViewHolder> {


    private OnCityClickListener listener;

    public CityAdapter() {
        super(null);
        //添加布局
        addItemType(1, R.layout.rv_title_layout);
        addItemType(2, R.layout.rv_text__layout);
        addItemType(4, R.layout.rv_item_rv__layout);

    }

    @Override
    protected void convert(BaseViewHolder helper, AreaEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_title, item.getName());
                break;
            case 2:
                helper.setText(R.id.tv_text, item.getCountyName());
                break;
            case 4:
                RecyclerView recyclerView = helper.getView(R.id.item_rv);
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                // A new layout manager and child adapter are made on each bind, and the child
                // adapter keeps the listener held at that moment, so a listener set later reaches
                // the grid cells only after the row is bound again.
                recyclerView.setAdapter(new CityChildAdapter(item.getChildren(), listener));

                break;
        }
        helper.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCityClick(item);
            }
        });

    }


    public void setOnCityClickListener(OnCityClickListener listener) {
        this.listener = listener;
    }


    public interface OnCityClickListener {
        void onCityClick(AreaEntity item);
    }


}
