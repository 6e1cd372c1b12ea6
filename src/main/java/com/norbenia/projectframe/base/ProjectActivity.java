/*
 * Ties each screen into app-wide bookkeeping: on create it joins ActivityStack and registers with
 * ProjectContext for broadcast events, and on destroy it leaves both. Resume and pause are
 * reported to AppStateUtils. Subclasses supply content through getViewBinding or getLayoutId and
 * override only the hooks they need.
 */
package com.norbenia.projectframe.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.RequestListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架 Activity：onCreate 中依次 initWindow → 设置布局（ViewBinding 或 getLayoutId）→ initStatusBar
 * → initParams → initView → initData；入栈并接收 ProjectContext.postEvent 的事件
 */
public abstract class ProjectActivity extends AppCompatActivity
        implements View.OnClickListener, RequestListeners.ResponseCallback {
    public ViewFinder viewHelper;

    /**
     * A non-null binding takes precedence; return null to use getLayoutId instead.
     */
    protected abstract ViewBinding getViewBinding();

    /**
     * 0, the default, means no content view is set at all.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * setContentView 之前（如 requestWindowFeature）
     */
    protected void initWindow() {
    }

    protected void initStatusBar() {
    }

    /**
     * 读取 Intent 参数等，在 initView 之前
     */
    protected void initParams() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * By default ignores events from ProjectContext.postEvent, which arrive on the main thread.
     */
    @Override
    public void onDateReturn(ApiResponse event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        // of returns null when the Application is not a ProjectContext, and registration is then
        // skipped.
        ProjectContext app = ProjectContext.of(this);
        if (app != null) {
            app.register(this);
        }
        initWindow();
        ViewBinding binding = getViewBinding();
        int layoutId = binding == null ? getLayoutId() : 0;
        if (binding != null) {
            setContentView(binding.getRoot());
        } else if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Created after setContentView and over the whole decor view, so lookups in the later
        // hooks find the inflated content.
        viewHelper = new ViewFinder(getWindow().getDecorView());
        initStatusBar();
        initParams();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStateUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so events dispatched afterwards skip this screen.
        ProjectContext app = ProjectContext.of(this);
        if (app != null) {
            app.unregister(this);
        }
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 权限都已授予返回 true；否则申请未授予的权限（结果见 onRequestPermissionsResult）并返回 false
     */
    protected boolean checkPermissions(int requestCode, String... permissions) {
        // Collects only ungranted permissions, e.g. CAMERA granted and RECORD_AUDIO not requests
        // just RECORD_AUDIO; with no permissions passed it returns true.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
