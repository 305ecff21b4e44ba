/*
 * Shows a ranking as a three-slot podium followed by full-width rows. The first three adapter
 * positions always exist, even with fewer entries, and are bound by a fixed list index rather than
 * by position, so the podium order comes from getItemViewType while later rows read the list at
 * their own position. In a GridLayoutManager, the span lookup installed on attach gives each
 * podium cell one span and every other row three.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class CurrentRankingAdapter extends RecyclerView.Adapter {
    private List<LiveWeekStarRankBean.ResultBean.ThisweekrecvlistBean> list;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * View type codes; OTHER is also the fallback in onCreateViewHolder for any type that is not
     * matched.
     */
    private static int TOP = 1, TWO = 2, THREE = 3, OTHER = 4;

    public CurrentRankingAdapter(List<LiveWeekStarRankBean.ResultBean.ThisweekrecvlistBean> list, Context context) {
        this.list = list;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TOP) {
            View view = layoutInflater.inflate(R.layout.item_ranking_top, parent, false);
            return new TopViewHolder(view);
        } else if (viewType == TWO) {
            View view = layoutInflater.inflate(R.layout.item_ranking_two, parent, false);
            return new TwoViewHolder(view);
        } else if (viewType == THREE) {
            View view = layoutInflater.inflate(R.layout.item_ranking_three, parent, false);
            return new ThreeViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.item_ranking_other, parent, false);
            return new OtherViewHolder(view);
        }
    }

    /**
     * 当Adapter关联到RecyclerView时调用，前三项各占一列，其余占满一行
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The lookup is installed only if the RecyclerView already has a GridLayoutManager when
        // this adapter is attached; a manager that is set later, or one of another kind, gets no
        // custom spans.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) manager;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0 || position == 1 || position == 2) {
                        return 1;
                    } else {
                        // Three spans fill a whole row only when the grid's span count is three,
                        // and then the three podium cells share one row.
                        return 3;
                    }

                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopViewHolder) {
            // Because getItemCount pads the count to three, a podium slot can exist with no entry
            // behind it; then only the star count is hidden.
            if (list.size() >= 1) {
                String url = list.get(0).getAvatar();
                ImgLoader.displayCircleWhiteBorder(url, ((TopViewHolder) holder).avatar, R.mipmap.default_avatar);
                ((TopViewHolder) holder).nick.setText(list.get(0).getNickname());
                ((TopViewHolder) holder).star.setText(list.get(0).getStar());
                ((TopViewHolder) holder).star.setVisibility(View.VISIBLE);
            } else {
                ((TopViewHolder) holder).star.setVisibility(View.GONE);
            }
        } else if (holder instanceof TwoViewHolder) {
            if (list.size() >= 2) {
                String url = list.get(1).getAvatar();
                ImgLoader.displayCircleWhiteBorder(url, ((TwoViewHolder) holder).avatar, R.mipmap.default_avatar);
                ((TwoViewHolder) holder).nick.setText(list.get(1).getNickname());
                ((TwoViewHolder) holder).star.setText(list.get(1).getStar());
                ((TwoViewHolder) holder).star.setVisibility(View.VISIBLE);
            } else {
                ((TwoViewHolder) holder).star.setVisibility(View.GONE);
            }
        } else if (holder instanceof ThreeViewHolder) {
            if (list.size() >= 3) {
                String url = list.get(2).getAvatar();
                ImgLoader.displayCircleWhiteBorder(url, ((ThreeViewHolder) holder).avatar, R.mipmap.default_avatar);
                ((ThreeViewHolder) holder).nick.setText(list.get(2).getNickname());
                ((ThreeViewHolder) holder).star.setText(list.get(2).getStar());
                ((ThreeViewHolder) holder).star.setVisibility(View.VISIBLE);
            } else {
                ((ThreeViewHolder) holder).star.setVisibility(View.GONE);
            }
        } else {
            // Plain rows occur only at positions 3 and up, and those exist only when the list has
            // more than three entries, so the position indexes the list directly; the rank shown
            // is position + 1, so position 3 shows "4".
            String url = list.get(position).getAvatar();
            ImgLoader.displayCircle(url, ((OtherViewHolder) holder).avatar, R.mipmap.default_avatar);
            ((OtherViewHolder) holder).nick.setText(list.get(position).getNickname());
            ((OtherViewHolder) holder).star.setText(list.get(position).getStar());
            ((OtherViewHolder) holder).position.setText((position + 1) + "");
        }

    }

    @Override
    public int getItemCount() {
        // Never fewer than three, so the podium renders even for an empty list: 0, 1 or 2 entries
        // give 3 items, and 5 entries give 5.
        return list.size() > 3 ? list.size() : 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Podium order from left to right: list index 1, the TOP slot (list index 0), then list index 2.
        switch (position) {
            case 0:
                return TWO;
            case 1:
                return TOP;
            case 2:
                return THREE;
            default:
                // Every position from 3 on is a plain ranking row.
                return OTHER;
        }
    }

    /**
     * Holder for plain rows; unlike the podium holders it also has a view for the numeric rank.
     */
    class OtherViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView star;
        private TextView nick;
        private TextView position;

        public OtherViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
            position = itemView.findViewById(R.id.position);
        }
    }

    /**
     * Holder for the THREE slot, bound from list index 2 at position 2.
     */
    class ThreeViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView star;
        private TextView nick;

        public ThreeViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
        }
    }

    /**
     * Holder for the TWO slot, bound from list index 1 and placed at position 0.
     */
    class TwoViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView star;
        private TextView nick;

        public TwoViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
        }
    }

    /**
     * Holder for the TOP slot, bound from list index 0 and placed at position 1, between the other
     * two podium cells.
     */
    class TopViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView star;
        private TextView nick;

        public TopViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            star = itemView.findViewById(R.id.star);
            nick = itemView.findViewById(R.id.nick);
        }
    }
}
