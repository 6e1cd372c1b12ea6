/*
 * Binds voice record maps to the adapter_voice layout. convert writes nothing into the row, so
 * each row shows the layout exactly as it was inflated.
 */
package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class VoiceAdapter extends RecyclerAdapter<Map<String, Object>> {

    public VoiceAdapter(Activity activity, String type) {
        super(activity, R.layout.adapter_voice);
        activity.getResources().getStringArray(R.array.week);
    }

    public void setCallback(VoiceCallback callback) {
    }

    public interface VoiceCallback {
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> recordInfo) {

    }


}
