/*
 * Shows up to four video cover thumbnails, reusing the photo item layout. Unlike the photo grid,
 * no cell is always clear: the fourth is always blurred under the "more" overlay, and the others
 * are clear only when the unlock flag is "1"; otherwise they are blurred with a lock icon. Both
 * setters rebind every cell, and a tap reports the cell's index to the registered listener.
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
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class DetailVideoAdapter extends RecyclerView.Adapter<DetailVideoAdapter.ViewHolder> {
    private Context context;
    private List<VideoList.ResultBean.VideolistBean> videoList;
    /**
     * Compared against "1"; any other value, null included, leaves cells 0 to 2 locked.
     */
    private String isunlockvideo;
    public DetailVideoListener detailVideoListener;

    public DetailVideoAdapter(Context context, List<VideoList.ResultBean.VideolistBean> videoList, String isunlockvideo) {
        this.context = context;
        this.videoList = videoList;
        this.isunlockvideo = isunlockvideo;
    }

    public void setVideoList(List<VideoList.ResultBean.VideolistBean> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    /**
     * 当查看或者购买时，边刷新
     */
    public void setIsunlockvideo(String isunlockvideo) {
        this.isunlockvideo = isunlockvideo;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Shares detail_photo_item with the photo adapter, so the holder looks up the same three
        // ids.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.detail_photo_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Index 3 is the last cell shown, since getItemCount caps the count at four, and it stays
        // blurred with the "more" overlay regardless of the flag.
        if (i == 3) {

            ImgLoader.displayRadiusBlur(videoList.get(i).getImgurl(), viewHolder.photo_item_img, R.drawable.noimg, 20, 5, 4);
            viewHolder.photo_item_more.setVisibility(View.VISIBLE);
            viewHolder.photo_item_lock.setVisibility(View.GONE);
        } else {

            // Both overlays are set on every branch, so a recycled holder never keeps a stale lock
            // or "more" view.
            if ("1".equals(isunlockvideo)) {
                viewHolder.photo_item_more.setVisibility(View.GONE);
                viewHolder.photo_item_lock.setVisibility(View.GONE);
                ImgLoader.displayRound(videoList.get(i).getImgurl(), viewHolder.photo_item_img, R.drawable.noimg, 20.0F);
            } else {
                viewHolder.photo_item_more.setVisibility(View.GONE);
                viewHolder.photo_item_lock.setVisibility(View.VISIBLE);
                ImgLoader.displayRadiusBlur(videoList.get(i).getImgurl(), viewHolder.photo_item_img, R.drawable.noimg, 20, 5, 4);
            }
        }
        viewHolder.itemView.setOnClickListener(v -> {
            if (detailVideoListener != null) {
                // The index is the bind-time position captured by the lambda, which is reset on
                // each bind.
                detailVideoListener.onVideoItemClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // At most four cells: 9 videos give 4, and 3 videos give 3.
        return videoList.size() <= 4 ? videoList.size() : 4;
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

    public interface DetailVideoListener {
        void onVideoItemClick(int postion);
    }

    public void setDetailVideoListener(DetailVideoListener detailVideoListener) {
        this.detailVideoListener = detailVideoListener;
    }
}
