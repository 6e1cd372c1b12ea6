/*
 * Receives Aliyun push callbacks for pass-through messages and for notifications being shown,
 * clicked without an action, opened, received while the app is in the foreground, or removed. Each
 * callback only writes one line to Logger under the tag AliMsgIntentService. The push base class
 * calls these methods, and none of them keeps state, so the order of calls doesn't matter here.
 */
package com.welnetra.common.service;

import android.content.Context;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.norbenia.projectframe.util.Logger;

import java.util.Map;

/**
 * 阿里云推送
 */
public class AliMsgIntentService extends AliyunMessageIntentService {

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // Only the content of the push message is logged; its other fields are not read.
        Logger.log("AliMsgIntentService" , "onMessage  msg: " + cPushMessage.getContent());
    }

    @Override
    protected void onNotification(Context context, String s, String s1, Map<String, String> map) {
        // Only the first string argument is logged; the other arguments are ignored, here and in
        // the callbacks below.
        Logger.log("AliMsgIntentService" , "onNotification  s: " + s);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        Logger.log("AliMsgIntentService" , "onNotificationClickedWithNoAction msg: " + s);
    }

    @Override
    protected void onNotificationOpened(Context context, String s, String s1, String s2) {
        Logger.log("AliMsgIntentService" , "onNotificationOpened  msg: " + s);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        Logger.log("AliMsgIntentService" , "onNotificationReceivedInApp msg: " + s);
    }

    @Override
    protected void onNotificationRemoved(Context context, String s) {
        Logger.log("AliMsgIntentService" , "onNotificationRemoved msg: " + s);
    }

}
