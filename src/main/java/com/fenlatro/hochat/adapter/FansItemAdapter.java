/*
 * Binds each follower entry to a row: nickname and age as text, the avatar as a circle, and two
 * tap targets that hand the entry back through an ItemClick listener. The listener is read when a
 * tap happens, not when the row is bound, so setItemClick works whether it is called before or
 * after binding. With no listener set, taps do nothing.
 */
package com.fenlatro.hochat.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.AttentionOrFansBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class FansItemAdapter extends BaseQuickAdapter<AttentionOrFansBean.ResultBean.ListBean, com.chad.library.adapter.base.BaseViewHolder> {
    private ItemClick mItemClick;
    private List<AttentionOrFansBean.ResultBean.ListBean> data;

    public FansItemAdapter(int layoutResId, List<AttentionOrFansBean.ResultBean.ListBean> data) {
        super(layoutResId, data);
        this.data = data;
    }

    public void setItemClick(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, AttentionOrFansBean.ResultBean.ListBean item) {
        helper.setText(R.id.nick, item.getNickname());
        helper.setText(R.id.age, item.getAge());

        // The placeholder follows the stored gender setting of the current user, not of the listed
        // user: "1", which is also the default when the setting is unset, picks the woman avatar,
        // and any other value picks the man avatar.
        ImgLoader.displayCircle(item.getAvatar(), (ImageView) helper.getView(R.id.avatar),
                "1".equals(SPUtils.get(Constant.u_gender, "1")) ? R.mipmap.default_avatar_woman : R.mipmap.default_avatar_man);

        // The delete control in this row layout is hidden on every bind.
        helper.getView(R.id.tv_delete).setVisibility(View.GONE);

        // Listeners are set again on every bind, so a recycled row reports the entry it shows now.
        helper.getView(R.id.avatar).setOnClickListener(v -> {
            if (mItemClick != null) {
                mItemClick.onClick(item.getUserid());
            }
        });

        helper.getView(R.id.video).setOnClickListener(v -> {
            if (mItemClick != null) {
                mItemClick.onVideoClick(item);
            }
        });
    }

    /**
     * Avatar taps pass only the user id, while video taps pass the whole entry.
     */
    public interface ItemClick {
        void onClick(String userId);

        void onVideoClick(AttentionOrFansBean.ResultBean.ListBean item);
    }

}
