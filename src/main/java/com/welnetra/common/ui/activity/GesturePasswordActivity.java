/*
 * Shows a pattern-lock screen that checks each drawn pattern with a GestureHelper and closes once
 * the helper reports it is verified. initView picks the title, builds the nav bar, wires the
 * locker listener and creates the helper. Each completed pattern is fed to the helper. The locker
 * and indicator then show an error state, and the message line is refreshed from the helper. The
 * activity closes only when a later clear event finds the helper verified.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.patternlocker.PatternChangeListener;
import com.welnetra.common.widget.patternlocker.PatternIndicatorView;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

public class GesturePasswordActivity extends com.welnetra.common.ui.activity.BaseActivity {
    private TextView messageText;
    private PatternIndicatorView patternIndicatorView;
    private PatternLockerView patternLockerView;
    private com.welnetra.common.util.GestureHelper passwordManager;
    private String navTitle = "";

    @Override
    protected void initView() {
        // A missing "change" extra defaults to 0, so only an explicit 1 selects the modify title.
        // Any other value gets the plain title.
        if (getIntent().getIntExtra("change", 0) == 1) {
            this.navTitle = getString(R.string.modify_gesture_password);
        } else {
            this.navTitle = getString(R.string.gesture_password);
        }
        // initNavBar reads navTitle, so this call must come after the title is chosen.
        initNavBar();
        patternIndicatorView = (PatternIndicatorView) viewHelper.getView(R.id.pattern_indicator_view);
        patternLockerView = (PatternLockerView) viewHelper.getView(R.id.pattern_lock_view);
        messageText = (TextView) viewHelper.getView(R.id.text_msg);
        patternLockerView.setOnPatternChangedListener(new PatternChangeListener() {
            @Override
            public void onStart(PatternLockerView patternLockerView) {

            }

            @Override
            public void onComplete(PatternLockerView patternLockerView, List<Integer> list) {
                // checkPattern changes the helper's state as well as testing it, so it runs
                // exactly once per completed pattern. The result is inverted because the views
                // take an error flag.
                boolean isError = !checkPattern(list);
                patternLockerView.updateStatus(isError);
                patternIndicatorView.updateState(list, isError);
                // This runs after the pattern has been fed, so the message and colour reflect the
                // attempt just drawn.
                refreshMessage();
            }

            @Override
            public void onChange(PatternLockerView patternLockerView, List<Integer> list) {

            }

            @Override
            public void onClear(PatternLockerView patternLockerView) {
                // The screen stays open after an unverified attempt, so the user can draw again.
                finishIfVerified();
            }
        });
        passwordManager = new com.welnetra.common.util.GestureHelper();
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, this.navTitle);
        commonNavBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onItemClick(CommonNavBar.NavBarPosition navBarPostion) {
                onNavBarClick(navBarPostion);
            }
        });
    }

    /**
     * Feeds the pattern first, then reads validity, so the result always refers to this pattern.
     */
    private boolean checkPattern(List<Integer> list) {
        this.passwordManager.feedPattern(list);
        return this.passwordManager.isPatternValid();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPostion) {
        if (navBarPostion == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void refreshMessage() {
        this.messageText.setText(this.passwordManager.getMessage());
        // A valid pattern shows the message in the default text colour. Any other result uses the
        // primary colour.
        this.messageText.setTextColor(this.passwordManager.isPatternValid() ? getResources().getColor(R.color.default_TextColor) : getResources().getColor(R.color.default_colorPrimary));
    }

    private void finishIfVerified() {
        if (this.passwordManager.isVerified()) {
            finish();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gesture_password;
    }

    @Override
    public void onClick(View view) {
    }
}
