/*
 * Shows a user's photo strip where the holder's layout position decides what each cell shows.
 * Position 0 always shows its photo unlocked. Position 5 shows only the "more" view. Every other
 * position shows its photo either sharp, or blurred under a lock, depending on the unlock flag.
 * Each branch sets the visibility of the views it uses, because holders are recycled and would
 * otherwise keep the state of the cell they showed before.
 */
package com.fenlatro.hochat.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class FriendPhotoAdapter extends BaseQuickAdapter<PhotoList.ResultBean.ListBean, BaseViewHolder> {

    /**
     * Set once at construction. Only "1" unlocks; null or any other value counts as locked.
     */
    private String isunlockphoto;
    private final String isvip = (String) SPUtils.get(Constant.isvip, "0");

    public FriendPhotoAdapter(int layoutResId, List<PhotoList.ResultBean.ListBean> data, String isunlockphoto) {
        super(layoutResId, data);
        this.isunlockphoto = isunlockphoto;
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoList.ResultBean.ListBean item) {
        // This is the holder's layout position, not an index looked up in the data list.
        int position = helper.getLayoutPosition();
        if (position == 0) {
            ImgLoader.displayRound(item.getPhotourl(), (ImageView) helper.getView(R.id.img),
                    R.drawable.noimg, 20.0F);

            helper.setGone(R.id.img, true);
            helper.setGone(R.id.lock_iv, false);
            helper.setGone(R.id.more, false);
            helper.setGone(R.id.lock_bg, false);

            return;
        }
        // The sixth cell loads none of its item's photo, whatever the list length; it becomes the
        // "more" cell.
        if (position == 5) {
            helper.setGone(R.id.more, true);
            helper.setGone(R.id.img, false);
            helper.setGone(R.id.lock_iv, false);
            helper.setGone(R.id.lock_bg, false);

            return;
        }

        // From here on the cell shows an image, and the unlock flag picks whether it is sharp or
        // blurred.
        helper.setGone(R.id.img, true);
        helper.setGone(R.id.more, false);

        if ("1".equals(isunlockphoto)) {
            ImgLoader.displayRound(item.getPhotourl(), (ImageView) helper.getView(R.id.img),
                    R.drawable.noimg, 20.0F);

            helper.setGone(R.id.lock_iv, false);
            helper.setGone(R.id.lock_bg, false);

        } else {
            // Locked: a centre-cropped lock background is drawn into its own view, and a blurred
            // rounded copy of the photo is loaded underneath it.
            ImgLoader.displayRound(R.mipmap.lock_bg, (ImageView) helper.getView(R.id.lock_bg), 20,
                    new CenterCrop());

            ImgLoader.displayRadiusBlur(item.getPhotourl(), (ImageView) helper.getView(R.id.img),
                    R.drawable.noimg, 20, 5, 4);

            helper.setGone(R.id.lock_iv, true);
            helper.setGone(R.id.lock_bg, true);
        }
    }
}
