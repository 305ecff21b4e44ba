/*
 * Lists recommended users in a RecyclerView, binding an avatar, a flag, a nickname, an age and a
 * fixed call icon into each row. The avatar and the flag load with the same placeholder and a
 * corner radius of 18. Only the first two entries of the list are ever bound.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.RecommendBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class VideoRecommendAdapter extends RecyclerView.Adapter<VideoRecommendAdapter.ViewHolder> {
    private Context context;
    private List<RecommendBean.ResultBean.RecommendlistBean> list;


    public VideoRecommendAdapter(Context context, List<RecommendBean.ResultBean.RecommendlistBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommendvideo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both images show def_placeholder until they load, or if loading fails.
        ImgLoader.displayRound(list.get(position).getAvatar(), holder.avatar, R.mipmap.def_placeholder,18.0F);
        ImgLoader.displayRound(list.get(position).getNationalflag(), holder.country_img, R.mipmap.def_placeholder,18.0F);
        // Every row uses the same call icon resource.
        ImgLoader.display(R.mipmap.recommend_call, holder.call);
        holder.nick.setText(list.get(position).getNickname());
        holder.age.setText(list.get(position).getAge());


    }

    // shows at most two recommendations
    @Override
    public int getItemCount() {
        // Five entries give two rows; a list of zero or one entries gives that many rows.
        if (list.size() > 2)
            return 2;
        else
            return list.size();
    }

    /**
     * Caches a row's views so that binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public ImageView call;
        private TextView nick;
        private TextView age;
        public ImageView country_img;



        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            nick = view.findViewById(R.id.nick);
            age = view.findViewById(R.id.age);
            call = view.findViewById(R.id.call);
            country_img = view.findViewById(R.id.country_img);
        }
    }
}
