/*
 * Splash screen that first asks for consent to the user agreement and privacy terms, then picks
 * the next screen from stored flags and login state. onResume either shows the consent dialog,
 * when the ISAUTHORIZATION flag is unset, or starts the countdown task on the shared handler. The
 * dialog's agree button sets the flag and calls navigateNext at once, skipping the countdown.
 * navigateNext chooses between the welcome, gesture-validation, login and home screens. onDestroy
 * clears the handler so a pending countdown cannot navigate after the activity is gone.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AppStateUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.StringUtils;

public class SplashActivity extends BaseActivity {

    private Handler handler = new Handler();
    /**
     * Ticks left before navigation: starting from 2, the task runs at 0 ms (2→1), 1000 ms (1→0)
     * and 2000 ms (0→-1), and only the run that drops it below zero navigates.
     */
    private int countdown = 2;

    // 2000ms后履行跳转
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown < 0) {
                handler.removeCallbacks(countdownTask);
                navigateNext();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Routing rules in order: a false NOT_FIRST flag goes to the welcome screen; a set gesture
     * flag goes to pattern validation; a stored gesture time of 0 either shows a relogin prompt,
     * if logged in, or opens login; any other time reports error 2 and then opens home or login.
     */
    private void navigateNext() {
        if (PreferenceStore.getInstance(ProjectContext.appContext).getFlag("NOT_FIRST")) {
            boolean gesture_flg = PreferenceStore.getBoolean("gesture_flg");
            long logoutMillions = PreferenceStore.getGestureTime();

            if (gesture_flg) {
                viewHelper.startActivity(this, StartValidationActivity.class, true);
            } else if (logoutMillions == 0) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    String message = getString(R.string.no_valid);
                    DialogManager.getInstance().showSimpleMessage(this, message,
                            getString(R.string.relogin), Boolean.TRUE, this::onReloginConfirmed);
                } else {
                    viewHelper.startActivity(this, LoginActivity.class, true);
                }
            } else {

                // The report carries the user id when logged in, else the fixed text "0_logout".
                if (AccountManager.getInstance().isLoggedIn()) {
                    BaseContext.instance.onAppError(2, "" + AccountManager.getInstance().getUserId());
                } else {
                    BaseContext.instance.onAppError(2, "0_logout");
                }

                // Home needs all three: a logged-in account, a non-empty user id and a non-empty
                // default home id; failing any one opens login instead.
                final Class<?> activityClass = AccountManager.getInstance().isLoggedIn()
                        && !StringUtils.isEmpty(AccountManager.getInstance().getUserId())
                        && !StringUtils.isEmpty(AccountManager.getInstance().getDefaultHomeId())
                        ? HomeActivity.class : LoginActivity.class;

                viewHelper.startActivity(this, activityClass, true);
            }
        } else {
            viewHelper.startActivity(this, WelcomeActivity.class, true);
        }

    }

    /**
     * Any button on the relogin prompt signs the account out.
     */
    private void onReloginConfirmed(DialogManager.ButtonPosition choice) {
        AccountManager.getInstance().signOut(this);
    }

    /**
     * RIGHT stores consent so later onResume calls skip the dialog; LEFT closes every activity in
     * the stack; any other position does nothing.
     */
    private void onPrivacyChoice(DialogManager.ButtonPosition choice) {
        if (choice == DialogManager.ButtonPosition.RIGHT) {
            ProjectContext.security.putBoolean("ISAUTHORIZATION", true);
            navigateNext();
        } else if (choice == DialogManager.ButtonPosition.LEFT) {
            ActivityStack.getInstance().finishAllActivity();
        }
    }

    private void showPrivacyDialog(String text, String title) {
        SpannableString spanableInfo = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                String htmlUrl = ControlApi.getInstance().userAgreementHtmlUrl;
                // The "?l=en-us" query is added only when the app language is exactly "en";
                // otherwise the URL is used unchanged.
                intent.putExtra("intent_string", htmlUrl + (AppStateUtils.getLanguage().equals("en") ? "?l=en-us" : ""));
                intent.putExtra("SHOW_TITLE", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The clickable ranges are characters 25–30 and 32–37 of the resource text (end
        // exclusive), so the text must be at least 38 characters long and worded to match these
        // offsets.
        spanableInfo.setSpan(clickableSpan, 25, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                String htmlUrl = ControlApi.getInstance().privacyHtmlUrl;
                intent.putExtra("intent_string", htmlUrl + (AppStateUtils.getLanguage().equals("en") ? "?l=en-us" : ""));
                intent.putExtra("SHOW_TITLE", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanableInfo.setSpan(clickableSpan1, 32, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF4848"));
        // The color spans use the same offsets as the clickable spans, so the colored text and the
        // tappable text stay the same.
        spanableInfo.setSpan(foregroundColorSpan, 25, 31, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF4848"));
        spanableInfo.setSpan(foregroundColorSpan2, 32, 38, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        DialogManager.getInstance().showAuthorityMessage(this, getResources().getString(R.string.tips),
                spanableInfo, title, getResources().getString(R.string.disagree),
                getResources().getString(R.string.agree), Boolean.FALSE, this::onPrivacyChoice);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.transparent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including a countdownTask that is still
        // waiting.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be left while consent or the countdown is
        // pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ProjectContext.security.getBoolean("ISAUTHORIZATION")) {
            String infos = getResources().getString(R.string.privacy_text);
            String title = getResources().getString(R.string.regulations);
            showPrivacyDialog(infos, title);
        } else {
            handler.post(countdownTask);
        }

    }
}
