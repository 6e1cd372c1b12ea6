/*
 * Holds no state: the constructor ignores its callback, and onAction ignores its action string.
 */
package com.welnetra.common.deviceinfo;

public class ActionHandler {

    public ActionHandler(ActionCallback callback) {
    }

    public void onAction(String action) {
    }

    public interface ActionCallback {
    }
}
