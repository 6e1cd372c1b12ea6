/*
 * Listener contract that receives a view, a key-value item map and an integer action code.
 */
package com.welnetra.common.listener;

import android.view.View;

import java.util.Map;

public interface ViewEventListener {
    public void onViewEvent(View view, Map<String,Object> item, int action);
}
