/*
 * Offers three smart-task entry tiles. Each click first records the task type as home in the
 * shared SmartTaskCache and then opens the matching recommendation screen. One-key and timed tasks
 * both open SmartRecommendOneKeyActivity and differ only by the "poision" extra, 0 or 1.
 * Intelligent linkage opens SmartRecommendLinkActivity.
 */
package com.welnetra.common.fragment;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.ui.activity.SmartRecommendLinkActivity;
import com.welnetra.common.ui.activity.SmartRecommendOneKeyActivity;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.rl_one_click, this);
        viewHelper.setOnClickListener(R.id.rl_intelligent, this);
        viewHelper.setOnClickListener(R.id.rl_timed_task, this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_one_click) { // 一键执行
            // The home type is stored before the activity starts, so it is already set when the
            // new screen opens.
            SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY);
            Intent intent = new Intent(getActivity(), SmartRecommendOneKeyActivity.class);
            intent.putExtra("poision", 0);
            startActivity(intent);
        } else if (id == R.id.rl_intelligent) { // 智能联动
            SmartTaskCache.getInstance().setHome(TaskType.TASK_LINK);
            viewHelper.startActivity(getActivity(), SmartRecommendLinkActivity.class);
        } else if (id == R.id.rl_timed_task) { // 定时任务
            SmartTaskCache.getInstance().setHome(TaskType.TASK_TIME);
            Intent intentTimed = new Intent(getActivity(), SmartRecommendOneKeyActivity.class);
            intentTimed.putExtra("poision", 1);
            startActivity(intentTimed);
        }
    }
}
