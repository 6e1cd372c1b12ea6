/*
 * Shows locations with a name and photo. Taps go straight to a LocationActionListener, while
 * long-presses open an edit/delete dialog. A long-press stores the pressed item and position in
 * fields before showing the dialog. The dialog's button clicks come back into onClick, which hands
 * those stored values to the listener. So edit and delete always act on the most recent
 * long-pressed row.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.dialog.ItemSelectDialog;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class LocationItemAdapter extends RecyclerAdapter<Map<String, Object>> implements View.OnClickListener {

    private Context context;
    public ItemSelectDialog actionDialog;
    private LocationActionListener listener;
    /**
     * Written only by onItemLongClick and read by onClick. It stays null until the first
     * long-press.
     */
    private Map<String, Object> item;
    private int position;

    public LocationItemAdapter(Context context) {
        super(context, R.layout.location_rv_item_view);
        this.context = context;
        // The dialog gets this adapter as its click listener, so its tv_edit and tv_del buttons
        // land in onClick.
        actionDialog = new ItemSelectDialog(this.context, this);
    }

    private boolean onItemLongClick(Map<String, Object> item, ViewFinder finder, View v) {
        this.item = item;
        this.position = finder.getItemPosition();
        actionDialog.show();
        // Returning true consumes the long-press.
        return true;
    }

    private void onItemClick(Map<String, Object> item, ViewFinder finder, View v) {
        if (listener != null) {
            listener.onItemClick(item, finder.getItemPosition());
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on every click. Ids other than tv_edit and tv_del do nothing more.
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
        int id = v.getId();
        if (id == R.id.tv_edit) {
            if (listener != null) {
                listener.onEdit(item, position);
            }
        } else if (id == R.id.tv_del) {
            if (listener != null) {
                listener.onDelete(item, position);
            }
        }
    }


    @Override
    protected void convert(ViewFinder finder, Map<String, Object> item) {
        finder.setText(R.id.tv_name, (String) item.get("name"));

        // An Integer pic is used as a drawable resource id. Clearing the long-press listener
        // removes any one left on a reused view by an earlier row, so these rows cannot be edited
        // or deleted.
        if (item.get("pic") instanceof Integer) {
            finder.setImageResource(R.id.iv_photo_pre, (int) item.get("pic"));
            finder.getView(R.id.item_view).setOnLongClickListener(null);
        } else {
            // An empty pic string skips loading and leaves whatever image the view already holds.
            if (!StringUtils.isEmpty((String) item.get("pic"))) {
                ImageLoader.loadImage((ImageView) finder.getView(R.id.iv_photo_pre), (String) item.get("pic"));
            }
            finder.getView(R.id.item_view).setOnLongClickListener(v -> onItemLongClick(item, finder, v));
        }
        // The click listener is set for every row, whatever the type of pic.
        finder.getView(R.id.item_view).setOnClickListener(v -> onItemClick(item, finder, v));
    }

    public void setListener(LocationActionListener listener) {
        this.listener = listener;
    }

    public interface LocationActionListener {
        void onItemClick(Map<String, Object> item, int position);

        void onEdit(Map<String, Object> item, int position);

        void onDelete(Map<String, Object> item, int position);
    }
}
