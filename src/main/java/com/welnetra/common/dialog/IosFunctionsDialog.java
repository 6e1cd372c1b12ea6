/*
 * Shows a bottom-anchored option sheet with a vertical list of titled rows and a cancel button.
 * The constructor inflates the layout, builds an adapter through setItems, and then attaches the
 * click handlers. A row tap goes from the row's click lambda through notifyItemClicked to
 * onItemClicked, which reports the position. Cancel calls onCancel. Both paths then dismiss the
 * dialog. FunctionItem carries each row's title, tag and colour settings, where -1 means no custom
 * colour.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import java.util.List;

/**
 * 选项列表类  仿ios弹出选项列表
 */
public class IosFunctionsDialog extends Dialog {
    private final RecyclerView recyclerView;
    private FunctionAdapter adapter;
    private final TextView cancelButton;
    private final Context context;
    /**
     * Holds this same instance, and the click handlers dismiss through it.
     */
    private final IosFunctionsDialog dialog;
    private final FunctionSelectListener listener;

    /**
     * The content view is set here, not in onCreate, so the findViewById calls below resolve at
     * once. The window is pinned to the bottom at full width with wrapped height.
     */
    public IosFunctionsDialog(Context context, List<FunctionItem> list, FunctionSelectListener listener) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_ios_functions);
        this.dialog = this;
        this.context = context;
        this.listener = listener;
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_dialog_functions);
        this.cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        // setItems must run before setupListeners, because setupListeners attaches this.adapter,
        // which is still null until setItems creates it.
        setItems(list);
        setupListeners();
    }

    private void setupListeners() {
        this.recyclerView.setAdapter(this.adapter);
        this.cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    /**
     * The listener is notified before dismissing. With a null listener the dialog only dismisses.
     */
    private void onCancelClicked(View view) {
        FunctionSelectListener listener = this.listener;
        if (listener != null) {
            listener.onCancel();
        }
        this.dialog.dismiss();
    }

    /**
     * i is the position the row had when it was last bound.
     */
    private void onItemClicked(int i) {
        FunctionSelectListener listener = this.listener;
        if (listener != null) {
            listener.onItemSelected(i);
        }
        this.dialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each call builds a new adapter around the given list reference and replaces the old one, so
     * it can also be used to swap rows later. Orientation 1 is LinearLayoutManager.VERTICAL.
     */
    public void setItems(List<FunctionItem> list) {
        this.adapter = new FunctionAdapter(this.context, list, i -> onItemClicked(i));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
        this.recyclerView.setAdapter(this.adapter);
    }

    private static class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> {
        private final Context context;
        private final List<FunctionItem> items;
        private final ItemClickListener listener;

        protected interface ItemClickListener {
            void onItemClick(int i);
        }

        protected FunctionAdapter(Context context, List<FunctionItem> list, ItemClickListener itemClickListener) {
            this.context = context;
            this.items = list;
            this.listener = itemClickListener;
        }

        private void notifyItemClicked(int i, View view) {
            ItemClickListener itemClickListener = this.listener;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(i);
            }
        }

        @Override
        public void onBindViewHolder(FunctionViewHolder functionViewHolder, int i) {
            FunctionItem functionItem = this.items.get(i);
            functionViewHolder.titleText.setText(functionItem.title);
            // The default colour is reapplied on every bind because holders are recycled and may
            // still carry a previous row's custom colour.
            functionViewHolder.titleText.setTextColor(this.context.getResources().getColor(R.color.color_333333));
            // A highlighted row uses highlightColor and a normal row uses normalColor, but only
            // when that colour is not -1. Otherwise the default set above stays.
            if (functionItem.highlighted && functionItem.highlightColor != -1) {
                functionViewHolder.titleText.setTextColor(functionItem.highlightColor);
            } else if (!functionItem.highlighted && functionItem.normalColor != -1) {
                functionViewHolder.titleText.setTextColor(functionItem.normalColor);
            }
            // Only the last row hides its divider. Other rows turn it back on (8 is View.GONE),
            // since a recycled holder may previously have been the last row.
            if (i == this.items.size() - 1) {
                functionViewHolder.bottomLine.setVisibility(View.GONE);
            } else if (functionViewHolder.bottomLine.getVisibility() == 8) {
                functionViewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
            // The lambda captures this bind's position, which is what the dialog's listener later
            // receives.
            functionViewHolder.itemLayout.setOnClickListener(view -> notifyItemClicked(i, view));
        }

        @Override
        public FunctionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FunctionViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ios_function, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        protected static class FunctionViewHolder extends RecyclerView.ViewHolder {
            protected LinearLayout itemLayout;
            protected View bottomLine;
            protected TextView titleText;

            public FunctionViewHolder(View view) {
                super(view);
                this.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item_ios);
                this.titleText = (TextView) view.findViewById(R.id.tv_item_ios_text);
                this.bottomLine = view.findViewById(R.id.v_item_ios_bottomline);
            }
        }
    }

    public static class FunctionItem {
        protected int highlightColor;
        protected Object tag;
        protected String title;
        protected boolean highlighted;
        protected int normalColor;

        /**
         * Both colours are set to -1, so the row uses the default text colour unless they are
         * changed.
         */
        public FunctionItem(String str, Object obj, boolean z) {
            this.title = str;
            this.tag = obj;
            this.highlighted = z;
            this.highlightColor = -1;
            this.normalColor = -1;
        }

        public String getTitle() {
            return this.title;
        }

        public Object getTag() {
            return this.tag;
        }

        public void setHighlighted(boolean z) {
            this.highlighted = z;
        }

        /**
         * Takes explicit colours (pass -1 to keep the default) and leaves tag null.
         */
        public FunctionItem(String str, boolean z, int i, int i2) {
            this.title = str;
            this.highlighted = z;
            this.highlightColor = i;
            this.normalColor = i2;
        }
    }

    /**
     * onCancel fires only from the cancel button. onItemSelected fires with the tapped row's
     * position. Both fire before the dialog dismisses.
     */
    public interface FunctionSelectListener {
        void onCancel();

        void onItemSelected(int i);
    }
}
