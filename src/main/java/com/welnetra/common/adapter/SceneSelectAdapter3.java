/*
 * Lists scenes by sub_name and shows the check mark only on the row whose sub_id equals the
 * preselected id. Tapping a row depends on whether a camera device was passed in. Without one, the
 * chosen scene's name and id are returned to the calling activity, which then closes. With one,
 * the device status screen opens for that scene with the device attached.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.ui.activity.DeviceStatusActivity;
import com.welnetra.common.ui.activity.SelectorBottonActivity;

import java.util.Map;

/**
 * 创建情景
 */
public class SceneSelectAdapter3 extends RecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    /**
     * If this is null or empty, no row shows the check mark.
     */
    private String selectedSubId;
    private CameraInfo deviceBean;

    public SceneSelectAdapter3(Activity activity,String subId,CameraInfo deviceBean) {
        super(activity, R.layout.item_select_scenes);
        this.activity = activity;
        this.selectedSubId = subId;
        this.deviceBean = deviceBean;
    }


    @Override
    protected void convert(final ViewFinder finder, Map<String, Object> item) {
        final String sub_name = MapUtils.getString(item, "sub_name");
        final String sub_id = MapUtils.getString(item, "sub_id");
        finder.setText(R.id.tv_scenes,  sub_name);
        CheckBox cb = (CheckBox) finder.getView(R.id.cb_iv);
        // The check box is hidden with GONE rather than unchecked. Visibility is set in both
        // branches, so a reused row never keeps an earlier mark.
        if (!TextUtils.isEmpty(selectedSubId) && selectedSubId.equals(sub_id)) {
            cb.setVisibility(View.VISIBLE);
        } else {
            cb.setVisibility(View.GONE);
        }

        finder.setOnClickListener(R.id.rl_scenes, view -> onSceneClick(sub_name,sub_id,view));
    }

    /**
     * 设置场景点击事件，跳转对应的场景设置页面.
     */
    private void onSceneClick(String sub_name,String sub_id, View v){
        // With no device, the intent only carries result data. RESULT_OK, sub_name and sub_id go
        // back to the caller, and the host activity finishes.
        if(deviceBean == null){
            Intent intent = new Intent(activity, SelectorBottonActivity.class);
            intent.putExtra("sub_name", sub_name);
            intent.putExtra("sub_id", sub_id);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }else {
            // With a device, a new screen is started while the host activity stays open. The
            // CameraInfo is passed as the intent_bean extra along with the scene's name and id.
            Intent intent = new Intent(activity, DeviceStatusActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("sub_name", sub_name);
            intent.putExtra("sub_id", sub_id);
            activity.startActivity(intent);
        }
    }

}
