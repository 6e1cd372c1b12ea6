/*
 * Lets the user fill in a new member's nickname, phone and password through a separate input
 * screen, and pick an avatar by camera or gallery. Picking an avatar runs a fixed chain.
 * initAvatarStorage sets the file paths, and the camera or gallery result goes to the system crop
 * screen. The crop result is shown as a preview and the file at imagePath is uploaded, and a
 * successful upload feeds updateProfile and then stores the path locally. The path fields are
 * shared state: createTempFiles writes them and every later step reads them, so storage setup has
 * to run before the camera or gallery is launched.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddNewMemberActivity extends BaseActivity {
	private static final String TAG = AddNewMemberActivity.class.getName();
	private Dialog pictureDialog; // 对话框
	/**
	 * Stays empty until initAvatarStorage runs; every file path below is built from it.
	 */
	private String avatarDir = ""; // 头像保存目录
	private Uri originUri; // 原图
	private File cropFile; // 截取文件
	private String cropFileName; // 截取后文件的文件名
	private ImageView photoView;
	private TextView nicknameText;
	private TextView phoneText;
	private TextView passwordText;
	/**
	 * Full path of the cropped file: the crop screen writes here and uploadHeader sends this file,
	 * and uploadHeader does nothing while it is empty.
	 */
	private String imagePath;
	/**
	 * Request code passed with the runtime camera permission request.
	 */
	private int cameraPermissionCode = 1;



	/**
	 * 利用SpannableString设置不同颜色的字体
	 */
	private SpannableString buildRedSpan(String text, int start) {
		SpannableString sp = new SpannableString(text);
		// Colours from start to the end of the text, so for "昵称*" with start 2 only the trailing
		// asterisk at index 2 turns red, and "手机号*" with start 3 does the same.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4848")), start, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return sp;
	}

	/**
	 * 上传头像
	 */
	private void uploadHeader() {
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}
		// The remote key reuses the crop file name under "User/headers/", so each upload carries
		// the timestamp from createTempFiles; the result goes to onHeaderUploaded.
		QCloudUploader.getInstance().upload("User/headers/" + cropFileName, imagePath, result -> onHeaderUploaded(result));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_new_member;
	}


	@Override
	protected void initView() {
		initNavBar();
		photoView = viewHelper.getView(R.id.iv_photo);
		nicknameText = viewHelper.getView(R.id.tv_nickname);
		phoneText = viewHelper.getView(R.id.tv_phone);
		passwordText = viewHelper.getView(R.id.tv_pwd);
		SpannableString span = buildRedSpan("昵称*", 2);
		TextView nick = viewHelper.getView(R.id.tv_nick);
		nick.setText(span);
		SpannableString span1 = buildRedSpan("手机号*", 3);
		TextView phone = viewHelper.getView(R.id.tv_mobile);
		phone.setText(span1);

	}

	private void initNavBar() {
		CommonNavBar commonNavBar = viewHelper.getView(R.id.CommonNavBar);
		commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_new_member));
		// The left back button finishes the screen and the right button calls clearTempState.
		commonNavBar.setOnNavBarClick(position -> {
			onNavBarClick(position);
		});
	}

	private void clearTempState() {

	}

	private void onHeaderUploaded(ResultCode result) {
		if (result == ResultCode.SUCCESS) {
			// Asks the media scanner to index the cropped file before the profile is saved.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
			// The success result's message is passed on as the profile URL for updateProfile;
			// results other than SUCCESS or FAIL do nothing.
			saveProfile(result.getMessage());
		} else if (result == ResultCode.FAIL) {
			ToastUtils.show(getResources().getString(R.string.screen_fail));
		}
	}

	private void onNavBarClick(CommonNavBar.NavBarPosition position) {
		if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
			finish();
		} else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
			clearTempState();
		}
	}

	/**
	 * 设置头像
	 */
	private void onProfileSaved(ResultCode result) {
		showToast(result.getMessage());
		// Runs for any result code, not only success, and stores the local crop path rather than
		// the uploaded URL under the "profile" key.
		ProjectContext.security.putString("profile", imagePath);
	}

	/**
	 * 添加新成员
	 */
	private void saveProfile(String profileUrl) {
		// Sends only the profile URL, with null for the two other parameters; the reply goes
		// through dispatchResult to onProfileSaved.
		ControlApi.getInstance().updateProfile(TAG, profileUrl, null, null, response -> {
			onSaveProfileResponse(response);
		});
	}

	private void onSaveProfileResponse(ApiResponse response) {
		ControlApi.getInstance().dispatchResult(response, result -> {
			onProfileSaved(result);
		});
	}

	@Override
	protected void initData() {
		showDefaultPhoto();
	}

	/**
	 * 设置默认头像
	 */
	private void showDefaultPhoto() {
		ImageLoader.loadImage(photoView, R.drawable.logo);
	}


	/**
	 * 利用系统自带的相机APP获取图片
	 */
	private void launchCamera(Uri origin) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//指定存放拍摄照片的位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, origin);
		// Request code 2049 is matched in onActivityResult, which then crops the photo from
		// originUri.
		startActivityForResult(intent, 2049);
	}

	/**
	 * 从相册选图
	 */
	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 2050; the picked image's content Uri comes back in the result data.
		startActivityForResult(intent, 2050);
	}

	/**
	 * 选择图片对话框
	 */
	private void showPictureDialog() {
		pictureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		//填充对话框的布局
		View inflate = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
		//将布局设置给Dialog
		pictureDialog.setContentView(inflate);
		//获取当前Activity所在的窗体
		Window dialogWindow = pictureDialog.getWindow();
		// Without a window, the dialog is created but never shown.
		if (dialogWindow == null) {
			return;
		}
		//设置Dialog从窗体底部弹出
		dialogWindow.setGravity(Gravity.BOTTOM);
		//获得窗体的属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With bottom gravity, y is the offset up from the bottom edge, here 20 pixels.
		lp.y = 20;//设置Dialog距离底部的距离
		//将属性设置给窗体
		dialogWindow.setAttributes(lp);
		pictureDialog.show();//显示对话框
	}


	/**
	 * 创建头像文件夹
	 */
	public void initAvatarStorage() {
		// The path is built under the external storage root even when storage is not mounted. The
		// folder and temp files are only created when it is mounted; otherwise the path fields
		// keep their earlier values and a toast is shown.
		avatarDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/avatar";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(avatarDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			createTempFiles();
		} else {
			Toast.makeText(this, "无法保存头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 创建临时文件，以便拍照和裁切
	 */
	public void createTempFiles() {
		//以时间戳命名
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String photoDate = sdf.format(new Date());
		// Both names share one 14-digit yyyyMMddHHmmss stamp, which pairs the original and cropped
		// files of one pick; two calls within the same second give the same names.
		cropFileName = "pic_after_crop_" + photoDate + ".jpg";
		String originName = "pic_origin_" + photoDate + ".jpg";
		imagePath = avatarDir + "/" + cropFileName;
		cropFile = new File(imagePath);
		// originUri points at a file that does not exist yet; the camera writes into it.
		originUri = Uri.fromFile(new File(avatarDir, originName));
	}


	public void cropImage(Uri uri, Uri outUri) {
		// Uses the system crop action, and the 1:1 aspect ratio with 200 by 200 output yields a
		// square avatar.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		//裁剪图片
		intent.putExtra("crop", true);

		//裁剪宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		//裁剪输出大小
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		//输出路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		// The crop is written to outUri and also returned as a Bitmap under "data" in the extras,
		// which case 2051 reads for the preview.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2051);
	}

	/**
	 * 检查相机权限
	 */
	public boolean hasCameraPermission() {
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		return permission == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled input, camera, gallery or crop screen
		// leaves all state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				//返回修改昵称
				case 1000:
					// Codes 1000 to 1002 match the three startActivityForResult calls in onClick.
					// Each reply carries its text under "infomation", and an empty reply keeps the
					// old text.
					String name = data.getStringExtra("infomation");
					if (name != null && !TextUtils.isEmpty(name)) {
						nicknameText.setText(name);
					}
					break;
				//返回修改手机号码
				case 1001:
					String phone = data.getStringExtra("infomation");
					if (phone != null && !TextUtils.isEmpty(phone)) {
						phoneText.setText(phone);
					}
					break;
				//返回修改密码
				case 1002:
					String password = data.getStringExtra("infomation");
					if (password != null && !TextUtils.isEmpty(password)) {
						passwordText.setText(password);
					}
					break;
				case 2049:
					if (Activity.RESULT_OK == resultCode) {
						// The camera wrote to originUri, so that file is cropped into cropFile.
						cropImage(originUri, Uri.fromFile(cropFile));
					}
					break;
				//获取相册图片
				case 2050:
					if (data == null) {
						return;
					}
					Uri uri = data.getData();
					if (uri != null) {
						// Gallery images are cropped into the same cropFile as camera photos, so
						// the upload path is the same for both sources.
						cropImage(uri, Uri.fromFile(cropFile));
					}
					break;
				case 2051:
					if (data != null) {
						if (data.getExtras() != null) {
							Bundle bundle = data.getExtras();
							Bitmap bitmap = bundle.getParcelable("data");
							if (bitmap != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// PNG is lossless, so the quality value 100 is ignored; these
								// bytes only feed the preview.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
								byte[] bitmapByte = baos.toByteArray();
								ImageLoader.loadImage(photoView, bitmapByte);
							}
							// The upload runs whenever extras exist, even if no bitmap came back,
							// because it sends the file at imagePath rather than the bitmap.
							uploadHeader();
						}
					}
					break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.camera_setting) {
			showPictureDialog();
		} else if (id == R.id.choosePhoto) {
			// Storage setup comes before the gallery pick so that cropFile is set when the 2050
			// result arrives.
			initAvatarStorage();
			pickFromGallery();
			pictureDialog.dismiss();
		} else if (id == R.id.takePhoto) {
			// On API 23 and above the runtime camera permission is checked. When it is missing,
			// only the request is made, and the camera opens on a later tap.
			if (android.os.Build.VERSION.SDK_INT > 22) {
				//检查相机权限
				if (!hasCameraPermission()) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
				} else {
					initAvatarStorage();
					// initAvatarStorage must run first because it sets originUri, the camera's
					// output target.
					launchCamera(originUri);
					pictureDialog.dismiss();
				}
			}
		} else if (id == R.id.btn_cancel) {
			pictureDialog.dismiss();
		} else if (id == R.id.rl_fingerprint) {
			Intent intent = new Intent(this, InformationCollectionActivity.class);
			// Opens the collection screen with collection 1 here, or 2 for the door card row,
			// without waiting for a result.
			intent.putExtra("collection", 1);
			startActivity(intent);
		} else if (id == R.id.rl_add_nickname) {
			Intent nickNameIntent = new Intent(this, AddMemberInformationActivity.class);
			// The addNewUser value 1, 2 or 3 tells the input screen which field to edit; request
			// codes 1000, 1001 and 1002 map the reply back to the nickname, phone or password
			// text.
			nickNameIntent.putExtra("addNewUser", 1);
			startActivityForResult(nickNameIntent, 1000);
		} else if (id == R.id.rl_add_phone) {
			Intent phoneIntent = new Intent(this, AddMemberInformationActivity.class);
			phoneIntent.putExtra("addNewUser", 2);
			startActivityForResult(phoneIntent, 1001);
		} else if (id == R.id.rl_password) {
			Intent pwdIntent = new Intent(this, AddMemberInformationActivity.class);
			pwdIntent.putExtra("addNewUser", 3);
			startActivityForResult(pwdIntent, 1002);
		} else if (id == R.id.rl_door_card) {
			Intent doorCardIntent = new Intent(this, InformationCollectionActivity.class);
			doorCardIntent.putExtra("collection", 2);
			startActivity(doorCardIntent);
		}
	}
}
