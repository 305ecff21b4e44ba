/*
 * Shows the list from getVisitorList in a two-column staggered grid with pull-to-refresh and
 * load-more, and opens FriendDetailsActivity for a tapped entry. The first load and each load-more
 * call requesData with the field pageindex, which advances only after a successful response.
 * Pull-to-refresh sets isFirst and pageindex back to 1 so the next response replaces the list
 * instead of appending. Every subscription goes into compositeDisposable, which is cleared in
 * onDestroy.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VisitorsAdapter;
import com.fenlatro.hochat.model.VisitorBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.CustomLoadMoreView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VisitorsActivity extends BaseActivity {

    private BaseTitle title;
    private SwipeRefreshLayout mVisitors_refresh;
    private RecyclerView mVisitors_rv;
    private StaggeredGridLayoutManager layoutManager;
    private VisitorsAdapter adapter;


    /**
     * Holds each request's subscription; onDestroy clears and nulls it, so addDisposable must not
     * be called after that.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Next page to request, starting at 1; raised by one after each response with code "1".
     */
    private int pageindex = 1;
    /**
     * While true, the next successful response replaces mList instead of appending;
     * pull-to-refresh sets it back to true.
     */
    private boolean isFirst = true;
    private List<VisitorBean.ResultBean.ListBean> mList = new ArrayList<>();


    @Override
    protected void main(Bundle savedInstanceState) {
        compositeDisposable = new CompositeDisposable();
        initView();
    }

    private void initView() {
         title = findViewById(R.id.visitors_title);
         mVisitors_refresh = findViewById(R.id.visitors_refresh);
         mVisitors_rv = findViewById(R.id.visitors_rv);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the manager from moving items between columns to fill gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        mVisitors_rv.setLayoutManager(layoutManager);
        adapter = new VisitorsAdapter(R.layout.item_homefragment, mList);
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(false);
        adapter.openLoadAnimation();
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mVisitors_rv.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Intent intent1 = new Intent();
            intent1.setClass(VisitorsActivity.this, FriendDetailsActivity.class);
            // position indexes mList directly, the same list the adapter displays.
            intent1.putExtra("touserid", mList.get(position).getUserid());
            startActivity(intent1);

        });
        // Load-more passes the field as it stands, already raised by the previous success, so
        // there is no increment here.
        adapter.setOnLoadMoreListener(() -> requesData(pageindex),mVisitors_rv);
        mVisitors_refresh.setOnRefreshListener(() -> {
            isFirst = true;
            pageindex = 1;
            requesData(1);
        });
        requesData(pageindex);
    }

    private void requesData(int pageindex) {
        String body = "";
        try {
            // The parameter shadows the field, which is why the field is raised through
            // VisitorsActivity.this below; the body is "pageindex=N" DES-encrypted.
            body = DESUtrl.encryptDES("pageindex=" + pageindex);

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getVisitorList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VisitorBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onDestroy cancel a request still in
                        // flight.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(VisitorBean visitorBean) {
                        try {
                            // The refresh spinner is stopped first, so it ends even when the
                            // response is null or reports a failure.
                            mVisitors_refresh.setRefreshing(false);
                            if (visitorBean == null) return;
                            if ("1".equals(visitorBean.getCode())) {
                                VisitorsActivity.this.pageindex++;
                                List<VisitorBean.ResultBean.ListBean> list = visitorBean.getResult().getList();
                                // A first page clears mList, refills it and notifies once, then
                                // clears isFirst; later pages append and notify the whole set.
                                if (isFirst) {
                                    mList.clear();
                                    mList.addAll(list);
                                } else {
                                    mList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                                if (isFirst) {
                                    isFirst = false;
                                    adapter.notifyDataSetChanged();
                                }
                                adapter.loadMoreComplete();
                                // A page with fewer than 10 entries is taken as the last: 7
                                // entries ends load-more, while exactly 10 keeps it on for another
                                // request.
                                if (list.size() < 10) {
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                ToastUtil.show(visitorBean.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception in handling, such as a null result, is caught and
                            // printed so the callback does not throw.
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public void unDisposable() {
        compositeDisposable.clear();
        compositeDisposable = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unDisposable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visitors;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}
