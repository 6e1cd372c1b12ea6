/*
 * Holds one play-task record as a mutable bean extending BaseBean. Each private field carries the
 * framework's Field annotation with one or more key names, and a plain getter and setter pair
 * exposes it. No method validates or converts values, so times, dates, cycle and duration stay as
 * the strings they were set to, while ids, counts and flags are ints. There is no constructor, so
 * until a setter runs every int field reads 0 and every String field reads null, and such a
 * default cannot be told apart from a value that was really set.
 */
package com.welnetra.common.bean;

public class PlayTask extends BaseBean {

    @com.norbenia.projectframe.annotation.Field("id")
    private int id;

    /**
     * Two key names are listed here, user_id and user_num, but the field holds a single int either
     * way.
     */
    @com.norbenia.projectframe.annotation.Field({"user_id", "user_num"})
    private int userId;

    @com.norbenia.projectframe.annotation.Field("app_id")
    private String appId;

    /**
     * Keyed as device_id although the Java name and its accessors say macId, so a lookup by key
     * must use device_id.
     */
    @com.norbenia.projectframe.annotation.Field("device_id")
    private String macId;

    /**
     * Listed under both s_data and fixed_date, and kept as a String, so no date format is checked
     * here.
     */
    @com.norbenia.projectframe.annotation.Field({"s_data", "fixed_date"})
    private String sDate;

    @com.norbenia.projectframe.annotation.Field("cycle")
    private String cycle;

    @com.norbenia.projectframe.annotation.Field("duration")
    private String duration;

    /**
     * Keyed leave_key, but its accessors are getKey and setKey.
     */
    @com.norbenia.projectframe.annotation.Field("leave_key")
    private String key;

    @com.norbenia.projectframe.annotation.Field("lock_user_id")
    private int lockUserId;

    /**
     * Keyed nickname, and paired by name with lockUserId above, though nothing in this class links
     * the two values.
     */
    @com.norbenia.projectframe.annotation.Field("nickname")
    private String lockUserName;

    @com.norbenia.projectframe.annotation.Field("title")
    private String titleName;

    @com.norbenia.projectframe.annotation.Field("play_time")
    private int playTime;

    /**
     * Accepts content or play_content as key names for the same String.
     */
    @com.norbenia.projectframe.annotation.Field({"content", "play_content"})
    private String content;

    @com.norbenia.projectframe.annotation.Field("play_url")
    private String playUrl;

    /**
     * Listed as msg_type or play_type, and this class does not define which int codes it may hold.
     */
    @com.norbenia.projectframe.annotation.Field({"msg_type", "play_type"})
    private int msgType;

    /**
     * Listed as switch or status, and both map to the one int field named status.
     */
    @com.norbenia.projectframe.annotation.Field({"switch", "status"})
    private int status;

    @com.norbenia.projectframe.annotation.Field("repeat")
    private int repeat;

    @com.norbenia.projectframe.annotation.Field("type")
    private int type;

    @com.norbenia.projectframe.annotation.Field("created_time")
    private String createdTime;

    @com.norbenia.projectframe.annotation.Field("updated_time")
    private String updatedTime;

    @com.norbenia.projectframe.annotation.Field("deleted_time")
    private String deletedTime;

    @com.norbenia.projectframe.annotation.Field("weight")
    private int weight;

    @com.norbenia.projectframe.annotation.Field("replay")
    private String replay;

    /**
     * Keyed trigger_time but exposed through getWakeTime and setWakeTime.
     */
    @com.norbenia.projectframe.annotation.Field("trigger_time")
    private String wakeTime;

    public String getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getCycle() {
        return cycle;
    }

    public String getDeletedTime() {
        return deletedTime;
    }

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getLockUserId() {
        return lockUserId;
    }

    public String getLockUserName() {
        return lockUserName;
    }

    public String getMacId() {
        return macId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getPlayTime() {
        return playTime;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getReplay() {
        return replay;
    }

    public int getStatus() {
        return status;
    }

    public String getTitleName() {
        return titleName;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getWakeTime() {
        return wakeTime;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * The lowercase s after get and set comes straight from the field name sDate, whereas the
     * other accessors capitalise the field's first letter.
     */
    public String getsDate() {
        return sDate;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLockUserId(int lockUserId) {
        this.lockUserId = lockUserId;
    }

    public void setLockUserName(String lockUserName) {
        this.lockUserName = lockUserName;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWakeTime(String wakeTime) {
        this.wakeTime = wakeTime;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }


}
