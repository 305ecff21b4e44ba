/*
 * Binds up to six diamond price entries into tiles. Each tile shows an optional badge text, a
 * price from BillingUtil, and a diamond text that TextRender.createColorText builds from the
 * diamond and bonus amounts. The list is held by reference and read again on every bind. Clicks go
 * to the listener set through setClickListener, which must be set before a tile is tapped because
 * the click lambda calls it without a check.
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
import com.fenlatro.hochat.util.TextRender;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.ArrayList;

public class DialogPayDiamondAdapter extends RecyclerView.Adapter<DialogPayDiamondAdapter.ViewHolder> {
    private final String TAG = DialogPayDiamondAdapter.class.getName();

    private Context mContext;
    private ArrayList<ConfBean.ResultBean.DiamondpricelistBean> list;
    private OnItemClickListener listener;

    public DialogPayDiamondAdapter(Context context, ArrayList<ConfBean.ResultBean.DiamondpricelistBean> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public DialogPayDiamondAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_payd_item, null);
        return new DialogPayDiamondAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DialogPayDiamondAdapter.ViewHolder holder, int position) {
        // Only an exact empty string hides the badge. INVISIBLE rather than GONE keeps the badge's
        // space, so the tile layout does not shift. Both branches set visibility because holders
        // are recycled and would otherwise keep the previous item's state.
        if("".equals(list.get(position).getExtraGiveTxt())) {
            holder.zhekou_layout.setVisibility(View.INVISIBLE);
        } else {
            holder.zhekou_layout.setVisibility(View.VISIBLE);
            // Text that already holds OFF in any case has its spaces turned into line breaks and
            // is uppercased, so "20% off" shows as "20%\nOFF". Other text gets a line break and
            // OFF appended, so "20%" also shows as "20%\nOFF".
            holder.zhekou.setText((list.get(position).getExtraGiveTxt().toUpperCase().contains("OFF")) ? list.get(position).getExtraGiveTxt().replace(" ", "\n").toUpperCase() : list.get(position).getExtraGiveTxt() + "\n" + "OFF");
        }

        holder.money.setText(BillingUtil.getLocalPrice(list.get(position).getPriceskuid(),"$ " + list.get(position).getPrice()));
        holder.diamond.setText(TextRender.createColorText("", list.get(position).getDiamond(), list.get(position).getExtraGiveDiamond(), R.color.extradiamond));
        holder.root.setOnClickListener(view -> listener.onItemClick(list.get(position), position));
    }

    @Override
    public int getItemCount() {
        // Caps the count at six, so a list of eight entries shows only its first six and entries
        // past index 5 are never bound.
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

        TextView zhekou, diamond, money;
        ImageView zhekou_img;
        RelativeLayout root,zhekou_layout;

        public ViewHolder(View convertView) {
            super(convertView);
            zhekou_layout = convertView.findViewById(R.id.zhekou_layout);
            zhekou = convertView.findViewById(R.id.zhekou);
            zhekou_img = convertView.findViewById(R.id.zhekou_img);
            diamond = convertView.findViewById(R.id.diamond_num);
            money = convertView.findViewById(R.id.money_num);
            root = convertView.findViewById(R.id.root);
        }
    }

}
