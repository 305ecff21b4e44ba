/*
 * View contract that sets up the screen from one user's detail data.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.ui.base.BaseView;

public interface FriendVideoView extends BaseView {

    public void initView(OtherDetailsBean.ResultBean info);
}
