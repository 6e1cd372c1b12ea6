/*
 * Shows a swipeable preview of the screenshots passed in the launching intent and lets the user
 * delete the one on screen. initData reads the list and the start index, then hands the list to
 * the pager adapter. Page changes keep currentPosition and the "n of total" label in step. A
 * delete goes to ControlApi, and only on success is the shot removed locally. Leaving reports
 * RESULT_OK to the caller only if at least one delete succeeded.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ScreenshotPagerAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private CommonNavBar navBar;
    /**
     * Replaced in initData by the intent's list and shared with the adapter, so removals here are
     * what the pager shows after notifyDataSetChanged.
     */
    private List<Map<String, Object>> screenShots = new ArrayList<>();
    private ScreenshotPagerAdapter adapter;
    /**
     * Set only after a successful delete; finishPreview uses it to choose the result.
     */
    private boolean isChanged;
    private int currentPosition;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.preview_del), getString(R.string.screen_title));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        viewPager = (ViewPager) viewHelper.getView(R.id.preview_flipper);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        getIntent().getStringExtra("intent_string");
        screenShots = (List<Map<String, Object>>) getIntent().getSerializableExtra("intent_bean");
        int position = getIntent().getIntExtra("intent_int", 0);
        currentPosition = position;
        // The label is 1-based: a start index of 0 with 5 shots shows 1 and 5.
        viewHelper.setText(R.id.preview_num, getString(R.string.preview_num, position + 1, screenShots.size()));
        viewPager.addOnPageChangeListener(this);
        adapter = new ScreenshotPagerAdapter(this, screenShots);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_shot_preview;
    }

    @Override
    public void onClick(View v) {

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        // 点击返回
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finishPreview();
        }
        // 点击删除
        else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            deleteCurrent();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the nav button, so the result is reported either way.
        finishPreview();
    }

    public void finishPreview() {
        // Without setResult the caller gets the default RESULT_CANCELED.
        if (isChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    private void deleteCurrent() {
        // The map is captured before the asynchronous call, so the callback removes this shot even
        // if the user has swiped to another page meanwhile.
        Map<String, Object> shot = screenShots.get(currentPosition);
        ControlApi.getInstance().deleteScreenShots("ScreenShotPreviewActivity", getIntent().getStringExtra("intent_string"), MapUtils.getString(shot, "shot_id"),
                response -> ControlApi.getInstance().dispatchResult(response, code -> {
                    if (code != FrameConfig.ResultCode.SUCCESS) {
                        showToast(code.getMessage());
                        return;
                    }
                    isChanged = true;
                    screenShots.remove(shot);
                    // Deleting the last shot leaves nothing to show, so the screen closes with
                    // RESULT_OK.
                    if (screenShots.isEmpty()) {
                        finishPreview();
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    // Called by hand because the total changed even if the page index did not;
                    // with 3 shots, deleting one updates the total in the label to 2.
                    onPageSelected(viewPager.getCurrentItem());
                }));
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        viewHelper.setText(R.id.preview_num, getString(R.string.preview_num, position + 1, screenShots.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
