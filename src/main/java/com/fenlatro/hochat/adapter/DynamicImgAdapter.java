/*
 * Shows a list of image URLs one per cell, loading each into the cell's image_view through
 * ImgLoader. The caller chooses the layout, and DynamicAdapter uses this class for its two- and
 * three-image grids.
 */
package com.fenlatro.hochat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class DynamicImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public DynamicImgAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        ImgLoader.display(item, (ImageView) holder.getView(R.id.image_view), R.mipmap.dynamic_vi_bg);
    }
}
