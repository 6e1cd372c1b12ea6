/*
 * Shows go-home plans with nickname, begin-end time, an on/off switch and a repeat-day label built
 * from the "cycle" field. Toggling the switch sends the new state through ControlApi; if the
 * result is not SUCCESS, the switch flips back and a toast appears. A long press asks for
 * confirmation; after the right button and a successful delete call, the map is removed from the
 * adapter. A tap goes to OnPlanItemClickListener with the current layout position.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoHomePlanAdapter extends RecyclerAdapter<Map<String, Object>> {
    /**
     * Day names from R.array.week, indexed by the day numbers 0 to 6 found in "cycle".
     */
    private String[] stringArray;
    private Activity activity;
    private OnPlanItemClickListener listener;

    public interface OnPlanItemClickListener {
        void onItemClick(Map<String, Object> planInfo, int position);
    }

    public GoHomePlanAdapter(Activity activity2) {
        super(activity2, R.layout.rv_go_home_plan_item_view);
        this.activity = activity2;
        this.stringArray = activity2.getResources().getStringArray(R.array.week);
    }

    public void setListener(OnPlanItemClickListener lis) {
        this.listener = lis;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> bean) {
        holder.setText(R.id.user_name, MapUtils.getString(bean, "nickname"));
        holder.setText(R.id.voice_time, MapUtils.getString(bean, "begin") + "-" + MapUtils.getString(bean, "end"));
        // "switch" must hold an Integer: 1 turns the switch on and any other value turns it off.
        if (1 == ((Integer) bean.get("switch")).intValue()) {
            holder.setChecked(R.id.switch_open, true);
        } else {
            holder.setChecked(R.id.switch_open, false);
        }
        String cycle = MapUtils.getString(bean, "cycle");
        // When cycle is empty, voice_date is not set at all.
        if (!cycle.isEmpty()) {
            // strip the surrounding brackets, then split the day indexes
            String[] strArr = cycle.substring(1, cycle.length() - 1).split(",");
            List<String> re = new ArrayList<>();
            // Trimming removes the space after each comma so the contains checks match; for
            // example, "[0, 6]" yields "0" and "6".
            for (String s : strArr) {
                re.add(s.trim());
            }
            // All seven days give the every-day label, 0 and 6 without any of 1 to 5 give the
            // weekend label, and 1 to 5 without 0 or 6 give the workday label. Any other set lists
            // the day names one by one.
            if (re.contains("0") && re.contains("1") && re.contains("2") && re.contains("3") && re.contains("4") && re.contains("5") && re.contains("6")) {
                holder.setText(R.id.voice_date, this.activity.getString(R.string.every_day));
            } else if (re.contains("0") && re.contains("6") && !re.contains("1") && !re.contains("2") && !re.contains("3") && !re.contains("4") && !re.contains("5")) {
                holder.setText(R.id.voice_date, this.activity.getString(R.string.weekend));
            } else if (re.contains("1") && re.contains("2") && re.contains("3") && re.contains("4") && re.contains("5") && !re.contains("0") && !re.contains("6")) {
                holder.setText(R.id.voice_date, this.activity.getString(R.string.work_day));
            } else {
                StringBuilder content = new StringBuilder();
                // This loop works on the untrimmed parts. A one-character part is parsed directly,
                // while longer ones have quotes and spaces removed first, so both " 3" and "\"3\""
                // become index 3 into stringArray.
                for (String s2 : strArr) {
                    if (!StringUtils.isEmpty(s2)) {
                        if (s2.length() == 1) {
                            content.append(this.stringArray[Integer.parseInt(s2)]);
                            content.append(" ");
                        } else {
                            content.append(this.stringArray[Integer.parseInt(s2.replace("\"", "").trim())]);
                            content.append(" ");
                        }
                    }
                }
                holder.setText(R.id.voice_date, content.toString());
            }
        }
        holder.setOnLongClickListener(R.id.voiceLayout, (v)->{
            return showDeleteDialog(bean, v);
        });
        holder.getView(R.id.voiceLayout).setOnClickListener((v)->{
            onPlanItemClicked(bean, holder, v);
        });
        holder.setOnClickListener(R.id.switch_open, (v)->{
            // By the time the click arrives the switch has already toggled, so isChecked is the
            // requested state; on a non-SUCCESS result it is set back to the opposite.
            ControlApi.getInstance().setLockSwitch("VoiceMessageActivity", MapUtils.getString(bean, "id"), ((Switch) v).isChecked() ? 1 : 0, (response)->{
                ControlApi.getInstance().dispatchResult(response, (retMsg)->{
                    if (retMsg != ResultCode.SUCCESS){
                        ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                        ToastUtils.show(retMsg.getMessage());
                    }
                });
            });
        });

    }

    /**
     * Returning true consumes the long press, so it is not also handled as a click on the same
     * layout.
     */
    private boolean showDeleteDialog(Map<String, Object> bean, View view) {
        DialogManager.getInstance().showMessage(this.activity, this.activity.getString(R.string.go_home_item_plan), this.activity.getString(R.string.setting_sign_out_cancel), this.activity.getString(R.string.setting_sign_out_sure), false, (retCode)->{
            onDeleteDialogResult(bean, retCode);

        });
        return true;
    }

    private void onDeleteDialogResult(Map bean, DialogManager.ButtonPosition retCode) {
        // Only the right button, labelled with the confirm string, deletes; any other result
        // closes without a request.
        if (retCode == DialogManager.ButtonPosition.RIGHT){
            deletePlan(bean);
        }
    }

    private void onPlanItemClicked(Map bean, ViewFinder holder, View view) {
        if (listener != null){
            // getLayoutPosition reports the position as laid out at tap time rather than at bind
            // time.
            listener.onItemClick(bean, holder.getLayoutPosition());
        }
    }

    private void deletePlan(Map<String, Object> bean) {
        ControlApi.getInstance().deleteMessage("GoHomePlanActivity", MapUtils.getString(bean, "id"), (response)->{
            handleDeleteResponse(bean, response);
        });
    }

    private void handleDeleteResponse(Map bean, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (retMsg)->{
            onDeleteResponse(bean, retMsg);
        });
    }

    private void onDeleteResponse(Map bean, ResultCode retMsg) {
        if (retMsg == ResultCode.SUCCESS){
            // The row is removed only after the server reports SUCCESS; otherwise it stays and the
            // result message is toasted.
            removeItem(bean);
        }else {
            ToastUtils.show(retMsg.getMessage());
        }
    }
}
