package com.fenlatro.hochat.tim.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.tim.adapter.ChatAdapter;
import com.fenlatro.hochat.ui.VideoPlayActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.FileUtil;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.io.FileOutputStream;

/**
 * 视频消息：显示封面，点击播放；收到的视频对非 VIP 模糊显示
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    /** Builds a video element from a local file, with its first frame as the snapshot. */
    public VideoMessage(String path) {
        message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        TIMVideo video = new TIMVideo();
        video.setType("mp4");
        TIMSnapshot snapshot = new TIMSnapshot();
        snapshot.setType("jpg");
        String thumb = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            video.setDuaration(ms == null ? 0 : Long.parseLong(ms) / 1000);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                snapshot.setWidth(frame.getWidth());
                snapshot.setHeight(frame.getHeight());
                thumb = FileUtil.getCacheFilePath("vthumb_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(thumb)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
        } catch (Exception e) {
            Log.e("VideoMessage", "no snapshot for " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        elem.setVideoPath(path);
        elem.setSnapshotPath(thumb);
        elem.setVideo(video);
        elem.setSnapshot(snapshot);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, AppCompatActivity context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        TIMVideoElem elem = (TIMVideoElem) message.getElement(0);
        final String videoPath = elem.getVideoPath();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_video_msg, null);
        ImageView img = view.findViewById(R.id.video_img);
        final boolean locked = !isSelf() && !"1".equals(SPUtils.get(Constant.isvip, "0"));
        if (locked) {
            ImgLoader.displayRadiusBlur(elem.getSnapshotPath(), img, R.drawable.noimg, 20);
        } else {
            ImgLoader.displayRound(elem.getSnapshotPath(), img, R.drawable.noimg, 20);
        }
        view.setOnClickListener(v -> {
            if (locked) {
                showPayVip(context);
            } else {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("isedit", 0);
                intent.putExtra("VideoUrl", videoPath);
                intent.putExtra("VideoId", "");
                context.startActivity(intent);
            }
        });
        getBubbleView(viewHolder, true).addView(view);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String revoke = getRevokeSummary();
        if (revoke != null) return revoke;
        return MyApplication.getContext().getString(R.string.summary_video);
    }

    @Override
    public void save() {
    }
}
