package com.norbenia.projectframe.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：单布局（layoutId）或按 ListCallback 多布局，可带加载更多的底部视图
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewFinder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected Context mContext;
    protected ListCallback<T> mListCallback;
    protected ArrayList<T> dataList = new ArrayList<>();
    private int layoutId;
    private boolean loadMoreEnabled;
    private View footView;

    public RecyclerAdapter(Context context, @LayoutRes int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public RecyclerAdapter(Context context, List<T> data, ListCallback<T> listCallback) {
        this.mContext = context;
        this.mListCallback = listCallback;
        if (data != null) {
            dataList.addAll(data);
        }
    }

    protected abstract void convert(ViewFinder holder, T item);

    protected void convert(ViewFinder holder, T item, List<Object> payloads) {
        convert(holder, item);
    }

    public ArrayList<T> getData() {
        return dataList;
    }

    /**
     * 替换全部数据
     */
    public void setData(List<T> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     */
    public void addData(List<T> data) {
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        if (dataList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        notifyDataSetChanged();
    }

    public void setFootView(View footView) {
        this.footView = footView;
    }

    private boolean hasFooter() {
        return loadMoreEnabled && footView != null;
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= dataList.size()) {
            return TYPE_FOOTER;
        }
        return mListCallback != null ? mListCallback.getItemViewType(position, dataList.get(position)) : 0;
    }

    @NonNull
    @Override
    public ViewFinder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (footView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footView.getParent()).removeView(footView);
            }
            return new ViewFinder(footView);
        }
        int layout = mListCallback != null ? mListCallback.getLayoutRes(viewType) : layoutId;
        return new ViewFinder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewFinder holder, int position) {
        if (position < dataList.size()) {
            holder.setItemPosition(position);
            convert(holder, dataList.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewFinder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (position < dataList.size()) {
            holder.setItemPosition(position);
            convert(holder, dataList.get(position), payloads);
        }
    }
}
