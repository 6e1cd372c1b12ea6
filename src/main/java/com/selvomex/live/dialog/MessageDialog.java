/*
 * Shows a centred, 300 dp wide, two-button prompt over a LiveRoomActivity, with the title and body
 * taken from carName and nickname. The left button only dismisses the prompt so viewing continues.
 * The right button dismisses it and then finishes the activity, which leaves the live room.
 */
package com.selvomex.live.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.util.ScreenUtils;
import com.selvomex.live.R;
import com.selvomex.live.activity.LiveRoomActivity;

public class MessageDialog extends Dialog {

    public MessageDialog(LiveRoomActivity activity, String carName, String nickname) {
        super(activity, R.style.BaseDialog);
        setContentView(R.layout.dialog_message);

        this.getWindow().setGravity(Gravity.CENTER);
        // Touching outside does not close the prompt, so the user is pushed to choose one of the
        // two buttons.
        this.setCanceledOnTouchOutside(false);
        this.getWindow().getAttributes().width = ScreenUtils.dpToPx(activity, 300.0F);
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView titleView = (TextView) findViewById(R.id.MessageDialog_Title);
        // The title is made visible here whatever its layout visibility, because this dialog
        // always gives it text.
        titleView.setVisibility(View.VISIBLE);
        TextView contentView = (TextView) findViewById(R.id.MessageDialog_Content);
        TextView leftBtnView = (TextView) findViewById(R.id.MessageDialog_LeftBtn);
        TextView rightBtnView = (TextView) findViewById(R.id.MessageDialog_RightBtn);

        titleView.setText(carName);
        contentView.setText(nickname);
        leftBtnView.setText(activity.getResources().getString(R.string.keep_watching));
        rightBtnView.setText(activity.getResources().getString(R.string.exit_live));

        leftBtnView.setOnClickListener(view -> closeDialog(view));
        rightBtnView.setOnClickListener(view -> exitLive(activity, view));
    }

    private void closeDialog(View view) {
        this.dismiss();
    }

    /**
     * Dismissing before finish() takes the dialog's window away before the activity is torn down.
     */
    private void exitLive(LiveRoomActivity activity, View view) {
        this.dismiss();
        activity.finish();
    }
}
