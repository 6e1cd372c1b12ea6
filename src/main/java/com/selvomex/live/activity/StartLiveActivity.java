/*
 * Sets up a live broadcast: the user adds a cover image, picks a feeder device and enters a title,
 * then a live room is created and opened. A cover comes from the gallery or the camera;
 * setupPhotoDir must run first because generateImageFiles fills the shared file fields
 * (originPhotoUri, croppedFile, croppedPath, croppedFileName). onActivityResult, uploadCover and
 * handleUploadResult read those fields later. The result is cropped, previewed and uploaded, and
 * imageUrl is set only when the upload succeeds. deviceId arrives from SelectorCameraActivity
 * through onActivityResult. The start button checks both values before startLive calls
 * createLiveRoom, and a successful response opens LiveRoomActivity.
 */
package com.selvomex.live.activity;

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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.PetFeedPlanActivity;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.EntryView;
import com.selvomex.live.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StartLiveActivity extends BaseActivity {
    private static final String TAG = StartLiveActivity.class.getName();
    private EditText titleEdit;
    /**
     * Created anew on each showPhotoDialog call; the choosePhoto, takePhoto and btn_cancel
     * branches of onClick dismiss it, so they depend on that dialog having been shown.
     */
    private Dialog pictureDialog;
    /**
     * 头像照片本地文件夹地址
     */
    private String photoDir = "";
    /**
     * 裁切后的本地文件
     */
    private File croppedFile;

    private Uri originPhotoUri;
    /**
     * 裁切后本地地址path
     */
    private String croppedPath;
    /**
     * 裁切后的名字
     */
    private String croppedFileName;
    /**
     * Holds the message of a successful upload result; while it is empty, starting the live is
     * refused.
     */
    private String imageUrl;
    /**
     * 6.0权限动态申请 请求码
     */
    private int permissionRequestCode = 1;
    private String title;
    private ImageView photoView;
    private EntryView addCameraEntry;
    /**
     * Set from the device picker's result; it is required to start and is also passed to the feed
     * plan screen.
     */
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_live;
    }

    @Override
    protected void initView() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // All of these views send their clicks to onClick, which branches on the view id.
        viewHelper.setOnClickListener(R.id.ll_add_photo, this);
        viewHelper.setOnClickListener(R.id.iv_delete, this);
        viewHelper.setOnClickListener(R.id.ev_add_camera, this);
        viewHelper.setOnClickListener(R.id.ev_feed, this);
        viewHelper.setOnClickListener(R.id.start_live, this);
        viewHelper.setOnClickListener(R.id.iv_photo, this);
        viewHelper.setOnClickListener(R.id.tv_Details, this);
        photoView = (ImageView) viewHelper.getView(R.id.iv_photo);
        titleEdit = (EditText) viewHelper.getView(R.id.et_title);
        addCameraEntry = (EntryView) viewHelper.getView(R.id.ev_add_camera);
        viewHelper.setOnClickListener(R.id.tv_live_protocol, this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_add_photo) {
            showPhotoDialog();
        } else if (id == R.id.iv_photo) {
            showPhotoDialog();
        } else if (id == R.id.choosePhoto) {
            setupPhotoDir();
            openGallery();
            pictureDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // On API levels above 22 the request is asynchronous, so the check below is still
            // false right after it. The camera is then opened from onRequestPermissionsResult
            // instead, and the dialog is dismissed either way.
            if (Build.VERSION.SDK_INT > 22 && !hasCameraPermission()) {
                // 申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
            if (hasCameraPermission()) {
                setupPhotoDir();
                openCamera(originPhotoUri);
            }
            pictureDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            pictureDialog.dismiss();
        } else if (id == R.id.iv_delete) {
            finish();
        } else if (id == R.id.ev_add_camera) {
            Intent intent = new Intent(this, SelectorCameraActivity.class);
            // The request code is matched in onActivityResult by the branch that reads DEVICE_ID
            // and DEVICE_NAME.
            startActivityForResult(intent, 0x2711);
        } else if (id == R.id.start_live) {
            title = titleEdit.getText().toString();
            // Checks run in order (cover, then title, then device) and stop at the first missing
            // one. A cover still uploading counts as missing, because imageUrl is set only after
            // the upload succeeds.
            if (TextUtils.isEmpty(imageUrl)) {
                showToast("请先添加封面图片");
                return;
            }
            if (TextUtils.isEmpty(title)) {
                showToast("请先添加标题");
                return;
            }
            if (TextUtils.isEmpty(deviceId)) {
                showToast("请先选择喂食机");
                return;
            }
            startLive(title);
        } else if (id == R.id.tv_live_protocol) {
            Intent it = new Intent(this, BrowserActivity.class);
            it.putExtra("intent_string", ControlApi.getInstance().liveProtocolUrl);
            it.putExtra("SHOW_TITLE", true);
            startActivity(it);
        } else if (id == R.id.ev_feed) {
            Intent feedPlanIntent = new Intent(this, PetFeedPlanActivity.class);
            // deviceId is null here if no device has been picked yet; the feed entry is made
            // visible once a device result arrives.
            feedPlanIntent.putExtra("intent_bean", deviceId);
            feedPlanIntent.putExtra("IS_INTERACTIVE", true);
            startActivity(feedPlanIntent);
        } else if (id == R.id.tv_Details) {
            showFeedingTip();
        }
    }

    private void showFeedingTip() {
        DialogManager.getInstance().showStyledMessage(this, getResources().getString(R.string.feeding_interaction), getResources().getString(R.string.feed_text), "", getResources().getString(R.string.i_know), false, listener -> {
        });

    }

    /**
     * 开始直播
     */
    private void startLive(String title) {
        // The loading dialog stays up until handleStartLiveResult dismisses it.
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().createLiveRoom(TAG,imageUrl,title,deviceId, apiResponse -> onStartLiveResponse(apiResponse));
    }

    private void onStartLiveResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleStartLiveResult(apiResponse,resultCode));
    }

    private void handleStartLiveResult(ApiResponse apiResponse, ResultCode resultCode) {
        // Dismissing before the switch closes the dialog for every result code. Codes other than
        // SUCCESS and FAIL do nothing else.
        DialogManager.getInstance().dismissDialog();
        switch (resultCode){
            case SUCCESS:
                // Finishing first removes this screen, so leaving the live room does not return to
                // it.
                finish();
                Intent intent = new Intent(this, LiveRoomActivity.class);
                intent.putExtra("host",MapUtils.getString(apiResponse.getResultMap(),"host"));
                intent.putExtra("device_id",MapUtils.getString(apiResponse.getResultMap(),"device_id"));
                intent.putExtra("chat_group_id", MapUtils.getString(apiResponse.getResultMap(),"chat_group_id"));
                intent.putExtra("nickname", MapUtils.getString(apiResponse.getResultMap(),"nickname"));
                intent.putExtra("profile", MapUtils.getString(apiResponse.getResultMap(),"profile"));
                intent.putExtra("live_id", MapUtils.getString(apiResponse.getResultMap(),"live_id"));
                intent.putExtra("play", MapUtils.getString(apiResponse.getResultMap(),"play"));
                intent.putExtra("image", MapUtils.getString(apiResponse.getResultMap(),"image"));
                intent.putExtra("title", MapUtils.getString(apiResponse.getResultMap(),"title"));
                // Unlike the other extras, the user id comes from the stored security values
                // rather than the response.
                intent.putExtra("user_id", ProjectContext.security.getString("user_id"));
                intent.putExtra("feeds", MapUtils.getString(apiResponse.getResultMap(),"feeds"));
                startActivity(intent);
                break;
            case FAIL:
                showToast(resultCode.getMessage());
                break;
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // The picked image's Uri comes back under this request code and is sent on to cropping.
        startActivityForResult(intent, 0x802);
    }

    /**
     * 选择图片（相册、拍照）对话框
     */
    private void showPhotoDialog() {
        pictureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pictureDialog.setContentView(inflate);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        // The sheet spans the screen width minus 16dp. For example, if dpToPx gives 48px on a
        // 1080px-wide screen, the width is 1032px.
        params.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(this, 16f);
        params.bottomMargin = ScreenUtils.dpToPx(this, 8F);
        inflate.setLayoutParams(params);
        pictureDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = pictureDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        pictureDialog.show();
    }

    /**
     * 打开照相机
     */
    private void openCamera(Uri fileUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to the file behind fileUri, and the 0x801 branch later
        // crops from it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 0x801);
    }

    /**
     * 设置照片的存储目录
     */
    public void setupPhotoDir() {
        photoDir = FileUtils.getDirectory("avatar");
        generateImageFiles();
    }

    /**
     * 生成本地文件信息
     */
    public void generateImageFiles() {
        // Both file names share this per-second stamp. Two calls within the same second produce
        // the same names, so the files are overwritten.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String originPhotoName = "pic_origin_" + timeStamp + ".jpg";
        croppedFileName = "pic_after_crop_" + timeStamp + ".jpg";
        // Plain concatenation relies on photoDir ending with a separator, whereas the origin file
        // uses File(parent, child), which inserts one.
        croppedPath = photoDir + croppedFileName;
        croppedFile = new File(croppedPath);
        File origin = new File(photoDir, originPhotoName);
        originPhotoUri = Uri.fromFile(origin);
    }

    /**
     * 裁剪图片
     *
     */
    public void cropImage(Uri uri, Uri outUri) {
        // The system crop action is asked for a square 200x200 image written to outUri. Its result
        // returns under 0x803.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // aspect
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // output
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 0x803);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x801: //拍照
                if (RESULT_OK == resultCode) {
                    // The camera branch crops only on RESULT_OK, whereas the gallery branch below
                    // checks instead for a non-null returned Uri.
                    cropImage(originPhotoUri, Uri.fromFile(croppedFile));
                }
                break;
            case 0x802: //从相册选择
                if (null != data) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(croppedFile));
                    }
                }
                break;
            case 0x803://裁切
                // The crop branch ignores resultCode and just decodes the file at croppedPath. If
                // nothing was written, the bitmap is null and the preview and upload are skipped.
                Bitmap bitmap = BitmapFactory.decodeFile(croppedPath);
                if (null != bitmap) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The PNG bytes only feed the preview; the upload reads the cropped file from
                    // disk.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    viewHelper.setVisible(R.id.ll_add_photo, false);
                    viewHelper.setVisible(R.id.iv_photo, true);
                    ImageLoader.loadImage(photoView, bytes);

                    uploadCover();
                }
                break;
            case 0x2711:
                // data is null when the picker closes without setResult, such as via its back
                // icon, so the earlier deviceId is kept.
                if (data != null) {
                    deviceId = data.getStringExtra("DEVICE_ID");
                    String deviceName = data.getStringExtra("DEVICE_NAME");
                    addCameraEntry.setRightText(deviceName);
                    viewHelper.setVisible(R.id.ev_feed, true);
                    viewHelper.setVisible(R.id.rl_feed_text, true);
                }
                break;
        }
    }

    /**
     * 上传裁切后的封面图片
     */
    private void uploadCover() {
        if (TextUtils.isEmpty(croppedPath)) {
            return;
        }
        // The cropped file is uploaded under the "User/headers/" prefix plus its local file name;
        // handleUploadResult receives only the result code.
        QCloudUploader.getInstance().upload("User/headers/" + croppedFileName, croppedPath, resultCode -> handleUploadResult(resultCode));
    }

    private void handleUploadResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // On success the local cropped file is announced to the media scanner, and the result
            // code's message is kept as the cover address.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(croppedPath))));
            imageUrl = resultCode.getMessage();
        } else if (resultCode == ResultCode.FAIL) {
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    /**
     * 判断是否有拍照权限
     */
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, fresh file names are made and the camera opens. This is the path the
        // takePhoto branch skips while the request is pending.
        if (requestCode == permissionRequestCode) {
            // Received permission result for camera permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupPhotoDir();
                openCamera(originPhotoUri);
            } else {
                // Permission request was denied.
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }
}
