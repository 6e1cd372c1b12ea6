/*
 * Shows up to four live camera streams in a draggable grid. Further cameras go in a side list
 * whose items can be dropped onto a grid cell to swap cameras. initData queries the home's
 * cameras, and initPlayers asks LinkController for a link per camera with this activity as
 * callback. success and fail then route each session or error to the player whose camera id
 * matches. The cameras list backs the grid and the adapter backs the overflow list, and a swap
 * updates both. On back, the grid order followed by the list order is saved to the server.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.StreamSession;
import com.welnetra.common.R;
import com.welnetra.common.adapter.CameraListAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.binding.ActivityMultiScreenBinding;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.DragLayout;
import com.welnetra.common.widget.avlib.player.SmallVideoPlayer;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @类名 首页视频播放
 */
public class MultiScreenActivity extends BaseActivity implements VideoPlayerListener, ResultCallback<StreamSession>, DragLayout.OnItemMoveListener {
    private ActivityMultiScreenBinding binding;

    private SmallVideoPlayer[] players;
    private CameraListAdapter adapter;
    /**
     * Cameras shown in the grid, filled in player order by initPlayers; onItemMove and swapCameras
     * reorder it, and saveCameraOrder sends its ids first.
     */
    private List<CameraInfo> cameras = new ArrayList<>();
    /**
     * Kept as one instance so setNavVisible can cancel the pending hide with removeCallbacks
     * before posting a new one.
     */
    private Runnable mNavBarHide = this::hideNavBar;
    /**
     * Set by switchCamera together with currentCameraIndex and isSingleReload, and read by
     * playCameraByP2P to pick the cell that receives the next matching session.
     */
    private int currentPlayerIndex; //正在切换的 窗口 index
    private int currentCameraIndex; //正在切换的 设备 index
    private boolean isSingleReload = false; //只重新加载正在切换的窗口

    /**
     * A no-argument Handler uses the creating thread's looper, so the delayed nav hide runs on the
     * UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected ViewBinding getViewBinding() {
        binding = ActivityMultiScreenBinding.inflate(getLayoutInflater());
        return binding;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setFullScreen();
    }


    /**
     * Installed only from initPlayers, so drops are handled only once grid cells exist to target.
     */
    private void initDragListener() {
        binding.dragContainer.setOnDragListener((view, event) -> onDrag(view, event));
    }


    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new CameraListAdapter();
        adapter.bindToRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Accepts a drag only when the dragged view carries the tag "recycler_item_view" under
     * recycler_view_tag_drag. Returning false for any other drag means Android sends this
     * container no further events for it.
     */
    private boolean onDrag(View view, DragEvent event) {
        View dragedView = (View) event.getLocalState();
        if (dragedView.getTag(R.id.recycler_view_tag_drag) == null) {
            return false;
        }
        if (!"recycler_item_view".equals(dragedView.getTag(R.id.recycler_view_tag_drag))) {
            return false;
        }
        View targetView;
        View tv;
        ClipData mClipData = event.getClipData();
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // The source item is hidden while dragging and shown again at ACTION_DRAG_ENDED
                // only if no drop took it.
                dragedView.setVisibility(View.INVISIBLE);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (!event.getResult()) {
                    dragedView.setVisibility(View.VISIBLE);
                }
                break;
            case DragEvent.ACTION_DROP:
                // The grid cell under the drop point is found from the event coordinates; its tag
                // holds the player index, e.g. tag 2 for the third cell.
                targetView = binding.dragLayout.getTargetView(event.getX(), event.getY());
                int viewNo = (Integer) targetView.getTag();
                players[viewNo].setCurrImage();
                // An overlay is placed at the target cell's left/top and animated using the
                // dragged item's starting bounds, taken from the "left" and "top" extras of the
                // drag intent plus the item's measured size.
                View addView = binding.dragLayout.addView(MultiScreenActivity.this, binding.dragContainer, targetView, targetView.getLeft(), targetView.getTop());
                ClipData.Item item = mClipData.getItemAt(0);
                Intent dragData = item.getIntent();
                int startX = dragData.getIntExtra("left", 0);
                int startY = dragData.getIntExtra("top", 0);
                binding.dragLayout.transScaleAnimation(binding.dragContainer, addView, dragedView, startX, startY, startX + dragedView.getMeasuredWidth(), startY + dragedView.getMeasuredHeight());

                // adapter.getDragPosition() gives the list position of the dragged item;
                // swapCameras puts that camera into the target cell and puts the cell's old camera
                // into the list at the same position.
                swapCameras(adapter.getDragPosition(), (Integer) targetView.getTag());

                // A copy of the dragged text view is centred on the drop point and then scaled
                // into the target cell's bounds. For example, a 200x60 item dropped at (500, 300)
                // starts at (400, 270).
                int left = (int) (event.getX() - dragedView.getWidth() / 2);
                int top = (int) (event.getY() - dragedView.getHeight() / 2);
                tv = binding.dragLayout.addTextView(MultiScreenActivity.this, binding.dragContainer, (TextView) dragedView, left, top);
                binding.dragLayout.transScaleAnimation(binding.dragContainer, tv, null, targetView.getLeft(), targetView.getTop(), targetView.getRight(), targetView.getBottom());

                break;
            default:
                break;
        }
        // Returning true for every action of an accepted drag keeps the container receiving the
        // rest of that drag, including the drop.
        return true;
    }

    /**
     * Wires the grid's item-move listener, the nav bar buttons and the list close button; the
     * adapter created by initRecycler must exist before handleCameraList fills it.
     */
    protected void initView() {
        binding.dragLayout.setListener(this);

        binding.navBar.setDefaultIcon(R.drawable.ic_nav_btn_w_back_n, R.drawable.ic_nav_btn_videolist_w_n, "");
        binding.navBar.setBG(R.color.colorBlack_50);
        binding.navBar.setOnNavBarClick(this::onNavBarClick);

        binding.listClose.setOnClickListener(this::onListCloseClick);

        initRecycler();
    }

    /**
     * The left button goes through onBackPressed, so leaving this way also saves the camera order;
     * the right button opens the overflow list.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            onBackPressed();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            //打开列表
            binding.listLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onListCloseClick(View v) {
        binding.listLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        loadHomeData();
    }

    /**
     * The home id comes from ProjectContext.security under "default_home_id"; the response goes to
     * loadHomeCameras.
     */
    protected void loadHomeData() {
        showLoading();
        ControlApi.getInstance().queryHomeCtype("MultiScreenActivity", ProjectContext.security.getString("default_home_id"), 0, this::loadHomeCameras);
    }

    /**
     * Loading is dismissed whatever the outcome; dispatchResult then turns the response into a
     * result code for handleCameraList.
     */
    private void loadHomeCameras(ApiResponse data) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(data, resultCode -> handleCameraList(data, resultCode));
    }

    /**
     * Splits the result at index 4: the first four cameras go to the grid and the rest to the
     * list, so seven cameras give four players and a list of three. An empty result leaves the
     * list empty and sets the empty-state background; a failure shows the code's message.
     */
    private void handleCameraList(ApiResponse data, FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            List<CameraInfo> cameras = MapUtils.getList(data.getResultMap(), "data", CameraInfo.class);
            if (cameras.isEmpty()) {
                binding.navBar.setRightFirst(0);
                binding.dragLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.video_pic_empty));
                adapter.replaceData(new ArrayList<>());
            } else if (cameras.size() <= 4) {
                initPlayers(cameras);
                adapter.replaceData(new ArrayList<>());
            } else {
                initPlayers(cameras.subList(0, 4));
                adapter.setNewData(cameras.subList(4, cameras.size()));
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    public void success(StreamSession streamSession) {
        runOnUiThread(() -> playCameraByP2P(streamSession));
    }

    @Override
    public void fail(long errorCode, String cameraId) {
        for (int i = 0; i < cameras.size(); i++) {
            if (cameraId.equals(cameras.get(i).getCameraId())) {
                players[i].showTryLoading();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The order is saved after super.onBackPressed, sending grid cameras first and then list
        // cameras.
        super.onBackPressed();
        saveCameraOrder();
    }


    /**
     * Takes a player index, which must lie within the players array.
     */
    public void refreshImage(int index) {
        players[index].setCurrImage();
    }

    private void hideNavBar() {
        setNavVisible(false);
    }

    /**
     * Every call cancels the pending hide, and showing the bar reschedules it, so the bar
     * disappears 3000 ms after the last time it was shown.
     */
    public void setNavVisible(boolean navVisible) {
        this.navVisible = navVisible;
        binding.navBar.setVisibility(navVisible ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(mNavBarHide);
        if (navVisible) {
            handler.postDelayed(mNavBarHide, 3 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending hide stops it from touching views after destruction.
        handler.removeCallbacks(mNavBarHide);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no cameras loaded the loop runs zero times, so a null players array is never
        // touched.
        for (int i = 0; i < cameras.size(); i++) {
            players[i].onVideoStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers resuming before handleCameraList has created any players.
        if (players != null && players.length != 0) {
            for (SmallVideoPlayer player : players) {
                player.continuePlay();
            }
        }
    }

    @Override
    public void onVideoPlayerClick(View v) {
        final int viewId = v.getId();
        if (v instanceof SmallVideoPlayer) {
            setNavVisible(!navVisible);
            binding.listLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_reloading) {
            reloadPlayer((String) v.getTag());
        }
    }

    /**
     * Shows loading on every grid player bound to that camera id, then requests a fresh link; the
     * answer comes back through success or fail.
     */
    private void reloadPlayer(String deviceId) {
        for (int i = 0; i < cameras.size(); i++) {
            if (deviceId.equals(cameras.get(i).getCameraId())) {
                players[i].setloadViewVis(true);
            }
        }
        LinkController.getInstance().updateLinkWithCallback(deviceId, this);
    }

    /**
     * Read by onVideoPlayerClick to toggle the bar; it starts true, so the first player tap hides
     * it.
     */
    private boolean navVisible = true;

    /**
     * Appends the given cameras and creates one SmallVideoPlayer per camera, in order. Each player
     * is added to the drag layout and has its link requested; its session arrives later through
     * success. A white background is set once any player exists.
     */
    private void initPlayers(List<CameraInfo> data) {
        cameras.addAll(data);
        players = new SmallVideoPlayer[data.size()];
        for (int i = 0; i < cameras.size(); i++) {
            SmallVideoPlayer mVideoPlayer = new SmallVideoPlayer(MultiScreenActivity.this);
            mVideoPlayer.setVideoPlayerListener(this);
            mVideoPlayer.setCamera(cameras.get(i));
            mVideoPlayer.setName(cameras.get(i).getCameraName());
            mVideoPlayer.setloadViewVis(true);
            players[i] = mVideoPlayer;
            binding.dragLayout.addView(mVideoPlayer);
            //设置播放地址  并开始播放
            LinkController.getInstance().updateLinkWithCallback(cameras.get(i).getCameraId(), MultiScreenActivity.this);
        }
        if (players.length != 0) {
            binding.dragLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
        }
        initDragListener();
    }

    /**
     * In single-reload mode, only the session for the camera being switched in is played, into the
     * cell recorded by switchCamera, and the flag is then cleared; sessions for other cameras are
     * ignored while the flag is set. Otherwise every grid index whose camera id matches the
     * session plays it. The last argument is true when the camera has no stored image.
     */
    private void playCameraByP2P(StreamSession session) {
        if (isSingleReload) {
            if (session.getUid().equals(cameras.get(currentCameraIndex).getCameraId())) {
                players[currentPlayerIndex].playVideoByP2P(players[currentPlayerIndex].getDeviceVideo(cameras.get(currentCameraIndex), session), true, TextUtils.isEmpty(cameras.get(currentCameraIndex).getCameraImg()));
                isSingleReload = false;
            }
        } else {
            for (int i = 0; i < cameras.size(); i++) {
                if (session.getUid().equals(cameras.get(i).getCameraId())) {
                    players[i].playVideoByP2P(players[i].getDeviceVideo(cameras.get(i), session), true, TextUtils.isEmpty(cameras.get(i).getCameraImg()));
                }
            }
        }
    }


    /**
     * The index fields and the flag are set before the link is requested, so that playCameraByP2P
     * routes the reply to this cell; the cell's player is stopped and rebound to the new camera
     * first.
     */
    private void switchCamera(int playerIndex, int cameraIndex) {
        isSingleReload = true;
        currentPlayerIndex = playerIndex;
        currentCameraIndex = cameraIndex;
        this.players[playerIndex].onVideoStop();
        SmallVideoPlayer smallVideoPlayer = this.players[playerIndex];
        smallVideoPlayer.setCamera(this.cameras.get(cameraIndex));
        smallVideoPlayer.setName(this.cameras.get(cameraIndex).getCameraName());
        smallVideoPlayer.setloadViewVis(true);
        LinkController.getInstance().updateLinkWithCallback(this.cameras.get(cameraIndex).getCameraId(), MultiScreenActivity.this);
    }


    /**
     * Builds the id order with the grid first and then the list, e.g. grid A,B,C,D and list E,F
     * are sent as A,B,C,D,E,F, encoded by ListCodec.
     */
    private void saveCameraOrder() {
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < cameras.size(); i++) {
            uids.add(cameras.get(i).getCameraId());
        }
        List<CameraInfo> tempList = adapter.getData();
        if (!tempList.isEmpty()) {
            for (int i = 0; i < tempList.size(); i++) {
                uids.add(tempList.get(i).getCameraId());
            }
        }
        ControlApi.getInstance().updateDeviceOrder("MultiScreenActivity", ListCodec.encode(uids), data -> onSaveOrderResponse(data));
    }

    private void onSaveOrderResponse(ApiResponse data) {
        ControlApi.getInstance().dispatchResult(data, resultCode -> onSaveOrderResult(resultCode));
    }

    /**
     * Only a failure is reported, as a toast.
     */
    private void onSaveOrderResult(FrameConfig.ResultCode resultCode) {
        if (resultCode != FrameConfig.ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * Example: with grid A,B,C,D and list E,F, dropping F (list position 1) on cell 2 gives list
     * E,C and cameras A,B,F,D, then switchCamera loads F into cell 2. The target camera's index
     * comes from indexOf because onItemMove can make it differ from the cell index.
     */
    private void swapCameras(int selPosition, int tarPosition) {
        Logger.log("MultiScreenActivity", "swap  selPosition: " + selPosition + "  tarPosition: " + tarPosition);
        Logger.log("MultiScreenActivity", "tarPosition camera name: " + players[tarPosition].getCamera().getCameraName());

        CameraInfo tarCamera = players[tarPosition].getCamera();
        int tarCameraPosition = cameras.indexOf(tarCamera);

        Logger.log("MultiScreenActivity", "tarCameraPosition: " + tarCameraPosition);


        List<CameraInfo> selBeanList = adapter.getData();
        CameraInfo selCameraItem = selBeanList.get(selPosition);
        selBeanList.remove(selCameraItem);
        selBeanList.add(selPosition, tarCamera);
        cameras.remove(tarCamera);
        cameras.add(tarCameraPosition, selCameraItem);
        // Refreshes the list so the camera taken from the grid shows at the dragged item's
        // position.
        adapter.notifyDataSetChanged();

        switchCamera(tarPosition, tarCameraPosition);
    }


    @Override
    public void onRecordStatus(int playerPosition, String cameraId) {

    }


    @Override
    public void onFlingCtrl(int playerIndex) {

    }

    @Override
    public void onMuteChange(boolean hiddenTitle) {

    }

    public void onPlayComplete() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onUploadImage(String filePath, String fileName) {

    }

    @Override
    public void onScreenChange(boolean status) {

    }

    @Override
    public void onProgress(PlaybackProgress playbackProgress) {

    }

    @Override
    public void onVideoError(int listIndex) {

    }

    @Override
    public void onFpsChange(int progressIndex, int playStatus) {

    }

    @Override
    public void onItemMove(int startPosition, int endPosition) {
        Logger.log("MultiScreenActivity", "startPosition: " + startPosition + "  endPosition: " + endPosition);
        Collections.swap(cameras, cameras.indexOf(players[startPosition].getCamera()), cameras.indexOf(players[endPosition].getCamera()));
        for (int i = 0; i < cameras.size(); i++) {
            Logger.log("MultiScreenActivity", "device name: " + cameras.get(i).getCameraName());
        }
    }

    @Override
    public void onLoading() {

    }

}
