package com.welnetra.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetra.common.R;

/**
 * 应用的对话框：加载中、一/两个按钮的提示、隐私授权、带勾选的删除确认。
 * 同一时间只保留一个，新的对话框替换旧的。
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    /**
     * The one dialog this manager tracks. It is null after a button click or dismissDialog.
     */
    private Dialog dialog;

    /**
     * 被点击的按钮：LEFT 取消/左侧，RIGHT 确定/右侧
     */
    public enum ButtonPosition {
        LEFT,
        RIGHT
    }

    public interface ClickListener {
        void onButtonClick(ButtonPosition position);
    }

    public interface DeleteListener {
        void onResult(ButtonPosition position, boolean checked);
    }

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在界面上显示加载中（BaseActivity.showLoading 在请求前调用）
     */
    public void showLoadingDialog(Activity activity) {
        showLoading(activity);
    }

    public void showLoading(Context context) {
        Dialog loading = new LoadingDialog(context);
        // Neither back nor outside taps close it. Only dismissDialog or showing another dialog
        // does.
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        show(loading);
    }

    public void dismissDialog() {
        // The field is cleared before dismissing, so isShowing reports false even when dismiss
        // throws.
        Dialog current = dialog;
        dialog = null;
        if (current != null && current.isShowing()) {
            try {
                current.dismiss();
            } catch (RuntimeException ignored) {
                // 所在界面已销毁
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 两个按钮的提示
     */
    public void showMessage(Context context, String message, String leftText, String rightText,
                            boolean cancelable, ClickListener listener) {
        show(builder(context, null, message, leftText, rightText, listener).setCancelable(cancelable).create());
    }

    /**
     * 带标题、两个按钮的提示，返回显示的对话框
     */
    public Dialog showStyledMessage(Context context, String title, String message, String leftText, String rightText,
                                    boolean cancelable, ClickListener listener) {
        Dialog styled = builder(context, title, message, leftText, rightText, listener).setCancelable(cancelable).create();
        show(styled);
        return styled;
    }

    /**
     * 一个按钮的提示，点击时回调 RIGHT
     */
    public void showSimpleMessage(Context context, String message, String buttonText, boolean cancelable,
                                  ClickListener listener) {
        // leftText is null, so only the positive button exists and the listener only ever gets
        // RIGHT.
        show(builder(context, null, message, null, buttonText, listener).setCancelable(cancelable).create());
    }

    /**
     * 隐私授权：标题、副标题与可点击链接的正文
     */
    public void showAuthorityMessage(Context context, String title, CharSequence content, String subTitle,
                                     String leftText, String rightText, boolean cancelable, ClickListener listener) {
        // 20 dp on the sides and half that on top. At density 3 that is 60 px and 30 px.
        int padding = ScreenUtils.dpToPx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);
        if (!StringUtils.isEmpty(subTitle)) {
            TextView subTitleView = new TextView(context);
            subTitleView.setText(subTitle);
            subTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            subTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(subTitleView);
        }
        TextView contentView = new TextView(context);
        contentView.setText(content);
        // Without a movement method the links in content would show but not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(contentView);
        show(builder(context, title, null, leftText, rightText, listener)
                .setView(layout).setCancelable(cancelable).create());
    }

    /**
     * 删除确认，带一个勾选项（如同时删除记录）
     */
    public void showDeleteConfirm(Context context, String title, String message, String checkboxText,
                                  DeleteListener listener) {
        int padding = ScreenUtils.dpToPx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkboxText);
        layout.addView(checkBox);
        // The checkbox is read when a button is pressed, not when the dialog is built.
        ClickListener clickListener = listener == null ? null
                : position -> listener.onResult(position, checkBox.isChecked());
        // There is no setCancelable here, so the builder default applies. Closing with back calls
        // no listener.
        show(builder(context, title, null, context.getString(R.string.global_cancel),
                context.getString(R.string.Common_btn_Sure), clickListener).setView(layout).create());
    }

    /**
     * 缺少权限时的提示，确定后打开本应用的系统设置页
     */
    public void showPermissionsDialog(Activity activity, String message, ClickListener listener) {
        // Not cancelable, so the user must pick one of the two buttons.
        showMessage(activity, message, activity.getString(R.string.global_cancel), activity.getString(R.string.setting),
                false, position -> {
                    if (position == ButtonPosition.RIGHT) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                    // The caller hears about both buttons. For RIGHT this comes after the settings
                    // page has been started.
                    if (listener != null) {
                        listener.onButtonClick(position);
                    }
                });
    }

    /**
     * 对话框的宽：屏幕宽减去两侧边距
     */
    public int getDialogWidth(Activity activity) {
        // 77.4 dp of total side margin. At density 3 that is about 232 px, leaving about 848 px on
        // a 1080 px wide screen.
        return ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(activity, 77.4f);
    }

    /**
     * 设置对话框窗口的宽高，0 为自适应
     */
    public void setDialogSize(Dialog target, int width, int height) {
        Window window = target.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero or negative sizes fall back to WRAP_CONTENT.
        params.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private AlertDialog.Builder builder(Context context, String title, String message, String leftText,
                                        String rightText, ClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // A null or empty text leaves that button out. The same holds for an empty title or
        // message.
        if (!StringUtils.isEmpty(leftText)) {
            builder.setNegativeButton(leftText, (d, which) -> onButton(listener, ButtonPosition.LEFT));
        }
        if (!StringUtils.isEmpty(rightText)) {
            builder.setPositiveButton(rightText, (d, which) -> onButton(listener, ButtonPosition.RIGHT));
        }
        return builder;
    }

    private void onButton(ClickListener listener, ButtonPosition position) {
        // The button has already closed the AlertDialog, so only the reference is dropped. It is
        // cleared before the listener runs, so a dialog the listener shows becomes the tracked one
        // instead of being wiped afterwards.
        dialog = null;
        if (listener != null) {
            listener.onButtonClick(position);
        }
    }

    private void show(Dialog next) {
        // The previous dialog is closed first, keeping at most one on screen.
        dismissDialog();
        dialog = next;
        next.show();
    }

    /**
     * 居中的转圈加载框
     */
    private static class LoadingDialog extends Dialog {
        LoadingDialog(Context context) {
            super(context);
            // Must come before setContentView, because window features have to be requested before
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = ScreenUtils.dpToPx(context, 20);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView textView = new TextView(context);
            textView.setText(R.string.loading);
            layout.addView(textView);
            setContentView(layout);
        }
    }
}
