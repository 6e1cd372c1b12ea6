/*
 * Lists songs for one device and plays a chosen song on it. Binding highlights the row whose "id"
 * matches playingId, or the first row when playingId is empty. The highlight tints the row's name
 * and MusicPlayingView with the scene color and animates the view only while playStatus is "2".
 * Tapping a row sends a playMusic command through ControlApi. On success that row's id and status
 * "2" are stored and every row is rebound.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.MusicPlayingView;

import java.util.Map;

public class MusicAdapter2 extends RecyclerAdapter<Map<String, Object>> {
    private String deviceId;
    private int sceneColor;
    /**
     * Empty until a song is played or setPlayState is called; while empty, position 0 is treated
     * as the current song.
     */
    private String playingId = "";

    private String playStatus;

    public MusicAdapter2(Activity activity, String deviceId, int color) {
        super(activity, R.layout.adapter_music);
        this.deviceId = deviceId;
        this.sceneColor = color;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        holder.setText(R.id.musicName, MapUtils.getString(map, "name"));
        if ((playingId.isEmpty() && holder.getItemPosition() == 0)
                || (!playingId.isEmpty() && playingId.equals(String.valueOf(map.get("id"))))) {
            holder.setVisible(R.id.chooseMusicIv, true);
            MusicPlayingView musicPlayingView = (MusicPlayingView) holder.getView(R.id.chooseMusicIv);

            // sceneColor 1, 2 and 3 select scene_1 to scene_3, and any other value, such as 0,
            // uses default_colorPrimary; the same mapping colors the song name below.
            int color = R.color.default_colorPrimary;
            if (1 == sceneColor) {
                color = R.color.scene_1;
            } else if (2 == sceneColor) {
                color = R.color.scene_2;
            } else if (3 == sceneColor) {
                color = R.color.scene_3;
            } else {
                color = R.color.default_colorPrimary;
            }
            musicPlayingView.setPointColor(mContext.getResources().getColor(color));
            if ("2".equals(playStatus)) {
                ((MusicPlayingView) holder.getView(R.id.chooseMusicIv)).start();
            } else {
                ((MusicPlayingView) holder.getView(R.id.chooseMusicIv)).stop();
            }
            // Passes the highlighted song's url to onUrlChanged on each bind of that row; the body
            // here is empty, so the call has an effect only when overridden.
            onUrlChanged(MapUtils.getString(map, "url"));

            if (1 == sceneColor) {
                color = R.color.scene_1;
            } else if (2 == sceneColor) {
                color = R.color.scene_2;
            } else if (3 == sceneColor) {
                color = R.color.scene_3;
            } else {
                color = R.color.default_colorPrimary;
            }
            holder.setTextColor(R.id.musicName, mContext.getResources().getColor(color));
        } else {
            ((MusicPlayingView) holder.getView(R.id.chooseMusicIv)).stop();
            holder.setVisible(R.id.chooseMusicIv, false);
            holder.setTextColor(R.id.musicName, mContext.getResources().getColor(R.color.default_main_text));
        }
        holder.setOnClickListener(R.id.musicLayout, (View.OnClickListener) v -> onMusicClick(map, v));

    }

    public void onUrlChanged(String url) {

    }


    private void onMusicClick(Map map, View v) {
        // The row's "id" must be present, since toString is called on it directly.
        playMusic((String) map.get("url"), map.get("id").toString());
    }

    /**
     * 播放音乐
     */
    public void playMusic(String url, String id) {
        String json = ControlCommands.startVoiceBroadcast(url, "5", id);
        // dispatchResult turns the response into a ResultCode. Only SUCCESS marks this id as
        // playing and refreshes the list; any other code shows its message as a toast and leaves
        // the state unchanged.
        ControlApi.getInstance().sendData("playMusic", deviceId, json, response -> {
            ControlApi.getInstance().dispatchResult(response, code -> {
                if (code == ResultCode.SUCCESS) {
                    setPlayState(id, "2");
                    notifyDataSetChanged();
                } else {
                    ToastUtils.show(code.getMessage());
                }
            });
        });
    }

    /**
     * Only stores the values; the caller must refresh the list, as playMusic does with
     * notifyDataSetChanged.
     */
    public void setPlayState(String id, String status) {
        this.playingId = id;
        this.playStatus = status;
    }
}
