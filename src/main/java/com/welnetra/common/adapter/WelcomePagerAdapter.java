/*
 * Builds the welcome-guide pages for a ViewPager. Each page map supplies resource ids under "gif",
 * "title" and "dec", which are bound to an animated image and two text views. Pages are created as
 * plain views added to the container, and the view itself is the page key, matched by identity and
 * removed on destroy.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norbenia.projectframe.widget.image.GifView;
import com.welnetra.common.R;

import java.util.List;
import java.util.Map;

public class WelcomePagerAdapter extends PagerAdapter {


    /**
     * Each value is cast to int and used as a resource id, so each map must hold Integer values
     * for all three keys.
     */
    List<Map<String, Object>> pages;
    private LayoutInflater inflater;

    public WelcomePagerAdapter(Activity ctx, List<Map<String, Object>> pages) {
        this.inflater = LayoutInflater.from(ctx);
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without a parent and added to the container explicitly below.
        View view = inflater.inflate(R.layout.adapter_welcome_item, null);
        GifView imageView = (GifView) view.findViewById(R.id.guide_gif);
        TextView tv_title = (TextView) view.findViewById(R.id.guide_title);
        TextView tv_dec = (TextView) view.findViewById(R.id.guide_dec);

        imageView.setMovieResource((int) pages.get(position).get("gif"));
        imageView.setCycle(false);
        tv_title.setText((int) pages.get(position).get("title"));
        tv_dec.setText((int) pages.get(position).get("dec"));
        // The view is returned as the page key, which is why isViewFromObject can compare by
        // identity and destroyItem can remove it by casting.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
