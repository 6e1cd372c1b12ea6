/*
 * Binds one device's voice or text messages to rows showing the title, a type icon, an on/off
 * switch, a time and, for non-lock devices, a repeat summary. Field names depend on
 * DeviceType.usNewProxy(deviceModel): play_type, status and leave_key are used for those devices,
 * and msg_type, switch and id for the rest. A long press asks for confirmation, deletes through
 * ControlApi and removes the row on success. Toggling the switch sends the new state and reverts
 * the switch if the server rejects it. Plain taps go to the OnVoiceItemClickListener with the
 * row's current layout position.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoiceMessageAdapter extends RecyclerAdapter<Map<String,Object>> {

    private Activity activity;
    private String deviceId;
    private DeviceType deviceModel;
    /**
     * Day labels indexed by the digits of the cycle field. They are loaded once in the constructor
     * and indexed directly while building the repeat text.
     */
    private String[] calendarTitles;
    private OnVoiceItemClickListener clickListener;

    public interface OnVoiceItemClickListener {
        void onItemClick(Map<String, Object> item, int position);
    }

    public void setOnItemClickListener(OnVoiceItemClickListener listener) {
        this.clickListener = listener;
    }

    public VoiceMessageAdapter(Activity aty, String deviceId, DeviceType deviceModel) {
        super(aty, R.layout.adapter_voice);
        this.activity = aty;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        calendarTitles = aty.getResources().getStringArray(R.array.calendar_title);
    }

    @Override
    protected void convert(final ViewFinder holder, Map<String,Object> map) {
        holder.setText(R.id.voice_content, MapUtils.getString(map, "title"));
        int type;
        if (DeviceType.usNewProxy(deviceModel)) {
            // parseInt throws NumberFormatException if the type field is empty or not numeric, so
            // every item needs a numeric type.
            type = Integer.parseInt(MapUtils.getString(map, "play_type"));
        } else {
            type = Integer.parseInt(MapUtils.getString(map, "msg_type"));
        }
        if (1 == type) {
            //音频
            holder.setImageResource(R.id.iv_type, R.drawable.mes_icon_voice);
        } else if (2 == type) {
            //视频
            holder.setImageResource(R.id.iv_type, R.drawable.mes_icon_video);
        } else {
            //文字
            holder.setImageResource(R.id.iv_type, R.drawable.mes_icon_text);
        }
        String isOpen;
        if (DeviceType.usNewProxy(deviceModel)) {
            isOpen = MapUtils.getString(map, "status");
        } else {
            isOpen = MapUtils.getString(map, "switch");
        }
        // Only "1" shows the switch on; any other value shows it off.
        if ("1".equals(isOpen)) {
            ((Switch)holder.getView(R.id.switch_open)).setChecked(true);
        } else {
            ((Switch)holder.getView(R.id.switch_open)).setChecked(false);
        }
        // The switch is hidden for S50/F5 series, I10M and OneKey devices. Only OneKey shows the
        // arrow.
        holder.setVisible(R.id.switch_open, !(DeviceType.isS50OrF5Series(deviceModel) || DeviceType.I10M == deviceModel || DeviceType.OneKey == deviceModel));
        holder.setVisible(R.id.iv_arrow, DeviceType.OneKey == deviceModel);
        // Smart locks use voice_date for the nickname and hide the repeat text; other devices do
        // the opposite.
        holder.setVisible(R.id.voice_date, DeviceType.isSmartLock(deviceModel));
        holder.setVisible(R.id.tip_type, !DeviceType.isSmartLock(deviceModel));
        if (DeviceType.isSmartLock(deviceModel)) {
            holder.setText(R.id.voice_date, MapUtils.getString(map, "nickname"));
            if (DeviceType.usNewProxy(deviceModel)) {
                String times = MapUtils.getString(map, "fixed_date");
                if (!TextUtils.isEmpty(times)) {
                    StringBuilder dateStringBuilder = new StringBuilder(times);
                    // The second dash goes at 7 because the first insert shifted the text. So
                    // "yyyyMMdd" becomes "yyyy-MM-dd". Inputs shorter than six characters make
                    // insert throw.
                    dateStringBuilder.insert(4, "-");
                    dateStringBuilder.insert(7, "-");
                    holder.setText(R.id.voice_time, activity.getString(R.string.voice_time, dateStringBuilder.toString()));
                }
            } else {
                // A formatted s_data date is preferred. The raw trigger_time is used only when
                // s_data is empty.
                holder.setText(R.id.voice_time, activity.getString(R.string.voice_time, TextUtils.isEmpty(MapUtils.getString(map, "s_data")) ? MapUtils.getString(map, "trigger_time") : DateUtils.format(MapUtils.getString(map, "s_data"), "yyyy-MM-dd")));
            }
        } else {
        if (DeviceType.OneKey == deviceModel) {
            // OneKey rows join the formatted s_data date and trigger_time with a space.
            String times = DateUtils.format(MapUtils.getString(map, "s_data"), "yyyy-MM-dd") + " " + MapUtils.getString(map, "trigger_time");
            holder.setText(R.id.voice_time, activity.getString(R.string.voice_time, times));
        } else {
            holder.setText(R.id.voice_time, activity.getString(R.string.voice_time, MapUtils.getString(map, "trigger_time")));
            String cyce = MapUtils.getString(map, "cycle");
            if (!cyce.isEmpty()) {
                // Strips the enclosing brackets, then splits and trims. For example, "[0, 6]"
                // gives "0, 6", then ["0"," 6"], then ["0","6"], which the next check reads as a
                // weekend. An empty cycle leaves tip_type unset for this bind.
                cyce = cyce.substring(1, cyce.length() - 1);
                String[] cyceStrings = cyce.split(",");
                List<String> cyceList = new ArrayList<>();
                for (String cyceString : cyceStrings) {
                    cyceList.add(cyceString.trim());
                }
                // All seven digits read as every day. Exactly 0 and 6 read as weekend. Exactly 1
                // to 5 read as working days. Any other mix falls through to the list of labels.
                if (cyceList.contains("0") && cyceList.contains("1") && cyceList.contains("2") && cyceList.contains("3") && cyceList.contains("4") && cyceList.contains("5") && cyceList.contains("6")) {
                    holder.setText(R.id.tip_type, mContext.getString(R.string.every_day));
                } else if (cyceList.contains("0") && cyceList.contains("6") && !cyceList.contains("1") && !cyceList.contains("2") && !cyceList.contains("3") && !cyceList.contains("4") && !cyceList.contains("5")) {
                    holder.setText(R.id.tip_type, mContext.getString(R.string.weekend));
                } else if (cyceList.contains("1") && cyceList.contains("2") && cyceList.contains("3") && cyceList.contains("4") && cyceList.contains("5") && !cyceList.contains("0") && !cyceList.contains("6")) {
                    holder.setText(R.id.tip_type, mContext.getString(R.string.work_day));
                } else {
                    StringBuilder builder = new StringBuilder();
                    // This walks the untrimmed pieces. A one-character piece is used as is, while
                    // a longer one drops its first character, so " 3" from ", " splitting becomes
                    // "3". For example, "[1, 3]" yields labels 1 and 3.
                    for (String cyceString : cyceStrings) {
                        if (StringUtils.isEmpty(cyceString)) {
                            continue;
                        }
                        if (cyceString.length() == 1) {
                            builder.append(calendarTitles[Integer.parseInt(cyceString)]);
                            builder.append(" ");
                        } else {
                            builder.append(calendarTitles[Integer.parseInt(cyceString.substring(1))]);
                            builder.append(" ");
                        }
                    }
                    holder.setText(R.id.tip_type, builder.toString());
                }
            }
        }}
        // Deletion runs only when the right-hand confirm button is chosen. Returning true consumes
        // the long press so no tap follows.
        holder.setOnLongClickListener(R.id.voiceLayout, v -> {
            DialogManager.getInstance().showMessage(activity, activity.getString(R.string.voice_delete),
                    activity.getString(R.string.setting_sign_out_cancel),
                    activity.getString(R.string.setting_sign_out_sure), false,
                    result -> {
                if (result == DialogManager.ButtonPosition.RIGHT) {
                    deleteVoice(map);
                }
            });
            return true;
        });
        holder.getView(R.id.voiceLayout).setOnClickListener(v -> {
            if (clickListener != null) {
                // The layout position is read at tap time, so it stays correct after rows above
                // have been removed.
                clickListener.onItemClick(map, holder.getLayoutPosition());
            }
        });
        // The Switch has already toggled when this runs, so the checked state sent is the new one.
        // On any non-success result the switch is set back to the opposite of that state and the
        // message is toasted.
        holder.setOnClickListener(R.id.switch_open, v -> {
            ControlApi.getInstance().updateVoiceMessage("VoiceMessageActivity", Integer.parseInt(MapUtils.getString(map, "id")),
                    deviceId, MapUtils.getString(map, "lock_user_id"),
                    null, null, null, null, null,
                    ((Switch)v).isChecked() ? 1 : 0,
                    Integer.parseInt(MapUtils.getString(map, DeviceType.usNewProxy(deviceModel) ? "play_type" : "msg_type")),
                    null, "", "", call -> {
                        ControlApi.getInstance().dispatchResult(call, result -> {
                            if (result != FrameConfig.ResultCode.SUCCESS) {
                                ((Switch)holder.getView(R.id.switch_open)).setChecked(!((Switch)v).isChecked());
                                ToastUtils.show(result.getMessage());
                            }
                        });
            });
        });
    }

    /**
     * On success the same map object is removed from the adapter's data; otherwise the server
     * message is toasted and the row stays.
     */
    private void onDeleteResponse(Map<String, Object> map,  ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,
                resultCode -> {
                    if (resultCode == FrameConfig.ResultCode.SUCCESS) {
                        removeItem(map);
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                });
    }

    /**
     * Devices for which usNewProxy is true are deleted by leave_key, others by id.
     */
    private void deleteVoice(Map<String, Object> map) {
        ControlApi.getInstance().deleteVoiceMessage("VoiceMessageActivity",
                MapUtils.getString(map, DeviceType.usNewProxy(deviceModel) ? "leave_key" : "id"),
                deviceId, deviceModel, call -> {
                    onDeleteResponse(map, call);
                });
    }

}
