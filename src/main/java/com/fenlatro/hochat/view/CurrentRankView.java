/*
 * View contract for this week's rank list: it receives the ranked entries or is told that the
 * request failed.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.ui.base.BaseView;

import java.util.List;

public interface CurrentRankView extends BaseView {

    public void addRankData(List<LiveWeekStarRankBean.ResultBean.ThisweekrecvlistBean> mCurrentRanks);

    public void showNetError();
}
