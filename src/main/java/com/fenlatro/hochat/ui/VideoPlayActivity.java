/*
 * Plays one video from the VideoUrl extra in a looping player and, when isedit is 1, offers a menu
 * whose two items call setVideoHome and delVideo with the VideoId extra. Playback starts in
 * initView, pauses and resumes with the activity lifecycle, and is stopped and released in
 * onDestroy. The activity also listens for network changes: on a CMWAP connection it pauses and
 * shows a prompt whose go-on button resumes. A successful delete posts "UPLOAD_VIDEO_SUCCESE" so
 * UploadVideoActivity reloads, then closes this screen.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gankers.netstatelibrary.NetworkManager;
import com.gankers.netstatelibrary.listener.NetChangeObserver;
import com.gankers.netstatelibrary.type.NetType;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.headerimg.HeaderImageSelectDialog;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, NetChangeObserver {

    private TXVodPlayer mVodPlayer;
    private TextView goOn;
    private TXCloudVideoView mView;
    private LinearLayout mobileNet;
    private String url;
    private ImageView back;
    private ImageView more;
    private int isedit;
    private String id;

    @Override
    protected void main(Bundle savedInstanceState) {
        // Makes this activity the NetworkManager listener for onConnect and onDisConnect;
        // onDestroy unregisters it.
        NetworkManager.getDefault().setListener(this);

        url = getIntent().getStringExtra("VideoUrl");

        id = getIntent().getStringExtra("VideoId");

        // Defaults to 0, so only callers that pass 1 get the more button and its menu.
        isedit = getIntent().getIntExtra("isedit", 0);

        initView();
    }

    private void initView() {
        mobileNet = findViewById(R.id.net_mobile);

        goOn = findViewById(R.id.go_on);
        goOn.setOnClickListener(this);

        back = findViewById(R.id.back);
        more = findViewById(R.id.more);

        back.setOnClickListener(this);
        more.setOnClickListener(this);

        if (isedit == 1) {
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }

        mView = findViewById(R.id.video_view);

        //创建player对象
        mVodPlayer = new TXVodPlayer(this);

        // The player is bound to the view and set to loop before startPlay is called with the
        // intent's url.
        mVodPlayer.setPlayerView(mView);
        //根据需求可设置是否循环播放
        mVodPlayer.setLoop(true);

        mVodPlayer.setRenderMode(0);
        mVodPlayer.startPlay(url);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.go_on:
                // Resumes after the mobile-network pause and hides the prompt; the null check
                // covers a click after onDestroy has released the player.
                if (mVodPlayer != null) {
                    mVodPlayer.resume();
                }
                mobileNet.setVisibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.more:
                showDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause check for null because onDestroy sets mVodPlayer to null.
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVodPlayer != null) {
            mVodPlayer.pause();
        }
    }

    private void showDialog() {
        // Both items are blue and the dialog can be cancelled by tapping outside; each callback
        // ignores the item text and sends a request for the current id.
        new HeaderImageSelectDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem(getResources().getString(R.string.show_home),
                        HeaderImageSelectDialog.SelectItemColor.Blue,
                        strItem -> setVideoHome())
                .addSelectItem(getResources().getString(R.string.delete),
                        HeaderImageSelectDialog.SelectItemColor.Blue,
                        strItem -> delVideo())
                .show();
    }

    private void setVideoHome() {
        String body = "";
        try {
            // The body is "&vid=<id>" DES-encrypted; if encryption throws, the request is still
            // sent with body as initialised.
            body = DESUtrl.encryptDES("&vid=" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().setVideoHome(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean commBean) {
                        super.onNext(commBean);
                        // Only a failure gives feedback, showing the server's message; success
                        // changes nothing on screen.
                        if (!"1".equals(commBean.getCode())) {
                            ToastUtil.show(commBean.getMsg());
                        }
                    }
                });
    }

    private void delVideo() {
        String body = "";
        try {
            body = DESUtrl.encryptDES("&vid=" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().delVideo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean commBean) {
                        super.onNext(commBean);
                        // The posted string must match the one UploadVideoActivity compares
                        // against, or its list will not reload after the delete.
                        if ("1".equals(commBean.getCode())) {
                            EventBus.getDefault().post("UPLOAD_VIDEO_SUCCESE");
                            finish();
                        } else {
                            ToastUtil.show(commBean.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the player stopped and dropped before the video view is
        // destroyed.
        NetworkManager.getDefault().unRegisterListener();
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mVodPlayer = null;
        }
        if (mView != null) {
            mView.onDestroy();
        }
    }


    /**
     * 网络连接变化时回调，移动网络下暂停播放并显示提示
     */
    @Override
    public void onConnect(NetType networkType) {
        // Only NetType.CMWAP pauses playback and shows the prompt; any other type hides it, and
        // playback is not resumed here, only by the go-on button or onResume.
        if (networkType.equals(NetType.CMWAP)) {
            mobileNet.setVisibility(View.VISIBLE);
            if (mVodPlayer != null) {
                mVodPlayer.pause();
            }
        } else {
            mobileNet.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDisConnect() {
        // A lost connection only shows a toast; playback is left as it is.
        ToastUtil.show(R.string.net_error);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}
