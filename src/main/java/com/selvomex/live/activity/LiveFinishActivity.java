/*
 * Shows an end-of-broadcast summary: a head image with a blurred copy as background and a name.
 * When the IS_lIVE extra is true, it also shows the broadcast statistics and a paged fans list.
 * initView reads every extra, toggles the statistics views and builds the list; initData then
 * fills the views, so initData relies on initView having run first. setBlur shows the picture from
 * the intent and blurs it asynchronously, or blurs a bundled placeholder when no picture was
 * given.
 */
package com.selvomex.live.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.ImageBlurUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.AnchorAdapter;
import com.selvomex.live.entity.LiveFinishData;

import java.util.ArrayList;
import java.util.Map;

public class LiveFinishActivity extends BaseActivity implements AnchorAdapter.AnchorListener {

    private CommonNavBar commonNavBar;
    private UniversalRVWithPullToRefresh univerareList;
    private AnchorAdapter adapter;
    private ListConfig listConfig;
    private Map<String, Object> map;
    /**
     * Controls whether the statistics, the fans list and its header are shown. When false, list
     * setup is skipped and adapter stays null.
     */
    private boolean IS_lIVE;
    private String pic;
    private String nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_finish;
    }

    @Override
    protected void initData() {
        // The non-live branch uses only pic and nickname from the intent. setData needs the
        // adapter, which initList creates only when IS_lIVE is true.
        if (IS_lIVE) {
            setData(map);
        } else {
            setBlur(R.id.iv_head_portraits,R.id.iv_bg, R.drawable.me_icon_headportrait,R.id.iv_bg);
            viewHelper.setText(R.id.tv_name, nickname);
        }
    }

    private void setData(Map<String, Object> map) {
        // The fans entry of the summary map feeds the adapter directly. The other values are
        // joined to strings, so last = 12 shows as 12 分钟, and a missing favour or views entry
        // shows as the text null.
        ArrayList<Map<String, Object>> list = MapUtils.getList(map, "fans");
        setBlur(R.id.iv_head_portraits,R.id.iv_bg, R.drawable.me_icon_headportrait,R.id.iv_bg);
        viewHelper.setText(R.id.tv_name, (String) map.get("nickname"));
        viewHelper.setText(R.id.tv_time_live, map.get("last") + " 分钟");
        viewHelper.setText(R.id.tv_like_num, "" + map.get("favour"));
        viewHelper.setText(R.id.tv_num_person, "" + map.get("views"));
        adapter.setData(list);
    }

    /**
     * @param id_iamge 头像ID
     * @param res      占位图资源文件ID
     * @param blurId   模糊图片的id
     */

    private void setBlur(int id_iamge, int blurId, int res, int id) {
        //请求头像和图像
        if (!TextUtils.isEmpty(pic)) {
            // With a picture URL, the head view shows it, and a second asynchronous load blurs the
            // bitmap at 5f into blurId. Without one, the placeholder drawable res is blurred at
            // once into id, and the head view is not touched. Both callers pass iv_bg as both
            // blurId and id.
            ImageView headImage = (ImageView) viewHelper.getView(id_iamge);
            ImageLoader.loadImage(headImage, pic);
            ImageLoader.loadBitmapAsync(this, pic, bitmap -> {
                setBlurredBackground(blurId,bitmap);
            });
        } else {
            Bitmap originalBitmap = ImageLoader.drawableToBitmap(this.getResources().getDrawable(res));
            Bitmap blurredBitmap = ImageBlurUtils.blur(this, originalBitmap, 5f);
            viewHelper.setImageBitmap(id, blurredBitmap);
        }
    }

    @Override
    protected void initView() {
        getIntent().getStringExtra("user_account");
        pic = getIntent().getStringExtra("intent_string");
        nickname = getIntent().getStringExtra("nickname");
        IS_lIVE = getIntent().getBooleanExtra("IS_lIVE", false);
        // The data extra is unwrapped before IS_lIVE is checked, so the intent must always carry a
        // LiveFinishData under data.
        map = ((LiveFinishData) getIntent().getSerializableExtra("data")).getMap();
        // The fans header, divider, list and statistics block are all shown or hidden together by
        // IS_lIVE.
        viewHelper.setVisible(R.id.tv_fans,IS_lIVE);
        viewHelper.setVisible(R.id.line,IS_lIVE);
        viewHelper.setVisible(R.id.recycle_view,IS_lIVE);
        viewHelper.setVisible(R.id.ll_live_statistic,IS_lIVE);
        initNavBar();
        if (IS_lIVE) {
            initList();
        }
    }

    private void initNavBar() {
        commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_live_nav_close, "", "");
        commonNavBar.setBG(R.color.transparent);
        commonNavBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void initList() {
        univerareList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        listConfig = new ListConfig();
        listConfig.setUrl(ControlApi.getInstance().liveFinishListUrl);
        // All four range arguments are null; pages are requested with the page key, and rows are
        // read from data.
        listConfig.setParams(ControlApi.getInstance().buildRangeParams(null, null, null, null));
        listConfig.setDataKey("data");
        listConfig.setTag(LiveFinishActivity.class.getSimpleName());
        listConfig.setPageKey("page");
        adapter = new AnchorAdapter(this);
        adapter.setListener(this);
        // The result listener only passes the response through dispatchResult and takes no action
        // on any ResultCode.
        listConfig.setResultListener(response -> ControlApi.getInstance().dispatchResult(response, resultCode -> {
        }));
        univerareList.loadData(listConfig, adapter, false);
    }


    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Called from the image loader's callback with the downloaded head image; blurs it at 5f and
     * sets it on the given view.
     */
    private void setBlurredBackground(int imageViewId,Bitmap bitmap) {
        Bitmap blurredBitmap = ImageBlurUtils.blur(this, bitmap, 5f);
        viewHelper.setImageBitmap(imageViewId, blurredBitmap);
    }

    @Override
    protected void initStatusBar() {
        // A transparent, translucent status bar lets the layout draw beneath it.
        setStatusBarColor(R.color.transparent);
        ScreenUtils.setTranslucentStatus(this);
    }

    @Override
    public void onClick(View v) {

    }
}
