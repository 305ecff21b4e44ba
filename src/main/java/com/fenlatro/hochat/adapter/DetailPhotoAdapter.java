/*
 * Shows up to four photo thumbnails for a detail screen. The first photo is always shown clear,
 * the fourth is always blurred under a "more" overlay, and the second and third are clear only
 * when the unlock flag is "1"; otherwise they are blurred with a lock icon. Changing the flag or
 * the list through the setters rebinds every cell, and a tap reports the cell's index to the
 * registered listener.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class DetailPhotoAdapter extends RecyclerView.Adapter<DetailPhotoAdapter.ViewHolder> {
    private Context context;
    private List<PhotoList.ResultBean.ListBean> beanList;
    /**
     * Unlock flag compared against "1"; any other value, including null, keeps cells 1 and 2
     * locked.
     */
    private String isunlockphoto;
    public PhotoItemListener photoItemListener;

    public DetailPhotoAdapter(Context context, List<PhotoList.ResultBean.ListBean> beanList, String isunlockphoto) {
        this.context = context;
        this.beanList = beanList;
        this.isunlockphoto = isunlockphoto;
    }

    /**
     * 当查看或者购买时，边刷新
     */
    public void setIsunlockphoto(String isunlockphoto) {
        this.isunlockphoto = isunlockphoto;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.detail_photo_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Both overlays have their visibility set on every branch, so a recycled holder never
        // keeps the lock or "more" view from an earlier binding.
        if (i == 0) {
            viewHolder.photo_item_more.setVisibility(View.GONE);
            viewHolder.photo_item_lock.setVisibility(View.GONE);
            ImgLoader.displayRound(beanList.get(i).getPhotourl(), viewHolder.photo_item_img, R.drawable.noimg, 20.0F);
        } else if (i == 3) {
            // Index 3 is the last cell shown and always stays blurred under the "more" overlay,
            // whatever the unlock flag says.
            ImgLoader.displayRadiusBlur(beanList.get(i).getPhotourl(), viewHolder.photo_item_img, R.drawable.noimg, 20, 5, 4);
            viewHolder.photo_item_more.setVisibility(View.VISIBLE);
            viewHolder.photo_item_lock.setVisibility(View.GONE);
        } else {
            if ("1".equals(isunlockphoto)) {
                viewHolder.photo_item_more.setVisibility(View.GONE);
                viewHolder.photo_item_lock.setVisibility(View.GONE);
                ImgLoader.displayRound(beanList.get(i).getPhotourl(), viewHolder.photo_item_img, R.drawable.noimg, 20.0F);
            } else {
                viewHolder.photo_item_more.setVisibility(View.GONE);
                viewHolder.photo_item_lock.setVisibility(View.VISIBLE);
                ImgLoader.displayRadiusBlur(beanList.get(i).getPhotourl(), viewHolder.photo_item_img, R.drawable.noimg, 20, 5, 4);
            }
        }
        viewHolder.itemView.setOnClickListener(v -> {
            if (photoItemListener != null) {
                // Reports the position captured at bind time; the listener is replaced on every
                // bind, so a recycled view reports its latest position.
                photoItemListener.onItemClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Capped at four: 7 photos give 4 cells, and 2 photos give 2.
        return beanList.size() <= 4 ? beanList.size() : 4;
    }

    public void setBeanList(List<PhotoList.ResultBean.ListBean> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo_item_img;
        public ImageView photo_item_lock;
        public LinearLayout photo_item_more;

        public ViewHolder(View itemView) {
            super(itemView);
            photo_item_img = itemView.findViewById(R.id.photo_item_img);
            photo_item_lock = itemView.findViewById(R.id.photo_item_lock);
            photo_item_more = itemView.findViewById(R.id.photo_item_more);
        }
    }

    public void setPhotoItemListener(PhotoItemListener photoItemListener) {
        this.photoItemListener = photoItemListener;
    }

    public interface PhotoItemListener {
        void onItemClick(int position);
    }
}
