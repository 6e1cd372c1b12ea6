/*
 * Lists brands under section titles: view type 0 rows show a title tag, view type 1 rows show a
 * brand name, and tapping any row hands its item to the registered OnBrandClickListener.
 */
package com.welnetra.common.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.bean.KeyedItem;

/**
 * 品牌列表adapter
 */

public class BrandAdapter extends BaseMultiItemQuickAdapter<KeyedItem, BaseViewHolder> {


    private OnBrandClickListener listener;

    /**
     * Fixed at construction; only the value 2 shows the English brand name, and every other value
     * hides that view.
     */
    private int type;

    /**
     * @param type 为2时显示英文品牌名
     */
    public BrandAdapter(int type) {
        super(null);
        //添加布局
        addItemType(0, R.layout.rv_title_layout);
        addItemType(1, R.layout.rv_brand_layout);
        this.type = type;

    }

    @Override
    protected void convert(BaseViewHolder helper, KeyedItem item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_title, item.getTag());
                break;
            case 1:
                helper.setText(R.id.tv_brand, item.getName());
                if (2 == type) {
                    helper.setText(R.id.tv_e_brand, item.getEnglishName());
                } else {
                    // Passing false to setGone makes the English-name view GONE, so it takes no
                    // space in the row.
                    helper.setGone(R.id.tv_e_brand, false);
                }
                break;
        }

        // This is set on every row, headers included, so tapping a title also reaches the
        // listener; with no listener set, taps do nothing.
        helper.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });

    }

    public void setOnBrandClickListener(OnBrandClickListener listener) {
        this.listener = listener;

    }

    /************************************************Listener***********************************************/

    public interface OnBrandClickListener {
        void onItemClick(KeyedItem item);
    }

}
