/*
 * Shows a city picker whose choice goes to the caller, to the app, or to a camera. loadCities runs
 * on BackgroundThread and builds one flat list: a location header, up to three recent cities kept
 * in SharedPreferences, hot cities, and all cities from the city.json asset sorted by pinyin with
 * a letter header before each new initial. That list is handed to the adapter on the UI thread.
 * The side bar scrolls to a letter header, and a location fix queries the matching county and
 * pushes it into the history. A chosen city is returned, posted as a change_city event or sent as
 * city_code, depending on opera_type and whether a camera was passed in; onPause writes the
 * history back.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.CityAdapter;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.AreaEntity;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.LocationCtrl;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.widget.SideBar;

import kotlin.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SelectCityActivity extends BaseActivity implements CityAdapter.OnCityClickListener {
    private CameraInfo deviceInfo;
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CityAdapter adapter;
    private SideBar sideBar;
    private TextView dialogView;



    /**
     * Editor over the history_cities preferences, created in initView and applied in onPause.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Recent city ids and names in parallel order, oldest first and newest last; an id of "0"
     * marks an empty slot, and onPause reads indices 0 to 2 of both lists.
     */
    private List<String> historyIds;
    private List<String> historyNames;
    /**
     * Taken from opera_type; 3 means the picked city is only returned to the caller.
     */
    private int operaType;
    private String selectedCity;

    private void loadCities() {
        try {
            ArrayList<AreaEntity> options = new ArrayList<>();
            options.add(new AreaEntity(1, getString(R.string.location_city)));
            // The history group is added only when both lists are non-empty and the same length,
            // so a mismatched history is left out rather than paired wrongly.
            if (!historyIds.isEmpty() && !historyNames.isEmpty() && historyIds.size() == historyNames.size()) {
                AreaEntity history = new AreaEntity(4);
                ArrayList<AreaEntity> children = new ArrayList<>();
                // Walking backwards lists the newest city first, and empty slots with id "0" are
                // skipped.
                for (int i = historyIds.size() - 1; i >= 0; i--) {
                    if (!historyIds.get(i).equals("0")) {
                        children.add(new AreaEntity(2, Integer.parseInt(historyIds.get(i)), historyNames.get(i)));
                    }
                }
                history.setChildren(children);
                options.add(history);
            }
            options.add(new AreaEntity(1, getString(R.string.hot_city)));
            HashMap<String, Object> map = JsonUtil.toMap(readCityJson());
            ArrayList<AreaEntity> hot = MapUtils.getList(map, "hot", AreaEntity.class);
            AreaEntity hotData = new AreaEntity(4);
            hotData.setChildren(hot);
            options.add(hotData);

            ArrayList<AreaEntity> city = MapUtils.getList(map, "city", AreaEntity.class);
            // With no cities the method returns before posting anything to the UI thread, so the
            // adapter keeps whatever it showed before.
            if (city.isEmpty()) return;
            for (AreaEntity area : city) {
                // Each city's name is replaced by its county name in pinyin with no separator, and
                // both the sort and the letter headers use that name.
                area.setName(com.github.promeg.pinyinhelper.Pinyin.toPinyin(area.getCountyName(), ""));
            }
            // 排序
            Collections.sort(city, new Comparator<AreaEntity>() {
                @Override
                public int compare(AreaEntity p1, AreaEntity p2) {
                    return p1.getName().compareTo(p2.getName());
                }
            });
            // Example: sorted names baoding, beijing, chengdu give header B, baoding, beijing,
            // header C, chengdu; a header goes before the first city and after any city whose
            // successor starts with a different letter, and the last city never adds one.
            for (int i = 0; i < city.size(); i++) {
                char firstLetter = city.get(i).getName().charAt(0);
                if (i == 0) {
                    options.add(new AreaEntity((1), String.valueOf(firstLetter).toUpperCase()));
                    options.add(city.get(i));
                } else if (i < city.size() - 1) {
                    options.add(city.get(i));
                    firstLetter = city.get(i + 1).getName().charAt(0);
                    if (firstLetter != city.get(i).getName().charAt(0)) {
                        options.add(new AreaEntity(1, String.valueOf(firstLetter).toUpperCase()));
                    }
                } else {
                    options.add(city.get(i));
                }
            }
            // 将数据发送到主线程
            runOnUiThread(() -> showCities(options));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CityAdapter();
        adapter.setOnCityClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void showCities(ArrayList<AreaEntity> options) {
        adapter.setNewData(options);
        // Quits the background worker once the list is on screen.
        BackgroundThread.quitThread();
    }

    private void scrollToLetter(String letter) {
        List<AreaEntity> options = adapter.getData();
        for (int i = 0; i < options.size(); i++) {
            // Scrolls to the first entry whose name equals the letter, and the letter headers
            // carry that letter as their name.
            if (letter.equals(options.get(i).getName())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    private Unit onCityLocated(String city) {
        // A trailing 市 character is dropped before the county query, and location stops after this
        // first fix.
        queryCity(city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
        LocationCtrl.INSTANCE.stop();
        // The Kotlin callback expects Unit, and null is returned in its place.
        return null;
    }

    private void onCitySaved(String city, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            viewHelper.setText(R.id.tv_sel_city, getString(R.string.selected_city, city));
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void onHistoryResult(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> areaList = MapUtils.getList(response.getResultMap(), "data");
            Logger.info("TAG: " + areaList);
            if (!areaList.isEmpty()) {
                // The first returned county becomes the newest history entry: if it is new the
                // oldest slot is dropped, otherwise its earlier entry is removed. Example: ids [0,
                // 0, 12] and a located id 34 give [0, 12, 34]. The list is then rebuilt in the
                // background to show it.
                if (!historyIds.contains(String.valueOf(areaList.get(0).get("areaid")))) {
                    historyIds.remove(0);
                    historyNames.remove(0);
                } else {
                    historyIds.remove(String.valueOf(areaList.get(0).get("areaid")));
                    historyNames.remove((String) areaList.get(0).get("countyname"));
                }
                historyIds.add(String.valueOf(areaList.get(0).get("areaid")));
                historyNames.add((String) areaList.get(0).get("countyname"));
                BackgroundThread.post(this::loadCities);
            }
        } else {
            showToast(result.getMessage());
        }
    }
    private void onCountyQueryResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response,  (result) -> onHistoryResult(response, result));
    }



    private void onCityCodeResponse(String city, ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response,  (result) -> onCitySaved(city, result));
    }

    private String readCityJson() {
        String json = "";
        try {
            InputStream is = getAssets().open("city.json");
            // Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; on
            // an IO failure the empty initial string is returned.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }



    private void queryCity(String area) {
        showLoading();
        ControlApi.getInstance().queryCounty("SelectCityActivity", area, response -> onCountyQueryResponse(response));
    }

    private void requestCityCode(String key, String city, int areaId) {
        showLoading();
        // New-proxy devices take a pair list with the area id as a string, and others take a
        // simple field with the int.
        String param = DeviceType.usNewProxy(deviceInfo.getDeviceType())
                ? ControlCommands.buildFromPairs(new String[]{ key }, String.valueOf(areaId))
                : ControlCommands.buildSimpleField(key, areaId);
        ControlApi.getInstance().sendData("SelectCityActivity", deviceInfo.getCameraId(), param,
                response -> onCityCodeResponse(city, response));
    }


    @Override
    public void onCityClick(AreaEntity area) {
        // 添加到历史记录
        if (!historyIds.contains(String.valueOf(area.getAreaId()))) {
            historyIds.remove(0);
            historyNames.remove(0);
        } else {
            historyIds.remove(String.valueOf(area.getAreaId()));
            historyNames.remove(area.getCountyName());
        }
        historyIds.add(String.valueOf(area.getAreaId()));
        historyNames.add(area.getCountyName());
        // opera_type 3 returns area_id and city_name to the caller without applying anything;
        // otherwise the city is posted as an event when there is no camera, or sent to the camera.
        if (operaType == 3) {
            Intent intent = new Intent();
            intent.putExtra("area_id", area.getAreaId());
            intent.putExtra("city_name", area.getCountyName());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (deviceInfo == null) {
                applyCity(area.getAreaId(), area.getCountyName());
            } else {
                requestCityCode("city_code", area.getCountyName(), area.getAreaId());
            }
        }
    }

    @Override
    protected void initData() {
        initRecycler();
        // The list is built off the UI thread, and the side bar and location listeners are set
        // right after the post.
        BackgroundThread.post(this::loadCities);
        sideBar.setOnTouchLetterChangeListener(this::scrollToLetter);
        // Location runs until the first fix or until onPause stops it.
        LocationCtrl.INSTANCE.start(context, this::onCityLocated);
    }


    @Override
    protected void initView() {
        context = this;

        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        operaType = getIntent().getIntExtra("opera_type", 0);
        selectedCity = getIntent().getStringExtra("sel_city");

        // 设置点击事件
        viewHelper.setOnClickListener(R.id.nav_LeftFirst, this);
        viewHelper.setOnClickListener(R.id.nav_search, this);

        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialogView = (TextView) findViewById(R.id.tv_dialog);
        sideBar.setTvDialog(dialogView);

        String city = TextUtils.isEmpty(selectedCity) ? "" : selectedCity;
        viewHelper.setText(R.id.tv_sel_city, getString(R.string.selected_city, city));

        // Three history slots are read; missing entries default to id "0" and an empty name.
        SharedPreferences prefs = getSharedPreferences("history_cities", MODE_PRIVATE);
        historyIds = new ArrayList<>();
        historyIds.add(prefs.getString("historyCityId1", "0"));
        historyIds.add(prefs.getString("historyCityId2", "0"));
        historyIds.add(prefs.getString("historyCityId3", "0"));
        historyNames = new ArrayList<>();
        historyNames.add(prefs.getString("historyCity1", ""));
        historyNames.add(prefs.getString("historyCity2", ""));
        historyNames.add(prefs.getString("historyCity3", ""));
        prefsEditor = prefs.edit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }

    public void applyCity(int id, String name) {
        ApiResponse response = new ApiResponse();
        response.setTaskId("change_city");
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        response.setResultMap(map);
        // Only this screen closes here, while SearchCityActivity.changeCity also closes this
        // picker from the stack.
        BaseContext.instance.postEvent(response);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_LeftFirst) {
            // Back reports RESULT_OK even when nothing was chosen.
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.nav_search) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            // The camera is forwarded so that a city picked in the search screen is sent to the
            // same device.
            intent.putExtra("intent_bean", deviceInfo);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location stops and the three history slots are saved each time the screen pauses, so the
        // history outlives this activity.
        LocationCtrl.INSTANCE.stop();
        prefsEditor.putString("historyCityId1", historyIds.get(0));
        prefsEditor.putString("historyCityId2", historyIds.get(1));
        prefsEditor.putString("historyCityId3", historyIds.get(2));
        prefsEditor.putString("historyCity1", historyNames.get(0));
        prefsEditor.putString("historyCity2", historyNames.get(1));
        prefsEditor.putString("historyCity3", historyNames.get(2));
        prefsEditor.apply();
    }
}
