/*
 * Base ListView/GridView adapter that keeps its own copy of the items and inflates one layout for
 * every row; subclasses fill each row in convert through a ViewFinder cached on the row view.
 */
package com.norbenia.projectframe.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import com.norbenia.projectframe.base.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView / GridView 通用适配器（单布局）
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {
    private final int layoutId;
    private final List<T> dataList = new ArrayList<>();

    public CommonListAdapter(Context context, @LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void convert(ViewFinder finder, T item);

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not shown; null just empties it.
     */
    public void setData(List<T> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewFinder finder;
        // A new row inflates the layout and stores its ViewFinder as the tag; a recycled row
        // reuses that tag and keeps its cached child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            finder = new ViewFinder(convertView);
            convertView.setTag(finder);
        } else {
            finder = (ViewFinder) convertView.getTag();
        }
        // Set before convert so convert can read which position it is binding.
        finder.setItemPosition(position);
        convert(finder, getItem(position));
        return convertView;
    }
}
