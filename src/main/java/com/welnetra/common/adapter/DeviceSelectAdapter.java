/*
 * Binds device rows, read from maps with name, mac_id, in_group and group_name, to a row with two
 * check boxes, and keeps a running list of selected mac ids. The hosting Context must implement
 * OnSelectionChangedListener, and every change to the list is pushed to it. When setSelectedMacIds
 * holds a non-empty list, rows are drawn in the preselected mode and taps go through
 * onSelectClick. Otherwise group membership alone decides the row, and taps go through
 * onUnselectClick. Both click handlers flip the cb_iv check state, update the list and report it.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class DeviceSelectAdapter extends RecyclerAdapter<Map<String, Object>> {

    /**
     * Comma-separated mac ids that choose the preselected mode in convert. Rows whose mac_id
     * matches an entry exactly start checked.
     */
    private String selectedMacIds;
    private Context context;
    private String groupName;
    /**
     * The same list instance is passed to every callback, so a listener that keeps the reference
     * also sees later additions and removals.
     */
    private ArrayList selectedIds = new ArrayList();

    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList editDeviceIds);
    }

    private final OnSelectionChangedListener callback ;

    public DeviceSelectAdapter(Context context) {
        super(context, R.layout.item_select_device);
        this.context = context;
        notifyDataSetChanged();
        // The cast throws ClassCastException if the context does not implement
        // OnSelectionChangedListener, so only such contexts can construct this adapter.
        callback = (OnSelectionChangedListener)this.context;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public void setSelectedMacIds(String ids) {
        this.selectedMacIds = ids;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        String deviceName = MapUtils.getString(map, "name");
        String macId = MapUtils.getString(map, "mac_id");
        String inGroup = MapUtils.getString(map, "in_group");
        String display_group_name = MapUtils.getString(map, "group_name");
        CheckBox cbIvObj1 = (CheckBox) holder.getView(R.id.cb_iv);
        CheckBox cbUnselectObj1 = (CheckBox) holder.getView(R.id.cb_unselect);
        holder.setText(R.id.tv_device_name, deviceName);
        if(!TextUtils.isEmpty(selectedMacIds)){
            // For example, "A1,B2" splits to ["A1","B2"]. Matching is exact, so spaces after
            // commas stop a match.
            if(Arrays.asList(selectedMacIds.split(",")).contains(macId)){
                holder.setChecked(R.id.cb_iv, true);
                cbIvObj1.setVisibility(View.VISIBLE);
                cbUnselectObj1.setVisibility(View.INVISIBLE);
                // convert runs again on every rebind or scroll, so this guard keeps a preselected
                // mac from being added twice.
                if (!selectedIds.contains(macId)) {
                    selectedIds.add(macId);
                }
                // This fires during binding, once for each time a preselected row is bound, not
                // only on user taps.
                callback.onSelectionChanged(selectedIds);
            } else {
                // A device already in the current group shows as checked but is not added to
                // selectedIds here.
                if(!TextUtils.isEmpty(groupName) && display_group_name.equals(groupName)){
                    holder.setChecked(R.id.cb_iv, true);
                    cbIvObj1.setVisibility(View.VISIBLE);
                    cbUnselectObj1.setVisibility(View.INVISIBLE);
                } else {
                    // A device in some other group shows the cb_unselect box instead of the
                    // selectable check box.
                    if (inGroup.equals("1")){
                        cbIvObj1.setVisibility(View.INVISIBLE);
                        cbUnselectObj1.setVisibility(View.VISIBLE);
                    } else {
                        holder.setChecked(R.id.cb_iv, selectedIds.contains(macId));
                        cbIvObj1.setVisibility(View.VISIBLE);
                        cbUnselectObj1.setVisibility(View.INVISIBLE);
                    }
                }
            }
            holder.setOnClickListener(R.id.alarm_close_lay, v -> onSelectClick(inGroup, display_group_name, holder, macId, cbIvObj1, v));
        } else {
            // With no preselection, a member of the named group is drawn unchecked but still
            // visible as selectable.
            if(display_group_name.equals(groupName) && inGroup.equals("1")){
                holder.setChecked(R.id.cb_iv, false);
                cbIvObj1.setVisibility(View.VISIBLE);
                cbUnselectObj1.setVisibility(View.INVISIBLE);
            } else if (inGroup.equals("1") && !display_group_name.equals(groupName)){
                cbIvObj1.setVisibility(View.INVISIBLE);
                cbUnselectObj1.setVisibility(View.VISIBLE);
            } else {
                holder.setChecked(R.id.cb_iv, selectedIds.contains(macId));
                cbIvObj1.setVisibility(View.VISIBLE);
                cbUnselectObj1.setVisibility(View.INVISIBLE);
            }
            holder.setOnClickListener(R.id.alarm_close_lay, v -> onUnselectClick(inGroup, holder, macId, cbIvObj1, v));
        }

    }

    /**
     * Any device whose in_group is "1" is refused with a toast, even one in the current group.
     * Other rows flip their check state and add or remove the mac.
     */
    private void onUnselectClick(String inGroup, ViewFinder holder, String macId, CheckBox cbIvObj1, View v) {
        boolean selected = cbIvObj1.isChecked();
        if(inGroup.equals("1")){
            ToastUtils.show(context.getString(R.string.device_unselected));
            return;
        }
        if (selected){
            holder.setChecked(R.id.cb_iv, false);
            selectedIds.remove(macId);
            callback.onSelectionChanged(selectedIds);

        } else {
            holder.setChecked(R.id.cb_iv, true);
            selectedIds.add(macId);
            callback.onSelectionChanged(selectedIds);
        }
    }

    /**
     * A device is refused only when it is in a group, a group name is set, and the two names
     * differ. Members of the current group can be toggled.
     */
    private void onSelectClick(String inGroup, String display_group_name, ViewFinder holder, String macId, CheckBox cbIvObj1, View v) {
        boolean selected = cbIvObj1.isChecked();
        if(inGroup.equals("1") && !TextUtils.isEmpty(groupName) && !groupName.equals(display_group_name)){
            ToastUtils.show(context.getString(R.string.device_unselected));
            return;
        }
        if (selected){
            holder.setChecked(R.id.cb_iv, false);
            selectedIds.remove(macId);
            callback.onSelectionChanged(selectedIds);

        } else {
            holder.setChecked(R.id.cb_iv, true);
            selectedIds.add(macId);
            callback.onSelectionChanged(selectedIds);
        }
    }


}
