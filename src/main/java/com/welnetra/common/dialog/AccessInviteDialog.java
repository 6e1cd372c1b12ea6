/*
 * Shows a fixed-width, non-cancellable accept/reject prompt for an access invitation and sends the
 * user's answer to the server through ControlApi. Each button routes through an inviteType check
 * that picks one of two ControlApi update calls, sending status "1" for accept and "2" for reject.
 * A successful accept posts an ApiResponse tagged "accessInvite" through BaseContext so other
 * screens can react, while any failure is shown as a toast. Constructing the dialog displays it at
 * once.
 */
package com.welnetra.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.ControlApi;

public class AccessInviteDialog extends Dialog {

    private ViewFinder viewFinder;

    private Activity activity;

    public AccessInviteDialog(Context context, String oid, String msg, String inviteType) {
        super(context, R.style.BaseDialog);
        // The context must be an Activity; any other Context makes this cast throw.
        activity = (Activity) context;
        viewFinder = ViewFinder.create(context, R.layout.dialog_message);
        setContentView(viewFinder.getRootView());
        this.getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.getWindow().getAttributes().width = ScreenUtils.dpToPx(context, 297F);
        viewFinder.setText(R.id.MessageDialog_Content, msg);
        viewFinder.setText(R.id.MessageDialog_LeftBtn,activity.getString(R.string.intive_no));
        viewFinder.setText(R.id.MessageDialog_RightBtn,activity.getString(R.string.intive_true));
        // Both buttons capture the constructor's oid and inviteType, so a dialog instance answers
        // exactly one invitation.
        viewFinder.setOnClickListener(R.id.MessageDialog_LeftBtn, view -> onRejectClick
                (inviteType, oid, view));
        viewFinder.setOnClickListener(R.id.MessageDialog_RightBtn, view -> onAcceptClick
                (inviteType, oid, view));
        show();
    }

    /**
     * The dialog is dismissed as soon as the request has been handed to ControlApi, so the outcome
     * reaches the user only through the posted event or the toast, not through this dialog.
     */
    private void sendInviteReply(String oid, String status) {
        ControlApi.getInstance().updateStatus("accessInvite", oid, status, apiResponse -> {
            ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    // Only an accepted invite ("1") is broadcast; a successful rejection ends
                    // silently.
                    if ("1".equals(status)) {
                        ApiResponse response = new ApiResponse();
                        response.setTaskId("accessInvite");
                        BaseContext.instance.postEvent(response);
                    }
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
        dismiss();
    }

    /**
     * Same result handling as sendInviteReply, but the request goes through
     * updateHomeMemberStatus; onAcceptClick and onRejectClick choose this path when inviteType is
     * "9".
     */
    private void sendInviteReplyByCode(String oid, String status) {
        ControlApi.getInstance().updateHomeMemberStatus("accessInvite", oid, status, apiResponse -> {
            ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    if ("1".equals(status)) {
                        ApiResponse response = new ApiResponse();
                        response.setTaskId("accessInvite");
                        BaseContext.instance.postEvent(response);
                    }
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
        dismiss();
    }

    private void onRejectClick(String inviteType, String oid, View view) {
        if ("9".equals(inviteType)){
            sendInviteReplyByCode(oid, "2");
        }else{
            sendInviteReply(oid, "2");
        }
    }

    private void onAcceptClick(String inviteType, String oid, View view) {
        if ("9".equals(inviteType)){
            sendInviteReplyByCode(oid, "1");
        }else{
            sendInviteReply(oid, "1");
        }
    }

}
