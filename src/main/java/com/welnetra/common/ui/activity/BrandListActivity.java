/*
 * Shows a searchable list of infrared remote brands for one device type, grouped under letter
 * headers, and opens the matching infrared control screen when a brand is tapped. initView reads
 * the intent extras and builds the search box, the side letter bar and the list. initData wires
 * the side bar and starts the first query. Each query reply is grouped on BackgroundThread, and
 * the result is handed back to the UI thread for display. The action extra, 2 by default, picks
 * the title and the query flag, and it is passed on to the adapter and to the next screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.BrandAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.KeyedItem;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.github.promeg.pinyinhelper.Pinyin;

public class BrandListActivity extends BaseActivity implements BrandAdapter.OnBrandClickListener {


    private SearchView searchView;
    private RecyclerView recyclerView;
    private BrandAdapter brandAdapter;
    private LinearLayoutManager layoutManager;
    private SideBar sideBar;
    private TextView tvDialog;
    private TextView tvNoResult;
    /**
     * An empty string means no filter. Submitting a query sets it, and clearing the search box
     * resets it to empty.
     */
    private String searchKey = "";
    private CameraInfo cameraInfo;
    private Map<String, Object> deviceItem;
    /**
     * Read from "action_opera". A value of 2 selects the brand title and sends true as the query's
     * boolean flag; any other value selects the mode title and sends false.
     */
    private int action;
    private CommonNavBar navBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brand;
    }

    @Override
    protected void initView() {
        // deviceItem and cameraInfo must be supplied, because searchBrands and onItemClick read
        // "device_type" and the camera id from them directly.
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        action = getIntent().getIntExtra("action_opera", 2);
        navBar = (CommonNavBar) this.viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(2 == action ? R.string.selected_brand : R.string.sel_modes));
        navBar.setOnNavBarClick(this::handleNavBarAction);

        sideBar = (SideBar) this.findViewById(R.id.sidebar);
        tvDialog = (TextView) this.findViewById(R.id.tv_dialog);
        // The side bar uses tvDialog to show the letter under the finger while it is touched.
        sideBar.setTvDialog(tvDialog);

        tvNoResult = (TextView) this.findViewById(R.id.tv_no_search_result);
        initSearch();
        initRecycler();
    }

    @Override
    protected void initData() {

        // Touching a letter on the side bar moves the list to the first item whose tag equals that
        // letter.
        sideBar.setOnTouchLetterChangeListener(letter -> scrollToLetter(letter));
        searchBrands();
    }

    /**
     * Gives each brand its name's pinyin as its tag, with no separator, and sorts the list in
     * place by tag. It then inserts an uppercased header item whenever the first tag character
     * changes. For example, "TCL" and "Haier" keep their Latin names as tags and sort to Haier
     * then TCL, which gives H, Haier, T, TCL. This runs on BackgroundThread, so the finished list
     * is posted to the UI thread.
     */
    private void groupByInitial(ArrayList<KeyedItem> brandList) {
        ArrayList<KeyedItem> list = new ArrayList<>();

        int size = brandList.size();
        for (int i = 0; i < size; i++) {
            KeyedItem item = brandList.get(i);
            String tag = Pinyin.toPinyin(item.getName(), "");
            item.setTag(tag);
        }

        // String.compareTo is case-sensitive and orders by character code. Tags with the same
        // first character therefore end up next to each other, and the header pass below depends
        // on that.
        Collections.sort(brandList, (o1, o2) -> o1.getTag().compareTo(o2.getTag()));

        // A letter header item is inserted before each group of brands with the same initial
        for (int i = 0; i < brandList.size(); i++) {
            KeyedItem item = brandList.get(i);
            char tag = item.getTag().charAt(0);
            if (i == 0) {
                KeyedItem letterItem = new KeyedItem(0, String.valueOf(tag).toUpperCase());
                list.add(letterItem);
                list.add(brandList.get(i));
            } else if (i < brandList.size()) {
                KeyedItem befItem = brandList.get(i - 1);
                char befTag = befItem.getTag().charAt(0);
                // A header is added only when a brand's first tag character differs from the
                // previous brand's. In a sorted list this gives each initial exactly one header.
                if (befTag != tag) {
                    KeyedItem letterItem = new KeyedItem(0, String.valueOf(tag).toUpperCase());
                    list.add(letterItem);
                }
                list.add(brandList.get(i));
            }
        }
        
        // The adapter and views are changed only on the main thread, so the grouped list is handed
        // over there.
        runOnUiThread(() -> showBrands(list));
    }

    /**
     * Shows the loading indicator, then queries brands for the current device type, filtered by
     * searchKey, with "1" and the mode flag. The reply arrives in onBrandResponse.
     */
    private void searchBrands() {
        this.showLoading();
        String deviceType = (String) deviceItem.get("device_type");
        ControlApi.getInstance().queryIrBrands("BrandListActivity", deviceType, searchKey, "1", 2 == action, response -> onBrandResponse(response));
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        brandAdapter = new BrandAdapter(action);
        brandAdapter.setOnBrandClickListener(this);
        recyclerView.setAdapter(brandAdapter);
    }

    private void initSearch() {
        searchView = (SearchView) this.viewHelper.getView(R.id.search_view);
        EditText et = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        et.setSingleLine(true);
        // Limits the query text to 50 characters.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchKey = query;
                Logger.log("BrandListActivity", "search key = " + searchKey);
                searchBrands();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.log("BrandListActivity", "newText = " + newText);
                // Only an emptied box reloads the unfiltered list. Other typing does not trigger a
                // query.
                if (TextUtils.isEmpty(newText)) {
                    searchKey = "";
                    searchBrands();
                }
                return false;
            }
        });
    }

    /**
     * An empty list shows the no-result text. INVISIBLE hides the text but keeps its layout space.
     */
    private void showBrands(ArrayList<KeyedItem> brandList) {
        brandAdapter.setNewData(brandList);
        if (brandList.size() == 0) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.INVISIBLE);
        }
        // Runs after each grouped list is shown, which ends the background thread that did the
        // grouping.
        BackgroundThread.quitThread();
    }

    private void onBrandResponse(ApiResponse response) {
        dismissLoading();
        // On SUCCESS, the "data" list in the reply map is parsed into KeyedItem objects and
        // grouped off the main thread. Any other result shows its message as a toast.
        ControlApi.getInstance().dispatchResult(response, result -> {
            if (result == ResultCode.SUCCESS) {
                ArrayList<KeyedItem> brands = MapUtils.getList(response.getResultMap(), "data", KeyedItem.class);
                BackgroundThread.post(() -> groupBrands(brands));
            } else {
                showToast(result.getMessage());
            }
        });
    }

    /**
     * Scans the list from the top and stops at the first exact tag match. If nothing matches, the
     * list does not move.
     */
    private void scrollToLetter(String letter) {
        List<KeyedItem> data = brandAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            KeyedItem item = data.get(i);
            if (letter.equals(item.getTag())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called on BackgroundThread with the parsed brand list, which it passes to groupByInitial
     * unchanged.
     */
    private void groupBrands(ArrayList brandList) {
        groupByInitial(brandList);
    }

    private void handleNavBarAction(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Picks the infrared device screen or the infrared appliance screen from the device type. It
     * passes the camera id, the type, the chosen brand and the mode, then finishes so that Back
     * skips this list.
     */
    @Override
    public void onItemClick(KeyedItem item) {
        String deviceType = (String) deviceItem.get("device_type");
        Intent intent = new Intent();
        intent.putExtra("device_id", cameraInfo.getCameraId());
        if (DeviceType.isInfraredDevice(DeviceType.getDeviceType(deviceType))) {
            intent.setClass(this, InfraredDeviceActivity.class);
        } else if (DeviceType.isInfraredEle(DeviceType.getDeviceType(deviceType))) {
            intent.setClass(this, InfraredEleActivity.class);
        }
        intent.putExtra("device_type", deviceType);
        intent.putExtra("brand_id", item.getId());
        intent.putExtra("action_type", DeviceType.IAVS.getListIcon());
        intent.putExtra("brand_name", item.getName());
        intent.putExtra("action_opera", action);
        startActivity(intent);
        finish();
    }
}
