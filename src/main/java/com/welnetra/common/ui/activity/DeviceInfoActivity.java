/*
 * Runs the live-view screen for one camera, door lock, pet feeder or dryer device: initParams
 * loads the CameraInfo and a style index, and getLayoutId creates the DeviceInfoPresenter that
 * initView and initData then use to build control bars that depend on the device type. On each
 * resume the code either queries lock status or reads the stored device password, which
 * playerHandler turns into restartPlayback; that posts a LinkController request on
 * BackgroundThread, whose success or fail callback comes back here and is moved to the UI thread
 * to start the player or show an error. Mutable fields such as paused, streamPlaying, devicePwd
 * and needRefresh carry state between these steps, and paused makes link callbacks that arrive
 * after onPause do nothing. Bar clicks are routed by position and device type to recording, talk,
 * music, feeding, lock commands or other screens, while camera presets are listed, added, edited,
 * called and deleted through ControlApi with a popup editor.
 */
package com.welnetra.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.ContentPopupWindow;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.StreamSession;
import com.welnetra.common.R;
import com.welnetra.common.adapter.LocationItemAdapter;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.control.RsaEncryptor;
import com.welnetra.common.dialog.AddDeviceDialog;
import com.welnetra.common.dialog.NumberPickerDialog;
import com.welnetra.common.deviceinfo.DeviceInfoPresenter;
import com.welnetra.common.deviceinfo.DryerPresenter;
import com.welnetra.common.deviceinfo.MusicListDialog;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.util.CountdownTimer;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.util.TimerCallback;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the player, link-result, password-check, preset-adapter, number-picker and nav-bar
 * listener interfaces, so every one of those components calls back into this single activity
 * instance and all share its fields.
 */
public class DeviceInfoActivity extends BaseActivity
        implements VideoPlayerListener, ResultCallback<StreamSession>, VideoPlayer.CheckDevicePwdListener,
        LocationItemAdapter.LocationActionListener, NumberPickerDialog.NumberSelectListener, NavView.NavCheckListener {

    // video and play state
    public VideoPlayer videoPlayer;

    /**
     * Quality popup built by the presenter in initView and handed to the player; each quality
     * button in onClick dismisses it before asking for a new level.
     */
    private ContentPopupWindow popupMenu;
    /**
     * Created in initData and read by queryCameraStatus, so initData must have run before the
     * first onResume; onDevicePwdChecked writes to it from the background thread.
     */
    private DevicePwdDao passwordStore;
    /**
     * Password used to open the stream; it comes from the stored record, the password dialog or a
     * fixed fallback, and playLiveStream passes it into buildVideoParams.
     */
    private String devicePwd;
    /**
     * Set to true once playLiveStream hands the session to the player and to false in onPlayError;
     * onFpsChange only shows or hides the stutter hint while this is true.
     */
    public boolean streamPlaying;
    /**
     * Whether the stutter hint label is currently visible; onFpsChange uses it to keep catonCount
     * pinned at 5 while the hint is up.
     */
    private boolean catonShown;
    /**
     * Starts muted; the value is passed to the player on setup and on every playLiveStream,
     * mirrored by onMuteChange, and makes toggleRecord ask for confirmation on devices with sound.
     */
    public boolean muted = true;
    public boolean fullScreen;
    /**
     * Consecutive bad buffer samples, capped at 5; reaching 5 shows the stutter hint.
     */
    private int catonCount;
    /**
     * Consecutive good buffer samples counted while the hint logic recovers; catonCount is cleared
     * only after this has reached 5.
     */
    private int goodCount;

    // preset
    private ArrayList presetList;
    /**
     * Adapter for the preset grid; its data may end with an extra "add" item, so its size can be
     * one larger than the number of real presets.
     */
    private LocationItemAdapter presetAdapter;
    private UniversalRVWithPullToRefresh recycleView;
    private ListConfig listParams;
    /**
     * Slot id chosen for a new preset in onClick and sent to savePreset.
     */
    private int newPresetId;
    /**
     * Slot id of the preset opened through onEdit; updatePreset sends it when the popup is saved.
     */
    private int editPresetId;
    /**
     * True between onEdit and the next save click; it makes the save button update the existing
     * preset instead of creating a new one.
     */
    private boolean presetEditing;
    /**
     * Pool of the six preset slot ids 0 to 5; the save path removes used ids to find a free one,
     * then always restores all six.
     */
    private List<Integer> presetIds = new ArrayList<>(
            Arrays.<Integer>asList(0, 1, 2, 3, 4, 5));

    /**
     * Toggled by the play/stop music button to decide whether the next press stops or starts
     * playback.
     */
    public boolean musicPlaying;

    /**
     * Passed to restartPlayback as the re flag: true asks LinkController to update an existing
     * link, false to start a new one.
     */
    private boolean needRefresh;

    /**
     * Top control bar whose positions 0 to 4 mean different things per device type; for lock types
     * it shows status items, for others it dispatches to onBottomNavClick.
     */
    public NavView navCtrlBar;
    /**
     * Main bottom bar; this activity is its check listener, so its position clicks arrive in
     * onItemCheckChanged.
     */
    public NavView bottomBar;
    /**
     * Secondary lock bar shown in place of bottomBar when a smart lock's "more" item is pressed;
     * position 4 swaps back.
     */
    public NavView bottomBarMore;
    /**
     * Card-style bars used only for DeviceType.V3, whose card area initData makes visible instead
     * of ll_bottom_bar.
     */
    public NavView cardBottomBar1;
    public NavView cardBottomBar2;
    private CommonNavBar navBar;
    private TextView catonTv;

    /**
     * Preset editor popup, created lazily in initLocationPopup; locationName and locationPhoto
     * stay null until then, and onUploadImage checks locationPhoto for that reason.
     */
    private PopupWindow locationPopup;
    private EditText locationName;
    private ImageView locationPhoto;
    /**
     * Path of the uploaded preset picture set by onUploadImage and sent with a new preset by
     * savePreset.
     */
    private String locationPic;
    public MusicListDialog musicController;
    /**
     * Feeding amount picker, created only for pet feeders; every caller checks it for null.
     */
    private NumberPickerDialog feedDialog;

    //presenter
    private DeviceInfoPresenter devicePresenter;
    /**
     * Dryer controller created only for the CHM series and unregistered from BaseContext in
     * onDestroy.
     */
    private DryerPresenter chController;

    /**
     * Lets fail() re-run queryCameraStatus only on the first link failure after each onResume, so
     * repeated failures do not keep restarting the password and playback flow.
     */
    private boolean errorHandled = false;

    // data
    public CameraInfo camera;
    /**
     * Set by onPause and cleared by restartPlayback; success, fail and onDateReturn return early
     * while it is set so a stream is not started on a screen the user has left.
     */
    private boolean paused;
    /**
     * 0 selects the plain player layout; 1 to 3 select card layouts with matching title images and
     * icon sets. initParams derives it from the scene id and forces 0 for shared devices.
     */
    private int styleIndex = 1;
    /**
     * Created once in playLiveStream with playerHandler, whose message 101010 carries the speed
     * text to the player; it is stopped in retryPlay, onPause and onDestroy.
     */
    public CountdownTimer netSpeedTimer;//播放器计时器

    @Override
    public void onLoading() {

    }

    /**
     * Type 1 marks the record toggle as on; types 0 and 2 clear it on every bar that can hold it
     * and show the error text. Any other type changes nothing.
     */
    @Override
    public void onRecordStatus(int type, String error) {
        if (1 == type) {
            navCtrlBar.setCheck(1, true);
        } else if (0 == type || 2 == type) {
            if (DeviceType.V3 == camera.getDeviceType()) {
                cardBottomBar1.setCheck(1, false);
            }
            navCtrlBar.setCheck(1, false);
            bottomBar.setCheck(1, false);
            ToastUtils.show(error);
        }

    }

    /**
     * Clickable span that forwards the click to the given listener; updateDrawState sets only the
     * text colour and does not call the superclass, so the link keeps that colour and gets no
     * underline.
     */
    class ActionSpan extends ClickableSpan {
        private final View.OnClickListener mListener;

        public ActionSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.default_TextColor));
        }
    }

    /**
     * Needs camera from initParams and devicePresenter from getLayoutId; it chooses the layout
     * variant, wires the player and looks up every bar that initData later fills in.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void initView() {
        // Only V1P and V3 keep the layout's own background; every other type gets the default
        // window colour.
        if (DeviceType.V1P != camera.getDeviceType() && DeviceType.V3 != camera.getDeviceType()) {
            viewHelper.setBackgroundColor(R.id.root_view, getColor(R.color.default_WindowsBgColor));
        }
        initNavBar();
        // Style 0 shows the plain player container; other styles show the card container and a
        // title image, with 1, 2 and 3 picking cam_bg1, cam_bg2 and cam_bg3 and any other value a
        // transparent colour.
        if (0 == styleIndex) {
            viewHelper.setVisible(R.id.iv_title_image, false);
            viewHelper.setVisible(R.id.vs_video_player, true);
        } else {
            setStatusBarColor(R.color.transparent);
            viewHelper.setImageResource(R.id.iv_title_image, 1 == styleIndex ? R.drawable.cam_bg1 : 2 == styleIndex ? R.drawable.cam_bg2 : 3 == styleIndex ? R.drawable.cam_bg3 : R.color.transparent);
            viewHelper.setVisible(R.id.vs_video_player_card, true);
        }

        // Looked up only after the container for the current style has been made visible above.
        videoPlayer = (VideoPlayer) viewHelper.getView(R.id.DeviceInfo_VideoPlayer);
        videoPlayer.setVideoPlayerListener(this);
        // Touch and pan gestures on the player are handled by the presenter.
        videoPlayer.setTouchListener(devicePresenter);
        videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);

        popupMenu = devicePresenter.createQualityPopup();
        videoPlayer.setPopupWindow(popupMenu);

        catonTv = (TextView) viewHelper.getView(R.id.catonTv);

        // In card styles the stutter label is moved 18dp in from the start and bottom edges.
        if (0 != styleIndex) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) catonTv.getLayoutParams();
            layoutParams.setMarginStart(ScreenUtils.dpToPx(this, 18.0F));
            layoutParams.bottomMargin = ScreenUtils.dpToPx(this, 18.0F);
        }
        navCtrlBar = (NavView) viewHelper.getView(R.id.device_info_nv_ctrl_bar);
        if (0 == styleIndex) {
            navCtrlBar.showBotLine(true);
        }
        bottomBar = (NavView) viewHelper.getView(R.id.ll_bottom_bar);
        bottomBar.showTopLine(true);
        bottomBar.setOnCheckedChangeListener(this);
        bottomBarMore = (NavView) viewHelper.getView(R.id.ll_bottom_bar_more);
        bottomBarMore.showTopLine(true);
        // Positions here are 0 light, 1 inside lock, 2 message, 3 gateway and 4 collapse;
        // onBottomMoreClick handles them by the same numbering.
        bottomBarMore.setOnCheckedChangeListener((position, type) -> onBottomMoreClick(position, type));
        bottomBarMore.setImage(0, R.drawable.selector_bottom_nav_light);
        bottomBarMore.setImage(1, R.drawable.selector_bottom_nav_antilock);
        bottomBarMore.setImage(2, R.drawable.scelect_con_mesh);
        bottomBarMore.setImage(3, R.drawable.scelect_con_gateway);
        bottomBarMore.setImage(4, R.drawable.selector_bottom_nav_back);
        bottomBarMore.setText(0, getString(R.string.lock_light));
        bottomBarMore.setText(1, getString(R.string.lock_in));
        bottomBarMore.setText(2, getString(R.string.le_msg));
        bottomBarMore.setText(3, getString(R.string.bind_gateway));
        bottomBarMore.setText(4, getString(R.string.pack_up));
        // Message is shown only for smart locks the user owns, gateway only for lock types with a
        // gateway, and inside lock only for F5P locks.
        bottomBarMore.setVisib(2, DeviceType.isSmartLock(camera.getDeviceType()) && !camera.getIsShare());
        bottomBarMore.setVisib(3, DeviceType.lockHasGateway(camera.getDeviceType()));
        bottomBarMore.setVisib(1, DeviceType.isF5PLock(camera.getDeviceType()));
        bottomBarMore.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color, null));
        bottomBarMore.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color, null));
        cardBottomBar1 = (NavView) viewHelper.getView(R.id.ll_card_bottom_bar1);
        cardBottomBar1.showTopLine(false);
        cardBottomBar1.setOnCheckedChangeListener((position, type) -> onCardBar1Click(position, type));
        cardBottomBar2 = (NavView) viewHelper.getView(R.id.ll_card_bottom_bar2);
        cardBottomBar2.showTopLine(false);
        cardBottomBar2.setOnCheckedChangeListener((position, type) -> onCardBar2Click(position, type));
    }

    /**
     * Styles 1 and 2 use white icons over their title images, while styles 0 and 3 use black ones;
     * an empty device name falls back to the generic play title.
     */
    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        if (0 != styleIndex && 3 != styleIndex) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back_white, R.drawable.selector_setting_opera_white, !TextUtils.isEmpty(camera.getCameraName()) ? camera.getCameraName() : getString(R.string.device_play));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, !TextUtils.isEmpty(camera.getCameraName()) ? camera.getCameraName() : getString(R.string.device_play));
        }
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    /**
     * Left button leaves the page. The right button lets a shared device (share "1") be deleted
     * after confirmation, while an owner's device opens lock or camera settings with request 100,
     * after stopping talk, and onActivityResult picks up the edited camera.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition clickType) {
        if (clickType == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            exitPage();
        } else if (clickType == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) return; //控制点击速度
            if ("1".equals(camera.getShare())) {
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_text), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, position -> onDeleteShareConfirmed(position));
            } else {
                devicePresenter.stopTalk();
                Intent intent;
                if (DeviceType.isDoorLock(camera.getDeviceType())) {
                    intent = new Intent(this, LockSettingsActivity.class);
                } else {
                    intent = new Intent(this, CameraSettingsActivity.class);
                }
                intent.putExtra("intent_bean", camera);
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Builds the control bars from the device type in three main families: locks and doorbells
     * (I9MAX or I10M series), pet feeders, A5 or G3 cameras, CHM dryers, and all other cameras; it
     * then sets sleep state, title style and player data.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void initData() {

        // The activity is finished when no camera arrived through the intent or the share data.
        if (null == camera) {
            Logger.warn("DeviceInfoActivity", "camera is null");
            finish();
        }

        devicePresenter.initIntercom(camera, styleIndex);

        // Cloud-controllable types get the bottom control panel, G3 types other than G400 get it
        // in its other mode, and the rest get the talk panel, with the second flag true for I9MAX
        // and G400, and the talk button routed to onClick.
        if (DeviceType.hasCloudCtrl(camera.getDeviceType())) {
            devicePresenter.updateBottomControls(true, camera.getDeviceType());
        } else if (DeviceType.isG3Series(camera.getDeviceType()) && !DeviceType.isG400Series(camera.getDeviceType())) {
            devicePresenter.updateBottomControls(false, camera.getDeviceType());
        } else {
            devicePresenter.updateTalkControls(true, DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isG400Series(camera.getDeviceType()));
            viewHelper.setOnClickListener(R.id.iv_talk, this);
        }

        // The V3 card area and the standard bottom bar are mutually exclusive: exactly one is
        // visible for any device type.
        viewHelper.setVisible(R.id.bottom_card_view, DeviceType.V3 == camera.getDeviceType());
        viewHelper.setVisible(R.id.ll_bottom_bar, DeviceType.V3 != camera.getDeviceType());

        // Lock and doorbell branch. The top bar becomes a status strip: 0 online state, 1 power or
        // lock state, 2 power, 3 Wi-Fi or battery, 4 Wi-Fi, and some slots are hidden or
        // relabelled below per model.
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            bottomBar.setCheck(1, false);
            if (DeviceType.isI9MAXH(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                navCtrlBar.setVisib(1, false);
            }
            if (DeviceType.isDoorbell(camera.getDeviceType())) {
                bottomBar.setVisib(4, false);
            }
            navCtrlBar.setVisib(4, false);
            navCtrlBar.setImage(0, R.drawable.cam_icon_online_n);
            navCtrlBar.setImage(1, R.drawable.device_icon_power100);
            navCtrlBar.setImage(2, R.drawable.device_icon_power100);
            navCtrlBar.setImage(3, R.drawable.device_icon_wifi1);
            navCtrlBar.setText(0, getString(R.string.online));
            navCtrlBar.setText(1, getString(R.string.door_lock_power, "100"));
            // The Wi-Fi icon goes in slot 4 for S50 or F5 models and slot 3 for the others; the
            // strength string comes from ProjectContext.security.
            devicePresenter.updateWifiIcon(DeviceType.isS50OrF5Series(camera.getDeviceType()) ? 4 : 3, ProjectContext.security.getString("wifi_strength"));
            // S50 and F5 models use slot 1 for the anti-lock state, 3 for battery and 4 for Wi-Fi;
            // V1P then hides slots 0 to 2 and V3 hides only the online slot.
            if (DeviceType.isS50OrF5Series(camera.getDeviceType())) {
                navCtrlBar.setVisib(1, true);
                navCtrlBar.setVisib(4, true);
                navCtrlBar.setImage(1, R.drawable.lock_icon_antilock);
                navCtrlBar.setText(1, getString(R.string.close_lock));
                navCtrlBar.setImage(3, R.drawable.device_icon_power100);
                // Slot 3 label is second_power for V3, F5_power for V1P and dry_battery for the
                // rest, each formatted with 100 until real data arrives.
                navCtrlBar.setText(3, getString(DeviceType.V3 == camera.getDeviceType() ? R.string.second_power : DeviceType.V1P == camera.getDeviceType() ? R.string.F5_power : R.string.dry_battery, "100"));
                navCtrlBar.setImage(4, R.drawable.device_icon_wifi1);
                navCtrlBar.setText(4, getString(R.string.wifi));
                if (DeviceType.V1P == camera.getDeviceType()) {
                    navCtrlBar.setVisib(0, false);
                    navCtrlBar.setVisib(1, false);
                    navCtrlBar.setVisib(2, false);
                } else if (DeviceType.V3 == camera.getDeviceType()) {
                    navCtrlBar.setVisib(0, false);
                }
            } else if (DeviceType.hasLockStatus(camera.getDeviceType())) {
                navCtrlBar.setVisib(1, true);
                navCtrlBar.setVisib(4, true);
                navCtrlBar.setImage(1, R.drawable.lock_icon_antilock);
                navCtrlBar.setText(1, getString(R.string.close_lock));
                navCtrlBar.setImage(2, R.drawable.lock_icon_unrecharge);
                navCtrlBar.setText(2, getString(R.string.no_charge_power));
                navCtrlBar.setImage(3, R.drawable.lock_icon_powerb10);
                navCtrlBar.setText(3, getString(R.string.reserve_power, "100"));
                navCtrlBar.setImage(4, R.drawable.cam_icon_wifi_low);
                navCtrlBar.setText(4, getString(R.string.wifi_strength));
            } else {
                navCtrlBar.setText(3, getString(R.string.wifi_strength));
            }

            // Power values are cached under keys made of the camera id plus a suffix, so camera
            // "abc" reads "abcelectricity_value", "abclock_elec_dry" or "abclock_elec_value". V1P
            // shows only the dry-battery slot.
            if (DeviceType.isS50OrF5Series(camera.getDeviceType())) {
                if (DeviceType.V1P != camera.getDeviceType()) {
                    devicePresenter.updatePowerText(2, ProjectContext.security.getString(camera.getCameraId() + "electricity_value"), DeviceType.V3 == camera.getDeviceType() ? R.string.main_power : R.string.lithium_battery);
                }
                devicePresenter.updateBatteryInfo(3, ProjectContext.security.getString(camera.getCameraId() + "lock_elec_dry"));
            } else if (DeviceType.D6 == camera.getDeviceType()) {
                devicePresenter.updatePowerText(3, ProjectContext.security.getString(camera.getCameraId() + "lock_elec_value"), R.string.reserve_power);
            } else {
                devicePresenter.updatePowerText(1, ProjectContext.security.getString(camera.getCameraId() + "lock_elec_value"), R.string.door_lock_power);
                // If no electricity value has been stored for this camera, the battery slot starts
                // at "100".
                devicePresenter.updateBatteryInfo(2, null != ProjectContext.security.getString(camera.getCameraId() + "electricity_value") ? ProjectContext.security.getString(camera.getCameraId() + "electricity_value") : "100");
            }
            // Lock bottom bar: 0 screenshot, 1 record, 2 temporary password, 3 lock record and 4
            // light; onItemCheckChanged uses the same numbering. Doorbells swap slot 2 to a photo
            // and slot 3 to doorbell records.
            bottomBar.setImage(0, R.drawable.selector_bottom_nav_screen_shot);
            bottomBar.setImage(1, R.drawable.selector_bottom_nav_audition);
            bottomBar.setImage(2, R.drawable.selector_bottom_nav_password);
            bottomBar.setImage(3, R.drawable.selector_bottom_nav_record);
            bottomBar.setImage(4, R.drawable.selector_bottom_nav_light);
            bottomBar.setText(0, getString(R.string.video_file));
            bottomBar.setText(1, getString(R.string.video_record_ing));
            bottomBar.setText(2, getString(R.string.temporary_password));
            if (DeviceType.isDoorbell(camera.getDeviceType())) {
                bottomBar.setImage(2, R.drawable.selector_nav_photo);
                bottomBar.setText(2, getString(R.string.camera_photo));
                bottomBar.setText(3, getString(R.string.door_bell_record));
            } else {
                bottomBar.setText(3, getString(R.string.door_lock_record));
            }
            // Online value "1" is shown as online, "2" as sleeping and any other value as offline.
            navCtrlBar.setImage(0, "1".equals(camera.getOnline()) ? R.drawable.cam_icon_online_h : "2".equals(camera.getOnline()) ? R.drawable.cam_icon_online_d : R.drawable.cam_icon_online_n);
            navCtrlBar.setText(0, "1".equals(camera.getOnline()) ? getString(R.string.online) : "2".equals(camera.getOnline()) ? getString(R.string.device_sleep) : getString(R.string.offline));
            bottomBar.setText(4, getString(R.string.lock_light));
            // For these models slot 4 becomes "more", which onItemCheckChanged turns into the
            // bottomBarMore swap; V1P instead moves remote unlock to slot 2 and the light to slot
            // 3 and hides slot 4.
            if (DeviceType.isS50OrF5Series(camera.getDeviceType()) || DeviceType.hasMoreOpera(camera.getDeviceType())) {
                bottomBar.setImage(4, R.drawable.selector_bottom_nav_more);
                bottomBar.setText(4, getString(R.string.icon_more));
                if (DeviceType.V1P == camera.getDeviceType()) {
                    bottomBar.setText(2, getString(R.string.remote_unlock));
                    bottomBar.setImage(2, R.drawable.select_lock_icon_open);
                    bottomBar.setText(3, getString(R.string.lock_light));
                    bottomBar.setImage(3, R.drawable.selector_bottom_nav_light);
                    bottomBar.setVisib(4, false);
                    bottomBar.textStateColor(getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color_3));
                }
            }

            bottomBar.textStateColor(getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color_3));
            // Shared V3 devices hide the last two items of the second card bar.
            if (DeviceType.V3 == camera.getDeviceType() && camera.getIsShare()) {
                cardBottomBar2.setInVisib(2, true);
                cardBottomBar2.setInVisib(3, true);
            }
            // needRefresh is set so the first startPlayWithPassword for a lock updates the
            // existing link rather than starting a new one.
            videoPlayer.setloadViewVis(true);
            needRefresh = true;
        } else {
            // Non-lock branch. The pet feeder set-up loads feeding info, shows the feeding panel
            // and builds a picker sized to the screen width minus 28dp and half the screen height.
            if (DeviceType.isPetFeed(camera.getDeviceType())) {
                devicePresenter.initFeed();
                devicePresenter.queryFeedingInfo(camera.getCameraId());
                devicePresenter.updateEatControls(true);
                feedDialog = new NumberPickerDialog(this);
                feedDialog.setSize(ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 28.0F), (int) (ScreenUtils.getScreenHeight(this) * 0.5));
                feedDialog.setListener(this);

                // Feeder top bar: 0 screenshot, 1 video, 2 feed, 3 news and 4 playback, dispatched
                // through onBottomNavClick where 2 opens the picker, 3 the event messages and 4
                // the recordings.
                navCtrlBar.setOnCheckedChangeListener((position, type) -> onBottomNavClick(position, type));
                navCtrlBar.isShowText(false);
                navCtrlBar.setImage(0, R.drawable.selector_nav_screenshot);
                navCtrlBar.setImage(1, R.drawable.selector_nav_video);
                navCtrlBar.setImage(2, R.drawable.selector_nav_feed);
                navCtrlBar.setImage(3, R.drawable.selector_nav_news);
                navCtrlBar.setImage(4, R.drawable.selector_nav_palyback);

                bottomBar.setImage(0, R.drawable.selector_nav_status);
                bottomBar.setImage(1, R.drawable.selector_nav_talk);
                bottomBar.setImage(2, R.drawable.selector_nav_photo);
                bottomBar.setImage(3, R.drawable.selector_nav_record);
                bottomBar.setImage(4, R.drawable.selector_nav_plan);

                bottomBar.setText(0, getString(R.string.status));
                bottomBar.setText(1, getString(R.string.device_talk));
                bottomBar.setText(2, getString(R.string.camera_photo));
                bottomBar.setText(3, getString(R.string.pet_feed_record));
                bottomBar.setText(4, getString(R.string.alarm_plan));

                bottomBar.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(3, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            } else if (DeviceType.isA5Series(camera.getDeviceType()) || DeviceType.isG3Series(camera.getDeviceType())) {
                navCtrlBar.setOnCheckedChangeListener((position, type) -> onBottomNavClick(position, type));
                navCtrlBar.setVisib(4, false);
                navCtrlBar.isShowText(false);

                // Each styled icon follows the same rule: style 1, 2 or 3 picks the drawable with
                // that suffix and style 0 the unsuffixed one.
                navCtrlBar.setImage(0, 1 == styleIndex ? R.drawable.selector_nav_screenshot_1 : 2 == styleIndex ? R.drawable.selector_nav_screenshot_2 : 3 == styleIndex ? R.drawable.selector_nav_screenshot_3 : R.drawable.selector_nav_screenshot);
                navCtrlBar.setImage(1, 1 == styleIndex ? R.drawable.selector_nav_video_1 : 2 == styleIndex ? R.drawable.selector_nav_video_2 : 3 == styleIndex ? R.drawable.selector_nav_video_3 : R.drawable.selector_nav_video);
                navCtrlBar.setImage(2, 1 == styleIndex ? R.drawable.selector_nav_news_1 : 2 == styleIndex ? R.drawable.selector_nav_news_2 : 3 == styleIndex ? R.drawable.selector_nav_news_3 : R.drawable.selector_nav_news);
                navCtrlBar.setImage(3, 1 == styleIndex ? R.drawable.selector_nav_palyback_1 : 2 == styleIndex ? R.drawable.selector_nav_palyback_2 : 3 == styleIndex ? R.drawable.selector_nav_palyback_3 : R.drawable.selector_nav_palyback);

                bottomBar.setVisib(3, false);
                bottomBar.setVisib(4, false);
                bottomBar.setVisib(2, false);
                bottomBar.setVisib(0, !DeviceType.isG3Series(camera.getDeviceType()));
                bottomBar.setImage(0, 1 == styleIndex ? R.drawable.selector_nav_talk_1 : 2 == styleIndex ? R.drawable.selector_nav_talk_2 : 3 == styleIndex ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
                bottomBar.setImage(1, 1 == styleIndex ? R.drawable.selector_nav_photo_1 : 2 == styleIndex ? R.drawable.selector_nav_photo_2 : 3 == styleIndex ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
                // G7 and G400 add a warm-light toggle at slot 2 and query its current state so the
                // toggle can reflect it.
                if (DeviceType.G7 == camera.getDeviceType() || DeviceType.isG400Series(camera.getDeviceType())) {
                    devicePresenter.queryLightState(camera.getCameraId());
                    bottomBar.setVisib(2, true);
                    bottomBar.setImage(2, 1 == styleIndex ? R.drawable.selector_nav_warm_light1 : 2 == styleIndex ? R.drawable.selector_nav_warm_light2 : 3 == styleIndex ? R.drawable.selector_nav_warm_light3 : R.drawable.selector_nav_warm_light);
                    bottomBar.setText(2, getString(R.string.warm_light));
                    bottomBar.setTextStateColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                }

                bottomBar.setText(0, getString(R.string.device_talk));
                bottomBar.setText(1, getString(R.string.camera_photo));

                // R2S1 remaps the bar to 0 cloud control (visible only for cloud-capable types), 1
                // talk and 2 photo. TMC1 puts temperature at slot 2, moves playback to top slot 2
                // and hides top slot 3.
                if (DeviceType.isR2S1Series(camera.getDeviceType())) {
                    bottomBar.setVisib(0, DeviceType.hasCloudCtrl(camera.getDeviceType()));
                    bottomBar.setVisib(2, true);
                    bottomBar.setImage(0, 1 == styleIndex ? R.drawable.selector_nav_cloud_1 : 2 == styleIndex ? R.drawable.selector_nav_cloud_2 : 3 == styleIndex ? R.drawable.selector_nav_cloud_3 : R.drawable.selector_nav_cloud);
                    bottomBar.setImage(1, 1 == styleIndex ? R.drawable.selector_nav_talk_1 : 2 == styleIndex ? R.drawable.selector_nav_talk_2 : 3 == styleIndex ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
                    bottomBar.setImage(2, 1 == styleIndex ? R.drawable.selector_nav_photo_1 : 2 == styleIndex ? R.drawable.selector_nav_photo_2 : 3 == styleIndex ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
                    bottomBar.setText(0, getString(R.string.camera_device));
                    bottomBar.setText(1, getString(R.string.device_talk));
                    bottomBar.setText(2, getString(R.string.camera_photo));
                } else if (DeviceType.TMC1 == camera.getDeviceType()) {
                    bottomBar.setVisib(2, true);
                    bottomBar.setImage(2, R.drawable.select__cam_tem);
                    bottomBar.setText(2, getString(R.string.camera_detection_tempera));
                    navCtrlBar.setImage(2, 1 == styleIndex ? R.drawable.selector_nav_palyback_1 : 2 == styleIndex ? R.drawable.selector_nav_palyback_2 : 3 == styleIndex ? R.drawable.selector_nav_palyback_3 : R.drawable.selector_nav_palyback);
                    navCtrlBar.setVisib(3, false);
                }
                bottomBar.setCheck(0, true);

                // Only the first top item gets a styled text colour: style 1 uses colour set 1,
                // styles 2 and 3 share set 2 and style 0 the default.
                navCtrlBar.setTextStateColor(0, getResources().getColorStateList(1 == styleIndex ? R.drawable.selector_bottom_nav_text_color_1 : 2 == styleIndex || 3 == styleIndex ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
            } else if (DeviceType.isCHMSeries(camera.getDeviceType())) {
                devicePresenter.updateChStatusControls(true, camera.getDeviceType());
                chController = new DryerPresenter(this, camera);
                chController.setNavView((NavView) viewHelper.getView(R.id.ch_status_ctrl_bar));
                if (DeviceType.CH2M == camera.getDeviceType()) {
                    chController.setCountDownView((CountDownView) viewHelper.getView(R.id.count_down_view));
                    chController.queryCountdownTask(camera.getCameraId());
                }
                chController.queryLightSwitch(camera.getCameraId());
                navCtrlBar.setOnCheckedChangeListener((position, type) -> onBottomNavClick(position, type));
                navCtrlBar.setVisib(4, false);
                navCtrlBar.isShowText(false);
                navCtrlBar.setImage(0, R.drawable.selector_nav_screenshot);
                navCtrlBar.setImage(1, R.drawable.selector_nav_video);
                navCtrlBar.setImage(2, R.drawable.selector_nav_news);
                navCtrlBar.setImage(3, R.drawable.selector_nav_palyback);
                bottomBar.setVisib(3, false);
                bottomBar.setVisib(4, false);
                bottomBar.setVisib(2, false);
                bottomBar.setImage(0, R.drawable.selector_bottom_nav_dryer);
                bottomBar.setImage(1, R.drawable.selector_bottom_nav_camera);
                bottomBar.setText(0, getString(R.string.device_layer));
                bottomBar.setText(1, getString(R.string.device_camera));
                bottomBar.setCheck(0, true);
                bottomBar.setCheck(1, false);
                bottomBar.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            } else {
                navCtrlBar.setOnCheckedChangeListener((position, type) -> onBottomNavClick(position, type));
                navCtrlBar.setVisib(4, false);
                navCtrlBar.setImage(0, 1 == styleIndex ? R.drawable.selector_nav_screenshot_1 : 2 == styleIndex ? R.drawable.selector_nav_screenshot_2 : 3 == styleIndex ? R.drawable.selector_nav_screenshot_3 : R.drawable.selector_nav_screenshot);
                navCtrlBar.setImage(1, 1 == styleIndex ? R.drawable.selector_nav_video_1 : 2 == styleIndex ? R.drawable.selector_nav_video_2 : 3 == styleIndex ? R.drawable.selector_nav_video_3 : R.drawable.selector_nav_video);
                navCtrlBar.setImage(2, 1 == styleIndex ? R.drawable.selector_nav_news_1 : 2 == styleIndex ? R.drawable.selector_nav_news_2 : 3 == styleIndex ? R.drawable.selector_nav_news_3 : R.drawable.selector_nav_news);
                navCtrlBar.setImage(3, 1 == styleIndex ? R.drawable.selector_nav_palyback_1 : 2 == styleIndex ? R.drawable.selector_nav_palyback_2 : 3 == styleIndex ? R.drawable.selector_nav_palyback_3 : R.drawable.selector_nav_palyback);
                if (0 == styleIndex) {
                    navCtrlBar.isShowText(false);
                } else {
                    navCtrlBar.setText(0, getString(R.string.video_file));
                    navCtrlBar.setText(1, getString(R.string.recording_name));
                    navCtrlBar.setText(2, getString(R.string.main_nav_message));
                    navCtrlBar.setText(3, getString(R.string.video_record));
                    navCtrlBar.setTextStateColor(0, getResources().getColorStateList(1 == styleIndex ? R.drawable.selector_bottom_nav_text_color_1 : 2 == styleIndex || 3 == styleIndex ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
                    navCtrlBar.setTextStateColor(1, getResources().getColorStateList(1 == styleIndex ? R.drawable.selector_bottom_nav_text_color_1 : 2 == styleIndex || 3 == styleIndex ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
                    navCtrlBar.setTextStateColor(2, getResources().getColorStateList(1 == styleIndex ? R.drawable.selector_bottom_nav_text_color_1 : 2 == styleIndex || 3 == styleIndex ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
                    navCtrlBar.setTextStateColor(3, getResources().getColorStateList(1 == styleIndex ? R.drawable.selector_bottom_nav_text_color_1 : 2 == styleIndex || 3 == styleIndex ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
                }
                bottomBar.setImage(0, 1 == styleIndex ? R.drawable.selector_nav_cloud_1 : 2 == styleIndex ? R.drawable.selector_nav_cloud_2 : 3 == styleIndex ? R.drawable.selector_nav_cloud_3 : R.drawable.selector_nav_cloud);
                bottomBar.setImage(1, 1 == styleIndex ? R.drawable.selector_nav_talk_1 : 2 == styleIndex ? R.drawable.selector_nav_talk_2 : 3 == styleIndex ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
                bottomBar.setImage(2, 1 == styleIndex ? R.drawable.selector_nav_photo_1 : 2 == styleIndex ? R.drawable.selector_nav_photo_2 : 3 == styleIndex ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
                bottomBar.setImage(3, 1 == styleIndex ? R.drawable.selector_nav_music_1 : 2 == styleIndex ? R.drawable.selector_nav_music_2 : 3 == styleIndex ? R.drawable.selector_nav_music_3 : R.drawable.selector_nav_music);
                bottomBar.setImage(4, 1 == styleIndex ? R.drawable.selector_nav_position_1 : 2 == styleIndex ? R.drawable.selector_nav_position_2 : 3 == styleIndex ? R.drawable.selector_nav_position_3 : R.drawable.selector_nav_position);
                bottomBar.setText(0, getString(R.string.camera_device));

                bottomBar.setText(1, getString(R.string.device_talk));
                bottomBar.setText(2, getString(R.string.camera_photo));
                bottomBar.setText(3, getString(R.string.device_music));
                bottomBar.setText(4, getString(R.string.device_location));

                bottomBar.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(3, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomBar.setTextStateColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            }
        }

        // Only QT2, Q, A5, G3 and CHM types have the open or sleep state; others are set closed
        // for the player. When the camera carries no value it is queried, and otherwise "1" means
        // open. A non-numeric value would make Integer.valueOf throw.
        if (!(DeviceType.isQT2(camera.getDeviceType()) || DeviceType.isQSeries(camera.getDeviceType()) || DeviceType.isA5Series(camera.getDeviceType()) || DeviceType.isG3Series(camera.getDeviceType()) || DeviceType.isCHMSeries(camera.getDeviceType()))) {
            videoPlayer.isOpen(false);
        } else {
            if (StringUtils.isEmpty(camera.getIsOpen())) {
                devicePresenter.querySleepAndQuality();
            } else {
                videoPlayer.isOpen(1 == Integer.valueOf(camera.getIsOpen()));
            }
        }

        // Styles 0 and 3 use a dark title and hide the settings icon (resource 0) for shared
        // devices; other styles only turn the title white, and styles 1 to 3 make the nav bar
        // transparent over the title image.
        if (0 == styleIndex || 3 == styleIndex) {
            navBar.setTitle(!TextUtils.isEmpty(camera.getCameraName()) ? camera.getCameraName() : getString(R.string.device_play));
            navBar.setRightFirst("1".equals(camera.getShare()) ? 0 : R.drawable.selector_setting_opera_black);
        } else {
            navBar.setTitleColor(R.color.color_white);
        }
        if (1 == styleIndex || 2 == styleIndex || 3 == styleIndex) {
            navBar.setBG(R.color.transparent);
        }

        videoPlayer.setCamera(camera);
        videoPlayer.setCameraType(camera.getTypeId());
        videoPlayer.setMuteStatus(muted);
        videoPlayer.setDeviceName(camera.getCameraName());
        videoPlayer.setBgImage(camera.getCameraImg());

        // Online "0" shows the offline help message at once instead of loading; shared and owned
        // devices differ only in the second argument passed to the error layout.
        if ("0".equals(camera.getOnline())) {
            if (camera.getIsShare()) {
                videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), null);
            } else {
                videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
            }

        } else {
            videoPlayer.setloadViewVis(true);
        }

        passwordStore = new DevicePwdDao(BaseContext.instance);

        // Shared devices get a delete icon; permission 0 hides navigation items and any other
        // permission hides control items. The permission string must be numeric for
        // Integer.valueOf.
        if ("1".equals(camera.getShare())) {
            navBar.setRightFirst(R.drawable.big_list_icon_delete_n);
            if (Integer.valueOf(camera.getPermission()) == 0) {
                devicePresenter.updateNavVisibility(camera.getDeviceType());
            } else {
                devicePresenter.updateControlVisibility(camera.getDeviceType());
            }
        } else {
            // The r1s_tips flag is set on the first visit to an owned R2S1 device and left as is
            // afterwards.
            if (DeviceType.isR2S1Series(camera.getDeviceType())) {
                if (!ProjectContext.security.getBoolean("r1s_tips"))
                    ProjectContext.security.putBoolean("r1s_tips", true);
            }
        }
    }

    /**
     * Reads the mute flag stored on the camera object, which onMuteChange keeps in step with the
     * muted field.
     */
    public boolean isMute() {
        return camera.getIsMute();
    }

    /**
     * Skipped for offline ("0") devices. The stored password record for the device is read on the
     * calling thread and handed to playerHandler as message 1, where the password is chosen and
     * playback restarted.
     */
    public void queryCameraStatus() {
        if (!"0".equals(camera.getOnline())) {
            final Map<String, Object> result = passwordStore.getByDeviceId(camera.getCameraId());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * The background thread is quit before the link update is posted to it, so only this new
     * request runs there.
     */
    public void connectVideo() {
        BackgroundThread.quitThread();
        BackgroundThread.post(() -> {
            startVideoStream();
        });
    }

    /**
     * This activity is the ResultCallback, so the outcome arrives in success or fail.
     */
    private void startVideoStream() {
        LinkController.getInstance().updateLinkWithCallback(camera.getCameraId(), this);
    }

    /**
     * Handles the callPreset reply: the loading indicator is cleared and the result code's message
     * is shown as a toast.
     */
    private void onPresetCallResponse(ApiResponse result) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(result, this::onControlResult);
    }

    /**
     * Success and failure both show the code's message; failures are also logged.
     */
    private void onControlResult(FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            showToast(code.getMessage());
        } else {
            showToast(code.getMessage());
            Logger.error(code.getMessage());
        }
    }

    /**
     * Shared devices cannot be panned. Direction -1 means the finger was released and sends a
     * stop; any other value is sent as a direction with a second argument of 0.
     */
    @Override
    public void onFlingCtrl(int directionPress) {
        if(camera.getIsShare()){
            return;
        }
        if (-1 == directionPress) {
            devicePresenter.sendCtrlStop();
        } else {
            devicePresenter.sendDirection(directionPress, 0);
        }
    }

    /**
     * Called once the player has accepted the password; the value is stored on the background
     * thread. An existing record has a column updated to "0", firstColumn for shared devices and
     * changePwdColumn for owned ones; otherwise a new record is saved.
     */
    @Override
    public void onDevicePwdChecked() {
        if (isFinishing()) return;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                if (passwordStore.exists(camera.getCameraId())) {
                    //更新
                    Logger.info("更新密码；；；" + passwordStore.updateDeviceField(camera.getCameraId(), devicePwd, "1".equals(camera.getShare()) ? passwordStore.firstColumn : passwordStore.changePwdColumn, "0"));
                } else {
                    //新增
                    String stationId = "";
                    // Only RA2 devices store a station id with the password; other types store an
                    // empty string.
                    if ("RA2".equals(camera.getTypeId())) {
                        stationId = camera.getStationId();
                    }
                    passwordStore.saveDevice(stationId, camera.getCameraId(), devicePwd, 0);
                }
            }
        });
    }

    /**
     * Switches the save button into edit mode for this preset; preset_id must be stored as an
     * Integer or the cast fails. The popup fields exist here because the preset list and its popup
     * are created together in onItemCheckChanged.
     */
    @Override
    public void onEdit(Map<String, Object> item, int position) {
        presetEditing = true;
        editPresetId = (Integer) item.get("preset_id");
        locationName.setText((String) item.get("name"));
        ImageLoader.loadImage(locationPhoto, (String) item.get("pic"));
        showLocationPopup();
    }

    /**
     * Created on the activity's thread, so messages sent from queryCameraStatus and from the speed
     * timer are handled there. Message 1 carries the stored password record and 101010 a formatted
     * network speed.
     */
    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final Map<String, Object> result = (Map) msg.obj;
                    // Shared devices always play with the stored password, or a fixed fallback
                    // when the stored one is empty, and never show the password dialog.
                    if ("1".equals(camera.getShare())) {
                        devicePwd = !"".equals(MapUtils.getString(result, "devicePwd")) ? MapUtils.getString(result, "devicePwd") : "123456";
                        videoPlayer.setDevicePwd(devicePwd);
                        startPlayWithPassword();
                    } else {
                        // An owned device whose record has isChangePwd "1" must get a password
                        // from the user before playing; the dialog is opened as not closable.
                        if (null != result && "1".equals(MapUtils.getString(result, "isChangePwd"))) {
                            showPasswordDialog(false);
                        } else {
                            devicePwd = !"".equals(MapUtils.getString(result, "devicePwd")) ? MapUtils.getString(result, "devicePwd") : "123456";
                            videoPlayer.setDevicePwd(devicePwd);
                            startPlayWithPassword();
                        }
                    }
                    break;
                case 101010:
                    String mNetworkSpeed = (String) msg.obj;
                    videoPlayer.setNetSpeed(mNetworkSpeed);
            }
        }
    };

    /**
     * Opens the password entry dialog; isClose is true when the device itself rejected the
     * password (error 12306) and false when the stored record asks for a new one.
     */
    public void showPasswordDialog(boolean isClose) {
        new AddDeviceDialog(this, 2, isClose, (dialog, pwd) -> {
            onPasswordConfirmed(dialog, pwd);
        });
    }

    /**
     * An empty entry keeps the dialog open with a toast. A valid entry is used for this playback
     * only; it is written to storage later by onDevicePwdChecked once the player accepts it.
     */
    private void onPasswordConfirmed(Dialog dialog, String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            devicePwd = pwd;
            dialog.dismiss();
            startPlayWithPassword();
        } else {
            showToast(getString(R.string.pwd_null));
        }

    }

    /**
     * Arrives on a link thread. The device id is committed to preferences even while paused;
     * playback itself is started only when not paused, and on the UI thread.
     */
    @Override
    public void success(final StreamSession linkBean) {
        Logger.debug("DeviceInfoActivity", "打洞成功: success linkBean deviceId: " + linkBean.getUid() + " cameraId: " + camera.getCameraId());
        PreferenceStore.getInstance(this).putStringCommit("device_id", camera.getCameraId());
        if (paused) return;
        runOnUiThread(() -> playLiveStream(linkBean));
    }

    @Override
    public void onProgress(PlaybackProgress progress) {
    }

    /**
     * Drops callbacks for a link that belongs to another device, for example one still in flight
     * from a previous screen. The last player argument is true when the camera has no cover image.
     */
    private void playLiveStream(StreamSession session) {
        if (isFinishing()) return;
        if (!session.getUid().equals(camera.getCameraId())) return;

        videoPlayer.playVideoByP2P(devicePresenter.buildVideoParams(camera, session, devicePwd), muted,
                TextUtils.isEmpty(camera.getCameraImg()));
        videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);

        streamPlaying = true;

        // The speed timer is made once with a one-second delay and one-second period and restarted
        // on every successful link.
        if (netSpeedTimer == null) {
            CountdownTimer mCountdownTimer = new CountdownTimer(this, new TimerCallback(), playerHandler);
            mCountdownTimer.setDelay(1000L);
            mCountdownTimer.setPeriod(1000L);
            netSpeedTimer = mCountdownTimer;
        }
        netSpeedTimer.start();
    }

    /**
     * The stored device id is cleared on any failure. Only the first failure since onResume
     * re-queries the password and restarts playback; later ones just update the error display.
     */
    @Override
    public void fail(long errorCode, String id) {
        PreferenceStore.getInstance(this).putStringCommit("device_id", "");
        Logger.log("调取失败,设备ID" + id + "错误码" + errorCode);
        if (!errorHandled) {
            errorHandled = true;
            queryCameraStatus();
        }

        if (paused) return;

        runOnUiThread(() -> onPlayError(id, errorCode));
    }

    /**
     * Error display is skipped when the activity is finishing or the id is for another device, but
     * streamPlaying is cleared in every case. Codes 12297 and 12304 show the no-permission
     * message; other codes show a retry prompt when online or offline help otherwise, and zero the
     * speed.
     */
    private void onPlayError(String id, long errorCode) {
        if (!isFinishing() && !TextUtils.isEmpty(id) && id.equals(camera.getCameraId())) {
            if (errorCode == 12297L || errorCode == 12304L) {
                // 播放失败：无权限
                videoPlayer.showErrorLayout(getString(R.string.no_permission), true);
            } else {
                if (camera.isOnLine()) {
                    videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
                } else {
                    videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
                }
                videoPlayer.setNetSpeed("0kb/s");
            }
        }
        streamPlaying = false;
    }

    /**
     * With diff false the text is the prefix, the quality label and the mode suffix, and only the
     * quality part is clickable and blue; a 10-character prefix with " HD " spans characters 10 to
     * 14. With diff true a plain suggestion to switch networks is shown.
     */
    public void setNetworkHint(String quality, boolean diff) {

        catonTv.setHighlightColor(getResources().getColor(R.color.default_TextColor));
        if (!diff) {
            final String commonString = getString(R.string.Current_network_is_not_good);
            String spannable = commonString + quality + getString(R.string.mode);
            SpannableString spannableString = new SpannableString(spannable);
            spannableString.setSpan(new ActionSpan(view -> onNetworkHintClick(view)), commonString.length(),
                    commonString.length() + quality.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#3974fa")), commonString.length(),
                    commonString.length() + quality.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            catonTv.setText(spannableString);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            catonTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            catonTv.setText(getString(R.string.suggest_switch_networks));
        }
    }

    /**
     * Tapping the quality word in the hint drops the stream to a lower quality.
     */
    private void onNetworkHintClick(View view) {
        resetStream();
    }

    /**
     * Error 8201 marks the next playback as a link update and re-queries the password, 12306 opens
     * a closable password dialog, and other codes are only logged. In every case talk and video
     * stop, a retry prompt appears and the stutter hint is cleared.
     */
    @Override
    public void onVideoError(int error) {
        if (error == 8201) {
            com.galsania.avlib.util.Logger.info("Heartbeat_Error");
            needRefresh = true;
            queryCameraStatus();
        } else if (error == -1) {
            com.galsania.avlib.util.Logger.info("\u5524\u9192\u5df2\u7ecf\u8fc715S");
        } else if (error == 12306) {
            showPasswordDialog(true);
        } else {
            com.galsania.avlib.util.Logger.info("\u5df2\u7ecf\u8fc715S");
        }

        devicePresenter.stopTalk();
        videoPlayer.onVideoStop();
        videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
        videoPlayer.setNetSpeed("0kb/s");
        catonTv.setVisibility(View.GONE);
        catonShown = false;
        videoPlayer.hindNetSpeed();
    }

    /**
     * Clears the stutter hint state; when the camera's code rate is "1024" the presenter is asked
     * for quality level 1.
     */
    public void resetStream() {
        catonTv.setVisibility(View.GONE);
        catonShown = false;
        catonCount = 0;

        if ("1024".equals(camera.getCodeRate())) {
            devicePresenter.applyQualityLevel(camera, 1, true);
        } else if ("1024".equals(camera.getCodeRate())) {
            devicePresenter.applyQualityLevel(camera, 2, true);
        }
    }

    /**
     * Full screen removes the 16:9 ratio and pins each container's bottom to the parent (0 is the
     * parent id and -1 unset in ConstraintLayout); leaving full screen restores the ratio. Card
     * styles also drop the 12dp side margins and corner radius in full screen.
     */
    @Override
    public void onScreenChange(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (0 == styleIndex) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
            layoutParams.dimensionRatio = fullScreen ? null : "16:9";
            layoutParams.bottomToBottom = fullScreen ? 0 : -1;
            ConstraintLayout.LayoutParams stubParams = (ConstraintLayout.LayoutParams) viewHelper.getView(R.id.vs_video_player).getLayoutParams();
            stubParams.dimensionRatio = fullScreen ? null : "16:9";
            stubParams.bottomToBottom = fullScreen ? 0 : -1;
            ConstraintLayout.LayoutParams playerParams = (ConstraintLayout.LayoutParams) viewHelper.getView(R.id.video_player_v).getLayoutParams();
            playerParams.dimensionRatio = fullScreen ? null : "16:9";
            playerParams.bottomToBottom = fullScreen ? 0 : -1;
        } else {
            ConstraintLayout.LayoutParams stubParams = (ConstraintLayout.LayoutParams) viewHelper.getView(R.id.vs_video_player_card).getLayoutParams();
            stubParams.dimensionRatio = fullScreen ? null : "16:9";
            stubParams.bottomToBottom = fullScreen ? 0 : -1;
            CardView cardView = (CardView) viewHelper.getView(R.id.card_view);
            ConstraintLayout.LayoutParams cardParams = (ConstraintLayout.LayoutParams) viewHelper.getView(R.id.card_view).getLayoutParams();
            cardParams.dimensionRatio = fullScreen ? null : "16:9";
            cardParams.bottomToBottom = fullScreen ? 0 : -1;
            cardParams.setMarginEnd(fullScreen ? 0 : ScreenUtils.dpToPx(this, 12.0F));
            cardParams.setMarginStart(fullScreen ? 0 : ScreenUtils.dpToPx(this, 12.0F));
            cardView.setRadius(fullScreen ? 0.0F : ScreenUtils.dpToPx(this, 12.0F));
            cardView.setLayoutParams(cardParams);
            ConstraintLayout.LayoutParams playerParams = (ConstraintLayout.LayoutParams) viewHelper.getView(R.id.video_player_v).getLayoutParams();
            playerParams.dimensionRatio = fullScreen ? null : "16:9";
            playerParams.bottomToBottom = fullScreen ? 0 : -1;
        }
        // Surrounding bars are hidden in full screen and restored afterwards; the bottomBarMore
        // line applies only to S50 or F5 types other than V3 and V1P.
        viewHelper.setVisible(R.id.CommonNavBar, !fullScreen);
        viewHelper.setVisible(R.id.device_info_nv_ctrl_bar, !fullScreen);
        viewHelper.setVisible(R.id.title_bar, !fullScreen);
        if (DeviceType.isS50OrF5Series(camera.getDeviceType()) && DeviceType.V3 != camera.getDeviceType() && DeviceType.V1P != camera.getDeviceType()) {
            viewHelper.setVisible(R.id.ll_bottom_bar_more, !fullScreen);
        }
        if (DeviceType.V3 == camera.getDeviceType()) {
            viewHelper.setVisible(R.id.bottom_card_view, !fullScreen);
            viewHelper.setVisible(R.id.ll_bottom_bar_more, false);
        } else {
            viewHelper.setVisible(R.id.ll_bottom_bar, !fullScreen);
        }
        // The record toggle is re-synced with the player on whichever bar owns recording for the
        // type: the top bar for cameras and the bottom bar for locks.
        if (!DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isI10MSeries(camera.getDeviceType())) {
            navCtrlBar.setCheck(1, videoPlayer.isRecording());
        } else {
            bottomBar.setCheck(1, videoPlayer.isRecording());
        }
        // Shared CHM devices keep the bottom bar hidden after leaving full screen.
        if ("1".equals(camera.getShare()) && DeviceType.isCHMSeries(camera.getDeviceType()) && !fullScreen) {
            viewHelper.setVisible(R.id.ll_bottom_bar, false);
        }
    }

    /**
     * Quality buttons dismiss the popup and need a playing stream; SD requests level 2, HD level 1
     * and SHD level 0.
     */
    @Override
    public void onClick(View view) {
        if (TimeUtil.isFastClick()) return; //控制点击速度
        int id = view.getId();
        if (id == R.id.RB_VideoPlayer_SD) {
            popupMenu.dismiss();
            if (!checkPlaying()) return;
            devicePresenter.applyQualityLevel(camera, 2, true);
        } else if (id == R.id.RB_VideoPlayer_HD) {
            popupMenu.dismiss();
            if (!checkPlaying()) return;
            devicePresenter.applyQualityLevel(camera, 1, true);
        } else if (id == R.id.RB_VideoPlayer_SHD) {
            popupMenu.dismiss();
            if (!checkPlaying()) return;
            devicePresenter.applyQualityLevel(camera, 0, true);
        } else if (id == R.id.iv_talk) {//对讲
            if (DeviceType.g3Series(camera.getDeviceType())) {
                ToastUtils.show(getString(R.string.device_type_tips));
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtils.show(getString(R.string.network_error));
                return;
            }

            if (!videoPlayer.getIsPlaying()) {
                ToastUtils.show(getString(R.string.no_play));
                return;
            }

            // I9MAX, I10M and QT2 types talk through a separate call screen in a new task; the
            // rest toggle two-way audio in place.
            if (DeviceType.isI9MAX(camera.getDeviceType()) ||
                    DeviceType.isI10MSeries(camera.getDeviceType()) ||
                    DeviceType.isQT2(camera.getDeviceType())) {
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("intent_device_Id", camera.getCameraId());
                intent.putExtra("intent_device_name", camera.getCameraName());
                intent.putExtra("DEVICE_TYPE", camera.getDeviceType().getDeviceTAG());
                intent.putExtra("intent_string", "CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } else {
                //音频启动
                devicePresenter.toggleTalk();
            }
        } else if (id == R.id.iv_play_music_status) {
            // Starting music stops talk first, so the two never run together from this button.
            if (musicPlaying) {
                musicPlaying = false;
                devicePresenter.stopMusic();
            } else {
                musicPlaying = true;
                devicePresenter.stopTalk();
                devicePresenter.playCurrentMusic();
            }
        } else if (id == R.id.iv_music_list) {
            musicController.show();
        } else if (id == R.id.iv_play_music_last_one) {
            devicePresenter.playPreviousMusic();
        } else if (id == R.id.iv_play_music_next_one) {
            devicePresenter.playNextMusic();
        } else if (id == R.id.tv_preset_save) {
            if (presetEditing) {
                presetEditing = false;
                String zone = locationName.getText().toString().trim();
                if (TextUtils.isEmpty(zone)) {
                    ToastUtils.show(getString(R.string.edit_location_input));
                }

                updatePreset(camera.getCameraId(), editPresetId, zone);
            } else {
                // A new preset takes the lowest free slot. The adapter's last item is treated as
                // the add entry, so its preset id is skipped. With ids 0 and 1 plus the add item
                // (size 3), the pool becomes 2 to 5 and 2 is chosen; with no presets, slot 0 is
                // used.
                ArrayList<Map<String, Object>> data = presetAdapter.getData();

                if (null == data || 1 >= data.size()) {
                    newPresetId = presetIds.get(0);
                } else if (data.size() <= 6) {
                    List<Integer> usedPresetIds = new ArrayList<>();
                    for (int i = 0; i < data.size() - 1; i++) {
                        usedPresetIds.add((int) data.get(i).get("preset_id"));
                    }

                    // Ids are removed only when every used id lies within the pool of 0 to 5.
                    if (presetIds.containsAll(usedPresetIds)) {
                        presetIds.removeAll(usedPresetIds);
                    }

                    newPresetId = presetIds.get(0);

                } else {
                    newPresetId = presetIds.get(0);
                }

                // The pool is restored to all six ids after each choice so the next save starts
                // from the current list again.
                presetIds.clear();
                presetIds.addAll(Arrays.asList(0, 1, 2, 3, 4, 5));
                String zone = locationName.getText().toString().trim();
                if (TextUtils.isEmpty(zone)) {
                    ToastUtils.show(getString(R.string.edit_location_input));
                } else {
                    savePreset(camera.getCameraId(), newPresetId, zone, locationPic);
                }
            }
        }
    }

    /**
     * The retry button opens a help page instead of retrying when its text is the offline help
     * label: G3 types use the device help URL plus the device type, others the general offline
     * help URL, with reset_wifi set.
     */
    @Override
    public void onVideoPlayerClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.VideoPlayer_Error_Retry) {//重試
            if (getString(R.string.offline_helper).equals(viewHelper.getText(R.id.VideoPlayer_Error_Retry))) {
                Intent intent = new Intent(this, BrowserActivity.class);
                String url = ControlApi.getInstance().offlineHelpUrl;
                intent.putExtra("intent_string",
                        DeviceType.isG3Series(camera.getDeviceType()) ?
                                ControlApi.getInstance().deviceHelpUrl + camera.getDeviceType() : url);
                intent.putExtra("intent_bean", camera);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_device_Id", camera.getCameraId());
                startActivity(intent);
            } else {
                retryPlay();
            }
        } else if (viewId == R.id.VideoPlayer_Clarity) {
            // Quality cannot change while recording.
            if (videoPlayer.isRecording()) {
                ToastUtils.show(getString(R.string.is_record_no_opera));
                return;
            }
            devicePresenter.showQualityPopup(view, popupMenu, camera);
        } else if (viewId == R.id.iv_full_talk) {//全屏状态下对讲
            if (DeviceType.isG3Series(camera.getDeviceType())) {
                ToastUtils.show(getString(R.string.device_type_tips));
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtils.show(getString(R.string.network_error));
                return;
            }

            if (!videoPlayer.getIsPlaying()) {
                ToastUtils.show(getString(R.string.no_play));
                return;
            }

            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("intent_device_Id", camera.getCameraId());
                intent.putExtra("intent_device_name", camera.getCameraName());
                intent.putExtra("DEVICE_TYPE", camera.getDeviceType().getDeviceTAG());
                intent.putExtra("intent_string", "CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } else {
                devicePresenter.updateTalkControls(true, DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType()));
                viewHelper.setOnClickListener(R.id.iv_talk, this);
                devicePresenter.startTalk();
            }
        } else if (viewId == R.id.iv_full_feed) {
            if (null != feedDialog) {
                feedDialog.show();
            }
        } else if (viewId == R.id.iv_camera_is_open) {
            // Sends the opposite of the current open state: "1" sends 0 and any other number sends
            // 1; nothing is sent when the state is unknown.
            if (!StringUtils.isEmpty(camera.getIsOpen())) {
                devicePresenter.sendSettingCommand(camera.getCameraId(), "sleep_switch", 1 == Integer.valueOf(camera.getIsOpen()) ? 0 : 1);
            }
        }
    }

    @Override
    public void onMuteChange(boolean mIsMute) {
        muted = mIsMute;
        camera.setIsMute(mIsMute);
    }

    /**
     * Shows the not-playing toast as a side effect when false is returned.
     */
    private boolean checkPlaying() {
        boolean play = videoPlayer.getIsPlaying();
        if (!play) {
            showToast(getString(R.string.no_play));
        }

        return play;
    }

    /**
     * Shared devices never show the hint. A sample counts as bad when bufferMax is at most 60% of
     * bufferLength: length 100 with max 50 is bad, with max 70 good. Five bad samples in a row
     * from zero show the hint.
     */
    @Override
    public void onFpsChange(int bufferLength, int bufferMax) {
        if ("1".equals(camera.getShare())) {
            return;
        }

        if (bufferMax <= bufferLength * 0.6) {
            if (catonCount >= 5) {
                catonCount = 5;
            } else {
                catonCount = catonCount + 1;
                goodCount = 0;
            }
        } else {
            // While the hint is visible a good sample keeps the count at 5, so it hides only after
            // the sixth consecutive good sample, when goodCount has already reached 5; before that
            // a single good sample clears the count.
            catonCount = catonShown ? 5 : 0;
            if (goodCount >= 5) {
                catonCount = 0;
            } else {
                goodCount = goodCount + 1;
            }
        }

        // The hint is shown only while streaming and not loading, and its text is refreshed on
        // every sample at the cap: HD label for code rate "1024", SD otherwise, and the
        // switch-network text for "320".
        if (catonCount >= 5) {
            if (!catonShown && streamPlaying && !videoPlayer.isLoading()) {
                viewHelper.setVisible(R.id.catonTv, true);
                catonShown = true;
            }

            setNetworkHint(" " + ("1024".equals(camera.getCodeRate()) ? getString(R.string.video_hd) :
                            getString(R.string.video_sd)) + " ",
                    "320".equals(camera.getCodeRate()));

        } else if (catonShown && streamPlaying && !videoPlayer.isLoading()) {
            viewHelper.setVisible(R.id.catonTv, false);
            catonShown = false;
        }
    }

    /**
     * The camera comes from intent_bean, or else from decoding the share_push_data bytes.
     * styleIndex is the scene id minus one, so scene "2" gives 1; an empty or "0" scene gives 0,
     * and shared devices always use 0.
     */
    @Override
    protected void initParams() {
        super.initParams();
        byte[] shareData = getIntent().getByteArrayExtra("share_push_data");
        camera = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        if (null != camera) {
            styleIndex = !StringUtils.isEmpty(camera.getSceneId()) && !"0".equals(camera.getSceneId()) ? Integer.valueOf(camera.getSceneId()) - 1 : 0;
        } else {
            if (null != shareData) {
                camera = (CameraInfo) ListCodec.decode(shareData);
                styleIndex = !StringUtils.isEmpty(camera.getSceneId()) && !"0".equals(camera.getSceneId()) ? Integer.valueOf(camera.getSceneId()) - 1 : 0;
            }
        }

        if ("1".equals(camera.getShare())) {
            styleIndex = 0;
        }
    }

    /**
     * Creates the presenter here because initView, which uses it, runs after the layout id is
     * requested.
     */
    @Override
    protected int getLayoutId() {
        devicePresenter = new DeviceInfoPresenter(this);
        return R.layout.activity_device_info;
    }

    /**
     * Bottom bar dispatch. Position 0 is a screenshot for locks, nothing for the A series, and for
     * other types shows the cloud, feeding or dryer panel (rebinding the dryer views) or an
     * unsupported-type toast.
     */
    @Override
    public void onItemCheckChanged(int position, boolean type) {
        if (0 == position) {
            if (TimeUtil.isFastClick()) return; //控制点击速度

            // The fast-click guard covers only position 0 here and position 3 for lock types
            // below.
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                videoPlayer.screenshot(false);
            } else if (DeviceType.isASeries(camera.getDeviceType())) {
            } else if (DeviceType.hasCloudCtrl(camera.getDeviceType())) {
                devicePresenter.updateBottomControls(true, camera.getDeviceType());
            } else if (DeviceType.OD == camera.getDeviceType()) {
                devicePresenter.updateEatControls(true);
            } else if (DeviceType.isCHMSeries(camera.getDeviceType())) {
                devicePresenter.updateChStatusControls(true, camera.getDeviceType());
                if (null != chController) {
                    chController.setNavView((NavView) viewHelper.getView(R.id.ch_status_ctrl_bar));
                    chController.setCountDownView((CountDownView) viewHelper.getView(R.id.count_down_view));
                }
            } else {
                ToastUtils.show(getString(R.string.device_type_tips));
            }
        } else if (1 == position) {
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                toggleRecord();
            } else if (DeviceType.isASeries(camera.getDeviceType())) {
                viewHelper.startActivity(this, ProfileActivity.class);
            } else if (DeviceType.isCHMSeries(camera.getDeviceType())) {
                devicePresenter.updateTalkControls(true, true);
                viewHelper.setOnClickListener(R.id.iv_talk, this);
            } else if (DeviceType.isG3Series(camera.getDeviceType())) {
                viewHelper.startActivity(this, ProfileActivity.class);
            } else {
                devicePresenter.updateTalkControls(true, DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType()));
                viewHelper.setOnClickListener(R.id.iv_talk, this);
            }
        } else if (2 == position) {
            if (DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isDoorbell(camera.getDeviceType())) {
                Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", camera.getCameraId());
                startActivity(intent);
            } else if (DeviceType.isI10MSeries(camera.getDeviceType())) {
                if (DeviceType.V1P == camera.getDeviceType()) {
                    Logger.debug("DeviceInfoActivity", camera.getCameraId() + "+" + System.currentTimeMillis() / 1000);
                    // The unlock payload has the form camera id, "+", Unix seconds, so id "abc" at
                    // 1000 seconds gives "abc+1000"; it is encrypted with the embedded public key
                    // before sending.
                    String str = camera.getCameraId() + "+" + System.currentTimeMillis() / 1000;
                    String publicKey = "MIIBITANBgkqhkiG9w0BAQEFAAOCAQ4AMIIBCQKCAQBuUsp5bsFQjuGEQ94QMp7H\n" +
                            "qJ5jeMGTgz54BIDfEGbOkAfguqg29jBCWXi08KTi7IXxMa8jaRWokGrowekWsIzh\n" +
                            "Im/7eaHS+UP6jPRX/ake1/wnQt/Vf6H62YBZ+gL9RilzTMHQ0lVadraGBa89P9RV\n" +
                            "QDqDBm2OHzl9S627BXeratCFrhk/W1S4PW8Yg42npK2E90AUkXZiLYsyKd/0zk5/\n" +
                            "qRCXWaXi/OGkEtz4f+eUdm4SJFMAdDwzNBBEpdHWBUs7QJg5wbK1WsWR7tHnE6U0\n" +
                            "+RSRNani/bdlV6e9+oUkQmrem96QU+qZJtwVW6UrkLJZpA1AVw/h42bAKhDrILUt\n" +
                            "AgMBAAE=";
                    RsaEncryptor encryptor = RsaEncryptor.INSTANCE;
                    Logger.debug("DeviceInfoActivity", str);

                    String unlockPayload = camera.getCameraId() + "+" + System.currentTimeMillis() / 1000;
                    Logger.debug("DeviceInfoActivity", unlockPayload);
                    devicePresenter.sendLockCommand(2, camera.getCameraId(), "ok_unlock", encryptor.encrypt(unlockPayload, publicKey));
                } else {
                    Intent intent = new Intent(this, TempPasswordActivity2.class);
                    intent.putExtra("intent_bean", camera.getCameraId());
                    intent.putExtra("device_type", camera.getDeviceType().getDeviceTAG());
                    startActivity(intent);
                }
            } else if (DeviceType.TMC1 == camera.getDeviceType()) {
                Intent intent = new Intent(this, CloudPhotosActivity.class);
                intent.putExtra("intent_bean", camera);
                startActivity(intent);
            } else if (DeviceType.isG7Series(camera.getDeviceType())) {
                if (null != camera) {
                    if ("0".equals(camera.getOnline())) {
                        ToastUtils.show(getString(R.string.device_offline_tips));
                        return;
                    }
                    devicePresenter.sendLightCommand(camera.getCameraId(), type);
                }
            } else {
                viewHelper.startActivity(this, ProfileActivity.class);
            }
        } else if (3 == position) {
            // Position 3 on locks toggles the V1P light, opens voice messages for shared S50, F5
            // or I10M devices, and otherwise opens lock records with request 101.
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                if (TimeUtil.isFastClick()) return; //控制点击速度

                if (DeviceType.V1P == camera.getDeviceType()) {
                    devicePresenter.sendLockCommand(3, camera.getCameraId(), "lock_led_switch", type ? "1" : "0");
                } else if ("1".equals(camera.getShare()) && (DeviceType.isS50OrF5Series(camera.getDeviceType()) || DeviceType.I10M == camera.getDeviceType())) {
                    Intent intent = new Intent(this, VoiceMessageActivity.class);
                    intent.putExtra("intent_string", camera);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LockRecordActivity.class);
                    intent.putExtra("intent_bean", camera);
                    startActivityForResult(intent, 101);
                }
            } else if (DeviceType.isPetFeed(camera.getDeviceType())) {
                Intent intent = new Intent(this, EatRecordActivity.class);
                intent.putExtra("intent_bean", camera);
                startActivity(intent);
            } else if (DeviceType.hasMusic(camera.getDeviceType())) {
                if (!videoPlayer.getIsPlaying()) {
                    ToastUtils.show(getString(R.string.no_play));
                    return;
                }
                if (devicePresenter.talking) {
                    ToastUtils.show(getString(R.string.talk_ing_no_opera));
                } else {
                    devicePresenter.updateMusicControls(true);
                    initMusicControls();
                }
            } else {
                ToastUtils.show(getString(R.string.device_type_tips));
            }
        } else if (4 == position) {
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }

                if (DeviceType.isSmartLock(camera.getDeviceType())) {
                    bottomBar.setVisibility(View.GONE);
                    bottomBarMore.setVisibility(View.VISIBLE);
                } else {
                    devicePresenter.sendLockCommand(4, camera.getCameraId(), "lock_led_switch", type ? "1" : "0");
                }
            } else if (DeviceType.isPetFeed(camera.getDeviceType())) {
                Intent intent = new Intent(this, PetFeedPlanActivity.class);
                intent.putExtra("intent_bean", camera.getCameraId());
                startActivityForResult(intent, 400);
            } else {
                // For other cameras the preset panel opens with a count of 0 until the list loads;
                // the list is rebuilt each time, while the popup is created only once.
                devicePresenter.updateLocationControls(true);
                viewHelper.setText(R.id.tv_default_location, getString(R.string.default_location, String.valueOf(0)));

                initPresetList();

                if (null == locationPopup) {
                    initLocationPopup();
                }
            }
        }
    }

    /**
     * Handles bottomBarMore: 0 light and 1 inside lock send the toggle state as "1" or "0", 2 and
     * 3 open the voice message and gateway screens, and 4 swaps back to the main bar.
     */
    private void onBottomMoreClick(int position, boolean type) {
        if (0 == position) {
            devicePresenter.sendLockCommand(0, camera.getCameraId(), "lock_led_switch", type ? "1" : "0");
        } else if (1 == position) {
            devicePresenter.sendLockCommand(1, camera.getCameraId(), "c_inside_locked_switch", type ? "1" : "0");
        } else if (2 == position) {
            Intent intent = new Intent(this, VoiceMessageActivity.class);
            intent.putExtra("intent_string", camera);
            startActivity(intent);
        } else if (3 == position) {
            Intent intent = new Intent(this, BindSmartGatewayActivity.class);
            intent.putExtra("intent_bean", camera);
            intent.putExtra("intent_string", camera.getGatewayId());
            startActivity(intent);
        } else if (4 == position) {
            bottomBarMore.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First V3 card bar: 0 screenshot, 1 record, 2 light toggle and 3 lock records with request
     * 101.
     */
    private void onCardBar1Click(int position, boolean type) {
        if (0 == position) {
            videoPlayer.screenshot(false);
        } else if (1 == position) {
            toggleRecord();
        } else if (2 == position) {
            devicePresenter.sendLockCommand(2, camera.getCameraId(), "lock_led_switch", type ? "1" : "0");
        } else if (3 == position) {
            Intent intent = new Intent(this, LockRecordActivity.class);
            intent.putExtra("intent_bean", camera);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Second V3 card bar: 0 voice messages, 1 temporary password and 3 go-home plan; position 2
     * has no action here.
     */
    private void onCardBar2Click(int position, boolean type) {
        if (0 == position) {
            Intent intent = new Intent(this, VoiceMessageActivity.class);
            intent.putExtra("intent_string", camera);
            startActivity(intent);
        } else if (1 == position) {
            Intent intent = new Intent(this, TempPasswordActivity2.class);
            intent.putExtra("intent_bean", camera.getCameraId());
            intent.putExtra("device_type", camera.getDeviceType().getDeviceTAG());
            startActivity(intent);
        } else if (3 == position) {
            Intent intent = new Intent(this, GoHomePlanActivity.class);
            intent.putExtra("intent_bean", camera);
            intent.putExtra("intent_sensor_id", camera.getChildDeviceId());
            startActivity(intent);
        }
    }

    /**
     * Top bar dispatch for non-lock types. Position 2 is the feeding picker for feeders (needs a
     * playing stream), recordings for TMC1 and event messages otherwise; 3 is event messages for
     * feeders and recordings otherwise; 4 is recordings.
     */
    private void onBottomNavClick(int position, boolean type) {
        if (0 == position) {
            videoPlayer.screenshot(false);
        } else if (1 == position) {
            toggleRecord();
        } else if (2 == position) {
            if (DeviceType.isPetFeed(camera.getDeviceType())) {
                if (!videoPlayer.getIsPlaying()) {
                    ToastUtils.show(getString(R.string.no_play));
                    return;
                }
                if (null != feedDialog) {
                    feedDialog.show();
                }
            } else if (DeviceType.TMC1 == camera.getDeviceType()) {
                openRecordPage();
            } else {
                openEventMessage();
            }
        } else if (3 == position) {
            if (DeviceType.isPetFeed(camera.getDeviceType())) {
                openEventMessage();
            } else {
                openRecordPage();
            }
        } else if (4 == position) {
            openRecordPage();
        }
    }

    // 分享设备不能查看录像
    private void openRecordPage() {
        // Shared devices get a toast instead of the recordings page; is_pet is true only for
        // DeviceType.OD.
        if ("1".equals(camera.getShare())) {
            ToastUtils.show(getString(R.string.device_share_type_tips));
        } else {
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra("intent_bean", camera);
            intent.putExtra("intent_type", 1);
            intent.putExtra("is_pet", DeviceType.OD == camera.getDeviceType());
            startActivity(intent);
        }
    }

    /**
     * Event messages open with a slide-in animation from the bottom.
     */
    private void openEventMessage() {
        Intent intent = new Intent(this, EventMessageActivity.class);
        intent.putExtra("intent_bean", camera);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    /**
     * Both early exits clear the record toggle so it does not stay on when recording never
     * started. An active recording is stopped and unchecked.
     */
    private void toggleRecord() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error));
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                if (DeviceType.V3 == camera.getDeviceType()) {
                    cardBottomBar1.setCheck(1, false);
                }
                bottomBar.setCheck(1, false);
            }
            navCtrlBar.setCheck(1, false);
            return;
        }
        if (!checkPlaying()) {
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                if (DeviceType.V3 == camera.getDeviceType()) {
                    cardBottomBar1.setCheck(1, false);
                }
                bottomBar.setCheck(1, false);
            }
            navCtrlBar.setCheck(1, false);
            return;
        }
        if (videoPlayer.isRecording()) {
            videoPlayer.stopRecord();
            if (!DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isI10MSeries(camera.getDeviceType())) {
                navCtrlBar.setCheck(1, false);
            } else {
                if (DeviceType.V3 == camera.getDeviceType()) {
                    cardBottomBar1.setCheck(1, false);
                }
                bottomBar.setCheck(1, false);
            }
        } else if (muted && DeviceType.hasVoices(camera.getDeviceType())) {
            DialogManager.getInstance().showMessage(this, getResources().getString(R.string.record_dialog_content), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, position -> onRecordMuteConfirmed(position));
        } else {
            // The toggle is checked before starting; during talk a second confirmation decides
            // whether the recording actually starts.
            if (!DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isI10MSeries(camera.getDeviceType())) {
                navCtrlBar.setCheck(1, true);
            } else {
                if (DeviceType.V3 == camera.getDeviceType()) {
                    cardBottomBar1.setCheck(1, true);
                }
                bottomBar.setCheck(1, true);
            }
            if (devicePresenter.talking) {
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.record_dialog_content_talk), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, position -> onRecordTalkConfirmed(position));
            } else {
                videoPlayer.startRecord();
            }
        }
    }

    /**
     * Confirming checks the toggle for the type and starts recording; cancelling clears the
     * toggles only for lock types.
     */
    private void onRecordMuteConfirmed(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            if (!DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isI10MSeries(camera.getDeviceType())) {
                navCtrlBar.setCheck(1, true);
            } else {
                if (DeviceType.V3 == camera.getDeviceType()) {
                    cardBottomBar1.setCheck(1, true);
                }
                bottomBar.setCheck(1, true);
            }
            videoPlayer.startRecord();
        } else if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            if (DeviceType.V3 == camera.getDeviceType()) {
                cardBottomBar1.setCheck(1, false);
            }
            bottomBar.setCheck(1, false);
            navCtrlBar.setCheck(1, false);
        }
    }

    private void onRecordTalkConfirmed(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            videoPlayer.startRecord();
        }
    }

    /**
     * Creates a preset with name and picture; the reply goes through onPresetSaveResponse to
     * onPresetSaved, whose list refresh reloads the grid through onPresetListResponse.
     */
    public void savePreset(String cameraId, int presetId, String name, String pic) {
        showLoading();
        Logger.debug("DeviceInfoActivity", "presetId: " + presetId);
        ControlApi.getInstance().setPresetField("DeviceInfoActivity", cameraId, presetId, name, pic, result -> {
            onPresetSaveResponse(result);
        });
    }

    private void onPresetSaveResponse(ApiResponse result) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(result, this::onPresetSaved);
    }

    private void onPresetSaved(FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            locationPopup.dismiss();
            recycleView.setRefresh();
        } else {
            Logger.error(code.getMessage());
        }
    }

    /**
     * Runs only once the popup exists and the upload returned a path; the local source file is
     * deleted and the picture shown on the UI thread.
     */
    @Override
    public void onUploadImage(String srcPath, String imagePath) {
        if (locationPhoto != null && !StringUtils.isEmpty(imagePath)) {
            FileUtils.deleteFile(srcPath);
            locationPic = imagePath;
            runOnUiThread(() -> showLocationPic());
        }
    }

    private void showLocationPic() {
        ImageLoader.loadImage(locationPhoto, locationPic);
    }

    /**
     * The stored password for the device is deleted before the server call, so it is gone even if
     * removing the share fails.
     */
    public void deleteShareInvite() {
        showLoading();
        new DevicePwdDao(this).deleteByDeviceId(camera.getCameraId());//删除储存的密码
        ControlApi.getInstance().deleteShare("delInvite", camera.getCameraId(), "", result -> {
            onDelInviteResponse(result);
        });
    }

    private void onDelInviteResponse(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result, this::onDeviceDeleted);
    }

    /**
     * Success tears down the device's link and returns RESULT_OK so the caller can refresh its
     * list; failure only shows the message.
     */
    private void onDeviceDeleted(FrameConfig.ResultCode code) {
        DialogManager.getInstance().dismissDialog();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            LinkController.getInstance().destroyLink(camera.getCameraId());
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    private void onDeleteShareConfirmed(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deleteShareInvite();
        }
    }

    /**
     * Renames an existing preset; unlike savePreset, no picture is sent.
     */
    public void updatePreset(String cameraId, int presetId, String name) {
        showLoading();
        Logger.debug("DeviceInfoActivity", "presetId: " + presetId);
        ControlApi.getInstance().setPreset("DeviceInfoActivity", cameraId, presetId, name, result -> {
            onPresetUpdateResponse(result);
        });
    }

    private void onPresetUpdateResponse(ApiResponse result) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(result, this::onPresetUpdated);
    }

    private void onPresetUpdated(FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            locationPopup.dismiss();
            recycleView.setRefresh();
        } else {
            Logger.error(code.getMessage());
        }
    }

    /**
     * The success path also dismisses the preset popup and refreshes the list.
     */
    public void deletePreset(String cameraId, String presetId) {
        showLoading();
        ControlApi.getInstance().deletePreset("DeviceInfoActivity", cameraId, presetId, result -> {
            onPresetDeleteResponse(result);
        });
    }

    private void onPresetDeleteResponse(ApiResponse result) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(result, this::onPresetDeleted);
    }

    private void onPresetDeleted(FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            locationPopup.dismiss();
            recycleView.setRefresh();
        } else {
            Logger.error(code.getMessage());
        }
    }

    /**
     * Builds the popup once, as wide as the screen minus 28dp. The transparent background with
     * outside touch and focus lets taps outside close it and lets the name field take keyboard
     * input.
     */
    private void initLocationPopup() {

        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_add_loaction_view, null);
        // 创建PopupWindow
        locationPopup = new PopupWindow(this);

        locationPopup.setContentView(popupView);

        // 设置宽度和高度
        locationPopup.setWidth(ScreenUtils.getScreenWidth(this) -
                ScreenUtils.dpToPx(this, 28.0F));
        locationPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        locationPopup.setBackgroundDrawable(dw);
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);

        locationPhoto = popupView.findViewById(R.id.iv_location_photo);
        locationName = popupView.findViewById(R.id.et_present_input_name);
        View closeView = popupView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(view -> onPopupCloseClick(view));

        // Every dismissal, from the close button, an outside tap or a successful save, clears the
        // name and restores full window opacity.
        locationPopup.setOnDismissListener(() -> onPopupDismiss());
    }

    /**
     * Also sets the soft input mode so the keyboard stays hidden after closing.
     */
    private void onPopupCloseClick(View view) {
        locationPopup.dismiss();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void onPopupDismiss() {
        locationName.setText("");
        setWindowAlpha(1f);
    }

    /**
     * Dims the window to half opacity while the popup is shown; onPopupDismiss restores it.
     * initLocationPopup must have run first.
     */
    private void showLocationPopup() {
        setWindowAlpha(0.5f);
        locationPopup.showAtLocation((View) viewHelper.getView(R.id.root_view), Gravity.CENTER, 0, 0);
    }

    private void setWindowAlpha(float value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = value;// 0.0 完全透明,1.0 完全不透明
        getWindow().setAttributes(params);
    }

    private void onPresetListResponse(ApiResponse result) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(result, code -> onPresetListResult(result, code));
    }

    /**
     * Replaces the list with the server data and appends an add item when there are fewer than 6
     * presets; it has no preset_id or created_at, which onItemClick uses to recognise it. Four
     * presets give five grid items and a count label of 4.
     */
    private void onPresetListResult(ApiResponse result, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            presetList.clear();//记得要清空数据，否则会重复
            ArrayList<Map<String, Object>> list = MapUtils.getList(result.getResultMap(), "data");
            presetList.addAll(0, list);
            if (6 > list.size()) {
                // 末尾追加“添加”项
                Map<String, Object> addItem = new HashMap<>();
                addItem.put("name", "");
                addItem.put("pic", R.drawable.video_icon_add);
                presetList.add(addItem);
            }

            presetAdapter.setData(presetList);
            viewHelper.setText(R.id.tv_default_location, getString(R.string.default_location, String.valueOf(list.size())));
        }
    }

    //**************************    初始化预设点列表  *****************************
    private void initPresetList() {
        // Fresh list and adapter on each open, three columns, no paging; results come back through
        // onPresetListResponse.
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        listParams = new ListConfig();
        listParams.setUrl(ControlApi.getInstance().presetListUrl);
        listParams.setParams(ControlApi.getInstance().buildSubDeviceParams(camera.getCameraId(), null));
        listParams.setDataKey("data");
        presetAdapter = new LocationItemAdapter(this);
        presetList = new ArrayList<>();
        presetAdapter.setListener(this);
        listParams.setTag("DeviceInfoActivity");

        listParams.setLoadMoreEnabled(false);
        recycleView.setISFirstDeal(false);

        listParams.setPageKey("page");

        listParams.setResultListener(result -> onPresetListResponse(result));
        recycleView.loadData(listParams, presetAdapter, new GridLayoutManager(this, 3));
    }

    /**
     * Network-state messages are ignored while paused. On reconnection RA2 and BS devices play
     * through the presenter and others restart with a link update; on loss, playback and talk
     * stop; after a payment the expiry is queried again.
     */
    @Override
    public void onDateReturn(ApiResponse api) {
        super.onDateReturn(api);
        if (paused) return;
        if ("NetWorkStateSucc".equals(api.getTaskId())) {
            if ("RA2".equals(camera.getTypeId()) || "BS".equals(camera.getTypeId())) {
                devicePresenter.playByStation();
            } else {
                restartPlayback(true);
            }
        } else if ("NetWorkStateFail".equals(api.getTaskId())) {
            onStop();
            devicePresenter.stopTalk();
        } else if ("flow_max".equals(api.getTaskId())) {
        } else if ("pay_succ".equals(api.getTaskId())) {
            devicePresenter.queryCameraExpire(camera);
        }
    }

    /**
     * Clears paused and resets the player to loading. The link request is posted only when the
     * network receiver is neither connecting nor disconnected and the network is available;
     * otherwise a later NetWorkStateSucc restarts playback.
     */
    public void restartPlayback(boolean re) {
        paused = false;

        videoPlayer.onLoading();
        catonTv.setVisibility(View.GONE);
        videoPlayer.showDefaultImage();

        if (!NetWorkStateReceiver.handlingConnect
                && !NetWorkStateReceiver.disconnected
                && NetworkUtil.isNetworkAvailable(this)) {
            BackgroundThread.post(() -> switchStream(re));
        }

    }

    /**
     * re true updates an existing link and false starts a new one; lock and camera types follow
     * the same rule.
     */
    private void switchStream(boolean re) {
        if (!DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isI10MSeries(camera.getDeviceType())) {
            if (re) {
                LinkController.getInstance().updateLinkWithCallback(camera.getCameraId(), this);
            } else {
                LinkController.getInstance().startLinkWithCallback(camera.getCameraId(), this);
            }
        } else if (re) {
            LinkController.getInstance().updateLinkWithCallback(camera.getCameraId(), this);
        } else {
            LinkController.getInstance().startLinkWithCallback(camera.getCameraId(), this);
        }
    }

    /**
     * Lock types are woken and queried again, with the online notice reset; cameras stop the speed
     * timer and reconnect, through the presenter for RA2 and BS or through connectVideo for
     * others.
     */
    private void retryPlay() {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error));
            return;
        }

        videoPlayer.onLoading();

        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            devicePresenter.onlineNotified = false;
            devicePresenter.queryDeviceStatusInfo(camera.getCameraId());
            devicePresenter.startLockAwake(camera.getCameraId());
        } else {
            if (null != netSpeedTimer) {
                netSpeedTimer.stop();
            }
            if ("RA2".equals(camera.getTypeId()) || "BS".equals(camera.getTypeId())) {
                devicePresenter.playByStation();
            } else {
                connectVideo();
            }
        }
    }

    /**
     * Camera state "0" shows the offline message instead of playing.
     */
    public void startPlayWithPassword() {
        if ("0".equals(camera.getCameraState())) {
            videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
        } else {
            restartPlayback(needRefresh);
        }
    }

    /**
     * Only the first back event is acted on. When launched with intent_boolean the page just
     * finishes, without setting RESULT_OK; in full screen back leaves full screen first; otherwise
     * exitPage runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (getIntent().getBooleanExtra("intent_boolean", false)) {
                BackgroundThread.quitThread();
                finish();
            } else if (videoPlayer.isFullScream()) {
                videoPlayer.changeScreen();
            } else {
                exitPage();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Quits the background thread and returns RESULT_OK before finishing.
     */
    public void exitPage() {
        BackgroundThread.quitThread();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Resets the one-shot flags for this visit. Lock types query online status, device status and
     * send a wake request; other types start the password and playback flow through
     * queryCameraStatus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        errorHandled = false;
        devicePresenter.onlineNotified = false;
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            devicePresenter.queryOnlineStatus(camera.getCameraId());
        }

        videoPlayer.setCheckDevicePwdListener(this);
        Logger.info("设备：" + camera.getTypeId() + "    " + camera.getCameraState());
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            devicePresenter.queryDeviceStatusInfo(camera.getCameraId());
            devicePresenter.startLockAwake(camera.getCameraId());
        } else {
            queryCameraStatus();
        }
    }

    /**
     * paused is set after the video stops so link callbacks that arrive later are ignored; talk,
     * music, the speed timer and any open dialog are stopped as well.
     */
    @Override
    protected void onPause() {
        super.onPause();

        videoPlayer.onVideoStop();
        paused = true;

        devicePresenter.stopTalk();
        devicePresenter.stopMusic();

        if (netSpeedTimer != null)
            netSpeedTimer.stop();
        DialogManager.getInstance().dismissDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();

        videoPlayer.onVideoStop();
    }

    /**
     * RA2 devices also unbind the camera service; both presenters are unregistered from
     * BaseContext so they stop receiving callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.onVideoStop();

        if (null != netSpeedTimer) {
            netSpeedTimer.stop();
        }
        if ("RA2".equals(camera.getTypeId())) {
            unbindCameraService();
        }

        BackgroundThread.quitThread();
        if (null != devicePresenter) {
            BaseContext.instance.unregisterCallback(devicePresenter);
        }

        if (null != chController) {
            BaseContext.instance.unregisterCallback(chController);
        }
    }

    public CameraInfo getCamera() {
        return this.camera;
    }

    public String getDevicePwd() {
        return this.devicePwd;
    }

    /**
     * Returns null instead of throwing when no camera was loaded.
     */
    public String getCameraIdOrNull() {
        if (camera == null)
            return null;
        return camera.getCameraId();
    }

    /**
     * Called when video starts: the presenter timer runs, lock types re-query online status and
     * extras load. When opened with intent_boolean, QT2, I9MAX and I10M types check position 1 and
     * click the talk button automatically.
     */
    @Override
    public void onPlaying() {
        devicePresenter.startTimer();
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            devicePresenter.queryOnlineStatus(camera.getCameraId());
        }
        initDeviceExtras();
        if ((DeviceType.isQT2(camera.getDeviceType()) || DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType()))
                && getIntent().getBooleanExtra("intent_boolean", false)) {
            if (DeviceType.V3 == camera.getDeviceType()) {
                cardBottomBar1.setCheck(1, true);
            }
            bottomBar.setCheck(1, true);
            viewHelper.getView(R.id.iv_talk).performClick();
        }
    }

    private void initDeviceExtras() {
        if (DeviceType.hasMusic(camera.getDeviceType())) {
            musicController = new MusicListDialog(this, camera, styleIndex);
            devicePresenter.queryMusicList();
        }
        // Expiry is queried unless the type is I9MAX and not I10M.
        if (!DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            devicePresenter.queryCameraExpire(camera);
        }
    }

    /**
     * Music file data is requested 5 seconds after the panel opens, posted through the label's
     * handler so it runs on the UI thread.
     */
    private void initMusicControls() {

        if (DeviceType.hasMusic(camera.getDeviceType())) {
            catonTv.postDelayed(() -> {
                startMusicPlay();
            }, 5000L);
        }

        viewHelper.setOnClickListener(R.id.iv_music_list, this);
        viewHelper.setOnClickListener(R.id.iv_play_music_status, this);
        viewHelper.setOnClickListener(R.id.iv_play_music_last_one, this);
        viewHelper.setOnClickListener(R.id.iv_play_music_next_one, this);
    }

    private void startMusicPlay() {
        devicePresenter.queryMusicFile();
    }

    /**
     * Picker positions start at 0, so the amount sent is one more: position 2 feeds "3".
     */
    @Override
    public void onNumberSelected(int position) {
        devicePresenter.feedPet(camera.getCameraId(), String.valueOf(position + 1));
    }

    /**
     * Needs a playing stream. With fewer than 7 items, tapping the last item with no created_at
     * takes a screenshot for the picture and opens the editor; tapping the last item of 7 or more
     * shows the limit toast; any other item moves the camera to that preset.
     */
    @Override
    public void onItemClick(Map<String, Object> item, int position) {
        if (!videoPlayer.getIsPlaying()) {
            ToastUtils.show(getString(R.string.no_play));
            return;
        }

        if (presetAdapter.getData().size() - 1 == position && presetAdapter.getData().size() < 7 && StringUtils.isEmpty((String) item.get("created_at"))) {
            videoPlayer.screenshot(true);
            showLocationPopup();
        } else if (presetAdapter.getData().size() - 1 == position && presetAdapter.getData().size() >= 7) {
            showToastRes(R.string.add_persent_tips);
        } else {
            callPreset(camera.getCameraId(), String.valueOf(item.get("preset_id")));
        }
    }

    /**
     * The reply is handled by onPresetCallResponse, which clears the loading indicator and toasts
     * the result.
     */
    public void callPreset(String cameraId, String id) {
        showLoading();
        ControlApi.getInstance().callPreset("DeviceInfoActivity", cameraId, id, result -> {
            onPresetCallResponse(result);
        });
    }

    /**
     * Deletion goes ahead only when the right-hand button of the confirmation is pressed.
     */
    @Override
    public void onDelete(Map<String, Object> item, int position) {
        DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_location), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, choice -> {
            onLocationDeleteConfirmed(item, choice);
        });
    }

    private void onLocationDeleteConfirmed(Map<String, Object> item, DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deletePreset(camera.getCameraId(), String.valueOf(item.get("preset_id")));
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 100 replaces the camera with the edited copy;
     * lock types replay with a new link when online or show offline status, cameras update their
     * open state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        if (requestCode == 100) {
            camera = (CameraInfo) data.getSerializableExtra("intent_bean");
            navBar.setTitle(camera.getCameraName());
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                if ("1".equals(camera.getOnline())) {
                    needRefresh = false;
                    queryCameraStatus();
                } else {
                    videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
                    navCtrlBar.setImage(0, R.drawable.cam_icon_online_n);
                    navCtrlBar.setText(0, getString(R.string.offline));
                }
            } else {
                if (!StringUtils.isEmpty(camera.getIsOpen()) && 0 == Integer.valueOf(camera.getIsOpen())) {
                    videoPlayer.isOpen(false);
                } else if (!StringUtils.isEmpty(camera.getIsOpen()) && 1 == Integer.valueOf(camera.getIsOpen())) {
                    videoPlayer.isOpen(true);
                }
            }
        } else if (requestCode == 101) {
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                if ("1".equals(camera.getOnline())) {
                    needRefresh = false;
                    queryCameraStatus();
                } else {
                    videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
                    navCtrlBar.setImage(0, R.drawable.cam_icon_online_n);
                    navCtrlBar.setText(0, getString(R.string.offline));
                }
            } else if (DeviceType.isQSeries(camera.getDeviceType()) && !StringUtils.isEmpty(camera.getIsOpen()) && 0 == Integer.valueOf(camera.getIsOpen())) {
                videoPlayer.isOpen(false);
            } else if (!StringUtils.isEmpty(camera.getIsOpen()) && 1 == Integer.valueOf(camera.getIsOpen())) {
                videoPlayer.isOpen(true);
            }
        } else if (requestCode == 200) {
            Uri selectedImage = data.getData();
            Logger.info("uri:" + selectedImage.toString());
            startActivityForResult(new Intent(this, FullScreenActivity.class).putExtra("intent_string", selectedImage.toString()), 300);
        } else if (requestCode == 300) {
            Intent it = new Intent(Intent.ACTION_PICK, null);
            it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
            startActivityForResult(it, 200);
        } else if (requestCode == 400) {
            devicePresenter.queryFeedingInfo(camera.getCameraId());
        }
    }
}
