/*
 * Shows a paged list of either the users the current user follows or the user's fans, picked by
 * the "type" argument: the exact value "Follow" selects the following list, and any other value
 * selects the fans list. onViewCreated reads the type, initView builds the matching adapter, and
 * then the first page is requested. Each load-more scroll calls the same request again, and the
 * shared pageindex advances only when a page returns items. When the first page is empty, the
 * server's recommendation list is shown in a two-column grid whose button follows every
 * recommended user in one request. All request subscriptions go into one CompositeDisposable,
 * which is disposed in onDestroy.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.widget.CustomLoadMoreView;
import com.fenlatro.hochat.widget.GridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends Fragment {

    private View mView;
    /**
     * Backing list handed to whichever adapter initView creates; each new page is appended to it
     * through addData.
     */
    private List<AttentionOrFansBean.ResultBean.ListBean> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private AttentionItemAdapter adapter;
    private FansItemAdapter adapter1;
    /**
     * 1-based page number sent with each request. It is incremented only after a non-empty page,
     * so after pages 1 and 2 both return items, the next load-more asks for page 3. Only the
     * Follow adapter's show-recommend callback resets it to 1.
     */
    private int pageindex = 1;
    private LinearLayoutManager layoutManager;
    /**
     * Default used when no argument is present; onViewCreated overwrites it from the arguments.
     * Only "Follow" is compared against, so every other value means the fans list.
     */
    private String type = "Attention";
    private LinearLayout nodata_layout;
    private TextView nodata_tv;
    /**
     * Recommendations from the latest empty first page; read both when the grid is filled and
     * later when the follow-all button is clicked.
     */
    private List<AttentionOrFansBean.ResultBean.RecommendlistBean> recommendlist;
    private ViewStub recommend_layout;
    private RecyclerView recommend_rv;
    private GridLayoutManager gridLayoutManager;
    private Button recommend;
    /**
     * Makes the grid lookup, item decoration and button listener happen once, so repeated
     * LoadRecommend calls do not stack a second decoration or listener.
     */
    private boolean isLoadRecommend = false;
    private RecommendAdapter recommendAdapter;

    public AttentionFragment() {
    }

    /**
     * The type is also stored in the arguments so that a fragment recreated by the system through
     * the no-arg constructor gets it back in onViewCreated.
     */
    public AttentionFragment(String type) {
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attention, container, false);
    }

    private CompositeDisposable mCompositeDisposable;

    /**
     * A new container is made when none exists or the old one was disposed, because a disposed
     * CompositeDisposable disposes anything added to it at once.
     */
    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * 取消订阅
     */
    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mView = view;
        // Passing type as the default keeps the field's current value when the "type" key is
        // absent.
        if (getArguments() != null) {
            type = getArguments().getString("type", type);
        }
        // Must run before the request, because the response handlers use the adapter and the
        // empty-state views that initView looks up.
        initView(view);
        //请求数据
        if ("Follow".equals(type)) {
            getAttention();
        } else {
            getFans();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AttentionFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AttentionFragment");
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        nodata_layout = view.findViewById(R.id.nodata_layout);
        nodata_tv = view.findViewById(R.id.nodata_tv);
        recommend_layout = view.findViewById(R.id.recommend_layout);

        // Both modes use the same vertical list; only the adapter differs.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if ("Follow".equals(type)) {
            //初始化adapter
            adapter = new AttentionItemAdapter(R.layout.item_attention, data);
            adapter.setItemClick(userid -> goFriendDetail(userid));

            // Resets paging and requests again, so the response is handled as a first page and an
            // empty result can bring up the recommendations.
            adapter.setShowRecommendCallBack(() -> {
                pageindex = 1;
                getAttention();
            });
            // Load-more at the bottom is on and pull-to-fetch at the top is off. The listener
            // below is given recyclerView so the adapter can track its scrolling.
            adapter.setEnableLoadMore(true);
            adapter.setUpFetchEnable(false);
            adapter.setLoadMoreView(new CustomLoadMoreView());
            recyclerView.setAdapter(adapter);
            // recyclerView设置滑动加载监听
            adapter.setOnLoadMoreListener(() -> {
                getAttention();
            }, recyclerView);
        } else {
            adapter1 = new FansItemAdapter(R.layout.item_attention, data);
            adapter1.setItemClick(new FansItemAdapter.ItemClick() {
                @Override
                public void onClick(String userid) {
                    goFriendDetail(userid);
                }

                // Video clicks are ignored in the fans list.
                @Override
                public void onVideoClick(AttentionOrFansBean.ResultBean.ListBean list) {
                }
            });
            adapter1.setEnableLoadMore(true);
            adapter1.setUpFetchEnable(false);
            adapter1.setLoadMoreView(new CustomLoadMoreView());
            recyclerView.setAdapter(adapter1);
            // recyclerView设置滑动加载监听
            adapter1.setOnLoadMoreListener(() -> {
                getFans();
            }, recyclerView);
        }
    }


    /**
     * Follows the given user ids, which may be several ids joined by commas, as built by the
     * recommend button. If encryption throws, params stays empty and the request is still sent.
     */
    public void requestFollow(String userIdStr) {
        String params = "";
        try {
            params = DESUtrl.encryptDES("touserid=" + userIdStr + "&type=" + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance()
                .setFollowList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CommBean followListBean) {
                        // A null response or a response without a code is dropped without any
                        // message.
                        if (followListBean == null || followListBean.getCode() == null) {
                            return;
                        }
                        // Code "1" means success: the grid adapter is told that every shown user
                        // is now followed. The server message is toasted in both branches.
                        if (followListBean.getCode().equals("1")) {
                            if (recommendAdapter != null) {
                                recommendAdapter.followAll();
                            }
                            ToastUtil.show(followListBean.getMsg());
                        } else {
                            ToastUtil.show(followListBean.getMsg());
                        }
                    }
                });
    }

    private void goFriendDetail(String userid) {
        // Reports the click with the current type, then opens the detail screen with the id passed
        // as the "touserid" extra.
        UmHelper.reportFollowdAndFansClick(type);
        Intent intent = new Intent();
        intent.setClass(getActivity(), FriendDetailsActivity.class);
        intent.putExtra("touserid", userid + "");
        getActivity().startActivity(intent);
    }


    /***
     * 获取 our fans
     */
    private void getFans() {
        // Encryption and subscription share one try block, so an encryption failure skips the
        // request entirely, unlike getAttention.
        try {
            String params = DESUtrl.encryptDES("pageindex=" + pageindex);
            HttpUtil.getInstance()
                    .getMyFansList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<AttentionOrFansBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(AttentionOrFansBean attentionOrFansBean) {
                            // Any code other than "1" hides both the recommend and empty views and
                            // marks load-more as failed, so the user can retry the same page.
                            if (attentionOrFansBean.getCode().equals("1")) {
                                // An empty list on page 1 means there are no fans, so
                                // recommendations are shown, or the empty tip if there are none.
                                // On a later page it means the end of the list was reached.
                                if (attentionOrFansBean.getResult().getList().size() == 0) {
                                    if (pageindex == 1) {
                                        recommendlist = attentionOrFansBean.getResult().getRecommendlist();
                                        if (recommendlist.size() > 0) {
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
                                    // The page advances only here, so an empty or failed request
                                    // asks for the same page next time.
                                    pageindex++;
                                    adapter1.addData(attentionOrFansBean.getResult().getList());
                                    adapter1.loadMoreComplete();
                                }
                            } else {
                                recommend_layout.setVisibility(View.GONE);
                                nodata_layout.setVisibility(View.GONE);
                                adapter1.loadMoreFail();
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network or parsing failure, a toast is shown and the adapter
                            // shows its retry footer; pageindex is left unchanged.
                            ToastUtil.show(R.string.load_failed);
                            adapter1.loadMoreFail();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /***
     * 获取following
     */
    private void getAttention() {
        // params stays empty if encryption throws, and the request below is still sent.
        String params = "";
        try {
            params = DESUtrl.encryptDES("pageindex=" + pageindex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance()
                .getMyFollowList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AttentionOrFansBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(AttentionOrFansBean attentionOrFansBean) {
                        if (attentionOrFansBean.getCode().equals("1")) {
                            if (attentionOrFansBean.getResult().getList().size() == 0) {
                                // Same branching as getFans. Here the recommend grid is also
                                // hidden when there are no recommendations, for example after a
                                // show-recommend reload returns none.
                                if (pageindex == 1) {
                                    recommendlist = attentionOrFansBean.getResult().getRecommendlist();
                                    if (recommendlist.size() > 0) {
                                        LoadRecommend();
                                    } else {
                                        nodata_tv.setText(ResUtils.getString(R.string.not_followed_tips));
                                        nodata_layout.setVisibility(View.VISIBLE);
                                        recommend_layout.setVisibility(View.GONE);
                                    }
                                } else {
                                    nodata_layout.setVisibility(View.GONE);
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                nodata_layout.setVisibility(View.GONE);
                                // Advances only after a non-empty page, matching the fans path.
                                pageindex++;
                                adapter.addData(attentionOrFansBean.getResult().getList());
                                adapter.loadMoreComplete();
                            }

                        } else {
                            recommend_layout.setVisibility(View.GONE);
                            nodata_layout.setVisibility(View.GONE);
                            // The load-more footer switches to its failed state so scrolling can
                            // retry the same page.
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(R.string.load_failed);
                        adapter.loadMoreFail();
                    }
                });
    }

    /**
     * Making the ViewStub visible inflates its layout, which must happen before the one-time
     * lookup of recommend_rv and the button. Later calls only show the stub again and refresh the
     * adapter data.
     */
    public void LoadRecommend() {
        recommend_layout.setVisibility(View.VISIBLE);
        if (!isLoadRecommend) {
            recommend_rv = mView.findViewById(R.id.recommend_rv);
            recommend = mView.findViewById(R.id.recommend);
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            //给RecyclerView添加设置的样式
            recommend_rv.setLayoutManager(gridLayoutManager);
            // Adds a spacing of 5 in the translucent colour, with offsets on all four sides of
            // every grid item.
            recommend_rv.addItemDecoration(new GridItemDecoration(getActivity(), 5, getResources().getColor(R.color.translucent)) {
                @Override
                public boolean[] getItemSidesIsHaveOffsets(int itemPosition) {
                    return new boolean[]{true, true, true, true};
                }
            });
            // Joins every recommended user's id into one comma-separated string, so ids 12, 34 and
            // 56 become "12,34,56", and follows them all in one request. The list is read at click
            // time, so it reflects the latest recommendations.
            recommend.setOnClickListener(view -> {
                if (recommendlist != null && recommendlist.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder(recommendlist.get(0).getUserid());
                    for (int i = 1; i < recommendlist.size(); i++) {
                        stringBuilder.append("," + recommendlist.get(i).getUserid());
                    }
                    requestFollow(stringBuilder.toString());
                }
            });
        }

        // The first call creates the adapter and wires detail clicks; later calls only swap in the
        // new list.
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
    public void onDestroy() {
        super.onDestroy();
        // Disposing here cancels any pending request, so its handlers do not run against views of
        // a destroyed fragment.
        unDisposable();
    }
}
