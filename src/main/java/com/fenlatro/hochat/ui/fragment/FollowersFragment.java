/*
 * Shows the signed-in user's fans as a paged, load-more list and lets the user open a fan's
 * profile or start a video call with them. getFans sends the encrypted pageindex to
 * HttpUtil.getMyFansList. Its observer appends each non-empty page to fansItemAdapter, switches
 * between the list and the no-data layout, and drives the adapter's load-more state. pageindex is
 * the shared cursor: it advances only after a non-empty page and goes back to 1 when a
 * RefreshUiEvent arrives on EventBus. Request disposables and the EventBus registration both live
 * from onCreate until onDestroy.
 */
package com.fenlatro.hochat.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.FansItemAdapter;
import com.fenlatro.hochat.model.AttentionOrFansBean;
import com.fenlatro.hochat.model.RefreshUiEvent;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.CustomLoadMoreView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Its status bar is styled through SimpleImmersionFragment's initImmersionBar hook, which targets
 * the top_view in the layout.
 */
public class FollowersFragment extends SimpleImmersionFragment {
    private FrameLayout nodata_layout;
    private TextView nodata_tv;
    private RecyclerView follower_rv;
    private FansItemAdapter fansItemAdapter;

    /**
     * Next page to request, starting at 1. After two non-empty pages it is 3; an empty page leaves
     * it unchanged; refreshUi resets it to 1.
     */
    private int pageindex = 1;
    /**
     * Backing list handed to the adapter at construction; later pages reach it through
     * fansItemAdapter.addData.
     */
    private List<AttentionOrFansBean.ResultBean.ListBean> beanList = new ArrayList<>();
    /**
     * Created lazily in addDisposable and disposed in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable;

    private RxPermissions mRxPermissions;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here so checkPermission can reuse the same instance for every video-call tap.
        mRxPermissions = new RxPermissions(this);
        // Registers for RefreshUiEvent; onDestroy unregisters, so registration lasts as long as
        // the fragment and not just its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        // initView must run before getFans, because the response handler uses the adapter, the
        // RecyclerView and the no-data layout that it sets up.
        initView(view);
        getFans();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    private void initView(View view) {
        follower_rv = view.findViewById(R.id.follower_rv);
        nodata_layout = view.findViewById(R.id.nodata_layout);
        nodata_tv = view.findViewById(R.id.nodata_tv);
        follower_rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        fansItemAdapter = new FansItemAdapter(R.layout.item_attention, beanList);
        fansItemAdapter.setItemClick(new FansItemAdapter.ItemClick() {
            @Override
            public void onClick(String utomuserid) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FriendDetailsActivity.class);
                // String concatenation turns a null id into the text "null" rather than leaving
                // the extra null.
                intent.putExtra("touserid", ""+utomuserid);
                startActivity(intent);
            }

            @Override
            public void onVideoClick(AttentionOrFansBean.ResultBean.ListBean listBean) {
                // A call button always goes through the permission check with callType 0, which
                // goInvite turns into a video call.
                checkPermission(0,listBean);
            }
        });
        fansItemAdapter.setEnableLoadMore(true);
        fansItemAdapter.setUpFetchEnable(false);
        fansItemAdapter.setLoadMoreView(new CustomLoadMoreView());
        follower_rv.setAdapter(fansItemAdapter);
        // Each load-more trigger fetches whatever page pageindex points to, so a failed page is
        // asked for again on the next scroll.
        fansItemAdapter.setOnLoadMoreListener(() -> {
              getFans();

        }, follower_rv);

    }

    @Override
    public void initImmersionBar() {
         ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(R.id.top_view).init();
    }

    private void getFans() {
        try {
            // The query "pageindex=N" is encrypted before sending; if encryption throws, the outer
            // catch logs it and no request is made.
            String str = DESUtrl.encryptDES("pageindex=" + pageindex);

            HttpUtil.getInstance().getMyFansList(str).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<AttentionOrFansBean>(){
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Collected so onDestroy can cut off responses that arrive after the
                            // fragment is gone.
                            addDisposable(d);

                        }

                        @Override
                        public void onNext(AttentionOrFansBean attentionOrFansBean) {
                            // Code "1" is success. An empty first page shows the no-data layout;
                            // an empty later page ends load-more; a non-empty page advances
                            // pageindex, appends, and completes load-more. Any other code marks
                            // load-more as failed.
                            if (attentionOrFansBean.getCode().equals("1")) {
                                if (attentionOrFansBean.getResult().getList().size() == 0) {
                                    if (pageindex == 1) {
                                        nodata_layout.setVisibility(View.VISIBLE);
                                        follower_rv.setVisibility(View.GONE);
                                    } else {
                                        follower_rv.setVisibility(View.VISIBLE);
                                        nodata_layout.setVisibility(View.GONE);
                                        fansItemAdapter.loadMoreEnd();
                                    }
                                } else {
                                    follower_rv.setVisibility(View.VISIBLE);
                                    nodata_layout.setVisibility(View.GONE);
                                    pageindex++;
                                    fansItemAdapter.addData(attentionOrFansBean.getResult().getList());
                                    fansItemAdapter.loadMoreComplete();
                                }

                            } else {
                                follower_rv.setVisibility(View.VISIBLE);
                                nodata_layout.setVisibility(View.GONE);
                                fansItemAdapter.loadMoreFail();
                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                           // Network errors leave pageindex alone, so the next load-more retries
                           // the same page.
                           ToastUtil.show(R.string.load_failed);
                           fansItemAdapter.loadMoreFail();
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDisposable(Disposable disposable) {
        // A new container is made once the old one is disposed, because a disposed
        // CompositeDisposable disposes anything added to it straight away.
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
    private void checkPermission(int callType,AttentionOrFansBean.ResultBean.ListBean listBean){
        // Runtime permission prompts exist only from API 23; older devices grant at install, so
        // the invite starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRxPermissions
                    .request(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            goInvite(callType,listBean);
                        } else {
                            // If any of the five permissions is refused, only a toast is shown and
                            // no invite starts.
                            ToastUtil.show(R.string.lack_permissions_tip);
                        }
                    }, ignore -> {

                    });
        } else {
            goInvite(callType,listBean);
        }
    }

    private  void goInvite(int callType,AttentionOrFansBean.ResultBean.ListBean listBean){
        // Repeated taps within the fast-click window are dropped, so two InviteActivity screens
        // don't open.
        if (ConditionUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        intent.putExtra("other_id", listBean.getUserid());
        intent.putExtra("other_nick", listBean.getNickname());
        intent.putExtra("other_avatar", listBean.getAvatar());
        // callType 0 maps to "video_call" and anything else to "voice_call"; the raw callType is
        // sent as well.
        if (callType == 0) {
            intent.putExtra("callMode", "video_call");
        } else {
            intent.putExtra("callMode", "voice_call");
        }
        intent.putExtra("callType", callType);
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUi(RefreshUiEvent event) {
        // Order matters: reset the page, empty the adapter, then fetch, so page 1 replaces old
        // rows and an empty result can show the no-data layout.
        pageindex = 1;
        fansItemAdapter.setNewData(new ArrayList<>());
        getFans();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending responses from touching views and the adapter after
        // destruction.
        unDisposable();
        EventBus.getDefault().unregister(this);
    }
}
