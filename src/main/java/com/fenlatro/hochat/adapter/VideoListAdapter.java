/*
 * Shows video thumbnails in a RecyclerView, followed by one add tile at the end. Thumbnails and
 * the add icon are drawn with a corner radius of 18, and only the add tile hides the play overlay.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.VideoListBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private Context context;
    private List<VideoListBean.ResultBean.VideolistBean> list;

    public VideoListAdapter(Context context, List<VideoListBean.ResultBean.VideolistBean> list) {
        this.list = list;
        this.context = context;
    }

    // one extra item at the end for the "add" button
    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The last position equals list.size(), so with three videos positions 0 to 2 are
        // thumbnails and position 3 is the add tile; an empty list shows only the add tile.
        if (position == getItemCount() - 1) {
            ImgLoader.displayRound(R.mipmap.add_gray, holder.video_img, 18);
            holder.video_play.setVisibility(View.GONE);
        } else {
            ImgLoader.displayRound(list.get(position).getImgurl(), holder.video_img, 18);
            holder.video_play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching keeps the item layout's own layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_list, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView video_img, video_play;

        public ViewHolder(View view) {
            super(view);
            video_img = view.findViewById(R.id.video);
            video_play = view.findViewById(R.id.video_play);
        }
    }
}
