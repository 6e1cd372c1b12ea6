/*
 * Registers itself for ProjectContext events from onCreate to onDestroy and builds its view in
 * each onCreateView. A non-null viewHelper marks that the view exists, and the three visibility
 * paths call refreshData only then. refreshData runs on resume while shown, when a hidden fragment
 * is shown again, and when a pager marks it visible while resumed.
 */
package com.norbenia.projectframe.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.RequestListeners;

/**
 * 框架 Fragment：onCreateView 中加载布局（ViewBinding 或 getLayoutId）→ initView → initData；
 * 可见时（onResume、再次显示）refreshData；接收 ProjectContext.postEvent 的事件
 */
public abstract class ProjectFragment extends Fragment implements RequestListeners.ResponseCallback {
    public ViewFinder viewHelper;

    protected abstract ViewBinding getViewBinding();

    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * 界面再次可见时刷新
     */
    protected void refreshData() {
    }

    @Override
    public void onDateReturn(ApiResponse event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProjectContext app = ProjectContext.of(getContext());
        if (app != null) {
            app.register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewBinding binding = getViewBinding();
        // With no binding, the layout id is inflated as given, so getLayoutId must return a real
        // layout.
        View root = binding != null ? binding.getRoot() : inflater.inflate(getLayoutId(), container, false);
        viewHelper = new ViewFinder(root);
        initView();
        initData();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display onCreateView runs initData and then onResume runs refreshData, so both
        // fire once.
        if (viewHelper != null && !isHidden() && getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && viewHelper != null) {
            refreshData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed test leaves the not-yet-resumed case to onResume, so one show does not
        // refresh twice.
        if (isVisibleToUser && viewHelper != null && isResumed()) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        ProjectContext app = ProjectContext.of(getContext());
        if (app != null) {
            app.unregister(this);
        }
        super.onDestroy();
    }
}
