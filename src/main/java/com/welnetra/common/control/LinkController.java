/*
 * Eagerly created singleton that starts, refreshes or tears down a media stream link for a device
 * through MediaControl. Start and update both read the auth_token setting from AccountManager.
 * They differ only in the boolean passed to getLinkHandler: false to start and true to update.
 * With an empty token nothing is requested and the callback is never called.
 */
package com.welnetra.common.control;

import android.text.TextUtils;

import com.norbenia.projectframe.util.Logger;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.model.StreamSession;
import com.welnetra.common.util.WifiUtils;

public class LinkController  {

    private static LinkController instance = new LinkController();

    private LinkController() {
    }

    public static LinkController getInstance() {
        return instance;
    }

    public void destroyLink(final String deviceId) {
        MediaControl.getInstance().destroyLink(deviceId);
    }

    public void startLink( String deviceId) {
        // Passes a null callback, so the caller learns nothing of the result.
        startLinkWithCallback(deviceId, null);
    }

    public void startLinkWithCallback(String deviceId, ResultCallback<StreamSession> callback) {

        Logger.info("LinkCtrl", "start link or Update Link of thread is main " + WifiUtils.isMainThread());
        String token = AccountManager.getInstance().getSetting("auth_token");

        if (!TextUtils.isEmpty(token)) {
            MediaControl.getInstance().getLinkHandler(deviceId, token, false, callback);
        }
    }

    public void updateLink(String device_id) {

        // Passes a null callback, so the caller learns nothing of the result.
        updateLinkWithCallback(device_id, null);
    }

    public void updateLinkWithCallback(String device_id, ResultCallback<StreamSession> callback) {
        Logger.info("LinkCtrl", "start link or Update Link of thread is main " + WifiUtils.isMainThread());
        String token = AccountManager.getInstance().getSetting("auth_token");

        if (!TextUtils.isEmpty(token)) {
            MediaControl.getInstance().getLinkHandler(device_id, token, true, callback);
        }

    }
}
