/*
 * View contract for the home screen: it receives list data with follow and VIP flags, plus follow
 * updates.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.ui.base.BaseView;

public interface HomeView extends BaseView {
    public void setData(HomeListBean.ResultBean responseBodyBean, boolean isFollowed, boolean isVip);

    public void setFollow(String f);
}
