/*
 * Shows another user's photos in a three-column grid, loaded from HttpUtil.getPhotolist with an
 * encrypted touserid and pageindex query. Fragment arguments supply the user id and the
 * isunlockphoto flag, and initView builds the grid and issues the first request. While isfirst is
 * set, a successful page replaces mlist with at most six photos. Tapping the sixth tile opens a
 * full gallery screen. Other tiles open an image pager when photos are unlocked, or an unlock
 * dialog when they are not, and that dialog is skipped for VIP users. onDestroy clears the
 * disposables and the lists and nulls the adapter, which the response handler checks before
 * touching the views.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.FriendPhotoAdapter;
import com.fenlatro.hochat.dialog.UnlockDialog;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.FriendPhotoMoreActivity;
import com.fenlatro.hochat.ui.ImgpagerActivity;
import com.fenlatro.hochat.ui.PayDiamondActivity;
import com.fenlatro.hochat.ui.PayVipActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.widget.CommonDialog;
import com.fenlatro.hochat.widget.CustomLoadMoreView;
import com.fenlatro.hochat.widget.GridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FriendPhotoFragment extends Fragment {
    private RelativeLayout lock_layout;
    private RecyclerView photo_rv;
    private TextView empty;
    private TextView unlock_tv;
    private GridLayoutManager layoutManager;
    /**
     * Next page for requestData; advanced only after a non-empty page.
     */
    private int pageindex = 1;
    private CompositeDisposable mDisposables;
    private FriendPhotoAdapter adapter;
    private CommonDialog dialog;

    private String touserid;
    private String toavatar;
    private String gender;
    private String isvip;
    private String isunlockphoto;
    private String photounlockdiamond;
    private String freeunlockcount;
    /**
     * Chooses in onNext between replacing mlist with the first six photos and appending the whole
     * page to the adapter.
     */
    private boolean isfirst = true;

    /**
     * Most recent page from the server, kept only until the next response or onDestroy.
     */
    private List<PhotoList.ResultBean.ListBean> list;
    /**
     * The adapter's backing list; it is the list the click handler indexes into and is set to null
     * in onDestroy.
     */
    private List<PhotoList.ResultBean.ListBean> mlist = new ArrayList<>();
    /**
     * Reused URL list, cleared and rebuilt on every tap before being passed to ImgpagerActivity.
     */
    private ArrayList<String> photolist = new ArrayList<>();
    private UnlockCallBack unlockCallBack;

    public static FriendPhotoFragment getInstance() {
        FriendPhotoFragment fragment = new FriendPhotoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh container is made each time the view is created; onSubscribe adds to it only
        // while it is non-null.
        mDisposables = new CompositeDisposable();
        Bundle bundle = getArguments();
        touserid = bundle.getString("touid");
        toavatar = bundle.getString("touavatar");
        // isunlockphoto is a string flag where "1" means unlocked; it decides both how the adapter
        // draws tiles and what a tap does.
        isunlockphoto = bundle.getString("isunlockphoto");
        photounlockdiamond = bundle.getString("photounlockdiamond");
        freeunlockcount = bundle.getString("freeunlockcount");
        return inflater.inflate(R.layout.fragment_friendphoto, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
    }

    /**
     * lock_layout is only assigned in initView, so this must be called after the view exists.
     */
    public void unlockohoto() {
        lock_layout.setVisibility(View.GONE);
    }

    public void setCallBack(UnlockCallBack unlockCallBack) {
        this.unlockCallBack = unlockCallBack;
    }

    /**
     * 解锁相册事件回调
     */
    public interface UnlockCallBack {
        void unlock2();
    }

    private void initView(View view) {
        empty = view.findViewById(R.id.empty);
        lock_layout = view.findViewById(R.id.photo_lock);
        photo_rv = view.findViewById(R.id.photo_rv);
        // Three columns: the six-tile preview fills two rows.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        photo_rv.setLayoutManager(layoutManager);
        // 5-pixel white gaps; every position gets offsets on the first three sides and none on the
        // fourth, because both branches of each test set the same value.
        GridItemDecoration gridItemDecoration = new GridItemDecoration(getActivity(), 5, getResources().getColor(R.color.white)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int itemPosition) {
                boolean[] isHaveOffset = new boolean[4];
                if (itemPosition <= 0) {
                    isHaveOffset[0] = true;
                } else {
                    isHaveOffset[0] = true;
                }

                if (itemPosition <= 1) {
                    isHaveOffset[1] = true;
                } else {
                    isHaveOffset[1] = true;
                }
                if (itemPosition <= 2) {
                    isHaveOffset[2] = true;
                } else {
                    isHaveOffset[2] = true;
                }

                isHaveOffset[3] = false;
                return isHaveOffset;
            }
        };
        photo_rv.addItemDecoration(gridItemDecoration);
        adapter = new FriendPhotoAdapter(R.layout.item_friend_photo, mlist, isunlockphoto);
        photo_rv.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());

        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            UmHelper.reportFriendDetailClickEvent("Photo");
            // Tile 0 opens the pager. When unlocked it sends up to five URLs: 4 photos give 4
            // URLs, and 6 photos give the first 5, because slot 5 is the gallery tile. When locked
            // it sends only the first URL.
            if (position == 0) {
                if ("1".equals(isunlockphoto)) {
                    photolist.clear();
                    if (mlist.size() < 6) {
                        for (int i = 0; i < mlist.size(); i++) {
                            photolist.add(mlist.get(i).getPhotourl());
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            photolist.add(mlist.get(i).getPhotourl());
                        }
                    }
                } else {
                    photolist.clear();
                    photolist.add(mlist.get(position).getPhotourl());
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), ImgpagerActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("photolist", photolist);
                startActivity(intent);
            } else if (position == 5) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FriendPhotoMoreActivity.class);
                intent.putExtra("touserid", touserid);
                intent.putExtra("isunlockphoto", isunlockphoto);
                startActivity(intent);
            } else {
                // Other tiles open the pager at the tapped position when unlocked; otherwise they
                // show the unlock dialog with fromtype "0".
                if ("1".equals(isunlockphoto)) {
                    photolist.clear();
                    if (mlist.size() < 6) {
                        for (int i = 0; i < mlist.size(); i++) {
                            photolist.add(mlist.get(i).getPhotourl());
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            photolist.add(mlist.get(i).getPhotourl());
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImgpagerActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("photolist", photolist);
                    startActivity(intent);
                } else {
                    showUnlockDialog("0");
                }
            }
        });
        // Requested only after the adapter is attached, since onNext writes into it.
        requestData();
    }

    private void showUnlockDialog(String fromtype) {
        UmHelper.reportFriendDetailClickEvent("Photo");
        // VIP users ("1") get no dialog at all, and the tap does nothing further.
        String isVip = (String) SPUtils.get(Constant.isvip, "");
        if (isVip.equals("1")) {
            return;
        }
        UnlockDialog dialog = new UnlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", touserid);
        bundle.putString("fromtype", fromtype);
        dialog.setArguments(bundle);
        // Uses the host activity's fragment manager, so getActivity() must be non-null here.
        dialog.show(getActivity().getSupportFragmentManager(), "UnlockDialog");

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FriendPhotoFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendPhotoFragment");
    }

    public void showVipDialog() {
        try {
            Intent intent = new Intent(getActivity(), PayVipActivity.class);
            intent.putExtra("fromuid", touserid);
            // Started from the host activity, so the result goes to the activity's
            // onActivityResult and not this fragment's. The catch swallows failures such as a
            // detached fragment.
            getActivity().startActivityForResult(intent, Constant.BackPayCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDiamondDialog() {
        try {
            Intent intent = new Intent(getActivity(), PayDiamondActivity.class);
            getActivity().startActivityForResult(intent, Constant.BackPayCode);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void requestData() {
        // If encryption throws, the request still goes out with str unchanged.
        String str = "";
        try {
            str = DESUtrl.encryptDES("touserid=" + touserid + "&pageindex=" + pageindex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getPhotolist(str).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<PhotoList>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Calls the BaseObserver behaviour first, then tracks the disposable for
                // onDestroy.
                super.onSubscribe(d);
                if (mDisposables != null) {
                    mDisposables.add(d);
                }

            }

            @Override
            public void onNext(PhotoList photolist) {
                super.onNext(photolist);
                // Skips the response once the fragment is detached or onDestroy has nulled the
                // adapter.
                if (getActivity() == null || adapter == null) {
                    return;
                }

                if (photolist.getCode().equals("1")) {
                    list = photolist.getResult().getList();
                    Log.e("List", "" + list.size());
                    // An empty page ends load-more and leaves pageindex as it is.
                    if (list.size() == 0) {
                        adapter.loadMoreEnd();
                    } else {
                        pageindex++;
                        if (isfirst) {
                            mlist.clear();
                            // A page of 10 keeps the first 6 and a page of 4 keeps all 4, matching
                            // the six-tile preview.
                            if (list.size() > 6) {
                                mlist.addAll(list.subList(0, 6));
                            } else {
                                mlist.addAll(list);
                            }

                            Log.e("finalList", "" + mlist.size());
                            // mlist was changed in place, so the whole adapter is refreshed.
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.addData(list);
                            adapter.loadMoreComplete();
                        }

                    }
                    // The empty view depends on mlist, not on this page, so an empty later page
                    // keeps earlier photos visible.
                    if (mlist.size() == 0) {
                        empty.setVisibility(View.VISIBLE);
                        photo_rv.setVisibility(View.GONE);

                    } else {
                        photo_rv.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                    }

                } else {
                    // A non-"1" code marks load-more as failed and shows the server's message.
                    adapter.loadMoreFail();
                    ToastUtil.show(photolist.getMsg());

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposables != null) {
            // clear() disposes pending requests, and nulling the field makes any later onSubscribe
            // skip adding to it.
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
        // A null adapter is the signal onNext checks to drop responses that arrive late.
        adapter = null;
    }
}
