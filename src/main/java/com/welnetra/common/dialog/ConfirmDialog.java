/*
 * Builds a centred two-button confirm dialog from a caller-supplied layout that must contain
 * MessageDialog_LeftBtn and MessageDialog_RightBtn. The left button just dismisses; the right
 * button runs the caller's click listener and then dismisses. Unlike the other dialogs here, the
 * constructor does not show it, so the caller must call show().
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.StringUtils;

/**
 * 双按钮弹窗
 * <p>
 * function:上方提示信息，确定取消按钮
 * </p>
 */
public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context, int mContentViewId, String title, String content,
                         View.OnClickListener onClickListener) {
        super(context, R.style.BaseDialog);
        setContentView(mContentViewId);
        this.getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The width is the screen width less a fixed 77.4 dp margin, so the dialog scales with the
        // device instead of using a fixed size.
        params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 77.4f);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        // The title and content views are optional in the layout, and an empty string leaves
        // whatever text the layout already defines.
        if (tv_title != null && !StringUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (tv_content != null && !StringUtils.isEmpty(content)) {
            tv_content.setText(content);
        }

        findViewById(R.id.MessageDialog_LeftBtn).setOnClickListener(view -> onCancelClick(view));
        findViewById(R.id.MessageDialog_RightBtn).setOnClickListener(view -> onConfirmClick(onClickListener, view));
    }

    private void onCancelClick(View view){
        this.dismiss();
    }

    private void onConfirmClick(View.OnClickListener onClickListener, View view){
        // The listener runs before dismiss, so it still sees the dialog showing; the listener must
        // not be null.
        onClickListener.onClick(view);
        this.dismiss();
    }
}
