/*
 * Shows the members of a Bluetooth door lock, where each entry is one comma-separated string with
 * at least three fields. convert splits the string. It reads fields 1 and 2 as integers: field 1
 * picks the admin or normal-user label and field 2 picks the unlock-method icon and text. The name
 * shown is field 0 when there are exactly three fields, otherwise field 3. Tapping a row opens a
 * shared input dialog. Confirming it rebuilds the string as the first three fields plus the new
 * nickname and puts it back at the same position.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.dialog.CommonDialogBuilder;

/**
 * 蓝牙门锁成员列表Adapter
 */
public class BleLockMemberAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Created on the first tap with that tap's context and reused afterwards; both button
     * listeners are set again on every show, so confirm always acts on the last tapped item and
     * position.
     */
    private CommonDialogBuilder dialog;


    public BleLockMemberAdapter() {
        super(R.layout.rv_ble_lock_member);

    }

    private void showInputDialog(Context context, String name, String item, int position) {
        if (dialog == null) dialog = new CommonDialogBuilder(context, R.layout.input_dialog);
        dialog.setViewText(R.id.et_input, name);
        dialog.setViewClickListener(R.id.MessageDialog_LeftBtn, view -> onCancelClick(view));
        dialog.setViewClickListener(R.id.MessageDialog_RightBtn, view -> onConfirmClick(item, position, view));
        dialog.show();
    }

    private void onItemClick(String[] d, String item, BaseViewHolder helper, View view) {
        // The dialog is prefilled with field 0, which is the serial number shown in the row, not
        // the nickname from field 3.
        showInputDialog(mContext, d[0], item, helper.getAdapterPosition());
    }

    private void onCancelClick(View view) {
        dialog.dismissDialog();
    }

    private void onConfirmClick(String item, int position, View r) {
        String name = dialog.getViewText(R.id.et_input).toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.input_nickName_tips);
            return;
        }
        String[] d = item.split(",");
        // For "5,1,2" and name "Tom" this gives "5,1,2,Tom"; renaming that to "Ann" keeps only the
        // first three fields and gives "5,1,2,Ann".
        String newItem = (d.length > 3 ? d[0] + "," + d[1] + "," + d[2] : item) + "," + name;
        // remove by value drops the first entry equal to item, then the new string goes in at the
        // position captured at tap time.
        getData().remove(item);
        getData().add(position, newItem);
        notifyDataSetChanged();
        dialog.dismissDialog();
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        String[] d = item.split(",");

        // Non-numeric fields throw NumberFormatException, and fewer than three fields throws an
        // index error.
        int auth = Integer.parseInt(d[1]);
        int type = Integer.parseInt(d[2]);
        helper.setText(R.id.tv_user_name, (3 == d.length ? d[0] : d[3]) + " ("
                + mContext.getString((1 == auth) ? R.string.admin_n : R.string.base_user) + ")");
        // Types 3, 6 and 9 share the card icon; any other type gets resource 0.
        helper.setImageResource(R.id.iv_image, 1 == type ? R.drawable.lock_open_icon_finger
                : 2 == type ? R.drawable.lock_open_icon_num
                : (3 == type || 9 == type || 6 == type) ? R.drawable.lock_open_icon_card
                : 0);
        // Type 6 and any unknown type fall through to the ble label.
        helper.setText(R.id.tv_open_style, mContext.getString((1 == type) ? R.string.fingerprint : (2 == type) ?
                R.string.password : (3 == type) ? R.string.lock_card : (9 == type) ? R.string.temporary_password : R.string.ble)
                + " " + mContext.getString(R.string.serial_num) + " " + d[0]);
        helper.setOnClickListener(R.id.item_view, view -> onItemClick(d, item, helper, view));
    }


}
