/*
 * Asks the user to confirm deleting a group through a two-button message from DialogManager. The
 * button result comes back to onConfirmResult, which goes on to deleteGroup only for the
 * right-hand button.
 */
package com.welnetra.common.deviceinfo;

import android.app.Activity;

import com.welnetra.common.R;
import com.welnetra.common.util.DialogManager;

public class DeleteGroupDialog {

    public DeleteGroupDialog(DialogCallback callback) {
    }

    /**
     * Only RIGHT, the button labelled with the confirm string, leads to deletion; any other
     * position does nothing.
     */
    private void onConfirmResult(Activity activity, String groupId, DialogManager.ButtonPosition buttonPosition) {
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            deleteGroup(activity, groupId);
        }
    }

    /**
     * The lambda captures activity and groupId so the result handler knows which group the answer
     * applies to.
     */
    public void confirmDelete(Activity activity, final String groupId) {
        DialogManager.getInstance().showMessage(
                activity,
                activity.getResources().getString(R.string.delete_group),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE,
                buttonPosition -> onConfirmResult(activity, groupId, buttonPosition));
    }

    //删除组
    private void deleteGroup(Activity activity, String groupId) {

    }

    public interface DialogCallback<T> {
    }
}
