/*
 * Prepares a video list item that owns its own TXVodPlayer drawing into the item's video view. The
 * player is muted, looping and not auto-playing, so playback starts only when other code starts
 * mVodPlayer. Two listener callbacks drive the play icon and first-frame image: begin and end
 * events toggle them, and each network status report resets them from the player's isPlaying
 * state.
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

public class DyanmicVideoViewHolder_V extends BaseViewHolder {

    public TXCloudVideoView mView;

    public ImageView mPlayImg;

    public TXVodPlayer mVodPlayer;

    public ImageView mVideo_first_fps_img;

    public DyanmicVideoViewHolder_V(View itemView) {
        super(itemView);
        mPlayImg = itemView.findViewById(R.id.video_play_img);
        mView = itemView.findViewById(R.id.video_view);
        mVideo_first_fps_img = itemView.findViewById(R.id.video_first_fps_img);

        mVodPlayer = new TXVodPlayer(itemView.getContext());
        mVodPlayer.setPlayerView(mView);
        // Render mode 0 is the one player setting that differs from DyanmicVideoViewHolder_H,
        // which passes 1.
        mVodPlayer.setRenderMode(0);// 如果视频尺寸与屏幕尺寸不符合，可以选择适应还是填充
        mVodPlayer.setRenderRotation(0);
        TXVodPlayConfig mTXPlayConfig = new TXVodPlayConfig();
        // Cached media goes in a txcache folder on external storage, capped at 10 items by the
        // next call.
        mTXPlayConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        mTXPlayConfig.setMaxCacheItems(10);
        mVodPlayer.setConfig(mTXPlayConfig);
        mVodPlayer.setMute(true);//设置静音
        mVodPlayer.setAutoPlay(false);
        mVodPlayer.setLoop(true);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // Only the two codes the log tags name as play begin and play end change the
                // overlay; other events are ignored here.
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
                // Each status report recomputes the overlay from isPlaying, so the overlay follows
                // the player's current state and not only the begin and end events.
                if (player.isPlaying()) {
                    mPlayImg.setVisibility(View.GONE);
                    mVideo_first_fps_img.setVisibility(View.GONE);
                    Log.e("onPlayEvent", "onNetStatus  isPlaying");
                } else {
                    mPlayImg.setVisibility(View.VISIBLE);
                    mVideo_first_fps_img.setVisibility(View.VISIBLE);
                    Log.e("onPlayEvent", "onNetStatus  ! isPlaying");
                }
            }
        });
    }
}
