package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.DialogManager;

import java.util.Map;

public class DeviceSyncAdapter extends RecyclerAdapter<Map<String, Object>> {

    public DeviceSyncAdapter(Context context) {
        super(context, R.layout.rv_status_sync_item_view);
        this.context = context;
    }

    private int selectedIndex = -1;
    private boolean hideSelection;  //隐藏选择

    private Context context;

    private void onItemClick(int st, int position, Map<String, Object> item, View view) {
        if (1 == st || 2 == st) {
            DialogManager.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.sync_device),
                    context.getResources().getString(R.string.setting_sign_out_cancel), context.getResources().getString(R.string.setting_sign_out_sure),
                    false, buttonPosition -> onSyncConfirmed(position,item,buttonPosition));
        } else {
            selectedIndex = position;
            hideSelection = false;
            notifyDataSetChanged();
            if (listener != null) listener.onSelect(item, position);
        }
    }

    private void onSyncConfirmed(int position, Map<String, Object> item, DialogManager.ButtonPosition buttonPosition) {
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            selectedIndex = position;
            hideSelection = false;
            notifyDataSetChanged();
            if (listener != null) listener.onSelect(item, position);
        }
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> item) {

        int position = finder.getItemPosition();
        finder.setText(R.id.device_name, (String) item.get("device_name") + item.get("key_name"));
        int st = (int) item.get("used");

        if (st == 0) {
            finder.setTextColor(R.id.device_name, ContextCompat.getColor(context, R.color.default_main_text));
        } else if (1 == st) {
            finder.setTextColor(R.id.device_name, ContextCompat.getColor(context, R.color.second_text_color));
        } else if (2 == st) {  // 2：选中
            finder.setVisible(R.id.iv_selected, true);
            finder.setTextColor(R.id.device_name, ContextCompat.getColor(context, R.color.default_theme_color));
        } else {
            finder.setTextColor(R.id.device_name, ContextCompat.getColor(context, R.color.default_main_text));
        }
        if (-1 != selectedIndex) {
            finder.setVisible(R.id.iv_selected, selectedIndex == position);
            finder.setTextColor(R.id.device_name, ContextCompat.getColor(context, selectedIndex == position ? R.color.default_theme_color : R.color.default_main_text));
            if (1 == st) {
                finder.setTextColor(R.id.device_name, ContextCompat.getColor(context, R.color.second_text_color));
            }
        }
        if (hideSelection) {
            finder.setVisible(R.id.iv_selected, false);
            finder.setTextColor(R.id.device_name, ContextCompat.getColor(context, R.color.default_main_text));
        }
        finder.setOnClickListener(R.id.voiceLayout, v -> onItemClick(st, position, item, v));
    }

    public void setListener(DeviceSyncListener listener) {
        this.listener = listener;
    }

    private DeviceSyncListener listener;

    public void setHideSelection(boolean hideSelection) {
        this.hideSelection = hideSelection;
    }

    public interface DeviceSyncListener {
        void onSelect(Map<String, Object> item, int index);
    }
}
