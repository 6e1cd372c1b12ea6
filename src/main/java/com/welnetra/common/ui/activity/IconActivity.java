/*
 * Shows a four-column grid of the icon drawables listed in ResConstants.iconResIds, under a
 * navigation bar whose left-first button closes the screen. initView builds the nav bar, looks up
 * the RecyclerView, then calls setupIconGrid, which needs iconList to be set already.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.SelectIconAdapter;
import com.welnetra.common.util.ResConstants;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;

public class IconActivity extends BaseActivity {
    private int[] iconIds = ResConstants.iconResIds;
    private RecyclerView iconList;
    private ArrayList<Integer> iconIdList = new ArrayList<>();

    private void setupIconGrid() {
        // Copies each id into the boxed list that SelectIconAdapter takes; it only appends, so
        // each call adds the whole array again.
        for (int i = 0; i < iconIds.length; i++) {
            iconIdList.add(iconIds[i]);
        }

        // With four columns, 10 icons would lay out as rows of 4, 4 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        iconList.setLayoutManager(layoutManager);
        SelectIconAdapter iconAdapter = new SelectIconAdapter(this, iconIdList);
        iconList.setAdapter(iconAdapter);


    }
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) finish();
    }

    private void setupNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.icon));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected void initView() {
        setupNavBar();
        // This must come before setupIconGrid, which uses iconList.
        iconList = (RecyclerView) viewHelper.getView(R.id.recyclerview);
        setupIconGrid();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_icon;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
