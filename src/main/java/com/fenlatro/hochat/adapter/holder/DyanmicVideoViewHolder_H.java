/*
 * Prepares a video list item that owns its own TXVodPlayer drawing into the item's video view. The
 * player is muted, looping and not auto-playing, so playback starts only when other code starts
 * mPlayVodPlayer. The listener then hides the play icon and first-frame image when playback begins
 * and shows them again when it ends.
 */
package com.fenlatro.hochat.adapter.holder;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fenlatro.hochat.R;

public class DyanmicVideoViewHolder_H extends BaseViewHolder {

    public TXCloudVideoView mView;
    public ImageView mPlayImg;
    public ImageView mVideo_first_fps_img;
    public TXVodPlayer mVodPlayer;

    public DyanmicVideoViewHolder_H(View itemView) {
        super(itemView);
        mPlayImg = itemView.findViewById(R.id.video_play_img);
        mView = itemView.findViewById(R.id.video_view);
        mVideo_first_fps_img = itemView.findViewById(R.id.video_first_fps_img);

        // Each holder instance builds its own player from the item's context, so there is one
        // player per holder object, reused whenever the holder is rebound.
        mVodPlayer = new TXVodPlayer(itemView.getContext());
        mVodPlayer.setPlayerView(mView);
        mVodPlayer.setRenderMode(1);// 如果视频尺寸与屏幕尺寸不符合，可以选择适应还是填充
        mVodPlayer.setRenderRotation(0);
        TXVodPlayConfig mTXPlayConfig = new TXVodPlayConfig();
        // Cached media goes in a txcache folder on external storage, and the next call caps the
        // cache at 10 items.
        mTXPlayConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        mTXPlayConfig.setMaxCacheItems(10);
        mVodPlayer.setConfig(mTXPlayConfig);
        mVodPlayer.setMute(true);//设置静音
        mVodPlayer.setAutoPlay(false);
        mVodPlayer.setLoop(true);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // Only the two codes that the log tags name as play begin and play end change the
                // overlay; every other event leaves it as it is.
                switch (event) {
                    case 2004:
                        mPlayImg.setVisibility(View.GONE);
                        mVideo_first_fps_img.setVisibility(View.GONE);
                        Log.e("onPlayEvent", "PLAY_EVT_PLAY_BEGIN");
                        break;
                    case 2006:
                        mPlayImg.setVisibility(View.VISIBLE);
                        mVideo_first_fps_img.setVisibility(View.VISIBLE);
                        Log.e("onPlayEvent", "PLAY_EVT_PLAY_END");
                        break;
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {
            }
        });
    }
}
