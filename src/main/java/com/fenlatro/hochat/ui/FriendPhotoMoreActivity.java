/*
 * Shows another user's photos in a three-column grid, loaded page by page for the touserid and
 * isunlockphoto passed in the starting intent. The first non-empty page replaces the adapter's
 * list, and later pages are appended through load-more. Tapping a photo opens a pager over all
 * loaded photo URLs when isunlockphoto is "1"; otherwise it shows an unlock dialog. onDestroy
 * clears the subscriptions and nulls the adapter and lists, and the response handler checks for
 * those nulls.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.FriendPhotoMoreAdapter;
import com.fenlatro.hochat.dialog.UnlockDialog;
import com.fenlatro.hochat.model.PhotoList;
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

import java.util.ArrayList;
import java.util.List;

public class FriendPhotoMoreActivity extends BaseActivity {

    private RecyclerView rv;
    private LinearLayout back;
    private FriendPhotoMoreAdapter adapter;
    private String touserid;
    /**
     * Only the exact string "1" counts as unlocked; any other value, including null, leads to the
     * unlock dialog.
     */
    private String isunlockphoto;
    private List<PhotoList.ResultBean.ListBean> list;
    /**
     * Holds each photo-list subscription; onDestroy clears it and sets it to null.
     */
    private CompositeDisposable mDisposables=new CompositeDisposable();
    private int pageindex=1;
    /**
     * The list given to the adapter at construction. Replacing its contents and calling
     * notifyDataSetChanged refreshes the grid without swapping the adapter's data.
     */
    private List<PhotoList.ResultBean.ListBean> mlist=new ArrayList<>();
    /**
     * True until the first non-empty page arrives, which replaces mlist instead of appending.
     */
    private boolean isfirst=true;
    /**
     * Rebuilt on every tap from mlist, so the pager always gets every photo loaded so far.
     */
    private ArrayList<String> photolist=new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_firend_photo_more;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        touserid = getIntent().getStringExtra("touserid");
        isunlockphoto = getIntent().getStringExtra("isunlockphoto");
        initView();
        requestData();
    }

    private void initView() {
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv=findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(this,3));
        rv.addItemDecoration(new GridItemDecoration(this,10,getResources()
                .getColor(R.color.friend_photo_more)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int itemPosition) {
                // Offsets on three sides of each item, with the fourth side left without one.
                boolean[] booleans = {true, true, true, false};
                return booleans;
            }
        });

        adapter = new FriendPhotoMoreAdapter(R.layout.friend_photo_more_item, mlist,isunlockphoto);
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(false);
        rv.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(()->{
            requestData();
        },rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UmHelper.reportFriendDetailClickEvent("Photo");
                if ("1".equals(isunlockphoto)){
                    photolist.clear();
                    for (int i=0;i<mlist.size();i++){
                        photolist.add(mlist.get(i).getPhotourl());
                    }
                    Intent intent = new Intent();
                    intent.setClass(FriendPhotoMoreActivity.this, ImgpagerActivity.class);
                    // The tapped position is passed as the index into photolist, which is in mlist
                    // order.
                    intent.putExtra("position",position);
                    intent.putStringArrayListExtra("photolist",photolist);
                    startActivity(intent);
                }else {
                    showUnlockDialog(touserid,"0");
                }
            }
        });
    }
    public void requestData(){
        String content = "";

        try {
            StringBuilder sb=new StringBuilder();
            // For example, touserid "88" at page 2 builds "touserid=88&pageindex=2" before
            // encryption.
            sb.append("touserid=").append(touserid).append("&").append("pageindex=")
                    .append(pageindex);
            content = DESUtrl.encryptDES(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getPhotolist(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PhotoList>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The null check covers a subscription that starts after onDestroy has set
                        // mDisposables to null.
                        if (mDisposables!=null){
                            mDisposables.add(d);
                        }
                    }

                    @Override
                    public void onNext(PhotoList photoList) {
                        super.onNext(photoList);
                        // The adapter is null after onDestroy, so a reply that arrives late is
                        // ignored.
                        if (adapter!=null) {
                            if (photoList.getCode().equals("1")) {
                                    list = photoList.getResult().getList();
                                    // An empty page ends load-more. A non-empty page advances
                                    // pageindex, so the next request asks for the following page.
                                    if (list.size() == 0) {
                                        adapter.loadMoreEnd();
                                    } else {
                                        pageindex++;
                                        if (isfirst){
                                            mlist.clear();
                                            mlist.addAll(list);
                                            adapter.notifyDataSetChanged();
                                            isfirst=false;
                                        }else {
                                            adapter.addData(list);
                                            adapter.loadMoreComplete();
                                        }
                                    }
                            } else {
                                // A non-"1" code marks load-more as failed and shows the server
                                // message; pageindex is not advanced, so a retry asks for the same
                                // page.
                                adapter.loadMoreFail();
                                ToastUtil.show(photoList.getMsg());
                            }
                        }
                    }
                });
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FriendPhotoMoreActivity");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendPhotoMoreActivity");
    }

    private void showUnlockDialog(String fromuid,String fromtype) {
        // VIP users, marked by the stored string "1", get no dialog. The stored value defaults to
        // "" when unset.
        if (((String) SPUtils.get(Constant.isvip, "")).equals("1")){
            return;
        }

        UnlockDialog unlockDialog = new UnlockDialog();
        Bundle mBundle = new Bundle();
        mBundle.putString("fromuid", fromuid);
        mBundle.putString("fromtype", fromtype);
        // fromtype "0" and show_type "photo" go to the dialog through its arguments Bundle.
        mBundle.putString("show_type", "photo");
        unlockDialog.setArguments(mBundle);
        unlockDialog.show(getSupportFragmentManager(), "UnlockDialog");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposables!=null){
            // clear() disposes the pending requests; nulling the field makes any late onSubscribe
            // skip the add.
            mDisposables.clear();
            mDisposables=null;
        }
        if (list!=null){
            list.clear();
            list=null;
        }

        // mlist is the adapter's own list, so emptying it also empties the adapter's data before
        // the adapter reference is dropped.
        if (mlist!=null){
            mlist.clear();
            mlist=null;
        }
        if (adapter!=null){
            adapter=null;
        }

    }
}
