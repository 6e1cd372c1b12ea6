/*
 * Adapter that inflates item_bought_layout for each map in the list; convert binds nothing, so
 * every row shows only the layout's static content.
 */
package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class BoughtAdapter extends RecyclerAdapter<Map<String, Object>> {
    public BoughtAdapter(Activity context) {
        super(context, R.layout.item_bought_layout);
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
    }
}
