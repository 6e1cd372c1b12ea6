/*
 * Checks a pattern the user draws against the stored gesture password. When a drawing completes,
 * its cell ids go to GestureHelper.checkPattern, the view is marked by the result, and the message
 * text and color are taken from the helper. When the drawing is cleared, checkGestureState reads
 * the helper's state. If verified, it opens GesturePasswordActivity with change=1 and closes. If
 * expired, it clears the stored gesture preferences and shows a dialog whose button signs the user
 * out.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.patternlocker.PatternChangeListener;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

/**
 * 手势验证界面
 */
public class PatternCheckingActivity extends BaseActivity {

    private TextView msgText;  //消息文本控件

    private PatternLockerView patternLockerView; // 九宫格手势锁控件

    private GestureHelper gestureHelper;  // 手势密码辅助类

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        initNavBar();
        msgText = (TextView) viewHelper.getView(R.id.text_msg);
        patternLockerView = (PatternLockerView) viewHelper.getView(R.id.pattern_lock_view);
        patternLockerView.setOnPatternChangedListener(new PatternChangeListener() {

            @Override
            public void onClear(PatternLockerView pattern) {
                // Follow-up actions run when the drawing is cleared, after onComplete has already
                // shown the result.
                checkGestureState();
            }

            @Override
            public void onComplete(PatternLockerView pattern,
                                         List<Integer> ids) {
                // updateStatus receives true when the pattern failed, because the check result is
                // negated.
                pattern.updateStatus(!verifyPattern(ids));
                updateMessage();
            }

            @Override
            public void onStart(PatternLockerView pattern) {

            }

            @Override
            public void onChange(PatternLockerView pattern,
                                         List<Integer> ids) {
            }
        });
        msgText.setText("绘制解锁图案");
        // The helper is created after the listener is attached; it is used only from the
        // listener's callbacks.
        gestureHelper = new GestureHelper();
    }

    /**
     * 检查手势密码状态
     */
    private void checkGestureState() {
        // There is no return here, so the expired check below runs even after the verified branch.
        if (gestureHelper.isVerified()) {
            finish();
            Intent intent = new Intent(this,GesturePasswordActivity.class);
            intent.putExtra("change",1);
            startActivity(intent);
            finish();
        }
        if (gestureHelper.isExpired()) {// 密码失效
            // Clears both the stored pattern key and the gesture flag before asking the user to
            // log in again.
            PreferenceStore.putString("gesture_pwd_key", "");
            PreferenceStore.putBoolean("gesture_flg", false);

            DialogManager.getInstance().showSimpleMessage(PatternCheckingActivity.this,
                    "手势密码已失效", getString(R.string.relogin),
                    true, position -> onRelogin(position));
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化导航栏
     */
    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.check_gesture_password));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    /**
     * 重新登录
     */
    private void onRelogin(DialogManager.ButtonPosition position) {
        // The button position is ignored; any dialog button signs out.
        AccountManager.getInstance().signOut(this);
    }

    /**
     * 验证绘制图案
     *
     * @param pattern 图案参数
     * @return true 验证合格 false 验证失败
     */
    private boolean verifyPattern(List<Integer> pattern) {
        // checkPattern must run first, because isPatternValid and getMessage read the outcome it
        // leaves in the helper.
        gestureHelper.checkPattern(pattern);
        return gestureHelper.isPatternValid();
    }

    /**
     * 更新状态
     */
    private void updateMessage() {
        msgText.setText(gestureHelper.getMessage());
        // A valid pattern uses the default text color; an invalid one uses the primary color.
        msgText.setTextColor(
                gestureHelper.isPatternValid() ? getResources().getColor(
                        R.color.default_TextColor) : getResources().getColor(
                        R.color.default_colorPrimary));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_gesture_password;
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }
}
