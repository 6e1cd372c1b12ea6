/*
 * Handles camera link commands one intent at a time on the IntentService worker thread, choosing
 * the work by action string. Each link action carries a serialized camera list. For each camera, a
 * state of "0" tears its link down through LinkController and other states open or refresh the
 * link. The app, main and station actions differ in which cameras they filter out and in whether
 * they call startLink or updateLink. The restart action only posts a network-success event.
 */
package com.welnetra.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.LinkController;

import java.util.ArrayList;

public class P2PService extends IntentService {

    public P2PService() {
        super(P2PService.class.getSimpleName());
    }



    /**
     * Only the app-list action has a starter here; the list goes in as a Serializable extra, which
     * ArrayList allows, and is read back in onHandleIntent.
     */
    public static void startLink(Context context, ArrayList<CameraInfo> cameraInfos) {
        Intent intent = new Intent(context, P2PService.class);
        intent.setAction("WELNETRA.service.link.APP");
        intent.putExtra("list", cameraInfos);
        context.startService(intent);
    }

    private void connectAppCameras(ArrayList<CameraInfo> data) {
        // only the first 10 cameras are handled
        for (int i = 0; i < (data.size() < 10 ? data.size() : 10); i++) {
            final CameraInfo info = data.get(i);
            if (DeviceType.S1 == info.getDeviceType()){
                continue;
            }

            if ("0".equals(info.getCameraState())) {
                LinkController.getInstance().destroyLink(info.getCameraId());
            } else {
                LinkController.getInstance().updateLink(info.getCameraId());
            }
        }
    }

    private void connectMainCameras(ArrayList<CameraInfo> data, boolean isRefresh) {
        for (CameraInfo info : data) {
            if(DeviceType.S1.equals(info.getDeviceType())) {
                continue;
            }

            if ("0".equals(info.getCameraState())) {
                LinkController.getInstance().destroyLink(info.getCameraId());
            } else {
                // A refresh opens links with startLink; otherwise existing links are updated.
                if (isRefresh) {
                    LinkController.getInstance().startLink(info.getCameraId());
                } else {
                    LinkController.getInstance().updateLink(info.getCameraId());
                }
            }
        }
    }

    private void restartNetworkTask() {
        // Posts an event whose only content is the task id, so subscribers match on that id.
        ApiResponse taskResult = new ApiResponse<>();
        taskResult.setTaskId("NetWorkStateSucc");
        BaseContext.instance.postEvent(taskResult);
    }

    private void connectStationCameras(ArrayList<CameraInfo> data) {
        for (CameraInfo info : data) {
            // Unlike the other lists, S1 devices are not filtered here, and state "3" also tears
            // the link down.
            if ("0".equals(info.getCameraState()) || "3".equals(info.getCameraState())) {
                LinkController.getInstance().destroyLink(info.getCameraId());
            } else {
                LinkController.getInstance().startLink(info.getCameraId());
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if ("WELNETRA.service.restartP2PService".equals(intent.getAction())) {
            restartNetworkTask();
        } else if ("WELNETRA.service.link.APP".equals(intent.getAction())) {
            ArrayList<CameraInfo> data = (ArrayList<CameraInfo>) intent.getSerializableExtra("list");
            connectAppCameras(data);
        } else if ("WELNETRA.service.link.MAIN".equals(intent.getAction())) {
            ArrayList<CameraInfo> data = (ArrayList<CameraInfo>) intent.getSerializableExtra("list");
            boolean isRefresh = intent.getBooleanExtra("is_refresh", false);
            connectMainCameras(data, isRefresh);
        } else if ("WELNETRA.service.link.STATION".equals(intent.getAction())) {
            ArrayList<CameraInfo> data = (ArrayList<CameraInfo>) intent.getSerializableExtra("list");
            connectStationCameras(data);
        } else if ("WELNETRA.service.unInit".equals(intent.getAction())) {

        } else if ("WELNETRA.service.resetP2PService".equals(intent.getAction())) {

        }
    }
}
