/*
 * Lists music entries, marks one as selected with a check icon, and sends the user's choice to the
 * device settings. The selection lives in selectedId. While it is empty, the first bound row with
 * play equal to 1 claims it. A successful settings update replaces it and rebinds the whole list.
 * selectedName and the onUrlLoaded call follow whichever row matches selectedId when that row is
 * bound.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;

import java.util.Map;

public class MusicAdapter extends RecyclerAdapter<Map<String, Object>> {
    private String tag;
    private String selectedId = "";
    private String selectedName;

    public MusicAdapter(Activity activity, String tag) {
        super(activity, R.layout.adapter_musics);
        this.tag = tag;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        holder.setText(R.id.musicName, MapUtils.getString(map, "name"));
        // Only fills an empty selection, so the server's playing flag decides the initial mark but
        // never overrides a choice already made.
        if (selectedId.isEmpty() && 1 == (Integer) map.get("play")) {
            selectedId = String.valueOf(map.get("id"));
        }

        if (!selectedId.isEmpty() && selectedId.equals(String.valueOf(map.get("id")))) {
            selectedName = (String) map.get("name");
            holder.setVisible(R.id.chooseMusicIv, true);
            holder.setImageResource(R.id.chooseMusicIv, R.drawable.equipment_icon_select);
            onUrlLoaded(MapUtils.getString(map, "url"));
        } else {
            holder.setVisible(R.id.chooseMusicIv, false);
        }

        holder.setOnClickListener(R.id.musicLayout, view -> selectMusic(map, view));
    }

    private void selectMusic(Map<String, Object> map, View view) {
        // Sends url, id and name as three key/value pairs for the device identified by tag; the
        // mark moves only after the response reports success.
        ControlApi.getInstance().updateDeviceSettings("MusicActivity", tag, "cry_play_url", (String) map.get("url"), "cry_play_id", map.get("id").toString(), "cry_play_name", (String) map.get("name"), response -> onSelectResponse(map, response));
    }

    private void onSelectResponse(Map<String, Object> map, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onSelectResult(map, result));
    }

    public void onUrlLoaded(String url) {

    }

    private void onSelectResult(Map<String, Object> map, ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            // setSelectedId calls notifyDataSetChanged, so every row rebinds and the check icon
            // moves to the newly chosen row.
            setSelectedId(MapUtils.getString(map, "id"));
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedId(String id) {
        selectedId = id;
        notifyDataSetChanged();
    }
}
