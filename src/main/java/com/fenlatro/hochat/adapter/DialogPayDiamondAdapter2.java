/*
 * Binds up to six diamond price entries into selectable tiles, marking one position as selected
 * with a highlighted frame and a fully opaque price. The selection lives in mSel_position, starts
 * at the first entry and changes only through setSelNum. Tapping a tile does not change the
 * selection by itself; it only reports the entry and position to the listener. Badge text and the
 * cap of six follow the same code as DialogPayDiamondAdapter.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.interfaces.OnItemClickListener;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.ArrayList;

public class DialogPayDiamondAdapter2 extends RecyclerView.Adapter<DialogPayDiamondAdapter2.ViewHolder> {
    private final String TAG = DialogPayDiamondAdapter2.class.getName();
    /**
     * Adapter position of the selected tile. No bounds check is done, so a value outside 0..5
     * leaves every tile unselected.
     */
    private int mSel_position=0;
    private Context mContext;
    private ArrayList<ConfBean.ResultBean.DiamondpricelistBean> list;
    private OnItemClickListener listener;

    public DialogPayDiamondAdapter2(Context context, ArrayList<ConfBean.ResultBean.DiamondpricelistBean> list) {
        mContext = context;
        this.list = list;
    }

    public void setSelNum(int sel_num) {
        this.mSel_position = sel_num;
        // Rebinds every visible tile so both the previously selected tile and the newly selected
        // one redraw their frame and alpha.
        notifyDataSetChanged();
    }

    @Override
    public DialogPayDiamondAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_payd_item2, null);
        return new DialogPayDiamondAdapter2.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DialogPayDiamondAdapter2.ViewHolder holder, int position) {
        if("".equals(list.get(position).getExtraGiveTxt())) {
            holder.zhekou_layout.setVisibility(View.INVISIBLE);
        } else {
            holder.zhekou_layout.setVisibility(View.VISIBLE);
            // With "20% off" this shows "20%\nOFF". Text without OFF, such as "20%", gets "\nOFF"
            // appended.
            holder.zhekou.setText((list.get(position).getExtraGiveTxt().toUpperCase().contains("OFF")) ? list.get(position).getExtraGiveTxt().replace(" ", "\n").toUpperCase() : list.get(position).getExtraGiveTxt() + "\n" + "OFF");
        }

        holder.money.setText(BillingUtil.getLocalPrice(list.get(position).getPriceskuid(),"$ " + list.get(position).getPrice()));
        holder.diamond.setText(list.get(position).getDiamond());

        // The bonus amount gets its own view here instead of a combined coloured text. INVISIBLE
        // keeps its space when the bonus is empty, so the tile layout stays the same.
        if(!list.get(position).getExtraGiveDiamond().isEmpty()){
            holder.diamond_num_more.setText(list.get(position).getExtraGiveDiamond());
            holder.diamond_num_more.setVisibility(View.VISIBLE);
        }else {
            holder.diamond_num_more.setVisibility(View.INVISIBLE);
        }

        holder.root.setOnClickListener(view -> listener.onItemClick(list.get(position), position));

        // The selected tile gets the highlighted frame and an opaque price. Every other tile gets
        // the normal frame and a price at 30% opacity. Both branches run on each bind, so a
        // recycled tile never keeps a stale highlight.
        if(mSel_position==position){
            holder.gift_pd_price_kuang.setBackgroundResource(R.drawable.gift_pd_price_sel_shape);
            holder.money.setAlpha(1f);
        }else {
            holder.gift_pd_price_kuang.setBackgroundResource(R.drawable.gift_pd_price_nor_shape);
            holder.money.setAlpha(0.3f);
        }
    }

    @Override
    public int getItemCount() {
        if(list.size() > 6) return 6;
        return list.size();
    }

    public void setClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView zhekou, diamond, diamond_num_more, money;
        ImageView zhekou_img;
        RelativeLayout root,zhekou_layout;
        View gift_pd_price_kuang;

        public ViewHolder(View convertView) {
            super(convertView);
            zhekou_layout = convertView.findViewById(R.id.zhekou_layout);
            zhekou = convertView.findViewById(R.id.zhekou);
            zhekou_img = convertView.findViewById(R.id.zhekou_img);
            diamond = convertView.findViewById(R.id.diamond_num);
            diamond_num_more = convertView.findViewById(R.id.diamond_num_more);
            money = convertView.findViewById(R.id.money_num);
            root = convertView.findViewById(R.id.root);
            gift_pd_price_kuang = convertView.findViewById(R.id.gift_pd_price_kuang);
        }
    }

}
