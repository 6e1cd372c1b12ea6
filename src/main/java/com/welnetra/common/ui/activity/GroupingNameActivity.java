/*
 * Lets the user name a group, either by typing a name or by picking one of the preset room names
 * shown as a four-column grid of chips. initView looks up the views and builds the grid. onResume
 * preselects the chip that matches the incoming "group_nick" extra. Tapping a chip updates
 * selectedNick. Pressing the right nav-bar text resolves the typed name against the selected chip
 * and passes the winner to saveNick.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.GroupNickAdapter;
import com.welnetra.common.bean.ValueBean;
import com.welnetra.common.util.ResConstants;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupingNameActivity extends BaseActivity implements GroupNickAdapter.NickClickListener  {
    private GroupNickAdapter nickAdapter;
    private RecyclerView locationList;
    private EditText nameEdit;

    /**
     * Holds one ValueBean per preset name, in the same order as defaultNicks, so adapter positions
     * and array indexes line up.
     */
    private ArrayList nickList = new ArrayList();
    private String[] defaultNicks = ResConstants.roomNames;
    private String selectedNick;

    private void initNicks() {
        List<String> list = Arrays.asList(defaultNicks);
        for (int i = 0; i < list.size(); i++) {
            ValueBean valueBean = new ValueBean();
            valueBean.setValue(list.get(i));
            nickList.add(valueBean);
        }
        // Four columns, so for example ten preset names fill three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        locationList.setLayoutManager(gridLayoutManager);
        nickAdapter = new GroupNickAdapter(nickList);
        // Starts with no chip highlighted until onResume or a tap selects one.
        nickAdapter.setSelectedPosition(-1);
        locationList.setAdapter(nickAdapter);
        nickAdapter.setListener(this);
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.grouping_name));
        commonNavBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onItemClick(CommonNavBar.NavBarPosition navBarPostion) {
                onNavBarClick(navBarPostion);
            }
        });
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition postion) {
        if (postion == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
            return;
        }
        if (postion == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // A typed name takes precedence whenever it is non-empty after trimming; the selected
            // chip is used only when the field is empty. A toast is shown when both are empty.
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(selectedNick)) {
                showToast("请添加或选择分组名称");
            } else if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(selectedNick)) {
                saveNick(selectedNick);
            } else if (!TextUtils.isEmpty(selectedNick) || TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(selectedNick)) {
                    saveNick(name);
                }
            } else {
                saveNick(name);
            }
        }
    }

    @Override
    protected void initView() {
        initNavBar();
        locationList = (RecyclerView) viewHelper.getView(R.id.recyclerview_location);
        nameEdit = (EditText) viewHelper.getView(R.id.et_name);

        initNicks();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grouping_name;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needs nickAdapter, so initView must already have run. The index i works as an adapter
        // position because initNicks added the names in array order.
        String stringExtra = getIntent().getStringExtra("group_nick");
        if (!TextUtils.isEmpty(stringExtra)) {
            for (int i = 0; i < defaultNicks.length; i++) {
                // If a name appears more than once in defaultNicks, the last matching index ends
                // up selected.
                if (stringExtra.equals(defaultNicks[i])) {
                    nickAdapter.select(i);
                    selectedNick = stringExtra;
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        nickAdapter.select(pos);
        // The chip's displayed text, trimmed, becomes the chosen name rather than a lookup by pos.
        selectedNick = ((TextView) v.findViewById(R.id.nick_location)).getText().toString().trim();
    }

    private void saveNick(String nick) {
    }
}
