/*
 * Builds a centred, fixed-width profile card for one user in a live room, fills it from fields of
 * the owning LiveRoomActivity, and wires up its buttons. The follow button hands off to the
 * activity's toggleFocus. The close button dismisses the card, and the two homepage entries each
 * open HomepageActivity with the user id under "user_account" and then dismiss. The report entry
 * passes its click to an optional listener, which only acts if setAttentionListener was called
 * first.
 */
package com.selvomex.live.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.ImageLoader;
import com.selvomex.live.R;
import com.selvomex.live.activity.HomepageActivity;
import com.selvomex.live.activity.LiveRoomActivity;

public class AttentionDialog extends Dialog {
    /**
     * These four views are public so callers can change their visibility after construction,
     * because the constructor sets it only when the card shows the activity's own user.
     */
    public final TextView reportView;
    public final LinearLayout homeLayout;
    public final View divider;
    public final TextView homepageView;
    /**
     * This stays null until setAttentionListener is called, and report clicks do nothing while it
     * is null.
     */
    private OnAttentionClickListener attentionListener;

    public AttentionDialog(LiveRoomActivity roomActivity, String userId) {
        super(roomActivity, R.style.BaseDialog);
        setContentView(R.layout.dialog_attention);

        this.getWindow().setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(false);
        // The 300 dp width is converted to pixels for the activity's screen density, and the
        // height then wraps the content.
        this.getWindow().getAttributes().width = ScreenUtils.dpToPx(roomActivity, 300.0F);
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        TextView focusView = (TextView) findViewById(R.id.tv_focus);
        TextView homeView = (TextView) findViewById(R.id.tv_home);
        reportView = (TextView) findViewById(R.id.tv_report);
        homeLayout = (LinearLayout) findViewById(R.id.ll_home);
        divider = (View) findViewById(R.id.line);
        homepageView = (TextView) findViewById(R.id.tv_homepage);

        // A focusFlag of "0" shows the "+Follow" label, and any other value shows the
        // already-followed label. The label is set only once, here.
        if (roomActivity.focusFlag.equals("0")) {
            focusView.setText("+关注");
        } else {
            focusView.setText("已关注");
        }

        ImageView iconView = (ImageView) findViewById(R.id.iv_icon);
        TextView nameView = (TextView) findViewById(R.id.tv_name);
        TextView liveIdView = (TextView) findViewById(R.id.tv_live_id);
        TextView focusNumView = (TextView) findViewById(R.id.tv_focus_num);
        TextView fansView = (TextView) findViewById(R.id.tv_fans);
        TextView likeNumView = (TextView) findViewById(R.id.tv_like_num);

        // The profile views are filled only when the requested id matches the activity's userId.
        // For any other id, the views keep whatever text and visibility the layout gives them.
        if (userId.equals(roomActivity.userId)) {
            ImageLoader.loadImage(iconView, roomActivity.profileUrl);
            nameView.setText(roomActivity.nickname);
            liveIdView.setText("ID:" + roomActivity.liveId);
            focusNumView.setText(roomActivity.followsCount);
            fansView.setText(roomActivity.fansCount);
            likeNumView.setText(roomActivity.favourCount);
            // A hostFlag of "1" hides the report entry, the home row and the divider, and shows
            // the single homepage entry. Any other value shows the opposite set, so only one of
            // the two homepage routes is visible.
            if (roomActivity.hostFlag.equals("1")) {
                reportView.setVisibility(View.GONE);
                homeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                homepageView.setVisibility(View.VISIBLE);
            } else {
                reportView.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                homepageView.setVisibility(View.GONE);
            }
        }

        iv_close.setOnClickListener(view -> closeDialog(view));

        // Following is toggled by the activity using the dialog's user id, and the dialog stays
        // open.
        focusView.setOnClickListener(view -> roomActivity.toggleFocus(userId));

        homepageView.setOnClickListener(v -> openHomepage(roomActivity, userId, v));

        // Reporting does not dismiss the dialog, so closing it is left to the listener.
        reportView.setOnClickListener(this::notifyAttentionClick);

        homeView.setOnClickListener(v -> openHome(roomActivity, userId, v));
    }

    private void closeDialog(View view) {
        this.dismiss();
    }

    /**
     * This starts HomepageActivity for userId and then dismisses. openHome below does the same
     * thing for the other home entry.
     */
    private void openHomepage(LiveRoomActivity roomActivity, String userId, View view) {
        Intent intent = new Intent(roomActivity, HomepageActivity.class);
        intent.putExtra("user_account", userId);
        roomActivity.startActivity(intent);
        this.dismiss();
    }

    private void notifyAttentionClick(View view) {
        if (attentionListener != null) {
            attentionListener.attentionDialogClick(view);
        }
    }

    private void openHome(LiveRoomActivity roomActivity, String userId, View view) {
        Intent intent = new Intent(roomActivity, HomepageActivity.class);
        intent.putExtra("user_account", userId);
        roomActivity.startActivity(intent);
        this.dismiss();
    }

    public interface OnAttentionClickListener {
        void attentionDialogClick(View view);
    }

    public void setAttentionListener(OnAttentionClickListener attentionListener) {
        this.attentionListener = attentionListener;
    }
}
