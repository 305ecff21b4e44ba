/*
 * Binds a feed of user posts to a RecyclerView, picking a row layout for each post kind (text, one
 * image, two- or three-image grid, vertical or horizontal video) and wiring the follow, like,
 * hello, avatar, more, invite, photo and video taps. Follow, like and hello taps send a request
 * through HttpUtil on an IO thread. When the reply code is "1", the callback changes the post bean
 * on the main thread and calls notifyItemChanged with an EVENT_ payload, so the payload overload
 * of onBindViewHolder redraws only that widget. Video rows start their player when attached and
 * stop it when detached, tracked in three parallel lists. Request subscriptions go into one
 * CompositeDisposable that destroy() clears.
 */
package com.fenlatro.hochat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gankers.netstatelibrary.NetworkManager;
import com.gankers.netstatelibrary.listener.NetChangeObserver;
import com.gankers.netstatelibrary.type.NetType;
import com.gankers.netstatelibrary.util.NetworkUtil;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.holder.DyanmicImage2ViewHolder;
import com.fenlatro.hochat.adapter.holder.DyanmicImage3ViewHolder;
import com.fenlatro.hochat.adapter.holder.DyanmicVideoViewHolder_H;
import com.fenlatro.hochat.adapter.holder.DyanmicVideoViewHolder_V;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseMultiItemQuickAdapter<DynamicMultipleItem, BaseViewHolder> implements NetChangeObserver {

    /**
     * Payload values passed to notifyItemChanged. The payload overload of onBindViewHolder reads
     * the first payload as one of these and redraws only the like count and icon (1), the follow
     * icon (2) or the hello icon (3).
     */
    public static final int EVENT_LIKE = 1;
    public static final int EVENT_FOLLOW = 2;
    public static final int EVENT_SAYHELLO = 3;

    /**
     * Gets the taps the adapter does not handle itself. The avatar, more and invite handlers call
     * it without a null check, so it must be non-null for those taps; the photo and video handlers
     * check it first.
     */
    private DynamicItemChildClickListener mListener;

    /**
     * Holds the subscriptions of follow, like and hello requests. clearDisposable sets it to null,
     * and after that addDisposable quietly ignores new subscriptions.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Parallel lists: entry i of mTXVodPlayers, mTXCloudVideoViews and mVideoUrls belong to the
     * same attached video row. addTXVodPlayer appends to all three and removeTXVodPlayer removes
     * from all three, and index 0 is the player that gets resumed after a removal.
     */
    private List<TXVodPlayer>   mTXVodPlayers;
    private List<TXCloudVideoView>   mTXCloudVideoViews;
    private List<String>        mVideoUrls;
    /**
     * Connection type, read in the constructor and updated by onConnect. When it equals
     * NetType.CMWAP, attached videos are not started and no player is resumed after a removal.
     */
    private NetType             mNetType;

    @Override
    public void onConnect(NetType type) {
        // Only the stored type changes; players already running are neither paused nor started
        // here.
        mNetType = type;
    }

    @Override
    public void onDisConnect() {

    }

    /**
     * Types 2 to 5 are built as their own holder subclasses so convert and the attach and detach
     * hooks can cast to them and reach their fields. Text and single-image rows fall through to
     * the base class, which inflates the layouts registered in the constructor.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DynamicMultipleItem.IMAGE_ITEM_2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_img_2, null);
            return new DyanmicImage2ViewHolder(view);
        }else if (viewType == DynamicMultipleItem.IMAGE_ITEM_3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_img_3, null);
            return new DyanmicImage3ViewHolder(view);
        }else if (viewType == DynamicMultipleItem.VIDEO_ITEM_V){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_video_v, null);
            return new DyanmicVideoViewHolder_V(view);
        }else if (viewType == DynamicMultipleItem.VIDEO_ITEM_H){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_video_h, null);
            return new DyanmicVideoViewHolder_H(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The Activity behind the reference is used only once, to read the starting network type. The
     * constructor also registers this adapter as the listener on the shared NetworkManager, so
     * later changes reach onConnect.
     */
    public DynamicAdapter(List<DynamicMultipleItem> data, WeakReference<Activity> reference, DynamicItemChildClickListener listener) {
        super(data);
        mListener = listener;
        NetworkManager.getDefault().setListener(this);
        mNetType = NetworkUtil.getNetworkType(reference.get());
        mCompositeDisposable = new CompositeDisposable();

        mTXVodPlayers = new ArrayList<>();
        mTXCloudVideoViews = new ArrayList<>();
        mVideoUrls = new ArrayList<>();
        // Maps each item type to its layout for the base class. For types 2 to 5, the views built
        // in onCreateViewHolder are used instead.
        addItemType(DynamicMultipleItem.TEXT_ITEM, R.layout.item_dynamic_text);
        addItemType(DynamicMultipleItem.IMAGE_ITEM, R.layout.item_dynamic_img);
        addItemType(DynamicMultipleItem.IMAGE_ITEM_2, R.layout.item_dynamic_img_2);
        addItemType(DynamicMultipleItem.IMAGE_ITEM_3, R.layout.item_dynamic_img_3);
        addItemType(DynamicMultipleItem.VIDEO_ITEM_V, R.layout.item_dynamic_video_v);
        addItemType(DynamicMultipleItem.VIDEO_ITEM_H, R.layout.item_dynamic_video_h);
    }

    /**
     * Binds the header, text and action icons that every row shares, then the content for the
     * row's type. The click handlers capture this row's bean and item, so each full bind of a
     * recycled holder replaces them with handlers for the new post.
     */
    @Override
    protected void convert(BaseViewHolder helper, final DynamicMultipleItem item) {
        final DynamicBean.ListEntity bean = item.getBean();

        ImgLoader.displayCircleWhiteBorder(
                bean.getAvatar(),
                helper.getView(R.id.item_avatar));

        // A follow state of "1" hides the follow button but keeps its space (INVISIBLE). Any other
        // value, null included, shows it.
        if ("1".equals(bean.getIsfollow())) {
            helper.getView(R.id.item_follow).setVisibility(View.INVISIBLE);
            ((ImageView) helper.getView(R.id.item_follow)).setImageResource(R.mipmap.dynamic_follow_sel);
        }else{
            helper.getView(R.id.item_follow).setVisibility(View.VISIBLE);
            ((ImageView) helper.getView(R.id.item_follow)).setImageResource(R.mipmap.dynamic_follow_nor);
        }
        // Sends a follow of type "1" only when the user is not already followed. On success every
        // row with the same uid is marked followed and refreshed with payload 2, because one user
        // can have several posts; for example, if the uid appears in rows 0 and 5, both rows
        // update.
        helper.getView(R.id.item_follow).setOnClickListener(v -> {
            if (!"1".equals(bean.getIsfollow()))
            changeFollow(bean.getUid(), "1", () -> {
                        List<DynamicMultipleItem> data = getData();
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).getBean().getUid().equals(bean.getUid())) {
                                data.get(i).getBean().setIsfollow("1");
                                notifyItemChanged(i, 2);
                            }
                        }
                    }
            );
        });
        helper.setText(R.id.item_nick, bean.getNickname());
        helper.setText(R.id.item_age, bean.getAge());
        // An empty age string hides the age badge but keeps its space, so the nickname does not
        // shift.
        if (bean.getAge().isEmpty()){
            helper.getView(R.id.item_age).setVisibility(View.INVISIBLE);
        }else{
            helper.getView(R.id.item_age).setVisibility(View.VISIBLE);
        }

        ImgLoader.displayRound(
                bean.getNationalflag(),
                helper.getView(R.id.item_country)
                ,16);
        // An empty title collapses the text view (GONE), so the image or video content moves up.
        if (bean.getTitle().isEmpty()){
            helper.getView(R.id.item_tv_context).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.item_tv_context).setVisibility(View.VISIBLE);
            helper.setText(R.id.item_tv_context, bean.getTitle());
        }
        helper.setText(R.id.item_time, bean.getInserttime());
        helper.setText(R.id.item_zan_num, bean.getLikecount());


        if ("1".equals(bean.getIslike()))
        {
            ((ImageView) helper.getView(R.id.item_zan)).setImageResource(R.mipmap.dynamic_zan_sel);
        }else{
            ((ImageView) helper.getView(R.id.item_zan)).setImageResource(R.mipmap.dynamic_zan_nor);
        }

        // A like tap sends type "0" and does nothing if the post is already liked. On success the
        // count goes up by one, for example "12" becomes "13", and the row is refreshed with
        // payload 1. The count must parse as an int.
        helper.getView(R.id.item_zan).setOnClickListener(v -> {
            if (!"1".equals(bean.getIslike()))
                changeLikeDynamic(bean.getId(), "0", () -> {
                    item.getBean().setIslike("1");
                    item.getBean().setLikecount(String.valueOf(Integer.parseInt(item.getBean().getLikecount())+1));
                    // The position is read when the reply arrives, not at bind time, so the
                    // holder's current row is refreshed even if rows moved while the request was
                    // in flight.
                    notifyItemChanged(helper.getLayoutPosition(), 1);
                });
        });
        if ("1".equals(bean.getIslike()))
        {
            ((ImageView) helper.getView(R.id.item_zan)).setImageResource(R.mipmap.dynamic_zan_sel);
        }else{
            ((ImageView) helper.getView(R.id.item_zan)).setImageResource(R.mipmap.dynamic_zan_nor);
        }
        if ("1".equals(bean.getIshello())) {
            ((ImageView) helper.getView(R.id.item_hi)).setImageResource(R.mipmap.dynamic_hi_sel);
        }else{
            ((ImageView) helper.getView(R.id.item_hi)).setImageResource(R.mipmap.dynamic_hi_nor);
        }
        // A hello tap sends the post id and the author uid. On success it sets ishello to "1" and
        // refreshes with payload 3; on failure it shows the server message.
        helper.getView(R.id.item_hi).setOnClickListener(v -> {
            if (!"1".equals(bean.getIshello()))
            sayhello(bean.getId(), bean.getUid(), ()-> {
                item.getBean().setIshello("1");
                notifyItemChanged(helper.getLayoutPosition(),3);
            });
        });
        // Avatar, more and invite taps pass the layout position at tap time, and the listener
        // looks up the post in its own data.
        helper.getView(R.id.item_avatar).setOnClickListener(v -> {
            mListener.onClickAvatar(helper.getLayoutPosition());
        });
        helper.getView(R.id.item_more).setOnClickListener(v -> {
            mListener.onClickMore(helper.getLayoutPosition());
        });
        helper.getView(R.id.item_call).setOnClickListener(v -> {
            mListener.onClickInvite(helper.getLayoutPosition());
        });
        // The item view type decides the content area; text rows have nothing more to bind.
        switch (helper.getItemViewType()) {
            case DynamicMultipleItem.TEXT_ITEM:
                break;
            case DynamicMultipleItem.IMAGE_ITEM:
                // Only the first URL of imglist is shown, so the list must be non-empty for this
                // type. A tap opens the whole list at index 0.
                ImgLoader.display(bean.getImglist().get(0),
                        helper.getView(R.id.img_content)
                        , R.mipmap.dynamic_vi_bg);
                helper.getView(R.id.img_content).setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onClickPhoto(bean.getImglist(), 0);
                    }
                });
                break;

            case DynamicMultipleItem.IMAGE_ITEM_2:
                DyanmicImage2ViewHolder holder2 = (DyanmicImage2ViewHolder) helper;
                // A new DynamicImgAdapter is made on each bind and set on the holder's
                // img_content. A grid tap reports the whole list with the tapped index.
                DynamicImgAdapter imgAdapter2 = new DynamicImgAdapter(R.layout.item_img2_dynamic, bean.getImglist());
                holder2.img_content.setAdapter(imgAdapter2);
                imgAdapter2.setOnItemClickListener((adapter, view, position) -> {
                    if (mListener != null) {
                        mListener.onClickPhoto(bean.getImglist(), position);
                    }
                });
                break;
            case DynamicMultipleItem.IMAGE_ITEM_3:
                DyanmicImage3ViewHolder holder3 = (DyanmicImage3ViewHolder) helper;
                DynamicImgAdapter imgAdapter3 = new DynamicImgAdapter(R.layout.item_img3_dynamic, bean.getImglist());
                holder3.img_content.setAdapter(imgAdapter3);
                imgAdapter3.setOnItemClickListener((adapter, view, position) -> {
                    if (mListener != null) {
                        mListener.onClickPhoto(bean.getImglist(), position);
                    }
                });
                break;
            case DynamicMultipleItem.VIDEO_ITEM_V:
                DyanmicVideoViewHolder_V holderV = (DyanmicVideoViewHolder_V) helper;
                ImgLoader.display(bean.getVideoimg(),
                        holderV.mVideo_first_fps_img
                        , R.mipmap.dynamic_vi_bg);
                // A play tap pauses every tracked player, including this row's own, and then
                // starts this row's URL with autoplay on.
                holderV.mPlayImg.setOnClickListener(view -> {
                    pauseOtherVideo();
                    holderV.mVodPlayer.setAutoPlay(true);
                    holderV.mVodPlayer.startPlay(bean.getVideourl());
                });
                // A tap on the video surface does not play inline. It builds a one-entry list from
                // the post's cover and URL and hands it, with the author's avatar and nickname, to
                // onClickVideo.
                holderV.mView.setOnClickListener(view -> {
                    if (mListener != null) {
                        List<VideoList.ResultBean.VideolistBean> list = new ArrayList<>();
                        list.add(new VideoList.ResultBean.VideolistBean(
                                "0",
                                "",
                                bean.getVideoimg(),
                                bean.getVideourl()));
                        mListener.onClickVideo(list,bean.getAvatar(),bean.getNickname());
                    }
                });
                break;
            // Same wiring as the vertical case, using the horizontal holder's fields.
            case DynamicMultipleItem.VIDEO_ITEM_H:
                DyanmicVideoViewHolder_H holderH = (DyanmicVideoViewHolder_H) helper;
                ImgLoader.display(bean.getVideoimg(),
                        holderH.mVideo_first_fps_img
                        , R.mipmap.dynamic_vi_bg);
                holderH.mPlayImg.setOnClickListener(view -> {
                    pauseOtherVideo();
                    holderH.mVodPlayer.setAutoPlay(true);
                    holderH.mVodPlayer.startPlay(bean.getVideourl());
                });
                holderH.mView.setOnClickListener(view -> {
                    if (mListener != null) {
                        List<VideoList.ResultBean.VideolistBean> list = new ArrayList<>();
                        list.add(new VideoList.ResultBean.VideolistBean(
                                "0",
                                "",
                                bean.getVideoimg(),
                                bean.getVideourl()));
                        mListener.onClickVideo(list,bean.getAvatar(),bean.getNickname());
                    }
                });
                break;
        }
    }

    /**
     * With no payload the row gets a full bind through convert. Otherwise only the first payload
     * counts, and the data is read again from getData() at this position, so the bean must already
     * be changed before notifyItemChanged is called.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (payloads.size() == 0 || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int event;
            try {
                // Casting Object to int unboxes an Integer. A null or any other type throws, the
                // exception is caught, and the row is left as it is.
                event = (int) payloads.get(0);
            } catch (Exception e) {
                return;
            }
            if (event ==  EVENT_LIKE) {
                DynamicBean.ListEntity bean = getData().get(position).getBean();
                holder.setText(R.id.item_zan_num, bean.getLikecount());
                if ("1".equals(bean.getIslike()))
                {
                    ((ImageView) holder.getView(R.id.item_zan)).setImageResource(R.mipmap.dynamic_zan_sel);
                }else{
                    ((ImageView) holder.getView(R.id.item_zan)).setImageResource(R.mipmap.dynamic_zan_nor);
                }
            }
            if (event ==  EVENT_FOLLOW) {
                if ("1".equals(getData().get(position).getBean().getIsfollow())) {
                    holder.getView(R.id.item_follow).setVisibility(View.INVISIBLE);
                    ((ImageView) holder.getView(R.id.item_follow)).setImageResource(R.mipmap.dynamic_follow_sel);
                } else {
                    holder.getView(R.id.item_follow).setVisibility(View.VISIBLE);
                    ((ImageView) holder.getView(R.id.item_follow)).setImageResource(R.mipmap.dynamic_follow_nor);
                }
            }
            if (event ==  EVENT_SAYHELLO) {
                if ("1".equals(getData().get(position).getBean().getIshello()))
                {
                    ((ImageView) holder.getView(R.id.item_hi)).setImageResource(R.mipmap.dynamic_hi_sel);
                }else{
                    ((ImageView) holder.getView(R.id.item_hi)).setImageResource(R.mipmap.dynamic_hi_nor);
                }
            }
        }
    }


    /**
     * 停止其他正在播放的视频
     */
    private void pauseOtherVideo() {
        if (mTXVodPlayers.size() != 0)
        {
            // Pauses every player in mTXVodPlayers, meaning each video row that is currently
            // attached.
            for (TXVodPlayer player : mTXVodPlayers)
            {
                player.pause();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The URL comes from the post at the holder's layout position, so the player is registered
        // with the post it is showing.
        int layoutPosition = holder.getLayoutPosition();
        List<DynamicMultipleItem> data = getData();
        if (holder instanceof DyanmicVideoViewHolder_V)
        {
            DyanmicVideoViewHolder_V viewHolder = (DyanmicVideoViewHolder_V) holder;
            addTXVodPlayer(viewHolder.mVodPlayer, viewHolder.mView, data.get(layoutPosition).getBean().getVideourl());
        }else if (holder instanceof DyanmicVideoViewHolder_H)
        {
            DyanmicVideoViewHolder_H viewHolder = (DyanmicVideoViewHolder_H) holder;
            addTXVodPlayer(viewHolder.mVodPlayer, viewHolder.mView, data.get(layoutPosition).getBean().getVideourl());
        }
    }

    /**
     * 处理重复播放新的url
     */
    private void addTXVodPlayer(TXVodPlayer vodPlayer, TXCloudVideoView videoView, String videoUrl)
    {
        // On any network except CMWAP, the player registered while none are tracked autoplays and
        // resumes. Later ones call startPlay with autoPlay off, so they load without playing. For
        // example, when two video rows attach, the first plays and the second waits.
        if (!NetType.CMWAP.equals(mNetType)) {
            if (mTXVodPlayers.size() == 0) {
                vodPlayer.setAutoPlay(true);
                vodPlayer.startPlay(videoUrl);
                vodPlayer.resume();
            } else {
                vodPlayer.setAutoPlay(false);
                vodPlayer.startPlay(videoUrl);
            }
        }
        // Recorded whatever the network type, so all three lists stay in step for
        // removeTXVodPlayer.
        mTXVodPlayers.add(vodPlayer);
        mTXCloudVideoViews.add(videoView);
        mVideoUrls.add(videoUrl);
    }

    /**
     * On detach the play button and cover image are shown again so the row looks unplayed when
     * reused. The player is stopped and untracked, and onDestroy is called on its video view.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof DyanmicVideoViewHolder_V)
        {
            DyanmicVideoViewHolder_V viewHolder = (DyanmicVideoViewHolder_V) holder;
            viewHolder.mPlayImg.setVisibility(View.VISIBLE);
            viewHolder.mVideo_first_fps_img.setVisibility(View.VISIBLE);
            removeTXVodPlayer(viewHolder.mVodPlayer, viewHolder.mView, getPlayerUrl(viewHolder.mVodPlayer));
            viewHolder.mView.onDestroy();
        }else if (holder instanceof DyanmicVideoViewHolder_H)
        {
            DyanmicVideoViewHolder_H viewHolder = (DyanmicVideoViewHolder_H) holder;
            viewHolder.mPlayImg.setVisibility(View.VISIBLE);
            viewHolder.mVideo_first_fps_img.setVisibility(View.VISIBLE);
            removeTXVodPlayer(viewHolder.mVodPlayer, viewHolder.mView, getPlayerUrl(viewHolder.mVodPlayer));
            viewHolder.mView.onDestroy();
        }
    }

    private String getPlayerUrl(TXVodPlayer vodPlayer)
    {
        // Gives the URL stored alongside this player, or null when the player is not tracked.
        int index = mTXVodPlayers.indexOf(vodPlayer);
        return index >= 0 && index < mVideoUrls.size() ? mVideoUrls.get(index) : null;
    }

    private void removeTXVodPlayer(TXVodPlayer vodPlayer, TXCloudVideoView videoView, String videoUrl)
    {
        // stopPlay(true) runs first, then each list drops its entry by equality. The URL is
        // removed by value, so the first equal string goes.
        vodPlayer.stopPlay(true);
        mTXVodPlayers.remove(vodPlayer);
        mVideoUrls.remove(videoUrl);
        mTXCloudVideoViews.remove(videoView);
        // If players remain and the network is not CMWAP, the oldest tracked player is bound to
        // the oldest tracked view and resumed. These two were appended together, so they come from
        // the same row.
        if (mTXVodPlayers.size() > 0 &&
                mVideoUrls.size() > 0 &&
                mTXCloudVideoViews.size() > 0 )
        {
            if (!NetType.CMWAP.equals(mNetType)) {
                mTXVodPlayers.get(0).setPlayerView(mTXCloudVideoViews.get(0));
                mTXVodPlayers.get(0).resume();
            }
        }
    }



    /**
     * Builds "id=<id>&type=<type>", passes it through DESUtrl.encryptDES and sends it with
     * likeDynamic. The runnable runs on the main thread only when the code is "1", and other codes
     * are silent. An exception while building or subscribing is printed and swallowed, so the
     * runnable never runs.
     */
    public void changeLikeDynamic(String id, String type, Runnable runnable) {

        try {
            String data = "id=" + id + "&type=" + type;
            data = DESUtrl.encryptDES(data);
            HttpUtil.getInstance().likeDynamic(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<BaseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Tracking the subscription lets destroy() dispose of in-flight
                            // requests so their callbacks do not run.
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(BaseBean bean) {
                            if ("1".equals(bean.getCode())) {
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "touserid=<id>&type=<type>" the same way. The server message is shown whether or not
     * the call succeeds, and the runnable runs only on code "1".
     */
    public void changeFollow(String id, String type, Runnable runnable) {

        try {
            String data = "touserid=" + id +
                    "&type=" + type;
            data = DESUtrl.encryptDES(data);
            HttpUtil.getInstance().setFollowList(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(CommBean commBean) {
                            if ("1".equals(commBean.getCode())) {
                                ToastUtil.show(commBean.getMsg());
                                if (runnable != null) {
                                    runnable.run();
                                }
                            } else {
                                ToastUtil.show(commBean.getMsg());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends "id=<post id>&touid=<user id>". The server message is shown only on failure, and the
     * runnable runs only on code "1".
     */
    private void sayhello(String id, String userid, Runnable runnable) {

        try {
            String data = "id=" + id +
                    "&touid=" + userid;
            data = DESUtrl.encryptDES(data);
            HttpUtil.getInstance().dynamicSayHello(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<BaseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }
                        @Override
                        public void onNext(BaseBean bean) {
                            if ("1".equals(bean.getCode())) {
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }else{
                                ToastUtil.show(bean.getMsg());
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addDisposable(Disposable d) {
        if (mCompositeDisposable != null)
        {
            mCompositeDisposable.add(d);
        }
    }

    /**
     * clear() disposes of every tracked request. Nulling the field means later subscriptions are
     * no longer collected.
     */
    private void clearDisposable() {
        if (mCompositeDisposable != null)
        {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    /**
     * Touches only the request subscriptions; video players are stopped through the detach hook.
     */
    public void destroy()
    {
        clearDisposable();
    }

    /**
     * Callbacks to the host screen for taps the adapter does not handle itself; positions are
     * layout positions at tap time.
     */
    public interface DynamicItemChildClickListener {
        void onClickInvite(int position);

        void onClickAvatar(int position);

        void onClickMore(int position);

        /**
         * Gets a one-entry list built from the tapped post, plus the author's avatar and nickname.
         */
        void onClickVideo(List<VideoList.ResultBean.VideolistBean> list,String avatar,String nickname);

        void onClickPhoto(List<String> list, int position);
    }
}
