package com.welnetra.common.listener;

import android.view.View;

public interface ItemClickListener {
    /**
     * 条目点击事件接口，可以实现其用来回调activity或fragment实现跳转
     *
     * @param v        单击item时获取item实例对象
     * @param position 条目位置
     */
    void onItemClick(View v, int position);
    
    /**
     * 条目长按事件接口，可以实现其用来回调activity或fragment实现跳转
     *
     * @param v        长按item时获取item实例对象
     * @param position 条目位置
     */
    void onItemLongClick(View v, int position);
}
