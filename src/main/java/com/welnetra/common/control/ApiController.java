package com.welnetra.common.control;

import android.os.Handler;
import android.os.Looper;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.net.NetResultType;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of ControlApi: the cloud API's addresses, the HTTP requests (off the main thread, answers handed to the
 * listeners on the main thread) and the one helper that turns an answer into a ResultCode.
 */
public abstract class ApiController {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String serverHost = AppSettings.server();
    public String apiHost = serverHost;
    public String credentialUrl = serverHost + "/api/qcloud/credential";
    public String uploadUrl = serverHost + "/api/upload";

    // API endpoints, relative to apiHost
    public String accountUrl = "/api/account";
    public String alarmListUrl = "/api/alarm/list";
    public String alarmVideoListUrl = "/api/alarm-video/list";
    public String alipayUrl = "/api/alipay";
    public String apiStationCameraListUrl = "/api/api-station-camera/list";
    public String buttonListUrl = "/api/button/list";
    public String calendarUrl = "/api/calendar";
    public String cameraListUrl = "/api/camera/list";
    public String cameraPlanUrl = "/api/camera-plan";
    public String cameraPlanDelUrl = "/api/camera-plan/delete";
    public String categoryListUrl = "/api/category/list";
    public String chatGroupUrl = "/api/chat-group";
    public String citySearchUrl = "/api/city-search";
    public String commandUrl = "/api/command";
    public String conditionDeviceUrl = "/api/condition-device";
    public String conditionListApi = "/api/condition/list";
    public String countyUrl = "/api/county";
    public String deviceAbilityUrl = "/api/device-ability";
    public String deviceCateRootUrl = "/api/device-cate/root";
    public String deviceCateUrl = "/api/device-cate";
    public String deviceCruiseUrl = "/api/device-cruise";
    public String deviceDetailUrl = "/api/device/detail";
    public String deviceFieldUrl = "/api/device-field";
    public String deviceFunctionUrl = "/api/device-function";
    public String deviceGetStatusUrl = "/api/device-get-status";
    public String deviceGroupUrl = "/api/device-group";
    public String deviceHomeUrl = "/api/device-home";
    public String deviceKeyMissionUrl = "/api/device-key-mission";
    public String deviceKeyUrl = "/api/device-key";
    public String deviceListRootUrl = "/api/device-list/root";
    public String deviceListUrl = "/api/device/list";
    public String deviceLogListUrl = "/api/device-log/list";
    public String deviceLogUrl = "/api/device-log";
    public String deviceNewTimezoneUrl = "/api/device-new-timezone";
    public String deviceNumUrl = "/api/device/count";
    public String deviceOfflineUrl = "/api/device-offline";
    public String deviceOverviewUrl = "/api/device-overview";
    public String deviceResetUrl = "/api/device-reset";
    public String deviceRootUrl = "/api/device/root";
    public String deviceRunLogUrl = "/api/device-run-log";
    public String deviceSeqUrl = "/api/device/sort";
    public String deviceSetStatusUrl = "/api/device-set-status";
    public String deviceSettingUrl = "/api/device-setting";
    public String deviceShareBellUrl = "/api/device-share-bell";
    public String deviceShareDelUrl = "/api/device-share/delete";
    public String deviceSharePermissionUrl = "/api/device-share-permission";
    public String deviceShareRemoveUrl = "/api/device-share/remove";
    public String deviceShareUrl = "/api/device-share";
    public String deviceSubNameUrl = "/api/device-sub-name";
    public String deviceSyncUrl = "/api/device-sync";
    public String deviceTimezoneUrl = "/api/device-timezone";
    public String deviceTypeUrl = "/api/device-type";
    public String deviceUnitUrl = "/api/device-unit";
    public String deviceUrl = "/api/device";
    public String deviceUserDelUrl = "/api/device-user/delete";
    public String deviceUserRemoveUrl = "/api/device-user/remove";
    public String deviceVersionUrl = "/api/device-version";
    public String deviceVideoListsUrl = "/api/device-video/list";
    public String diyKeyListApi = "/api/diy-key/list";
    public String eatRecordUrl = "/api/eat-record";
    public String feedInteractionListApi = "/api/feed-interaction/list";
    public String feedPlanListApi = "/api/feed-plan/list";
    public String feedVoiceListApi = "/api/feed-voice/list";
    public String feedbackUrl = "/api/feedback";
    public String firmwareCheckUrl = "/api/firmware/check";
    public String firmwareProcessUrl = "/api/firmware-process";
    public String gatewayDevicesUrl = "/api/gateway-devices";
    public String gatewayInfoUrl = "/api/gateway/info";
    public String gatewayListUrl = "/api/gateway/list";
    public String gatewayLogAltUrl = "/api/gateway-log-alt";
    public String gatewayLogUrl = "/api/gateway-log";
    public String getUserFansUrl = "/api/user-fans/get";
    public String getUserFollowsUrl = "/api/user-follows/get";
    public String groupDeviceListUrl = "/api/group-device/list";
    public String groupListRootUrl = "/api/group-list/root";
    public String groupNameUrl = "/api/group-name";
    public String groupPicsUrl = "/api/group-pics";
    public String groupSeqUrl = "/api/group/sort";
    public String groupUpdateUrl = "/api/group/update";
    public String homeDelUrl = "/api/home/delete";
    public String homeDevicesApi = "/api/home-devices";
    public String homeListApi = "/api/home/list";
    public String homeMemberDelUrl = "/api/home-member/delete";
    public String homeMemberStatusUrl = "/api/home-member-status";
    public String homeMemberUrl = "/api/home-member";
    public String homeOptionsUrl = "/api/home-options";
    public String homeOverviewUrl = "/api/home-overview";
    public String homeSeqUrl = "/api/home/sort";
    public String homeUpdateUrl = "/api/home/update";
    public String homeUrl = "/api/home";
    public String inviteListUrl = "/api/invite/list";
    public String irAddKeyUrl = "/api/ir-add-key";
    public String irBrandsUrl = "/api/ir-brands";
    public String irDelKeyUrl = "/api/ir-del-key";
    public String irDiyKeyUrl = "/api/ir-diy-key";
    public String irHotBrandsUrl = "/api/ir-hot-brands";
    public String irKeyBindingUrl = "/api/ir-key-binding";
    public String irKeyListsUrl = "/api/ir-key/list";
    public String irKeysUrl = "/api/ir-keys";
    public String irModelsUrl = "/api/ir-models";
    public String irRemoteUrl = "/api/ir-remote";
    public String itemDetailUrl = "/api/item/detail";
    public String keyListApi = "/api/key/list";
    public String leaveMsgDelUrl = "/api/leave-msg/delete";
    public String listUrl = "/api/list";
    public String liveFeedDelUrl = "/api/live-feed/delete";
    public String liveFeedUrl = "/api/live-feed";
    public String liveFinishListUrl = "/api/live-finish/list";
    public String lockCityUrl = "/api/lock-city";
    public String lockCreateUrl = "/api/lock/add";
    public String lockNewCityUrl = "/api/lock-new-city";
    public String lockNewPriPushUrl = "/api/lock-new-pri-push";
    public String lockPasswordRootUrl = "/api/lock-password/root";
    public String lockPasswordUrl = "/api/lock-password";
    public String lockPasswordDelUrl = "/api/lock-password/delete";
    public String lockPlanUrl = "/api/lock-plan";
    public String lockPriPushUrl = "/api/lock-pri-push";
    public String lockRecordUrl = "/api/lock-record";
    public String lockSwitchUrl = "/api/lock-switch";
    public String lockTmpUserDelUrl = "/api/lock-tmp-user/delete";
    public String lockTmpUserUpdateUrl = "/api/lock-tmp-user/update";
    public String lockTmpUserUrl = "/api/lock-tmp-user";
    public String lockUpdateUserListUrl = "/api/lock-update-user/list";
    public String lockUrl = "/api/lock";
    public String lockUserRootUrl = "/api/lock-user/root";
    public String lockUserTimeUrl = "/api/lock-user-time";
    public String lockUserUrl = "/api/lock-user";
    public String lockUsersNewUrl = "/api/lock-users-new";
    public String logRecordUrl = "/api/log-record";
    public String loginUrl = "/api/login";
    public String logoutUrl = "/api/logout";
    public String mediaDelUrl = "/api/media/delete";
    public String mediaUrl = "/api/media";
    public String memberListApi = "/api/member/list";
    public String messageDelUrl = "/api/message/delete";
    public String messageListUrl = "/api/message/list";
    public String messageTaskUrl = "/api/message-task";
    public String missionDelUrl = "/api/mission/delete";
    public String missionListUrl = "/api/mission/list";
    public String missionNumUrl = "/api/mission/count";
    public String missionRootUrl = "/api/mission/root";
    public String missionRunRootUrl = "/api/mission-run/root";
    public String musicDelUrl = "/api/music/delete";
    public String musicListsUrl = "/api/music/list";
    public String musicUpdateUrl = "/api/music/update";
    public String musicUrl = "/api/music";
    public String newProxyTimeZoneUrl = "/api/new-proxy-time-zone";
    public String newProxyUrl = "/api/new-proxy";
    public String notifyUrl = "/api/notify";
    public String oldProxyUrl = "/api/old-proxy";
    public String passwordListUrl = "/api/password/list";
    public String petFeedPlanUrl = "/api/pet-feed-plan";
    public String petFeedPlanDelUrl = "/api/pet-feed-plan/delete";
    public String petFeedUrl = "/api/pet-feed";
    public String petMusicUrl = "/api/pet-music";
    public String petUrl = "/api/pet";
    public String photoListApi = "/api/photo/list";
    public String presetCallUrl = "/api/preset-call";
    public String presetDelUrl = "/api/preset/delete";
    public String presetListUrl = "/api/preset/list";
    public String presetRootUrl = "/api/preset/root";
    public String presetUpdateUrl = "/api/preset/update";
    public String proxyMemberListApi = "/api/proxy-member/list";
    public String proxyUrl = "/api/proxy";
    public String qcloudInfoUrl = "/api/qcloud/info";
    public String queryUrl = "/api/query";
    public String quickUrl = "/api/quick";
    public String radarChartUrl = "/api/radar-chart";
    public String radarLogUrl = "/api/radar-log";
    public String radarUrl = "/api/radar";
    public String recordDelUrl = "/api/record/delete";
    public String recordRequest = "/api/radar-record/list";
    public String registerUrl = "/api/register";
    public String resetPassUrl = "/api/reset-pass";
    public String resetPasswordUrl = "/api/reset-password";
    public String resetUsernameUrl = "/api/reset-username";
    public String sceneListUrl = "/api/scene/list";
    public String scheduleUrl = "/api/schedule";
    public String screenShotListUrl = "/api/screen-shot/list";
    public String screenShotDelUrl = "/api/screen-shot/delete";
    public String searchPageUrl = "/api/search-page";
    public String searchUserUrl = "/api/search-user";
    public String service = "/api/ir-device/list";
    public String setDeviceUrl = "/api/device/set";
    public String shareListApi = "/api/share/list";
    public String shareListPath = "/api/share/list2";
    public String shortTermUserUrl = "/api/short-term-user";
    public String smsCheckUrl = "/api/sms/check";
    public String smsCodeUrl = "/api/sms-code";
    public String smsLoginUrl = "/api/sms-login";
    public String stationCameraListUrl = "/api/station-camera/list";
    public String stationUnbindUrl = "/api/station-unbind";
    public String statusSyncRootUrl = "/api/status-sync/root";
    public String statusSyncUrl = "/api/status-sync";
    public String statusUrl = "/api/status";
    public String subDeviceMissionUrl = "/api/sub-device-mission";
    public String subDeviceUrl = "/api/sub-device";
    public String syncUrl = "/api/sync";
    public String taskDeviceListApi = "/api/task-device/list";
    public String taskListApi = "/api/task/list";
    public String tencRoomActiveUrl = "/api/tenc-room-active";
    public String tencRoomUrl = "/api/tenc-room";
    public String thirdBindTelUrl = "/api/third-bind-tel";
    public String thirdLoginUrl = "/api/third-login";
    public String timeZoneUrl = "/api/time-zone";
    public String timerDelUrl = "/api/timer/delete";
    public String timerListUrl = "/api/timer/list";
    public String timerUrl = "/api/timer";
    public String timerVoiceDelUrl = "/api/timer-voice/delete";
    public String timerVoicePlayUrl = "/api/timer-voice-play";
    public String timerVoiceUrl = "/api/timer-voice";
    public String trafficListUrl = "/api/traffic/list";
    public String txtUrl = "/api/txt";
    public String typeSwitchUrl = "/api/type-switch";
    public String unbindDeviceUrl = "/api/unbind-device";
    public String userAuthUrl = "/api/user-auth";
    public String userBlockUrl = "/api/user-block";
    public String userCheckUsernameUrl = "/api/user-check-username";
    public String userClearUrl = "/api/user-clear";
    public String userComplainUrl = "/api/user-complain";
    public String userDetailUrl = "/api/user/detail";
    public String userFocusAltUrl = "/api/user-focus-alt";
    public String userFocusUrl = "/api/user-focus";
    public String userInfoRootUrl = "/api/user-info/root";
    public String userPageUrl = "/api/user-page";
    public String userRefreshUrl = "/api/user-refresh";
    public String userSearchUrl = "/api/user-search";
    public String userSigUrl = "/api/user-sig";
    public String userUpdateUrl = "/api/user/update";
    public String vcodeCheckUrl = "/api/vcode/check";
    public String videoReadAltUrl = "/api/video-read-alt";
    public String videoReadUrl = "/api/video-read";
    public String voiceListNewProxyUrl = "/api/voice-list-new-proxy";
    public String voiceListUrl = "/api/voice/list";
    public String voiceTaskUrl = "/api/voice-task";
    public String wechatPayUrl = "/api/wechat-pay";
    public String welnetraListUrl = "/api/welnetra/list";

    // H5 pages, absolute
    public String aboutUsUrl = serverHost + "/h5/about-us";
    public String addDeviceSoundHtmlUrl = serverHost + "/h5/add-device-sound-html?type=";
    public String addDeviceSoundPageUrl = serverHost + "/h5/add-device-sound-page?type=";
    public String addressUrl = serverHost + "/h5/address";
    public String alarmPageUrl = serverHost + "/h5/alarm-page?type=";
    public String browserBaseUrl = serverHost + "/h5/browser-base?type=";
    public String buyPayPageUrl = serverHost + "/h5/buy-pay-page";
    public String c1WifiResetUrl = serverHost + "/h5/c1-wifi-reset?type=";
    public String childDeviceHelpUrl = serverHost + "/h5/child-device-help?type=";
    public String childOfflineHelpUrl = serverHost + "/h5/child-offline-help?type=";
    public String cloudInfoPageUrl = serverHost + "/h5/cloud-info-page";
    public String cloudServiceUrl = serverHost + "/h5/cloud-service";
    public String deviceChildOfflinePageUrl = serverHost + "/h5/device-child-offline-page?type=";
    public String deviceHelpUrl = serverHost + "/h5/device-help?type=";
    public String deviceOfflinePageUrl = serverHost + "/h5/device-offline-page?type=";
    public String deviceWebUrl = serverHost + "/h5/device-web?type=";
    public String gatewayPageUrl = serverHost + "/h5/gateway-page?id=";
    public String helpUrl = serverHost + "/h5/help";
    public String lightManualUrl = serverHost + "/h5/light-manual";
    public String liveProtocolUrl = serverHost + "/h5/live-protocol";
    public String mallUrl = serverHost + "/h5/mall";
    public String myOrderUrl = serverHost + "/h5/my-order";
    public String navHelpUrl = serverHost + "/h5/nav-help";
    public String offlineHelpUrl = serverHost + "/h5/offline-help";
    public String orderQueryUrl = serverHost + "/h5/order-query?mobile=";
    public String passwordHelpUrl = serverHost + "/h5/password-help";
    public String phoneRemindUrl = serverHost + "/h5/phone-remind?mobile=";
    public String privacyHtmlUrl = serverHost + "/h5/privacy-html";
    public String privacyPolicyUrl = serverHost + "/h5/privacy-policy";
    public String privacyUrl = serverHost + "/h5/privacy";
    public String recordUrl = serverHost + "/h5/record?page=";
    public String resetWifiUrl = serverHost + "/h5/reset-wifi?type=";
    public String resetWifiUrlC1 = serverHost + "/h5/reset-wifi-c1?type=";
    public String smallDuUrl = serverHost + "/h5/small-du";
    public String tfCardUrl = serverHost + "/h5/tf-card";
    public String tmallUrl = serverHost + "/h5/tmall";
    public String userAgreementHtmlUrl = serverHost + "/h5/user-agreement-html";
    public String userAgreementUrl = serverHost + "/h5/user-agreement";
    public String webBaseUrl = serverHost + "/h5/web-base?type=";
    public String webDoorLockGuide = serverHost + "/h5/web-door-lock-guide";
    public String wifiHelpUrl = serverHost + "/h5/wifi-help";
    public String wifiResetUrl = serverHost + "/h5/wifi-reset?type=";

    protected void post(String requestCode, String url, Map<String, Object> params, ResponseCallback... listeners) {
        send("POST", requestCode, null, url, params, listeners);
    }

    protected void get2(String requestCode, String url, Map<String, Object> params, ResponseCallback... listeners) {
        send("GET", requestCode, null, url, params, listeners);
    }

    /** GET for the list views; nothing is cached, so an answer is never FAIL_HAS_CACHE. */
    public void getWithCache(String host, String path, Map<String, Object> params, String[] cacheKeys, boolean cacheEnabled,
                             boolean forceNet, boolean silent, ResponseCallback... listeners) {
        send("GET", path, host, path, params, listeners);
    }

    public void dispatchResult(ApiResponse response, FrameConfig.ResultCallback callback) {
        ResultCode resultCode;
        if (response == null || response.getNetResultType() != NetResultType.NET_CONNECT_SUCCESS) {
            resultCode = ResultCode.FAIL.setMessage("network error");
        } else {
            Map<String, Object> map = response.getResultMap();
            String code = MapUtils.getString(map, "code");
            String msg = MapUtils.getString(map, "msg");
            resultCode = "200".equals(code) || "0".equals(code) ? ResultCode.SUCCESS.setMessage(msg) : ResultCode.FAIL.setMessage(msg);
        }
        if (callback != null) {
            callback.onResult(resultCode);
        }
    }

    private void send(String method, String taskId, String host, String url, Map<String, Object> params, ResponseCallback... listeners) {
        String fullUrl = url != null && url.startsWith("http") ? url : (host != null ? host : apiHost) + url;
        Map<String, Object> copy = params == null ? new HashMap<>() : new HashMap<>(params);
        String token = ProjectContext.security == null ? "" : ProjectContext.security.getString("token");
        EXECUTOR.execute(() -> {
            ApiResponse response = execute(method, fullUrl, copy, token);
            response.setTaskId(taskId);
            mainHandler.post(() -> {
                if (listeners == null) {
                    return;
                }
                for (ResponseCallback listener : listeners) {
                    if (listener != null) {
                        listener.onDateReturn(response);
                    }
                }
            });
        });
    }

    private ApiResponse execute(String method, String url, Map<String, Object> params, String token) {
        ApiResponse response = new ApiResponse();
        HttpURLConnection connection = null;
        try {
            if ("GET".equals(method) && !params.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + toQuery(params);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("token", token == null ? "" : token);
            connection.setRequestProperty("appid", AppSettings.appId());
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject(params).toString().getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            response.setResultString(body);
            response.setResultMap(JsonUtil.toMap(body));
            response.setNetResultType(status / 100 == 2 ? NetResultType.NET_CONNECT_SUCCESS : NetResultType.NET_CONNECT_FAIL);
        } catch (Exception e) {
            response.setNetResultType(NetResultType.NET_CONNECT_FAIL);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static String toQuery(Map<String, Object> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof Collection) {
                value = new JSONArray((Collection<?>) value);
            } else if (value instanceof Map) {
                value = new JSONObject((Map<?, ?>) value);
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
