/*
 * Shows the current user's photo album in a three-column grid and lets the user add photos to it.
 * Pages load through requestPhoto: a first load replaces the list, and each scroll-triggered
 * load-more advances pageindex and appends. Tapping a photo opens ShowPhotoActivity, and a
 * RESULT_OK return reloads from page 1. The upload icon or the trailing tap position opens a
 * camera/album picker backed by a view-less ChooseImgFragment. Its chosen file goes to uploadPhoto
 * as a multipart request, and a successful upload also reloads from page 1.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.PhotoListAdapter;
import com.fenlatro.hochat.headerimg.HeaderImageSelectDialog;
import com.fenlatro.hochat.interfaces.CommonCallback;
import com.fenlatro.hochat.interfaces.EndLessOnScrollListener;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.ChooseImgFragment;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.GridItemDecoration;
import com.fenlatro.hochat.widget.LoadingView;
import com.fenlatro.hochat.widget.RecyclerViewClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 上传相片
 *
 */

public class UploadActivity extends BaseActivity {

    private BaseTitle title;

    private TextView upload;

    private RecyclerView recyclerView;

    /**
     * The same list object is handed to PhotoListAdapter, so changes made in requestPhoto must be
     * followed by the matching notify call.
     */
    private List<PhotoList.ResultBean.ListBean> list = new ArrayList<>();
    //当前页
    private int pageindex = 1;

    private GridLayoutManager manager;

    private EndLessOnScrollListener endLessOnScrollListener;
    private PhotoListAdapter adapter;

    private LoadingView loadingDialog;
    /**
     * The current user's id from SPUtils, sent as touserid, so the album listed is the user's own.
     */
    private String id;

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        setFragment();
        requestPhoto(true);
    }

    private Intent intent;
    /**
     * Request code for ShowPhotoActivity; onActivityResult checks the same value 1.
     */
    private int code = 1;

    private void initView() {

        // An empty stored id is still sent, giving "touserid=&pageindex=1".
        id = (String) SPUtils.get(Constant.u_id,"");

        title = findViewById(R.id.upload_title);

        title.setMoreImg(R.mipmap.upload);
        title.setMoreImgAction(view -> showDialog());

        recyclerView = findViewById(R.id.recycler);
        manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        int color = getResources().getColor(R.color.white);
        recyclerView.addItemDecoration(new GridItemDecoration(this, 5, color) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                // Every position asks for offsets on all four sides, so each cell is spaced
                // evenly.
                return new boolean[]{true, true, true, true};
            }
        });

        endLessOnScrollListener = new EndLessOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                // pageindex is advanced before the request, and requestPhoto(false) appends the
                // returned page to the end of the list.
                pageindex++;
                requestPhoto(false);
            }

            @Override
            public void setEnabled(boolean enabled) {
                recyclerView.setEnabled(enabled);
            }

            @Override
            public void isScroll(boolean isScroll) {

            }
        };
        recyclerView.addOnScrollListener(endLessOnScrollListener);

        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(this, recyclerView,new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position list.size(), one past the last loaded photo, opens the picker instead
                // of a photo. With 9 photos, a tap on position 9 shows the dialog.
                if (position == list.size()){
                    showDialog();
                }else {
                    intent = new Intent(UploadActivity.this, ShowPhotoActivity.class);
                    // ShowPhotoActivity receives the photo's id and URL; returning RESULT_OK from
                    // it triggers a full reload.
                    intent.putExtra("photoId",list.get(position).getPhotoid());
                    intent.putExtra("photoUrl",list.get(position).getPhotourl());
                    startActivityForResult(intent,code);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == 1){//更新相册列表
                // The reload restarts at page 1 and clears the list, so deletions or edits made
                // there are reflected.
                pageindex = 1;
                requestPhoto(true);
            }
        }
    }

    /**
     * 初始化拍照选择界面
     */

    private ChooseImgFragment fragment;

    /**
     * The fragment is added with a tag but no container, so it has no view of its own. It only
     * runs camera or album selection and returns the chosen file through the callback, which
     * passes it to uploadPhoto.
     */
    private void setFragment() {
        fragment = new ChooseImgFragment();
        fragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File obj) {
                uploadPhoto(obj);
            }

            @Override
            public void callback_Video(String videoPath) {

            }
        });
        getSupportFragmentManager().beginTransaction().add(fragment, "ChooseImgFragment").commit();
    }

    /**
     * 上传相册
     */

    private void uploadPhoto(File obj) {
        Map<String, RequestBody> maps = new HashMap<>();
        String r = "";
        try {
            // If encryption throws, the param part is sent with an empty string.
            r = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        maps.put("param", RequestBody.create(MediaType.parse("text/plain"), r));
        // With a null file only the param part is sent.
        if (obj != null) {
            RequestBody requestHeader = RequestBody.create(MediaType.parse("image/png"), obj);
            maps.put("photo\"; filename=\"" + obj.getName(), requestHeader);
        }

        showLoadingDialog();

        HttpUtil.getInstance().uploadPhoto(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean bean) {
                        // The loading dialog is dismissed on every outcome: success, server error
                        // code, failure and completion.
                        dismissLoadDialog();
                        if (bean.getCode().equals("1")){
                            // A successful upload restarts paging at page 1 so the new photo
                            // appears in a fresh list.
                            pageindex = 1;
                            requestPhoto(true);
                        }else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoadDialog();
                    }
                });
    }

    private void requestPhoto(boolean isFirst) {
        String result = "";
        try {
            result = DESUtrl.encryptDES("touserid=" + id + "&pageindex="+pageindex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().getPhotolist(result)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PhotoList>(){

                    @Override
                    public void onNext(PhotoList photoList) {
                        if ("1".equals(photoList.getCode())) {
                            // A first load replaces the list, so a reload after upload or return
                            // from ShowPhotoActivity does not duplicate photos.
                            if (isFirst){
                                list.clear();
                                list.addAll(photoList.getResult().getList());
                            }else {
                                list.addAll(photoList.getResult().getList());
                            }
                            // The adapter is created lazily on the first successful response;
                            // later responses reuse it.
                            if (adapter == null) {
                                adapter = new PhotoListAdapter(UploadActivity.this, list);
                                recyclerView.setAdapter(adapter);
                            }
                            // For example, with 30 photos already shown and a page of 30 returned,
                            // the list grows to 60 and items 30 through 59 are reported as
                            // inserted.
                            if (isFirst){
                                adapter.notifyDataSetChanged();
                            }else {
                                // new items start right after the previously loaded ones
                                adapter.notifyItemRangeInserted(list.size() - photoList.getResult().getList().size(), photoList.getResult().getList().size());
                            }
                        }
                    }
                });
    }

    /**
     * 选择拍照或相册
     */
    private void showDialog() {
        // Both items route through the fragment, whose chosen file arrives in the callback set in
        // setFragment.
        new HeaderImageSelectDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem(getResources().getString(R.string.take_photo), HeaderImageSelectDialog.SelectItemColor.Blue, which -> {
                    fragment.forwardCamera(false);
                })
                .addSelectItem(getResources().getString(R.string.album), HeaderImageSelectDialog.SelectItemColor.Blue, which -> {
                    fragment.forwardAlumb(false);
                })
                .show();
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused. It cannot be cancelled by the user, so it stays up
        // until the upload observer dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(this, R.style.CustomDialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // An already-visible dialog is dismissed before show is called again.
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog.show();
    }

    private void dismissLoadDialog(){
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
}
