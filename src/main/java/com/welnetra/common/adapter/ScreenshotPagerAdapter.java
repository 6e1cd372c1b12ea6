/*
 * Pages through a list of screenshot maps. Each page is a RelativeLayout built in code, with the
 * image centred and a download icon at the bottom right. A long press on the image and a tap on
 * the icon both save that page's screen_shot image under "/pic/" through ContextHelper.saveImage.
 * Both then toast the save_suss message with that folder. getItemPosition returns POSITION_NONE,
 * so notifyDataSetChanged makes the ViewPager drop and rebuild every page.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ContextHelper;
import com.welnetra.common.util.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 截图查看
 */
public class ScreenshotPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Map<String, Object>> pages = new ArrayList<>();
    /**
     * Sized once from the list passed to the constructor. Positions index into it only while the
     * list keeps that size.
     */
    private ImageView[] imageViews;

    public ScreenshotPagerAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        // The caller's list is held by reference, so later changes to it show through getCount.
        this.pages = list;
        imageViews = new ImageView[list.size()];
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the RelativeLayout returned by instantiateItem, matched by identity.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the RelativeLayout that instantiateItem added for this position.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The application context is used to build the views here. It is also passed on for image
        // loading.
        ImageView imageView = new ImageView(context.getApplicationContext());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imageParams);
        MapUtils.getString(pages.get(position), "screen_shot");
        ImageDisplayer.loadDefaultImage(context, MapUtils.getString(pages.get(position), "screen_shot"), imageView);
        // Views are stored by position; an image created again for the same position overwrites
        // the earlier entry.
        imageViews[position] = imageView;
        imageView.setOnLongClickListener(v -> onScreenshotLongPress(position, v));

        ImageView img_delete = new ImageView(context.getApplicationContext());
        img_delete.setImageResource(R.drawable.download_screenshot_image);
        img_delete.setOnClickListener(v -> onScreenshotSaveClick(position, v));

        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // LayoutParams margins are in pixels, so the 72 offset is not scaled by screen density.
        layout_params.rightMargin = 72;
        layout_params.bottomMargin = 72;
        img_delete.setLayoutParams(layout_params);
        // The image is added before the icon, so the icon is drawn on top of it.
        RelativeLayout relativeLayout = new RelativeLayout(context.getApplicationContext());
        relativeLayout.addView(imageView);
        relativeLayout.addView(img_delete);
        container.addView(relativeLayout);
        return relativeLayout;
    }

    /**
     * 截图保存按钮点击
     * @param position position
     * @param v View
     */
    private void onScreenshotSaveClick(int position, View v) {
        // The toast is shown as soon as saveImage returns, with "/pic/" filled into save_suss.
        ContextHelper.saveImage(context, MapUtils.getString(pages.get(position), "screen_shot"), "/pic/");
        ToastUtils.show(context.getResources().getString(R.string.save_suss, "/pic/"));
    }

    /**
     * 长按截图
     * @param position position
     * @param v View
     * @return boolean
     */
    private boolean onScreenshotLongPress(int position, View v) {
        // Performs the same save as the icon tap, reading the URL from this page's map.
        String url = MapUtils.getString(pages.get(position), "screen_shot");
        ContextHelper.saveImage(context, url, "/pic/");
        ToastUtils.show(context.getResources().getString(R.string.save_suss, "/pic/"));
        // Returning false reports the long press as not consumed.
        return false;
    }

}
