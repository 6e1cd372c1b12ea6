/*
 * Builds an update prompt from a map of update info, and switches it to a download progress view
 * once the user confirms. Everything is set up in the constructor from the keys version, size, msg
 * and update, so the dialog is ready before show(). Pressing OK hides the button row, shows the
 * progress row and calls UpdateListener.onConfirm. The caller then feeds percentages into
 * updateProgress. Touching outside the dialog never closes it.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class UpdateDialog extends Dialog {
    private RelativeLayout operationLayout;
    private LinearLayout progressLayout;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView cancelButton;
    private UpdateListener listener;
    private String updateFlag;

    public UpdateDialog(Context mContext, Map<String, Object> updateInfo) {
        super(mContext, R.style.BaseDialog);
        setContentView(R.layout.dialog_update);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width less 77.4 dp, and the image below gets the same width with
        // a wrapped height.
        params.width = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dpToPx(mContext,77.4f);
        operationLayout = (RelativeLayout) findViewById(R.id.ll_operation);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        imageView = (ImageView) findViewById(R.id.iv_img_dialog);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dpToPx(mContext,77.4f), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) findViewById(R.id.tv_version_name);
        TextView textView1 = (TextView) findViewById(R.id.tv_apk_size);
        TextView updateContext = (TextView) findViewById(R.id.tv_update_content);
        textView.setText(mContext.getString(R.string.The_latest_version) + MapUtils.getString(updateInfo, "version"));
        textView1.setText(mContext.getString(R.string.A_new_version_of_the_size) + MapUtils.getString(updateInfo, "size"));
        // msg is rendered as HTML, so any tags in it format the update notes instead of appearing
        // as text.
        updateContext.setText(Html.fromHtml(MapUtils.getString(updateInfo, "msg")));
        progressBar = (ProgressBar) findViewById(R.id.progressBar_download);
        progressText = (TextView) findViewById(R.id.tv_progress);
        updateFlag = MapUtils.getString(updateInfo, "update");

        cancelButton = (TextView) findViewById(R.id.tv_update_cancel);
        View okButton = findViewById(R.id.tv_update_ok);
        okButton.setOnClickListener((v)->{
            onOkClicked(v);
        });

        cancelButton.setOnClickListener((v1)->{
            onCancelClicked(v1);
        });
        // Only an update flag of exactly "1" shows the cancel button and turns off back-key
        // cancelling; for any other value the button keeps its layout visibility.
        if (!StringUtils.isEmpty(updateFlag)) {
            if ("1".equals(updateFlag)) {
                cancelButton.setVisibility(View.VISIBLE);
                setCancelable(false);
            }
        }
    }

    private void onOkClicked(View v) {
        progressLayout.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.GONE);
        // setListener must be called before OK is pressed, because onConfirm is called on the
        // stored listener with no null check.
        listener.onConfirm();
    }

    private void onCancelClicked(View v1) {
        dismiss();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void updateProgress(int progress ){
        // Progress is ignored unless OK has switched to the progress row and the dialog is still
        // showing; a value of 42 is shown as 42%.
        if (progressLayout.getVisibility() == View.VISIBLE && isShowing()) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    public interface UpdateListener{
        public void onConfirm();
    }
}
