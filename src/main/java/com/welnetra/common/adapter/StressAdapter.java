/*
 * Lists users, each a map, with a check icon for one per-user flag: force_finger when type is 0
 * and force_password when type is 1. Tapping a row's voiceLayout shows a loading dialog and asks
 * the server to set that flag to its opposite. Only on a SUCCESS result is the same map instance
 * flipped and the row rebound. Flags and "id" are read with an (int) cast, so each map must hold
 * Integer values for them, or the unboxing throws.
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

public class StressAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private int type;

    public StressAdapter(Activity activity,int type) {
        super(activity,R.layout.rv_stress_item_view);
        this.activity=activity;
        this.type=type;
    }


    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {

        holder.setText(R.id.user_name, MapUtils.getString(map,"nickname"));
        // A flag value of 1 shows the selected icon, and any other number shows the gray one.
        if (type==0){
           if (1==((int)map.get("force_finger"))){
               holder.setImageResource(R.id.iv_isCheck,R.drawable.equipment_icon_select);
           }else {
               holder.setImageResource(R.id.iv_isCheck, R.drawable.equipment_icon_gray);
           }
        }else {
            if (1==((int)map.get("force_password"))){
                holder.setImageResource(R.id.iv_isCheck,R.drawable.equipment_icon_select);
            }else {
                holder.setImageResource(R.id.iv_isCheck, R.drawable.equipment_icon_gray);
            }
        }
        holder.setOnClickListener(R.id.voiceLayout, v -> onVoiceClick(map,holder,v));
    }

    /**
     * Only the variable for the active flag is computed. For example, with type 1 and
     * force_password 1, 0 is sent. The loading dialog is shown before the request and dismissed in
     * onResult.
     */
    private void onVoiceClick(Map map, ViewFinder holder, View v) {
        int forceFinger=0;
        int forcePassword=0;
        if (1==type){
            if (1==(int)map.get("force_password")){
                forcePassword=0;
            }else {
                forcePassword=1;
            }
        }else {
            if (1==(int)map.get("force_finger")){
                forceFinger=0;
            }else {
                forceFinger=1;
            }
        }
        DialogManager.getInstance().showLoading(activity);
        // The request carries the row's id, the type, the new flag value and the map's raw
        // type_id.
        ControlApi.getInstance().updateTypeSwitch("StressActivity", (int) map.get("id"),type,1==type?forcePassword:forceFinger,map.get("type_id"), response -> onSwitchResponse(map,holder,response));
    }

    private void onSwitchResponse(Map map, ViewFinder holder, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onResult(map,holder,resultCode));
    }

    /**
     * The dialog is dismissed whatever the result. On success the flag is flipped again from the
     * map, so the stored value ends up equal to what was sent. notifyItemChanged then rebinds the
     * row so its icon matches.
     */
    private void onResult(Map map, ViewFinder holder, ResultCode resultCode) {


        DialogManager.getInstance().dismissDialog();
        if (resultCode == ResultCode.SUCCESS) {
            if (1==type){
                if (1==(int)map.get("force_password")){
                    map.put("force_password",0);
                }else {
                    map.put("force_password",1);
                }
            }else {
                if (1==(int)map.get("force_finger")){
                    map.put("force_finger",0);
                }else {
                    map.put("force_finger",1);
                }
            }
            notifyItemChanged(holder.getItemPosition());
        } else {
            // On failure the map is left as it was, and only the result message is toasted.
            ToastUtils.show(resultCode.getMessage());
        }

    }


}
