/*
 * A four-tab bottom bar inflated from bottom_nav_view, whose radio buttons sit in the radio_layout
 * RadioGroup. The constructor inflates the layout through ViewFinder, then applies each button's
 * text, top icon, visibility and a shared text colour from XML attributes. The group's check
 * changes go to onCheckedChanged, which maps the checked button id to a tab index from 0 to 3 and
 * forwards it to the registered OnTabSelectedListener. Callers can also check tabs from code,
 * query button states, enable the third button and toggle a dot view.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;

public class BottomNavView extends LinearLayout implements android.widget.RadioGroup.OnCheckedChangeListener {

    /**
     * Maps a tab index to its radio button id. setItemTabCheck indexes this array, so a position
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private int[] mResId = new int[]{R.id.radio_button_0, R.id.radio_button_1, R.id.radio_button_2, R.id.radio_button_3};

    public BottomNavView(Context context) {
        this(context, null);
    }

    public BottomNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // viewHolder must exist before initAttrs runs, because every setter reaches the buttons
        // through it.
        viewHolder = ViewFinder.create(context, R.layout.bottom_nav_view, this);
        initAttrs(context, attrs);
    }

    private ViewFinder viewHolder;


    private void init(Context context, String name_0, String name_1, String name_2, String name_3,
                      Drawable icon_0, Drawable icon_1, Drawable icon_2, Drawable icon_3,
                      ColorStateList text_color, boolean icon_0_visibility, boolean icon_1_visibility,
                      boolean icon_2_visibility, boolean icon_3_visibility) {
        // With this view as the group's listener, every check change reaches onCheckedChanged,
        // including those made by setHomeTab and setItemTabCheck.
        setRGOnCheckedChangeListener(R.id.radio_layout, this);
        viewHolder.setVisible(R.id.radio_button_0, icon_0_visibility);
        viewHolder.setVisible(R.id.radio_button_1, icon_1_visibility);
        viewHolder.setVisible(R.id.radio_button_2, icon_2_visibility);
        viewHolder.setVisible(R.id.radio_button_3, icon_3_visibility);
        viewHolder.setText(R.id.radio_button_0, name_0);
        viewHolder.setText(R.id.radio_button_1, name_1);
        viewHolder.setText(R.id.radio_button_2, name_2);
        viewHolder.setText(R.id.radio_button_3, name_3);
        setTopDrawable(R.id.radio_button_0, icon_0);
        setTopDrawable(R.id.radio_button_1, icon_1);
        setTopDrawable(R.id.radio_button_2, icon_2);
        setTopDrawable(R.id.radio_button_3, icon_3);
        // If the text_color attribute is absent, the buttons keep the colours from the inflated
        // layout.
        if (text_color != null) {
            textStateColor(R.id.radio_button_0, text_color);
            textStateColor(R.id.radio_button_1, text_color);
            textStateColor(R.id.radio_button_2, text_color);
            textStateColor(R.id.radio_button_3, text_color);
        }
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomNavView);
        // Each visibility flag defaults to true, so a tab shows unless its icon_N_show attribute
        // is false. A missing text or icon attribute arrives here as null.
        init(context, typedArray.getString(R.styleable.BottomNavView_text_0),
                typedArray.getString(R.styleable.BottomNavView_text_1),
                typedArray.getString(R.styleable.BottomNavView_text_2),
                typedArray.getString(R.styleable.BottomNavView_text_3),
                typedArray.getDrawable(R.styleable.BottomNavView_icon_0),
                typedArray.getDrawable(R.styleable.BottomNavView_icon_1),
                typedArray.getDrawable(R.styleable.BottomNavView_icon_2),
                typedArray.getDrawable(R.styleable.BottomNavView_icon_3),
                typedArray.getColorStateList(R.styleable.BottomNavView_text_color),
                typedArray.getBoolean(R.styleable.BottomNavView_icon_0_show, true),
                typedArray.getBoolean(R.styleable.BottomNavView_icon_1_show, true),
                typedArray.getBoolean(R.styleable.BottomNavView_icon_2_show, true),
                typedArray.getBoolean(R.styleable.BottomNavView_icon_3_show, true));
        // The TypedArray is recycled only after init has read every value from it.
        typedArray.recycle();
    }

    /**
     * This affects only radio_button_2, the third tab.
     */
    public void isEnable(boolean isEnable) {
        viewHolder.getView(R.id.radio_button_2).setEnabled(isEnable);
    }

    public boolean isMineCheck() {
        return ((RadioButton) viewHolder.getView(R.id.radio_button_2)).isChecked();
    }

    public boolean isMallCheck() {
        return ((RadioButton) viewHolder.getView(R.id.radio_button_1)).isChecked();
    }

    public boolean isMsgCheck() {
        return ((RadioButton) viewHolder.getView(R.id.radio_button_1)).isChecked();
    }

    public void setTopDrawable(int viewId, Drawable drawable) {
        TextView tv = (TextView) viewHolder.getView(viewId);
        // Compound drawables need explicit bounds, so the icon is drawn at its minimum width and
        // height above the text; a null drawable removes the top icon.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    public void textStateColor(int viewId, ColorStateList stateList) {
        TextView textView = (TextView) viewHolder.getView(viewId);
        textView.setTextColor(stateList);
    }

    public void setRGOnCheckedChangeListener(int viewId, android.widget.RadioGroup.OnCheckedChangeListener listener) {
        android.widget.RadioGroup radioGroup = (android.widget.RadioGroup) viewHolder.getView(viewId);
        radioGroup.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
        // With no listener set, check changes are dropped. An id that matches none of the four
        // buttons gives no callback, e.g. the -1 that RadioGroup reports when the check is
        // cleared.
        if (null != mListener) {
            if (R.id.radio_button_0 == checkedId) {
                mListener.onTabSelected(0);
            } else if (R.id.radio_button_1 == checkedId) {
                mListener.onTabSelected(1);
            } else if (R.id.radio_button_2 == checkedId) {
                mListener.onTabSelected(2);
            } else if (R.id.radio_button_3 == checkedId) {
                mListener.onTabSelected(3);
            }
        }
    }

    private OnTabSelectedListener mListener;

    /**
     * Only one listener is kept; a new call replaces the old one, and null turns the callbacks
     * off.
     */
    public void setOnCheckedChangeListener(OnTabSelectedListener listener) {
        this.mListener = listener;
    }

    public void setHomeTab(){
        viewHolder.setChecked(R.id.radio_button_0,true);
    }

    public void setItemTabCheck(int  position){
      // The position is used as an index into mResId, e.g. 2 checks radio_button_2.
      viewHolder.setChecked(mResId[position],true);
    }

    public void setVisDot(boolean isVis){
        viewHolder.setVisible(R.id.dot_tips,isVis);
    }

    /**
     * Receives the zero-based index of the tab whose radio button just became checked.
     */
    public interface OnTabSelectedListener {

        void onTabSelected(int position);
    }
}
