/*
 * Binds a list of anchors held as untyped maps, showing name, portrait and a follow toggle, and
 * opens a profile screen when a row is tapped. A tap on the toggle sends the opposite focus value
 * to ControlApi, with a loading dialog shown until the dispatched result arrives. On success the
 * new value is written back into the row's map and the whole list is redrawn.
 */
package com.selvomex.live.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.norbenia.projectframe.FrameConfig;
import com.selvomex.live.R;
import com.selvomex.live.activity.HomepageActivity;

import java.util.Map;

public class AnchorAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Activity activity;

    public AnchorAdapter(Activity activity) {
        super(activity, R.layout.adapter_anchor_item);
        this.activity = activity;
    }

    /**
     * The map must hold Integer values under focus, host and id, since a missing key fails the
     * unboxing casts. The follow button is shown only when host is 0, and its label depends on
     * whether focus is 0.
     */
    @Override
    protected void convert(ViewFinder helper, Map<String, Object> item) {
        helper.setText(R.id.tv_name, (String) item.get("nickname"));
        ImageLoader.loadPortrait((ImageView) helper.getView(R.id.iv_icon), item.get("profile"));

        final int anchorFocus = (int) item.get("focus");
        if ((int)item.get("host") == 0){
            helper.setVisible(R.id.tv_attention, true);
            helper.setText(R.id.tv_attention, activity.getString(anchorFocus == 0 ? R.string.attention : R.string.already_attention));
        } else {
            helper.setVisible(R.id.tv_attention, false);
        }
        // The listener captures anchorFocus from this bind; after a successful change,
        // notifyDataSetChanged rebinds the row so the next tap uses the updated value.
        helper.setOnClickListener(R.id.tv_attention, v -> onFocusClick(item, anchorFocus, v));
        helper.setOnClickListener(R.id.musicLayout, v -> onMusicLayoutClick(item, v));
    }

    private void requestFocus(int id, int anchorFocus, Map<String, Object> item) {
        DialogManager.getInstance().showLoading(this.activity);
        ControlApi.getInstance().setFocus("AnchorAdapter", String.valueOf(id), anchorFocus, result -> onFocusResponse(item, anchorFocus, result));
    }

    private void onFocusClick(Map<String, Object> item, int anchorFocus, View view) {
        // Sends the target state, not the current one: focus 0 becomes 1 and any other value
        // becomes 0.
        requestFocus((Integer)item.get("id"), anchorFocus == 0 ? 1 : 0,item);
    }

    private void onMusicLayoutClick(Map<String, Object> item, View view){
        Intent intent = new Intent(this.activity,HomepageActivity.class);
        // The id is passed as a decimal string under user_account.
        intent.putExtra("user_account",String.valueOf(((Integer)item.get("id")).intValue()));
        this.activity.startActivity(intent);
    }

    private void onFocusResponse(Map<String, Object> item, int anchorFocus, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onFocusResult(item, anchorFocus, result));
    }

    private void onFocusResult(Map<String, Object> item, int anchorFocus, FrameConfig.ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == FrameConfig.ResultCode.SUCCESS){
            // Writes the requested value into the same map the adapter displays, so the redraw
            // shows the new label.
            item.put("focus", anchorFocus);
            notifyDataSetChanged();
        } else{
            ToastUtils.show(result.getMessage());
        }
    }

    public void setListener(AnchorListener listener) {

    }

    public interface AnchorListener {
    }
}
