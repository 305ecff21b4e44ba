/*
 * Lets the user caption a recorded video and upload it together with a thumbnail. The video path
 * arrives as an intent extra. onResume grabs a frame from that file, shows it in the preview and
 * saves it to a file. postData then sends the encrypted caption, the video and that saved frame as
 * one multipart request. A tap on the preview hands the file to any activity that can view mp4,
 * and a successful upload posts an EventBus string and closes the screen.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.FileSizeUtil;
import com.fenlatro.hochat.util.FileUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.LoadingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class PostVideoActivity extends BaseActivity implements View.OnClickListener{
    private BaseTitle mHeaderTitle;
    private EditText videoContent;
    private RelativeLayout playLayout;
    private ImageView mAuth_video;
    /**
     * Set in onResume; postData returns early while it is still null, so an upload needs a saved
     * frame.
     */
    private File mFile; //视频第一帧
    private Bitmap bitmap;
    private String content;
    /**
     * Path of the video to post, read from the "girlsvideo" extra; when null or empty, both
     * preview playback and frame extraction are skipped.
     */
    private String path;
    private File mVideofile;       //录制的视频
    protected List<GridView> mGiftViews;
    private LoadingView loadingDialog;
    private Intent intent;
    private String videoType;
    private TextView send;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_video;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        intent = getIntent();
        path = intent.getStringExtra("girlsvideo");
        mGiftViews = new ArrayList<>();
        initView();
    }

    private void initView() {
        playLayout = findViewById(R.id.play_layout);
        mAuth_video = findViewById(R.id.auth_video);
        videoContent = findViewById(R.id.video_content);
        send = findViewById(R.id.postvideo_send);
        send.setOnClickListener(this);
        playLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.postvideo_send:
                // Trimmed, so a caption of only spaces counts as empty and shows the complete-info
                // toast instead of uploading.
                content = videoContent.getText().toString().trim();
                if (content.equals("") || content==null){
                    ToastUtil.show(getResources().getString(R.string.complete_info));
                }else {
                    postData();
                }
                break;
            case R.id.play_layout:
                if (path != null && !path.equals("")) {
                    Uri uri = Uri.parse("file://" + this.path);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "video/mp4");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }


    /**
     * 发布 标题，内容
     */
    private void postData() {
        // Rejects the upload when the size FileSizeUtil reports for unit argument 3 exceeds 20,
        // before any dialog or request is created.
        if (FileSizeUtil.getFileOrFilesSize(path, 3)>20){
            ToastUtil.show(R.string.file_big_tips);
            return;
        }
        File file = new File(path);
        // Returns silently when no frame file exists yet, for example when onResume had no path to
        // read.
        if (mFile == null) return;
        showLoadingDialog();

        String param = null;
        try {
            // The caption is sent as "title=<text>" encrypted with DESUtrl; if encryption throws,
            // param stays null.
            param = DESUtrl.encryptDES("title="+content);
        } catch (Exception e) {
            e .printStackTrace();
        }
        Map<String, RequestBody> files = new HashMap<>();
        RequestBody parama = RequestBody.create(MediaType.parse("text/param"), param);
        RequestBody video = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody img = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
        files.put("param", parama);
        // Each map key embeds a quote and a filename after the part name, so when the key is
        // written into a quoted form-data name the part also carries a filename. The video gets
        // the current millis plus ".mp4", and the image keeps its saved name.
        files.put("video\"; filename=\""+System.currentTimeMillis()+".mp4", video);
        files.put("img\"; filename=\""+mFile.getName(), img);
        HttpUtil.getInstance().uploadVideo(files)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean commBean) {
                        if (loadingDialog!=null) {
                            loadingDialog.dismiss();
                        }

                        // Code "1" is the only success value; any other code shows the server
                        // message and leaves the screen open so the user can retry.
                        if (commBean.getCode().equals("1")){
                            EventBus.getDefault().post("UPLOAD_VIDEO_SUCCESE");
                            PostVideoActivity.this.finish();    //关闭掉
                        }else {
                            ToastUtil.show(commBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog!=null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show(R.string.upload_error);
                    }
                });
    }




    /**
     * Keeps one dialog per activity, and neither back nor outside touches can cancel it, so the
     * user waits for the upload result.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(this, R.style.CustomDialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        // Dismissing and then showing lets a repeated call reuse the same dialog instead of
        // stacking another.
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen extracts a frame again and saves it
        // under a new millisecond-based name, replacing bitmap and mFile.
        if (path != null && !path.equals("")) {
            mVideofile = new File(path);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mVideofile.getPath());
                bitmap = mmr.getFrameAtTime();
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mAuth_video.setImageBitmap(bitmap);
            String name = String.valueOf(System.currentTimeMillis());
            mFile = FileUtils.saveBitmap(bitmap, name);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before dropping the reference keeps a still-showing dialog window from
        // outliving the activity.
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Only the bitmap from the latest resume is still referenced, so that is the one recycled
        // here.
        if (bitmap!=null){
            bitmap.recycle();
            bitmap = null;
        }
        if (mGiftViews!=null){
            mGiftViews.clear();
        }

        if (loadingDialog != null) loadingDialog.dismiss();

    }

    /**
     * Formats a byte count using integer division, which drops fractions. For example, 1,572,864
     * gives 1572864/1048576 = 1, so "1MB"; 2,048 gives "2KB"; 500 gives "500B". A null argument
     * fails when unboxed in the first comparison.
     */
    public String ShowLongFileSzie(Long longFileSize){
        String fileSizeString="0KB";
        if(longFileSize>=1024*1024){
            fileSizeString=longFileSize/(1024*1024)+"MB";
        }else if(longFileSize<1024*1024&&longFileSize>=1024){
            fileSizeString=longFileSize/1024+"KB";
        }else if(longFileSize<1024){

            fileSizeString=longFileSize+"B";
        }
        return fileSizeString;
    }

    private void showProgress() { }
}
