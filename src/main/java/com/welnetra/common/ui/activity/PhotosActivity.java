/*
 * Full-screen view of a single photo, in one of two modes. In remote mode the "ITEM_DATA" map
 * holds a url and an id. In local mode a list of VideoBean comes with an index. initData chooses
 * the mode. The forward button shares the photo as a file through the Umeng share board, with
 * shareListener showing and dismissing a loading dialog. The delete button asks for confirmation
 * and then either deletes the local file or calls ControlApi.deleteMedia with the map's id. A
 * successful delete leaves through onBackPressed, which returns RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PhotoPagerAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PhotosActivity extends BaseActivity {

    /**
     * Looked up by the id view_pager but used as a plain ImageView that holds the shown photo.
     */
    private ImageView photoView;

    private CameraInfo device;
    /**
     * Local mode. Together with index, it selects the VideoBean whose name is used as both the
     * image source and the file path.
     */
    private ArrayList<VideoBean> photos;
    /**
     * Remote mode. When set, it wins in initData and in sharing. During deletion, a non-empty
     * photos list is checked first instead.
     */
    private Map<String, Object> photoData;
    private int index;//开始加载的页

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photos;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.black);
    }

    @Override
    protected void initData() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        photos = getIntent().getParcelableArrayListExtra("data");
        // Unchecked cast. The map is expected to carry "url" as a String and "id" as an Integer.
        photoData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM_DATA");

        if (photoData != null) {
            viewHelper.setText(R.id.NavBar_Title, getString(R.string.photos));
            ImageLoader.loadImage(photoView, (String) photoData.get("url"));
        } else {
            // In local mode, photos must be non-null and index must be in range, otherwise get
            // throws. A missing "index" extra means 0.
            index = getIntent().getIntExtra("index", 0);
            // The title comes from the bean's path, while the image and later the file operations
            // use its name.
            viewHelper.setText(R.id.NavBar_Title, photos.get(index).getPath());
            new PhotoPagerAdapter(this, photos, index);
            ImageLoader.loadImage(photoView, photos.get(index).getName());
        }
    }

    @Override
    protected void initView() {
        photoView = (ImageView) findViewById(R.id.view_pager);

        // Gives the image the shared-element transition name, so a transition from the calling
        // screen can match it.
        ViewCompat.setTransitionName(photoView, getString(R.string.shared_elements));
        viewHelper.setOnClickListener(R.id.iv_forward, this);
        viewHelper.setOnClickListener(R.id.iv_delete, this);

        viewHelper.getView(R.id.NavBar_LeftFirst).setOnClickListener(v -> onBackClicked(v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share SDK receives what the platform apps it
        // launched return.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // An empty intent is returned with RESULT_OK. The caller only learns that this screen
        // closed.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Drives the loading dialog for a share. It is shown on start and dismissed on result, error
     * and cancel alike.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            DialogManager.getInstance().showLoading(PhotosActivity.this);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            DialogManager.getInstance().dismissDialog();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Keeps only the text after the last "错误信息：" marker. For example "x错误信息：y" splits into
            // ["x","y"] and "y" is shown. Without the marker, the whole message is shown.
            String[] errors = t.getMessage().split("错误信息：");
            ToastUtils.show(errors[errors.length - 1]);
            DialogManager.getInstance().dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            DialogManager.getInstance().dismissDialog();
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_forward) {
            // Shares the local file in list mode, or treats the map's url as a file path in remote
            // mode.
            File file = photoData == null ? new File(photos.get(index).getName()) : new File((String) photoData.get("url"));
            UMImage image = new UMImage(PhotosActivity.this, file);
            image.setThumb(new UMImage(PhotosActivity.this, file));
            new ShareAction(this)
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
                    .setDisplayList(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .open();
        } else if (view.getId() == R.id.iv_delete) {
            // A non-empty local list takes priority, even when photoData is also set.
            if (photos != null&&photos.size()>0) {
                DialogManager.getInstance().showMessage(
                        PhotosActivity.this,
                        getResources().getString(R.string.sure_del_photo_tips),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure),
                        false,
                        position -> {
                            onVideoDeleteConfirmed(position);
                        });
            } else if (device != null && photoData != null) {
                DialogManager.getInstance().showMessage(
                        PhotosActivity.this,
                        getResources().getString(R.string.sure_del_photo_tips),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure),
                        false,
                        position -> {
                            onPhotoDeleteConfirmed(position);
                        }
                );
            } else {
                ToastUtils.show(getString(R.string.delete_tips));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading or confirmation dialog when the activity pauses.
        DialogManager.getInstance().dismissDialog();
    }

    public void deletePhoto(int photoId) {
         // The request tag here is a fixed string, not derived from the class.
         ControlApi.getInstance().deleteMedia("PhotosActivity", photoId, response -> handleDeleteResult(response));
    }

    private void handleDeleteResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleDeleteStatus(code));
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void handleDeleteStatus(FrameConfig.ResultCode code) {
        // A successful delete closes the screen with RESULT_OK. A failure shows the message and
        // stays.
        if (code == FrameConfig.ResultCode.SUCCESS) onBackPressed();
        else showToast(code.getMessage());
    }

    private void onVideoDeleteConfirmed(DialogManager.ButtonPosition position) {
        // RIGHT is the button labelled as confirm, so any other position leaves the file
        // untouched.
        if (position == DialogManager.ButtonPosition.RIGHT) {
            boolean result = FileUtils.deleteFile(photos.get(index).getName());
            // If the file can't be deleted, the screen stays open with no message.
            if (result) onBackPressed();
        }
    }

    private void onPhotoDeleteConfirmed(DialogManager.ButtonPosition position) {
        // The (int) cast unboxes the map value, so "id" must be an Integer or this throws.
        if (position == DialogManager.ButtonPosition.RIGHT)
            deletePhoto((int) photoData.get("id"));
    }
}
