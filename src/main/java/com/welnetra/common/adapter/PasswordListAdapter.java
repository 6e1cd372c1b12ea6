/*
 * Lists a lock's passwords in one of two layouts chosen at construction. Mode 0 shows a date and
 * time with an expiry marker. Any other mode shows a time and a weekday summary built from the
 * "cycle" field. Share and copy taps go to the listener. A long press confirms, then shows a
 * loading dialog and calls ControlApi's deleteLockPassword; dispatchResult turns the reply into a
 * ResultCode, and the row is removed on SUCCESS or the message is toasted.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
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

public class PasswordListAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Context context;
    private PasswordActionListener listener;
    private String deviceId;
    /**
     * 0 selects the date-and-time layout; any other value selects the cycle layout.
     */
    private int passwordMode;
    /**
     * Loaded only for a nonzero mode, and indexed by the day numbers found in "cycle".
     */
    private String[] weekNames;

    public PasswordListAdapter(Context context, String deviceId, int passwordMode) {
        super(context, R.layout.item_grouping_device);
        this.context = context;
        this.deviceId = deviceId;
        this.passwordMode = passwordMode;
        if(passwordMode != 0) {
            weekNames = context.getResources().getStringArray(R.array.week);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
        String tempName = (String) item.get("username");
        if (StringUtils.isEmpty(tempName)) {
            holder.setText(R.id.tv_temp_password, context.getString(R.string.temporary_password_z, item.get("password")));
        } else {
            holder.setText(R.id.tv_temp_password, tempName + ":" + item.get("password"));
        }
        // Both modes set the icon here; mode 0 sets it again below, together with the visibility
        // of tv_expire_time.
        if (1 == (int) item.get("expire")) {
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
        } else {
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
        }

        if(passwordMode != 0) {
            holder.setText(R.id.tv_expire_time, (String) item.get("time"));
            // In cycle mode tv_expire_time shows the time, so its color and background are set
            // explicitly on every bind.
            holder.setTextColor(R.id.tv_expire_time, super.mContext.getResources().getColor(R.color.default_main_text));
            holder.setBackgroundColor(R.id.tv_expire_time, super.mContext.getResources().getColor(R.color.color_white));
            String cycleStr = MapUtils.getString(item, "cycle");
            // "cycle" is read as a bracketed list whose first and last characters are stripped, so
            // "[1, 2, 3]" becomes "1, 2, 3" and the trimmed items are "1", "2" and "3". With an
            // empty value tv_valid_time is left as it was.
            if(!cycleStr.isEmpty()) {
                cycleStr = cycleStr.substring(1,cycleStr.length()-1);
                String[] cycleArray = cycleStr.split(",");
                List<String> cycleList = new ArrayList<>();
                for(String cycleItem : cycleArray) {
                    cycleList.add(cycleItem.trim());
                }
                // All of 0 to 6 gives every day; exactly 0 and 6 gives the weekend; 1 to 5 without
                // 0 or 6 gives work days. Only the values 0 to 6 are tested, so other entries do
                // not change these matches.
                if(cycleList.contains("0") && cycleList.contains("1") && cycleList.contains("2")
                        && cycleList.contains("3") && cycleList.contains("4")
                        && cycleList.contains("5") && cycleList.contains("6")) {
                    holder.setText(R.id.tv_valid_time, super.mContext.getString(R.string.valid_date_z, super.mContext.getString(R.string.every_day)));
                } else if(cycleList.contains("0") && cycleList.contains("6") && !cycleList.contains("1")
                        && !cycleList.contains("2") && !cycleList.contains("3")
                        && !cycleList.contains("4") && !cycleList.contains("5")) {
                    holder.setText(R.id.tv_valid_time, super.mContext.getString(R.string.valid_date_z, super.mContext.getString(R.string.weekend)));
                } else if(!cycleList.contains("0") && !cycleList.contains("6") && cycleList.contains("1")
                        && cycleList.contains("2") && cycleList.contains("3")
                        && cycleList.contains("4") && cycleList.contains("5")) {
                    holder.setText(R.id.tv_valid_time, super.mContext.getString(R.string.valid_date_z, super.mContext.getString(R.string.work_day)));
                } else {
                    // Otherwise days are named in list order from the untrimmed parts: a
                    // one-character part is used as it is, and a longer part drops its first
                    // character, which after splitting ", " is the space. For example, "1, 3"
                    // yields "1" and " 3", which give weekNames[1] and weekNames[3].
                    StringBuilder text = new StringBuilder();
                    for(String day: cycleArray) {
                        if(!StringUtils.isEmpty(day)) {
                            if(day.length() == 1) {
                                text.append(weekNames[Integer.parseInt(day)]).append(" ");
                            } else {
                                text.append(weekNames[Integer.parseInt(day.substring(1))]).append(" ");
                            }
                        }
                    }
                    holder.setText(R.id.tv_valid_time, super.mContext.getString(R.string.valid_date_z, text.toString()));
                }
            }

        } else {
            // Mode 0 fills the valid-time template with the date and the time.
            holder.setText(R.id.tv_valid_time, context.getString(R.string.valid_time_z, item.get("date"), item.get("time")));

            if (1 == (int) item.get("expire")) {
                holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
                holder.setVisible(R.id.tv_expire_time, true);
            } else {
                holder.setVisible(R.id.tv_expire_time, false);
                holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
            }
        }

        holder.setOnClickListener(R.id.tv_wechat_share, v -> {
            if (null != listener) listener.onPasswordAction(v,item);
        });
        holder.setOnClickListener(R.id.tv_copy_content, v -> {
            if (null != listener) listener.onPasswordAction(v, item);
        });
        holder.setOnLongClickListener(R.id.rl_device, v -> {
            // The confirmation text depends on the mode, so cycle and temporary passwords each get
            // their own prompt.
            DialogManager.getInstance().showMessage((Activity) context, (passwordMode != 0 ? context.getString(R.string.cycle_password_del_tips)
                            : context.getString(R.string.temp_password_del_tips)),
                    context.getString(R.string.setting_sign_out_cancel),
                    context.getString(R.string.setting_sign_out_sure), false, position -> {
                        onDeleteConfirm(item, position);
                    });
            return true;
        });
    }

    private void onDeleteConfirm(Map<String, Object> item, DialogManager.ButtonPosition position) {
        // Only the RIGHT button deletes; any other position does nothing.
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deletePassword(item);
        }
    }

    private void onDeleteResult(Map<String, Object> item, ResultCode resultCode) {
        // The loading dialog is dismissed before the outcome is checked.
        DialogManager.getInstance().dismissDialog();
        if (resultCode == ResultCode.SUCCESS) {
            removeItem(item);
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void deletePassword(Map<String, Object> item) {
        DialogManager.getInstance().showLoading((Activity) context);
        // The id is sent as a string via String.valueOf, so an Integer 7 becomes "7".
        ControlApi.getInstance().deleteLockPassword("deleteLock", deviceId, String.valueOf(item.get("id")), response -> {
            onDeleteResponse(item, response);
        });
    }


    public interface PasswordActionListener {
        void onPasswordAction(View v, Map<String, Object> item);
    }

    private void onDeleteResponse(Map<String, Object> item, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> {
            onDeleteResult(item, code);
        });
    }
}
