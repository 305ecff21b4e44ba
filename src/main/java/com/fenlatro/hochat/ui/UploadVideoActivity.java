/*
 * Shows the video list returned by getMyVideoList in a two-column grid that pages in as the user
 * scrolls, and lets the user pick a local video to post. main builds the grid and loads page 1.
 * Scrolling near the end raises pageindex and appends the next page, while the
 * "UPLOAD_VIDEO_SUCCESE" event resets pageindex to 1 and replaces the list. The upload icon and
 * the item one past the last video both open the system video picker through requestPermissions,
 * and onActivityResult turns the picked Uri into a path for PostVideoActivity. Tapping a video
 * opens VideoPlayActivity in edit mode.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VideoListAdapter;
import com.fenlatro.hochat.interfaces.EndLessOnScrollListener;
import com.fenlatro.hochat.model.VideoListBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.GridItemDecoration;
import com.fenlatro.hochat.widget.RecyclerViewClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class UploadVideoActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult for the picker and checked again in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int VIDEO = 3;

    private BaseTitle title;
    private RecyclerView recyclerView;
    private GridLayoutManager manager;
    private VideoListAdapter adapter;
    private EndLessOnScrollListener endLessOnScrollListener;

    /**
     * 1-based page number sent to the server; raised just before each load-more request and set
     * back to 1 when the upload event arrives.
     */
    private int pageindex = 1;

    /**
     * Shared by reference with the adapter, so every change here must be followed by a notify call
     * on adapter; onDestroy sets it to null.
     */
    private List<VideoListBean.ResultBean.VideolistBean> list = new ArrayList<>();

    @Override
    protected void main(Bundle savedInstanceState) {
        // initView has to run before the first request, because the response callback fills list
        // and notifies the adapter created there.
        initView();

        requestVideo(true);
    }

    private void initView() {
        title = findViewById(R.id.video_title);
        title.setMoreImg(R.mipmap.upload);
        // The title's extra image acts as the upload button and goes through the same permission
        // check as the trailing grid item.
        title.setMoreImgAction(view -> requestPermissions());

        recyclerView = findViewById(R.id.recycler);

        manager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(manager);

        int spacing = getResources().getColor(R.color.white);

        // Returning true for all four sides asks the decoration to offset every side of every
        // item, using the 5 and the colour value passed above.
        recyclerView.addItemDecoration(new GridItemDecoration(this, 5, spacing) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int pos) {
                return new boolean[]{true, true, true, true};
            }
        });

        adapter = new VideoListAdapter(this, list);

        recyclerView.setAdapter(adapter);

        endLessOnScrollListener = new EndLessOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPageSize) {
                // The page is raised before the call so requestVideo sends the next page number;
                // false makes the response append rather than replace.
                pageindex++;
                requestVideo(false);
            }

            @Override
            public void setEnabled(boolean b) {
                recyclerView.setEnabled(b);
            }

            @Override
            public void isScroll(boolean isScroll) {

            }
        };

        recyclerView.addOnScrollListener(endLessOnScrollListener);

        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(this, recyclerView,
                new RecyclerViewClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions 0 to list.size() - 1 map to videos; a position equal to
                        // list.size() is treated as the add tile and opens the picker instead of
                        // indexing into list.
                        if (position == list.size()) {
                            requestPermissions();
                        } else {
                            Intent intent = new Intent(UploadVideoActivity.this, VideoPlayActivity.class);
                            // isedit 1 makes VideoPlayActivity show its more button, and VideoId
                            // is the id that screen's home and delete requests send.
                            intent.putExtra("isedit", 1);
                            intent.putExtra("VideoUrl", list.get(position).getVideourl());
                            intent.putExtra("VideoId", list.get(position).getVid());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    @Override
    public void requestPermissions() {
        // From API 23 read access to storage is a runtime permission; when it is already granted,
        // or on older versions, the picker opens straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            //检测读取内存卡权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // mRxPermissions comes from BaseActivity; a true result opens the picker and a
                // false one only shows the missing-permission toast.
                mRxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("video/*"); // 选择视频 （mp4 3gp 是android支持的视频格式）
                                startActivityForResult(intent, VIDEO);
                            } else {
                                ToastUtil.show(R.string.lack_permissions_tip);
                            }
                        });
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("video/*"); // 选择视频 （mp4 3gp 是android支持的视频格式）
                startActivityForResult(intent, VIDEO);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("video/*"); // 选择视频 （mp4 3gp 是android支持的视频格式）
            startActivityForResult(intent, VIDEO);
        }
    }

    /**
     * Posted by VideoPlayActivity after a delete succeeds; any other string is ignored, and a
     * match reloads from page 1 with the list replaced.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if (msg.equals("UPLOAD_VIDEO_SUCCESE")) {
            pageindex = 1;
            requestVideo(true);
        }
    }

    /**
     * Sends "&pageindex=N" DES-encrypted through DESUtrl, runs the call on the io scheduler and
     * handles the result on the main thread. If encryption throws, the stack trace is printed and
     * the request still goes out with body as initialised.
     */
    private void requestVideo(boolean isRefresh) {
        String body = "";
        try {
            body = DESUtrl.encryptDES("&pageindex=" + pageindex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getMyVideoList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VideoListBean>() {
                    @Override
                    public void onNext(VideoListBean videoListBean) {
                        super.onNext(videoListBean);
                        // list is null after onDestroy, so a response arriving once the screen is
                        // gone is dropped; only code "1" changes the list.
                        if (list != null && "1".equals(videoListBean.getCode())) {
                            if (isRefresh) {
                                list.clear();
                                list.addAll(videoListBean.getResult().getVideolist());
                            } else {
                                list.addAll(videoListBean.getResult().getVideolist());
                            }
                            if (isRefresh) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // The insert range starts at the old size: with 10 items and a
                                // page of 6, list.size() becomes 16 and the range is 10 to 15,
                                // count 6.
                                adapter.notifyItemRangeInserted(
                                        list.size() - videoListBean.getResult().getVideolist().size(),
                                        videoListBean.getResult().getVideolist().size());
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the VIDEO picker is handled; a cancelled pick does
        // nothing.
        if (requestCode == VIDEO && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            // A Uri with an authority is resolved through the ContentResolver to the file path in
            // the DATA column; without one, the Uri's own path is passed on as the file path.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                //查询选择视频
                Cursor cursor = getApplicationContext().getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Video.Media.DATA},
                        null,
                        null,
                        null);
                // query can return null when the provider cannot be reached, which is reported as
                // a missing video.
                if (null == cursor) {
                    ToastUtil.show("Video not found");
                    return;
                }
                // An empty cursor or one without the DATA column is closed before returning, so
                // the toast is the only result.
                if (!cursor.moveToFirst()
                        || cursor.getColumnIndex(MediaStore.Video.Media.DATA) < 0) {
                    cursor.close();
                    ToastUtil.show("Video not found");
                    return;
                }
                String path = cursor.getString(
                        cursor.getColumnIndex(
                                MediaStore.Video.Media.DATA));
                cursor.close();
                Intent videoIntent = new Intent(UploadVideoActivity.this, PostVideoActivity.class);
                // PostVideoActivity receives the path under the "girlsvideo" key in both branches.
                videoIntent.putExtra("girlsvideo", path);
                startActivity(videoIntent);
            } else {
                Intent videoIntent = new Intent(UploadVideoActivity.this, PostVideoActivity.class);
                videoIntent.putExtra("girlsvideo", uri.getPath());
                startActivity(videoIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling list makes the guard in requestVideo's onNext drop any late response.
        if (list != null) list = null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_video;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}
