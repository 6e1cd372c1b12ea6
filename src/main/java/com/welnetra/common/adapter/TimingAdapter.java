package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ListCodec;

import java.util.List;
import java.util.Map;

/**
 * 子设备定时列表：每项为网关返回的一个 timer（timer_key, enable, time "HHmmss", week 周一到周日 "1010100", exc 动作）
 */
public class TimingAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Context context;
    private String deviceId;
    private String[] weekNames;
    private OnTimerItemClickListener listener;

    public interface OnTimerItemClickListener {
        void onItemClick(Map<String, Object> item, int position);

        void onDataChanged();
    }

    public TimingAdapter(Context context, String deviceId, String deviceTag) {
        super(context, R.layout.rv_go_home_plan_item_view);
        this.context = context;
        this.deviceId = deviceId;
        this.weekNames = context.getResources().getStringArray(R.array.week);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOnTimerItemClickListener(OnTimerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
        String time = MapUtils.getString(item, "time");
        // "HHmmss" is shown as "HH:mm". Values shorter than four characters are shown unchanged.
        holder.setText(R.id.voice_time, time.length() >= 4 ? time.substring(0, 2) + ":" + time.substring(2, 4) : time);
        holder.setText(R.id.voice_date, formatWeek(MapUtils.getString(item, "week")));
        holder.setText(R.id.user_name, actionName(item));
        holder.setChecked(R.id.switch_open, "1".equals(MapUtils.getString(item, "enable")));
        holder.setOnClickListener(R.id.voiceLayout, v -> {
            if (listener != null) {
                listener.onItemClick(item, holder.getLayoutPosition());
            }
        });
        // A long click deletes the timer after confirmation.
        holder.setOnLongClickListener(R.id.voiceLayout, v -> showDeleteDialog(item));
        // The Switch has already toggled before this click listener runs.
        holder.setOnClickListener(R.id.switch_open, v -> switchTimer(item, (Switch) v));
    }

    // week 每位对应周一到周日；R.array.week 从周日开始
    private String formatWeek(String week) {
        // Presets are matched before building the day-by-day list. An empty or all-zero mask shows
        // nothing.
        if (week.isEmpty() || "0000000".equals(week)) {
            return "";
        }
        if ("1111111".equals(week)) {
            return context.getString(R.string.every_day);
        }
        if ("1111100".equals(week)) {
            return context.getString(R.string.work_day);
        }
        if ("0000011".equals(week)) {
            return context.getString(R.string.weekend);
        }
        StringBuilder days = new StringBuilder();
        // Characters past the seventh are ignored.
        for (int i = 0; i < week.length() && i < 7; i++) {
            if (week.charAt(i) == '1') {
                // Position 0 is Monday, so (i + 1) % 7 maps it to weekNames[1]. Position 6,
                // Sunday, maps to weekNames[0].
                days.append(weekNames[(i + 1) % 7]).append(" ");
            }
        }
        return days.toString().trim();
    }

    // exc 的第一项为动作：spv 为 "1"/"up" 打开，"0"/"down" 关闭
    private String actionName(Map<String, Object> item) {
        List<Map<String, Object>> exc = MapUtils.getList(item, "exc");
        if (exc == null || exc.isEmpty()) {
            return "";
        }
        String spv = MapUtils.getString(exc.get(0), "spv");
        // Any spv other than "1" or "up", including a missing one, shows as closed.
        return context.getString("1".equals(spv) || "up".equals(spv) ? R.string.switch_open : R.string.switch_close);
    }

    private void switchTimer(Map<String, Object> item, Switch view) {
        // The switch has already toggled when the click arrives, so isChecked is the requested
        // state.
        int enable = view.isChecked() ? 1 : 0;
        // All other fields are resent as stored, so only enable changes.
        ControlApi.getInstance().updateTimer("TimingAdapter", deviceId, MapUtils.getString(item, "timer_key"), enable,
                MapUtils.getString(item, "time"), MapUtils.getString(item, "week"), ListCodec.encode(MapUtils.getList(item, "exc")),
                response -> ControlApi.getInstance().dispatchResult(response, code -> {
                    if (code == ResultCode.SUCCESS) {
                        // The local item is updated only after the gateway confirms the change.
                        item.put("enable", enable);
                        if (listener != null) {
                            listener.onDataChanged();
                        }
                    } else {
                        // On failure the switch is set back to the state it had before the click.
                        view.setChecked(enable == 0);
                        ToastUtils.show(code.getMessage());
                    }
                }));
    }

    private boolean showDeleteDialog(Map<String, Object> item) {
        DialogManager.getInstance().showMessage(context, context.getString(R.string.is_del),
                context.getString(R.string.setting_sign_out_cancel), context.getString(R.string.setting_sign_out_sure),
                false, position -> {
                    // Deletion runs only on the right-hand button.
                    if (position == DialogManager.ButtonPosition.RIGHT) {
                        deleteTimer(item);
                    }
                });
        // Returning true consumes the long click, so the normal click listener does not also fire.
        return true;
    }

    private void deleteTimer(Map<String, Object> item) {
        ControlApi.getInstance().deleteTimer("TimingAdapter", deviceId, MapUtils.getString(item, "timer_key"),
                response -> ControlApi.getInstance().dispatchResult(response, code -> {
                    if (code == ResultCode.SUCCESS) {
                        // The row is removed only after the gateway confirms the deletion.
                        removeItem(item);
                        if (listener != null) {
                            listener.onDataChanged();
                        }
                    } else {
                        ToastUtils.show(code.getMessage());
                    }
                }));
    }
}
