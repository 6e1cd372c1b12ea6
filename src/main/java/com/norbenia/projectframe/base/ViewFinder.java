/*
 * Wraps a root view for lookup and binding, serving both as the screen helper of ProjectActivity
 * and ProjectFragment and as the row holder of the list adapters. getView finds a child by id once
 * and caches it. The setters fetch through getView and cast to the widget type they need, so an id
 * of the wrong widget type fails with ClassCastException. The adapters set itemPosition before
 * each bind.
 */
package com.norbenia.projectframe.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.widget.image.GifView;

/**
 * 布局根视图的查找器：按 id 取（缓存）子视图并设置其内容；也是列表的 ViewHolder
 */
public class ViewFinder extends RecyclerView.ViewHolder {
    /**
     * Caches only views that were found, keyed by id, for the life of this holder.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Written by the adapters just before each convert call; 0 until then.
     */
    private int itemPosition;

    public ViewFinder(View root) {
        super(root);
    }

    public static ViewFinder create(Context context, @LayoutRes int layoutId) {
        return create(context, layoutId, null);
    }

    /**
     * 加载布局；给出 parent 时布局挂到 parent 下，根视图即 parent
     */
    public static ViewFinder create(Context context, @LayoutRes int layoutId, @Nullable ViewGroup parent) {
        // Without a parent, the layout root's layout_ attributes have no parent to resolve
        // against, so they are ignored.
        return new ViewFinder(LayoutInflater.from(context).inflate(layoutId, parent, parent != null));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = views.get(id);
        // Misses are not cached, so a view added to the tree later can still be found on the next
        // call.
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        // Unchecked cast: a wrong T shows up as ClassCastException where the caller uses the
        // result, and a missing id returns null.
        return (T) view;
    }

    public View getRootView() {
        return itemView;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public String getText(@IdRes int id) {
        CharSequence text = ((TextView) getView(id)).getText();
        // Gives an empty string instead of null, so callers can use the result directly.
        return text == null ? "" : text.toString();
    }

    public void setText(@IdRes int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setTextRes(@IdRes int id, @StringRes int resId) {
        ((TextView) getView(id)).setText(resId);
    }

    public void setHint(@IdRes int id, String hint) {
        ((TextView) getView(id)).setHint(hint);
    }

    public void setTextColor(@IdRes int id, @ColorInt int color) {
        ((TextView) getView(id)).setTextColor(color);
    }

    public void setTextColorRes(@IdRes int id, @ColorRes int colorRes) {
        ((TextView) getView(id)).setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
    }

    /**
     * true 显示，false GONE
     */
    public void setVisible(@IdRes int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * true GONE，false 显示
     */
    public void setGone(@IdRes int id, boolean gone) {
        getView(id).setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * true INVISIBLE，false 显示
     */
    public void setInvisible(@IdRes int id, boolean invisible) {
        getView(id).setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public void setEnabled(@IdRes int id, boolean enabled) {
        getView(id).setEnabled(enabled);
    }

    /**
     * Works on any Checkable, such as a CheckBox or a custom checkable layout.
     */
    public void setChecked(@IdRes int id, boolean checked) {
        ((Checkable) getView(id)).setChecked(checked);
    }

    public void setSelected(@IdRes int id, boolean selected) {
        getView(id).setSelected(selected);
    }

    public void setImageResource(@IdRes int id, @DrawableRes int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    public void setImageDrawable(@IdRes int id, Drawable drawable) {
        ((ImageView) getView(id)).setImageDrawable(drawable);
    }

    public void setImageBitmap(@IdRes int id, Bitmap bitmap) {
        ((ImageView) getView(id)).setImageBitmap(bitmap);
    }

    /**
     * GifView 播放 raw 资源的动图，ImageView 显示图片资源
     */
    public void setGif(@IdRes int id, int resId) {
        // GifView is tested first; a view that is neither GifView nor ImageView throws
        // ClassCastException.
        View view = getView(id);
        if (view instanceof GifView) {
            ((GifView) view).setMovieResource(resId);
        } else {
            ((ImageView) view).setImageResource(resId);
        }
    }

    public void setBackgroundResource(@IdRes int id, int resId) {
        // A resId of 0 clears the background.
        getView(id).setBackgroundResource(resId);
    }

    public void setBackgroundColor(@IdRes int id, @ColorInt int color) {
        getView(id).setBackgroundColor(color);
    }

    /**
     * 四周 drawable 资源（0 为无）
     */
    public void setDrawables(@IdRes int id, int left, int top, int right, int bottom) {
        ((TextView) getView(id)).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setProgress(@IdRes int id, int progress) {
        ((ProgressBar) getView(id)).setProgress(progress);
    }

    public void setProgress(@IdRes int id, int progress, int max) {
        ProgressBar bar = getView(id);
        // Max is set first because ProgressBar clamps progress to the current max, e.g. 150 with
        // an old max of 100 would stick at 100.
        bar.setMax(max);
        bar.setProgress(progress);
    }

    public void setMax(@IdRes int id, int max) {
        ((ProgressBar) getView(id)).setMax(max);
    }

    public void setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setOnLongClickListener(@IdRes int id, View.OnLongClickListener listener) {
        getView(id).setOnLongClickListener(listener);
    }

    public void setOnTouchListener(@IdRes int id, View.OnTouchListener listener) {
        getView(id).setOnTouchListener(listener);
    }

    public void setOnCheckedChangeListener(@IdRes int id, CompoundButton.OnCheckedChangeListener listener) {
        ((CompoundButton) getView(id)).setOnCheckedChangeListener(listener);
    }

    public void startActivity(Activity from, Class<?> to) {
        // Leaves from open.
        startActivity(from, to, false);
    }

    /**
     * 打开 to，finishCurrent 为 true 时关闭 from
     */
    public void startActivity(Activity from, Class<?> to, boolean finishCurrent) {
        // Starts a plain explicit Intent with no extras; from is finished only after the launch
        // request.
        from.startActivity(new Intent(from, to));
        if (finishCurrent) {
            from.finish();
        }
    }
}
