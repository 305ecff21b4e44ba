/*
 * Callbacks a view supplies for loading dialogs and network errors.
 */
package com.fenlatro.hochat.ui.base;

public interface BaseView {
    void dissmissLoadingDialog();

    void showLoadingDialog(String str);

    void showNetError();
}
