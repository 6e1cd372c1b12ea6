/*
 * Hosts three bottom-tab fragments, home, messages and mine, in one container, showing one and
 * hiding the rest. Tab positions 0 to 2 map to fragment types 1 to 3. switchFragment hides every
 * attached fragment, then either adds the requested one under a fixed tag on first use or shows
 * the existing one. onStart restores the tab from the bottom bar's checked state, and onNewIntent
 * can switch tabs through a "home_action" extra. The activity registers as a message callback on
 * resume and unregisters on pause. When the user is logged in, initParams binds the notify service
 * and opens the push channel.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.fragment.HomeFragment;
import com.welnetra.common.fragment.MessageFragment;
import com.welnetra.common.fragment.MineFragment;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.BottomNavView;

public class HomeActivity extends BaseActivity implements BottomNavView.OnTabSelectedListener, NotifyService.MessageListener  {
    public BottomNavView bottomNav;
    private HomeFragment homeFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    /**
     * 0 means nothing pending, and 1 to 3 are fragment types. The matching tab index is one less.
     */
    private int pendingAction = 0;

    private void hideFragments(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        // A fragment is hidden only when the field holds it and the manager still has it under its
        // tag. Tags here must match those used in switchFragment.
        if (homeFragment != null && fragmentManager.findFragmentByTag("HomeFragment2") != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (messageFragment != null && fragmentManager.findFragmentByTag("MessageFragment") != null) {
            fragmentTransaction.hide(messageFragment);
        }
        if (mineFragment != null && fragmentManager.findFragmentByTag("MineFragment") != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    private void syncTab() {
        switchFragment(this.pendingAction);
        // The tab index is the type minus one. For example, pendingAction 2 shows MessageFragment
        // and checks tab 1.
        bottomNav.setItemTabCheck(this.pendingAction - 1);
    }

    private void switchFragment(int type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentManager, fragmentTransaction);
        switch (type) {
            case 1:
                // A fragment is created only when neither the field nor the manager has one. This
                // avoids a duplicate under the same tag after the manager restores fragments on
                // recreation.
                if (homeFragment == null
                        && fragmentManager.findFragmentByTag("HomeFragment2") == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.container, homeFragment, "HomeFragment2");
                    break;
                } else {
                    // The field is empty but the manager still holds a tagged instance, so that
                    // instance is adopted.
                    if (homeFragment == null) {
                        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment2");
                    }
                    fragmentTransaction.show(homeFragment);
                    break;
                }
            case 2:
                if (messageFragment == null
                        && fragmentManager.findFragmentByTag("MessageFragment") == null) {
                    messageFragment = new MessageFragment();
                    fragmentTransaction.add(R.id.container, messageFragment, "MessageFragment");
                    break;
                } else {
                    if (messageFragment == null) {
                        messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("MessageFragment");
                    }
                    fragmentTransaction.show(messageFragment);
                    break;
                }
            case 3:
                if (mineFragment == null && fragmentManager.findFragmentByTag("MineFragment") == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.container, mineFragment, "MineFragment");
                    break;
                } else {
                    if (mineFragment == null) {
                        mineFragment = (MineFragment) fragmentManager.findFragmentByTag("MineFragment");
                    }
                    fragmentTransaction.show(mineFragment);
                    break;
                }
        }
        // Any type outside 1 to 3 still commits the hides, which leaves no fragment visible.
        fragmentTransaction.commit();
    }

    @Override
    public void onMessage(String message) {
        Logger.debug("HomeActivity", "msg: " + message);
    }

    @Override
    protected void initData() {
        // Written with a synchronous commit, so the flag is stored before this method returns.
        PreferenceStore.getInstance(this).putBooleanCommit("START_FIRST", false);
    }

    @Override
    protected void initView() {
        bottomNav = (BottomNavView) viewHelper.getView(R.id.bottom_nav_view);
        bottomNav.setVisDot(false);
        bottomNav.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.transparent);
        // The push and notify setup is skipped entirely for a logged-out user.
        if (AccountManager.getInstance().isLoggedIn()) {
            BaseContext.instance.bindNotifyService();
            BaseContext.instance.openPushChannel();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives 0, so no tab change is scheduled.
        pendingAction = intent.getIntExtra("home_action", 0);
        if (pendingAction != 0) {
            // syncTab runs 200 ms later on this thread's looper instead of switching tabs
            // immediately.
            new Handler().postDelayed(this::syncTab, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerCallback in onResume, so messages are delivered only while the
        // activity is in the foreground.
        BaseContext.instance.unregisterCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bottomNav != null) {
            // The bottom bar's enabled state follows the current login status each time the
            // activity resumes.
            bottomNav.isEnable(AccountManager.getInstance().isLoggedIn());
        }
        BaseContext.instance.registerCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Priority is mine, then messages, then home as the default. Each branch also re-checks
        // the tab, so the bar and the visible fragment agree.
        if (bottomNav.isMineCheck()) {
            switchFragment(3);
            bottomNav.setItemTabCheck(2);
        } else if (bottomNav.isMsgCheck()) {
            switchFragment(2);
            bottomNav.setItemTabCheck(1);
        } else {
            switchFragment(1);
            bottomNav.setItemTabCheck(0);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Positions other than 0, 1 and 2 are ignored, leaving the current fragment shown.
        if (position == 0) {
            switchFragment(1);
        } else if (1 == position) {
            switchFragment(2);
        } else if (2 == position) {
            switchFragment(3);
        }
    }
}
