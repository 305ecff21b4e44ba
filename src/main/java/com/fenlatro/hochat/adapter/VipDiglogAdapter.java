/*
 * Lists VIP price options in a dialog's RecyclerView, showing each plan's name and its price with
 * a currency prefix. Taps on a row are passed by position to a PayVipListener that the host sets.
 * setmList can swap the list later, which redraws every row.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.List;

public class VipDiglogAdapter extends RecyclerView.Adapter<VipDiglogAdapter.ViewHolder> {

    private List<ConfBean.ResultBean.VippricelistBean> mList;
    private Context context;

    public VipDiglogAdapter(Context context, List<ConfBean.ResultBean.VippricelistBean> list) {
        this.context = context;
        mList = list;
    }

    /**
     * Replaces the whole backing list and redraws all rows. Passing null is tolerated by
     * getItemCount, which then reports zero.
     */
    public void setmList(List<ConfBean.ResultBean.VippricelistBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vip_dialog_item, parent, false);
        return new VipDiglogAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.vip_item_name.setText(mList.get(position).getPricename());
        // The currency text is looked up from the SKU id and the configured price. It is then put
        // in front of the raw configured price string, not a formatted local amount.
        String currency = BillingUtil.getCurrency(mList.get(position).getPriceskuid(),mList.get(position).getPrice());
        holder.vip_item_price.setText(currency + mList.get(position).getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a listener is set. The position passed on is the one
                // captured when the row was bound.
                if (payVipListener != null) {
                    payVipListener.onVipItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == mList ? 0 : mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView vip_item_name;
        public TextView vip_item_price;

        public ViewHolder(View view) {
            super(view);
            vip_item_name = view.findViewById(R.id.vip_item_name);
            vip_item_price = view.findViewById(R.id.vip_item_price);

        }
    }

    public PayVipListener payVipListener;

    public void setPayVipListener(PayVipListener payVipListener) {
        this.payVipListener = payVipListener;
    }

    public interface PayVipListener {
        void onVipItemClick(int pos);
    }
}
