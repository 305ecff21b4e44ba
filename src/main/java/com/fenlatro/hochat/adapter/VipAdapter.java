/*
 * Lists VIP packages in a RecyclerView, showing each one's name, currency, total price and price
 * per day. Price and currency come from BillingUtil, given the package's sku id and stored price,
 * and the daily figure divides that price by the package's day count. The constructor takes the
 * activity out of the weak reference once and keeps it for inflating views and reading resources.
 */
package com.fenlatro.hochat.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.ViewHolder> {

    private final List<ConfBean.ResultBean.VippricelistBean> mList;
    private DecimalFormat decimalFormat;
    private AppCompatActivity mContext;
    private Locale locale;

    public VipAdapter(WeakReference<AppCompatActivity> activity, List<ConfBean.ResultBean.VippricelistBean> list) {
        this.mContext = activity.get();
        this.mList = list;
        // The "0.00" pattern keeps two decimal places, so 43.3 shows as "43.30".
        decimalFormat = new DecimalFormat("0.00");
        // A saved language gives a Locale with that language and no country; an empty value falls
        // back to the device default.
        String lan = (String) SPUtils.get(Constant.Language, "");
        if (!"".equals(lan)) {
            locale = new Locale(lan, "");
        } else {
            locale = Locale.getDefault();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vip_layout, null));
    }

    /**
     * Commas are removed before parsing, so a price of "1,299.00" over 30 days gives 1299.0 / 30 =
     * 43.3; text that is not a number throws NumberFormatException, and a day count of 0 gives
     * Infinity because the division is done in double.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // price per day of the VIP package
        double dayPrice = Double.parseDouble(BillingUtil.getOnlyPrice(mList.get(position).getPriceskuid(), mList.get(position).getPrice()).replace(",", "")) / Integer.parseInt(mList.get(position).getVipdays());
        holder.good_name.setText(mList.get(position).getPricename());
        // The string resource is filled with the currency and the formatted daily price and then
        // parsed as HTML, so markup in the resource styles the text.
        holder.good_day_price.setText(Html.fromHtml(mContext.getResources().getString(R.string.vip_day_price, BillingUtil.getCurrency(mList.get(position).getPriceskuid(), mList.get(position).getPrice()), decimalFormat.format(dayPrice))));
        holder.currency.setText(BillingUtil.getCurrency(mList.get(position).getPriceskuid(), mList.get(position).getPrice()));
        holder.pay.setText(BillingUtil.getOnlyPrice(mList.get(position).getPriceskuid(), mList.get(position).getPrice()));
    }


    @Override
    public int getItemCount() {
        return mList.size();

    }

    @Override
    public long getItemId(int position) {
        // Each id is the row position, not a value tied to the package.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout vip_root;
        public TextView good_name;
        public TextView good_day_price;
        public TextView currency;
        public TextView pay;


        public ViewHolder(View view) {
            super(view);
            vip_root = view.findViewById(R.id.vip_root);
            good_name = view.findViewById(R.id.good_name);
            good_day_price = view.findViewById(R.id.good_time);
            currency = view.findViewById(R.id.currency_code);
            pay = view.findViewById(R.id.pay);
        }
    }
}
