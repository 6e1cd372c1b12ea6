/*
 * Builds an AlertDialog from a layout resource and exposes helpers for reading and changing its
 * child views. The constructor inflates the layout through ViewFinder, sets it as the builder's
 * view and creates a single dialog at once. That dialog is what showDialog, showDialogWithSize,
 * show and dismissDialog act on. The view helpers delegate to the same ViewFinder holder, so they
 * work before or after the dialog is shown.
 */
package com.welnetra.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;

public class CommonDialogBuilder extends AlertDialog.Builder {
    private AlertDialog dialog;
    private ViewFinder holder;

    public CommonDialogBuilder(Context context, int layoutId) {
        super(context);
        initDialog(context, layoutId, true);
    }

    public CommonDialogBuilder(Context context, int layoutId, boolean isTouchOutside) {
        super(context);
        initDialog(context, layoutId, isTouchOutside);
    }

    /**
     * One flag drives both back-key cancelling and touch-outside cancelling, so a dialog built
     * with false can be closed only by code.
     */
    private void initDialog(Context context, int layoutId, boolean isTouchOutside) {
        holder = ViewFinder.create(context, layoutId);
        setView(holder.getRootView());
        dialog = create();
        dialog.setCancelable(isTouchOutside);
        dialog.setCanceledOnTouchOutside(isTouchOutside);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.closeOptionsMenu();
    }

    /**
     * Shows the dialog at the bottom with the slide animation, full screen width and content
     * height.
     */
    public AlertDialog showDialog() {
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();
            // The size is applied after show(), so it comes after whatever show() sets on the
            // window.
            setWindowSize(0, 0);
        }
        return dialog;
    }

    /***
     * @param width
     *            注：0 表示满屏宽度.
     * @param height
     *            注：0 表示高度自动包裹.
     * @return <AlertDialog>
     */
    public AlertDialog showDialogWithSize(int width, int height) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();
            setWindowSize(width, height);
        }
        return dialog;
    }

    @Override
    public AlertDialog show() {
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 获取当前View的数据榜记
     */
    public String getViewTag(int id) {
        // A null tag returns null, and a tag that is not a String throws ClassCastException.
        return (String) findView(id).getTag();
    }

    public CharSequence getViewText(int id) {
        return holder.getText(id);
    }

    public <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) holder.getView(id);
    }

    public void setViewImageResource(int id, int res) {
        holder.setImageResource(id, res);
    }

    public void setViewClickListener(int id, View.OnClickListener listener) {
        holder.setOnClickListener(id, listener);
    }

    public void setWindowSize(int width, int height) {
        if (dialog.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Zero maps to the layout constants and any other value is used unchanged as pixels: (0,
        // 600) gives full width and a height of 600.
        lp.width = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        lp.height = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        dialog.getWindow().setAttributes(lp);
    }

    public void setViewText(int id, CharSequence text) {
        holder.setText(id, text);
    }

    public void setViewEnabled(int id, boolean enabled) {
        holder.setEnabled(id, enabled);
    }

}
