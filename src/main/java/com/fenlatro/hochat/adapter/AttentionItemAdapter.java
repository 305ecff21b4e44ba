/*
 * Lists followed users with nickname, circular avatar, optional age and flag badges, and buttons
 * to unfollow, open a profile or start a video action. Tapping delete first sends the unfollow
 * request for that row, then removes the row locally at once and refreshes. The request's result
 * arrives later on the main thread and may show the server message, ask the host to show
 * recommendations once the list is empty, or reinsert the row on error. Avatar and video taps are
 * only forwarded to the callbacks the host registers.
 */
package com.fenlatro.hochat.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.AttentionOrFansBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AttentionItemAdapter extends BaseQuickAdapter<AttentionOrFansBean.ResultBean.ListBean, BaseViewHolder> {
    /**
     * The list passed to the base adapter, so removing or adding items here changes what the
     * adapter displays.
     */
    private List<AttentionOrFansBean.ResultBean.ListBean> data;
    private CallBack mCallBack;
    private ShowRecommend showRecommendCallBack;
    public VideoListener videoListener;

    public AttentionItemAdapter(int layoutResId, List<AttentionOrFansBean.ResultBean.ListBean> data) {
        super(layoutResId, data);
        this.data = data;
    }

    public interface CallBack {
        void onClick(String userId);
    }

    public void setItemClick(CallBack callBack) {
        mCallBack = callBack;
    }

    public void setShowRecommendCallBack(ShowRecommend callBack) {
        showRecommendCallBack = callBack;
    }

    @Override
    protected void convert(final BaseViewHolder helper, AttentionOrFansBean.ResultBean.ListBean item) {
        helper
                .setText(R.id.nick, item.getNickname());
        // The placeholder depends on the stored gender, read with a default of "1": a stored "1"
        // or no stored value picks the woman placeholder, and any other value picks the man
        // placeholder.
        ImgLoader.displayCircle(item.getAvatar(), helper.getView(R.id.avatar), "1".equals(SPUtils.get(Constant.u_gender, "1")) ? R.mipmap.default_avatar_woman : R.mipmap.default_avatar_man);
        //取消关注，从列表中移除该项并刷新适配器
        helper.getView(R.id.tv_delete).setOnClickListener(v -> {
            // The request is started before the removal because unfollowOnService reads the item
            // at this position; with the lines swapped it would read the next user, or throw for
            // the last row.
            unfollowOnService(helper.getAdapterPosition());
            data.remove(helper.getAdapterPosition());
            notifyDataSetChanged();
        });
        helper.getView(R.id.avatar).setOnClickListener(v -> {
            if (mCallBack != null)
                mCallBack.onClick(item.getUserid());
        });

        if (TextUtils.isEmpty(item.getAge())) {

            // In this helper the boolean means visible, so false hides the age badge when the age
            // is empty and true shows it.
            helper.setGone(R.id.age, false);
        } else {
            helper.setGone(R.id.age, true);
            helper.setText(R.id.age, item.getAge());
        }
        if (TextUtils.isEmpty(item.getNationalflag())) {
            helper.setGone(R.id.country, false);
        } else {
            helper.setGone(R.id.country, true);
            ImgLoader.displayRound(item.getNationalflag(), helper.getView(R.id.country), 40);
        }
        helper.getView(R.id.video).setOnClickListener(v -> {
            if (videoListener != null) {
                videoListener.onVideoClick(item);
            }
        });
    }

    public interface VideoListener {
        void onVideoClick(AttentionOrFansBean.ResultBean.ListBean bean);
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * 通知服务器取消关注该用户
     */
    private void unfollowOnService(int position) {
        String isFollow = "0";
        final AttentionOrFansBean.ResultBean.ListBean removedItem = data.get(position);

        String enterdata = null;
        try {
            // The query carries the target user id and type 0; if encryption throws, the trace is
            // printed and the request still goes out with a null payload.
            enterdata = DESUtrl.encryptDES("touserid=" + data.get(position).getUserid() + "&type=" + isFollow);//进行des加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().setFollowList(enterdata).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommBean bean) {
                // A code of "0" only shows the server message; any other code shows
                // recommendations through the callback, but only when earlier removals have
                // emptied the list.
                if (bean.getCode().equals("0")) {
                    ToastUtil.show(bean.getMsg());
                } else if (data.size() == 0) {
                    if (showRecommendCallBack != null) {
                        showRecommendCallBack.show();
                    }
                }
            }

            // Reinserts at the smaller of the old position and the current size, so the index
            // stays valid if rows were removed meanwhile: an item removed from position 5 with 3
            // rows now left goes back at index 3, the end.
            @Override
            public void onError(Throwable e) {
                // The server still records the follow, so put the row back.
                data.add(Math.min(position, data.size()), removedItem);
                notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public interface ShowRecommend {
        void show();
    }
}
