/*
 * Contract for presenters: attaching to and detaching from a view, starting, and tracking Rx
 * subscriptions.
 */
package com.fenlatro.hochat.ui.base;

import io.reactivex.disposables.Disposable;

public interface BasePresenter {
    void addDisposable(Disposable disposable);

    void attach(BaseView baseView);

    void detach();

    void start();

    void unDisposable();
}
