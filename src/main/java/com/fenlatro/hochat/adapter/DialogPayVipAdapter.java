/*
 * Binds up to three VIP price entries, each showing a name, a remark line and a button labelled
 * with the price from BillingUtil. Tapping either the whole row or its button reports the same
 * entry and position to the listener given through setClickListener. Until a listener is set, taps
 * do nothing.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.interfaces.OnItemClickListener;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.ArrayList;

public class DialogPayVipAdapter extends RecyclerView.Adapter<DialogPayVipAdapter.ViewHolder> {
    private final String TAG = DialogPayVipAdapter.class.getName();

    private Context mContext;
    private ArrayList<ConfBean.ResultBean.VippricelistBean> list;
    private OnItemClickListener listener;
    private ArrayList<View> viewList = new ArrayList<>();

    public DialogPayVipAdapter(Context mContext, ArrayList<ConfBean.ResultBean.VippricelistBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public DialogPayVipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialogpayvip, null);
        return new DialogPayVipAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DialogPayVipAdapter.ViewHolder holder, final int position) {
        holder.good_name.setText(list.get(position).getPricename());
        holder.good_day_price.setText(list.get(position).getRemark());
        // The SKU id and a "$ "-prefixed price string go to BillingUtil, and the result becomes
        // the button label. For a price of 9.99 the second argument is "$ 9.99".
        holder.pay.setText(BillingUtil.getLocalPrice(list.get(position).getPriceskuid(), "$ " + list.get(position).getPrice()));

        holder.root_layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(list.get(position), position);
            }
        });
        // The button needs its own handler because a clickable Button consumes its own touches, so
        // a tap on it would not reach the row's listener.
        holder.pay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(list.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only the first three entries are shown: a list of five yields a count of 3, and an empty
        // list yields 0.
        if(list.size() > 3){
            return 3;
        }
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
        private RelativeLayout root_layout;
        public TextView good_name,good_day_price;
        public Button pay;

        public ViewHolder(View convertView) {
            super(convertView);
            root_layout = convertView.findViewById(R.id.root_layout);
            good_name = convertView.findViewById(R.id.good_name);
            good_day_price = convertView.findViewById(R.id.good_day_price);
            pay = convertView.findViewById(R.id.pay);
        }
    }
}
