/*
 * Lists recommended users with a follow button, an avatar link and a selection icon, using
 * BaseQuickAdapter's convert for binding. Follow state lives in isFollowList, which is kept
 * parallel to the data by position. A tap on follow flips that flag, updates the label and posts
 * the follow request through requestFollow. Avatar taps go to the gotoDetailCallBack and selection
 * taps to the RecommedListener, and both of these are optional.
 */
package com.fenlatro.hochat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.AttentionOrFansBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseQuickAdapter<AttentionOrFansBean.ResultBean.RecommendlistBean, BaseViewHolder> {
    public RecommedListener recommedListener;
    private gotoDetailCallBack mGotoDetailCallBack;
    /**
     * Follow flags indexed like the adapter data, sized once in the constructor with false for
     * each entry passed in.
     */
    private List<Boolean> isFollowList=new ArrayList<>();
    public RecommendAdapter(int layoutResId, List data) {
        super(layoutResId, data);
        for(int i=0;i<data.size();i++){
            isFollowList.add(false);
        }
    }
    /**
     * Marks every row as followed and refreshes; it changes only the local flags and sends no
     * request.
     */
    public void followAll(){
        if(isFollowList==null){
            return;
        }
        for(int i=0;i<isFollowList.size();i++){
            isFollowList.set(i,true);
        }
        notifyDataSetChanged();
    }
    public void setGotoDetailCallBack(gotoDetailCallBack gotoDetailCallBack) {
        mGotoDetailCallBack = gotoDetailCallBack;
    }

    @Override
    protected void convert(BaseViewHolder helper, AttentionOrFansBean.ResultBean.RecommendlistBean item) {
        // The adapter position is captured once and reused inside the follow click handler to
        // index isFollowList.
        int pos=helper.getAdapterPosition();
        ImageView avatar=helper.getView(R.id.avatar);
        // Here a stored gender of "1", also the default, picks the woman placeholder. The corner
        // radius is 15.
        ImgLoader.displayRound(item.getAvatar(),avatar,"1".equals(SPUtils.get(Constant.u_gender,"1")) ? R.mipmap.default_avatar_square_woman : R.mipmap.default_avatar_square_man,15.0F);
        helper.setText(R.id.nickname,item.getNickname());
        if(isFollowList.get(pos)){
            helper.setText(R.id.follow_state,ResUtils.getString(R.string.look_followed));
        }else{
            helper.setText(R.id.follow_state, ResUtils.getString(R.string.friend_follow));
        }
        helper.getView(R.id.follow_state).setOnClickListener(v -> {
            // Only an unfollowed row reacts. Its flag and label change at once, before the request
            // result arrives, and a second tap does nothing.
            if(!isFollowList.get(pos)){
                isFollowList.set(pos,true);
                //联网
                requestFollow(item.getUserid());
                helper.setText(R.id.follow_state,ResUtils.getString(R.string.look_followed));
            }
        });
        helper.getView(R.id.avatar).setOnClickListener(v -> {
            if (mGotoDetailCallBack != null) {
                mGotoDetailCallBack.gotoDetail(item.getUserid());
            }
        });
        ImageView select = helper.getView(R.id.click_img);
        // An unselected item shows follow_is_click and a selected one shows follow_no_click.
        if (!item.isSelect()) {
            select.setImageResource(R.mipmap.follow_is_click);
        } else {
            select.setImageResource(R.mipmap.follow_no_click);
        }
        select.setOnClickListener(v -> {
            if (recommedListener != null) {
                // Reports the layout position at tap time, not the position captured when the row
                // was bound.
                recommedListener.onSelectClick(helper.getLayoutPosition());
            }
        });
    }
    public void requestFollow(String uid) {
        String token="";
        try {
            // The request body is the form string touserid=<uid>&type=1, encrypted by DESUtrl. If
            // encryption throws, the token stays empty and the request is still sent.
            String data="touserid="+uid+"&type="+ "1";
            token= DESUtrl.encryptDES(data);
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Network work runs on the IO scheduler and results come back on the main thread, so the
        // toast in onNext can touch the UI.
        HttpUtil.getInstance().setFollowList(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(CommBean commBean) {
                        if(commBean != null && commBean.getCode() != null) {
                            // Code "1" means success and stays silent, while any other non-null
                            // code shows the server message. Null responses, null codes and errors
                            // are dropped without feedback.
                            if (commBean.getCode().equals("1")) {
                            } else
                                ToastUtil.show(commBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    public void setRecommedListener(RecommedListener recommedListener) {
        this.recommedListener = recommedListener;
    }

    public interface RecommedListener {
        void onSelectClick(int pos);
    }
    public interface gotoDetailCallBack {
        void gotoDetail(String uid);
    }
}
