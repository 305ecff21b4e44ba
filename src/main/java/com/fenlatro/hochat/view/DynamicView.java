/*
 * View contract for refreshing one item from its position and new data.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.ui.base.BaseView;

public interface DynamicView extends BaseView {
    public void refreshView(int position, DynamicBean dynamicBean);
}
