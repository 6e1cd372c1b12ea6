/*
 * Shows a two-tab screen whose pager holds a followed list at index 0 and a live list at index 1,
 * kept in step with a pair of radio buttons. initView builds the views, fragments and adapter, and
 * initData then loads the user's avatar, so it needs ivMineImage already assigned. Each onResume
 * re-queries the real-name status into authStatus and reason, which the go-live click then reads
 * to pick a page, toast or dialog. Leaving through the back key or the navbar button also logs out
 * of the Tencent IM session.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.welnetra.common.adapter.RecordPagerAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.NoScrollViewPager;
import com.selvomex.live.R;
import com.selvomex.live.fragment.AttentionFragment;
import com.selvomex.live.fragment.LiveFragment;

import java.util.ArrayList;

/**
 * 直播界面
 */

public class LiveBroadcastActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_broadcast;
    }

    /**
     * Passed to queryUserPage as the request tag.
     */
    private static final String TAG = LiveBroadcastActivity.class.getName();
    private NoScrollViewPager cotentView;
    private RadioGroup fragmentRg;
    private RadioButton rbLeft;
    private RadioButton rbRight;
    private AttentionFragment attentionFragment;
    private LiveFragment liveFragment;
    private ImageView ivMineImage;
    private int i;
    /**
     * Pager index currently shown: 0 for attentionFragment, 1 for liveFragment.
     */
    private int position=1;
    /**
     * Order fixes the page indices, so it must match the position values and the cases in
     * PageChangeListener.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private View vs_serach;

    @Override
    protected void initData() {
        requestUserSig(false);
        String headImage = ProjectContext.security.getString("profile");
        ImageLoader.loadImage(ivMineImage, headImage);
    }

    @Override
    protected void initView() {
        // Inflating the stub first puts its layout into the view tree, so views inside it can be
        // looked up afterwards.
        vs_serach = ((ViewStub) viewHelper.getView(R.id.vs_serach)).inflate();
        viewHelper.setOnClickListener(R.id.navbar_leftfirst, this);
        viewHelper.setOnClickListener(R.id.iv_mine_image, this);
        viewHelper.setOnClickListener(R.id.tv_search, this);
        viewHelper.setOnClickListener(R.id.live, this);
        cotentView = (NoScrollViewPager) viewHelper.getView(R.id.cotentView);
        ivMineImage = (ImageView) viewHelper.getView(R.id.iv_mine_image);
        cotentView.setScroll(false);
        fragmentRg = (RadioGroup) viewHelper.getView(R.id.fragment_rg);
        rbLeft = (RadioButton) viewHelper.getView(R.id.rb_left);
        rbRight = (RadioButton) viewHelper.getView(R.id.rb_right);
        // The buttons are checked before the group listener is attached, so this branch sets the
        // text size and position itself; with i not 1 the right tab starts checked at 18sp and the
        // pager opens on page 1.
        if (i == 1) {
            rbLeft.setChecked(true);
            position = 0;
        } else {
            rbRight.setChecked(true);
            rbRight.setTextSize(18f);
            position = 1;
        }
        // Each tab change enlarges the checked label to 18sp, shrinks the other to 16sp and turns
        // the pager to the matching index.
        fragmentRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_left) {
                position = 0;
                rbLeft.setTextSize(18f);
                rbRight.setTextSize(16f);
            } else if (checkedId == R.id.rb_right) {
                position = 1;
                rbRight.setTextSize(18f);
                rbLeft.setTextSize(16f);
            }
            cotentView.setCurrentItem(position);
        });
        attentionFragment = new AttentionFragment();
        liveFragment = new LiveFragment();
        fragments.add(attentionFragment);
        fragments.add(liveFragment);
        RecordPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager(), fragments);
        cotentView.setAdapter(adapter);
        cotentView.setCurrentItem(position);
        // Keeps the buttons in step with the pager and moves each fragment's resume and pause by
        // hand.
        cotentView.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navbar_leftfirst) {
            // IM logout is started after finish, so its callback may arrive after the screen is
            // gone; errors are only logged.
            finish();
            logoutIm();
        } else if (id == R.id.iv_mine_image) {
            viewHelper.startActivity(this, HomepageActivity.class);
        } else if (id == R.id.live) {
            //判断是否已经实名认证波
            if (TextUtils.isEmpty(authStatus)) {
                return;
            }
            if (authStatus.equals("0")) {
                //未认证
                openAuthPage();
            } else if (authStatus.equals("1")) {
                showToast("实名认证审核中，请耐心等待审核通过!");
            } else if (authStatus.equals("3")) {
                //审核不通过
                showRecertifyDialog();
            } else if (authStatus.equals("2")) {
                //认证通过
                viewHelper.startActivity(this, StartLiveActivity.class);
            }
        } else if (id == R.id.tv_search) {
            viewHelper.startActivity(this, SearchUserActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs out here; returning the super result keeps the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logoutIm();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void logoutIm() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e("LiveRoomActivity", "code =" + i + "| desc =" + s);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    private String authStatus;
    private String reason;

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the status after returning from VerifiedActivity or
        // StartLiveActivity.
        loadAuthStatus();
    }

    private void loadAuthStatus() {
        //联网网络请求,判断用户是否实名认证
        ControlApi.getInstance().queryUserPage(TAG, "", this::processAuthResponse);
    }

    private void processAuthResponse(ApiResponse response) {
        // dispatchResult turns the response into a ResultCode, which handleAuthResult then acts
        // on.
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleAuthResult(response, resultCode));
    }

    private void handleAuthResult(ApiResponse response, ResultCode resultCode) {
        // Only SUCCESS updates the fields, so a FAIL or any other code keeps the values from the
        // last good query.
        switch (resultCode) {
            case SUCCESS:
                authStatus = MapUtils.getString(response.getResultMap(), "auth");
                reason = MapUtils.getString(response.getResultMap(), "reason");
                break;
            case FAIL:
                showToast(resultCode.getMessage());
                break;
            default:
                break;
        }
    }

    private void showRecertifyDialog() {
        // The stored reason becomes the dialog text; it is null if no query has succeeded yet.
        String message = reason;
        DialogManager.getInstance().showMessage(this, message, getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.recertification), Boolean.FALSE, this::onRecertifyDialogResult);
    }

    private void onRecertifyDialogResult(DialogManager.ButtonPosition buttonPosition) {
        // Only the right button, the recertification label, leads to the verification page; the
        // other button just closes.
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            //认证界面
            openAuthPage();
        }
    }

    private void openAuthPage() {
        Intent intent = new Intent(this, VerifiedActivity.class);
        intent.putExtra("IS_HOME", false);
        startActivity(intent);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // Each case checks the matching button, which through the group listener also updates
            // the text sizes, then pauses the hidden fragment and resumes the shown one.
            switch (position) {
                case 0:
                    rbLeft.setChecked(true);
                    if (liveFragment != null) {
                        liveFragment.onPause();
                    }
                    if (attentionFragment != null) {
                        attentionFragment.onResume();
                    }
                    break;
                case 1:
                    rbRight.setChecked(true);
                    if (attentionFragment != null) {
                        attentionFragment.onPause();
                    }
                    if (liveFragment != null) {
                        liveFragment.onResume();
                    }
                    break;
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
