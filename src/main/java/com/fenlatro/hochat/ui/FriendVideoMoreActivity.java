/*
 * Shows a three-column, page-by-page grid of a user's private videos and routes each tap either to
 * an unlock prompt or to a full-screen player. The target user's id, avatar, nickname and unlock
 * flag come from the launching intent. requestData fetches one page at a time by pageindex: the
 * first page is copied into mlist, the list the adapter was built on, and later pages go through
 * adapter.addData. The adapter's load-more callback asks for the next page. Requests are tracked
 * in mDisposables, so onDestroy can drop them before the lists and adapter are cleared.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.FriendVideoMoreAdapter;
import com.fenlatro.hochat.dialog.UnlockDialog;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.widget.CustomLoadMoreView;
import com.fenlatro.hochat.widget.GridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendVideoMoreActivity extends BaseActivity {

    private LinearLayout back;
    private RecyclerView rv;
    /**
     * "1" lets taps open the player; any other value, including null, shows the unlock dialog.
     */
    private String isunlockvideo;
    /**
     * Holds the most recent page exactly as returned by the server.
     */
    private List<VideoList.ResultBean.VideolistBean> list;
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private FriendVideoMoreAdapter adapter;
    private List<VideoList.ResultBean.VideolistBean> mlist = new ArrayList<>();
    /**
     * Next page to request. It advances only after a non-empty page, so a failed response retries
     * the same index.
     */
    private int pageindex = 1;
    /**
     * True until the first non-empty page arrives; that page replaces mlist instead of being
     * appended.
     */
    private boolean isfirst = true;
    private String touserid;
    private String touavatar;
    private String tounick;

    @Override
    protected void main(Bundle savedInstanceState) {
        isunlockvideo = getIntent().getStringExtra("isunlockvideo");
        touserid = getIntent().getStringExtra("touserid");
        touavatar = getIntent().getStringExtra("touavatar");
        tounick = getIntent().getStringExtra("tounick");
        initView();
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_video_more;
    }

    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        // The override ignores dataSize and returns the same side flags for every grid.
        rv.addItemDecoration(new GridItemDecoration(this, 10, getResources().getColor(R.color.friend_photo_more)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int dataSize) {
                return new boolean[]{true, true, true, false};
            }
        });
        adapter = new FriendVideoMoreAdapter(R.layout.item_friend_video, mlist, isunlockvideo);
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(false);
        rv.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            UmHelper.reportFriendDetailClickEvent("Video");
            if (!"1".equals(isunlockvideo)) {
                showUnlockDialog(touserid, "1");
            } else {
                Intent intent = new Intent(FriendVideoMoreActivity.this, SmallVideoActivity.class);
                // Passes the whole list and the tapped position so the player can start at that
                // item; the cast holds because mlist is an ArrayList, which is Serializable.
                intent.putExtra("list", (Serializable) mlist);
                intent.putExtra("touavatar",touavatar);
                intent.putExtra("tounick",tounick);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        // Each load-more trigger fetches the page at the current pageindex.
        adapter.setOnLoadMoreListener(() -> {
            requestData();
        }, rv);
        requestData();
    }

    private void requestData() {
        String baseurl = "";
        try {
            baseurl = DESUtrl.encryptDES("touserid=" + touserid + "&pageindex=" + pageindex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getUserPrivateVideoList(baseurl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VideoList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // mDisposables is null after onDestroy, so a subscription that arrives
                        // later is not recorded.
                        if (mDisposables != null) {
                            mDisposables.add(d);
                        }
                    }

                    @Override
                    public void onNext(VideoList s) {
                        super.onNext(s);
                        // adapter is null after onDestroy, so a response arriving then is dropped.
                        if (adapter != null) {
                            if ("1".equals(s.getCode())) {
                                list = s.getResult().getVideolist();
                                // Example: page 1 returns 20 videos, pageindex becomes 2 and mlist
                                // is replaced. Page 2 returns none, so loadMoreEnd stops further
                                // loading and pageindex stays 2.
                                if (list.size() == 0) {
                                    adapter.loadMoreEnd();
                                } else {
                                    pageindex++;
                                    if (isfirst) {
                                        mlist.clear();
                                        mlist.addAll(list);
                                        adapter.notifyDataSetChanged();
                                        isfirst = false;
                                    } else {
                                        // Later pages are appended by the adapter, and
                                        // loadMoreComplete ends the loading state so the next
                                        // scroll can trigger another page.
                                        adapter.addData(list);
                                        adapter.loadMoreComplete();
                                    }
                                }
                            } else {
                                // Any code other than "1" marks the load as failed and shows the
                                // server message.
                                adapter.loadMoreFail();
                                ToastUtil.show(s.getMsg());
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in onResume and onPause, so the analytics agent sees
        // matching calls for this screen.
        MobclickAgent.onPageStart("FriendVideoMoreActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendVideoMoreActivity");
    }

    private void showUnlockDialog(String uid, String fromtype) {
        // VIP users ("1") never see the unlock dialog; a missing flag defaults to "", so the
        // dialog is shown.
        String vip = (String) SPUtils.get(Constant.isvip, "");
        if (vip.equals("1")) {
            return;
        }
        UnlockDialog unlockDialog = new UnlockDialog();
        Bundle args = new Bundle();
        args.putString("fromuid", uid);
        args.putString("fromtype", fromtype);
        // Besides the uid and fromtype "1", this dialog also gets show_type "video", which the
        // friend profile screen's unlock method does not set.
        args.putString("show_type", "video");
        unlockDialog.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        unlockDialog.show(fragmentManager, "UnlockDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposables != null) {
            // Clearing disposes any page request still in flight; the field is then nulled so late
            // callbacks skip it.
            mDisposables.clear();
            mDisposables = null;
        }
        if (list != null) {
            list.clear();
            list = null;
        }
        if (mlist != null) {
            mlist.clear();
            mlist = null;
        }
        adapter = null;
    }
}
