/*
 * Pages through dynamic posts: loadData sets the page and asks DynamicModel, which reports back
 * through this presenter's NetCallBack methods. start loads page 1, successes reach the view with
 * the page number, and errors undo a page step and toast the message.
 */
package com.fenlatro.hochat.presenter;

import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.model.DynamicModel;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.pay.model.NetCallBack;
import com.fenlatro.hochat.view.DynamicView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DynamicPresenter implements BasePresenter,NetCallBack<DynamicBean> {

    private DynamicModel mModel;
    private DynamicView mView;
    private CompositeDisposable mCompositeDisposable;
    /**
     * 1 is the first page; it moves forward only on load-more and back on failure.
     */
    private int pageIndex = 1;

    @Override
    public void attach(BaseView view) {
        mCompositeDisposable = new CompositeDisposable();
        mView = (DynamicView) view;
        mModel = new DynamicModel(this);
    }

    @Override
    public void start() {
        loadData(true);
    }


    public void loadData(boolean isRefresh) {
        if (mModel != null) {
            if (isRefresh) {  //下拉刷新
                pageIndex = 1;
            }else{
                // After page 2 has loaded, a load-more asks for page 3.
                pageIndex++;
            }
            mModel.requestDyanmicData(pageIndex);
        }
    }

    @Override
    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable != null)
            mCompositeDisposable.add(disposable);
    }

    @Override
    public void onSubscribe(Disposable d) {
        addDisposable(d);
    }

    @Override
    public void onSuccess(DynamicBean entity) {
        if(mView!=null)
            mView.refreshView(pageIndex, entity);
    }

    @Override
    public void onError(Throwable e, String code, String message) {
        // A failed load-more steps back so the next one retries it: page 3 fails, the index
        // returns to 2, and the next loadData(false) asks for 3 again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        if(!message.isEmpty()){
            ToastUtil.show(message);
        }
    }

    @Override
    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            // After this, addDisposable ignores new disposables until attach makes a new
            // composite.
            mCompositeDisposable = null;
        }
    }

    @Override
    public void detach() {
        unDisposable();
        mView = null;
    }
}
