/*
 * Lists the users the current user follows, fetched page by page, with each page's request body
 * encrypted. Each successful non-empty page is appended and advances pageindex. An empty first
 * page switches to a ViewStub-backed grid of recommended users, or to a no-data message when there
 * are none. The recommend button follows every recommended user in one request. All subscriptions
 * go into a CompositeDisposable that is disposed in onDestroy.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.AttentionItemAdapter;
import com.fenlatro.hochat.adapter.FansItemAdapter;
import com.fenlatro.hochat.adapter.RecommendAdapter;
import com.fenlatro.hochat.model.AttentionOrFansBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.CustomLoadMoreView;
import com.fenlatro.hochat.widget.GridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FollowActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private AttentionItemAdapter adapter;
    private RecommendAdapter recommendAdapter;
    private List<AttentionOrFansBean.ResultBean.ListBean> data = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * The next page to request; starts at 1 and rises only after a page that returned items.
     */
    private int pageindex = 1;
    private LinearLayout nodata_layout;
    private FansItemAdapter adapter1;
    private TextView nodata_tv;
    private ViewStub recommend_layout;
    private RecyclerView recommend_rv;
    private Button recommend;
    /**
     * Set from the response when page 1 comes back empty; the recommend button and the recommend
     * adapter both read it.
     */
    private List<AttentionOrFansBean.ResultBean.RecommendlistBean> recommendlist;
    private GridLayoutManager gridLayoutManager;
    private CompositeDisposable mCompositeDisposable;
    /**
     * The view inflated from the recommend ViewStub; null until the first inflation.
     */
    private View mView;
    /**
     * Becomes true after the first LoadRecommend, so the grid views and listeners are wired only
     * once.
     */
    private boolean isLoadRecommend = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        getAttention();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerview);
        nodata_layout = findViewById(R.id.nodata_layout);
        nodata_tv = findViewById(R.id.nodata_tv);
        recommend_layout = findViewById(R.id.recommend_layout);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AttentionItemAdapter(R.layout.item_attention, data);
        adapter.setItemClick(id -> {
            goFriendDetail(id);
        });
        // Restarts paging from page 1 and fetches again, which can bring back the recommendation
        // view if that page is empty.
        adapter.setShowRecommendCallBack(() -> {
            pageindex = 1;
            getAttention();
        });
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(false);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(adapter);
        // Load-more fetches pageindex as it stands, which was already advanced by the last
        // successful page.
        adapter.setOnLoadMoreListener(() -> {
            getAttention();
        }, recyclerView);
    }

    /**
     * Handles the reply in three ways. A successful non-empty page is appended. A successful empty
     * page shows recommendations or the no-data text on page 1, and otherwise ends load-more. A
     * non-"1" code hides both empty-state views and marks load-more as failed.
     */
    private void getAttention() {
        String content = "";
        try {
            // For example, pageindex 2 encrypts the string "pageindex=2".
            content = DESUtrl.encryptDES("pageindex=" + pageindex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getMyFollowList(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AttentionOrFansBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        FollowActivity.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(AttentionOrFansBean attentionOrFansBean) {
                        if (attentionOrFansBean.getCode().equals("1")) {
                            if (attentionOrFansBean.getResult().getList().size() == 0) {
                                // An empty page 1 means the user follows nobody. A later empty
                                // page only means the list is exhausted.
                                if (pageindex == 1) {
                                    recommendlist = attentionOrFansBean.getResult().getRecommendlist();
                                    if (recommendlist.size() > 0) {
                                        LoadRecommend();
                                    } else {
                                        nodata_tv.setText(ResUtils.getString(R.string.not_followed_tips));
                                        nodata_layout.setVisibility(View.VISIBLE);
                                        // Setting GONE on a ViewStub that was never inflated does
                                        // not inflate it.
                                        recommend_layout.setVisibility(View.GONE);
                                    }
                                } else {
                                    nodata_layout.setVisibility(View.GONE);
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                nodata_layout.setVisibility(View.GONE);
                                // Advanced only after a non-empty page, so a failed or empty
                                // request retries the same page next time.
                                pageindex++;
                                adapter.addData(attentionOrFansBean.getResult().getList());
                                adapter.loadMoreComplete();
                            }
                        } else {
                            recommend_layout.setVisibility(View.GONE);
                            nodata_layout.setVisibility(View.GONE);
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(R.string.load_failed);
                        // The toast and the failed load-more state let the adapter offer a retry.
                        adapter.loadMoreFail();
                    }
                });
    }


    /**
     * ViewStub.inflate may be called only once, so later calls reuse mView and just make the stub
     * visible again. After inflation, the stub's setVisibility applies to the inflated view.
     */
    public void LoadRecommend() {
        if (mView == null)
            mView = recommend_layout.inflate();
        else {
            recommend_layout.setVisibility(View.VISIBLE);
        }
        if (!isLoadRecommend) {
            recommend_rv = mView.findViewById(R.id.recommend_rv);
            recommend = mView.findViewById(R.id.recommend);
            gridLayoutManager = new GridLayoutManager(this, 2);
            recommend_rv.setLayoutManager(gridLayoutManager);
            recommend_rv.addItemDecoration(new GridItemDecoration(this, 5, getResources().getColor(R.color.translucent)) {
                @Override
                public boolean[] getItemSidesIsHaveOffsets(int itemPosition) {
                    // Every position gets offsets on all four sides.
                    boolean[] booleans = {true, true, true, true};
                    return booleans;
                }
            });
            recommend.setOnClickListener(view -> {
                if (recommendlist != null && recommendlist.size() > 0) {
                    // Joins all recommended ids with commas; ids 12, 34 and 56 give "12,34,56",
                    // which requestFollow sends as one touserid value.
                    StringBuilder sb = new StringBuilder(recommendlist.get(0).getUserid());
                    for (int i = 1; i < recommendlist.size(); i++) {
                        sb.append(",").append(recommendlist.get(i).getUserid());
                    }
                    requestFollow(sb.toString());
                }
            });
        }
        if (recommendAdapter == null) {
            // Made on the first call. Later calls only swap in the new recommendlist with
            // setNewData.
            recommendAdapter = new RecommendAdapter(R.layout.recommend_item, recommendlist);
            recommend_rv.setAdapter(recommendAdapter);
            recommendAdapter.setGotoDetailCallBack(id -> {
                goFriendDetail(id);
            });
        } else {
            recommendAdapter.setNewData(recommendlist);
        }
        isLoadRecommend = true;
    }

    @Override
    public void addDisposable(Disposable d) {
        if (null == mCompositeDisposable || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(d);
    }

    public void requestFollow(String ids) {
        String content = "";
        try {
            // type=1 goes with the joined ids; for example, ids "12,34" encrypt as
            // "touserid=12,34&type=1".
            content = DESUtrl.encryptDES("touserid=" + ids + "&type=1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().setFollowList(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        FollowActivity.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(CommBean commBean) {
                        // Null replies or codes are ignored silently. Both success and failure
                        // show the server's message, and only success marks every recommendation
                        // as followed.
                        if (commBean != null && commBean.getCode() != null) {
                            if (commBean.getCode().equals("1")) {
                                if (recommendAdapter != null) {
                                    recommendAdapter.followAll();
                                }
                                ToastUtil.show(commBean.getMsg());
                            } else {
                                ToastUtil.show(commBean.getMsg());
                            }
                        }
                    }
                });
    }

    private void goFriendDetail(String touserid) {
        Intent intent = new Intent();
        intent.setClass(this, FriendDetailsActivity.class);
        // Appending "" turns a null id into the string "null" rather than passing null.
        intent.putExtra("touserid", touserid + "");
        startActivity(intent);
    }

    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    public void onResume() {
        super.onResume();
        // Starts page tracking under the name "AttentionFragment"; onPause ends it under the same
        // name, so the two names must stay equal.
        MobclickAgent.onPageStart("AttentionFragment");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AttentionFragment");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every tracked subscription so no response updates views after the activity is
        // gone.
        unDisposable();
    }
}
