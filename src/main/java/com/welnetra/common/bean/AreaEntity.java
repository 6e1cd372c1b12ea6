/*
 * Holds one row for a list adapter that picks each row's layout through getItemType. A row is
 * either an area, with an id and county name under annotated keys, or a named node that holds
 * child AreaEntity rows.
 */
package com.welnetra.common.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norbenia.projectframe.annotation.Field;

import java.util.List;

public class AreaEntity implements MultiItemEntity {
    /**
     * Defaults to 2 for the no-argument constructor; every other constructor replaces it with its
     * first argument.
     */
    private int itemType = 2;

    @Field("areaid")
    private int areaId;

    @Field("countyname")
    private String countyName;

    public int getAreaId() {
        return areaId;
    }

    public String getCountyName() {
        return countyName;
    }

    private List<AreaEntity> children;
    private String name;

    public List<AreaEntity> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getChildren.
     */
    public void setChildren(List<AreaEntity> children) {
        this.children = children;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public AreaEntity(int itemType) {
        this.itemType = itemType;
    }

    public AreaEntity(int itemType, String name) {
        this.itemType = itemType;
        this.name = name;
    }
    public AreaEntity(int itemType, int areaId,String countyName) {
        this.itemType = itemType;
        this.areaId = areaId;
        this.countyName = countyName;
    }

    public AreaEntity() {
        super();
    }
}
