/*
 * Shows the signed-in user's profile, with avatar, nickname, phone and gesture-password state, and
 * sends taps to the screens that change them. The avatar change runs as a chain. A bottom-sheet
 * dialog offers gallery or camera, and prepareAvatarDir sets fresh file names. The camera or
 * gallery result goes to the system crop activity. The crop result is decoded, shown, uploaded to
 * cloud storage, then sent to the server as the new profile URL. Request codes 0x801, 0x802 and
 * 0x803 tie each started activity to its branch in onActivityResult, and the text fields are
 * re-read from ProjectContext.security on every resume.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity {


    public static final String TAG = PersonalCenterActivity.class.getName();

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult matches it so the
     * camera starts once the user grants access.
     */
    private int cameraPermissionRequestCode = 1;

    private ImageView avatarView;

    private Dialog pictureDialog;

    /**
     * These fields are set together by generateFileNames. originUri is where the camera writes the
     * full photo, and cropFile/cropFilePath are where the crop activity writes its output.
     * cropFileName becomes the last part of the upload key. They are unset until prepareAvatarDir
     * runs.
     */
    private Uri originUri;
    private File cropFile;
    private String cropFilePath;
    private String cropFileName;
    private String pictureDir = "";
    private TextView nicknameView;
    private TextView phoneView;
    private TextView gestureText;
    /**
     * Refreshed from the gesture_flg preference in onResume; it decides whether the gesture row
     * opens the checking screen or the setup screen.
     */
    private boolean hasGesturePassword;


    /**
     * 更新头像
     */
    private void uploadAvatar() {
        // Nothing is uploaded until a crop file name has been generated.
        if (TextUtils.isEmpty(cropFilePath))
            return;
        // The object key puts the file under User/headers/ with the timestamped crop name, giving
        // User/headers/pic_after_crop_<timestamp>.jpg; the result comes back through
        // onUploadResult.
        QCloudUploader.getInstance().upload("User/headers/" + cropFileName, cropFilePath, result -> onUploadResult(result));
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0,getString(R.string.personal_center));
        commonNavBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onUploadResult(FrameConfig.ResultCode result) {

        if (result == FrameConfig.ResultCode.SUCCESS) {
            // On success the media scanner is asked to index the cropped file. The result's
            // message is then passed on as the profile URL that uploadToServer sends to the
            // server.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(cropFilePath))));
            uploadToServer(result.getMessage());
        } else if (result == FrameConfig.ResultCode.FAIL) {
            // Result codes other than SUCCESS and FAIL produce no feedback.
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    /**
     * 界面回退
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Returns RESULT_OK to the activity that started this one for a result.
            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    protected void initView() {
        initNavBar();

        // 使用空的 VM 策略，允许向相机和裁剪传递 file:// Uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        avatarView = (ImageView) viewHelper.getView(R.id.iv_photo);
        nicknameView = (TextView) viewHelper.getView(R.id.tv_nickname);
        phoneView = (TextView) viewHelper.getView(R.id.tv_phone);
        gestureText = (TextView) viewHelper.getView(R.id.tv_gesture);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    /**
     * 处理资料更新的返回结果
     */
    private void onProfileUpdated(ApiResponse apiResponse) {
        // Hands the raw response to ControlApi.dispatchResult, with onSaveResult as the callback
        // that receives a ResultCode.
        ControlApi.getInstance().dispatchResult(apiResponse, result -> onSaveResult(result));

    }

    /**
     * 初始化头像显示
     */
    private void showAvatar() {
        // The 'profile' value is what onSaveResult overwrites with the local crop path, so after a
        // save the avatar loads from that file.
        ImageLoader.loadUrl(avatarView, ProjectContext.security.getString("profile"));
    }

    /**
     * 处理拍照之后的截取事件
     *
     * @param uri   原图
     * @param bmUri 截图压缩
     */
    public void cropImage(Uri uri, Uri bmUri) {
        // Requests a square 1:1 crop scaled to 200x200 and written to bmUri. Callers pass
        // Uri.fromFile(cropFile), so the output lands at cropFilePath, and request code 0x803
        // sends the result to the branch that decodes that path.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bmUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 0x803);
    }

    @Override
    protected void initData() {
        showAvatar();
    }


    private void onSaveResult(FrameConfig.ResultCode result) {


        // Shows the returned message, then stores the local crop path under 'profile' so
        // showAvatar uses it from then on.
        showToast(result.getMessage());
        ProjectContext.security.putString("profile", cropFilePath);
    }

    /**
     * 拍照修改照片
     */
    private void takePhoto(Uri fileUri) {
        Intent intentTake = new Intent("android.media.action.IMAGE_CAPTURE"); //照相
        // The camera writes the full-size photo to fileUri (originUri), which the 0x801 branch
        // then passes to the crop step.
        intentTake.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intentTake, 0x801);

    }

    /**
     * 通知服务器端保存。
     */
    private void uploadToServer(String profileUrl) {
        // Only the profile URL is supplied; onProfileUpdated receives the server response.
        ControlApi.getInstance().updateProfile(TAG, profileUrl, null, null, this::onProfileUpdated);
    }

    /**
     * 准备头像的目录，没有的话。
     */
    public void prepareAvatarDir() {

        // Must run before the camera or gallery is launched, because the file fields read in
        // onActivityResult are set here.
        pictureDir = FileUtils.getDirectory("avatar");
        generateFileNames();
    }

    /**
     * 创建唯一的文件名
     */
    public void generateFileNames() {
        // The timestamp has one-second resolution and is shared by the origin and crop names, so
        // two picks within the same second reuse the same file names.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timestamp = format.format(new Date());
        String originFileName = "pic_origin_" + timestamp + ".jpg";
        cropFileName = "pic_after_crop_" + timestamp + ".jpg";
        // cropFilePath joins pictureDir and the name without adding a separator, while originUri
        // is built with File(dir, name).
        cropFilePath = pictureDir + cropFileName;
        cropFile = new File(cropFilePath);
        originUri = Uri.fromFile(new File(pictureDir, originFileName));

    }

    /**
     * Checks whether the camera permission is granted.
     */
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(PersonalCenterActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 0x801://拍照修改
                if (RESULT_OK == resultCode) {//裁剪照片
                    // Crops the photo the camera just wrote to originUri; a cancelled capture ends
                    // the chain here.
                    cropImage(originUri, Uri.fromFile(cropFile));
                }
                break;
            case 0x802://选择照片
                // A gallery pick returns its content Uri in data; a null Intent or Uri ends the
                // flow without cropping.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(cropFile));
                    }
                }
                break;
            case 0x803://照片裁剪
                // The crop is read back from cropFilePath rather than from the returned data; if
                // no decodable file exists, the bitmap is null and nothing is shown or uploaded.
                Bitmap bitmap = BitmapFactory.decodeFile(cropFilePath);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encodes to PNG bytes so the new avatar shows at once, before the upload
                    // finishes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);    //此处可以选择图片格式
                    byte[] byteArray = baos.toByteArray();
                    ImageLoader.loadImage(avatarView, byteArray);
                    uploadAvatar();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that follow too soon after the previous one are ignored.
        if (TimeUtil.isFastClick())
            return;
        int i = view.getId();
        /**
         * 修改登录密码
         */
        if (i == R.id.rl_change_login_password) {
            viewHelper.startActivity(this, ChangePwdActivity.class, false);
        } else if (i == R.id.rl_modify_nickname) {
            /**
             * 修改昵称
             */
            viewHelper.startActivity(this, ModifyNicknameActivity.class, false);
        } else if (i == R.id.rl_modify_binding_phone) {
            /**
             * 修改绑定手机号
             */
            Intent intent = new Intent(this, ModifyBindingPhoneFirstActivity.class);
            // Passes the current mobile number on to the first step of the rebinding flow.
            intent.putExtra("mobile", ProjectContext.security.getString("mobile"));
            startActivity(intent);
        }else if (i == R.id.rl_gesture_password) {
            if (this.hasGesturePassword) {
                viewHelper.startActivity(this, PatternCheckingActivity.class, false);
            } else {
                viewHelper.startActivity(this, GesturePasswordActivity.class, false);
            }
        } else if (i == R.id.camera_setting) {
            /**
             * 修改头像
             */
            showPictureDialog();
        } else if (i == R.id.tv_logout) {
            AccountManager.getInstance().showSignOutDialog(this, false);
        } else if (i == R.id.choosePhoto) {
            // Fresh file names are made before each pick so the crop output goes to a new file.
            prepareAvatarDir();
            pickImageFromGallery();
            pictureDialog.dismiss();

        } else if (i == R.id.takePhoto) {
            // On API 23 and above, a missing camera permission is requested at runtime, and the
            // camera then starts from onRequestPermissionsResult. If the permission is already
            // held, the check below starts it directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(PersonalCenterActivity.this, new
                            String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
                }
            }
            if (hasCameraPermission()) {
                prepareAvatarDir();
                takePhoto(originUri);
            }
            pictureDialog.dismiss();

        } else if (i == R.id.btn_cancel) {
            pictureDialog.dismiss();

        }

    }

    /**
     * 图库选择
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 0x802);
    }


    /**
     * 选择图片  弹框
     */
    private void showPictureDialog() {
        // A new dialog is built on each tap and kept in pictureDialog; the dismiss calls in
        // onClick rely on it having been created here.
        pictureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pictureDialog.setContentView(v);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Width is the display width minus ScreenUtils.dpToPx(this, 16f), and the bottom margin is
        // ScreenUtils.dpToPx(this, 8f).
        params.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(this, 16f);
        params.bottomMargin = ScreenUtils.dpToPx(this, 8f);
        v.setLayoutParams(params);
        pictureDialog.setCanceledOnTouchOutside(true);
        pictureDialog.getWindow().setGravity(Gravity.BOTTOM);
        pictureDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        pictureDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the avatar when the running activity receives a new intent.
        showAvatar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraPermissionRequestCode) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareAvatarDir();
                takePhoto(originUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so changes made in the nickname and phone screens show on
        // return.
        nicknameView.setText(ProjectContext.security.getString("nickname"));
        phoneView.setText(ProjectContext.security.getString("mobile"));

        hasGesturePassword = PreferenceStore.getBoolean("gesture_flg");

        if (hasGesturePassword){
            gestureText.setText("修改");
        }else{
            gestureText.setText("暂无");
        }
    }
}
