/*
 * Feeds a ListView of auto-reply entries, showing each one as a swipeable text row or a voice row
 * that plays its content through a MediaPlayer. getView picks one of two layouts from the entry's
 * content type and keeps a ViewHolder on each row for reuse. Tapping delete removes the row at
 * once and asks the server to delete the entry; if the request fails, the entry is put back. All
 * voice rows share one MediaPlayer field, so starting a clip releases the one started before it.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.AutoMsg;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.SwipeListLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ReplyMsgAdapter extends BaseAdapter {
    /**
     * These values are returned as view types and must stay within 0 to getViewTypeCount() - 1.
     */
    private int REPLY_TEXT = 0;
    private int REPLY_VOICE = 1;

    private ArrayList<AutoMsg.ResultBean.AutoreplyBean> list;
    private Context context;
    private MediaPlayer mp;

    public ReplyMsgAdapter(ArrayList<AutoMsg.ResultBean.AutoreplyBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only "0" selects the text layout; every other content type is shown as voice.
        if (list.get(position).getContenttype().equals("0"))
            return REPLY_TEXT;
        else
            return REPLY_VOICE;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types the ListView only passes in a convertView inflated for the same
        // type, so the holder taken from its tag matches the layout.
        return 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == REPLY_TEXT) {
                convertView = View.inflate(context, R.layout.reply_text, null);
            } else {
                convertView = View.inflate(context, R.layout.reply_voice, null);
            }
            // Every id is looked up in both layouts; text rows use only content, and voice rows
            // use only voiceIv.
            holder.sll_main = convertView.findViewById(R.id.sll_main);
            holder.content = convertView.findViewById(R.id.reply_content);
            holder.state = convertView.findViewById(R.id.reply_state);
            holder.delete = convertView.findViewById(R.id.tv_delete);
            holder.voiceIv = convertView.findViewById(R.id.reply_voice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.state.setText(list.get(position).getState());

        ViewHolder finalHolder = holder;
        // The server call runs before list.remove because it reads the entry at position and keeps
        // it so it can be restored on failure.
        holder.delete.setOnClickListener(view -> {
            deletReplyFromService(position);
            finalHolder.sll_main.setStatus(SwipeListLayout.Status.Close, true);
            list.remove(position);
            notifyDataSetChanged();
        });
        if (type == REPLY_TEXT) {
            holder.content.setText(list.get(position).getContent());
        } else {
            //语音开始播放
            holder.voiceIv.setOnClickListener(new View.OnClickListener() {
                AnimationDrawable voiceAnimation;

                @Override
                public void onClick(View v) {
                    try {
                        // The animated drawable is set again on each tap and started before the
                        // clip loads.
                        finalHolder.voiceIv.setImageResource(R.drawable.voice_from_reply);
                        voiceAnimation = (AnimationDrawable) finalHolder.voiceIv.getDrawable();
                        voiceAnimation.start();
                        // Releasing the shared player stops any clip that another row started.
                        if (mp != null) {
                            mp.release();
                        }
                        mp = new MediaPlayer();
                        // For voice rows the content holds the clip source; prepare() blocks until
                        // the source is ready, and only then does playback start.
                        mp.setDataSource(list.get(position).getContent());
                        mp.prepare();
                        mp.start();

                    } catch (IOException e) {
                        // On a load failure the player is dropped and the icon goes back to its
                        // idle image, and the click returns before any completion listener is
                        // attached.
                        e.printStackTrace();
                        mp.release();
                        mp = null;
                        voiceAnimation.stop();
                        finalHolder.voiceIv.setImageResource(R.mipmap.reply_voice_playing);
                        return;
                    }
                    // When the clip ends, the animation stops, the idle icon returns and that
                    // player is released.
                    mp.setOnCompletionListener(mPlayer -> {
                        voiceAnimation.stop();
                        finalHolder.voiceIv.setImageResource(R.mipmap.reply_voice_playing);
                        mPlayer.stop();
                        mPlayer.release();
                    });
                }
            });
        }


        return convertView;
    }

    private void deletReplyFromService(int position) {
        AutoMsg.ResultBean.AutoreplyBean item = list.get(position);
        // If encryption throws, the stack trace is printed and the request goes out with info
        // still null.
        String info = null;
        try {
            // The request carries the message id as "msgid=<id>", encrypted by DESUtrl.
            info = DESUtrl.encryptDES("msgid=" + list.get(position).getMsgid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can change the list and refresh the adapter.
        HttpUtil.getInstance().delAutoMsg(info).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommBean commBean) {
                        // The server message is shown only for code "0", while "success" is posted
                        // on EventBus after every response.
                        if (commBean.getCode().equals("0"))
                            ToastUtil.show(commBean.getMsg());
                        EventBus.getDefault().post("success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the entry goes back in unless it is already present, at an
                        // index capped at the list size; with three entries, deleting position 2
                        // leaves two, and the entry returns at index 2, the end.
                        if (!list.contains(item)) {
                            list.add(Math.min(position, list.size()), item);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Holds a row's views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        SwipeListLayout sll_main;
        TextView content;
        TextView state;
        TextView delete;
        ImageView voiceIv;
    }
}
