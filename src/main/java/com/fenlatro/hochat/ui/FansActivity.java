/*
 * Shows the signed-in user's fans in a paged list. When there are none at all, it offers a grid of
 * recommended users who can all be followed with one tap. getFans sends the DES-encrypted page
 * number, runs the call on the IO scheduler and handles the result on the main thread. The
 * adapter's load-more callback calls getFans again, so pageindex is shared state that advances
 * only after a page that has items. Every subscription goes into one CompositeDisposable that
 * onDestroy disposes, and tapping any user opens FriendDetailsActivity.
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

public class FansActivity extends BaseActivity {
    private FansItemAdapter adapter1;
    private List<AttentionOrFansBean.ResultBean.ListBean> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Next page to request, starting at 1. It grows only after a non-empty page, so a failed or
     * retried load asks for the same page again.
     */
    private int pageindex = 1;
    private LinearLayout nodata_layout;
    private ViewStub recommend_layout;
    private List<AttentionOrFansBean.ResultBean.RecommendlistBean> recommendlist;

    /**
     * Set after the first LoadRecommend so the recommend views, grid decoration and button
     * listener are wired only once.
     */
    private boolean isLoadRecommend = false;
    private RecyclerView recommend_rv;
    private GridLayoutManager gridLayoutManager;
    private Button recommend;
    /**
     * Holds the view inflated from the ViewStub. A ViewStub can be inflated only once, so later
     * calls just make it visible again.
     */
    private View mView;
    private RecommendAdapter recommendAdapter;
    private CompositeDisposable mCompositeDisposable;
    private TextView nodata_tv;

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        getFans();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fans;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }



    private void initView() {

        recyclerView = findViewById(R.id.recyclerview);
        nodata_layout = findViewById(R.id.nodata_layout);
        nodata_tv = findViewById(R.id.nodata_tv);
        recommend_layout = findViewById(R.id.recommend_layout);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter1 = new FansItemAdapter(R.layout.item_attention, data);
        adapter1.setItemClick(new FansItemAdapter.ItemClick() {
            @Override
            public void onClick(String touserid) {

                goFriendDetail(touserid);

            }
            @Override
            public void onVideoClick(AttentionOrFansBean.ResultBean.ListBean item) {

            }
        });
        // Load-more at the bottom is on, while up-fetch at the top is off.
        adapter1.setEnableLoadMore(true);
        adapter1.setUpFetchEnable(false);
        adapter1.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(adapter1);
        // Scrolling to the end of the list calls getFans again with the current pageindex.
        adapter1.setOnLoadMoreListener(this::getFans, recyclerView);


    }

    private void getFans() {
        try {

            // A plain query such as "pageindex=2" is DES-encrypted and sent as one string.
            String decryptstr = "pageindex="+pageindex;
            String req = DESUtrl.encryptDES(decryptstr);
            HttpUtil.getInstance().getMyFansList(req)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<AttentionOrFansBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(AttentionOrFansBean followBean) {

                            if (followBean.getCode().equals("1")) {
                                // An empty page means different things by page number: on page 1
                                // the user has no fans at all, while on a later page the list has
                                // simply ended.
                                if (followBean.getResult().getList().size() == 0) {
                                    if (pageindex == 1) {
                                        recommendlist = followBean.getResult().getRecommendlist();
                                        // Recommendations are shown only if the server sent some;
                                        // otherwise the no-fans text appears.
                                        if (recommendlist != null && recommendlist.size() > 0) {
                                            LoadRecommend();
                                        } else {
                                            nodata_tv.setText(ResUtils.getString(R.string.no_fans_tips));
                                            nodata_layout.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        nodata_layout.setVisibility(View.GONE);
                                        adapter1.loadMoreEnd();

                                    }


                                } else {
                                    nodata_layout.setVisibility(View.GONE);

                                    // Advanced before appending so the next load-more asks for the
                                    // following page, e.g. a non-empty page 1 moves pageindex to
                                    // 2.
                                    pageindex++;
                                    adapter1.addData(followBean.getResult().getList());
                                    adapter1.loadMoreComplete();
                                }
                            } else {

                                // Any code other than "1" hides both the recommend area and the
                                // empty view and marks the load as failed, so the adapter can
                                // offer a retry.
                                recommend_layout.setVisibility(View.GONE);
                                nodata_layout.setVisibility(View.GONE);
                                adapter1.loadMoreFail();

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show(R.string.load_failed);
                            adapter1.loadMoreFail();

                        }
                    });
        } catch (Exception e2) {

            e2.printStackTrace();
        }


    }

    public void LoadRecommend() {


        if (mView == null) {
            mView = recommend_layout.inflate();
        } else {
            recommend_layout.setVisibility(View.VISIBLE);
        }


        if (!isLoadRecommend) {
            recommend_rv = mView.findViewById(R.id.recommend_rv);
            recommend = mView.findViewById(R.id.recommend);


            // Two-column grid; the decoration here offsets all four sides of every cell.
            gridLayoutManager = new GridLayoutManager(this, 2);
            recommend_rv.setLayoutManager(gridLayoutManager);
            GridItemDecoration itemDecoration = new GridItemDecoration(this, 5,
                    getResources().getColor(R.color.translucent)) {
                @Override
                public boolean[] getItemSidesIsHaveOffsets(int position) {
                    return new boolean[]{true, true, true, true};
                }
            };
            recommend_rv.addItemDecoration(itemDecoration);

            recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (recommendlist != null && recommendlist.size() > 0) {

                        // Joins every recommended user id with commas, e.g. ids 7, 8 and 9 give
                        // "7,8,9", so one request follows them all.
                        StringBuilder temp = new StringBuilder(recommendlist.get(0).getUserid());
                        for (int i = 1; i < recommendlist.size(); i++) {
                            temp.append(",");
                            temp.append(recommendlist.get(i).getUserid());
                        }
                        requestFollow(temp.toString());
                    }
                }
            });
        }


        // The adapter is created on the first call and refreshed with setNewData after that, so
        // the detail callback is set only once.
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendAdapter(R.layout.recommend_item, recommendlist);
            recommend_rv.setAdapter(recommendAdapter);
            recommendAdapter.setGotoDetailCallBack(userid -> goFriendDetail(userid));
        } else {
            recommendAdapter.setNewData(recommendlist);
        }


        isLoadRecommend = true;

    }


    @Override
    public void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // made when the old one is null or disposed.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void requestFollow(String key) {


        String req = "";
        try {

            // Same encrypted key=value form as getFans, with the comma-joined ids passed as
            // touserid.
            String decryptstr = "touserid=" + key + "&type=" + "1";

            req = DESUtrl.encryptDES(decryptstr);

        } catch (Exception e) {

            e.printStackTrace();

        }

        HttpUtil.getInstance().setFollowList(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CommBean postFollowBean) {

                        // On code "1" every card in the recommend grid is marked followed through
                        // followAll. In both branches the server's message is shown.
                        if (postFollowBean != null && postFollowBean.getCode() != null) {
                            if (postFollowBean.getCode().equals("1")) {
                                if (recommendAdapter != null) {
                                    recommendAdapter.followAll();
                                }

                                ToastUtil.show(postFollowBean.getMsg());

                            } else {
                                ToastUtil.show(postFollowBean.getMsg());
                            }
                        }


                    }
                });


    }


    private void goFriendDetail(String friendId) {

        Intent intent = new Intent();
        intent.setClass(this , FriendDetailsActivity.class);
        // Concatenating with "" always passes a String extra; a null id becomes the text "null".
        intent.putExtra("touserid", "" + friendId);
        startActivity(intent);

    }

    /**
     * Cancels every pending request added through addDisposable, so no callback touches views
     * after the screen is gone.
     */
    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // The analytics page start here pairs with the page end in onPause, so the timed span
        // covers only the time the screen is in front.
        MobclickAgent.onPageStart("AttentionFragment");

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("AttentionFragment");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unDisposable();
    }
}
