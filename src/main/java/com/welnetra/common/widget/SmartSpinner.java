/*
 * Builds a spinner-like control: a title text view that opens a popup list of strings and shows
 * the chosen one. Clicking the title toggles the popup. Picking a row sets the title, closes the
 * popup and notifies an optional listener. setActivity and setShowAsPup must be called before the
 * popup is shown, because showing dims the activity window and positions the popup relative to the
 * anchor. Every dismissal, including one from the popup itself, runs onPopupDismissed, which
 * restores the window alpha.
 */
package com.welnetra.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.PopupItemAdapter;
import com.welnetra.common.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SmartSpinner extends LinearLayout implements View.OnClickListener, ItemClickListener {

    private static final String TAG = "SmartSpinner";

    /**
     * View the popup is positioned against. It is null until setShowAsPup is called.
     */
    private View mAnchor;

    private PopupWindow mPopupWindow;
    private RecyclerView mRecyclerView;
    private PopupItemAdapter mPopupAdapter;
    /**
     * Holds the widget's own copy of the items. Positions reported by the adapter index into this
     * list.
     */
    private List<String> datas;
    private TextView tvTitle;
    private SpinnerListener listener;
    /**
     * Activity whose window is dimmed and whose drawables are loaded. It is required before show,
     * showPopup or dismissPopup is used.
     */
    private Activity mActivity;

    public SmartSpinner(Context context) {
        this(context, null);
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.smart_spinner, this, true);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);


        View contentView = LayoutInflater.from(context).inflate(R.layout.smart_spinner_popup, null, false);
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置背景
        final ColorDrawable bgDraw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(bgDraw);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // This later width call overrides the earlier WRAP_CONTENT value, so the popup spans the
        // full width.
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopupWindow.setOnDismissListener(() -> onPopupDismissed());

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mPopupAdapter = new PopupItemAdapter(context);
        mPopupAdapter.setListener(this);
        mRecyclerView.setAdapter(mPopupAdapter);

        datas = new ArrayList<>();
    }

    /**
     * Copies the given items, so later changes to the caller's list do not reach the spinner. The
     * title shows the first item, for example "A" for ["A","B"], or is blank when the list is
     * empty.
     */
    public void setData(List<String> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        tvTitle.setText(this.datas.isEmpty() ? "" : this.datas.get(0));
        mPopupAdapter.setData(this.datas);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Sets the whole activity window's alpha: 0.5 dims it while the popup is open, and 1 restores
     * it.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Shows the popup at the top of the window without dimming. setCompoundDrawables draws the
     * icon with the bounds it is given, so they are set from the drawable's minimum size.
     */
    public void show() {
        mPopupWindow.showAtLocation(mAnchor, Gravity.TOP, 0, 0);
        Drawable nav_up = mActivity.getDrawable(R.drawable.calendar_icon_up);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tvTitle.setCompoundDrawables(null, null, nav_up, null);
    }

    public void showPopup() {
        setBackgroundAlpha(0.5f);
        mPopupWindow.showAsDropDown(mAnchor);
        Drawable nav_up = mActivity.getDrawable(R.drawable.calendar_icon_up);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tvTitle.setCompoundDrawables(null, null, nav_up, null);
    }

    /**
     * The isShowing guard matters because dismiss triggers onPopupDismissed, which calls this
     * method again. The nested call then finds the popup closed and does nothing.
     */
    public void dismissPopup() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            Drawable nav_up = mActivity.getDrawable(R.drawable.calendar_icon_down);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tvTitle.setCompoundDrawables(null, null, nav_up, null);
        }
    }

    private void onPopupDismissed() {
        setBackgroundAlpha(1f);
        dismissPopup();
    }

    public void setShowAsPup(View mAnchor) {
        this.mAnchor = mAnchor;
    }

    /**
     * Only clicks on the title are handled. Each one opens the popup if it is closed and closes it
     * if it is open.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (R.id.tv_title == resId) {
            if (mPopupWindow.isShowing()) {
                dismissPopup();
            } else {
                showPopup();
            }
        }
    }

    /**
     * The title is set before dismissing, and the listener is only called when one has been set.
     */
    @Override
    public void onItemClick(View v, int position) {
        tvTitle.setText(datas.get(position));
        dismissPopup();
        if (listener != null) listener.onItemSelected(datas.get(position), position);
    }

    /**
     * Long presses on items are ignored.
     */
    @Override
    public void onItemLongClick(View v, int position) {

    }

    public void setListener(SpinnerListener listener) {
        this.listener = listener;
    }

    public interface SpinnerListener {
        void onItemSelected(String text, int position);
    }
}
