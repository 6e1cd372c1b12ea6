/*
 * Lists music for one camera from a paged server list and hands the selected name back to the
 * caller. initData reads the camera from the "intent_bean" extra. It then configures a ListConfig
 * with the music url, camera params, the "data" key, "page" paging and no cache, for the
 * pull-to-refresh list. Leaving by back or by the nav back button sends stopMusic to the device
 * and returns the selected name as the "intent_string" result.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MusicAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class MusicActivity extends BaseActivity{

    protected CommonNavBar navBar;

    protected UniversalRVWithPullToRefresh recyclerView;
    private MusicAdapter musicAdapter;
    private ListConfig listRequest;
    private CameraInfo camera;


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {

        camera = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        getIntent().getStringExtra("intent_string");
        // Without a camera nothing is loaded and musicAdapter stays null, so both exit paths check
        // it before reading the selection.
        if(camera == null) return;

        musicAdapter = new MusicAdapter(this,camera.getCameraId());
        listRequest = new ListConfig();
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);//空列表提示的Type
        listRequest.setUrl(ControlApi.getInstance().musicUrl);
        listRequest.setParams(ControlApi.getInstance().buildSensorParams(camera.getCameraId(), null));
        listRequest.setDataKey("data");//Json取值的主key  或者实体类内key
        listRequest.setTag("MusicActivity");//标签
        listRequest.setCacheEnabled(false);//数据无缓存
        // Uses recyclerView, which initView assigns, so initView must have run before this.
        recyclerView.setISFirstDeal(true);
        listRequest.setPageKey("page");//分页参数名字
        listRequest.setResultListener(data -> {
        });

        recyclerView.loadData(listRequest, musicAdapter);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                "", getString(R.string.music_list));
        // Does the same as onBackPressed, but ends with finish instead of the default back
        // handling.
        navBar.setOnNavBarClick((navPosition) -> {
            //左一
            if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                stopMusic();
                Intent i = new Intent();
                i.putExtra("intent_string",musicAdapter == null ? null : musicAdapter.getSelectedName());
                setResult(RESULT_OK,i);
                finish();
            }
        });

        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void onBackPressed() {
        stopMusic();
        Intent i = new Intent();
        i.putExtra("intent_string",musicAdapter == null ? null : musicAdapter.getSelectedName());
        setResult(RESULT_OK,i);
        super.onBackPressed();
    }

    /**
     * Sends the command built by buildVoiceControl("0") to the camera; the response is dispatched,
     * but its result code is not acted on. It does nothing when no camera was passed.
     */
    public void stopMusic(){
        if (camera == null) return;
        String cmd = ControlCommands.buildVoiceControl("0");
        ControlApi.getInstance().sendData("stopMusic", camera.getCameraId(), cmd,data -> ControlApi.getInstance().dispatchResult(data, resultCode -> {
        }));
    }
}
