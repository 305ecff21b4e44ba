/*
 * Full video list with no position rules; the "more" view is always hidden. Unlocked rows load the
 * sharp cover and a play overlay. Locked rows draw only the lock background into the cover view,
 * so the cover URL is not loaded at all, and they show a lock overlay.
 */
package com.fenlatro.hochat.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class FriendVideoMoreAdapter extends BaseQuickAdapter<VideoList.ResultBean.VideolistBean, BaseViewHolder> {

    private String isunlockvideo;

    public FriendVideoMoreAdapter(int layoutResId, List<VideoList.ResultBean.VideolistBean> data, String isunlockvideo) {
        super(layoutResId, data);
        this.isunlockvideo = isunlockvideo;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoList.ResultBean.VideolistBean item) {
        // Only "1" unlocks; null or any other value falls to the locked branch.
        if ("1".equals(isunlockvideo)) {
            ImgLoader.displayRound(item.getImgurl(), (ImageView) helper.getView(R.id.img),
                    R.drawable.noimg, 20.0F);

            ((ImageView) helper.getView(R.id.lock_iv)).setImageResource(R.mipmap.video_play);
            helper.setGone(R.id.more, false);

        } else {
            ImgLoader.displayRound(R.mipmap.lock_bg, (ImageView) helper.getView(R.id.img), 20,
                    new CenterCrop());
            ((ImageView) helper.getView(R.id.lock_iv)).setImageResource(R.mipmap.detail_lock);
            // The overlay view is made visible explicitly only in this branch.
            helper.setGone(R.id.lock_iv, true);
            helper.setGone(R.id.more, false);
        }
    }
}
