/*
 * Shows a centred, non-cancellable single-field input dialog whose title, hint, input type and
 * button label depend on an integer type. It hands the typed text to a caller's OnConfirmListener
 * and leaves dismissing to that listener, while closing itself only from its close button. It
 * hides the soft keyboard in several places: on the confirm and close buttons, on the keyboard's
 * send, done or enter action, and when the user touches outside the dialog window. Constructing
 * the dialog displays it at once.
 */
package com.welnetra.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;

public class AddDeviceDialog extends Dialog {

    private EditText inputEdit;
    private ViewFinder viewFinder;

    private Activity activity;

    public AddDeviceDialog(Context context, int type, boolean isShowHint, OnConfirmListener
            onConfirmListener) {
        super(context, R.style.BaseDialog);
        // hideKeyboard needs an Activity-typed context; passing any other Context makes this cast
        // throw.
        activity = (Activity) context;
        viewFinder = ViewFinder.create(context, R.layout.dialog_add_device);
        setContentView(viewFinder.getRootView());
        this.getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.getWindow().getAttributes().width = ScreenUtils.dpToPx(context, 297F);
        inputEdit = (EditText) viewFinder.getView(R.id.add_camera_id_edt);
        // Type 2 asks for a password of at most 6 characters as plain text; type 3 asks for a
        // numeric gateway ID. Any other type keeps the layout's default title, hint, input type
        // and button label.
        if (2 == type) {
            viewFinder.setTextRes(R.id.title, R.string.camera_input_pwd);
            inputEdit.setHint(R.string.camera_input_pwd);
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);

            inputEdit.setHeight(ScreenUtils.dpToPx(50F));
            viewFinder.setTextRes(R.id.add_camera_next_tv, R.string.Common_btn_Sure);
        } else if (3 == type) {
            viewFinder.setTextRes(R.id.title, R.string.manually_enter_gateway_ID);
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputEdit.setHint(R.string.enter_gateway_ID);

            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

            inputEdit.setHeight(ScreenUtils.dpToPx(50F));
            viewFinder.setTextRes(R.id.add_camera_next_tv, R.string.camera_scan_id_next);
        }
        viewFinder.setVisible(R.id.hint_text,isShowHint);
        viewFinder.setOnClickListener(R.id.add_camera_next_tv, view -> onConfirmClick
                (onConfirmListener, view));
        viewFinder.setOnClickListener(R.id.add_device_close, view -> onCloseClick(view));

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent
                    event) {

                // Returning false lets the framework still run its default handling for the action
                // after the keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo
                        .IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event
                        .getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideKeyboard(activity, inputEdit);
                }
                return false;
            }
        });

        show();
    }

    /**
     * Coordinates are relative to the dialog window, so a touch counts as outside only beyond the
     * decor view's bounds plus the touch slop; with a 600 px wide window and a 16 px slop, x = 610
     * is still inside while x = 617 is outside.
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView
                .getHeight() + slop));
    }

    /**
     * The dialog stays open after confirming; the listener receives this dialog so it can validate
     * the text and dismiss it itself.
     */
    private void onConfirmClick(OnConfirmListener onConfirmListener, View view) {
        if (null != onConfirmListener) {
            onConfirmListener.onConfirm(this, inputEdit.getText().toString());
        }

        hideKeyboard(activity, inputEdit);
    }

    private void onCloseClick(View view) {
        hideKeyboard(activity, inputEdit);
        this.dismiss();
    }

    public void hideKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        Logger.error("hideKeyboard   imm.isActive() = " + imm.isActive() + "       et.getWindowToken() = " + et
                .getWindowToken());
        // The keyboard is hidden only when the input method manager reports itself active;
        // otherwise the call is skipped.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * Only the initial press of a gesture counts, and only once the window has a decor view, so
     * isTouchOutside can measure against it.
     */
    public boolean isOutsideTouch(Context context, MotionEvent event) {
        return (event.getAction() == MotionEvent.ACTION_DOWN) && (isTouchOutside(context, event)) &&
                (getWindow().peekDecorView() != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the window only hide the keyboard; the dialog stays up because outside
        // cancellation is turned off in the constructor.
        if (isShowing()){
            if (isOutsideTouch(getContext(), event)) {
                hideKeyboard(activity, inputEdit);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog, String str);
    }

}
