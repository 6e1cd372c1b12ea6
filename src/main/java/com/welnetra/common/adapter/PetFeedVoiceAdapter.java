/*
 * Lists voice clips, marks one row as selected and lets the user pick, open or delete clips.
 * Tapping a row's icon sends the choice to the device through ControlApi.sendData, as a feed voice
 * when type is 0 and as temperature-alert sounds otherwise. A SUCCESS result moves
 * selectedPosition and redraws every row. Row 0 is a fixed entry: it gets no row tap or long-press
 * delete, and choosing it sends voice_url blank. Deleting goes through a confirm dialog and
 * deleteMusic, and on SUCCESS the row is removed by position.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogManager;

import java.util.Map;

public class PetFeedVoiceAdapter extends RecyclerAdapter<Map<String, Object>> {
    /**
     * Stays -1 until a selection call succeeds; after that it alone decides which row is marked.
     */
    private int selectedPosition = -1;
    private BaseActivity activity;
    /**
     * A value of 0 takes the feed-voice path; for the temperature path, 2 and 3 decide which of
     * the two URLs the row's url replaces.
     */
    private int type;

    public interface OnVoiceItemListener {
        void onVoiceItemSelected(Map<String, Object> voiceInfo, int position);
    }

    private OnVoiceItemListener listener;

    public PetFeedVoiceAdapter(Context context, int type2) {
        super(context, R.layout.pet_feed_voice);
        // The context must be a BaseActivity, both for this cast and for the loading dialog,
        // toasts and intent extras used later.
        this.activity = (BaseActivity) context;
        this.type = type2;
    }

    public void setListener(OnVoiceItemListener listener2) {
        this.listener = listener2;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> bean) {
        // This position is captured once here and reused by every listener attached to the row.
        int pos = holder.getItemPosition();
        holder.setText(R.id.tv_name, (String) bean.get("name"));
        // before any selection the item's own "selected" flag decides
        if (this.selectedPosition == 0 && pos == 0 || -1 == this.selectedPosition && 1 == ((Integer) bean.get("selected")).intValue() || this.selectedPosition == pos && pos != 0) {
            holder.setImageResource(R.id.iv_is_selected, R.drawable.equipment_icon_select);
        } else {
            holder.setImageResource(R.id.iv_is_selected, R.drawable.equipment_icon_gray);
        }
        holder.setOnClickListener(R.id.iv_is_selected, (view)->{
            onPlayClicked(pos, bean, view);
        });
        if (pos != 0) {
            holder.setOnClickListener(R.id.rl_item, (view)->{
                notifyItemClick(bean, pos, view);
            });
        } else {
            // Row 0 gets explicit null listeners, so it has neither a tap handler nor a long-press
            // delete.
            holder.setOnClickListener(R.id.rl_item, (View.OnClickListener) null);
        }
        if (pos != 0) {
            holder.setOnLongClickListener(R.id.rl_item, (view)->{
                return showDeleteDialog(bean, pos, view);
            });
        } else {
            holder.setOnLongClickListener(R.id.rl_item, (View.OnLongClickListener) null);
        }
    }

    private boolean showDeleteDialog(Map bean, int pos, View view) {
        DialogManager.getInstance().showMessage(this.activity, this.activity.getString(R.string.voice_tips_sure), this.activity.getString(R.string.setting_sign_out_cancel), this.activity.getString(R.string.setting_sign_out_sure), false, (retCode)->{
            onDeleteDialogResult(bean, pos, retCode);
        });
        return true;
    }

    private void onDeleteDialogResult(Map bean, int pos, DialogManager.ButtonPosition retCode) {
        if (retCode == DialogManager.ButtonPosition.RIGHT){
            deleteVoice((Integer) bean.get("id"), pos);
        }
    }

    private void notifyItemClick(Map bean, int pos, View view) {
        if (this.listener != null) {
            this.listener.onVoiceItemSelected(bean, pos);
        }
    }

    private void onPlayClicked(int pos, Map bean, View view) {
        if (this.type == 0) {
            uploadFeedVoice(pos, (String) bean.get("device_id"), (String) bean.get("url"), bean);
        } else {
            uploadTemperaVoice(pos, (String) bean.get("device_id"), (String) bean.get("url"), bean);
        }
    }

    private void uploadTemperaVoice(int pos, String deviceId, String url, Map<String, Object> bean) {
        this.activity.showLoading();
        String tempValue = this.activity.getIntent().getStringExtra("temp_value");
        String playType = this.activity.getIntent().getStringExtra("play_type");
        // The row's url replaces nUrl when type is 2 and eUrl when type is 3, and the other URL
        // comes from the activity's intent. With type 1 both come from the intent, so the row url
        // goes unused.
        String nUrl = 2 == this.type ? url : this.activity.getIntent().getStringExtra("n_url");
        String eUrl = 3 != this.type ? this.activity.getIntent().getStringExtra("e_url") : url;
        String body = ControlCommands.buildBodyTBc(tempValue, playType, nUrl, eUrl);
        ControlApi.getInstance().sendData("TemperaDetectionNotifyActivity", deviceId, body, (response)->{
            checkUploadRequest(pos, bean, response);
        });

    }

    private void uploadFeedVoice(int pos, String deviceId, String url, Map<String, Object> bean) {
        this.activity.showLoading();
        // Row 0 sends voice_url blank instead of its own url.
        String body = pos == 0 ? ControlCommands.buildSimpleField("voice_url", "") : ControlCommands.buildSimpleField("voice_url", url);
        ControlApi.getInstance().sendData("PetFeedVoiceActivity", deviceId, body, (response)->{
            checkSelectRequest(pos, bean, response);
        });

    }

    private void checkSelectRequest(int pos, Map bean, ApiResponse response) {
        // Here the loading dialog is dismissed before dispatch, whereas the temperature path
        // dismisses it inside onSelectResponseWithDismiss.
        this.activity.dismissLoading();
        ControlApi.getInstance().dispatchResult(response, (retMsg)->{
            onSelectResponse(pos, bean, retMsg);
        });
    }

    private void checkUploadRequest(int pos, Map bean, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (retMsg)->{
            onSelectResponseWithDismiss(pos, bean, retMsg);
        });
    }

    private void onSelectResponse(int pos, Map bean, ResultCode retMsg) {
        if (retMsg != ResultCode.SUCCESS){
            ToastUtils.show(retMsg.getMessage());
            return;
        }
        this.selectedPosition = pos;
        if (this.selectedPosition == 0) {
            bean.put("selected", 1);
        }
        // A full refresh is needed because the previously marked row must lose its mark as well as
        // the new one gaining it.
        notifyDataSetChanged();
    }

    private void onSelectResponseWithDismiss(int pos, Map bean, ResultCode retMsg) {
        this.activity.dismissLoading();
        if (retMsg != ResultCode.SUCCESS){
            ToastUtils.show(retMsg.getMessage());
            return;
        }
        this.selectedPosition = pos;
        if (this.selectedPosition == 0) {
            bean.put("selected", 1);
        }
        notifyDataSetChanged();
    }

    private void deleteVoice(int id, int pos) {
        this.activity.showLoading();
        ControlApi.getInstance().deleteMusic("PetFeedVoiceActivity", id, (response)->{
            checkDeleteRequest(pos, response);
        });

    }

    private void checkDeleteRequest(int pos, ApiResponse response) {
        this.activity.dismissLoading();
        ControlApi.getInstance().dispatchResult(response, (retMsg)->{
            onDeleteResponse(pos, retMsg);
        });
    }

    private void onDeleteResponse(int pos, ResultCode retMsg) {
        if (retMsg != ResultCode.SUCCESS){
            this.activity.showToast(retMsg.getMessage());
            return;
        }
        // A full refresh follows so every row rebinds and its listeners capture the new positions.
        remove(pos);
        notifyDataSetChanged();
    }
}
