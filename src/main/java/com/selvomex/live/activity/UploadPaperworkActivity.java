/*
 * Collects three identity-document photos (front, back and a held photo), uploads each through
 * QCloudUploader, then submits their URLs with the name, ID number and phone passed in through the
 * Intent. Tapping a slot stores a photoPrefix and opens a bottom sheet. Choosing gallery or camera
 * builds a timestamped target file, and onActivityResult routes each request code (2050 pick, 2051
 * crop, 2049 capture) to uploadIdCard. The upload callback uses photoPrefix to pick which of the
 * three URL fields and image views it fills. The submit button calls the verification API only
 * once all three URLs are set, and on success opens one of two screens chosen by the IS_HOME
 * extra.
 */
package com.selvomex.live.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageDisplayer;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadPaperworkActivity extends BaseActivity {
    private CommonNavBar navBar;

    private Dialog photoDialog;

    /**
     * photoUri, photoFile and photoPath all point at the same file, and createPhotoFile rebuilds
     * them each time gallery or camera is chosen; photoPath is the one that gets uploaded.
     */
    private Uri photoUri;
    private File photoFile;
    private String photoPath;
    /**
     * Set by the slot tapped in onClick and read again when an upload succeeds, so it decides both
     * the file name and which slot receives the resulting URL.
     */
    private String photoPrefix;

    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult matches on it to
     * resume the capture.
     */
    private int cameraRequestCode = 1;

    private ImageView frontImageView, backImageView, holdImageView;
    /**
     * fileName is reused as the remote object name. The three URL fields stay null until the
     * matching upload succeeds, and the submit check treats null or empty as missing.
     */
    private String avatarDir = "",fileName,frontPhotoUrl,backPhotoUrl,holdPhotoUrl;
    private Boolean isHome;

    private String realName, identityCard, phone;

    @Override
    protected void initData() {
        // Extras are read once here and forwarded unchanged to submitIdCard; any that are absent
        // stay null, and IS_HOME defaults to false.
        realName = getIntent().getStringExtra("REAL_NAME");
        identityCard = getIntent().getStringExtra("IDENTITY_CARD");
        phone = getIntent().getStringExtra("PHONE");
        isHome = getIntent().getBooleanExtra("IS_HOME",false);
    }

    @Override
    protected void initView() {
        initNavBar();
        frontImageView = viewHelper.getView(R.id.iv_photo_front);
        backImageView = viewHelper.getView(R.id.iv_reverse_photo);
        holdImageView = viewHelper.getView(R.id.iv_selfie_photo);
        // Both the placeholder layout and the image view of each slot are clickable, so a slot can
        // be retaken after showUploadedImage has swapped the placeholder for the image.
        viewHelper.setOnClickListener(R.id.ll_photo_front, this);
        viewHelper.setOnClickListener(R.id.ll_Reverse_photo, this);
        viewHelper.setOnClickListener(R.id.ll_selfie_photo, this);
        viewHelper.setOnClickListener(R.id.iv_photo_front, this);
        viewHelper.setOnClickListener(R.id.iv_reverse_photo, this);
        viewHelper.setOnClickListener(R.id.iv_selfie_photo, this);
        viewHelper.setOnClickListener(R.id.start_live, this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_paperwork;
    }

    private void initNavBar() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.upload_document));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the left nav button is handled; it closes the screen.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST){
            finish();
        }
    }
    /**
     * The directory must be resolved first because createPhotoFile builds its path from avatarDir.
     */
    public void initSaveDir() {
        avatarDir = FileUtils.getDirectory("avatar");
        createPhotoFile();
    }

    /**
     * Builds a name from photoPrefix plus a 14-digit yyyyMMddHHmmss stamp, e.g. front_photo_
     * followed by the stamp and .jpg. It then derives photoPath, photoFile and photoUri from that
     * same name and directory.
     */
    public void createPhotoFile() {
        String nowtime, photoName;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        nowtime = format.format(curDate);
        photoName = photoPrefix + nowtime + ".jpg";
        fileName = photoPrefix + nowtime + ".jpg";
        photoPath = avatarDir + "/" + fileName;
        photoFile = new File(photoPath);
        photoUri = Uri.fromFile(new File(avatarDir, photoName));
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks a crop activity for a 3:2 region scaled to 300 by 200 px and saved as JPEG into
     * outputUri. With return-data false the image comes back through that file rather than in the
     * result Intent. The result arrives as request code 2051.
     */
    public void cropImage(Uri inputUri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, 2051);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A picked image is cropped into photoFile, which initSaveDir created before the
            // picker opened; a cancelled pick has no data and stops here.
            case 2050://本地图片
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(photoFile));
                    }
                }
                break;
            // cropImage was given photoFile as its output target, so photoPath names the cropped
            // image.
            case 2051:
                uploadIdCard(photoPath);
                break;
            case 2049:
                // -1 is Activity.RESULT_OK. The camera wrote the full image to photoUri, and it is
                // compressed before upload.
                if (-1 == resultCode) {
                    String compressedPath = ImageDisplayer.compressAvatar(this, photoPath);
                    uploadIdCard(compressedPath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Each slot only records its prefix and opens the chooser; no file is created until
        // gallery or camera is chosen.
        if (i == R.id.ll_photo_front||i == R.id.iv_photo_front) {
                photoPrefix = "front_photo_";
                showPhotoDialog();
        } else if (i == R.id.ll_Reverse_photo||i == R.id.iv_reverse_photo) {
                photoPrefix = "back_photo_";
                showPhotoDialog();
        } else if (i == R.id.ll_selfie_photo||i == R.id.iv_selfie_photo) {
                photoPrefix = "hold_photo_";
                showPhotoDialog();
        } else if (i == R.id.choosePhoto) {
                // initSaveDir must run before the picker opens so photoFile is ready as the crop
                // target when the result comes back.
                initSaveDir();
                openGalleryPicker();
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
        } else if (i == R.id.takePhoto) {
                // The runtime request is made only above API 22. If permission is still missing,
                // the capture resumes from onRequestPermissionsResult once it is granted.
                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasCameraPermission()) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    }
                }
                // This is re-checked rather than put in an else, so an already-granted permission
                // proceeds at once.
                if (hasCameraPermission()) {
                    initSaveDir();
                    openCamera(photoUri);
                }
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
        } else if (i == R.id.btn_cancel) {
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
        } else if (i == R.id.start_live) {
            // Checks front, then back, then the held photo, and shows the toast for the first one
            // missing.
            if (!TextUtils.isEmpty(frontPhotoUrl)){
                if (!TextUtils.isEmpty(backPhotoUrl)){
                    if (!TextUtils.isEmpty(holdPhotoUrl)){
                        submitIdCard(phone, realName, identityCard, frontPhotoUrl, backPhotoUrl, holdPhotoUrl);
                    }else{
                        showToast(getString(R.string.hold_idCard_tips));
                    }
                }else{
                    showToast(getString(R.string.back_idCard_tips));
                }
            }else{
                showToast(getString(R.string.front_idCard_tips));
            }

        }
    }

    private void showPhotoDialog() {
        // A new dialog is built on every slot tap and kept in photoDialog, which the chooser
        // buttons dismiss.
        photoDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        // 将布局设置给Dialog
        photoDialog.setContentView(inflate);
        // setContentView must come first: the view was inflated without a parent, so it has layout
        // params only after the dialog has added it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        // 设置Dialog距离底部的距离
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(this, 16.0F);
        // The sheet is 16dp narrower than the screen and sits 8dp above the bottom edge; e.g. if
        // 16dp is 48 px on a 1080 px screen, it is 1032 px wide.
        layoutParams.bottomMargin = ScreenUtils.dpToPx(this, 8.0F);
        // 将属性设置给布局
        inflate.setLayoutParams(layoutParams);
        photoDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域可以关闭Dialog
        // 获得window窗口
        Window window = photoDialog.getWindow();
        //设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);//设置窗口弹出动画
        photoDialog.show();
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full photo to uri, and the result returns as request
     * code 2049.
     */
    private void openCamera(Uri uri) {
        Intent intentFromCapture = new Intent("android.media.action.IMAGE_CAPTURE");
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentFromCapture, 2049);
    }

    /**
     * The result arrives as request code 2050, with the picked image's URI in the Intent data.
     */
    private void openGalleryPicker() {
        // 打开系统图库
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, 2050);
    }


    /**
     * An empty path, such as one returned by compression, is rejected with a toast. The remote
     * name is User/IDCard/ plus fileName, so each upload keeps its slot's prefix and timestamp.
     */
    private void uploadIdCard(String filePath) {
        if (TextUtils.isEmpty(filePath)){
            ToastUtils.show("图片路径不能为空");
            return;
        }
        QCloudUploader.getInstance().upload("User/IDCard/"+fileName, filePath, result -> onUploadResult(result));
    }

    /**
     * Only the success path touches views, and it does so through runOnUiThread; result codes
     * other than SUCCESS and FAIL are ignored.
     */
    private void onUploadResult(FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            runOnUiThread(() -> showUploadedImage(result));
        }else if (result == FrameConfig.ResultCode.FAIL){
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    /**
     * The message of a successful result is taken as the image URL. photoPrefix picks the slot,
     * whose placeholder layout is hidden while its image view is shown and loaded.
     */
    private void showUploadedImage(FrameConfig.ResultCode result) {
        if ("front_photo_".equals(photoPrefix)){
            this.frontPhotoUrl = result.getMessage();
            viewHelper.setVisible(R.id.ll_photo_front,false);
            viewHelper.setVisible(R.id.iv_photo_front,true);
            ImageLoader.loadUrl(frontImageView, frontPhotoUrl);
        }else if ("back_photo_".equals(photoPrefix)){
            this.backPhotoUrl = result.getMessage();
            viewHelper.setVisible(R.id.ll_Reverse_photo,false);
            viewHelper.setVisible(R.id.iv_reverse_photo,true);
            ImageLoader.loadUrl(backImageView, backPhotoUrl);
        }else if ("hold_photo_".equals(photoPrefix)) {
            this.holdPhotoUrl = result.getMessage();
            viewHelper.setVisible(R.id.ll_selfie_photo,false);
            viewHelper.setVisible(R.id.iv_selfie_photo,true);
            ImageLoader.loadUrl(holdImageView, holdPhotoUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled here. When it is granted, the capture started in
        // onClick continues with a fresh file.
        if (requestCode == cameraRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initSaveDir();
                openCamera(photoUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了",
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * The loading dialog stays up until onSubmitResult dismisses it.
     */
    private void submitIdCard(String phone, String realName, String identityCard, String frontImage, String reverseImage, String handImage) {
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().verifyIdentity("UploadPaperworkActivity", phone, realName, identityCard, frontImage, reverseImage, handImage, this::handleSubmitRequest);
    }

    /**
     * dispatchResult turns the raw response into a ResultCode for onSubmitResult.
     */
    private void handleSubmitRequest(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onSubmitResult);
    }

    private void onSubmitResult(FrameConfig.ResultCode resultCode) {
        DialogManager.getInstance().dismissDialog();
        // On success the next screen is started before finish: the home page when IS_HOME was
        // true, otherwise the live broadcast screen. A failure keeps this screen open and shows
        // the result message.
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            if (isHome){
                startActivity(new Intent(UploadPaperworkActivity.this,HomepageActivity.class));
            }else{
                startActivity(new Intent(UploadPaperworkActivity.this,LiveBroadcastActivity.class));
            }
            showToast("提交成功,正在审核中");
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }
}
