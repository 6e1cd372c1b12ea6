/*
 * Shows a full-width bottom sheet with an optional title, a content text and up to three option
 * buttons, and reports which one was tapped to an OnChoiceListener. The constructor binds the
 * views first, then setupButtons hides each button whose label is null or empty and picks which of
 * the two separators stay visible from the set of visible buttons. Each visible button dismisses
 * the sheet and notifies the listener, and setContentText can later highlight part of the content
 * text. The constructor does not show the dialog.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.util.SpanUtil;

/**
 * 底部选择弹窗
 * <p>
 * function:标题、内容，左中右最多三个选项按钮
 * </p>
 */
public class IosChoicesDialog extends Dialog {
    /**
     * Always refers to this dialog; the click handlers dismiss through it.
     */
    private final IosChoicesDialog dialog;

    private final OnChoiceListener mListener;
    private final Context context;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout buttonLayout;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;
    private View leftSeparator;
    private View rightSeparator;


    public IosChoicesDialog(Context context, String title, String content,
                            String leftTxt, String middleTxt, String rightTxt, OnChoiceListener listener) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_ios_choices);
        dialog = this;
        this.context = context;
        mListener = listener;

        Window win = getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.BottomDialogAnimation);
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bindViews();
        setupButtons(title, content, leftTxt, middleTxt, rightTxt);
    }

    private void setupButtons(String title, String content, String leftTxt, String middleTxt, String rightTxt) {
        // A null or empty title hides the title view; the content text is always set, whatever its
        // value.
        if (title == null || title.equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        contentView.setText(content);

        String leftFlag = "0";
        String rightFlag = "0";
        String middleFlag = "0";
        // A hidden button gets no click listener, so only buttons with a label can report a
        // choice.
        if (leftTxt != null && !leftTxt.equals("")) {
            leftFlag = "1";
            leftButton.setText(leftTxt);
            leftButton.setOnClickListener(view -> onLeftClick(view));
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (middleTxt != null && !middleTxt.equals("")) {
            middleFlag = "1";
            middleButton.setText(middleTxt);
            middleButton.setOnClickListener(view -> onMiddleClick(view));
        } else {
            middleButton.setVisibility(View.GONE);
        }

        if (rightTxt != null && !rightTxt.equals("")) {

            rightFlag = "1";
            rightButton.setText(rightTxt);
            rightButton.setOnClickListener(view -> onRightClick(view));
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // 三位依次表示左、中、右按钮是否显示，据此隐藏多余的分隔线
        String flag = leftFlag + middleFlag + rightFlag;

        // Only the separators between two visible buttons survive. For example, left and right
        // only gives "101", which hides the right separator and keeps the left one between them;
        // "000" hides the whole button row; "111" matches no case, so both separators stay
        // visible.
        switch (flag) {
            case "011":
                leftSeparator.setVisibility(View.GONE);
                break;
            case "001":
            case "010":
            case "100":
                leftSeparator.setVisibility(View.GONE);
                rightSeparator.setVisibility(View.GONE);
                break;
            case "000":
                buttonLayout.setVisibility(View.GONE);
                break;
            case "101":
            case "110":
                rightSeparator.setVisibility(View.GONE);
                break;
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_dialog_ios_choices_title);
        contentView = findViewById(R.id.tv_dialog_ios_choices_content);
        buttonLayout = findViewById(R.id.ll_dialog_ios_choices);
        leftButton = findViewById(R.id.tv_dialog_ios_choices_left);
        middleButton = findViewById(R.id.tv_dialog_ios_choices_middle);
        rightButton = findViewById(R.id.tv_dialog_ios_choices_right);

        leftSeparator = findViewById(R.id.v_dialog_ios_choices_left_separate);
        rightSeparator = findViewById(R.id.v_dialog_ios_choices_right_separate);
    }

    /**
     * The left button notifies the listener before dismissing, while the middle and right buttons
     * dismiss first; the listener may be null, in which case the button only dismisses.
     */
    private void onLeftClick(View view){
        if (null != mListener) {
            mListener.onChoice(ChoicePosition.LEFT);
        }
        dialog.dismiss();
    }

    private void onMiddleClick(View view){
        dialog.dismiss();
        if (null != mListener) {
            mListener.onChoice(ChoicePosition.MIDDLE);
        }
    }

    private void onRightClick(View view){
        dialog.dismiss();
        if (null != mListener) {
            mListener.onChoice(ChoicePosition.RIGHT);
        }
    }

    /**
     * textColor is a color resource id resolved through the context; the text passed to SpanUtil
     * is whatever the content view shows at the time of the call, so call this after construction.
     */
    public void setContentText(String fullString, int textColor, SpanUtil.LinkSpan linkSpan){
        SpanUtil.highlightFirst(contentView, context.getColor(textColor), linkSpan, contentView.getText().toString(), fullString);
    }

    public interface OnChoiceListener {
        void onChoice(ChoicePosition position);
    }

    public enum ChoicePosition {
        LEFT,
        MIDDLE,
        RIGHT
    }
}
