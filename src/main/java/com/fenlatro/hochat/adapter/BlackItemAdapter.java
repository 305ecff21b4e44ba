/*
 * Binds rows of users from a BlankListBean list, each with a nickname, a circular avatar and a
 * remove button; the adapter never edits the list itself but hands the tapped row's position and
 * user id to the registered ItemClick, so the host decides what happens.
 */
package com.fenlatro.hochat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.BlankListBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class BlackItemAdapter extends BaseQuickAdapter<BlankListBean.ResultBean.ListBean, BaseViewHolder> {
    private List<BlankListBean.ResultBean.ListBean> data;
    private ItemClick mItemClick;

    public BlackItemAdapter(int layoutResId, List<BlankListBean.ResultBean.ListBean> data) {
        super(layoutResId, data);
        this.data = data;
    }

    public interface ItemClick {
        void onClick(int position, String userId);
    }

    public void setItemClick(ItemClick itemClick) {
        this.mItemClick = itemClick;
    }

    @Override
    protected void convert(final BaseViewHolder helper, BlankListBean.ResultBean.ListBean item) {
        helper
                .setText(R.id.black_nick, item.getNickname());
        ImgLoader.displayCircle(item.getAvatar(), helper.getView(R.id.black_avatar), R.mipmap.default_avatar);

        helper.getView(R.id.black_remove).setOnClickListener(v -> {
            if (mItemClick != null) {
                // The layout position is read when the button is tapped, not at bind time, so it
                // follows the row if rows above it have moved.
                mItemClick.onClick(helper.getLayoutPosition(), item.getUserid());
            }
        });

    }
}
