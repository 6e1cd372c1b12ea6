/*
 * Builds a three-page welcome guide whose pages come from parallel arrays of raw resource, title
 * and description ids, with one dot per page in a row and a separate highlight dot that slides
 * along the row as the pager scrolls. initView looks up the pager, dot row and highlight, and
 * registers the listeners; initData fills the page maps, adds the dots and sets the adapter, so it
 * relies on the views initView assigned. Tapping skip or the end button stores a flag and opens
 * LoginActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.adapter.WelcomePagerAdapter;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private NoPreloadViewPager viewPager;
    private WelcomePagerAdapter adapter;
    private LinearLayout pointsLayout;
    private View redPointView;
    private List<Map<String, Object>> pageData;

    /**
     * These three arrays are read by the same index in initData, with guideImages.length as the
     * bound, so a shorter title or description array throws ArrayIndexOutOfBoundsException.
     */
    private int[] guideImages = new int[]{R.raw.welcome_01, R.raw.welcome_02, R.raw.welcome_03};
    private int[] guideTitles = new int[]{R.string.welcome_title_1, R.string.welcome_title_2, R.string.welcome_title_3};
    private int[] guideDescs = new int[]{R.string.welcome_dec_1, R.string.welcome_dec_2, R.string.welcome_dec_3};
    private int currentPage;
    /**
     * Stays 0 until the layout listener measures the dots, so any scroll before layout leaves the
     * highlight at margin 0.
     */
    private int pointStep; //圆点移动距离

    private void initPageListeners() {
        //获取圆点间距
        redPointView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //布局完成之后，移除监听
                redPointView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Needs at least two dots in the row. The step is child 1's left minus child 0's
                // left; if a dot is 30 px wide, the second starts at 30 + 47 = 77, so pointStep is
                // 77.
                View llPoint0 = pointsLayout.getChildAt(1);
                View llPoint1 = pointsLayout.getChildAt(0);
                pointStep = llPoint0.getLeft() - llPoint1.getLeft();
            }
        });

        viewPager.setOnPageChangeListener(new NoPreloadViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With pointStep 77, position 1 and offset 0.5, moveValue is 77 × 1.5 = 115.5,
                // which rounds to a left margin of 116.
                float moveValue = pointStep * (position + positionOffset);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redPointView.getLayoutParams();
                params.leftMargin = Math.round(moveValue);
                redPointView.setLayoutParams(params);
                // Reads currentPage, which only onPageSelected updates, so the buttons follow the
                // last selected page rather than the page being dragged.
                viewHelper.setVisible(R.id.tv_skip, currentPage != pageData.size() - 1);
                viewHelper.setVisible(R.id.tv_end, currentPage == pageData.size() - 1);

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void initData() {
        pageData = new ArrayList<>();
        Map<String, Object> pagePar;
        for (int i = 0; i < guideImages.length; i++) {
            pagePar = new HashMap<>();
            pagePar.put("gif", guideImages[i]);
            pagePar.put("title", guideTitles[i]);
            pagePar.put("dec", guideDescs[i]);
            pageData.add(pagePar);
            View vPoint = new View(getApplicationContext());
            vPoint.setBackgroundResource(R.drawable.shape_blue_radius);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ScreenUtils.dpToPx(this, 10),
                    ScreenUtils.dpToPx(this, 10));
            // The first dot gets no margin, so 47 raw pixels, not dp, separate each later dot from
            // the one before it.
            if (i != 0) {
                params.leftMargin = 47;
            }
            vPoint.setLayoutParams(params);
            pointsLayout.addView(vPoint);
        }
        adapter = new WelcomePagerAdapter(this, pageData);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        viewPager = (NoPreloadViewPager) viewHelper.getView(R.id.vp_guide);
        redPointView = viewHelper.getView(R.id.v_guide_redpoint);
        pointsLayout = (LinearLayout) viewHelper.getView(R.id.ll_guide_points);
        // Each call overwrites the stored "MAC" value with a new random 32-character string.
        PreferenceStore.getInstance(ProjectContext.appContext).putStringCommit("MAC", StringUtils.randomString(32));
        initPageListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_skip || id == R.id.tv_end) { //跳过 / 立即体验
            // The flag is committed before navigation, so it is already saved when LoginActivity
            // starts.
            PreferenceStore.getInstance(ProjectContext.appContext).putBooleanCommit("NOT_FIRST", true);
            BaseContext.instance.onAppError(2, "0_logout");
            viewHelper.startActivity(this, LoginActivity.class, true);
        }
    }
}
