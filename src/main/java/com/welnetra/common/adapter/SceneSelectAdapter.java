/*
 * Shows a single-choice list of labels and reports the chosen option's code ("0", "1" or "2") to
 * the hosting context through SelectionCallback. The preselected option comes from initialValue,
 * which is translated into its label. Once the user taps a row, selectedPosition takes over and
 * initialValue is cleared. Reporting happens inside onBindViewHolder, so the callback fires
 * whenever the matching row is bound, including on every rebind after notifyDataSetChanged.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectAdapter extends RecyclerView.Adapter<SceneSelectAdapter.SceneViewHolder> {
    private Context context;
    private final SelectionCallback callback;
    private List<String> items;
    /**
     * The same list is reused for every report and cleared first, so it holds one code when passed
     * to the callback.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();

    /**
     * -1 matches no row, so until a tap only the initialValue path can mark a row.
     */
    private int selectedPosition = -1;
    private String selectedLabel = "";
    private String initialValue;
    private String currentValue = "";

    // 构造函数
    public SceneSelectAdapter(Context context, List<String> items, String initialValue) {
        this.context = context;
        this.items = items;
        this.initialValue = initialValue;
        // The context must implement SelectionCallback or this cast throws; a null context leaves
        // callback null.
        callback = null != context ? (SceneSelectAdapter.SelectionCallback) context : null;
    }

    @Override
    public void onBindViewHolder(SceneViewHolder holder, int position) {

        holder.sceneName.setText(items.get(position));
        CheckBox marker = holder.checkBox;

        if (selectedPosition == position) {
            marker.setVisibility(View.VISIBLE);

            // 设置 currentValue 的值
            if (items.get(position).equals("不提醒")) {
                // Each of the three fixed labels maps to a code in the order checked here. For
                // example, tapping the row whose label is checked third reports "2".
                currentValue = "0";
            } else if (items.get(position).equals("接收消息提醒")) {
                currentValue = "1";
            } else if (items.get(position).equals("接收电话呼叫")) {
                currentValue = "2";
            }
            selectedItems.clear();
            selectedItems.add(currentValue);
            callback.onSelectionChanged(selectedItems);
        } else {
            marker.setVisibility(View.GONE);
        }

        // 根据 initialValue 设置 selectedLabel
        if (!TextUtils.isEmpty(initialValue)) {
            // Maps the stored code back to its label so that the matching row can be marked when
            // nothing has been tapped yet.
            if (initialValue.equals("0")) {
                selectedLabel = "不提醒";
            } else if (initialValue.equals("1")) {
                selectedLabel = "接收消息提醒";
            } else if (initialValue.equals("2")) {
                selectedLabel = "接收电话呼叫";
            }
        }

        // 如果 selectedLabel 匹配当前项，则显示选中标记，并将 initialValue 添加到 selectedItems
        if (selectedLabel.equals(items.get(position))) {
            // This runs after the tap check, so while an initial value is active it can report
            // that value after a tapped row has reported its own.
            marker.setVisibility(View.VISIBLE);
            selectedItems.clear();
            selectedItems.add(initialValue);
            callback.onSelectionChanged(selectedItems);
        }

        // 设置点击事件监听器
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting initialValue to "-1" matches none of the codes above, so selectedLabel
                // stays empty on rebind and only the tapped row shows the marker.
                selectedPosition = position;
                initialValue = "-1"; // 重置 initialValue
                selectedLabel = "";  // 重置 selectedLabel
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载自定义布局文件
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_scenes, parent, false);
        return new SceneViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (null == items) return 0;
        return items.size();
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {

        private final TextView sceneName;
        private final CheckBox checkBox;
        private final RelativeLayout container;

        public SceneViewHolder(View itemView) {
            super(itemView);

            sceneName = itemView.findViewById(R.id.tv_scenes);
            checkBox = itemView.findViewById(R.id.cb_iv);
            container = itemView.findViewById(R.id.rl_scenes);
        }
    }

    // 定义内部接口
    public interface SelectionCallback {
        void onSelectionChanged(ArrayList<String> selectedItems);
    }

}
