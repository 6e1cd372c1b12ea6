/*
 * Shared fragment base: opts out of view binding by default, records whether the view was created
 * and whether the fragment is visible to the user, and wraps toast and loading-dialog helpers. It
 * registers itself for network state callbacks from onResume to onStop; both callbacks are empty
 * here, for subclasses to override.
 */
package com.welnetra.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.base.ProjectFragment;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.bean.DeviceBean;
import com.welnetra.common.broadcast.NetStateChangeReceiver;
import com.welnetra.common.listener.DataListener;
import com.welnetra.common.util.DialogManager;

public abstract class BaseFragment extends ProjectFragment implements DataListener {
    // 重写此方法，如果无需进行ViewBinding绑定
    @Override
    protected ViewBinding getViewBinding() {
        return null;
    }
    /**
     * Updated only by setUserVisibleHint; isViewCreated turns true in onCreateView and is not
     * reset here.
     */
    protected boolean isVisibleToUser = false;
    protected boolean isViewCreated = false;

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onNetConnected(DeviceBean info) {

    }

    @Override
    public void onNetDisconnected() {

    }

    /**
     * Registering in onResume and removing in onStop means a paused but not stopped fragment still
     * receives network events.
     */
    @Override
    public void onResume() {
        super.onResume();
        NetStateChangeReceiver.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetStateChangeReceiver.removeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    public void dismissLoading() {
        DialogManager.getInstance().dismissDialog();
    }

    public void showLoading() {
        DialogManager.getInstance().showLoading(getActivity());
    }
}
