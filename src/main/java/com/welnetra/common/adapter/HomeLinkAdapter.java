/*
 * Lists scenarios as rows of an icon and a name, and runs a scenario when its row is tapped. A
 * loading dialog is shown, a request goes out through ControlApi with the scenario id, and once
 * the result is dispatched the dialog is closed and the result's message is toasted.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class HomeLinkAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Context context;
    /**
     * Indexed by the item's icon value; the twelve entries cover indices 0 to 11, so icon "2"
     * selects list_scenario_getup_b.
     */
    private int[] scenarioIcons = {
            R.drawable.list_scenario_athome_b,
            R.drawable.list_scenario_outhome_b,
            R.drawable.list_scenario_getup_b,
            R.drawable.list_scenario_gotobed_b,
            R.drawable.list_scenario_recreation_b,
            R.drawable.list_scenario_drink_b,
            R.drawable.list_scenario_trip_b,
            R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_gotobed_b,
            R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_outhome_b,
            R.drawable.list_scenario_av_b,

    };

    public HomeLinkAdapter(Context context) {
        super(context, R.layout.home_link_item);
        this.context = context;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
        String icon = (String) item.get("icon");
        if (!StringUtils.isEmpty(icon)) {
            // The icon string is parsed to an int, so it must be numeric and within the array's
            // bounds.
            holder.setImageResource(R.id.iv_image, scenarioIcons[Integer.valueOf(icon)]);
        }
        holder.setText(R.id.iv_text, (String) item.get("name"));
        holder.setOnClickListener(R.id.link_item, v -> {
            executeScenario((Integer) item.get("id"));
        });
    }

    public void executeScenario(int scenarioId) {
        // The context passed to the constructor must be an Activity, because of this cast.
        DialogManager.getInstance().showLoading((Activity) context);
        ControlApi.getInstance().queryNotify("HomeFragment", scenarioId, response -> {
            ControlApi.getInstance().dispatchResult(response, code -> {
                DialogManager.getInstance().dismissDialog();
                ToastUtils.show(code.getMessage());
            });
        });
    }
}
