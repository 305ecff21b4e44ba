/*
 * Shows a friend's private videos in a three-column grid and routes taps according to whether the
 * videos are unlocked. onCreateView reads the target user's id, nickname, avatar and unlock fields
 * from the fragment arguments, plus the stored VIP flag. onViewCreated builds the grid and adapter
 * over mlist, then calls requestData, whose encrypted request fills mlist with at most six entries
 * and switches between the grid and an empty view. Locked taps open UnlockDialog, the sixth cell
 * opens the full list, and other cells open the player with up to five videos. onDestroy disposes
 * pending requests and drops the lists and adapter, so late responses are ignored.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.FriendVideoAdapter;
import com.fenlatro.hochat.dialog.UnlockDialog;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.FriendVideoMoreActivity;
import com.fenlatro.hochat.ui.PayVipActivity;
import com.fenlatro.hochat.ui.SmallVideoActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.widget.CommonDialog;
import com.fenlatro.hochat.widget.GridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendVideoFragment extends Fragment {
    private RelativeLayout lock_layout;
    private RecyclerView video_rv;
    private TextView unlock_tv;
    private TextView empty;
    private CommonDialog dialog;

    private GridLayoutManager layoutManager;
    private FriendVideoAdapter adapter;
    private List<VideoList.ResultBean.VideolistBean> list;
    /**
     * Backing list handed to the adapter by reference, so clearing or filling it and then calling
     * notifyDataSetChanged redraws the grid.
     */
    private List<VideoList.ResultBean.VideolistBean> mlist = new ArrayList<>();
    /**
     * Page number sent with each request; it starts at 1 and grows by one after every non-empty
     * response.
     */
    private int pageindex = 1;
    /**
     * Chooses in onNext between replacing mlist with the capped first items (true) and appending
     * the page through the adapter (false).
     */
    private boolean isfirst = true;
    /**
     * Reused buffer of videos passed to the player; it is emptied on every tap before refilling.
     */
    private List<VideoList.ResultBean.VideolistBean> videoList = new ArrayList<>();

    /**
     * Unlock and VIP values are kept as strings and compared against "1".
     */
    private String touserid, tounick, touavatar, isvip, isunlockvideo, videounlockdiamond, freeunlockcount;

    private CompositeDisposable mDisposables;

    public static FriendVideoFragment getInstance() {
        return new FriendVideoFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Created before requestData runs so onSubscribe can register the request for disposal.
        mDisposables = new CompositeDisposable();
        // Arguments must be set by the caller before attaching, since getInstance supplies none
        // and args is dereferenced directly.
        Bundle args = getArguments();
        isvip = (String) SPUtils.get(Constant.isvip, "0");
        touserid = args.getString("touid");
        tounick = args.getString("tounick");
        touavatar = args.getString("touavatar");
        isunlockvideo = args.getString("isunlockvideo");
        videounlockdiamond = args.getString("videounlockdiamond");
        freeunlockcount = args.getString("freeunlockcount");

        return inflater.inflate(R.layout.fragment_friendvideo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View itemView, @Nullable Bundle savedInstanceState) {
        initView(itemView);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FriendVideoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendVideoFragment");
    }

    public void unlockVideo() {

        lock_layout.setVisibility(View.GONE);

    }

    private void initView(View itemView) {

        empty = itemView.findViewById(R.id.empty);
        lock_layout = itemView.findViewById(R.id.video_lock);
        // Tapping the lock overlay asks for an unlock with type "1", the same as tapping a locked
        // cell.
        lock_layout.setOnClickListener(v -> showUnlockChatDialog("1"));
        video_rv = itemView.findViewById(R.id.video_rv);
        // With three columns, adapter position 5 is the last cell of the second row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        video_rv.setLayoutManager(layoutManager);
        // Every position gets the same four side flags, so all cells are spaced alike with a
        // 5-unit white gap.
        video_rv.addItemDecoration(new GridItemDecoration(getActivity(), 5, getResources().getColor(R.color.white)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                return new boolean[]{true, true, true, false};
            }
        });
        adapter = new FriendVideoAdapter(R.layout.item_friend_video, mlist, isunlockvideo);
        video_rv.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, view, position) -> {

            UmHelper.reportFriendDetailClickEvent("Video");
            // Any value other than "1", including null, is treated as locked.
            if (!"1".equals(isunlockvideo)) {
                showUnlockChatDialog("1");
                return;
            } else if (position == 5) {
                // the sixth cell opens the full video list
                Intent intent = new Intent(getActivity(), FriendVideoMoreActivity.class);
                intent.putExtra("isunlockvideo", isunlockvideo);
                intent.putExtra("touserid", touserid);
                intent.putExtra("touavatar", touavatar);
                intent.putExtra("tounick", tounick);
                getActivity().startActivity(intent);
            } else {
                videoList.clear();
                // Copies at most five videos: with four items all four go to the player, and with
                // six only positions 0 to 4, leaving out the "more" cell.
                if (mlist.size() < 6) {
                    for (int i = 0; i < mlist.size(); i++) {
                        videoList.add(mlist.get(i));
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        videoList.add(mlist.get(i));
                    }
                }
                Intent intent = new Intent(getActivity(), SmallVideoActivity.class);
                intent.putExtra("list", (Serializable) videoList);
                intent.putExtra("touavatar", touavatar);
                intent.putExtra("tounick", tounick);
                // Position 5 is handled above, so this index is always below the size of
                // videoList.
                intent.putExtra("position", position);
                getActivity().startActivity(intent);
            }

        });

        requestData();
    }

    private void showUnlockChatDialog(String type) {
        UmHelper.reportFriendDetailClickEvent("Video");
        // Read fresh on each call; VIP users get no dialog. Here the default is "" rather than
        // "0", but both are non-VIP.
        String vip = (String) SPUtils.get(Constant.isvip, "");
        if (vip.equals("1")) {
            return;
        }
        UnlockDialog dialog = new UnlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", touserid);
        bundle.putString("fromtype", type);
        dialog.setArguments(bundle);
        // Shown through the host activity's fragment manager, so it does not depend on this
        // fragment's child manager.
        dialog.show(getActivity().getSupportFragmentManager(), "UnlockDialog");

    }

    /**
     * Stores the host's callback in unlockCallBack.
     */
    public void setCallBack(UnlockCallBack unlockCallBack) {
        this.unlockCallBack = unlockCallBack;
    }

    public void showVipDialog() {

        Intent intent = new Intent(getActivity(), PayVipActivity.class);
        intent.putExtra("fromuid", touserid);
        // Started from the activity, so the BackPayCode result arrives in the activity's
        // onActivityResult, not in this fragment.
        getActivity().startActivityForResult(intent, Constant.BackPayCode);

    }

    private UnlockCallBack unlockCallBack;

    public interface UnlockCallBack {
        void unlock();
    }

    private void requestData() {
        // If encryption throws, params stays empty and the request is still sent.
        String params = "";
        try {
            params = DESUtrl.encryptDES("touserid=" + touserid + "&pageindex=" + pageindex);

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getUserPrivateVideoList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VideoList>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // mDisposables is null after onDestroy, so a late subscription is not
                        // tracked.
                        if (mDisposables != null) {
                            mDisposables.add(d);
                        }
                    }

                    @Override
                    public void onNext(@NonNull VideoList videoList) {
                        super.onNext(videoList);
                        // Drops responses that arrive after the fragment is detached or destroyed,
                        // because onDestroy nulls the adapter.
                        if (getActivity() == null || adapter == null) {
                            return;
                        }
                        if ("1".equals(videoList.getCode())) {

                            list = videoList.getResult().getVideolist();
                            // An empty page tells the adapter there is nothing more to load, and
                            // pageindex is left unchanged.
                            if (list.size() == 0) {
                                adapter.loadMoreEnd();
                            } else {
                                pageindex++;
                                if (isfirst) {
                                    mlist.clear();
                                    // Caps the grid at six cells: for example, a page of ten keeps
                                    // subList(0, 6), positions 0 to 5, so position 5 can act as
                                    // the "more" entry.
                                    if (list.size() > 6)
                                        mlist.addAll(list.subList(0, 6));
                                    else
                                        mlist.addAll(list);
                                    Log.e("finalList", "" + mlist.size());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.addData(list);
                                    adapter.loadMoreComplete();
                                }

                            }

                            // Visibility follows the whole of mlist, not just this page, and the
                            // lock overlay is hidden in both branches because the server returned
                            // videos.
                            if (mlist.size() == 0) {
                                empty.setVisibility(View.VISIBLE);
                                lock_layout.setVisibility(View.GONE);
                                video_rv.setVisibility(View.GONE);
                            } else {
                                empty.setVisibility(View.GONE);
                                lock_layout.setVisibility(View.GONE);
                                video_rv.setVisibility(View.VISIBLE);
                            }


                        } else {
                            // Any code other than "1" marks the load as failed and shows the
                            // server's message.
                            adapter.loadMoreFail();
                            ToastUtil.show(videoList.getMsg());
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes the in-flight request so onNext no longer reaches the released views
        // and lists.
        if (mDisposables != null) {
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
