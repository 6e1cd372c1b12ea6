/*
 * Holds one list row with a name, an English name and an id under annotated keys, plus a tag set
 * only in code, and reports its layout type to a multi-type adapter.
 */
package com.welnetra.common.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norbenia.projectframe.annotation.Field;

/**
 * 实体类，列表的单个对象
 *
 */
public class KeyedItem implements MultiItemEntity {
    @Field("bn")
    private String name;
    @Field("ebn")
    private String englishName;
    private String tag;
    @Field("id")
    private String id;
    /**
     * Defaults to 1; the two-argument constructor sets it together with the tag and leaves the
     * keyed fields null.
     */
    private int itemType = 1;

    public KeyedItem() {
    }

    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getTag() {
        return tag;
    }

    public String getId() {
        return id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public KeyedItem(int itemType, String tag) {
        this.itemType = itemType;
        this.tag = tag;
    }
}
