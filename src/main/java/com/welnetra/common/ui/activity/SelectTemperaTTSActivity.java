/*
 * Lets the user choose one of three spoken-temperature play modes and returns the choice as the
 * "play_type" extra. The starting mode comes from the launching intent, each tap on an option
 * updates playType and moves the check icon, and the navigation back button sends the current
 * value back with RESULT_OK. Option views map to values as n to 1, e to 2 and t to 0.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * @Describe 语音读取温度设置
 */
public class SelectTemperaTTSActivity extends BaseActivity {

    private CommonNavBar navBar;
    private int playType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tempera_tts_type;
    }

    @Override
    protected void initView() {
        // When the caller passes no "play_type", the value defaults to 0, which shows the t option
        // as selected.
        playType = getIntent().getIntExtra("play_type", 0);
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.tempera_tts));
        navBar.setOnNavBarClick(navBarPosition -> {
            handleNavBarClick(navBarPosition);
        });

        viewHelper.setOnClickListener(R.id.tv_player_n, this);
        viewHelper.setOnClickListener(R.id.tv_player_e, this);
        viewHelper.setOnClickListener(R.id.tv_player_t, this);

        updateSelectedViews(playType);
    }

    /**
     * The result is set only on this path, so the caller gets the chosen type only when the
     * navigation bar's back button is used.
     */
    private void handleNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        switch (navBarPosition) {
            case LEFT_FIRST:
                Intent intent = new Intent();
                intent.putExtra("play_type", playType);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Exactly one option shows the check icon. Value 1 marks n and 2 marks e, while any other
     * value, such as 0 or an unexpected 5, marks t.
     */
    private void updateSelectedViews(int type) {
        if (1 == type) {
            setIconForView(R.id.tv_player_n, getDrawable(R.drawable.equipment_icon_select));
            setIconForView(R.id.tv_player_e, null);
            setIconForView(R.id.tv_player_t, null);
        } else if (2 == type) {
            setIconForView(R.id.tv_player_n, null);
            setIconForView(R.id.tv_player_e, getDrawable(R.drawable.equipment_icon_select));
            setIconForView(R.id.tv_player_t, null);
        } else {
            setIconForView(R.id.tv_player_n, null);
            setIconForView(R.id.tv_player_e, null);
            setIconForView(R.id.tv_player_t, getDrawable(R.drawable.equipment_icon_select));
        }
    }

    /**
     * Puts the icon on the right side of the text view, or clears it when icon is null. Bounds
     * must be set first, because setCompoundDrawables draws with the drawable's own bounds and
     * does not measure it.
     */
    public void setIconForView(int viewId, Drawable icon) {
        TextView cbSelect = (TextView) viewHelper.getView(viewId);
        if (null != icon)
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        cbSelect.setCompoundDrawables(null, null, icon, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_player_n) {
            playType = 1;
        } else if (id == R.id.tv_player_e) {
            playType = 2;
        } else if (id == R.id.tv_player_t) {
            // The t option stores 0, the same value as the default, so the fallback branch in
            // updateSelectedViews is what shows it as selected.
            playType = 0;
        }
        updateSelectedViews(playType);
    }
}
