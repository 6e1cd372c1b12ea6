package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DialogManager;

public class DeviceUpdateDialog extends Dialog{
    private ViewFinder viewFinder;
    private UpdateListener listener;
    private ProgressBar progressBar;

    public interface UpdateListener{
        void onChoice(int choice);
    }

    public DeviceUpdateDialog(Context context, String version, String desc, int maxProgress, boolean cancelable) {
        super(context, R.style.BaseDialog);
        viewFinder = ViewFinder.create(context, R.layout.dialog_device_update);
        setContentView(viewFinder.getRootView());
        DialogManager.getInstance().setDialogSize(this, ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx
                (context, 77.4f), 0);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        viewFinder.setText(R.id.tv_version_name, BaseContext.instance.getString(R.string
                .DeviceUpdateDialog_text_01)+version);

        progressBar = (ProgressBar) viewFinder.getView(R.id.progressBar_download);
        progressBar.setMax(maxProgress);

        if (TextUtils.isEmpty(desc)) {
            viewFinder.setVisible(R.id.tv_update_content, false);
        } else {
            viewFinder.setText(R.id.tv_update_content, Html.fromHtml(desc));
            viewFinder.setVisible(R.id.tv_update_content, true);
        }

        viewFinder.setVisible(R.id.tv_update_no, cancelable);
        viewFinder.setVisible(R.id.v_line, cancelable);
        viewFinder.setOnClickListener(R.id.tv_update_ok, view -> onOkClick(view));
        viewFinder.setOnClickListener(R.id.tv_update_no, view -> onLaterClick(view));
        viewFinder.setOnClickListener(R.id.iv_close_dialog, view -> onCloseClick(view));
    }

    public void showCloseButton() {
        viewFinder.setVisible(R.id.iv_close_dialog, true);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void hideCloseButton() {
        if (isShowing()) {
            viewFinder.setVisible(R.id.iv_close_dialog, false);
        }
    }

    public void hideOperation() {
        viewFinder.setVisible(R.id.ll_operation, false);
        viewFinder.setVisible(R.id.ll_progress, true);
    }

    public void showOperation() {
        viewFinder.setVisible(R.id.ll_operation, true);
        viewFinder.setVisible(R.id.ll_progress, false);
    }

    public void updateProgress(int progress, int maxProgress) {
        if (viewFinder.getView(R.id.tv_progress).getVisibility() == View.VISIBLE && isShowing()) {
            viewFinder.setProgress(R.id.progressBar_download, progress);
            viewFinder.setText(R.id.tv_progress, String.format("%.0f",  (float)progress/(float)maxProgress *
                    100) + "%");
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        listener.onChoice(2);
    }

    private void onLaterClick(View view) {
        listener.onChoice(1);
    }
}
