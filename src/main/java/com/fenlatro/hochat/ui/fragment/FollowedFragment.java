/*
 * Lists the users the current user follows, page by page, from an encrypted request. When the
 * first page is empty it shows either a recommendation grid for following in bulk or a no-data
 * message. pageindex is shared state: onResume, the RefreshUiEvent subscriber, the adapter's
 * recommend callback and a successful bulk follow all reset it to 1 and refetch, while each
 * non-empty page advances it. Request subscriptions are collected in a CompositeDisposable that
 * onDestroy disposes, next to the EventBus unregistration that pairs with registration in
 * onCreate. Video-call taps go through a runtime permission request before opening the invite
 * screen.
 */
package com.fenlatro.hochat.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.AttentionItemAdapter;
import com.fenlatro.hochat.adapter.FansItemAdapter;
import com.fenlatro.hochat.adapter.RecommendAdapter;
import com.fenlatro.hochat.model.AttentionOrFansBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.RefreshUiEvent;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.util.ConditionUtil;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowedFragment extends SimpleImmersionFragment {
    private RecyclerView recyclerView;
    private AttentionItemAdapter adapter;
    private FansItemAdapter adapter1;
    private List<AttentionOrFansBean.ResultBean.ListBean> beanList = new ArrayList<>();
    /**
     * Page number for the next request. It starts at 1 and is advanced only after a page with
     * entries.
     */
    private int pageindex = 1;
    private LinearLayout nodata_layout;
    private TextView nodata_tv;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager layoutManager;
    private CompositeDisposable mCompositeDisposable;
    private ViewStub recommend_layout;
    private RecyclerView recommend_rv;
    private TextView recommend;
    private RecommendAdapter recommendAdapter;
    private List<AttentionOrFansBean.ResultBean.RecommendlistBean> recommendlist = new ArrayList<>();
    /**
     * Tells LoadRecommend that the recommendation views of the current view hierarchy are already
     * looked up and wired. initView resets it together with mView and recommendAdapter.
     */
    private boolean isLoadRecommend = false;
    /**
     * Scratch list of ids to follow, rebuilt on each click of the recommend button.
     */
    private List<String> userIdList = new ArrayList<>();
    private RxPermissions mRxPermissions;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxPermissions = new RxPermissions(this);
        // Registration here pairs with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_followed, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View v) {
        recyclerView = v.findViewById(R.id.recyclerview);
        nodata_layout = v.findViewById(R.id.nodata_layout);
        nodata_tv = v.findViewById(R.id.nodata_tv);
        recommend_layout = v.findViewById(R.id.recommend_layout);
        // A newly created view has a fresh ViewStub, so these are reset to make LoadRecommend
        // inflate and wire the recommendation panel again.
        mView = null;
        isLoadRecommend = false;
        recommendAdapter = null;

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AttentionItemAdapter(R.layout.item_attention, beanList);
        adapter.setItemClick(touserid -> goFriendDetail(touserid));
        // The adapter's callback restarts the list from page 1.
        adapter.setShowRecommendCallBack(() -> {
            pageindex = 1;
            getAttention();
        });
        adapter.setVideoListener(listBean -> {
            // Call type 0 selects a video call in goInvite.
            checkPermission(0, listBean);
        });
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(false);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(adapter);
        // Load-more fetches whatever page pageindex currently names.
        adapter.setOnLoadMoreListener(() -> {
            getAttention();
        }, recyclerView);
    }

    private void goFriendDetail(String touserid) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FriendDetailsActivity.class);
        intent.putExtra("touserid", "" + touserid);
        startActivity(intent);
    }

    private void getAttention() {
        // The plain query, for example "pageindex=3", is DES-encrypted before sending. If
        // encryption throws, the stack trace is printed and encryptParam stays the empty string.
        String param = "pageindex=" + pageindex;
        String encryptParam = "";
        try {
            encryptParam = DESUtrl.encryptDES(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler, and results are observed on the main thread
        // because the handlers touch views.
        HttpUtil.getInstance().getMyFollowList(encryptParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AttentionOrFansBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that onDestroy can cancel a request still in flight.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(AttentionOrFansBean attentionOrFansBean) {
                        // Code "1" marks success. An empty page 1 leads to recommendations or the
                        // no-data message, an empty later page ends paging, and a non-empty page
                        // is appended. Any other code hides both panels and shows the retry state.
                        if (attentionOrFansBean.getCode().equals("1")) {
                            if (attentionOrFansBean.getResult().getList().size() == 0) {
                                if (pageindex == 1) {
                                    // The list is refilled in place because the recommend adapter
                                    // was built with this same list object.
                                    recommendlist.clear();
                                    recommendlist.addAll(attentionOrFansBean.getResult().getRecommendlist());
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
                                // Advanced before appending, so after page 1 arrives pageindex is
                                // 2 and the next load-more asks for page 2.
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
                        // pageindex is unchanged here, so a retry requests the same page again.
                        ToastUtil.show(R.string.load_failed);
                        adapter.loadMoreFail();
                    }
                });

    }

    public void LoadRecommend() {
        // A ViewStub can be inflated only once. Later calls show it again through setVisibility,
        // which the stub forwards to the inflated panel, as it does for the GONE calls elsewhere.
        if (mView == null) {
            mView = recommend_layout.inflate();
        } else {
            recommend_layout.setVisibility(View.VISIBLE);
        }
        if (!isLoadRecommend) {
            recommend_rv = mView.findViewById(R.id.recommend_rv);
            recommend = mView.findViewById(R.id.recommend);

            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recommend_rv.setLayoutManager(gridLayoutManager);
            recommend_rv.addItemDecoration(new GridItemDecoration(getActivity(), 15, getResources().getColor(R.color.translucent)) {
                @Override
                public boolean[] getItemSidesIsHaveOffsets(int position) {
                    return new boolean[]{true, true, true, true};
                }
            });
            // Collects the ids of the recommended users whose select flag is false and joins them
            // with commas. For users a (unselected), b (selected) and c (unselected) the request
            // carries "a,c". If none qualify, nothing is sent.
            recommend.setOnClickListener(v -> {
                userIdList.clear();
                if (null == recommendlist || recommendlist.size() <= 0) return;
                for (int i = 0; i < recommendlist.size(); i++) {
                    if (!recommendlist.get(i).isSelect()) {
                        userIdList.add(recommendlist.get(i).getUserid());
                    }
                }
                if (userIdList.isEmpty()) return;
                StringBuilder stringBuilder = new StringBuilder(userIdList.get(0));
                for (int i = 1; i < userIdList.size(); i++) {
                    stringBuilder.append(",").append(userIdList.get(i));
                }
                String userIds = stringBuilder.toString();
                if (!TextUtils.isEmpty(userIds)) {
                    requestFollow(userIds);
                }
            });
        }

        // Created once per view hierarchy; later calls reuse it with the refilled recommendlist.
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendAdapter(R.layout.recommend_item, recommendlist);
            recommend_rv.setAdapter(recommendAdapter);
            recommendAdapter.setRecommedListener(position -> {
                if (null != recommendlist) {

                    // Flips the tapped user's select flag, then resets the adapter's data with the
                    // same list so the row redraws.
                    if (!recommendlist.get(position).isSelect()) {
                        recommendlist.get(position).setSelect(true);
                    } else {
                        recommendlist.get(position).setSelect(false);
                    }
                    recommendAdapter.setNewData(recommendlist);
                }
            });
            recommendAdapter.setGotoDetailCallBack(userid -> {
                goFriendDetail(userid);
            });
        }
        isLoadRecommend = true;
    }

    public void requestFollow(String touserids) {
        // For ids "a,c" this builds "touserid=a,c&type=1" before encryption; an encryption failure
        // leaves encryptParam empty, as in getAttention.
        String param = "touserid=" + touserids + "&type=1";
        String encryptParam = "";
        try {
            encryptParam = DESUtrl.encryptDES(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().setFollowList(encryptParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // A response with no bean or no code is ignored without a toast.
                        if (null == bean || null == bean.getCode()) return;
                        if (bean.getCode().equals("1")) {
                            // On success the panel is hidden and the list reloads from page 1 so
                            // newly followed users appear.
                            recommend_layout.setVisibility(View.GONE);
                            pageindex = 1;
                            getAttention();
                            ToastUtil.show(bean.getMsg());
                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }
                });
    }

    public void addDisposable(Disposable disposable) {
        // A new container replaces a disposed one, because a disposed CompositeDisposable disposes
        // anything added to it at once.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .init();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AttentionFragment");
        // Every resume clears the rows and reloads from page 1, so returning to this screen shows
        // fresh data.
        beanList.clear();
        adapter.notifyDataSetChanged();
        pageindex = 1;
        getAttention();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AttentionFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUi(RefreshUiEvent mRefreshUiEvent) {
        beanList.clear();
        adapter.notifyDataSetChanged();
        pageindex = 1;
        getAttention();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests and stops event delivery before the fragment goes away.
        unDisposable();
        EventBus.getDefault().unregister(this);
    }


    @SuppressLint("CheckResult")
    private void checkPermission(int callType, AttentionOrFansBean.ResultBean.ListBean mBean) {
        // Runtime permission prompts exist only from API 23 on; below that, permissions are
        // granted at install and the call proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRxPermissions
                    .request(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe(granted -> {
                        // RxPermissions emits true only when every requested permission is
                        // granted.
                        if (granted) {
                            goInvite(callType, mBean);
                        } else {
                            ToastUtil.show(R.string.lack_permissions_tip);
                        }
                    }, throwable -> {
                    });
        } else {
            goInvite(callType, mBean);
        }
    }

    private void goInvite(int callType, AttentionOrFansBean.ResultBean.ListBean mAttentionOrFansBean) {
        // The fast-click check runs after the permission result, so repeated taps are filtered
        // right before the screen is launched.
        if (ConditionUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        intent.putExtra("other_id", mAttentionOrFansBean.getUserid());
        intent.putExtra("other_nick", mAttentionOrFansBean.getNickname());
        intent.putExtra("other_avatar", mAttentionOrFansBean.getAvatar());

        // Only callType 0 is passed from this class, so the voice-call branch is not reached from
        // here.
        if (callType == 0) {
            intent.putExtra("callMode", "video_call");
        } else {
            intent.putExtra("callMode", "voice_call");
        }
        intent.putExtra("callType", callType);
        intent.putExtra("invite_type", 0);

        startActivity(intent);
    }
}
