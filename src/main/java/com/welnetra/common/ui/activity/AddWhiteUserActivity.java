/*
 * Lets the user pick a new avatar and shows the nickname passed back from another screen. Tapping
 * the camera setting opens a bottom action sheet offering the gallery or the camera, and the
 * chosen image goes to the system crop activity. The cropped file is then shown in the photo view
 * and uploaded. prepareAvatarDir must run before the gallery or camera starts, because
 * createImageFiles sets the file fields that onActivityResult later reads. Results come back under
 * request codes 2049 (camera), 2050 (gallery) and 2051 (crop), and code 1 carries the nickname.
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
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddWhiteUserActivity extends BaseActivity {
    private CommonNavBar navBar;
    private ImageView photoView;
    /**
     * Used only for the camera permission request; permission results arrive in
     * onRequestPermissionsResult, apart from the activity result code 1 handled in
     * onActivityResult.
     */
    private int cameraRequestCode = 1;
    /**
     * createImageFiles appends cropName to this string directly, so the value must end with a path
     * separator for cropPath to point inside the directory.
     */
    private String avatarDir = "";
    /**
     * cropFile, cropName and cropPath are always set together by createImageFiles from one
     * timestamp and name the crop output file.
     */
    private File cropFile;
    private String cropName;
    private String cropPath;
    /**
     * A new dialog is built on each showPickerDialog call; the dialog button branches in onClick
     * dismiss it, so they expect it to have been shown first.
     */
    private Dialog pickerDialog;
    /**
     * The file the camera writes the full photo into, later handed to the crop activity as its
     * source.
     */
    private Uri photoUri;

    @Override
    protected void initView() {
        // 使用空的 VM 策略，允许向相机和裁剪传递 file:// Uri
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        getIntent().getSerializableExtra("intent_bean");
        // 获取CommonNavBar控件
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // 设置导航栏样式为白色背景
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.plan_add));
        // 设置导航栏点击事件监听器
        navBar.setOnNavBarClick(this::onNavBarClick);

        //设置用户头像监听
        viewHelper.setOnClickListener(R.id.camera_setting, this);

        // Receives the cropped image preview in the 2051 result branch.
        photoView = (ImageView) viewHelper.getView(R.id.iv_photo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_white_user;
    }

    //监听返回的昵称值及头像
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    //获取返回的昵称
                    String nickName = data.getStringExtra("intent_string");
                    ((EntryView) viewHelper.getView(R.id.ev_nick_name)).setRightText(nickName);
                }
                break;
            case 2049:
                // With EXTRA_OUTPUT set, the photo is in the file at photoUri rather than in the
                // intent, so only the result code is checked before cropping that file into
                // cropFile.
                if (RESULT_OK == resultCode) {
                    //裁剪图片
                    cropImage(photoUri, Uri.fromFile(cropFile));
                }
                break;
            case 2050:
                // The gallery returns the selected image's content Uri in the intent data; a null
                // intent or Uri means nothing was picked.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        //裁剪图片
                        cropImage(uri, Uri.fromFile(cropFile));
                    }
                }
                break;
            case 2051:
                // Reads the crop from cropPath rather than from the returned intent. If no file
                // was written, decoding gives null, and both the preview and the upload are
                // skipped.
                Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is re-encoded to bytes only for ImageLoader. PNG is lossless, so
                    // the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bytes = stream.toByteArray();
                    //更新图片
                    ImageLoader.loadImage(photoView, bytes);
                    //提交头像
                    uploadAvatar();
                }
                break;
        }
    }


    private void uploadAvatar() {
        // Returns quietly if no crop target has been prepared yet.
        if (TextUtils.isEmpty(cropPath)) {
            return;
        }
        // The remote key is "User/headers/" plus the crop file name, for example
        // User/headers/pic_after_crop_yyyyMMddHHmmss.jpg with the timestamp filled in.
        QCloudUploader.getInstance().upload("User/headers/" + cropName, cropPath, resultCode -> {
            onUploadResult(resultCode);
        });
    }

    /**
     * Only SUCCESS and FAIL are acted on, and any other result code is ignored.
     */
    private void onUploadResult(FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            resultCode.getMessage();
            runOnUiThread(() -> {

            });
        } else if (resultCode == FrameConfig.ResultCode.FAIL) {
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.camera_setting == vId) {
            showPickerDialog();
        } else if (vId == R.id.choosePhoto) {
            //从相册选取
            prepareAvatarDir();
            pickFromGallery();
            pickerDialog.dismiss();
        } else if (vId == R.id.takePhoto) {
            //拍照
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                }
            }
            if (hasCameraPermission()) {
                // Must come before takePhoto, which reads the photoUri this call creates.
                prepareAvatarDir();
                takePhoto(photoUri);
            }
            pickerDialog.dismiss();
        } else if (vId == R.id.btn_cancel) {
            //关闭对话框
            pickerDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被允许
                prepareAvatarDir();
                takePhoto(photoUri);
            } else {
                // 权限被拒绝
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition customNavBarPosition) {
        // Only the first left button is handled; it finishes with RESULT_OK so the caller can
        // refresh.
        if (customNavBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            //返回
            setResult(RESULT_OK);
            finish();
        }
    }

    private void pickFromGallery() {
        // 从相册获取，这里调用系统图库
        Intent openAlbumIntent = new Intent(
                Intent.ACTION_PICK, null);
        // Picks from the shared external image collection, and the result comes back under code
        // 2050.
        openAlbumIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent, 2050);
    }

    //弹出更改头像提示框
    private void showPickerDialog() {
        pickerDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pickerDialog.setContentView(inflate);
        // The cast relies on setContentView having given the inflated root margin-capable layout
        // params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        // If dpToPx scales by a density of 3.0, a 1080px-wide screen gives 1080 − 48 = 1032px,
        // leaving a side gap around the sheet.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(this, 16f);
        layoutParams.bottomMargin = ScreenUtils.dpToPx(this, 8f);
        inflate.setLayoutParams(layoutParams);
        pickerDialog.setCanceledOnTouchOutside(true);
        // Anchors the sheet to the bottom edge so it appears as an action sheet.
        pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
        pickerDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        pickerDialog.show();
    }

    private void takePhoto(Uri imageUri) {
        // 拍照方式
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 2049);
    }

    public void prepareAvatarDir() {
        //获取图片存储路径
        avatarDir = FileUtils.getDirectory("avatar");
        //准备图片文件
        createImageFiles();
    }

    public void createImageFiles() {
        //准备保存路径
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timestamp = format.format(new Date());
        //图片名称
        String imageFileName = "pic_origin_" + timestamp;
        imageFileName = imageFileName + ".jpg";
        // The original and crop names share one timestamp and differ only in prefix.
        cropName = "pic_after_crop_" + timestamp;
        cropName = cropName + ".jpg";
        cropPath = avatarDir + cropName;
        cropFile = new File(cropPath);
        File image = new File(avatarDir, imageFileName);
        photoUri = Uri.fromFile(image);
    }

    /**
     * 检查当前app是否拥有打开相机的权限
     *
     * @return 返回值true:允许打开相机 false:不允许
     */
    public boolean hasCameraPermission() {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    //裁剪图片方法实现
    public void cropImage(Uri uri, Uri imageUri) {
        //调用系统裁剪工具
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("output", imageUri);
        // Also asks for the bitmap in the result intent, but the 2051 branch ignores it and reads
        // cropPath.
        intent.putExtra("return-data", true); //返回数据
        startActivityForResult(intent, 2051);
    }


}
