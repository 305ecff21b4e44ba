/*
 * Lists auto-greeting messages, each either text or a voice clip depending on its content type,
 * with a swipe-to-reveal delete button. Deleting removes the row at once and sends an encrypted
 * delete request in the background; if the request fails, the item is put back near its old
 * position. Tapping a voice row plays its content through a MediaPlayer while an animation runs.
 * One player field is shared by all rows, so starting a new clip releases the one before it.
 * Server replies are posted as "success" on the default EventBus.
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

public class HelloMsgAdapter extends BaseAdapter {

    private ArrayList<AutoMsg.ResultBean.AutohelloBean> list;
    private Context context;
    /**
     * The view type values must stay in the range 0 to getViewTypeCount() - 1 for ListView row
     * recycling to work.
     */
    private int REPLY_TEXT = 0;
    private int REPLY_VOICE = 1;

    /**
     * Shared by every voice row and replaced on each tap.
     */
    private MediaPlayer mp;

    public HelloMsgAdapter(ArrayList<AutoMsg.ResultBean.AutohelloBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only "0" means text; every other value is treated as voice. A null content type throws
        // here.
        if (list.get(position).getContenttype().equals("0")) {
            return REPLY_TEXT;
        } else {
            return REPLY_VOICE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so the ListView hands back only a convertView inflated for the same type.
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
        ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == REPLY_TEXT) {
                convertView = View.inflate(context, R.layout.reply_text, null);
            } else {
                convertView = View.inflate(context, R.layout.reply_voice, null);
            }
            // Both layouts are searched with the same ids. A field that is not in the current
            // layout stays null, so both layouts need the swipe layout, the state text and the
            // delete view.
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
        // The listener is set again on each bind, and it holds the position from the time of
        // binding.
        holder.delete.setOnClickListener((View v) -> {
            // Delete from the server, then from the list.
            deletReplyFromService(position);
            // The swipe is closed so that the view comes back closed when it is reused for another
            // row.
            holder.sll_main.setStatus(SwipeListLayout.Status.Close, true);
            // The delete request above already read the item and built its parameters, so removing
            // the row here does not change what the server is asked to delete.
            list.remove(position);
            notifyDataSetChanged();

        });

        if (type == REPLY_TEXT) {
            holder.content.setText(list.get(position).getContent());
        } else {
            holder.voiceIv.setOnClickListener(new View.OnClickListener() {
                AnimationDrawable voiceAnimation;

                @Override
                public void onClick(View v) {

                    try {
                        // The animated drawable is set first, so getDrawable returns an
                        // AnimationDrawable that can be started.
                        holder.voiceIv.setImageResource(R.drawable.voice_from_reply);
                        voiceAnimation = (AnimationDrawable) holder.voiceIv
                                .getDrawable();
                        voiceAnimation.start();
                        // 播放录音
                        if (mp != null) {
                            // Releasing the previous player stops any clip already playing, so
                            // only one clip plays at a time.
                            mp.release();
                        }
                        mp = new MediaPlayer();
                        // For voice rows the content field is the media source; prepare() must
                        // finish before start().
                        mp.setDataSource(list.get(position).getContent());
                        mp.prepare();
                        mp.start();
                    } catch (IOException e) {
                        // On failure the animation stops, the icon goes back to its static image,
                        // and the player is dropped, so the next tap starts fresh.
                        e.printStackTrace();
                        voiceAnimation.stop();
                        holder.voiceIv.setImageResource(R.mipmap.reply_voice_playing);
                        mp.release();
                        mp = null;
                        return;
                    }

                    // 播放结束后停止播放动画
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The parameter hides the field, so this stops and releases the player
                            // that just finished.
                            voiceAnimation.stop();
                            holder.voiceIv.setImageResource(R.mipmap.reply_voice_playing);

                            mp.stop();
                            mp.release();

                        }
                    });
                }
            });

        }
        return convertView;
    }

    private void deletReplyFromService(int position) {
        // The item and its request parameters are read now, before the caller removes the row, so
        // the callbacks can still use them after the list shifts.
        final AutoMsg.ResultBean.AutohelloBean item = list.get(position);
        String params = null;
        try {
            // The request sends "msgid=" plus the id, encrypted by DESUtrl. If encryption throws,
            // params stays null and the request is still sent.
            params = DESUtrl.encryptDES("msgid=" + list.get(position).getMsgid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler, and the callbacks run on the main thread so they
        // can change the list and the adapter.
        HttpUtil.getInstance().delAutoMsg(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // The toast appears only when code is "0", but the "success" event is
                        // posted for every reply, whatever its code.
                        if (bean.getCode().equals("0")) {
                            ToastUtil.show(bean.getMsg());
                        }

                        EventBus.getDefault().post("success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Rollback puts the item back at its old index, clamped to the list size.
                        // For example, from 5 items, deleting index 3 leaves 4; if 2 more are
                        // removed, min(3, 2) = 2 adds it at the end. The contains check prevents
                        // adding it twice.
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
     * One holder type serves both layouts.
     */
    class ViewHolder {
        TextView content;
        TextView state;
        TextView delete;
        ImageView voiceIv;
        SwipeListLayout sll_main;
    }
}
