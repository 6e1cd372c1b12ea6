/*
 * Holds one scene entry whose id, name, icon, device count, sequence and custom value come from
 * annotated keys. It also has two flags, isSelected and isAddItem, which carry no key and change
 * only through constructors and setters. The no-argument constructor leaves every field at its
 * default, while the other constructors build entries in code.
 */
package com.welnetra.common.bean;

import com.norbenia.projectframe.annotation.Field;

public class SceneBean extends BaseBean {
    @Field("icon")
    private String icon;
    /**
     * An int, so it reads 0 until a value is set.
     */
    @Field("device_count")
    private int deviceCount;
    @Field("custom")
    private String custom;
    /**
     * The name comes from the key "group_name".
     */
    @Field("group_name")
    private String sceneName;
    private boolean isSelected;
    private boolean isAddItem;
    /**
     * The id comes from the plain "id" key.
     */
    @Field("id")
    private String sceneId;
    @Field("sequence")
    private String sequence;
    @Field("sub_devices")
    private SubDevice subDevices;



    public class SubDevice {
    }

    public SceneBean() {
    }

    public String getCustom() {
        return custom;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public String getIcon() {
        return icon;
    }


    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getSequence() {
        return sequence;
    }

    public SubDevice getSubDevices() {
        return subDevices;
    }

    public boolean isAddItem() {
        return isAddItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddItem(boolean addItem) {
        isAddItem = addItem;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setDeviceCount(int device_count) {
        this.deviceCount = device_count;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSubDevices(SubDevice subDevices) {
    }

    /**
     * Sets only the add flag; the name, id and every keyed field stay null or 0.
     */
    public SceneBean(boolean isAddItem) {
        this.isAddItem = isAddItem;
    }

    public SceneBean(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * Sets the name and the selection flag; isAddItem stays false.
     */
    public SceneBean(String sceneName, boolean isSelected) {
        this.sceneName = sceneName;
        this.isSelected = isSelected;
    }
}
