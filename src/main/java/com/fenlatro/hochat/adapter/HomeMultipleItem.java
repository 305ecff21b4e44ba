/*
 * Wraps one home list bean with the row type that the multi-type adapter reads through getItemType
 * to pick the layout registered for it: 1 for the banner row, 0 for a profile card.
 */
package com.fenlatro.hochat.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fenlatro.hochat.model.HomeListBean;

public class HomeMultipleItem implements MultiItemEntity {
    public static final int Page_Item = 1;
    public static final int Def_Item = 0;
    private int itemType;
    private HomeListBean.ResultBean.ListBean bean;

    public HomeMultipleItem(int itemType, HomeListBean.ResultBean.ListBean bean) {
        this.itemType = itemType;
        this.bean = bean;
    }

    public HomeListBean.ResultBean.ListBean getBean() {
        return bean;
    }

    public void setBean(HomeListBean.ResultBean.ListBean bean) {
        this.bean = bean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
