/*
 * Binds a list of switchable scenes, showing each map's "brief" text. Tapping a row passes that
 * map and its bind-time position to a SceneSwitchListener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class SceneSwitchAdapter extends RecyclerAdapter<Map<String, Object>> {
    
    public SceneSwitchAdapter(Context context) {
        super(context, R.layout.scene_switch_item_view);
    }
    
    private SceneSwitchListener listener;
    
    private void onItemClick(Map<String,Object> map, int index, View v) {
        // Without a listener, the tap does nothing.
        if (listener != null) listener.onSwitch(map, index);

    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object>map) {
        // The position is captured when the row is bound, not when it is tapped.
        int position = finder.getItemPosition();
        finder.setText(R.id.tv_name, (String)map.get("brief"));

        // The handler is set on the row's root view, so a tap anywhere on the row counts.
        finder.getRootView().setOnClickListener(v -> onItemClick(map, position, v));
    }

    public void setListener(SceneSwitchListener listener) {
        this.listener = listener;
    }

    public interface SceneSwitchListener {
        void onSwitch(Map<String,Object>map, int index);
    }
}
