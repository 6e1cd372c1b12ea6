/*
 * A settings-style row built from the entry_view layout: the constructors read the EntryView
 * styled attributes, and initView inflates the layout, looks up its child views and picks which of
 * them are shown. The row has three text modes that override one another: a single left label, a
 * labelled input field, and a main-plus-tips pair. It can also show a switch, right-side text with
 * compound drawables, a right image, a dot and a bottom divider. Setters later change the same
 * child views. Switch taps are passed to OnSwitchToggleListener as requests instead of changing
 * the switch state directly.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.TimeUtil;

public class EntryView extends LinearLayout {

    private TextView tvName;
    /**
     * Second line of the two-text mode; written by initView, setTipText and setTwoText.
     */
    public TextView tvTips;
    private EditText etInput;
    private TextView etName;   // 左边单有文本和编辑框，没有左边文本，使用 该文本
    private Switch switchView;
    private ImageView leftImage;  // 左边图片
    private ImageView rightImage; // 右边图片
    private TextView tvMore;
    private LinearLayout llTwoText;
    private TextView tvMain;
    private View vLines;
    private ImageView ivDot;
    /**
     * While this is null, taps leave the switch as it was, because onSwitchClicked reverts each
     * toggle and then has no one to report to.
     */
    private OnSwitchToggleListener listener;

    public void setListener(OnSwitchToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Starts true and is updated only while switchView exists, so getSwitchEnable reports this
     * record rather than asking the Switch.
     */
    private boolean switchIsEnabled = true;

    public void setSwitchEnable(boolean enable) {
        if(null != switchView) {
            switchIsEnabled = enable;
            switchView.setEnabled(enable);
        }
    }

    public boolean getSwitchEnable() {
        return switchIsEnabled;
    }

    /**
     * Does not reach the listener, since only onSwitchClicked calls it; this is the way to apply a
     * state reported through onSwitchToggled.
     */
    public void setSwitchIsOpen(boolean isOpen) {
        if(null != switchView) {
            switchView.setChecked(isOpen);
        }
    }

    public interface OnSwitchToggleListener {
        /**
         * newState is the state the tap asked for, not the state currently shown, which
         * onSwitchClicked has already reverted.
         */
        public void onSwitchToggled(View entryView, boolean newState);
    }

    public void isShowDot(boolean isShow){
        if (ivDot!=null) {
            ivDot.setVisibility(isShow?VISIBLE:GONE);
        }
    }

    public void isShowRightImage(boolean isShow){
        if (rightImage!=null) {
            rightImage.setVisibility(isShow?VISIBLE:GONE);
        }
    }

    private void onSwitchClicked(View v) {
        // A Switch toggles itself before its click listener runs, so this flips it back and the
        // visible state stays unchanged until setSwitchIsOpen is called.
        switchView.setChecked(!switchView.isChecked());

        // The revert above happens before this check, so a click rejected as too fast still leaves
        // the switch unchanged and just sends nothing.
        if (TimeUtil.isFastClick()) {
            return;
        }

        if (null != listener) {
            listener.onSwitchToggled(EntryView.this, !switchView.isChecked());
        }
    }


    public EntryView(Context context) {
        this(context, null);
    }

    public EntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so attribute parsing and inflation run once per
        // instance, whether it is built from code or from XML.
        initArrt(context, attrs);
    }


    private void initArrt(Context context, AttributeSet attrs) {
        // attrs is null for the code-only constructor, and each value below then takes its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.EntryView);
        String tvText = a.getString(R.styleable.EntryView_entryText);
        String editName = a.getString(R.styleable.EntryView_entryEditName);
        String editHintText = a.getString(R.styleable.EntryView_entryEditHintText);
        String tvMoreText = a.getString(R.styleable.EntryView_entryRightText);
        Drawable rightImg = a.getDrawable(R.styleable.EntryView_entryRightImage);
        boolean switchVisible = a.getBoolean(R.styleable.EntryView_entrySwitch, false);
        boolean lineVisible = a.getBoolean(R.styleable.EntryView_entryDivider, true);
        boolean lineMatch = a.getBoolean(R.styleable.EntryView_entryDivider_match, true);
        boolean showRightImage = a.getBoolean(R.styleable.EntryView_entryRightShow, true);
        Drawable leftDrawable = a.getDrawable(R.styleable.EntryView_entryLeftRes);
        Drawable rightDrawable = a.getDrawable(R.styleable.EntryView_entryRightRes);
        String twoText = a.getString(R.styleable.EntryView_entryMainText);
        String threeText = a.getString(R.styleable.EntryView_entryTipsText);
        // The Integer.MAX_VALUE default means the length filter installed later does not limit
        // input unless entryInputLenght is set.
        int inputLength = a.getInteger(R.styleable.EntryView_entryInputLenght, Integer.MAX_VALUE);
        // Recycled before initView, which only receives the values already extracted.
        a.recycle();
        initView(context, tvText, editName, editHintText, tvMoreText, rightImg, switchVisible, lineVisible, lineMatch, showRightImage, leftDrawable, rightDrawable, twoText, threeText, inputLength);
    }

    private void initView(Context context, String tvText, String editName, String editHintText, String tvMoreText, Drawable rightImg, boolean switchVisible, boolean lineVisible,
                          boolean isLineMatch, boolean showRightImage, Drawable leftDrawable, Drawable rightDrawable, String twoText, String threeText, int inputLength) {
    	// Inflating with this as root and attach true makes the layout's views children of this
    	// LinearLayout, so the findViewById calls below find them.
    	LayoutInflater.from(context).inflate(R.layout.entry_view, this, true);
        etName = (TextView) findViewById(R.id.tv_input_name);
        etInput = (EditText) findViewById(R.id.et_input);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMore = (TextView) findViewById(R.id.tv_more);
        llTwoText = (LinearLayout) findViewById(R.id.ll_two_tv);
        tvMain = (TextView) findViewById(R.id.tv_main);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        leftImage = (ImageView) findViewById(R.id.iv_left_icon);
        rightImage = (ImageView) findViewById(R.id.iv_right_icon);
        switchView = (Switch) findViewById(R.id.switch_view);
        switchView.setChecked(false);
        ivDot =(ImageView)findViewById(R.id.tips_dot);
        vLines = findViewById(R.id.view_lines);

       
        // The text blocks run in a fixed order, and each later block overrides the visibility set
        // by earlier ones: hint text hides this label, and main or tips text hides both. For
        // example, entryText plus entryMainText yields only the two-text row.
        if (!TextUtils.isEmpty(tvText)) {
            etInput.setVisibility(GONE);
            llTwoText.setVisibility(GONE);
            tvName.setVisibility(VISIBLE);
            tvName.setText(tvText);
        }

        if(TextUtils.isEmpty(editName)){
            etName.setVisibility(VISIBLE);
            // The cast requires tv_input_name's parent in entry_view to be a RelativeLayout, or
            // construction throws ClassCastException. With no edit name, the label stays visible
            // with a zero left margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)etName.getLayoutParams();
            layoutParams.leftMargin = 0;
            etName.setLayoutParams(layoutParams);
        }else{
            etName.setVisibility(VISIBLE);
            etName.setText(editName);
            etInput.setVisibility(VISIBLE);
            // With a label on the left, the typed text lines up at the right end of the field.
            etInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        }

        if (!TextUtils.isEmpty(editHintText)) {
            tvName.setVisibility(GONE);
            llTwoText.setVisibility(GONE);
            etInput.setVisibility(VISIBLE);
            etInput.setHint(editHintText);
        }
        if (!TextUtils.isEmpty(tvMoreText)) {
            tvMore.setText(tvMoreText);
        }
        // Enters two-text mode when either string is non-empty. The empty one is still passed to
        // setText, so that TextView shows nothing.
        if (!(TextUtils.isEmpty(twoText) && TextUtils.isEmpty(threeText))) {
            tvName.setVisibility(GONE);
            etInput.setVisibility(GONE);
            llTwoText.setVisibility(VISIBLE);
            tvMain.setText(twoText);
            tvTips.setText(threeText);
        }
        // Without entryRightImage, the right image keeps the visibility given in the layout file.
        if (rightImg != null) {
            rightImage.setVisibility(VISIBLE);
            rightImage.setImageDrawable(rightImg);
        }

        switchView.setVisibility(switchVisible?VISIBLE:GONE);
        vLines.setVisibility(lineVisible?VISIBLE:GONE);

        if (!isLineMatch){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vLines.getLayoutParams();
            // Pulls the divider's right end in by 12dp, converted to pixels for the screen
            // density.
            layoutParams.rightMargin = ScreenUtils.dpToPx(context,12.0F);
        }

        // Clears any compound drawable on tv_more when the right image is turned off or the switch
        // is shown. This runs before the rightDrawable block, so an explicit entryRightRes is
        // still shown.
        if (!showRightImage || switchVisible){
            tvMore.setCompoundDrawables(null,null,null,null);
        }

        if (null != leftDrawable) {
            // setCompoundDrawables draws with each drawable's current bounds, which start empty,
            // so they are set to its minimum size first or nothing would appear.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            tvName.setCompoundDrawables(leftDrawable, null,null,null);
        }

        if (null != rightDrawable) {
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            tvMore.setCompoundDrawables(null,null,rightDrawable,null);
        }

        // The left drawable goes to the separate left ImageView only in two-text mode, where
        // tvName, which also received it, is hidden.
        if (null != leftDrawable && llTwoText.getVisibility() == View.VISIBLE) {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageDrawable(leftDrawable);
        }

        switchView.setOnClickListener(v -> onSwitchClicked(v));

        if (etInput != null) {
            // Applies the entryInputLenght limit through the same path as the public setter.
            setInputLength(inputLength);
        }
    }
    

    public void setInputLength(int length) {
        if (etInput != null) {
            // Replaces every filter already on the field with this single length filter, so
            // filters set elsewhere are dropped. A length of 0 allows no input at all.
            etInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        }
    }

    public void setInputType(int type) {
        if (etInput != null) {
            etInput.setInputType(type);
        }
    }


    /**
     * Sends gravity to the input field and not to this LinearLayout's own children, since super is
     * not called. etInput is null until initView runs, hence the check.
     */
    @Override
    public void setGravity(int gravity) {
        if (etInput != null) {
            etInput.setGravity(gravity);
        }
    }

    /**
     * Returns an empty string rather than null when there is no input field.
     */
    public String getEditText() {
        return etInput != null ? etInput.getText().toString() : "";
    }

    public void setEditText(String text) {
        if (etInput != null) {
            etInput.setText(text);
        }
    }

    /**
     * Null or empty text is ignored, so the label cannot be cleared through this method.
     */
    public void setLeftText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvName.setText(text);
        }
    }


    public void setLeftTextColor(int colorValue){
        tvName.setTextColor(colorValue);
    }

    public void setLeftTextSize(float size){
        // The size is in scale-independent pixels, the default unit of TextView.setTextSize.
        tvName.setTextSize(size);
    }

    /**
     * As with setLeftText, empty text keeps the previous tips.
     */
    public void setTipText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            tvTips.setText(text);
        }
    }
    
    /**
     * Switches to two-text mode even when both arguments are empty; in that case the previous
     * texts remain.
     */
    public void setTwoText(CharSequence one, CharSequence two) {
    	tvName.setVisibility(GONE);
        etInput.setVisibility(GONE);
        llTwoText.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(one)) {
            tvMain.setText(one);
        }
        if (!TextUtils.isEmpty(two)) {
            tvTips.setText(two);
        }
    }

    public String getRightText() {
        return tvMore != null ? tvMore.getText().toString() : "";
    }

    public void setRightText(String text) {
        tvMore.setText(text);
    }

    /**
     * Also forces the right image visible, undoing an earlier isShowRightImage(false).
     */
    public void setRightImage(int imageId) {
        if (rightImage != null) {
            rightImage.setVisibility(VISIBLE);
            rightImage.setImageResource(imageId);
        }
    }

    /**
     * Reports false when there is no switch.
     */
    public boolean isChecked() {
        return switchView != null && switchView.isChecked();
    }

    public void removeRightMoreIcon() {
        // Clears every compound drawable of the right text, including one set from entryRightRes.
        tvMore.setCompoundDrawables(null, null, null, null);
    }

    public void closeRightMore() {
        if (tvMore != null) {
            tvMore.setCompoundDrawables(null, null, null, null);
        }
    }

    public void showDivider(boolean b) {
        if (vLines != null) {
            vLines.setVisibility(b ? VISIBLE : GONE);
        }
    }

}
