/*
 * Shows a drop-down popup that lists scenes in a RecyclerView whose rows an ItemTouchHelper can
 * move, and passes row clicks, more-button clicks and the add button on to a ScenePopupListener.
 * Showing the popup dims the host Activity window to half alpha, and every dismissal restores it.
 * When the drag callback reports a drag, dismissal also sends the adapter's current order of scene
 * ids through ControlApi and then calls onDismissed. The context must be an Activity, because the
 * dimming code casts it to one.
 */
package com.welnetra.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PopupSceneAdapter;
import com.welnetra.common.bean.SceneBean;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ScenePopupWindow extends PopupWindow implements PopupSceneAdapter.PopupSceneListener, View.OnClickListener {
    private Context context;
    private ScenePopupListener listener;
    private PopupSceneAdapter adapter;
    private DragCallback dragCallback;
    private RecyclerView recyclerView;
    private View contentView;


    /**
     * The popup is sized from the screen: on a 1080 by 1920 screen it is 1036 wide (1036.8
     * truncated) and 960 high. Because it is focusable and outside-touchable with a background
     * set, a tap outside dismisses it, which runs onPopupDismiss.
     */
    public ScenePopupWindow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.scene_popup_window, null);
        setContentView(contentView);
        int width = (int) (ScreenUtils.getScreenWidth(context) * 0.96);
        int height = (int)(ScreenUtils.getScreenHeight(context)*0.5);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context,R.color.transparent));
        this.setBackgroundDrawable(dw);
        setOnDismissListener(() -> {
            onPopupDismiss();
        });

        contentView.findViewById(R.id.tv_add_scene).setOnClickListener(this);
        initRecyclerView();


    }

    /**
     * The DragCallback instance is kept in a field so that onPopupDismiss can later ask it whether
     * a drag happened.
     */
    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PopupSceneAdapter(context);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        dragCallback = new DragCallback();
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);

    }

    /**
     * Runs on every dismissal, including the dismissPopup calls in the click handlers, so it
     * finishes before those handlers call their listener. onDismissed is reported only when a drag
     * occurred; a plain dismissal only undims the window.
     */
    private void onPopupDismiss() {
        setWindowAlpha(1.0f);
        if(dragCallback.isDragged()) {
            deleteScenes();
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    /**
     * Casts context to Activity, so a non-Activity context throws ClassCastException here, both
     * when showing and when dismissing.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onItemClick(View v, SceneBean bean, int position) {
        dismissPopup();
        if(listener != null) {
            listener.onSceneClick(v, bean, position);
        }
    }

    @Override
    public void onMoreClick(View v, SceneBean bean, int position) {
        dismissPopup();
        if(listener != null) {
            listener.onSceneMoreClick(v, bean, position);
        }

    }

    public void dismissPopup(){
        dismiss();
    }


    /**
     * The adapter receives the list, and deleteScenes later sends whatever order adapter.getData
     * returns at that moment.
     */
    public void setScenes(ArrayList<SceneBean> beans) {
        adapter.setData(beans);
    }

    public void setListener(ScenePopupListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the ids of the adapter's scenes, in their current list order, to updateGroupOrder;
     * nothing is removed here. When the data is null or empty, an empty id list is still sent.
     */
    public void deleteScenes() {
            List<String> sceneIdList = new ArrayList<>();
            List<SceneBean> sceneBeans = adapter.getData();
            if(sceneBeans!=null && sceneBeans.size()>0) {
                for (int i = 0; i < sceneBeans.size(); i++) {
                    sceneIdList.add(sceneBeans.get(i).getSceneId());
                }
            }
            ControlApi.getInstance().updateGroupOrder("ScenePopupWindow", sceneIdList, response ->
                    ControlApi.getInstance().dispatchResult(response, resultCode -> {
                        // Only a non-success result is surfaced, as a toast and an error log;
                        // success is silent.
                        if (resultCode != FrameConfig.ResultCode.SUCCESS) {
                            ToastUtils.show(resultCode.getMessage());
                            Logger.error(resultCode.getMessage());
                        }
                    })
            );
    }




    public void showAtAnchor(View anchor) {
        setWindowAlpha(0.5f);
        // The x offset is half of the 4% of screen width the popup does not cover: on a 1080-wide
        // screen (int) 43.2 gives 43, and integer division gives 21.
        showAsDropDown(anchor,(int) (ScreenUtils.getScreenWidth(context) * 0.04)/2, 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the add-scene view is registered with this click listener; it dismisses the popup
        // first, then reports onAddClicked.
        if (R.id.tv_add_scene == i) {
            dismissPopup();
            if(listener != null) {
                listener.onAddClicked();
            }
        }
    }

    /**
     * Every click callback arrives after the popup has been dismissed, and onDismissed arrives
     * only after a drag.
     */
    public interface ScenePopupListener {
        void onSceneClick(View v, SceneBean bean, int position);
        void onSceneMoreClick(View v, SceneBean bean, int position);
        void onAddClicked();
        void onDismissed();
    }

}
