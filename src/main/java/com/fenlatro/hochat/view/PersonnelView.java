/*
 * View contract that receives a personnel response to show or is told that the request failed.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.model.PersonnelBean;
import com.fenlatro.hochat.ui.base.BaseView;

public interface PersonnelView extends BaseView {
    public void addPersonnelData(PersonnelBean responseBodyBean);

    public void showNetError();
}
