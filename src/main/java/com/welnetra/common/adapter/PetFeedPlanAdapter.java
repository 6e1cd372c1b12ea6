/*
 * Lists pet feeding plans for one device, each with a trigger time, a weight with its unit and an
 * on/off switch. The isInteractive flag, fixed at construction, picks the delete prompt, the
 * delete API and the switch API, so one adapter serves two kinds of plan. Deleting runs from long
 * press to confirm dialog to ControlApi delete to dispatchResult; on SUCCESS it calls removeItem
 * and then OnPlanChangedListener. Switch changes show a loading dialog, send the plan fields with
 * the new status and revert the switch on failure; taps go to OnPlanItemClickListener.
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

import java.util.Map;

public class PetFeedPlanAdapter extends RecyclerAdapter<Map<String, Object>> {
    /**
     * Sent with feed-plan deletes and with both kinds of switch update; interactive deletes send
     * only the plan id.
     */
    private String deviceId;
    private Activity activity;
    /**
     * Being final, it cannot change after construction, so one adapter instance always uses the
     * same set of prompts and calls.
     */
    private final boolean isInteractive;

    public interface OnPlanChangedListener {
        void onPlanChanged();
    }

    /**
     * Optional; it is notified after each successful delete of either kind, once the map has been
     * removed.
     */
    private OnPlanChangedListener callback;

    public PetFeedPlanAdapter(Activity context, String deviceId, boolean isInteractive) {
        super(context, R.layout.pet_feed_plan_item_view);
        this.activity = context;
        this.deviceId = deviceId;
        this.isInteractive = isInteractive;
    }

    public void setCallback(OnPlanChangedListener callback) {
        this.callback = callback;
    }

    public interface OnPlanItemClickListener {
        void onItemClick(Map<String, Object> planInfo, int position);
    }

    private OnPlanItemClickListener listener;

    public void setListener(OnPlanItemClickListener listener2) {
        this.listener = listener2;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> bean) {
        // Only the string "1" turns the switch on; any other value shows it off.
        if ("1".equals(MapUtils.getString(bean, "switch"))) {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(true);
        } else {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(false);
        }
        holder.setText(R.id.feed_time, MapUtils.getString(bean, "trigger_time"));
        // The weight value is followed directly by the num_unit string.
        holder.setText(R.id.feed_sum, MapUtils.getString(bean, "weight") + this.activity.getString(R.string.num_unit));
        holder.getView(R.id.feedPlanLayout).setOnClickListener((v) -> {
            onPlanItemClicked(bean, holder, v);
        });
        holder.setOnClickListener(R.id.switch_open, (v)->{
            onSwitchChanged(holder, bean, v);
        });
        holder.setOnLongClickListener(R.id.feedPlanLayout, (v)->{
            return showDeleteDialog(bean, v);
        });
    }

    private boolean showDeleteDialog(Map<String, Object> bean, View v) {
        // The prompt text depends on isInteractive, and the right button confirms.
        DialogManager.getInstance().showMessage(this.activity, this.activity.getString(this.isInteractive ? R.string.feed_interactive_delete : R.string.feed_plan_delete), this.activity.getString(R.string.setting_sign_out_cancel), this.activity.getString(R.string.setting_sign_out_sure), false, (retCode)->{
            onDeleteConfirmed(bean, retCode);
        });
        return true;
    }

    private void checkFeedDeleteResponse(Map bean, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (retMsg)->{
            onFeedDeleteResponse(bean, retMsg);
        });
    }

    private void checkInteractiveDeleteResponse(Map bean, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (retMsg)->{
            onInteractiveDeleteResponse(bean, retMsg);
        });
    }

    /**
     * Any button other than RIGHT cancels without sending a request.
     */
    private void onDeleteConfirmed(Map bean, DialogManager.ButtonPosition retCode) {
        if (retCode == DialogManager.ButtonPosition.RIGHT){
            if (this.isInteractive) {
                deleteInteractivePlan(bean);
            } else {
                deleteFeedPlan(bean);
            }
        }
    }

    private void onInteractiveDeleteResponse(Map bean, ResultCode retMsg) {
        if (retMsg == ResultCode.SUCCESS){
            removeItem(bean);
            if (this.callback != null) {
                this.callback.onPlanChanged();
            }
        }else {
            ToastUtils.show(retMsg.getMessage());
        }
    }

    private void onFeedDeleteResponse(Map bean, ResultCode retMsg) {
        if (retMsg == ResultCode.SUCCESS){
            removeItem(bean);
            if (this.callback != null) {
                this.callback.onPlanChanged();
            }
        }else {
            ToastUtils.show(retMsg.getMessage());
        }
    }

    private void deleteFeedPlan(Map<String, Object> bean) {
        // "id" must hold an Integer for this cast, and the same applies to the interactive delete
        // and both updates.
        ControlApi.getInstance().deletePetFeedPlan("PetFeedPlanActivity", this.deviceId, (Integer) bean.get("id"), (response)->{
            checkFeedDeleteResponse(bean, response);
        });
    }

    private void deleteInteractivePlan(Map<String, Object> bean) {
        ControlApi.getInstance().deleteLiveFeed("PetFeedPlanActivity", (Integer) bean.get("id"), (response)->{
            checkInteractiveDeleteResponse(bean, response);
        });
    }

    private void onSwitchChanged(ViewFinder holder, Map<String, Object> bean, View v) {
        if (this.isInteractive) {
            // Interactive plans send an int status through updateFeedPlan, while other plans send
            // a string status plus play_url through updateVoiceTask. In both cases the switch
            // state after the click is the requested one.
            switchFeedPlan(holder, (Switch) v, ((Switch) v).isChecked() ? 1 : 0, bean);
        } else {
            switchVoicePlan(holder, (Switch) v, ((Switch) v).isChecked() ? "1" : "0", bean);
        }
    }

    private void switchFeedPlan(ViewFinder holder, Switch v, int status, Map<String, Object> bean) {
        DialogManager.getInstance().showLoading(this.activity);
        ControlApi.getInstance().updateFeedPlan("PetFeedPlanActivity", (Integer) bean.get("id"), this.deviceId, (String) bean.get("trigger_time"), String.valueOf(bean.get("weight")), status, (response)->{
            // The loading dialog closes before the result is checked, whatever the outcome.
            DialogManager.getInstance().dismissDialog();
            ControlApi.getInstance().dispatchResult(response, (retMsg)->{
                if (retMsg != ResultCode.SUCCESS){
                    ((Switch) holder.getView(R.id.switch_open)).setChecked(!v.isChecked());
                    ToastUtils.show(retMsg.getMessage());
                }
            });
        });
    }

    private void switchVoicePlan(ViewFinder holder, Switch v, String status, Map<String, Object> bean) {
        DialogManager.getInstance().showLoading(this.activity);
        ControlApi.getInstance().updateVoiceTask("PetFeedPlanActivity", (Integer) bean.get("id"), this.deviceId, (String) bean.get("trigger_time"), String.valueOf(bean.get("weight")), status, (String) bean.get("play_url"), (response)->{
            DialogManager.getInstance().dismissDialog();
            ControlApi.getInstance().dispatchResult(response, (retMsg)->{
                if (retMsg != ResultCode.SUCCESS){
                    ((Switch) holder.getView(R.id.switch_open)).setChecked(!v.isChecked());
                    ToastUtils.show(retMsg.getMessage());
                }
            });
        });
    }

    private void onPlanItemClicked(Map bean, ViewFinder holder, View v) {
        if (this.listener != null) {
            this.listener.onItemClick(bean, holder.getLayoutPosition());
        }
    }
}
