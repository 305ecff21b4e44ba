/*
 * Shows a paged two-column grid of users who visited, loaded from the server with a DES-encrypted
 * page parameter. Pull-to-refresh resets paging and replaces the list, and load-more appends the
 * next page to the same list that the adapter holds. The VIP flag in SPUtils sets what the adapter
 * shows, whether the visitor_linear banner appears, and whether tapping an item opens
 * VisitorVipDialog. A video-call tap stores the target user, asks for runtime permissions and then
 * opens InviteActivity. Request subscriptions go into a CompositeDisposable, and EventBus
 * registration is paired between onCreate and onDestroy.
 */
package com.fenlatro.hochat.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VisitorAdapter;
import com.fenlatro.hochat.dialog.VisitorVipDialog;
import com.fenlatro.hochat.model.RefreshUiEvent;
import com.fenlatro.hochat.model.VisitorBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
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

public class VisitorsFragment extends SimpleImmersionFragment {
    /**
     * Holds the Disposable of each request; onDestroy clears it and sets it to null.
     */
    private CompositeDisposable compositeDisposable;
    private RecyclerView visitor_rv;
    private VisitorAdapter visitorAdapter;

    /**
     * Next page to request: it starts at 1, rises by one after each successful response and is set
     * back to 1 on refresh.
     */
    private int pageindex = 1;
    private String isvip;
    /**
     * While true, the next successful response replaces mList instead of appending to it.
     */
    private boolean isFirst = true;
    private SwipeRefreshLayout visitor_refresh;
    /**
     * The adapter receives this list instance, so responses change it in place and then call
     * notifyDataSetChanged.
     */
    private List<VisitorBean.ResultBean.ListBean> mList = new ArrayList<>();
    private TextView visitor_linear;
    private RxPermissions mRxPermissions;
    /**
     * Set on a video-call tap and read by goInvite once permissions are granted.
     */
    private String touserid, tousernick, touseravatar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        mRxPermissions = new RxPermissions(this);
        // An unset flag defaults to "0"; the code treats only "1" as VIP.
        isvip = (String) SPUtils.get(Constant.isvip, "0");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        initView(view);
        return view;
    }

    /**
     * The query "pageindex=" + num (for example "pageindex=2") is DES-encrypted. If encryption
     * throws, content stays "" and the request is still sent.
     */
    private void requesData(int num) {
        String content = "";
        String pageIndex = "pageindex=" + num;
        try {
            content = DESUtrl.encryptDES(pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // views and the adapter are touched.
        HttpUtil.getInstance().getVisitorList(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VisitorBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Tracking the subscription lets unDisposable cancel an unfinished request
                        // in onDestroy.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull VisitorBean visitorBean) {
                        try {
                            // The refresh spinner is stopped on every response, before the null
                            // and code checks.
                            visitor_refresh.setRefreshing(false);
                            if (visitorBean == null) {
                                return;
                            }
                            // Only code "1" counts as success. Raising pageindex here means the
                            // next load-more asks for the following page.
                            if ("1".equals(visitorBean.getCode())) {
                                pageindex++;
                                List<VisitorBean.ResultBean.ListBean> list = visitorBean.getResult().getList();
                                // After a refresh or on first load, the list is cleared before
                                // adding; otherwise the page is appended.
                                if (isFirst) {
                                    mList.clear();
                                    mList.addAll(list);
                                } else {
                                    mList.addAll(list);
                                }
                                if (isFirst) {
                                    isFirst = false;
                                }
                                visitorAdapter.notifyDataSetChanged();
                                visitorAdapter.loadMoreComplete();
                                // A page of fewer than 10 items is taken as the last one. For
                                // example, 7 items calls loadMoreEnd, so load-more stops; 10 items
                                // leave it open.
                                if (list.size() < 10) {
                                    visitorAdapter.loadMoreEnd();
                                }

                            } else {
                                // A non-"1" code marks load-more as failed and shows the server
                                // message.
                                visitorAdapter.loadMoreFail();
                                ToastUtil.show(visitorBean.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception while applying the response is printed and dropped,
                            // leaving the list as it was.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView(View view) {
        visitor_linear = view.findViewById(R.id.visitor_linear);
        visitor_rv = view.findViewById(R.id.visitor_rv);
        visitor_rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // isvip is passed at construction and updated later through setIsvip in onResume.
        visitorAdapter = new VisitorAdapter(R.layout.visitor_item, mList, isvip);
        visitorAdapter.setEnableLoadMore(true);
        visitorAdapter.setUpFetchEnable(false);
        visitorAdapter.openLoadAnimation();
        visitorAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // The header is inflated without a parent; its back button removes it from the adapter in
        // initHeaderView.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.visitor_head_layout, null);
        visitorAdapter.addHeaderView(headView);
        initHeaderView(headView);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_empyt, null);
        visitorAdapter.setEmptyView(emptyView);
        visitor_rv.setAdapter(visitorAdapter);
        visitorAdapter.setLoadMoreView(new CustomLoadMoreView());
        visitorAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // A non-empty flag other than "1" opens the VIP dialog; VIP users and an empty flag
            // get no action from an item tap.
            if (!TextUtils.isEmpty(isvip) && !"1".equals(isvip)) {
                VisitorVipDialog phoneDialog = new VisitorVipDialog();
                phoneDialog.show(getChildFragmentManager(), "VisitorVipDialog");

            }

        });
        visitorAdapter.setVisitorListener(new VisitorAdapter.VisitorListener() {
            @Override
            public void onDetailClick(VisitorBean.ResultBean.ListBean dataBean) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FriendDetailsActivity.class);
                intent.putExtra("touserid", dataBean.getUserid());
                startActivity(intent);

            }

            @Override
            public void onVideoClick(VisitorBean.ResultBean.ListBean dataBean) {
                touserid = dataBean.getUserid();
                tousernick = dataBean.getNickname();
                touseravatar = dataBean.getAvatar();
                // 0 makes goInvite send a video call.
                checkPermission(0);

            }
        });
        //加载
        visitorAdapter.setOnLoadMoreListener(() -> requesData(pageindex), visitor_rv);
        //刷新
        visitor_refresh = view.findViewById(R.id.visitor_refresh);
        // Resetting both values makes the response replace the list from page 1.
        visitor_refresh.setOnRefreshListener(() -> {
            isFirst = true;
            pageindex = 1;
            requesData(pageindex);
        });
        // The first page is requested as soon as the view is built.
        requesData(pageindex);
    }

    private void initHeaderView(View headView) {
        ImageView visitor_back = headView.findViewById(R.id.visitor_back);
        visitor_back.setOnClickListener(v -> {
            visitorAdapter.removeHeaderView(headView);
        });
    }

    private void checkPermission(int callType) {
        // Below API 23 permissions are granted at install time, so the invite opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RxPermissions emits true only when all five permissions are granted; a single denial
            // shows the lack-of-permission toast. Errors are ignored.
            mRxPermissions
                    .request(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            goInvite(callType);
                        } else {
                            ToastUtil.show(R.string.lack_permissions_tip);
                        }
                    }, throwable -> {

                    });
        } else {
            goInvite(callType);
        }

    }

    private void goInvite(int callType) {
        // When ConditionUtil.isFastClick() returns true, this call opens nothing.
        if (ConditionUtil.isFastClick()) {
            return;
        }
        Intent it = new Intent(getActivity(), InviteActivity.class);
        it.putExtra("other_id", touserid);
        it.putExtra("other_nick", tousernick);
        it.putExtra("other_avatar", touseravatar);
        // callType 0 maps to "video_call" and any other value to "voice_call"; the shown code only
        // passes 0.
        if (callType == 0) {
            it.putExtra("callMode", "video_call");
        } else {
            it.putExtra("callMode", "voice_call");
        }
        it.putExtra("callType", callType);
        it.putExtra("invite_type", 0);
        startActivity(it);
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public void unDisposable() {
        if (compositeDisposable != null) {
            // clear disposes every tracked subscription, and nulling the field makes a second call
            // do nothing.
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read again on each resume, so a VIP change made elsewhere reaches the
        // adapter and the banner; an empty value leaves both unchanged.
        isvip = (String) SPUtils.get(Constant.isvip, "0");
        if (!TextUtils.isEmpty(isvip)) {
            if (visitorAdapter != null) {
                visitorAdapter.setIsvip(isvip);
            }
            if ("1".equals(isvip)) {
                visitor_linear.setVisibility(View.GONE);
            } else {
                visitor_linear.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // Uses dark status-bar icons and sizes top_view to the status bar height.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are disposed and the EventBus registration from onCreate is removed.
        unDisposable();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void refreshUI(RefreshUiEvent event) {

    }
}
