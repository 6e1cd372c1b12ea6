/*
 * Edits one lock member whose details arrive as a serialized map in the "ITEM" extra, then saves
 * nickname, phone, avatar URL, push flag and fingerprint name through ControlApi. The avatar goes
 * from a bottom sheet to the gallery or camera, then a system crop, then the cropped file is shown
 * and uploaded with QCloudUploader. A successful upload stores the returned URL in avatarUrl,
 * which the later save sends. initAvatarDir must run before the camera or crop starts, because it
 * sets the photoUri, captureFile and croppedPath fields that the activity results read. A
 * successful save closes the screen with RESULT_OK, while a failed one shows the result message.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.OpenLockAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own clicks through onClick and is also the listener for the notify switch.
 */
public class MemberActivity extends BaseActivity implements EntryView.OnSwitchToggleListener, OpenLockAdapter.OnItemClickListener {
    public static final String CLASS_NAME = MemberActivity.class.getName();

    private CommonNavBar navBar;
    private ImageView photoView;
    private Dialog pictureDialog;
    /**
     * Raw map read from the "ITEM" extra. When it is null, initData fills nothing and saving sends
     * nothing.
     */
    private Map itemMap;

    private String deviceId, avatarUrl;
    private int actionType;
    /**
     * Starts from the map's open_push value, is changed by the notify switch and is sent as-is on
     * save.
     */
    private int openPush;//0不开启，1开启

    /**
     * Points at croppedPath, the file the crop screen writes into. It stays null until
     * initAvatarDir runs.
     */
    private File captureFile;
    /**
     * Camera output file ("pic_origin_…"), which is kept separate from the cropped file.
     */
    private Uri photoUri;
    private String avatarDir = "";
    private String croppedName, croppedPath;
    /**
     * Matched in onRequestPermissionsResult to recognise the camera permission reply.
     */
    private int permissionRequestCode = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initData() {
        // Flag values are cast straight to int, so open_push, finger, password and card must be
        // Integer entries. A missing key unboxes null and throws NullPointerException.
        itemMap = (Map)getIntent().getSerializableExtra("ITEM");
        if (null == itemMap)return;
        ((EntryView) viewHelper.getView( R.id.ev_user_id)).setRightText(TextUtils.isEmpty((String) itemMap.get("user_num"))?"":(String) itemMap.get("user_num"));
        String profile = (String) itemMap.get("profile");
        if (!StringUtils.isEmpty(profile)) {
            ImageLoader.loadImage(((ImageView) viewHelper.getView(R.id.iv_photo)), profile);
        }
        if (!StringUtils.isEmpty((String) itemMap.get("nickname"))) {
            ((EntryView) viewHelper.getView(R.id.ev_nick_name)).setEditText((String) itemMap.get("nickname"));
        }
        if (!StringUtils.isEmpty((String) itemMap.get("tel"))) {
            ((EntryView) viewHelper.getView(R.id.ev_password)).setEditText((String) itemMap.get("tel"));
        }
        openPush = (int) itemMap.get("open_push");
        ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setSwitchIsOpen(openPush == 1 ? true : false);
        if (!StringUtils.isEmpty((String) itemMap.get("finger_name"))) {
            viewHelper.setText(R.id.et_input_finger_name, (String) itemMap.get("finger_name"));
        }
        // Only the value 1 reveals a row or checkbox. Any other value leaves the layout's own
        // visibility.
        if (1 == (int) itemMap.get("finger")) {
            viewHelper.setVisible(R.id.ll_finger, true);
            viewHelper.setVisible(R.id.cb_finger, true);
        }
        if (1 == (int) itemMap.get("password")) {
            viewHelper.setVisible(R.id.cb_password, true);
        }
        if (1 == (int) itemMap.get("card")) {
            viewHelper.setVisible(R.id.cb_card, true);
        }

    }

    @Override
    protected void initView() {
        // 使用空的 VM 策略，允许向相机和裁剪传递 file:// Uri
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        deviceId = getIntent().getStringExtra("device_id");
        // Any nonzero ACTION_TYPE switches to add mode. The title changes and the phone, notify
        // and style views give way to the list.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);

        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.family_info));
        navBar.setOnNavBarClick((position) -> {
            handleNavBarClick(position);
        });
        photoView = (ImageView) viewHelper.getView( R.id.iv_photo);
        // The id is dispatched in onClick, which opens the picture sheet for this view.
        viewHelper.setOnClickListener(R.id.camera_setting, this);
        ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setListener(this);
        if (0 != actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_family_info));
            viewHelper.setVisible(R.id.tv_style_name, false);
            viewHelper.setVisible(R.id.ev_password, false);
            viewHelper.setVisible(R.id.ev_msg_notify, false);
            viewHelper.setVisible(R.id.v_line, false);
            viewHelper.setVisible(R.id.recycle_view, true);
        }

    }

    private void handleNavBarClick(CommonNavBar.NavBarPosition position) {
        // Back still returns RESULT_OK but saves nothing. Only the right text button submits.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            String memberName = ((EntryView) viewHelper.getView( R.id.ev_nick_name)).getEditText();
            String memberTel = ((EntryView) viewHelper.getView( R.id.ev_password)).getEditText();
            EntryView telEntryView= ((EntryView) viewHelper.getView(R.id.ev_password));
            telEntryView.setInputType(InputType.TYPE_CLASS_NUMBER);
            String fingerName= viewHelper.getText(R.id.et_input_finger_name).toString().trim();
            // lock_inside_user_id is parsed from toString(), so either a number or a numeric
            // string works. Any other text throws NumberFormatException. avatarUrl is null here
            // unless an upload has succeeded.
            if (null != itemMap) {
                submitMember(deviceId, Integer.parseInt(itemMap.get("lock_inside_user_id").toString()), memberName, memberTel, avatarUrl, openPush, (String) itemMap.get("type"), (String) itemMap.get("type_id"),fingerName);
            }
        }
    }

    @Override
    public void onDateReturn(ApiResponse result) {
        super.onDateReturn(result);
        if ("accessInvite".equals(result.getTaskId())) {

        }
    }

    private void onSubmitResponse(ApiResponse result) {
        // dispatchResult turns the raw response into a ResultCode before handleSubmitResult sees
        // it.
        ControlApi.getInstance().dispatchResult(result, resultCode ->  handleSubmitResult(resultCode));
    }


    private void submitMember(String deviceId, int id, String nickname, String tel, String profile, int openPush, String type, String type_id,String fingerName) {
        // The loading view shown here is dismissed in handleSubmitResult, whatever the outcome.
        showLoading();
        ControlApi.getInstance().updateLockUserFull(CLASS_NAME, deviceId, id, nickname, tel, profile, openPush, type, type_id,fingerName, result -> onSubmitResponse(result));
    }



    private void handleSubmitResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 0x802 routes the pick to the gallery case in onActivityResult.
        startActivityForResult(openAlbumIntent, 0x802);
    }

    /**
     * 显示相册/相机弹窗
     */
    private void showPictureDialog() {
        // A new dialog is built on each call. The field keeps the latest one so onClick can
        // dismiss it.
        pictureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View root = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        //将布局设置给Dialog
        pictureDialog.setContentView(root);
        Window dialogWindow = pictureDialog.getWindow();
        // Without a window the sheet is never shown.
        if (dialogWindow == null) return;
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //将属性设置给窗口
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        pictureDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_setting) {
            //相册选择弹窗
            showPictureDialog();
        } else if (id == R.id.choosePhoto) {
            //选择图片
            initAvatarDir();
            // initAvatarDir runs first so captureFile exists as the crop output for the picked
            // image.
            openGallery();
            pictureDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            //检查相机权限是否开启
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCameraPermission()) {
                    //申请相机权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
                }
            }
            // If permission was only just requested, this check fails and
            // onRequestPermissionsResult opens the camera instead.
            if (hasCameraPermission()) {
                //创建文件夹
                initAvatarDir();
                //打开相机
                openCamera(photoUri);
            }
            pictureDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            pictureDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0x801 camera, 0x802 gallery, 0x803 crop. The camera and gallery cases
        // both feed cropImage, and the crop case finishes the avatar flow.
        switch (requestCode) {
            case 0x801://拍照
                if (Activity.RESULT_OK == resultCode) {
                    // The full camera image at photoUri is cropped into captureFile, which is the
                    // same file as croppedPath.
                    cropImage(photoUri, Uri.fromFile(captureFile));
                }
                break;
            case 0x802://相册
                if (data == null) {
                    break;
                }

                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    break;
                }

                // Gallery results are not checked against RESULT_OK. A missing intent or Uri
                // simply skips the crop.
                cropImage(selectedImage, Uri.fromFile(captureFile));
                break;
            case 0x803://剪切
                // The crop result is read from croppedPath on disk rather than from the returned
                // intent. If decoding yields null, nothing is shown or uploaded.
                Bitmap bitmap = BitmapFactory.decodeFile(croppedPath);
                if (null != bitmap) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is re-encoded to PNG bytes only for display, and PNG ignores the
                    // quality value 100. The upload sends the file at croppedPath.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    ImageLoader.loadImage(photoView, imageBytes);
                    uploadAvatar();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only CAMERA was requested, so the first grant result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //打开相机
                initAvatarDir();
                openCamera(photoUri);
            } else {
                Toast.makeText(MemberActivity.this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 启动相机
     * 用于拍照模式
     */
    private void openCamera(Uri uri) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size photo to the Uri instead of returning
        // a thumbnail.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePhotoIntent, 0x801);
    }


    /**
     * Sets the save folder, then derives every avatar file name and path from one timestamp.
     */
    public void initAvatarDir() {
        //创建用于保存头像的文件夹
        avatarDir = FileUtils.getDirectory("avatar");
        //文件夹创建完成后，开始设置文件路径
        generateImageNames();
    }

    /**
     * 根据当前时间自动生成文件名并提供文件的保存位置
     */
    public void generateImageNames() {
        //创建一个日期转换对象
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // yyyyMMddHHmmss gives a 14-digit, second-resolution stamp. Two calls in the same second
        // give the same names and overwrite the earlier files.
        String timeStamp = dateFormat.format(new Date());
        //生成名称
        String originName = "pic_origin_" + timeStamp + ".jpg";
        String afterName = "pic_after_crop_" + timeStamp + ".jpg";
        croppedName = afterName;
        // Built by plain concatenation, so this stays inside avatarDir only when avatarDir ends
        // with a separator. The origin file below uses File(dir, name), which adds the separator.
        croppedPath = avatarDir + croppedName;
        captureFile = new File(croppedPath);
        //创建File对象用于存储拍照后的图片
        File outputImage = new File(avatarDir, originName);
        //转换为uri对象
        photoUri = Uri.fromFile(outputImage);
    }

    /**
     * 封装检查拍照权限是否开启的方法
     *
     * @return 是否开启权限
     */
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests a 1:1 crop scaled to 200x200 pixels, written to outputUri. outputUri must already
     * point at croppedPath, because the 0x803 case reads the result from there.
     */
    public void cropImage(Uri uri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 0x803);
    }

    private void uploadAvatar() {
        // An empty croppedPath means no avatar file was prepared, so nothing is uploaded.
        if (TextUtils.isEmpty(croppedPath)) {
            return;
        }
        // The remote key reuses the local cropped name, for example
        // "User/headers/pic_after_crop_<stamp>.jpg".
        String uidPath = "User/headers/" + croppedName;
        QCloudUploader.getInstance().upload(uidPath, croppedPath, result -> handleUploadResult(result));
    }

    private void handleUploadResult(ResultCode resultCode) {
        // On success, the result message carries the uploaded URL and the local file is announced
        // to the media scanner. FAIL shows a toast, and any other code is ignored.
        if (resultCode == ResultCode.SUCCESS) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(croppedPath))));
            avatarUrl = resultCode.getMessage();
        } else if (resultCode == ResultCode.FAIL) {
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean isOpen) {
        // The switch display is set again explicitly so it matches the stored flag: 1 when open, 0
        // when closed.
        openPush = isOpen ? 1 : 0;
        ((EntryView) view).setSwitchIsOpen(isOpen);
    }

    @Override
    public void onItemClick(Map<String, Object> lockUserInfoListBean) {

    }
}
