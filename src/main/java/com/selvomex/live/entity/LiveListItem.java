/*
 * Holds the data for one row of a live list: cover, profile, name, title, sign, level, account and
 * a focus-status number. The view type is fixed when the item is constructed and is read back
 * through getItemType. Every other field is filled through its setter afterwards, and it stays
 * null, or 0 for focusStatus, until that setter is called.
 */
package com.selvomex.live.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LiveListItem implements MultiItemEntity {
    private String liveCover;
    private String profile;
    private String name;
    private int focusStatus;
    private String liveTitle;
    private String sign;
    private String level;
    /**
     * There is no setter for this field, so a row's view type cannot change after the item is
     * created.
     */
    private int itemType;
    private String account;

    public LiveListItem(int itemType) {
        this.itemType = itemType;
    }

    public String getLiveCover() {
        return liveCover;
    }

    public String getProfile() {
        return profile;
    }

    public String getName() {
        return name;
    }

    public int getFocusStatus() {
        return focusStatus;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getSign() {
        return sign;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Returns the constructor argument as given, with no range check, so a multi-type adapter
     * receives whatever value the caller chose.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public String getAccount() {
        return account;
    }

    public void setExtra(String extra) {

    }

    public void setLiveCover(String liveCover) {
        this.liveCover = liveCover;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
