/*
 * Lets the user view and edit one lock member of a device: nickname, avatar, push switch and the
 * unlock credentials grouped by type. initView reads the device, ACTION_TYPE and optional member
 * map from the Intent. initData then fills the screen from that map, or asks the device to add a
 * user and waits for its user_num. Only once a user number is known does initList build the
 * credential list request; onResume and request code 2 refresh it afterwards. The avatar goes
 * through camera or gallery, then the system cropper, an upload through QCloudUploader and
 * saveAvatar. The nav bar save sends nickname, avatar URL and push state, then finishes on
 * success.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.OpenLockAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 成员设置
 */

public class AddMemberActivity extends BaseActivity implements EntryView.OnSwitchToggleListener, OpenLockAdapter.OnItemClickListener {

    /**
     * Used as the request tag for every ControlApi call and for the list request.
     */
    public static final String TAG = AddMemberActivity.class.getName();

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recycleView;
    private OpenLockAdapter adapter;
    /**
     * 0 labels the member as admin, 1 as base user, any other value as temp user; for a new member
     * it is also sent as the user_category value.
     */
    private int actionType;
    /**
     * Member map from the ITEM extra; null or empty means a new member is being created, which
     * switches several id lookups to userNum.
     */
    private Map userInfo;
    /**
     * Set from user_num in the member map, or from the device reply in onUserNumResult.
     */
    private String userNum;
    /**
     * 1 means on and 0 means off; sent with both the member save and the avatar save.
     */
    private int pushOpen;//消息推送
    /**
     * Flat list mixing header rows (name and type only) with credential rows from the server, in
     * the order the adapter shows them.
     */
    private List<Map<String, Object>> itemList;
    /**
     * Stays null until initList runs, so onResume can tell whether a list exists yet.
     */
    private ListConfig listRequest;
    private CameraInfo device;
    /**
     * Camera output target; set by generatePhotoPaths, so it is null until initAvatarDir has run.
     */
    private Uri photoUri;
    /**
     * Full path of the cropped image; read by the crop result and upload steps, and uploadAvatar
     * returns early while it is empty.
     */
    private String cropPath;
    private Dialog pickDialog;
    private ImageView photoView;
    private File cropFile;       //裁剪后的图片文件
    private String cropFileName; //裁取后图片名称
    private String avatarDir = "";
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;
    /**
     * Filled from the upload result message and sent as profile when the nav bar save runs.
     */
    private String avatarUrl; // 头像url

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member;
    }

    @Override
    protected void initView() {
        // 使用空的 VM 策略，允许向相机和裁剪传递 file:// Uri
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The device extra is required, because every request reads its camera id and device type.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        userInfo = (Map) getIntent().getSerializableExtra("ITEM");

        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.family_info));
        // Clicks on the back icon and the save text are handled in onNavBarClick.
        navBar.setOnNavBarClick(this::onNavBarClick);

        ((EntryView) viewHelper.getView(R.id.ev_user_id)).setLeftText(0 == actionType ? getString(R.string.admin_n) : (1 == actionType ? getString(R.string.base_user) : getString(R.string.temp_user)));
        // Kept as a field so the cropped bitmap can be shown without another lookup.
        photoView = (ImageView) viewHelper.getView(R.id.iv_photo);
        // These three clicks, and the dialog buttons, all route to onClick.
        viewHelper.setOnClickListener(R.id.camera_setting, this);
        viewHelper.setOnClickListener(R.id.ev_nick_name, this);
        viewHelper.setOnClickListener(R.id.tv_del_member, this);
        ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setListener(this);
    }
    
    @Override
    public void onSwitchToggled(View view, boolean isOpen) {
        // Only stores the new state; nothing is sent until a save runs.
        this.pushOpen = isOpen ? 1 : 0;
        ((EntryView) view).setSwitchIsOpen(isOpen);
    }

    /**
     * Back returns RESULT_OK without saving. Save uses lock_inside_user_id for an existing member,
     * else userNum, and skips the request while that id is empty. The id goes through
     * Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            String newName = ((EntryView) viewHelper.getView(R.id.ev_nick_name)).getEditText();
            String userId = (userInfo != null && !userInfo.isEmpty()) ? MapUtils.getString(userInfo, "lock_inside_user_id") : userNum;
            if (!TextUtils.isEmpty(userId)) {
                saveMember(device.getCameraId(), Integer.parseInt(userId), newName, null, avatarUrl, pushOpen);
            }
        }
    }

    /**
     * Loading stays shown until onSaveMemberResult dismisses it.
     */
    private void saveMember(String devId, int userId, String nick, String category, String profile, int openPush) {
        showLoading();
        ControlApi.getInstance().updateLockUser(TAG, devId, userId, nick, category, profile, openPush, this::onSaveMemberResponse);
    }

    /**
     * dispatchResult turns the raw response into a ResultCode and hands it to onSaveMemberResult.
     */
    private void onSaveMemberResponse(ApiResponse data) {
        ControlApi.getInstance().dispatchResult(data, this::onSaveMemberResult);
    }

    @Override
    protected void initData() {
        itemList = new ArrayList<>();

        // An existing member is shown from the Intent map. A new member first needs a user number
        // from the device before the list can load.
        if (userInfo != null && !userInfo.isEmpty()) {

            userNum = (String) userInfo.get("user_num");
            // Safe to load here, since userNum has just been set from the same map.
            initList();// 列出名下有的类型
            ((EntryView) viewHelper.getView(R.id.ev_user_id)).setRightText(TextUtils.isEmpty((String) userInfo.get("user_num")) ? "" : (String) userInfo.get("user_num"));
            String avatarUrl = (String) userInfo.get("profile");
            // Uses a local copy of the URL, so the avatarUrl field stays unset until a new avatar
            // is uploaded.
            if (!StringUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadImage((ImageView) viewHelper.getView(R.id.iv_photo), avatarUrl);
            }
            if (!StringUtils.isEmpty((String) userInfo.get("nickname"))) {
                ((EntryView) viewHelper.getView(R.id.ev_nick_name)).setRightText((String) userInfo.get("nickname"));
            }
            if (!StringUtils.isEmpty((String) userInfo.get("tel"))) {
                ((EntryView) viewHelper.getView(R.id.ev_password)).setRightText((String) userInfo.get("tel"));
            }

            // The cast unboxes the value, so open_push must hold an Integer; a missing key throws
            // NullPointerException.
            pushOpen = (int) userInfo.get("open_push");
            ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setSwitchIsOpen(pushOpen == 1);
        } else {
            // Asks the device to add a user of this category, for example actionType 1 sends the
            // value "1"; the reply arrives in onUserNumResponse.
            sendLockUserCommand("user_category", String.valueOf(actionType));
        }
    }

    /**
     * Devices on the old proxy get the command nested under SET_LOCK_USER_ADD. Other devices get a
     * flat attr/value pair. Both go to the same sendData call.
     */
    public void sendLockUserCommand(String attr, String value) {
        showLoading();
        boolean oldProxy = DeviceType.useOldProxy(device.getDeviceType());
        String format = oldProxy ? ControlCommands.buildNestedSimpleField("SET_LOCK_USER_ADD", attr, value) : ControlCommands.buildFromStringPairs(new String[]{attr}, value);
        ControlApi.getInstance().sendData(TAG, device.getCameraId(), format, this::onUserNumResponse);
    }

    private void onUserNumResponse(ApiResponse response) {
        // The lambda keeps the raw response so the result step can read user_num from it.
        ControlApi.getInstance().dispatchResult(response, result -> onUserNumResult(response, result));
    }

    private void onUserNumResult(ApiResponse response, FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // The list can only be built after this point, because its request parameters need the
            // user number.
            userNum = MapUtils.getString(response.getResultMap(), "user_num");
            ((EntryView) viewHelper.getView(R.id.ev_user_id)).setRightText(userNum);
            initList();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    /**
     * Runs once per screen, from initData or onUserNumResult, and uses the same id rule as the
     * save. Auto-load is off, so the explicit loadData below starts the first request. Later
     * reloads come through setRefresh.
     */
    private void initList() {
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        recycleView.setISFirstDeal(false);
        recycleView.isCustomData(true);

        listRequest = new ListConfig();
        boolean oldProxy = DeviceType.useOldProxy(device.getDeviceType());
        listRequest.setUrl(oldProxy ? ControlApi.getInstance().oldProxyUrl : ControlApi.getInstance().newProxyUrl);
        listRequest.setParams(ControlApi.getInstance().buildLockUserParams(device.getCameraId(), (userInfo != null && !userInfo.isEmpty()) ? MapUtils.getString(userInfo, "lock_inside_user_id") : userNum));
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_RECORD_DATA);
        listRequest.setDataKey("data");
        listRequest.setTag(TAG);
        listRequest.setAutoLoad(false);
        listRequest.setPageKey("page");
        adapter = new OpenLockAdapter(this);
        adapter.setListener(this);
        listRequest.setResultListener(this::onListResponse);
        showLoading();
        recycleView.loadData(listRequest, adapter);
    }

    /**
     * Loading is dismissed before dispatching, so it also clears on failure.
     */
    private void onListResponse(ApiResponse data) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(data, result -> buildTypeList(data, result));
    }

    /**
     * Reads only the first entry of data and its type_list. It emits a header row and then
     * matching rows for types 2, 1 and 3, in that order, and drops rows of any other type. For
     * example, type_list [1, 2, 1] becomes header 2, row 2, header 1, row 1, row 1, header 3.
     */
    private void buildTypeList(ApiResponse data, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            List<Map> list = MapUtils.getList(data.getResultMap(), "data");
            // An empty data list still gives all three headers with no rows below them.
            List<Map> types = list.isEmpty()
                    ? new ArrayList<>()
                    : MapUtils.getList(list.get(0), "type_list");

            // Cleared so that a refresh replaces the rows instead of appending to them.
            itemList.clear();
            Map<String, Object> title1 = new HashMap<>();
            title1.put("name", getString(R.string.fingerprint));
            title1.put("type", "2");
            itemList.add(title1);
            for (Map info : types) {
                if (("2").equals(MapUtils.getString(info, "type"))) {
                    itemList.add(info);
                }
            }
            Map<String, Object> title2 = new HashMap<>();
            title2.put("name", getString(R.string.password));
            title2.put("type", "1");
            itemList.add(title2);
            for (Map info : types) {
                if (("1").equals(MapUtils.getString(info, "type"))) {
                    itemList.add(info);
                }
            }
            Map<String, Object> title3 = new HashMap<>();
            title3.put("name", getString(R.string.badge));
            title3.put("type", "3");
            itemList.add(title3);
            for (Map info : types) {
                if (("3").equals(MapUtils.getString(info, "type"))) {
                    itemList.add(info);
                }
            }
            adapter.setData(itemList);

        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Header rows carry name and type as well, so both kinds open the editor for that type. The
     * type must parse as an integer. Request code 2 makes onActivityResult refresh the list.
     */
    @Override
    public void onItemClick(Map<String, Object> itemInfo) {
        Intent intent = new Intent(this, AddNameActivity.class);
        int type = Integer.parseInt(MapUtils.getString(itemInfo, "type"));
        intent.putExtra("ACTION_TYPE", type);
        intent.putExtra("intent_bean", device);
        intent.putExtra("user_id", (userInfo != null && !userInfo.isEmpty()) ? MapUtils.getString(userInfo, "lock_inside_user_id") : userNum);
        intent.putExtra("nickname", (String) itemInfo.get("name"));
        intent.putExtra("STYLE_TYPE_ID", MapUtils.getString(itemInfo, "type_id"));
        startActivityForResult(intent, 2);
    }

    /**
     * Only failures are reported; on success the new avatar is already shown from the crop step.
     */
    private void onSaveAvatarResult(FrameConfig.ResultCode result) {
        dismissLoading();
        if (result != FrameConfig.ResultCode.SUCCESS) {
            showToast(result.getMessage());
        }
    }

    /**
     * On success the caller gets RESULT_OK and the screen closes.
     */
    private void onSaveMemberResult(FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2049 and 2050 are the 0x801 and 0x802 codes from takePhoto and openGallery, and 2051
        // comes from cropPhoto.
        switch (requestCode) {
            case 1: //设置昵称
                // Only updates the displayed nickname; the server is updated when the nav bar save
                // runs.
                if (data != null) {
                    String tempName = data.getStringExtra("intent_string");
                    ((EntryView) viewHelper.getView(R.id.ev_nick_name)).setRightText(tempName);
                }
                break;
            case 2049: //相机
                // The camera writes to photoUri and may return no data Intent, so the result code
                // is checked instead of data.
                if (RESULT_OK == resultCode) {
                    cropPhoto(photoUri, Uri.fromFile(cropFile));
                }
                break;
            case 2050:  //相册
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropPhoto(uri, Uri.fromFile(cropFile));
                    }
                }
                break;
            case 2051: //剪切
                // Decodes from cropPath rather than the returned Intent; if no file was written
                // the decode gives null and nothing happens.
                Bitmap photo = BitmapFactory.decodeFile(cropPath);
                if (photo != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encoded as PNG at quality 100 only to hand bytes to the image loader; the
                    // upload reads the file at cropPath.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, baos);//压缩处理
                    byte[] bt = baos.toByteArray();
                    ImageLoader.loadImage(photoView, bt); // 加载显示
                    uploadAvatar(); //上传头像
                }
                break;
            case 2: {
                // Reloads the credential list after returning from the credential editor.
                recycleView.setRefresh();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.camera_setting == vId) {
            showPictureDialog();
        } else if (R.id.choosePhoto == vId) {
            // Fresh paths are created before each pick, so cropFile exists for the crop step.
            initAvatarDir();  //初始化图片路径
            openGallery();
            pickDialog.dismiss();
        } else if (R.id.takePhoto == vId) {
            // 判断系统版本，安卓6.0以上的自己动态申请权限（这里仅申请相机权限）
            if (Build.VERSION.SDK_INT > 22 && !hasCameraPermission()) {
                // 申请权限，并传回请求码
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
            // Checked again because requestPermissions returns at once. After a first-time grant,
            // the photo is taken from onRequestPermissionsResult instead.
            if (hasCameraPermission()) {
                initAvatarDir();  //初始化图片路径
                takePhoto(photoUri);
            }
            pickDialog.dismiss();
        } else if (R.id.btn_cancel == vId) {
            pickDialog.dismiss();
        } else if (R.id.ev_nick_name == vId) {
            Intent intent = new Intent(this, AddNameActivity.class);
            // Type 4 opens the editor in nickname mode; request code 1 brings the new name back to
            // onActivityResult.
            intent.putExtra("ACTION_TYPE", 4);
            intent.putExtra("intent_bean", device);
            intent.putExtra("user_id", userNum);
            intent.putExtra("nickname", userInfo != null ? (String) userInfo.get("nickname") : null);
            startActivityForResult(intent, 1);
        } else if (R.id.tv_del_member == vId) {
            // Confirmation dialog with cancel on the left and confirm on the right; the callback
            // receives which button was pressed.
            DialogManager.getInstance().showStyledMessage(this,
                    getResources().getString(R.string.is_del_user), getResources().getString(R.string.is_del_user_tips),
                    getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), false,
                    resultPosition -> {
                        if (resultPosition == DialogManager.ButtonPosition.RIGHT) {
                        }
                    });
        }
    }

    private void onSaveAvatarResponse(ApiResponse data) {
        ControlApi.getInstance().dispatchResult(data, this::onSaveAvatarResult);
    }

    /**
     * Sends the current pushOpen as a string alongside the new URL, so the switch state travels
     * with the avatar update.
     */
    public void saveAvatar(String profileUrl) {
        showLoading();
        ControlApi.getInstance().updateUserProfile(TAG, device.getCameraId(), userNum, null, null, profileUrl, String.valueOf(pushOpen), null, null, null, this::onSaveAvatarResponse);
    }

    // 判断相机权限
    public boolean hasCameraPermission() {
        // ContextCompat handles the check on every API level, so this also works below 23.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the camera request continues to the photo; any denial just shows a
        // toast.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAvatarDir();
                takePhoto(photoUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before initList has run there is nothing to refresh. Afterwards, each return to this
        // screen reloads the list.
        if (listRequest != null) {
            showLoading();
            recycleView.setRefresh();
        }
    }

    /**
     * 启动图片裁剪
     */
    public void cropPhoto(Uri data, Uri output) {
        // Launches the system crop activity with a 1:1 ratio and a 200 by 200 output. The cropped
        // image goes to the output Uri, and the result returns with request code 2051.
        Intent intent = new Intent("com.android.camera.action.CROP");//打开系统自带的裁剪图片的intent
        intent.setDataAndType(data, "image/*"); // 设置数据源
        intent.putExtra("crop", true); // 允许剪裁
        intent.putExtra("aspectX", 1); //X方向上的比例
        intent.putExtra("aspectY", 1); //Y方向上的比例
        intent.putExtra("outputX", 200); //裁剪区的宽
        intent.putExtra("outputY", 200); //裁剪区的高
        intent.putExtra("output", output); //输出Uri 指定图片路径
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }

    private void uploadAvatar() {

        // Without a crop path from generatePhotoPaths there is no file to upload.
        if (TextUtils.isEmpty(cropPath))
            return;
        // The remote name reuses the local crop file name under User/headers/.
        String remotePath = "User/headers/" + cropFileName;
        QCloudUploader.getInstance().upload(remotePath, cropPath, this::onUploadResult);
    }

    private void onUploadResult(FrameConfig.ResultCode result) {
        // On success the result message carries the uploaded URL, which is both stored and saved.
        if (result == FrameConfig.ResultCode.SUCCESS) {
            avatarUrl = result.getMessage();
            // Posted to the UI thread because saveAvatar shows the loading view.
            runOnUiThread(() -> saveAfterUpload(result));
        } else if (result == FrameConfig.ResultCode.FAIL) {
            // Result codes other than SUCCESS and FAIL are ignored.
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    private void saveAfterUpload(FrameConfig.ResultCode result) {
        // Passes the same URL that was stored in avatarUrl.
        saveAvatar(result.getMessage());
    }

    private void openGallery() {
        // 从相册中选择
        Intent picture = new Intent(Intent.ACTION_PICK, null);
        picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , "image/*");
        // 0x802 equals 2050, matched by the gallery case in onActivityResult.
        startActivityForResult(picture, 0x802);

    }

    /**
     * 显示选择你照片的对话框
     */
    private void showPictureDialog() {
        // A new dialog is built on each open; the field lets onClick dismiss whichever one is
        // showing.
        pickDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pickDialog.setContentView(bottomSheet);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomSheet.getLayoutParams();
        // The sheet spans the screen width minus 16 dp and sits 8 dp above the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(this, 16.0F);
        layoutParams.bottomMargin = ScreenUtils.dpToPx(this, 8.0F);
        bottomSheet.setLayoutParams(layoutParams);
        pickDialog.setCanceledOnTouchOutside(true);
        // 设置动画效果
        pickDialog.getWindow().setGravity(Gravity.BOTTOM);
        pickDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        pickDialog.show();
    }

    /**
     * 启动拍照
     */
    private void takePhoto(Uri uri) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //将图片路径转成URI
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 0x801 equals 2049, matched by the camera case, which then crops from the same photoUri.
        startActivityForResult(camera, 0x801);
    }

    /**
     * 创建头像存储文件夹
     */
    public void initAvatarDir() {
        // Must run before the camera, gallery or crop steps, since it sets every photo path they
        // use.
        avatarDir = FileUtils.getDirectory("avatar"); //默认文件存储路径
        generatePhotoPaths(); //图片命名
    }

    /**
     * 创建随机照片路径
     */
    public void generatePhotoPaths() {
        // Names are stamped to the second, so two picks within one second share the same file
        // names.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timeAsFileName = df.format(new Date());
        String originName = "pic_origin_" + timeAsFileName + ".jpg"; //原始
        cropFileName = "pic_after_crop_" + timeAsFileName + ".jpg"; //截取
        // Built by plain concatenation, while photoUri below uses the two-argument File
        // constructor.
        cropPath = avatarDir + cropFileName;
        cropFile = new File(cropPath);
        photoUri = Uri.fromFile(new File(avatarDir, originName));
    }

    @Override
    public void onDateReturn(ApiResponse result) {
        // Every response goes to the base class first; the accessInvite task id adds no step of
        // its own.
        super.onDateReturn(result);
        if ("accessInvite".equals(result.getTaskId())) {
        }
    }

}
