/*
 * Shows last week's ranking as a podium of three cells, followed by one list row for each
 * remaining entry. getItemViewType decides which holder layout a position gets, onCreateViewHolder
 * inflates it, and onBindViewHolder fills it from the shared list. The podium holders read fixed
 * list indexes rather than the adapter position. onAttachedToRecyclerView makes the three podium
 * cells share one row when the RecyclerView uses a GridLayoutManager. Because getItemCount never
 * drops below three, the podium is always laid out, and a podium holder with no matching entry
 * hides its star and background views.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class LastRankingAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder; each code
     * picks one layout and one holder class.
     */
    private static int TOP = 1;
    private static int TWO = 2;
    private static int THREE = 3;
    private static int OTHER = 4;
    /**
     * Ranked entries; the entry at index 0 goes into the TOP holder, indexes 1 and 2 into TWO and
     * THREE, and each later index fills the list row at the same position.
     */
    private List<LiveWeekStarRankBean.ResultBean.LastweekrecvlistBean> list;
    private LayoutInflater layoutInflater;
    private Context context;

    public LastRankingAdapter(List<LiveWeekStarRankBean.ResultBean.LastweekrecvlistBean> list, Context context) {
        this.list = list;
        this.context=context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than the three podium codes falls through to the list-row layout.
        if (viewType == TOP) {
            return new TopViewHolder(layoutInflater.inflate(R.layout.item_ranking_top, parent, false));
        } else if (viewType == TWO) {
            return new TwoViewHolder(layoutInflater.inflate(R.layout.item_ranking_two, parent, false));
        } else if (viewType == THREE) {
            return new ThreeViewHolder(layoutInflater.inflate(R.layout.item_ranking_three, parent, false));
        }
        return new OtherViewHolder(layoutInflater.inflate(R.layout.item_ranking_other, parent, false));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span override applies only to grid layouts; with any other layout manager the cells
        // keep that manager's own sizing.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions 0 to 2 take one span each and every later position takes three, so
                    // in a three-column grid the podium fills one row and each later entry gets a
                    // full-width row.
                    if (position == 0 || position == 1 || position == 2) return 1;
                    return 3;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Podium holders ignore position and bind a fixed index: TOP shows list item 0, TWO item 1
        // and THREE item 2. With a list of two entries, the THREE cell stays in the layout but its
        // star and background are hidden.
        if (holder instanceof TopViewHolder) {
            if(list.size()>=1){
                String url=list.get(0).getAvatar();
                // Podium avatars are drawn as white-bordered circles, with the default avatar
                // resource passed as the placeholder.
                ImgLoader.displayCircleWhiteBorder(url,((TopViewHolder) holder).avatar, R.mipmap.default_avatar_woman);
                ((TopViewHolder) holder).nick.setText(list.get(0).getNickname());
                ((TopViewHolder) holder).star.setText(list.get(0).getStar());
                ((TopViewHolder) holder).star.setVisibility(View.VISIBLE);
                ((TopViewHolder) holder).bg.setVisibility(View.VISIBLE);
            }else{
                ((TopViewHolder) holder).star.setVisibility(View.GONE);
                ((TopViewHolder) holder).bg.setVisibility(View.GONE);
            }

        } else if (holder instanceof TwoViewHolder) {
            if(list.size()>=2){
                String url=list.get(1).getAvatar();
                ImgLoader.displayCircleWhiteBorder(url,((TwoViewHolder) holder).avatar, R.mipmap.default_avatar_woman);
                ((TwoViewHolder) holder).nick.setText(list.get(1).getNickname());
                ((TwoViewHolder) holder).star.setText(list.get(1).getStar());
                ((TwoViewHolder) holder).star.setVisibility(View.VISIBLE);
                ((TwoViewHolder) holder).bg.setVisibility(View.VISIBLE);
            }else{
                ((TwoViewHolder) holder).star.setVisibility(View.GONE);
                ((TwoViewHolder) holder).bg.setVisibility(View.GONE);
            }


        } else if (holder instanceof ThreeViewHolder) {
            if(list.size()>=3){
                String url=list.get(2).getAvatar();
                ImgLoader.displayCircleWhiteBorder(url,((ThreeViewHolder) holder).avatar, R.mipmap.default_avatar_woman);
                ((ThreeViewHolder) holder).nick.setText(list.get(2).getNickname());
                ((ThreeViewHolder) holder).star.setText(list.get(2).getStar());
                ((ThreeViewHolder) holder).star.setVisibility(View.VISIBLE);
                ((ThreeViewHolder) holder).bg.setVisibility(View.VISIBLE);
            }else{
                ((ThreeViewHolder) holder).star.setVisibility(View.GONE);
                ((ThreeViewHolder) holder).bg.setVisibility(View.GONE);
            }

        } else if (holder instanceof OtherViewHolder) {
            // List rows exist only when the list has more than three entries, so position here is
            // at least 3 and indexes the entry directly.
            String url=list.get(position).getAvatar();
            ImgLoader.displayCircle(url,((OtherViewHolder) holder).avatar, R.mipmap.default_avatar_woman);
            ((OtherViewHolder) holder).nick.setText(list.get(position).getNickname());
            ((OtherViewHolder) holder).star.setText(list.get(position).getStar());
            ((OtherViewHolder) holder).position.setText(position+1+"");
        }
    }

    @Override
    public int getItemCount() {
        // At least three items, so the podium is created even when the list is short or empty;
        // with five entries the count is five.
        return list.size()>3?list.size():3;
    }

    @Override
    public int getItemViewType(int position) {
        // podium order: second place left, first in the middle, third right
        switch (position) {
            // Position 0, the left cell, gets TWO and so draws the entry at index 1. This mapping
            // must stay in step with the fixed indexes used in onBindViewHolder.
            case 0:
                return TWO;
            case 1:
                return TOP;
            case 2:
                return THREE;
            default:
                return OTHER;
        }
    }

    /**
     * Podium holder. TwoViewHolder and ThreeViewHolder look up the same view ids, so each of the
     * three podium layouts must define avatar, star, nick and bg.
     */
    class TopViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ImageView bg;
        private TextView nick;
        private TextView star;

        public TopViewHolder(@NonNull View view) {
            super(view);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
            bg=itemView.findViewById(R.id.bg);
        }
    }

    class TwoViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ImageView bg;
        private TextView nick;
        private TextView star;

        public TwoViewHolder(@NonNull View view) {
            super(view);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
            bg=itemView.findViewById(R.id.bg);
        }
    }

    class ThreeViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ImageView bg;
        private TextView nick;
        private TextView star;

        public ThreeViewHolder(@NonNull View view) {
            super(view);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
            bg=itemView.findViewById(R.id.bg);
        }
    }

    /**
     * List-row holder; its layout needs a position id for the rank text and has no bg view.
     */
    class OtherViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nick;
        private TextView position;
        private TextView star;

        public OtherViewHolder(@NonNull View view) {
            super(view);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
            position = itemView.findViewById(R.id.position);
        }
    }

}
