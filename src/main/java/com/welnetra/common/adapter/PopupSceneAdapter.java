/*
 * Binds a popup list of scenes, one row per SceneBean showing its name. Each row reports two
 * separate taps to a PopupSceneListener: one on the whole row and one on the "more" icon.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.SceneBean;

public class PopupSceneAdapter extends RecyclerAdapter<SceneBean> {

    public PopupSceneAdapter(Context context) {
        super(context, R.layout.popup_scene_rv_item_view);
    }

    private PopupSceneListener listener;

    
    private void onItemClick(SceneBean sceneBean, int position, View v) {
        // When no listener has been set, the tap is ignored.
        if (listener != null) {
            listener.onItemClick(v, sceneBean, position);
        }
    }

    private void onMoreClick(SceneBean sceneBean, int position, View v) {
        if (listener != null) {
            listener.onMoreClick(v, sceneBean, position);
        }
    }
    

    @Override
    protected void convert(ViewFinder finder, SceneBean sceneBean) {
        // The position is captured at bind time. If items move without the row being rebound,
        // callbacks report the old index.
        int position = finder.getItemPosition();
        finder.setText(R.id.scene_name, sceneBean.getSceneName());
        finder.itemView.setOnClickListener(v -> onItemClick(sceneBean, position, v));
        // The more icon has its own handler, so its tap reports onMoreClick instead of the row's
        // onItemClick.
        finder.getView(R.id.iv_more).setOnClickListener(v -> onMoreClick(sceneBean, position, v));
    }
    
    public void setListener(PopupSceneListener listener){
        this.listener = listener;
    }
    
    public interface PopupSceneListener {
        void onItemClick(View view, SceneBean sceneBean, int position);
        void onMoreClick(View view, SceneBean sceneBean, int position);
    }
    
}
