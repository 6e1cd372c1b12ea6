/*
 * Shows each alarm plan of one camera as a start–end time and a list of weekday labels, and lets a
 * long press delete that plan. A long press opens a confirmation dialog. Only the RIGHT button
 * sends a delete request for the plan's id on the camera given to the constructor. On success the
 * same map is removed from the list; on any other result code, that code's message is shown as a
 * toast.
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
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;

import java.util.Map;

public class AlarmPlanAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    private CameraInfo cameraInfo;

    public AlarmPlanAdapter(Activity activity, CameraInfo cameraInfo) {
        super(activity, R.layout.alarm_paln_item);
        this.activity = activity;
        this.cameraInfo = cameraInfo;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {


        // Times are minute counts formatted as HH:MM below. Integer.valueOf throws
        // NumberFormatException if the value is missing or not numeric.
        Integer planStartTime = Integer.valueOf(MapUtils.getString(map, "start_time"));
        Integer planEndTime = Integer.valueOf(MapUtils.getString(map, "end_time"));

        String weekdays = MapUtils.getString(map, "weekdays");

        // weekdays holds comma-separated indexes into the alarm_plan string array. For example,
        // "1,3" appends entries 1 and 3 with no separator between them, and an index outside the
        // array throws.
        String[] split = weekdays.split(",");

        StringBuffer buffer = new StringBuffer();
        for (String dayIndex : split) {
            buffer.append(activity.getResources().getStringArray(R.array.alarm_plan)[Integer.valueOf(dayIndex)]);
        }

        // For start 510 and end 1080 this gives 510/60=8 and 510%60=30, then 1080/60=18 and 0, so
        // the text is "08:30-18:00".
        holder.setText(R.id.plan_time, String.format("%02d:%02d", planStartTime / 60, planStartTime % 60) + "-" + String.format("%02d:%02d", planEndTime / 60, planEndTime % 60));
        holder.setText(R.id.plan_week, buffer.toString());


        // onDeleteClick returns false, so the long press is reported as not consumed.
        holder.setOnLongClickListener(R.id.plan_item, (v) -> onDeleteClick(map, v));

        holder.setOnClickListener(R.id.plan_item, v -> {
        });
    }


    private boolean onDeleteClick(Map map, View v) {

        // The callback receives the button that was pressed, and onConfirm decides whether to
        // delete.
        DialogManager.getInstance().showMessage(activity, activity.getString(R.string.plan_del_tv),
                this.activity.getString(R.string.setting_sign_out_cancel)
                , this.activity.getString(R.string.setting_sign_out_sure),
                false, (position) -> onConfirm(map, position));
        return false;
    }


    private void onConfirm(Map map, DialogManager.ButtonPosition position) {
        // Any button other than RIGHT closes the dialog without deleting the plan.
        if (position != DialogManager.ButtonPosition.RIGHT) {
            return;
        }
        deletePlan(map);
    }

    private void deletePlan(Map<String, Object> integerObjectMap) {
        // dispatchResult turns the raw response into a ResultCode. On SUCCESS, removeItem gets the
        // same map instance that was bound to the row.
        ControlApi.getInstance().deleteCameraPlan("AlarmPlanAdapter", cameraInfo.getCameraId(), MapUtils.getString(integerObjectMap, "id"),
                response -> ControlApi.getInstance().dispatchResult(response, code -> {
                    if (code == ResultCode.SUCCESS) {
                        removeItem(integerObjectMap);
                    } else {
                        ToastUtils.show(code.getMessage());
                    }
                }));
    }


}
