/*
 * Pattern-lock screen reached from the splash when a gesture password is enabled. Each finished
 * pattern goes through onComplete, which asks the GestureHelper to check it, marks the lock view
 * and shows the helper's message. When the pattern is cleared, checkValidation reads the helper's
 * state and either opens home or, if the gesture has expired, wipes the stored gesture and asks
 * the user to log in again. The helper is created at the end of initView, so it exists before any
 * user touch can fire the listener.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.patternlocker.PatternChangeListener;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

public class StartValidationActivity extends BaseActivity {
    private PatternLockerView patternLockerView;

    private GestureHelper gestureValidator;
    private TextView forgotPwdView;
    private TextView messageView;

    /**
     * The valid and expired checks are independent, so both run on every clear.
     */
    private void checkValidation() {

        if (gestureValidator.isPatternValid()) {
            viewHelper.startActivity(this, HomeActivity.class);
            finish();
        }

        if (gestureValidator.isExpired()) {
            // Clearing the key and the flag stops the splash from routing here again, and the
            // stored time decides which splash branch runs next.
            PreferenceStore.putString("gesture_pwd_key", "");
            PreferenceStore.putBoolean("gesture_flg", false);
            PreferenceStore.putGestureTime(gestureValidator.getTime());
            DialogManager.getInstance().showSimpleMessage(this, "手势密码已失效", getString(R.string.relogin), Boolean.TRUE, this::onReloginResult);
        }
    }

    /**
     * Checking updates the helper's state, which updateMessage and checkValidation then read.
     */
    private boolean validatePattern(List<Integer> password) {
        gestureValidator.checkPattern(password);
        return gestureValidator.isPatternValid();
    }

    private void onReloginResult(DialogManager.ButtonPosition result) {
        AccountManager.getInstance().signOut(this);
    }

    /**
     * Only RIGHT signs out; any other choice just closes the prompt.
     */
    private void onForgotPwdChoice(DialogManager.ButtonPosition choice) {
        if (choice == DialogManager.ButtonPosition.RIGHT) {
            AccountManager.getInstance().signOut(this);
        }
    }

    private void updateMessage() {
        messageView.setText(gestureValidator.getMessage());

        // A valid pattern shows the normal text color; a failed one shows the primary color.
        messageView.setTextColor(gestureValidator.isPatternValid() ? getResources().getColor(R.color.default_TextColor)
                : getResources().getColor(R.color.default_colorPrimary));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_validation;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.default_colorPrimary);
    }

    @Override
    protected void initView() {
        patternLockerView = (PatternLockerView) viewHelper.getView(R.id.pattern_lock_view);
        forgotPwdView = (TextView) viewHelper.getView(R.id.forgot_pwd);
        messageView = (TextView) viewHelper.getView(R.id.text_msg);

        patternLockerView.setOnPatternChangedListener(new PatternChangeListener() {
            @Override
            public void onClear(PatternLockerView view) {
                checkValidation();
            }

            @Override
            public void onChange(
                    PatternLockerView view, List<Integer> progress) {
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> password) {
                // updateStatus gets true when the check fails.
                view.updateStatus(!validatePattern(password));
                updateMessage();
            }

            @Override
            public void onStart(PatternLockerView view) {
            }
        });

        gestureValidator = new GestureHelper();
    }

    @Override
    protected void initData() {


    }

    @Override
    public void onClick(View view) {
        // Tapping forgot-password shows a prompt whose relogin choice signs the account out
        // through onForgotPwdChoice.
        if (view.getId() == R.id.forgot_pwd) {
            DialogManager.getInstance().showMessage(this, getResources().getString(R.string.exit_prompt),
                    getResources().getString(R.string.setting_sign_out_cancel),
                    getResources().getString(R.string.relogin),
                    Boolean.FALSE, this::onForgotPwdChoice);
        }
    }
}
