/*
 * Shows a list of VideoBean images full-screen inside PhotosActivity, one ImageView page per bean,
 * loaded by the bean's name. The context must be a PhotosActivity, because both the tap handler
 * and the first-draw hook cast it. Each page resumes the activity's postponed enter transition
 * just before it first draws, and a tap finishes the activity with the reverse transition.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.welnetra.common.R;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.PhotosActivity;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {

    private ArrayList<VideoBean> videos;
    private LayoutInflater inflater;
    private Context context;

    public PhotoPagerAdapter(Context context, ArrayList<VideoBean> images, int position) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videos = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page
        // rather than reusing existing ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // The layout root must itself be an ImageView, or the cast below throws. It is inflated
        // without a parent and added to the container by hand.
        final View itemView = inflater.inflate(R.layout.image_item, null);
        ImageView imageView = (ImageView) itemView;

        ImageLoader.loadImage(imageView, videos.get(position).getName());
        view.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PhotosActivity) context).supportFinishAfterTransition();
            }
        });
        itemView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so it fires only once per page.
                        // Returning true lets that draw go ahead.
                        itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((PhotosActivity) context)
                                .supportStartPostponedEnterTransition();
                        return true;
                    }
                });
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, which is what instantiateItem returns.
        return view == object;
    }
}
