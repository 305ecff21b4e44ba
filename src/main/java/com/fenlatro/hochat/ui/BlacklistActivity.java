/*
 * Shows the user's blacklist in a pull-to-refresh list and removes an entry when its item action
 * is clicked. The list loads once at start and again on each refresh, and the request body is a
 * DES-encrypted empty string. Every subscription is added to a CompositeDisposable that is cleared
 * on destroy, and a loading dialog covers the removal request. The empty-state view is updated
 * whenever the list contents change.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.BlackItemAdapter;
import com.fenlatro.hochat.model.BlankListBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.widget.LoadingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity {
    private LinearLayout emptyView;
    private SwipeRefreshLayout black_refresh;
    private RecyclerView black_rvview;
    /**
     * Passed to the adapter at construction and refilled in place by each successful load rather
     * than replaced.
     */
    private List<BlankListBean.ResultBean.ListBean> mlist = new ArrayList<>();
    private BlackItemAdapter adapter;
    private CompositeDisposable mCompositeDisposable;
    private LoadingView loadingDialog;

    @Override
    protected void main(Bundle savedInstanceState) {
        mCompositeDisposable = new CompositeDisposable();
        initView();
    }

    private void initView() {
        emptyView = findViewById(R.id.empty);
        black_refresh = findViewById(R.id.black_refresh);
        black_rvview = findViewById(R.id.black_rvview);
        black_rvview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlackItemAdapter(R.layout.item_blacklist, mlist);
        // The callback gives the item position and the user's uid; on success the adapter removes
        // that position.
        adapter.setItemClick((data, uid) -> {
            //移出黑名单
            setBlackList(data, uid);
        });
        black_rvview.setAdapter(adapter);
        requestBlackList();

        black_refresh.setOnRefreshListener(() -> requestBlackList());
    }

    /**
     * Created on demand. dismissDialog discards it, so each removal request gets a new dialog.
     */
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(this, R.style.CustomDialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 请求黑名单
     */
    private void requestBlackList() {

        // An exception from encryption or request setup is caught below and skips the request
        // altogether.
        try {
            String enstr = DESUtrl.encryptDES("");
            HttpUtil.getInstance().getUserBlankList(enstr).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<BlankListBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(BlankListBean mBlack) {
                            if (black_refresh != null) {
                                black_refresh.setRefreshing(false);
                            }
                            // Only a success code replaces the entries; otherwise the current ones
                            // stay, and the empty view is still set from them.
                            if ("1".equals(mBlack.getCode())) {
                                mlist.clear();
                                mlist.addAll(mBlack.getResult().getList());
                                adapter.loadMoreComplete();
                                adapter.notifyDataSetChanged();
                            }
                            if (mlist == null || mlist.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (black_refresh != null) {
                                black_refresh.setRefreshing(false);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //设置黑名单
    private void setBlackList(int data, String uid) {


        try {
            // Sends uid with type=0, the form used by the item's remove-from-blacklist action.
            String enstr = DESUtrl.encryptDES("touid=" + uid + "&type=0");
            HttpUtil.getInstance().setblank(enstr).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            showDialog();
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(CommBean commBean) {
                            super.onNext(commBean);
                            // dismissDialog runs from onNext, onError and onComplete; its null
                            // check and reset make the repeat calls harmless.
                            dismissDialog();
                            if ("1".equals(commBean.getCode())) {
                                // Removes the item at the position captured at click time, then
                                // sets the empty view from the adapter's new count.
                                adapter.remove(data);
                                adapter.notifyDataSetChanged();
                                if (adapter.getItemCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissDialog();
                        }


                        @Override
                        public void onComplete() {
                            super.onComplete();
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Once clearDisposable has run, the container is null and new subscriptions are no longer
     * tracked.
     */
    @Override
    protected void addDisposable(Disposable d) {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.add(d);
        }
    }

    private void clearDisposable() {
        if (mCompositeDisposable != null) {
            // clear disposes every tracked request, so its callbacks no longer reach this activity
            // after destroy.
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blacklist;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        clearDisposable();
        // The load callbacks check this field for null before they stop the spinner.
        black_refresh = null;
    }
}
