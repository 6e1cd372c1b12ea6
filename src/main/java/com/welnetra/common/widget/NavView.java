/*
 * Builds a bottom navigation bar of five check boxes that are inflated from a layout, set up from
 * XML attributes and then driven by index-based setters. The constructor inflates the layout into
 * this view through the ViewFinder. It then reads the BottomNavView attributes and passes them to
 * init, which sets visibility, icon padding, click handling, text, top icons and text colors on
 * every box. The public setters take a position from 0 to 4 and map it through resId to a box id,
 * so any other index throws ArrayIndexOutOfBoundsException. Clicks reach a NavCheckListener with
 * the position and the check state the click asked for.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

public class NavView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "NavView";
    /**
     * Every child lookup in this class goes through this finder over the inflated nav_view layout.
     */
    private ViewFinder viewHolder;
    /**
     * Maps positions 0 to 4 to the five box ids. The index-based methods read this table, while
     * init and onClick name the ids directly, so both must list the same boxes in the same order.
     */
    private int[] resId = new int[]{
            R.id.radio_button_0,
            R.id.radio_button_1,
            R.id.radio_button_2,
            R.id.radio_button_3,
            R.id.radio_button_4
    };
    /**
     * Stays null until setOnCheckedChangeListener is called; until then clicks are handled but
     * report to no one.
     */
    private NavCheckListener mListener;

    public NavView(Context context) {
        // Chains on with no attribute set, so every value comes from the defaults in initAttrs.
        this(context, null);
    }

    public NavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initAttrs, because init looks up every box through
        // viewHolder.
        viewHolder = ViewFinder.create(context, R.layout.nav_view, this);
        initAttrs(context, attrs);
    }

    private void init(
            Context context,
            String text0,
            String text1,
            String text2,
            String text3,
            String text4,
            Drawable up_0,
            Drawable up_1,
            Drawable up_2,
            Drawable up_3,
            Drawable up_4,
            float icon_padding,
            ColorStateList text_color,
            boolean show_0,
            boolean show_1,
            boolean show_2,
            boolean show_3,
            boolean show_4) {
        // initAttrs defaults each show flag to true, so a box's visibility only changes when its
        // icon_N_show attribute is set to false.
        viewHolder.setVisible(R.id.radio_button_0, show_0);
        viewHolder.setVisible(R.id.radio_button_1, show_1);
        viewHolder.setVisible(R.id.radio_button_2, show_2);
        viewHolder.setVisible(R.id.radio_button_3, show_3);
        viewHolder.setVisible(R.id.radio_button_4, show_4);

        ((CheckBox) viewHolder.getView(R.id.radio_button_0)).setCompoundDrawablePadding((int) icon_padding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_1)).setCompoundDrawablePadding((int) icon_padding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_2)).setCompoundDrawablePadding((int) icon_padding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_3)).setCompoundDrawablePadding((int) icon_padding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_4)).setCompoundDrawablePadding((int) icon_padding);

        // All five boxes share this view as their click listener, and onClick tells them apart by
        // id.
        this.viewHolder.setOnClickListener(R.id.radio_button_0, this);
        this.viewHolder.setOnClickListener(R.id.radio_button_1, this);
        this.viewHolder.setOnClickListener(R.id.radio_button_2, this);
        this.viewHolder.setOnClickListener(R.id.radio_button_3, this);
        this.viewHolder.setOnClickListener(R.id.radio_button_4, this);

        this.viewHolder.setText(R.id.radio_button_0, text0);
        this.viewHolder.setText(R.id.radio_button_1, text1);
        this.viewHolder.setText(R.id.radio_button_2, text2);
        this.viewHolder.setText(R.id.radio_button_3, text3);
        this.viewHolder.setText(R.id.radio_button_4, text4);

        setTopDrawable(R.id.radio_button_0, up_0);
        setTopDrawable(R.id.radio_button_1, up_1);
        setTopDrawable(R.id.radio_button_2, up_2);
        setTopDrawable(R.id.radio_button_3, up_3);
        setTopDrawable(R.id.radio_button_4, up_4);

        // Null means no text_color attribute was given, so the colors from the layout are kept.
        if (text_color != null) {
            this.textStateColor(R.id.radio_button_0, text_color);
            this.textStateColor(R.id.radio_button_1, text_color);
            this.textStateColor(R.id.radio_button_2, text_color);
            this.textStateColor(R.id.radio_button_3, text_color);
            this.textStateColor(R.id.radio_button_4, text_color);
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BottomNavView);

        // Every attribute is read while the argument list is built, before init runs, so the array
        // is no longer needed once init returns. icon_padding defaults to 1dp converted to pixels,
        // and every show flag defaults to true.
        init(
                context,
                mTypedArray.getString(R.styleable.BottomNavView_text_0),
                mTypedArray.getString(R.styleable.BottomNavView_text_1),
                mTypedArray.getString(R.styleable.BottomNavView_text_2),
                mTypedArray.getString(R.styleable.BottomNavView_text_3),
                mTypedArray.getString(R.styleable.BottomNavView_text_4),
                mTypedArray.getDrawable(R.styleable.BottomNavView_icon_0),
                mTypedArray.getDrawable(R.styleable.BottomNavView_icon_1),
                mTypedArray.getDrawable(R.styleable.BottomNavView_icon_2),
                mTypedArray.getDrawable(R.styleable.BottomNavView_icon_3),
                mTypedArray.getDrawable(R.styleable.BottomNavView_icon_4),
                mTypedArray.getDimension(R.styleable.BottomNavView_icon_padding, ScreenUtils.dpToPx(context, 1.0F)),
                mTypedArray.getColorStateList(R.styleable.BottomNavView_text_color),
                mTypedArray.getBoolean(R.styleable.BottomNavView_icon_0_show, true),
                mTypedArray.getBoolean(R.styleable.BottomNavView_icon_1_show, true),
                mTypedArray.getBoolean(R.styleable.BottomNavView_icon_2_show, true),
                mTypedArray.getBoolean(R.styleable.BottomNavView_icon_3_show, true),
                mTypedArray.getBoolean(R.styleable.BottomNavView_icon_4_show, true)
        );
        // Returns the TypedArray to the system for reuse, so it must not be read after this.
        mTypedArray.recycle();
    }

    public boolean isCheck(int index) {
        // After a click, this still gives the state from before the click until setCheck changes
        // it (see onClick).
        return ((CheckBox) viewHolder.getView(resId[index])).isChecked();
    }

    public void isEnable(int index, boolean enable) {
        viewHolder.getView(resId[index]).setEnabled(enable);
    }

    public void isShowText(boolean isShowText) {
        // Only false does anything: it sets every label's text size to 0. Passing true does not
        // restore sizes that were zeroed earlier.
        if (!isShowText) {
            setTextVisib(0);
            setTextVisib(1);
            setTextVisib(2);
            setTextVisib(3);
            setTextVisib(4);
        }
    }

    @Override
    public void onClick(View v) {
        CheckBox rb = (CheckBox) v;
        // Android's CompoundButton toggles itself before it calls its click listener, so this
        // second flip returns the box to its state from before the click.
        rb.setChecked(!rb.isChecked());
        int id = v.getId();
        if (mListener != null) {
            if (R.id.radio_button_0 == id) {
                // The reported value is the negation of that restored state, which is the state
                // the user asked for. For example, tapping unchecked box 2 calls
                // onItemCheckChanged(2, true), while the box stays unchecked until setCheck(2,
                // true).
                mListener.onItemCheckChanged(0, !rb.isChecked());
            } else if (R.id.radio_button_1 == id) {
                mListener.onItemCheckChanged(1, !rb.isChecked());
            } else if (R.id.radio_button_2 == id) {
                mListener.onItemCheckChanged(2, !rb.isChecked());
            } else if (R.id.radio_button_3 == id) {
                mListener.onItemCheckChanged(3, !rb.isChecked());
            } else if (R.id.radio_button_4 == id) {
                // A view whose id is not one of the five produces no callback.
                mListener.onItemCheckChanged(4, !rb.isChecked());
            }
        }
    }

    /**
     * Has the same effect as setEnabled(boolean).
     */
    public void setAllEnabled(boolean enable) {
        viewHolder.getView(resId[0]).setEnabled(enable);
        viewHolder.getView(resId[1]).setEnabled(enable);
        viewHolder.getView(resId[2]).setEnabled(enable);
        viewHolder.getView(resId[3]).setEnabled(enable);
        viewHolder.getView(resId[4]).setEnabled(enable);
    }

    /**
     * Sets the state directly and does not reach mListener, which is only called from onClick.
     */
    public void setCheck(int index, boolean isCheck) {
        ((CheckBox) viewHolder.getView(resId[index])).setChecked(isCheck);
    }

    public void setCheckAll(boolean isCheck) {
        ((CheckBox) viewHolder.getView(resId[0])).setChecked(isCheck);
        ((CheckBox) viewHolder.getView(resId[1])).setChecked(isCheck);
        ((CheckBox) viewHolder.getView(resId[2])).setChecked(isCheck);
        ((CheckBox) viewHolder.getView(resId[3])).setChecked(isCheck);
        ((CheckBox) viewHolder.getView(resId[4])).setChecked(isCheck);
    }

    @Override
    public void setEnabled(boolean enable) {
        // Overrides View.setEnabled without calling super, so only the five boxes change and this
        // container's own enabled flag stays as it was.
        viewHolder.getView(resId[0]).setEnabled(enable);
        viewHolder.getView(resId[1]).setEnabled(enable);
        viewHolder.getView(resId[2]).setEnabled(enable);
        viewHolder.getView(resId[3]).setEnabled(enable);
        viewHolder.getView(resId[4]).setEnabled(enable);
    }

    public void setEnabled(int index, boolean enable) {
        viewHolder.getView(resId[index]).setEnabled(enable);
    }

    public void setImage(int position, int RseDrawable) {
        // An unknown drawable id throws Resources.NotFoundException here.
        Drawable up_0 = getResources().getDrawable(RseDrawable);
        setTopDrawable(resId[position], up_0);
    }

    public void setInVisib(int index, boolean isVisib) {
        // The flag works the other way round: true makes the box INVISIBLE while keeping its slot
        // in the row, and false makes it VISIBLE.
        viewHolder.getView(resId[index]).setVisibility(isVisib ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Replaces any earlier listener, and null turns callbacks off.
     */
    public void setOnCheckedChangeListener(NavCheckListener listener) {
        this.mListener = listener;
    }

    public void setParams(int height) {
        // getLayoutParams returns null until this view has layout params, for example from being
        // added to a parent, so calling this earlier throws NullPointerException. The height is in
        // pixels.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height;
        this.setLayoutParams(params);
    }

    public void setText(int position, CharSequence text) {
        viewHolder.setText(resId[position], text);
    }

    public void setTextStateColor(int index, ColorStateList colors) {
        this.textStateColor(resId[index], colors);
    }

    public void setTextVisib(int index) {
        ((CheckBox) viewHolder.getView(resId[index])).setTextSize(0);
    }

    /**
     * rid is a view id, not a position 0 to 4 as in most setters here. init passes ids directly,
     * and setImage converts a position through resId.
     */
    public void setTopDrawable(int rid, Drawable doc) {
        // 必须设置图片大小，否则不显示
        TextView tv = (TextView) viewHolder.getView(rid);
        if (doc != null) {
            // The minimum sizes become the bounds, so a drawable that is 48 by 48 px gets the
            // bounds (0, 0, 48, 48). A null drawable skips this step and removes the top icon.
            doc.setBounds(0, 0, doc.getMinimumWidth(), doc.getMinimumHeight());
        }
        // Any left, right or bottom drawables are cleared.
        tv.setCompoundDrawables(null, doc, null, null); // 设置上方图标
    }

    public void setVisib(int index, boolean isVisib) {
        // Unlike setInVisib, false removes the box with GONE so the others take its space, and
        // true shows it.
        viewHolder.getView(resId[index]).setVisibility(isVisib ? View.VISIBLE : View.GONE);
    }

    public void showBotLine(boolean isShow) {
        viewHolder.setVisible(R.id.bot_line, isShow);
    }

    public void showTopLine(boolean isShow) {
        viewHolder.setVisible(R.id.top_line, isShow);
    }

    /**
     * Takes a view id, not a position.
     */
    public void textStateColor(int rid, ColorStateList colors) {
        TextView tv = (TextView) viewHolder.getView(rid);
        tv.setTextColor(colors);
    }

    /**
     * Applies one color list to all five boxes.
     */
    public void textStateColor(ColorStateList colors) {
        this.textStateColor(resId[0], colors);
        this.textStateColor(resId[1], colors);
        this.textStateColor(resId[2], colors);
        this.textStateColor(resId[3], colors);
        this.textStateColor(resId[4], colors);
    }

    /**
     * The position is 0 to 4 and isCheck is the state the click asked for; the box itself is not
     * changed to match it.
     */
    public interface NavCheckListener {
        void onItemCheckChanged(int position, boolean isCheck);
    }
}
