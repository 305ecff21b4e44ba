/*
 * View contract for a friend's detail screen. It receives profile data, photo and video lists,
 * follow state and unlock prices, and it can be asked to show the VIP or diamond dialogs and
 * unlock results.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.ui.base.BaseView;

import java.util.List;

public interface FriendDetailView extends BaseView {

    public void loadData(OtherDetailsBean.ResultBean friendDetail);

    public void setPhotoData(List<PhotoList.ResultBean.ListBean> photoList);

    public void setVideoData(List<VideoList.ResultBean.VideolistBean> videoList);

    public void setFollow(String f);

    public void setPrice(String vip, String diamond);

    public void showVipDialog();

    public void showDiamondDialog();

    public void vipunlock(String num);

    public void diamondunlock(String num);

}
