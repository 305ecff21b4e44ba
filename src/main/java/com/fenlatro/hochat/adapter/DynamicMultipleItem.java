/*
 * Pairs one feed post bean with a view type fixed at construction. getItemType returns that type,
 * which BaseMultiItemQuickAdapter and DynamicAdapter use to choose the layout, holder and content
 * binding.
 */
package com.fenlatro.hochat.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fenlatro.hochat.model.DynamicBean;

public class DynamicMultipleItem implements MultiItemEntity {
    public static final int TEXT_ITEM = 0;
    public static final int IMAGE_ITEM = 1;
    public static final int IMAGE_ITEM_2 = 2;
    public static final int IMAGE_ITEM_3 = 3;
    public static final int VIDEO_ITEM_V = 4;
    public static final int VIDEO_ITEM_H = 5;

    private int itemType;
    private DynamicBean.ListEntity bean;

    public DynamicMultipleItem(int itemType, DynamicBean.ListEntity bean) {
        this.itemType = itemType;
        this.bean = bean;
    }

    public DynamicBean.ListEntity getBean() {
        return bean;
    }

    /**
     * Replaces only the post; the type stays as it was, so the new bean must suit the same layout.
     */
    public void setBean(DynamicBean.ListEntity bean) {
        this.bean = bean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
