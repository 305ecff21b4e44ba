/*
 * Shows a user's video strip as cover images. Position 5 shows only the "more" view. Every other
 * position shows the cover with the lock background and an overlay icon. When the unlock flag is
 * "1" the cover is sharp and the overlay is a play icon; otherwise the cover is blurred and the
 * overlay is a lock icon.
 */
package com.fenlatro.hochat.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class FriendVideoAdapter extends BaseQuickAdapter<VideoList.ResultBean.VideolistBean, BaseViewHolder> {

    private String isunlockvideo;
    private String isvip = (String) SPUtils.get(Constant.isvip, "0");

    public FriendVideoAdapter(int layoutResId, List<VideoList.ResultBean.VideolistBean> data, String isunlockvideo) {
        super(layoutResId, data);
        this.isunlockvideo = isunlockvideo;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoList.ResultBean.VideolistBean item) {
        // The sixth laid-out cell becomes the "more" cell whatever the list length, and it loads
        // no cover.
        if (helper.getLayoutPosition() == 5) {
            helper.setGone(R.id.more, true);
            helper.setGone(R.id.img, false);
            helper.setGone(R.id.lock_iv, false);

        } else {
            // The overlay view is shown for both branches below.
            helper.setGone(R.id.img, true);
            helper.setGone(R.id.lock_iv, true);
            // Unlocked: the cover is sharp, but the lock background is still drawn. The overlay is
            // switched to the play icon on every bind, so a recycled row never keeps the lock
            // icon.
            if ("1".equals(isunlockvideo)) {
                ImgLoader.displayRound(item.getImgurl(), (ImageView) helper.getView(R.id.img),
                        R.drawable.noimg, 20.0F);

                helper.setGone(R.id.lock_bg, true);
                ImgLoader.displayRound(R.mipmap.lock_bg, (ImageView) helper.getView(R.id.lock_bg), 20,
                        new CenterCrop());
                ((ImageView) helper.getView(R.id.lock_iv)).setImageResource(R.mipmap.video_new_play);
                helper.setGone(R.id.more, false);

            } else {
                // Locked: the cover is blurred, and the overlay becomes the lock icon.
                ImgLoader.displayRadiusBlur(item.getImgurl(), (ImageView) helper.getView(R.id.img),
                        R.drawable.noimg, 20, 5, 4);

                helper.setGone(R.id.lock_bg, true);
                ImgLoader.displayRound(R.mipmap.lock_bg, (ImageView) helper.getView(R.id.lock_bg), 20,
                        new CenterCrop());
                ((ImageView) helper.getView(R.id.lock_iv)).setImageResource(R.mipmap.detail_lock);
                helper.setGone(R.id.lock_iv, true);
                helper.setGone(R.id.more, false);
            }
        }
    }
}
