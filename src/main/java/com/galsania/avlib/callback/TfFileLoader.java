/*
 * Fetches a device's recorded file list page by page and hands the accumulated list to a result
 * callback. All request parameters, the target list and a timeout timer are stored by init, and
 * the loader then acts as an event listener. Each non-empty page event appends its files, advances
 * the page number and requests the next page. An empty page ends the walk with success. A failure
 * event, a timeout event or a non-zero return from a page request ends it with fail, and each of
 * these endings removes the listener from AvEventCenter.
 */
package com.galsania.avlib.callback;

import android.os.CountDownTimer;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.event.AvEventCenter;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.RecordFile;

import java.util.List;

public class TfFileLoader implements EventDispatcher.EventListener {
    private String deviceId;
    private int channel;
    private int recordType;
    private long beginTime;
    private long endTime;
    private String password;
    private ResultCallback<List<RecordFile>> resultCallback;
    private int pageNo;
    private int pageSize;
    private List<RecordFile> fileList;
    private CountDownTimer timeoutTimer;

    public TfFileLoader() {
    }

    /**
     * A non-zero return from the request ends the walk at once: the listener is detached and that
     * return value becomes the failure code.
     */
    private void queryPage() {
        long result = MediaControl.getInstance().p2pGetTFRemoteFile(
                deviceId, channel, recordType, beginTime, endTime, password, pageNo, pageSize);
        if (result != 0 && resultCallback != null) {
            AvEventCenter.getInstance().removeListener(this);
            resultCallback.fail(result, null);
        }
    }

    /**
     * Must run before events arrive, because onEventMessage uses deviceId, fileList, timeoutTimer
     * and resultCallback without null checks. Pages are appended to fileList in place, so the
     * caller's own list becomes the result.
     */
    public void init(String deviceId, int channel, int recordType, long beginTime, long endTime, String password, ResultCallback<List<RecordFile>> resultCallback, int pageNo, int pageSize, List<RecordFile> fileList, CountDownTimer timeoutTimer) {
        this.deviceId = deviceId;
        this.channel = channel;
        this.recordType = recordType;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.password = password;
        this.resultCallback = resultCallback;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.fileList = fileList;
        this.timeoutTimer = timeoutTimer;
    }

    @Override
    public void onEventMessage(final Envelope result) {
        // Events whose title is null or is not a suffix of deviceId are ignored; for example, a
        // title of "0001" matches any deviceId ending in "0001".
        if (result.getTitle() == null || !deviceId.endsWith(result.getTitle())) {
            return;
        }
        switch (result.getCode()) {
            // 文件列表分页结果
            case 12308:
                List<RecordFile> onceList = (List<RecordFile>) result.getPayload();
                // A non-empty page means more may follow, so the next page is requested. A null or
                // empty page marks the end, so the timer is stopped and the full list is
                // delivered.
                if (onceList != null && onceList.size() > 0) {
                    fileList.addAll(onceList);
                    pageNo++;
                    queryPage();
                } else {
                    timeoutTimer.cancel();
                    AvEventCenter.getInstance().removeListener(this);
                    resultCallback.success(fileList);
                }
                break;
            // 查询失败
            case 12289:
            case 12306:
                timeoutTimer.cancel();
                AvEventCenter.getInstance().removeListener(this);
                resultCallback.fail(result.getCode(), null);
                break;
            // 超时
            case MediaControl.TF_ALL_FILE_TIME_OUT:
                timeoutTimer.cancel();
                AvEventCenter.getInstance().removeListener(this);
                // A timeout is reported with its own fixed code rather than the event code.
                resultCallback.fail(20002L, null);
                break;
        }
    }
}
