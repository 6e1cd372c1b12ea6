/*
 * Shows a bottom sheet listing music for one camera. The constructor builds the whole dialog at
 * once: it sizes the sheet, inflates the layout, and starts loading the list from ControlApi's
 * music URL into a MusicAdapter2. After that, show displays the sheet and updateMusic pushes
 * play-state changes into the adapter.
 */
package com.welnetra.common.deviceinfo;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MusicAdapter2;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.ExpandableBottomSheetDialog;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class MusicListDialog {
    private DeviceInfoActivity activity;
    private CameraInfo device;
    private ExpandableBottomSheetDialog dialog;

    private MusicAdapter2 musicAdapter;
    /**
     * The constructor always overwrites this default.
     */
    private int musicType = 1;

    public MusicListDialog(DeviceInfoActivity activity, CameraInfo device, int musicType) {
        this.activity = activity;
        this.device = device;
        this.musicType = musicType;
        // Runs in the constructor, so dialog and musicAdapter are set before show or updateMusic
        // can be called.
        setupDialog();
    }

    private void setupDialog() {
        // Integer division runs first, so a 1000px screen gives 333 * 2 = 666, not 667; the same
        // value is used for both sizes.
        final int height = ScreenUtils.getScreenHeight(activity) / 3 * 2;
        dialog = new ExpandableBottomSheetDialog(activity, height, height);
        dialog.setContentView(R.layout.music_list_dialog);

        dialog.setViewBackgroundColor(R.id.root_view, R.color.transparent);

        setupList(dialog);

        dialog.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
    }

    private void setupList(BottomSheetDialog dialog) {
        // The adapter is keyed by the camera id and the music type chosen by the caller.
        musicAdapter = new MusicAdapter2(activity, device.getCameraId(), musicType);
        final UniversalRVWithPullToRefresh refreshView = (UniversalRVWithPullToRefresh) dialog.findViewById(R.id.recycle_view);
        final ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().musicUrl);
        // Passing null leaves the extra sensor argument empty; only the camera id identifies the
        // request.
        listConfig.setParams(ControlApi.getInstance().buildSensorParams(device.getCameraId(), null));
        listConfig.setDataKey("data");
        listConfig.setTag("MusicPre");
        // With load-more off, only one page is fetched even though a page key is set.
        listConfig.setLoadMoreEnabled(false);
        refreshView.setISFirstDeal(true);
        listConfig.setPageKey("page");
        listConfig.setResultListener(response -> {
        });
        // Starts the request and binds the results to musicAdapter.
        refreshView.loadData(listConfig, musicAdapter);
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    public void updateMusic(String id, String play) {
        if (null != musicAdapter) {
            musicAdapter.setPlayState(id, play);
        }
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
            if (null != musicAdapter) {
                // Redraws the rows so they show play states set through updateMusic while the
                // sheet was hidden.
                musicAdapter.notifyDataSetChanged();
            }
        }
    }
}
