/*
 * Shows a user's photos in a list that ends with an extra "add" tile. getItemCount adds one slot
 * beyond the photo list. onBindViewHolder draws the stored photo URL for each real slot and the
 * add icon for the last one.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {
    private Context context;
    private List<PhotoList.ResultBean.ListBean> list;

    public PhotoListAdapter(Context context, List<PhotoList.ResultBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public PhotoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_list, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoListAdapter.ViewHolder holder, int position) {
        // the last item is the "add photo" button
        if (position == getItemCount() - 1) {
            ImgLoader.displayRound(R.mipmap.add_gray, holder.image, 18);
        } else {
            // Photo slots use a square placeholder that matches the stored gender: "1", which is
            // also the default when none is saved, picks the man placeholder. The corner radius is
            // 18.
            ImgLoader.displayRound(list.get(position).getPhotourl(), holder.image, "1".equals(SPUtils.get(Constant.u_gender,"1")) ? R.mipmap.default_avatar_square_man : R.mipmap.default_avatar_square_woman,18.0F);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the add tile, so an empty list still shows one item.
        return list.size() + 1;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.photo);
        }
    }
}
