package com.welnetra.common.control;

import android.text.TextUtils;

import com.norbenia.projectframe.util.RequestListeners.ResponseCallback;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlApi extends ApiController {
    private ControlApi() {
    }

    private static ControlApi instance;

    public static ControlApi getInstance() {
        if (instance == null) {
            instance = new ControlApi();
        }
        return instance;
    }

    public Map<String, Object> newParams() {
        return new HashMap<>();
    }

    public void setDeviceTimeZone(String requestCode, String deviceId, String cityName, String deviceTypeRaw, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("city", cityName);
        String endpoint;
        if (DeviceType.usNewProxy(DeviceType.getDeviceType(deviceTypeRaw))) {
            endpoint = deviceNewTimezoneUrl;
        } else {
            endpoint = deviceTimezoneUrl;
        }
        post(requestCode, endpoint, param, iUiListener);
    }

    public void deleteVoiceMessage(String requestCode, String task, String deviceId, DeviceType type, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        String endpoint;
        if (DeviceType.usNewProxy(type)) {
            endpoint = leaveMsgDelUrl;
            param.put("leave_key", task);
        } else {
            endpoint = timerVoiceDelUrl;
            param.put("id", task);
        }
        post(requestCode, endpoint, param, iUiListener);
    }

    public void setPriPush(String requestCode, String deviceId, int enabled, DeviceType type, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("pri_push", enabled);
        String endpoint;
        if (DeviceType.usNewProxy(type)) {
            endpoint = lockNewPriPushUrl;
        } else {
            endpoint = lockPriPushUrl;
        }
        post(requestCode, endpoint, param, iUiListener);
    }

    public void queryLockCity(String requestCode, String deviceId, DeviceType type, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        String endpoint;
        if (DeviceType.usNewProxy(type)) {
            endpoint = lockNewCityUrl;
        } else {
            endpoint = lockCityUrl;
        }
        get2(requestCode, endpoint, param, iUiListener);
    }

    public void queryGroupList(String requestCode, ResponseCallback iUiListener) {
        get2(requestCode, groupListRootUrl, null, iUiListener);
    }

    public void queryHomeDetail(String requestCode, String homeId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_id", homeId);
        get2(requestCode, homeUrl, param, iUiListener);
    }

    public void updateLockUser(String requestCode, String deviceId, int userId, String account, String profile, String remark, int enabled, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("lock_inside_user_id", userId);
        if (!StringUtils.isEmpty(account)) {
            param.put("nickname", account);
        }
        if (!StringUtils.isEmpty(profile)) {
            param.put("user_category", profile);
        }
        if (!StringUtils.isEmpty(remark)) {
            param.put("profile", remark);
        }
        param.put("open_push", enabled);
        post(requestCode, lockUserRootUrl, param, iUiListener);
    }

    public void updateLockUserFull(String requestCode, String deviceId, int userId, String account, String profile, String remark, int enabled, String userType, String typeId, String userName, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("lock_inside_user_id", userId);
        if (!StringUtils.isEmpty(account)) {
            param.put("nickname", account);
        }
        if (!StringUtils.isEmpty(profile)) {
            param.put("tel", profile);
        }
        if (!StringUtils.isEmpty(remark)) {
            param.put("profile", remark);
        }
        param.put("open_push", enabled);
        if (!StringUtils.isEmpty(userType)) {
            param.put("type", userType);
        }
        if (!StringUtils.isEmpty(typeId)) {
            param.put("type_id", typeId);
        }
        if (!StringUtils.isEmpty(userName)) {
            param.put("name", userName);
        }
        post(requestCode, lockUserRootUrl, param, iUiListener);
    }

    public void updateTimer(String requestCode, String deviceId, String timerKey, int enable, String time, String key, String value, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(timerKey)) {
            param.put("timer_key", timerKey);
        }
        param.put("enable", enable);
        if (!TextUtils.isEmpty(time)) {
            param.put("time", time);
        }
        if (!TextUtils.isEmpty(key)) {
            param.put("week", key);
        }
        param.put("exc", value);
        post(requestCode, timerUrl, param, iUiListener);
    }

    public void shareHome(String requestCode, int homeId, String shareUserId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_id", homeId);
        param.put("share_username", shareUserId);
        post(requestCode, homeMemberUrl, param, iUiListener);
    }

    public void queryHomeCtype(String requestCode, String homeId, int ctype, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(homeId)) {
            param.put("home_id", homeId);
        }
        param.put("ctype", ctype);
        get2(requestCode, deviceRootUrl, param, iUiListener);
    }

    public void addLockPassword(String requestCode, String deviceId, String password, String begin, String end, List<String> cycle, int type, String times, String username, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("password", password);
        if (!TextUtils.isEmpty(begin)) {
            param.put("begin", begin);
        }
        if (!TextUtils.isEmpty(end)) {
            param.put("end", end);
        }
        if (cycle != null) {
            param.put("cycle", cycle);
        }
        if (6 == type) {
            param.put("times", times);
        }
        if (!StringUtils.isEmpty(username)) {
            param.put("username", username);
        }
        post(requestCode, lockPasswordUrl, param, iUiListener);
    }

    public void queryDiyKeys(String requestCode, String kfId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("kfid", kfId);
        get2(requestCode, irDiyKeyUrl, param, iUiListener);
    }

    public void deleteShare(String requestCode, String deviceId, String userId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!StringUtils.isEmpty(userId)) {
            param.put("share_uid", userId);
        }
        post(requestCode, deviceShareDelUrl, param, iUiListener);
    }

    public Map<String, Object> deleteMusic(String requestCode, int musicId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("music_id", musicId);
        post(requestCode, musicDelUrl, param, iUiListener);
        return param;
    }

    public void updateLockUserSimple(String requestCode, String deviceId, int userId, String account, String profile, String remark, String enabled, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("lock_inside_user_id", userId);
        if (!StringUtils.isEmpty(account)) {
            param.put("nickname", account);
        }
        if (!StringUtils.isEmpty(profile)) {
            param.put("gender", profile);
        }
        if (!StringUtils.isEmpty(remark)) {
            param.put("profile", remark);
        }
        if (!StringUtils.isEmpty(enabled)) {
            param.put("open_push", Integer.parseInt(enabled));
        }
        post(requestCode, lockUserRootUrl, param, iUiListener);
    }

    public void queryRecommend(String requestCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, lockCreateUrl, param, iUiListener);
    }

    public void queryDeviceByKey(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceKeyUrl, param, iUiListener);
    }

    public void deleteMedia(String requestCode, int groupId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("group_id", groupId);
        post(requestCode, mediaDelUrl, param, iUiListener);
    }

    public void shareDeviceToUser(String requestCode, String deviceId, String shareUsername, String shareNickname, int permission, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("share_username", shareUsername);
        if (!StringUtils.isEmpty(shareNickname)) {
            param.put("share_nickname", shareNickname);
        }
        param.put("permission", permission);
        post(requestCode, deviceShareUrl, param, iUiListener);
    }

    public void resetSensor(String requestCode, String deviceId, int reset, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("reset", reset);
        param.put("device_id", deviceId);
        post(requestCode, timerVoiceDelUrl, param, iUiListener);
    }

    public void updateUserField(String requestCode, String key, Object value, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(key)) {
            if (value != null) {
                param.put(key, value);
            }
        }
        post(requestCode, userUpdateUrl, param, iUiListener);
    }

    public void deleteHomeMember(String requestCode, String homeId, String userId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_id", homeId);
        param.put("user_id", userId);
        post(requestCode, homeMemberDelUrl, param, iUiListener);
    }

    public void createGroup(String requestCode, String homeId, String groupName, String extra, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("group_name", groupName);
        if (!TextUtils.isEmpty(homeId)) {
            param.put("home_id", homeId);
        }
        if (!TextUtils.isEmpty(extra)) {
            param.put("pic", extra);
        }
        post(requestCode, groupNameUrl, param, iUiListener);
    }

    public void queryDeviceTimeline(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceOfflineUrl, param, iUiListener);
    }

    public void queryGroupPics(String requestCode, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, groupPicsUrl, param, iUiListener);
    }

    public Map<String, Object> addMusic(String requestCode, String deviceId, String name, String time, String url, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("name", name);
        param.put("time", time);
        param.put("url", url);
        param.put("type", 2);
        post(requestCode, musicUrl, param, iUiListener);
        return param;
    }

    public void deleteTimer(String requestCode, String deviceId, String timerKey, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("timer_key", timerKey);
        post(requestCode, timerDelUrl, param, iUiListener);
    }

    public void setPresetField(String requestCode, String deviceId, int presetFlag, String fieldName, String value, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("preset_id", String.valueOf(presetFlag));
        param.put("name", fieldName);
        param.put("pic", value);
        post(requestCode, presetRootUrl, param, iUiListener);
    }

    public void queryDeviceNum(String requestCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, deviceNumUrl, param, iUiListener);
    }

    public void queryMissionNum(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, missionNumUrl, newParams(), iUiListener);
    }

    public void deleteIrKeys(String requestCode, String kfId, String keyId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("kfid", kfId);
        param.put("keyid", keyId);
        post(requestCode, irDelKeyUrl, param, iUiListener);
    }

    public void sendData(String requestCode, String deviceId, String type, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("data", type);
        post(requestCode, deviceSetStatusUrl, param, iUiListener);
    }

    public void setLockSwitch(String requestCode, String id, int switchState, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        param.put("switch", switchState);
        post(requestCode, lockSwitchUrl, param, iUiListener);
    }

    public void deleteLiveFeed(String requestCode, int homeId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", homeId);
        post(requestCode, liveFeedDelUrl, param, iUiListener);
    }

    public void queryDeviceCategories(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, deviceCateRootUrl, newParams(), iUiListener);
    }

    public void submitComplaint(String requestCode, String userId, String content, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("complain_user_id", userId);
        param.put("content", content);
        post(requestCode, userComplainUrl, param, iUiListener);
    }

    public void registerOpen(String requestCode, String openId, String unionId, String nickname, String profile, String openType, String username, String code, String password, String regId, String zone, String inviteCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("open_id", openId);
        param.put("union_id", unionId);
        param.put("nickname", nickname);
        param.put("profile", profile);
        param.put("open_type", openType);
        param.put("zone", zone);
        if (!TextUtils.isEmpty(username)) {
            param.put("username", username);
        }
        if (!TextUtils.isEmpty(code)) {
            param.put("code", code);
        }
        if (!TextUtils.isEmpty(password)) {
            param.put("password", RsaEncryptor.INSTANCE.encrypt(password, AppSettings.rsaPublicKey()));
        }
        if (!TextUtils.isEmpty(regId)) {
            param.put("regid", regId);
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            param.put("invite_code", inviteCode);
        }
        post(requestCode, thirdLoginUrl, param, iUiListener);
    }

    public void resetUsername(String requestCode, String account, String code, String zone, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", account);
        param.put("code", code);
        param.put("zone", zone);
        post(requestCode, resetUsernameUrl, param, iUiListener);
    }

    public void setFocus(String requestCode, String userId, int focus, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("focus_user_id", userId);
        param.put("focus", focus);
        post(requestCode, userFocusUrl, param, iUiListener);
    }

    public void createHome(String requestCode, String homeName, int areaId, String countyName, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_name", homeName);
        param.put("areaid", areaId);
        param.put("countyname", countyName);
        post(requestCode, homeUrl, param, iUiListener);
    }

    public Map<String, Object> buildIrDeviceParams(String irDeviceId, String homeId) {
        Map<String, Object> param = newParams();
        param.put("ir_device_id", irDeviceId);
        param.put("home_id", homeId);
        return param;
    }

    public void deleteHome(String requestCode, int homeId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_id", homeId);
        post(requestCode, homeDelUrl, param, iUiListener);
    }

    public void queryGatewayInfo(String requestCode, String gatewayId, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("gateway_id", gatewayId);
        param.put("device_id", deviceId);
        get2(requestCode, gatewayInfoUrl, param, iUiListener);
    }

    public void updateGroupOrder(String requestCode, List<String> groupIds, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("group_ids", groupIds);
        post(requestCode, groupSeqUrl, param, iUiListener);
    }

    public void updateCommonField(String requestCode, String deviceId, String type, Object value, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put(type, value);
        post(requestCode, setDeviceUrl, param, iUiListener);
    }

    public void setTriggerWeight(String requestCode, String deviceId, String triggerTime, String weight, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("trigger_time", triggerTime);
        param.put("weight", weight);
        param.put("switch", 1);
        post(requestCode, liveFeedUrl, param, iUiListener);
    }

    public void markMessagesRead(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!StringUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        post(requestCode, videoReadUrl, param, iUiListener);
    }

    public void removeTempUser(String requestCode, String deviceId, String key, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("tmp_user_key", key);
        post(requestCode, lockTmpUserDelUrl, param, iUiListener);
    }

    public void queryDeviceHistory(String requestCode, String deviceId, Long startTime, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("start_time", startTime);
        get2(requestCode, deviceVideoListsUrl, param, iUiListener);
    }

    public void updateUserProfile(String requestCode, String deviceId, String lockUserId, String nickname, String remark, String profile, String openPush, String userType, String typeId, String userName, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("lock_inside_user_id", lockUserId);
        if (!TextUtils.isEmpty(nickname)) {
            param.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(remark)) {
            param.put("remark", remark);
        }
        if (!TextUtils.isEmpty(profile)) {
            param.put("profile", profile);
        }
        if (!TextUtils.isEmpty(openPush)) {
            param.put("open_push", openPush);
        }
        if (!TextUtils.isEmpty(userType)) {
            param.put("type", userType);
        }
        if (!TextUtils.isEmpty(typeId)) {
            param.put("type_id", typeId);
        }
        if (!TextUtils.isEmpty(userName)) {
            param.put("name", userName);
        }
        post(requestCode, lockUserUrl, param, iUiListener);
    }

    public void queryDeviceRunLog(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceRunLogUrl, param, iUiListener);
    }

    public void changePassword(String requestCode, String oldPassword, String password, String rePassword, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(oldPassword)) {
            param.put("old", oldPassword);
        }
        param.put("pass", password);
        param.put("repass", rePassword);
        post(requestCode, resetPassUrl, param, iUiListener);
    }

    public void queryCalendar(String requestCode, String deviceId, int year, int month, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("year", year);
        param.put("month", month);
        get2(requestCode, calendarUrl, param, iUiListener);
    }

    public void queryList(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, listUrl, newParams(), iUiListener);
    }

    public void updateAutomation(String requestCode, String id, String name, List<String> directions, List<String> conditions, String repeat, List<String> cycle, String type, String whole, String beginTime, String endTime, String fulfill, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(id)) {
            param.put("id", id);
        }
        param.put("name", name);
        if (directions != null && directions.size() > 0) {
            param.put("directions", directions);
        }
        if (conditions != null && conditions.size() > 0) {
            param.put("conditions", conditions);
        }
        param.put("repeat", repeat);
        if (cycle != null && cycle.size() > 0) {
            param.put("cycle", ListCodec.encode(cycle));
        }
        param.put("type", type);
        param.put("whole", whole);
        param.put("begin_time", beginTime);
        param.put("end_time", endTime);
        param.put("fulfill", fulfill);
        post(requestCode, missionRootUrl, param, iUiListener);
    }

    public void queryPreset(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, presetListUrl, param, iUiListener);
    }

    public void createSchedule(String requestCode, String deviceId, String title, int status, String userNum, int replay, String fixedDate, int playType, String playContent, int playTime, String leaveKey, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("title", title);
        param.put("status", status);
        param.put("user_num", userNum);
        param.put("replay", replay);
        param.put("fixed_date", fixedDate);
        param.put("play_type", playType);
        param.put("play_content", playContent);
        param.put("play_time", playTime);
        if (!TextUtils.isEmpty(leaveKey)) {
            param.put("leave_key", leaveKey);
        }
        post(requestCode, scheduleUrl, param, iUiListener);
    }

    public void queryQcloudInfo(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, qcloudInfoUrl, newParams(), iUiListener);
    }

    public void queryDeviceByDate(String requestCode, String deviceId, String startTime, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("start_time", startTime);
        get2(requestCode, radarChartUrl, param, iUiListener);
    }

    public void queryUserCount(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, thirdBindTelUrl, param, iUiListener);
    }

    public void queryByDeviceId(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceKeyMissionUrl, param, iUiListener);
    }

    public void setPreset(String requestCode, String deviceId, int index, String name, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("preset_id", String.valueOf(index));
        param.put("name", name);
        post(requestCode, presetUpdateUrl, param, iUiListener);
    }

    public void queryUserSig(String requestCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, userSigUrl, param, iUiListener);
    }

    public void updateHomeOrder(String requestCode, List<String> homeIds, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_ids", homeIds);
        post(requestCode, homeSeqUrl, param, iUiListener);
    }

    public void createLockPassword(String requestCode, String deviceId, String password, String begin, String username, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("password", password);
        param.put("begin", begin);
        if (!StringUtils.isEmpty(username)) {
            param.put("username", username);
        }
        post(requestCode, lockPasswordUrl, param, iUiListener);
    }

    public void queryFeedingInfo(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, petUrl, param, iUiListener);
    }

    public void bindScene(String requestCode, String deviceId, String sceneId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("scene_id", sceneId);
        post(requestCode, setDeviceUrl, param, iUiListener);
    }

    public void unbindDevice(String requestCode, String deviceId, boolean clear, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("clear", clear ? 1 : 0);
        post(requestCode, unbindDeviceUrl, param, iUiListener);
    }

    public void syncDevice(String requestCode, String deviceId, int sync, String subId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("sync", sync);
        if (!TextUtils.isEmpty(subId)) {
            param.put("sub_id", subId);
        }
        post(requestCode, syncUrl, param, iUiListener);
    }

    public void deleteDeviceLogs(String requestCode, String deviceId, String createDate, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (createDate != null) {
            if (!createDate.equals("")) {
                param.put("create_date", createDate);
            }
        }
        post(requestCode, deviceLogUrl, param, iUiListener);
    }

    public void queryFirmwareProgress(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, firmwareProcessUrl, param, iUiListener);
    }

    public void sendDataAsync(String requestCode, String deviceId, String type, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("data", type);
        post(requestCode, deviceSetStatusUrl, param, iUiListener);
    }

    public void runMission(String requestCode, String category, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("areaid", category);
        get2(requestCode, missionRunRootUrl, param, iUiListener);
    }

    public void setSwitchValue(String requestCode, String switchState, String id, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("switch", switchState);
        param.put("id", id);
        post(requestCode, missionRootUrl, param, iUiListener);
    }

    public void queryUnreadCount(String requestCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, videoReadAltUrl, param, iUiListener);
    }

    public void queryDeviceMusicList(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, musicListsUrl, param, iUiListener);
    }

    public void queryDeviceUnit(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceUnitUrl, param, iUiListener);
    }

    public void sendDataArray(String requestCode, String deviceId, String type, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("data", type);
        post(requestCode, deviceSetStatusUrl, param, iUiListener);
    }

    public void queryUserInfo(String requestCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, userInfoRootUrl, param, iUiListener);
    }

    public void resetPassword(String requestCode, String account, String code, String password, String zone, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", account);
        param.put("code", code);
        param.put("password", password);
        param.put("zone", zone);
        post(requestCode, resetPasswordUrl, param, iUiListener);
    }

    public void queryDeviceStatus(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, lockPasswordRootUrl, param, iUiListener);
    }

    public void queryWelnetraList(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, welnetraListUrl, newParams(), iUiListener);
    }

    public void updateHome(String requestCode, int homeId, String name, Object value, String type, Object value2, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_id", homeId);
        param.put(name, value);
        if (!TextUtils.isEmpty(type)) {
            param.put(type, value2);
        }
        post(requestCode, homeUpdateUrl, param, iUiListener);
    }

    public void clearUser(String requestCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        post(requestCode, userClearUrl, param, iUiListener);
    }

    public void sendTxt(String requestCode, String type, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("content", type);
        post(requestCode, txtUrl, param, iUiListener);
    }

    public void sendPlayback(String requestCode, String deviceId, String content, String playUrl, String playId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(content)) {
            param.put("content", content);
        }
        if (!TextUtils.isEmpty(playUrl)) {
            // the play URL is always sent with an http scheme
            if (playUrl.startsWith("https")) {
                playUrl = playUrl.replace("https", "http");
            }
            param.put("play_url", playUrl);
        }
        if (!TextUtils.isEmpty(playId)) {
            param.put("play_id", playId);
        }
        post(requestCode, timerVoicePlayUrl, param, iUiListener);
    }

    public void queryHomeOptions(String requestCode, String homeId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_id", homeId);
        get2(requestCode, homeOptionsUrl, param, iUiListener);
    }

    public void queryDeviceType(String requestCode, String deviceId, String deviceType, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        param.put("device_type", deviceType);
        get2(requestCode, deviceTypeUrl, param, iUiListener);
    }

    public void queryBrandModels(String requestCode, String deviceType, String brandId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_type", deviceType);
        param.put("brand_id", brandId);
        get2(requestCode, irModelsUrl, param, iUiListener);
    }

    public void checkUsername(String requestCode, String account, String name, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", account);
        param.put("zone", name);
        get2(requestCode, userCheckUsernameUrl, param, iUiListener);
    }

    public void loginBySmsCode(String requestCode, String account, String code, String aliRegid, String name, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", account);
        param.put("code", code);
        param.put("zone", name);
        if (!TextUtils.isEmpty(aliRegid)) {
            param.put("ali_regid", aliRegid);
        }
        post(requestCode, smsLoginUrl, param, iUiListener);
    }

    public void queryDevice(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, lockUrl, param, iUiListener);
    }

    public void setDoNotDisturb(String requestCode, String deviceMsg, String bother, String botherBegin, String botherEnd, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(deviceMsg)) {
            param.put("device_msg", deviceMsg);
        }
        if (!TextUtils.isEmpty(bother)) {
            param.put("bother", bother);
        }
        if (!TextUtils.isEmpty(botherBegin)) {
            param.put("bother_begin", botherBegin);
        }
        if (!TextUtils.isEmpty(botherEnd)) {
            param.put("bother_end", botherEnd);
        }
        post(requestCode, userUpdateUrl, param, iUiListener);
    }

    public void getDeviceStatus(String requestCode, String deviceId, String value, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("data", value);
        get2(requestCode, deviceGetStatusUrl, param, iUiListener);
    }

    public void followUser(String requestCode, String userId, String focus, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("focus_user_id", userId);
        param.put("focus", focus);
        post(requestCode, userFocusAltUrl, param, iUiListener);
    }

    public void queryListAll2(String requestCode, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, deviceListRootUrl, param, iUiListener);
    }

    public void updateGroup(String requestCode, String homeId, String id, String groupName, String extra, List deviceIds, List removedDeviceIds, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("group_id", id);
        if (!TextUtils.isEmpty(homeId)) {
            param.put("home_id", homeId);
        }
        if (!TextUtils.isEmpty(groupName)) {
            param.put("group_name", groupName);
        }
        if (!TextUtils.isEmpty(extra)) {
            param.put("pic", extra);
        }
        if (deviceIds != null && !deviceIds.isEmpty()) {
            param.put("new_device_ids", ListCodec.encode(deviceIds));
        }
        if (removedDeviceIds != null && !removedDeviceIds.isEmpty()) {
            param.put("del_device_ids", ListCodec.encode(removedDeviceIds));
        }
        post(requestCode, groupUpdateUrl, param, iUiListener);
    }

    public void feedPet(String requestCode, String deviceId, String weight, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("weight", weight);
        post(requestCode, petFeedUrl, param, iUiListener);
    }

    public void addIrKey(String requestCode, String kfId, String keyName, String irData, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("kfid", kfId);
        param.put("keyname", keyName);
        param.put("irdata", irData);
        post(requestCode, irAddKeyUrl, param, iUiListener);
    }

    public void verifyIdentity(String requestCode, String id, String name, String idNum, String idFront, String idBack, String idHold, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("tel", id);
        param.put("name", name);
        param.put("id_num", idNum);
        param.put("id_front", idFront);
        param.put("id_back", idBack);
        param.put("id_hold", idHold);
        post(requestCode, userAuthUrl, param, iUiListener);
    }

    public void queryCounty(String requestCode, String countyName, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("countyname", countyName);
        get2(requestCode, countyUrl, param, iUiListener);
    }

    public void queryHomeGroup(String requestCode, String homeId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(homeId)) {
            param.put("home_id", homeId);
        }
        get2(requestCode, deviceRootUrl, param, iUiListener);
    }

    public void createTempKey(String requestCode, String deviceId, String nickname, String tmpUserKey, String validityTime, String useLimit, String value, String availableTime, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("validity_time", validityTime);
        param.put("use_limit", useLimit);
        param.put("week", value);
        param.put("available_time", availableTime);
        if (!TextUtils.isEmpty(tmpUserKey)) {
            param.put("tmp_user_key", tmpUserKey);
        }
        if (!TextUtils.isEmpty(nickname)) {
            param.put("nickname", nickname);
        }
        post(requestCode, lockTmpUserUrl, param, iUiListener);
    }

    public void updateDeviceOrder(String requestCode, String deviceIds, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_ids", deviceIds);
        post(requestCode, deviceSeqUrl, param, iUiListener);
    }

    public void updateRules(String requestCode, String id, List<String> directions, List<String> conditions, String deviceId, String gatewayId, int value, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(id)) {
            param.put("id", id);
        }
        if (directions != null) {
            param.put("directions", directions);
        }
        if (conditions != null) {
            param.put("conditions", conditions);
        }
        param.put("device_id", deviceId);
        param.put("gateway_id", gatewayId);
        param.put("value", value);
        post(requestCode, missionRootUrl, param, iUiListener);
    }

    public void shareWithPermission(String requestCode, String deviceId, int shareUid, int permission, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("share_uid", shareUid);
        param.put("permission", permission);
        post(requestCode, deviceSharePermissionUrl, param, iUiListener);
    }

    public void removeShareUser(String requestCode, String shareUid, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("share_uid", shareUid);
        post(requestCode, deviceShareRemoveUrl, param, iUiListener);
    }

    public void loginOut(String requestCode, ResponseCallback iUiListener) {
        post(requestCode, logoutUrl, null, iUiListener);
    }

    public void updateFirmware(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        post(requestCode, deviceSyncUrl, param, iUiListener);
    }

    public void deleteMission(String requestCode, String id, String subId, String extra, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(id)) {
            param.put("id", id);
        }
        if (!TextUtils.isEmpty(extra)) {
            param.put("extra", extra);
        }
        if (!TextUtils.isEmpty(subId)) {
            param.put("sub_id", subId);
        }
        post(requestCode, missionDelUrl, param, iUiListener);
    }

    public void queryHomeTree(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        post(requestCode, deviceHomeUrl, param, iUiListener);
    }

    public void queryQuickList(String requestCode, int quick, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("quick", quick);
        get2(requestCode, quickUrl, param, iUiListener);
    }

    public void syncDeviceList(String requestCode, String deviceId, String subId, String syncedDeviceId, String syncedSubId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        List<Map<String, Object>> maps = new ArrayList<>();
        Map<String, Object> deviceSync = new HashMap<>();
        deviceSync.put("device_id", deviceId);
        if (!TextUtils.isEmpty(subId)) {
            deviceSync.put("sub_id", subId);
        }
        maps.add(deviceSync);
        Map<String, Object> syncedDeviceSync = new HashMap<>();
        syncedDeviceSync.put("device_id", syncedDeviceId);
        if (!TextUtils.isEmpty(syncedSubId)) {
            syncedDeviceSync.put("sub_id", syncedSubId);
        }
        maps.add(syncedDeviceSync);
        param.put("device_syncs", ListCodec.encode(maps));
        post(requestCode, statusSyncRootUrl, param, iUiListener);
    }

    public void queryAccount(String requestCode, ResponseCallback iUiListener) {
        get2(requestCode, accountUrl, newParams(), iUiListener);
    }

    public void queryNotify(String requestCode, int categoryId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", categoryId);
        get2(requestCode, notifyUrl, param, iUiListener);
    }

    public void updateSceneRule(String requestCode, String id, String name, List<String> directions, String triggerTime, int repeat, List<String> cycle, int type, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(id)) {
            param.put("id", id);
        }
        param.put("name", name);
        param.put("directions", directions);
        param.put("trigger_time", triggerTime);
        param.put("repeat", repeat);
        if (cycle != null && cycle.size() > 0) {
            param.put("cycle", ListCodec.encode(cycle));
        }
        param.put("type", type);
        post(requestCode, missionRootUrl, param, iUiListener);
    }

    public void createLiveRoom(String requestCode, String image, String title, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("image", image);
        param.put("title", title);
        param.put("device_id", deviceId);
        post(requestCode, tencRoomUrl, param, iUiListener);
    }

    public void updateVoiceMessage(String requestCode, int id, String deviceId, String lockUserId, List<String> cycle, String title, String content, String triggerTime, String playUrl, int switchState, int msgType, String duration, String sData, String replay, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(lockUserId)) {
            param.put("lock_user_id", lockUserId);
        }
        if (cycle != null) {
            param.put("cycle", cycle);
        }
        if (!TextUtils.isEmpty(content)) {
            param.put("content", content);
        }
        if (!TextUtils.isEmpty(title)) {
            param.put("title", title);
        }
        if (!TextUtils.isEmpty(triggerTime)) {
            param.put("trigger_time", triggerTime);
        }
        if (!TextUtils.isEmpty(playUrl)) {
            param.put("play_url", playUrl);
        }
        param.put("switch", switchState);
        param.put("msg_type", msgType);
        if (!TextUtils.isEmpty(duration)) {
            param.put("duration", duration);
        }
        if (!TextUtils.isEmpty(sData)) {
            param.put("s_data", sData);
        }
        if (!TextUtils.isEmpty(replay)) {
            param.put("replay", replay);
        }
        post(requestCode, voiceTaskUrl, param, iUiListener);
    }

    public void setCruise(String requestCode, String deviceId, int cruise, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("cruise", cruise);
        post(requestCode, deviceCruiseUrl, param, iUiListener);
    }

    public void addDevice(String requestCode, String deviceId, String gatewayId, String deviceName, String groupName, String deviceType, int cateType, String sceneId, String kfId, String homeId, String diyRemote, String keyLists, String lightDeviceIds, String mac, String extras, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("device_name", deviceName);
        if (!TextUtils.isEmpty(gatewayId)) {
            param.put("gateway_id", gatewayId);
        }
        if (!TextUtils.isEmpty(groupName)) {
            param.put("group_name", groupName);
        }
        if (!TextUtils.isEmpty(deviceType)) {
            param.put("device_type", deviceType);
        }
        if (!TextUtils.isEmpty(sceneId)) {
            param.put("scene_id", sceneId);
        }
        if (cateType != 0) {
            param.put("cate_type", cateType);
        }
        if (!TextUtils.isEmpty(kfId)) {
            param.put("kfid", kfId);
        }
        if (!TextUtils.isEmpty(homeId)) {
            param.put("home_id", homeId);
        }
        if (!TextUtils.isEmpty(lightDeviceIds)) {
            param.put("light_device_ids", lightDeviceIds);
        }
        if (!TextUtils.isEmpty(diyRemote)) {
            param.put("diy_remote", diyRemote);
        }
        if (!TextUtils.isEmpty(keyLists)) {
            param.put("keylists", keyLists);
        }
        if (!TextUtils.isEmpty(mac)) {
            param.put("mac", mac);
        }
        if (!TextUtils.isEmpty(extras)) {
            param.put("extras", extras);
        }
        post(requestCode, deviceUrl, param, iUiListener);
    }

    public void sendDeviceCommand(String requestCode, String deviceType, String command, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_type", deviceType);
        param.put("command", command);
        get2(requestCode, commandUrl, param, iUiListener);
    }

    public void updateTypeSwitch(String requestCode, int id, int type, int flag, Object typeId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        param.put("type", type);
        param.put("switch", flag);
        if (typeId != null) {
            param.put("type_id", typeId);
        }
        post(requestCode, typeSwitchUrl, param, iUiListener);
    }

    public void updateTempUserEnable(String requestCode, String deviceId, String tmpUserKey, String userEnable, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("tmp_user_key", tmpUserKey);
        param.put("user_enable", userEnable);
        post(requestCode, lockTmpUserUpdateUrl, param, iUiListener);
    }

    public void renameDevice(String requestCode, String deviceId, String name, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("device_name", name);
        post(requestCode, setDeviceUrl, param, iUiListener);
    }

    public void sendChatGroup(String requestCode, String chatGroupId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("chat_group_id", chatGroupId);
        post(requestCode, chatGroupUrl, param, iUiListener);
    }

    public void checkFirmware(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, firmwareCheckUrl, param, iUiListener);
    }

    public void setBellPushShare(String requestCode, String deviceId, int shareUid, int bellPush, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("share_uid", shareUid);
        param.put("bell_push", bellPush);
        post(requestCode, deviceShareBellUrl, param, iUiListener);
    }

    public void queryLiveFeed(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("switch", 1);
        get2(requestCode, liveFeedUrl, param, iUiListener);
    }

    public void deletePreset(String requestCode, String deviceId, String presetId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("preset_id", presetId);
        post(requestCode, presetDelUrl, param, iUiListener);
    }

    public void addSubDeviceRule(String requestCode, String deviceId, String subId, String subName, String missionId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("sub_id", subId);
        param.put("sub_name", subName);
        param.put("mission_id", missionId);
        post(requestCode, subDeviceMissionUrl, param, iUiListener);
    }

    public void updateScene(String requestCode, String id, String name, List<String> directions, int switchState, String icon, String quick, int type, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(id)) {
            param.put("id", id);
        }
        param.put("name", name);
        param.put("directions", directions);
        param.put("switch", switchState);
        param.put("icon", icon);
        param.put("quick", quick);
        param.put("type", type);
        post(requestCode, missionRootUrl, param, iUiListener);
    }

    public void addTimerVoice(String requestCode, String deviceId, String triggerTime, String weight, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("trigger_time", triggerTime);
        param.put("weight", weight);
        param.put("type", 1);
        post(requestCode, timerVoiceUrl, param, iUiListener);
    }

    public void callPreset(String requestCode, String deviceId, String value, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("preset_id", value);
        post(requestCode, presetCallUrl, param, iUiListener);
    }

    public void queryIrBrands(String requestCode, String deviceType, String searchName, String page, boolean hot, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_type", deviceType);
        if (!TextUtils.isEmpty(searchName)) {
            param.put("search_name", searchName);
        }
        param.put("page", page);
        get2(requestCode, hot ? irHotBrandsUrl : irBrandsUrl, param, iUiListener);
    }

    public Map<String, Object> buildVideoParams(String macId, String videoId) {
        Map<String, Object> param = newParams();
        param.put("mac_id", macId);
        param.put("video_id", videoId);
        return param;
    }

    public void querySubDevices(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, subDeviceUrl, param, iUiListener);
    }

    public Map<String, Object> buildDeviceTypeParams(String deviceId, String deviceType) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        param.put("device_type", deviceType);
        return param;
    }

    public void updateDeviceSetting(String requestCode, String deviceId, String key, Object value, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put(key, value);
        post(requestCode, deviceSettingUrl, param, iUiListener);
    }

    public void querySubDeviceDetail(String requestCode, String deviceId, String subId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("sub_id", subId);
        get2(requestCode, subDeviceUrl, param, iUiListener);
    }

    public Map<String, Object> buildTypeParams(String type, String deviceId) {
        Map<String, Object> param = newParams();
        param.put("type", type);
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        return param;
    }

    public void updateDeviceSettings(String requestCode, String deviceId, String key1, String value1, String key2, String value2, String key3, String value3, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put(key1, value1);
        param.put(key2, value2);
        param.put(key3, value3);
        post(requestCode, deviceSettingUrl, param, iUiListener);
    }

    public Map<String, Object> buildCurrentUserParams() {
        return buildUserGroupParams(null);
    }

    public Map<String, Object> buildQuickParams(String deviceId, String quick, String value) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        if (!TextUtils.isEmpty(quick)) {
            param.put("quick", quick);
        }
        if (!TextUtils.isEmpty(value)) {
            param.put("value", value);
        }
        return param;
    }

    public void refreshUser(String requestCode, ResponseCallback iUiListener) {
        post(requestCode, userRefreshUrl, newParams(), iUiListener);
    }

    public Map<String, Object> buildUserGroupParams(String groupId) {
        Map<String, Object> param = newParams();
        param.put("user_id", "" + AccountManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(groupId)) {
            param.put("group_id", groupId);
        }
        return param;
    }

    public void queryQuickDevice(String requestCode, String deviceId, String quick, String value, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        if (!TextUtils.isEmpty(quick)) {
            param.put("quick", quick);
        }
        if (!TextUtils.isEmpty(value)) {
            param.put("value", value);
        }
        get2(requestCode, quickUrl, param, iUiListener);
    }

    public void requestSmsCode(String requestCode, String account, String zone, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", account);
        param.put("zone", zone);
        get2(requestCode, smsCodeUrl, param, iUiListener);
    }

    public Map<String, Object> buildDeviceParams(String deviceId) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        return param;
    }

    public Map<String, Object> buildUserIdParams(String userId) {
        Map<String, Object> param = newParams();
        if (!StringUtils.isEmpty(userId)) {
            param.put("user_id", userId);
        }
        return param;
    }

    public Map<String, Object> buildOptionalDeviceParams(String deviceId) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        return param;
    }

    public void queryHomeOverview(String requestCode, ResponseCallback iUiListener) {
        get2(requestCode, homeOverviewUrl, newParams(), iUiListener);
    }

    public void deleteMessage(String requestCode, String id, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        post(requestCode, messageDelUrl, param, iUiListener);
    }

    public Map<String, Object> buildSensorTypeParams(String deviceId, int type, String sensorId) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("type", type);
        if (!StringUtils.isEmpty(sensorId)) {
            param.put("sensor_id", sensorId);
        }
        return param;
    }

    public void queryUserDetail(String requestCode, String userId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        if (!StringUtils.isEmpty(userId)) {
            param.put("user_id", userId);
        }
        get2(requestCode, userDetailUrl, param, iUiListener);
    }

    public void updateDeviceField(String requestCode, String deviceId, String key, String value, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put(key, value);
        post(requestCode, deviceFieldUrl, param, iUiListener);
    }

    public Map<String, Object> buildSensorParams(String deviceId, String sensorId) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!StringUtils.isEmpty(sensorId)) {
            param.put("sensor_id", sensorId);
        }
        return param;
    }

    public void queryItemByKey(String requestCode, String key, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("key", key);
        get2(requestCode, itemDetailUrl, param, iUiListener);
    }

    public void queryMissions(String requestCode, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        get2(requestCode, missionRootUrl, param, iUiListener);
    }

    public void removeDeviceUser(String requestCode, String userId, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("user_id", userId);
        param.put("device_id", deviceId);
        post(requestCode, deviceUserDelUrl, param, iUiListener);
    }

    public void deleteRecord(String requestCode, String id, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        post(requestCode, recordDelUrl, param, iUiListener);
    }

    public void queryIrRemotes(String requestCode, String level, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("level", level);
        param.put("diy_remote", "1");
        get2(requestCode, irRemoteUrl, param, iUiListener);
    }

    public void queryUserPage(String requestCode, String userId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("user_id", userId);
        get2(requestCode, userPageUrl, param, iUiListener);
    }

    public void verifyDeviceCode(String requestCode, String vcode, String deviceType, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("vcode", vcode);
        param.put("device_type", deviceType);
        get2(requestCode, vcodeCheckUrl, param, iUiListener);
    }

    public void queryUserByName(String requestCode, String username, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", username);
        get2(requestCode, userSearchUrl, param, iUiListener);
    }

    public Map<String, Object> buildGroupParams(String group, String homeId) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(group)) {
            param.put("group", group);
        }
        param.put("home_id", homeId);
        return param;
    }

    public Map<String, Object> buildStationParams(String id, boolean isMac) {
        Map<String, Object> param = newParams();
        if (isMac) {
            param.put("user_id", AccountManager.getInstance().getUserId());
            param.put("mac_id", id);
        } else {
            param.put("station_id", id);
        }
        return param;
    }

    public void queryGatewayDevices(String requestCode, String deviceId, int page, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("page", page);
        get2(requestCode, gatewayDevicesUrl, param, iUiListener);
    }

    public Map<String, Object> buildHomeGroupParams(String groupId, String homeId) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(groupId)) {
            param.put("group_id", groupId);
        }
        param.put("home_id", homeId);
        return param;
    }

    public Map<String, Object> buildSubDeviceParams(String deviceId, String subId) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(subId)) {
            param.put("sub_id", subId);
        }
        return param;
    }

    public Map<String, Object> buildGroupIdParams(String groupId) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(groupId)) {
            param.put("group_id", groupId);
        }
        return param;
    }

    public void resetDevice(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        post(requestCode, deviceResetUrl, param, iUiListener);
    }

    public Map<String, Object> buildStartTimeParams(String deviceId, String startTime) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("start_time", startTime);
        return param;
    }

    public Map<String, Object> buildRadarParams(String deviceId, String startTime, String bodyCheck, String bedCheck, String sleepCheck) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("start_time", startTime);
        if (bodyCheck != null) {
            param.put("radar_body_check", Integer.parseInt(bodyCheck));
        }
        if (bedCheck != null) {
            param.put("radar_bed_check", Integer.parseInt(bedCheck));
        }
        if (sleepCheck != null) {
            param.put("radar_sleep_check", Integer.parseInt(sleepCheck));
        }
        return param;
    }

    public void loginByPassword(String requestCode, String username, String password, String aliRegid, String zone, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", username);
        param.put("password", password);
        param.put("zone", zone);
        if (!TextUtils.isEmpty(aliRegid)) {
            param.put("ali_regid", aliRegid);
        }
        post(requestCode, loginUrl, param, iUiListener);
    }

    public void renameSubDevice(String requestCode, String deviceId, String subId, String subName, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("sub_id", subId);
        param.put("sub_name", subName);
        post(requestCode, deviceSubNameUrl, param, iUiListener);
    }

    public void submitFeedback(String requestCode, String content, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("content", content);
        get2(requestCode, feedbackUrl, param, iUiListener);
    }

    public void queryKeyBinding(String requestCode, String deviceId, String kfId, String keyId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("kfid", kfId);
        param.put("keyid", keyId);
        param.put("device_id", deviceId);
        get2(requestCode, irKeyBindingUrl, param, iUiListener);
    }

    public void updateTimerAction(String requestCode, String deviceId, String timerKey, int enable, String time, String value, String actionKey, Object actionValue, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(timerKey)) {
            param.put("timer_key", timerKey);
        }
        param.put("enable", enable);
        if (!TextUtils.isEmpty(time)) {
            param.put("time", time);
        }
        if (!TextUtils.isEmpty(value)) {
            param.put("week", value);
        }
        if (!TextUtils.isEmpty(actionKey) && actionValue != null) {
            List<Map<String, Object>> actions = new ArrayList<>();
            Map<String, Object> action = new HashMap<>();
            action.put("sid", actionKey);
            action.put("spv", actionValue);
            actions.add(action);
            param.put("exc", ListCodec.encode(actions));
        }
        post(requestCode, timerUrl, param, iUiListener);
    }

    public void queryDeviceOverview(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceOverviewUrl, param, iUiListener);
    }

    public void queryDeviceFunction(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceFunctionUrl, param, iUiListener);
    }

    public void queryKfKeys(String requestCode, String kfId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("kfid", kfId);
        get2(requestCode, irKeyListsUrl, param, iUiListener);
    }

    public Map<String, Object> buildSingleParam(String key, String value) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(value)) {
            param.put(key, value);
        }
        return param;
    }

    public void queryDeviceVersion(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceVersionUrl, param, iUiListener);
    }

    public void deleteDeviceUser(String requestCode, String deviceId, String userId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!StringUtils.isEmpty(userId)) {
            param.put("user_id", userId);
        }
        post(requestCode, deviceUserRemoveUrl, param, iUiListener);
    }

    public Map<String, Object> buildLevelParams(String level) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(level)) {
            param.put("level", level);
        }
        return param;
    }

    public void updateFeedPlan(String requestCode, int planId, String deviceId, String triggerTime, String weight, int switchState, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", planId);
        param.put("device_id", deviceId);
        param.put("trigger_time", triggerTime);
        param.put("weight", weight);
        param.put("switch", switchState);
        post(requestCode, petFeedPlanUrl, param, iUiListener);
    }

    public Map<String, Object> updateMusic(String requestCode, int musicId, String name, String time, String url, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("music_id", musicId);
        if (!StringUtils.isEmpty(name)) {
            param.put("name", name);
        }
        if (!StringUtils.isEmpty(time)) {
            param.put("time", time);
        }
        if (!StringUtils.isEmpty(url)) {
            param.put("url", url);
        }
        post(requestCode, musicUpdateUrl, param, iUiListener);
        return param;
    }

    public void unbindStation(String requestCode, String stationId, String macId, boolean clear, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("station_id", stationId);
        param.put("mac_id", macId);
        param.put("clear", clear ? 1 : 0);
        post(requestCode, stationUnbindUrl, param, iUiListener);
    }

    public void updateVoiceTask(String requestCode, int id, String deviceId, String triggerTime, String weight, String switchState, String playUrl, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        param.put("device_id", deviceId);
        param.put("weight", weight);
        param.put("trigger_time", triggerTime);
        if (!StringUtils.isEmpty(switchState)) {
            param.put("switch", switchState);
        }
        if (!StringUtils.isEmpty(playUrl)) {
            param.put("play_url", playUrl);
        }
        post(requestCode, voiceTaskUrl, param, iUiListener);
    }

    public Map<String, Object> buildRecommendParams(String recommend, String focus) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(recommend)) {
            param.put("recommend", recommend);
        } else if (!TextUtils.isEmpty(focus)) {
            param.put("focus", focus);
        }
        return param;
    }

    public void updateStatus(String requestCode, String id, String status, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        param.put("status", status);
        post(requestCode, statusUrl, param, iUiListener);
    }

    public Map<String, Object> buildSwitchParams(String deviceId, String switchState) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!StringUtils.isEmpty(switchState)) {
            param.put("switch", switchState);
        }
        return param;
    }

    public void updateHomeMemberStatus(String requestCode, String homeMemberId, String status, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("home_member_id", homeMemberId);
        param.put("status", status);
        post(requestCode, homeMemberStatusUrl, param, iUiListener);
    }

    public Map<String, Object> buildTimeRangeParams(String deviceId, String type, String startTime, String endTime) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!StringUtils.isEmpty(type)) {
            param.put("type", type);
        }
        if (!StringUtils.isEmpty(startTime) && !startTime.equals("0")) {
            param.put("start_time", startTime);
        }
        if (!StringUtils.isEmpty(endTime) && !endTime.equals("0")) {
            param.put("end_time", endTime);
        }
        return param;
    }

    public void updateLockSchedule(String requestCode, String id, int lockUserId, String begin, String end, List<String> cycle, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("id", id);
        if (lockUserId != 0) {
            param.put("lock_user_id", lockUserId);
        }
        if (!StringUtils.isEmpty(begin)) {
            param.put("begin", begin);
        }
        if (!StringUtils.isEmpty(end)) {
            param.put("end", end);
        }
        if (cycle != null) {
            param.put("cycle", cycle);
        }
        post(requestCode, lockSwitchUrl, param, iUiListener);
    }

    public Map<String, Object> buildLockUserParams(String deviceId, String lockUserId) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(lockUserId)) {
            param.put("lock_inside_user_id", lockUserId);
        }
        return param;
    }

    public Map<String, Object> buildLockUserCategoryParams(String deviceId, String lockUserId, String userCategory) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(lockUserId)) {
            param.put("lock_inside_user_id", lockUserId);
        }
        if (!TextUtils.isEmpty(userCategory)) {
            param.put("user_category", userCategory);
        }
        return param;
    }

    public void addIrKeys(String requestCode, String kfId, String keys, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("kfid", kfId);
        param.put("keys", keys);
        post(requestCode, irKeysUrl, param, iUiListener);
    }

    public Map<String, Object> buildGatewayTimeParams(String gatewayId, String deviceId, String startTime) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(gatewayId)) {
            param.put("gateway_id", gatewayId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        if (!TextUtils.isEmpty(startTime)) {
            param.put("start_time", startTime);
        }
        return param;
    }

    public void queryCategoryList(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, categoryListUrl, newParams(), iUiListener);
    }

    public Map<String, Object> buildRangeParams(String deviceId, String type, String start, String end) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("device_id", deviceId);
        }
        if (!TextUtils.isEmpty(type)) {
            param.put("type", type);
        }
        if (!TextUtils.isEmpty(start)) {
            param.put("start", start);
        }
        if (!TextUtils.isEmpty(end)) {
            param.put("end", end);
        }
        return param;
    }

    public void updateProfile(String requestCode, String profile, String nickname, String regId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(profile)) {
            param.put("profile", profile);
        }
        if (!TextUtils.isEmpty(nickname)) {
            param.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(regId)) {
            param.put("regid", regId);
        }
        post(requestCode, userUpdateUrl, param, iUiListener);
    }

    public void setLockUserTime(String requestCode, String deviceId, int lockUserId, String begin, String end, List<String> cycle, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("lock_user_id", lockUserId);
        param.put("begin", begin);
        param.put("end", end);
        if (cycle != null && !cycle.isEmpty()) {
            param.put("cycle", cycle);
        }
        post(requestCode, lockUserTimeUrl, param, iUiListener);
    }

    public void queryDeviceDetail(String requestCode, String deviceId, String deviceName, String deviceType, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceDetailUrl, param, iUiListener);
    }

    public Map<String, Object> buildDeviceIdParams(String deviceId) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        return param;
    }

    public void queryDeviceLogsByDate(String requestCode, String deviceId, String createDate, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("create_date", createDate);
        get2(requestCode, deviceLogListUrl, param, iUiListener);
    }

    public void queryLockUser(String requestCode, String deviceId, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, lockUserUrl, param, iUiListener);
    }

    public void queryDeviceAbility(String requestCode, String deviceId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        get2(requestCode, deviceAbilityUrl, param, iUiListener);
    }

    public void checkSmsCode(String requestCode, String account, String code, String zone, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", account);
        param.put("code", code);
        param.put("zone", zone);
        get2(requestCode, smsCheckUrl, param, iUiListener);
    }

    public Map<String, Object> buildGatewayRangeParams(String id, String deviceId, String startTime, String endTime) {
        Map<String, Object> param = newParams();
        if (TextUtils.isEmpty(deviceId)) {
            param.put("device_id", id);
        } else {
            param.put("gateway_id", id);
            param.put("device_id", deviceId);
        }
        if (!StringUtils.isEmpty(startTime) && !startTime.equals("0")) {
            param.put("start_time", startTime);
        }
        if (!StringUtils.isEmpty(endTime) && !endTime.equals("0")) {
            param.put("end_time", endTime);
        }
        return param;
    }

    public void register(String requestCode, String username, String password, String code, String zone, String inviteCode, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("username", username);
        param.put("password", password);
        param.put("code", code);
        param.put("zone", zone);
        if (!TextUtils.isEmpty(inviteCode)) {
            param.put("invite_code", inviteCode);
        }
        post(requestCode, registerUrl, param, iUiListener);
    }

    public Map<String, Object> buildDeviceTypeIdParams(String deviceId, int type) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("type", type);
        return param;
    }

    public void createPayOrder(String requestCode, String orderNo, String subject, PayManager.PayType payType, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("order_no", orderNo);
        param.put("subject", subject);
        get2(requestCode, payType == PayManager.PayType.WECHAT ? wechatPayUrl : alipayUrl, param, iUiListener);
    }

    public void queryDefaultGroup(String requestCode, String homeId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        Integer enabled = 1;
        param.put("group", enabled);
        param.put("home_id", homeId);
        param.put("default_group", enabled);
        get2(requestCode, deviceUrl, param, iUiListener);
    }

    public void addMessageTask(String requestCode, String deviceId, String lockUserId, List<String> cycle, String title, String content, String triggerTime, String playUrl, int type, int msgType, String duration, String sData, String replay, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(lockUserId)) {
            param.put("lock_user_id", lockUserId);
        }
        if (cycle != null && !cycle.isEmpty()) {
            param.put("cycle", cycle);
        }
        if (!TextUtils.isEmpty(content)) {
            param.put("content", content);
        }
        if (!TextUtils.isEmpty(title)) {
            param.put("title", title);
        }
        if (!TextUtils.isEmpty(triggerTime)) {
            param.put("trigger_time", triggerTime);
        }
        param.put("play_url", playUrl);
        param.put("type", type);
        param.put("msg_type", msgType);
        if (!TextUtils.isEmpty(sData)) {
            param.put("s_data", sData);
        }
        if (!TextUtils.isEmpty(duration)) {
            param.put("duration", duration);
        }
        if (!TextUtils.isEmpty(replay)) {
            param.put("replay", replay);
        }
        post(requestCode, messageTaskUrl, param, iUiListener);
    }

    public Map<String, Object> buildCateTypeParams(String cateType) {
        Map<String, Object> param = newParams();
        if (!TextUtils.isEmpty(cateType)) {
            param.put("cate_type", cateType);
        }
        return param;
    }

    public void queryGatewaySubDevices(String requestCode, String gatewayId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("gateway_id", gatewayId);
        get2(requestCode, gatewayDevicesUrl, param, iUiListener);
    }

    public void blockUser(String requestCode, String userId, int block, ResponseCallback iUiListener) {
        Map<String, Object> param = newParams();
        param.put("block_user_id", userId);
        param.put("block", block);
        post(requestCode, userBlockUrl, param, iUiListener);
    }

    public Map<String, Object> buildMacParams(String macId) {
        Map<String, Object> param = newParams();
        param.put("mac_id", macId);
        return param;
    }

    public Map<String, Object> buildAccountParams(String account) {
        Map<String, Object> param = newParams();
        param.put("account", account);
        return param;
    }

    public void deletePetFeedPlan(String requestCode, String deviceId, int planId, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        param.put("id", planId);
        post(requestCode, petFeedPlanDelUrl, param, iUiListener);
    }

    public void deleteCameraPlan(String requestCode, String macId, String planId, ResponseCallback... iUiListener) {
        Map<String, Object> param = buildMacParams(macId);
        param.put("id", planId);
        post(requestCode, cameraPlanDelUrl, param, iUiListener);
    }

    public void deleteScreenShots(String requestCode, String macId, String shotIds, ResponseCallback... iUiListener) {
        Map<String, Object> param = buildMacParams(macId);
        param.put("shot_id", shotIds);
        post(requestCode, screenShotDelUrl, param, iUiListener);
    }

    public void getMusicList(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, musicListsUrl, newParams(), iUiListener);
    }

    public void queryAuthInfo(String requestCode, ResponseCallback... iUiListener) {
        get2(requestCode, userAuthUrl, newParams(), iUiListener);
    }

    public void deleteLockPassword(String requestCode, String deviceId, String id, ResponseCallback... iUiListener) {
        Map<String, Object> param = newParams();
        param.put("device_id", deviceId);
        if (!TextUtils.isEmpty(id)) {
            param.put("id", id);
        }
        post(requestCode, lockPasswordDelUrl, param, iUiListener);
    }
}
