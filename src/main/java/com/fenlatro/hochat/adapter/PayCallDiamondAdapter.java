/*
 * Lists diamond packages for purchase, choosing between a plain row and a row that also advertises
 * free VIP days. getItemViewType inspects each entry's VIP-day text to pick the type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills in the price, the
 * diamond amount and an optional discount badge, then routes taps to the listener registered
 * through setClickListener. Both row kinds read the same list and format the discount the same
 * way.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.interfaces.OnItemClickListener;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PayCallDiamondAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = PayCallDiamondAdapter.class.getName();
    private List<ConfBean.ResultBean.VacallpricelistBean> list;
    private OnItemClickListener listener;
    private final int ITEM_DEF_TYPE = 0;
    private final int ITEM_FREE_TYPE = 1;
    private Context mContext;

    /**
     * The weak reference is resolved once here, and the resulting Context is kept for every later
     * inflate.
     */
    public PayCallDiamondAdapter(WeakReference<Context> context, List<ConfBean.ResultBean.VacallpricelistBean> list) {
        this.mContext = context.get();
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty VIP-days string marks a plain package. Any other value, including null, gives
        // the free-VIP row, because "".equals(null) is false.
        if ("".equals(list.get(position).getVipdays())) {
            return ITEM_DEF_TYPE;
        } else {
            return ITEM_FREE_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == ITEM_FREE_TYPE) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.dialog_paycalld_item_free, null);
            return new FreeViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.dialog_paycalld_item, null);
            return new DefViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Plain package row. The price label comes from BillingUtil.getLocalPrice, given the
        // entry's SKU id and a "$ "-prefixed price string built from the entry, such as "$ 4.99"
        // for a price of 4.99.
        if (holder instanceof DefViewHolder) {

            // Empty extra-give text hides the discount badge; otherwise the badge is shown with
            // its text split over two lines.
            if ("".equals(list.get(position).getExtraGiveTxt())) {
                ((DefViewHolder) holder).discount.setVisibility(View.GONE);
            } else {
                ((DefViewHolder) holder).discount.setVisibility(View.VISIBLE);

                String temp = list.get(position).getExtraGiveTxt().toUpperCase();
                // Text that already contains OFF in any case has its spaces turned into line
                // breaks and is upper-cased, so "20% off" becomes "20%" over "OFF". Other text
                // keeps its case and gets a line break plus OFF appended, so "20%" also ends up as
                // "20%" over "OFF".
                if (temp.contains("OFF")) {
                    ((DefViewHolder) holder).discount_tv.setText(list.get(position).getExtraGiveTxt().replace(" ", "\n").toUpperCase());
                } else {
                    ((DefViewHolder) holder).discount_tv.setText(list.get(position).getExtraGiveTxt() + "\n" + "OFF");
                }
            }

            ((DefViewHolder) holder).good_price.setText(
                    BillingUtil.getLocalPrice(list.get(position).getPriceskuid(),
                            "$ " + list.get(position).getPrice())
            );
            ((DefViewHolder) holder).good_name.setText(list.get(position).getDiamond());
            ((DefViewHolder) holder).root.setOnClickListener(view -> {
                // The lambda captures the bound position, so the click reports the entry at that
                // index. The listener field is called directly, so it must be set through
                // setClickListener before any row is tapped.
                listener.onItemClick(list.get(position), position);
            });
        } else if (holder instanceof FreeViewHolder) {

            // Free-VIP rows repeat the badge logic above and add a line filled from the
            // free_day_vip format string with the entry's VIP days.
            if ("".equals(list.get(position).getExtraGiveTxt())) {
                ((FreeViewHolder) holder).discount.setVisibility(View.GONE);
            } else {
                ((FreeViewHolder) holder).discount.setVisibility(View.VISIBLE);

                String temp = list.get(position).getExtraGiveTxt().toUpperCase();
                if (temp.contains("OFF")) {
                    ((FreeViewHolder) holder).discount_tv.setText(list.get(position).getExtraGiveTxt().replace(" ", "\n").toUpperCase());
                } else {
                    ((FreeViewHolder) holder).discount_tv.setText(list.get(position).getExtraGiveTxt() + "\n" + "OFF");
                }
            }

            ((FreeViewHolder) holder).free_tv.setText(String.format(ResUtils.getString(R.string.free_day_vip), list.get(position).getVipdays()));
            ((FreeViewHolder) holder).good_price.setText(
                    BillingUtil.getLocalPrice(list.get(position).getPriceskuid(),
                            "$ " + list.get(position).getPrice())
            );
            ((FreeViewHolder) holder).good_name.setText(list.get(position).getDiamond());
            ((FreeViewHolder) holder).root.setOnClickListener(view -> {
                listener.onItemClick(list.get(position), position);
            });
        }
    }

    /**
     * @return RecyclerView列表长度
     */
    @Override
    public int getItemCount() {
        // The count equals the list size, so an empty list shows no rows.
        return list.size();
    }

    public void setClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they carry no identity across changes to the list.
        return position;
    }

    /**
     * Holder for plain rows; root is the tap target for the whole row.
     */
    class DefViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView good_name;
        LinearLayout discount;
        TextView discount_tv;
        TextView good_price;
 
        public DefViewHolder(@NonNull View view) {
            super(view);
            good_name = view.findViewById(R.id.good_name);
            discount = view.findViewById(R.id.discount);
            discount_tv = view.findViewById(R.id.discount_tv);
            good_price = view.findViewById(R.id.good_price);
            root = view.findViewById(R.id.root);
        }
    }

    /**
     * Has the same views as the plain holder plus free_tv for the VIP-days text.
     */
    class FreeViewHolder extends RecyclerView.ViewHolder {
        TextView good_name;
        LinearLayout discount;
        TextView discount_tv;
        TextView good_price;
        TextView free_tv;
        RelativeLayout root;

        public FreeViewHolder(@NonNull View view) {
            super(view);
            good_name = view.findViewById(R.id.good_name);
            discount = view.findViewById(R.id.discount);
            discount_tv = view.findViewById(R.id.discount_tv);
            good_price = view.findViewById(R.id.good_price);
            free_tv = view.findViewById(R.id.free_tv);
            root = view.findViewById(R.id.root);
        }
    }
}
