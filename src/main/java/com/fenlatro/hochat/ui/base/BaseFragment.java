/*
 * Base fragment that creates a presenter in onCreate through the subclass's initPresenter and
 * detaches it in onDestroy. It also gives the three BaseView callbacks empty bodies.
 */
package com.fenlatro.hochat.ui.base;

import android.content.Context;
import android.os.Bundle;

import com.gyf.immersionbar.components.SimpleImmersionFragment;

public abstract class BaseFragment<P extends BasePresenter> extends SimpleImmersionFragment implements BaseView {
    public Context context;
    protected P presenter;

    public abstract P initPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        // context is taken from getActivity, so it holds the host activity and not the fragment.
        this.presenter = initPresenter();
    }

    @Override
    public void onDestroy() {
        // initPresenter may return null, hence the check. Detaching comes before super.onDestroy.
        if (this.presenter != null) {
            this.presenter.detach();
            this.presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showLoadingDialog(String msg) {
    }

    @Override
    public void dissmissLoadingDialog() {
    }

    @Override
    public void showNetError() {
    }
}
