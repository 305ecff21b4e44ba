/*
 * View contract for a turntable screen: the start result, diamond count updates, style setup and a
 * prompt to buy diamonds.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.model.StartTurntableBean;
import com.fenlatro.hochat.ui.base.BaseView;

public interface TurntableView extends BaseView {
    public void showPayDiamondDialog();

    public void onStart_Success(StartTurntableBean.ResultBean body);

    public void upadteDiamondsNum(int gems);

    public void onStyleInit();
}
