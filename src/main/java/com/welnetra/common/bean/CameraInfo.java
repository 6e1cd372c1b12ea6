/*
 * Holds one camera or linked-device record whose annotated fields carry keys such as device_id and
 * device_type; most flags are kept as strings and read by comparing them with literals. The device
 * type is worked out by matching typeId against each DeviceType tag. This happens eagerly in
 * setTypeId and again on every getDeviceType or getDeviceOrChildType call, and the result is
 * cached in deviceType. Once childDeviceId is non-empty, getDeviceOrChildId and
 * getDeviceOrChildType report the child's id and type, while getCameraId and getDeviceType keep
 * reporting the parent.
 */
package com.welnetra.common.bean;

import android.text.TextUtils;

import com.norbenia.projectframe.annotation.Field;
import com.galsania.avlib.util.AudioRecorder;

public class CameraInfo extends BaseBean {

    @Field("station_id")
    private String stationId;

    @Field("scene_id")
    private String sceneId;

    @Field("scene_name")
    private String sceneName;

    /**
     * Not annotated; only the five-argument constructor sets it, and toString prints it.
     */
    private String cameraState;

    // 在线时间
    @Field("linetime")
    private String cameraWorkTime;

    /**
     * Read through getCameraName, which never returns null.
     */
    @Field("device_name")
    private String cameraName;

    @Field("device_id")
    private String cameraId;

    @Field("gateway_id")
    private String gatewayId;

    @Field("image")
    private String cameraImg;

    /**
     * 静音状态 "1"为有声；"2"为静音
     */
    @Field("sound_status")
    private String soundStatus;

    @Field("coderate")
    private String codeRate;

    /**
     * Both listed keys name this one field; isOnLine treats any value other than "0", null
     * included, as online.
     */
    @Field({"online","device_status"})
    private String online;// "0"为离线

    private String status;

    @Field("push_status")
    private String pushStatus;

    @Field("hours")
    private String hours;

    // 告警消息数
    @Field("no_read_alarm_count")
    private String noReadAlarmCount;

    @Field("share")
    private String share;

    @Field("invite_uid")
    private String inviteUid;

    @Field("charging")
    private String charging;

    /**
     * Not annotated, so it stays 0 unless setPowerSwitch is called.
     */
    private int powerSwitch;

    @Field("electricity_value")
    private String electricityValue;

    /**
     * 所属分组id
     */
    @Field("group_id")
    private String groupId;

    @Field("group_name")
    private String groupName;

    /**
     * 设备类型标识,对应DeviceType的TAG
     */
    @Field("device_type")
    private String typeId;

    @Field("permission")
    private String permission;

    @Field("icon")
    private String icon;

    @Field("template")
    private String template;

    /**
     * Selection flag with no key; it changes only through setSelected.
     */
    private boolean isSelected;

    @Field("camera")
    private String isOpen;


    @Field("pic")
    private String pic;

    // 扩展字段
    @Field("extras")
    private String extras;

    @Field("level")
    private String level;

    @Field("kfid")
    private String kfid;

    @Field("diy_remote")
    private String isRemote;

    public CameraInfo() {
    }



    public String getExtras() {
        return extras;
    }

    /**
     * Defaults to A5 and keeps its last resolved value when typeId matches no tag, so
     * setTypeId("Q1P") followed by setTypeId("X") leaves Q1P in place.
     */
    private DeviceType deviceType = DeviceType.A5;


    /*以下是子设备字段**/
    private String childDeviceId;
    /**
     * Nothing here derives it from childDeviceId, so it stays null until setChildDeviceType is
     * called.
     */
    private DeviceType childDeviceType;

    /**
     * Stays Intercom_16 because no setter or other code assigns it.
     */
    private AudioRecorder.AudioMode audioSamplingFrequencyType = AudioRecorder.AudioMode.Intercom_16;

    public AudioRecorder.AudioMode getAudioSamplingFrequencyType() {
        return audioSamplingFrequencyType;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraImg() {
        return cameraImg;
    }

    public String getCameraName() {
        // Null is replaced by an empty string and stored, so toString also shows the empty name
        // once this getter has run.
        if (cameraName == null) {
            cameraName = "";
        }
        return cameraName;
    }

    public String getCameraState() {
        return cameraState;
    }

    public String getCameraWorkTime() {
        return cameraWorkTime;
    }

    public String getCharging() {
        return charging;
    }

    public String getChildDeviceId() {
        return childDeviceId;
    }

    public DeviceType getChildDeviceType() {
        return childDeviceType;
    }

    public String getCodeRate() {
        // An empty or null rate reads as "320", but the field is left unchanged, so toString still
        // prints the raw value.
        return TextUtils.isEmpty(codeRate) ? "320" : codeRate;
    }

    public String getDeviceOrChildId() {
        // An empty or null child id falls back to the parent: with childDeviceId "" and cameraId
        // "10" this returns "10", and with childDeviceId "7" it returns "7".
        if (TextUtils.isEmpty(childDeviceId)) {
            return cameraId;
        } else {
            return childDeviceId;
        }
    }

    /**
     * 获取相应设备 或子设备的类型,
     *
     * @return {@link DeviceType}
     */
    public DeviceType getDeviceOrChildType() {
        // With no child id this repeats the lookup in getDeviceType and writes the result into
        // deviceType, so calling this getter changes cached state.
        if (TextUtils.isEmpty(childDeviceId)) {
            // The literal "Q1P" maps straight to DeviceType.Q1P without comparing any tags.
            if ("Q1P".equals(typeId)) {
                deviceType = DeviceType.Q1P;
            } else {
                // The loop has no break, so every value is checked and the last tag in declaration
                // order that equals typeId wins. The loop variable shadows the field, which is why
                // the assignment uses this.deviceType.
                for (DeviceType deviceType : DeviceType.values()) {
                    if (deviceType.getDeviceTAG().equals(typeId)) {
                        this.deviceType = deviceType;
                    }
                }
            }
            return deviceType;
        } else {
            // Returns null if childDeviceId was set without a matching setChildDeviceType call.
            return childDeviceType;
        }
    }

    public DeviceType getDeviceType() {
        // Never consults the child fields, so it always describes the parent device.
        if ("Q1P".equals(typeId)) {
            deviceType = DeviceType.Q1P;
        } else {
            for (DeviceType deviceType : DeviceType.values()) {
                if (deviceType.getDeviceTAG().equals(typeId)) {
                    this.deviceType = deviceType;
                }
            }
        }
        return deviceType;
    }

    public String getElectricityValue() {
        return electricityValue;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHours() {
        return hours;
    }

    public String getIcon() {
        return icon;
    }

    public String getInviteUid() {
        return inviteUid;
    }

    public boolean getIsMute() {
        // Only "2" counts as muted; "1", null or any other value reads as sound on.
        return "2".equals(soundStatus);
    }

    public String getIsOpen() {
        return isOpen;
    }

    public String getIsRemote() {
        return isRemote;
    }

    public boolean getIsShare() {
        // Only the exact string "1" marks a shared device.
        return "1".equals(share);
    }

    public String getKfid() {
        return kfid;
    }

    public String getLevel() {
        return level;
    }

    public String getNoReadAlarmCount() {
        return noReadAlarmCount;
    }

    public String getOnline() {
        return online;
    }

    public boolean isOnLine() {
        return !"0".equals(online);
    }

    public String getPermission() {
        return permission;
    }

    public String getPic() {
        return pic;
    }

    public int getPowerSwitch() {
        return powerSwitch;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getShare() {
        return share;
    }

    public String getSoundStatus() {
        return soundStatus;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStatus() {
        return status;
    }

    public String getTemplate() {
        return template;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCameraId(String cameraId) {
        // String concatenation turns null into the text "null", so setCameraId(null) stores
        // "null", and getDeviceOrChildId can then return it.
        this.cameraId = "" + cameraId;
    }

    public void setCameraImg(String cameraImg) {
        this.cameraImg = cameraImg;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCameraWorkTime(String onlineTime) {
        this.cameraWorkTime = onlineTime;
    }

    public void setCharging(String charging) {
        this.charging = charging;
    }

    public void setChildDeviceId(String childDeviceId) {
        this.childDeviceId = childDeviceId;
    }

    public void setChildDeviceType(DeviceType childDeviceType) {
        this.childDeviceType = childDeviceType;
    }

    public void setCodeRate(String codeRate) {
        this.codeRate = codeRate;
    }

    public void setElectricityValue(String electricityValue) {
        this.electricityValue = electricityValue;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInviteUid(String inviteUid) {
        this.inviteUid = inviteUid;
    }

    public void setIsMute(boolean isMute) {
        // Writes the same codes that getIsMute reads: true gives "2" and false gives "1".
        this.soundStatus = isMute ? "2" : "1";
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setIsRemote(String isRemote) {
        this.isRemote = isRemote;
    }

    public void setKfid(String kfid) {
        this.kfid = kfid;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNoReadAlarmCount(String noReadAlarmCount) {
        this.noReadAlarmCount = noReadAlarmCount;
    }

    public void setOnline(String online) {
        this.online = online;
    }


    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPowerSwitch(int powerSwitch) {
        this.powerSwitch = powerSwitch;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setSoundStatus(String soundStatus) {
        // As in setCameraId, a null argument is stored as the text "null", which getIsMute reads
        // as not muted.
        this.soundStatus = "" + soundStatus;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
        // Resolves deviceType at once, so toString, which reads the field directly, agrees with
        // the new typeId; an unmatched value keeps the previous type.
        if ("Q1P".equals(typeId)) {
            deviceType = DeviceType.Q1P;
        } else {
            for (DeviceType deviceType : DeviceType.values()) {
                if (deviceType.getDeviceTAG().equals(typeId)) {
                    this.deviceType = deviceType;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Reads fields directly, so getter defaults such as the "320" rate or the empty name are
        // not applied here.
        return "Camera{" + "station_id='" + stationId + '\'' + ", device_id='" + cameraId + '\'' + ", device_name='"
                + cameraName + '\'' + ", cameraState='" + cameraState + '\'' + ", linetime='" + cameraWorkTime + '\''
                + ", image='" + cameraImg + '\'' + ", sound_status='" + soundStatus + '\'' + ", coderate='" + codeRate
                + '\'' + ", online='" + online + '\'' + ", status='" + status + '\'' + ", push_status='" + pushStatus
                + '\'' + ", hours='" + hours + '\'' + ", share='" + share + '\'' + ", invite_uid='" + inviteUid + '\''
                + ", device_type='" + typeId + '\'' + ", charging='" + charging + '\'' + ", no_read_alarm_count='"
                + noReadAlarmCount + '\'' + ", group_id='" + groupId + '\'' + ", group_name='" + groupName + '\''
                + ", electricity_value='" + electricityValue + '\'' + ", deviceType=" + deviceType + ", permission='"
                + permission + '\'' + ", icon='" + icon + '\'' + ", template='" + template + '\'' + ", isSelected="
                + isSelected + ", camera='" + isOpen + '\'' + ", scene_id='" + sceneId + '\'' + ", scene_name='"
                + sceneName + '\'' + ", gateway_id='" + gatewayId + '\'' + ", pic='" + pic + '\'' + ", level=" + level
                + ", kfid='" + kfid + '\'' + ", diy_remote='" + isRemote + '\'' + ", powerSwitch=" + powerSwitch
                + ", childDeviceId='" + childDeviceId + '\'' + ", childDeviceType=" + childDeviceType
                + ", audioSamplingFrequencyType=" + audioSamplingFrequencyType + '}';
    }

    /**
     * Assigns fields directly instead of going through setCameraId, so a null id stays null; every
     * other field keeps its default.
     */
    public CameraInfo(String cameraId, String cameraName, String cameraState, String onlineTime, String cameraImg) {
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.cameraState = cameraState;
        this.cameraWorkTime = onlineTime;
        this.cameraImg = cameraImg;
    }
}
