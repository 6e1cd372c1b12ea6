/*
 * Hosts the main screen: a side drawer whose two-item menu switches content_frame between a home
 * fragment and an about fragment, plus an update prompt. initView sizes the drawer to 70% of the
 * screen width after layout, fills the menu and shows the home fragment. initData offers an update
 * dialog when the cached config reports a newer version. Each fragment switch begins a transaction
 * in the shared fragmentTransaction field, hides both fragments, shows one and commits. Back
 * presses close the drawer first, then return to home, then need a second press within 2 seconds
 * to exit the app.
 */
package com.welnetra.common.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.fragment.AboutFragment;
import com.welnetra.common.fragment.HomeFragment;
import com.welnetra.common.service.AppUpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept between switches. When it is null, the fragment is first looked up by its tag so that
     * an instance restored after recreation is reused instead of being added twice.
     */
    private HomeFragment homeFragment = null;
    private AboutFragment aboutFragment = null;
    private FragmentManager fragmentManager;
    /**
     * hideAllFragments queues its hides on this field, so a show method has to begin the
     * transaction before calling it. While the field is null, hideAllFragments does nothing.
     */
    private FragmentTransaction fragmentTransaction;
    private DrawerLayout drawerLayout;
    private ListView menuListView;
    private View leftMenuView;
    private TextView userNameView;
    /**
     * Tells onBackPressed whether to return to home or move on to the exit check.
     */
    private boolean isShowingHome;
    /**
     * Starting at 0 makes the first back press fall into the toast branch.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.alpha);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        checkUpdate();
    }

    @Override
    protected void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        drawerLayout = (DrawerLayout) viewHelper.getView(R.id.id_drawerLayout);
        menuListView = (ListView) viewHelper.getView(R.id.left_menu_list);
        RelativeLayout leftMenuUserLay = (RelativeLayout) viewHelper.getView(R.id.left_menu_user_lay);
        ImageView profileImg = (ImageView) viewHelper.getView(R.id.iv_head_portraits);
        userNameView = (TextView) viewHelper.getView(R.id.tv_menu_user_name);
        // ARGB value: black at alpha 0x55, about a third opaque, drawn over the content while the
        // drawer is open.
        drawerLayout.setScrimColor(0x55000000);
        leftMenuView = viewHelper.getView(R.id.id_left_menu);
        // The listener runs on every layout pass. adjustDrawerWidth posts the resize so that it
        // runs after the current pass.
        leftMenuView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustDrawerWidth);
        fragmentManager = getSupportFragmentManager();
        setupMenuItems();
        showHomeFragment();
        setupDrawerListener();
    }

    public void onDrawerHidden() {
    }

    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Redraws the first child, the main content, on each slide step.
                drawerLayout.getChildAt(0).invalidate();
            }
        });
    }

    private void setupMenuItems() {
        List<Map<String, Object>> data = new ArrayList<>();
        // Item order matters: onItemClick maps position 0 to home and position 1 to about. Both
        // entries use the same icon.
        String[] titles = new String[2];
        titles[0] = getResources().getString(R.string.title_cameras);
        titles[1] = getResources().getString(R.string.title_about);
        int[] titleImages = new int[2];
        titleImages[0] = R.drawable.menu_icon_about_n;
        titleImages[1] = R.drawable.menu_icon_about_n;
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("titleImg", titleImages[i]);
            map.put("title", titles[i]);
            data.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.left_meun_list_item, new String[]{"titleImg", "title"}, new int[]{R.id.left_menu_item_img, R.id.left_menu_item_content});
        menuListView.setAdapter(adapter);
        // Marks the first item as checked to match the home fragment shown at start.
        menuListView.setItemChecked(0, true);
        menuListView.setOnItemClickListener(this);
    }

    private void downloadUpdate(UpdateDialog dialog) {
        AppUpdateManager updateManager = new AppUpdateManager(this);
        // A message with what 101 means the download is finished: a toast is shown, the dialog is
        // dismissed and the file is opened. Any other what value is treated as a progress value
        // for the dialog.
        updateManager.startDownload(BaseContext.instance.getDefaultCache().getResultMap(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 101) {
                    ToastUtils.show(MainActivity.this.getString(R.string.The_download_is_complete));
                    dialog.dismiss();
                    updateManager.openDownloadedFile();
                } else {
                    dialog.updateProgress(msg.what);
                }
            }
        });
    }

    private void adjustDrawerWidth() {
        leftMenuView.post(this::applyDrawerWidth);
    }

    private void applyDrawerWidth() {
        ViewGroup.LayoutParams param = leftMenuView.getLayoutParams();
        // For a 1080 px wide screen, the drawer becomes (int)(1080 * 0.7) = 756 px.
        int width = (int) (ScreenUtils.getScreenWidth(this) * 0.7);
        if (param.width == width) return; // set once: each layout calls this again
        // setLayoutParams triggers another layout pass and thus another call. The equality check
        // above ends that cycle after the first resize.
        param.width = width;
        leftMenuView.setLayoutParams(param);
    }

    public void handleBackPress() {
        // Closing the drawer does not return early, so the exit timer below runs as well.
        if (drawerLayout.isDrawerOpen(leftMenuView))
            drawerLayout.closeDrawers();
        // A second press 1 500 ms after the first exits the app. One at 2 500 ms shows the toast
        // again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2_000) {
            showToastRes(R.string.press_one_more_to_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ToastUtils.cancel();
            // The toast is cancelled and the exit waits 300 ms.
            new Handler().postDelayed(() -> ActivityStack.getInstance().exitApp(), 300);
        }
    }

    public void checkUpdate() {
        // Without a cached config, no update check runs. The "version_number" field is compared by
        // AppUpdateManager.isNewerVersion.
        if (BaseContext.instance.getDefaultCache() != null) {
            if (AppUpdateManager.isNewerVersion(MapUtils.getString(BaseContext.instance.getDefaultCache().getResultMap(), "version_number"))) {
                UpdateDialog updateDialog = new UpdateDialog(this, BaseContext.instance.getDefaultCache().getResultMap());
                updateDialog.show();
                // Confirming in the dialog starts the download, whose progress is reported back
                // into the same dialog.
                updateDialog.setListener(() -> downloadUpdate(updateDialog));
            }
        }
    }

    //    <editor-fold desc=" 首页fragment">
    public void showHomeFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (homeFragment == null) homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment"); // restored
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            fragmentTransaction.add(R.id.content_frame, homeFragment, "HomeFragment");
        }
        // The hide and the show are queued in order on one transaction, so the target fragment
        // ends up visible. A fragment newly added here is not yet found by tag, so it is not
        // hidden.
        hideAllFragments();
        fragmentTransaction.show(homeFragment);
        isShowingHome = true;
        fragmentTransaction.commit();
    }

    //    </editor-fold>
    public void showAboutFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        // Uses AboutFragment.TAG for both the lookup and the add, so the two stay in step.
        if (aboutFragment == null) aboutFragment = (AboutFragment) fragmentManager.findFragmentByTag(AboutFragment.TAG); // restored
        if (aboutFragment == null) {
            aboutFragment = new AboutFragment();
            fragmentTransaction.add(R.id.content_frame, aboutFragment, AboutFragment.TAG);
        }
        isShowingHome = false;
        hideAllFragments();
        fragmentTransaction.show(aboutFragment);
        fragmentTransaction.commit();
    }

    /**
     * Looks both fragments up by tag rather than through the fields, so it also hides fragments
     * restored by the FragmentManager.
     */
    protected void hideAllFragments() {
        if (fragmentTransaction != null) {
            if (fragmentManager.findFragmentByTag("HomeFragment") != null)
                fragmentTransaction.hide(fragmentManager.findFragmentByTag("HomeFragment"));
            if (fragmentManager.findFragmentByTag(AboutFragment.TAG) != null)
                fragmentTransaction.hide(fragmentManager.findFragmentByTag(AboutFragment.TAG));
        }
    }

    @Override
    public void onBackPressed() {
        // Priority order: open drawer, then the about page, then the double-press exit on home.
        if (drawerLayout.isDrawerOpen(leftMenuView))
            drawerLayout.closeDrawers();
        else if (!isShowingHome)
            showHomeFragment();
        else
            handleBackPress();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_menu_user_lay) {
            // The drawer is closed after the activity starts, so it is shut when the user comes
            // back.
            viewHelper.startActivity(MainActivity.this, PersonalCenterActivity.class, false);
            if (drawerLayout.isDrawerOpen(leftMenuView))
                drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
            case 0:
                // Nothing happens when home is already visible. This dereferences homeFragment,
                // which showHomeFragment sets during initView.
                if (homeFragment.isHidden())
                    showHomeFragment();
                break;
            case 1:
                showAboutFragment();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so a name changed elsewhere shows up here. An empty setting
        // falls back to the welcome text.
        viewHelper.setText(R.id.tv_menu_user_name, TextUtils.isEmpty(AccountManager.getInstance().getSetting("username")) ? getString(R.string.welcome) : AccountManager.getInstance().getSetting("username"));
    }

}
