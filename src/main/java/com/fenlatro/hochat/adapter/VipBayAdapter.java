/*
 * Binds VIP price plans into RecyclerView rows that show each plan's name and price. Plans flagged
 * as limited-time also get a highlighted background, a hot badge and a countdown that ticks once a
 * second toward a stored VIP end time. Each countdown is an Rx interval stream whose Disposable is
 * gathered into one shared CompositeDisposable. The host should call destroy() when the screen
 * goes away so that every running countdown stops.
 */
package com.fenlatro.hochat.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.TimeUtil;
import com.fenlatro.hochat.util.pay.BillingUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VipBayAdapter extends RecyclerView.Adapter<VipBayAdapter.ViewHolder> {

    private final List<ConfBean.ResultBean.PopvippricelistBean> mList;
    private AppCompatActivity mContext;
    /**
     * Collects every countdown subscription that setEndTime starts, so that destroy can stop them
     * all together.
     */
    private CompositeDisposable disposables;

    public VipBayAdapter(WeakReference<AppCompatActivity> context, List<ConfBean.ResultBean.PopvippricelistBean> list) {
        // The activity is taken out of the weak reference once, here, and is then held directly.
        // It is used for inflation and for the countdown string.
        this.mContext = context.get();
        this.mList = list;
        disposables = new CompositeDisposable();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_bay_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply adapter positions, so an item's id follows its place in the list rather
        // than the item itself.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.good_name.setText(mList.get(position).getPricename());
        // BillingUtil receives the SKU id and a dollar-prefixed default built from the configured
        // price, and whatever it returns is shown.
        holder.pay.setText(BillingUtil.getLocalPrice(mList.get(position).getPriceskuid(),  "$" + mList.get(position).getPrice()));
        // Only plans whose islimitedtime is exactly "1" get the highlighted style. Both branches
        // set the background, badge and timer views because holders are reused between plans.
        if (TextUtils.equals("1", mList.get(position).getIslimitedtime())) {
            // A stored end time of "0" or empty means no countdown is shown. This check also keeps
            // those values away from Long.parseLong in setEndTime.
            if (TextUtils.equals("0", (String) SPUtils.get(Constant.vip_endtime, "0")) || TextUtils.isEmpty((String) SPUtils.get(Constant.vip_endtime, "0"))) {
                holder.good_time.setVisibility(View.GONE);
            } else {
                holder.good_time.setVisibility(View.VISIBLE);
                setEndTime(holder.good_time);
            }
            holder.vip_root.setBackgroundResource(R.drawable.pay_vip_sel_shape);
            holder.hot.setVisibility(View.VISIBLE);
        } else {
            holder.good_time.setVisibility(View.GONE);
            holder.vip_root.setBackgroundResource(R.drawable.pay_vip_unsel_shape);
            holder.hot.setVisibility(View.GONE);
        }
    }

    /**
     * Counts down on the given view from now until the stored VIP end time, which is read as epoch
     * milliseconds and compared with System.currentTimeMillis.
     */
    public void setEndTime(TextView good_time) {
        long totalsposhours = Long.parseLong((String) SPUtils.get(Constant.vip_endtime, "0"));
        long currentSystemTime = System.currentTimeMillis();
        long timer = totalsposhours - currentSystemTime;
        // Remaining time in whole seconds, truncated toward zero; for example, an end time 90,500
        // ms ahead gives 90.
        final long timers = (timer / 1000);
        if (totalsposhours <= 0 || timers < 0) {
            good_time.setVisibility(View.GONE);
        } else {
            good_time.setVisibility(View.VISIBLE);
            // interval emits 0, 1, 2, … and take(timers + 1) stops after the tick that maps to 0.
            // With timers at 90 the view shows 90, 89, … 0 over about 91 seconds, then onComplete
            // hides it. Results are observed on the main thread so the TextView is touched on the
            // UI thread.
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(timers + 1)
                    .map(new Function<Long, Long>() {
                        @Override
                        public Long apply(Long aLong) throws Exception {
                            return timers - aLong;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (good_time != null) {
                                good_time.setText(Html.fromHtml(mContext.getString(R.string.item_vip_bay_time, TimeUtil.SecondChangeMinute(aLong))));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            good_time.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout vip_root;
        public TextView good_name;
        public TextView good_time;
        public TextView pay;
        private ImageView hot;

        public ViewHolder(View view) {
            super(view);
            vip_root = view.findViewById(R.id.vip_root);
            good_name = view.findViewById(R.id.good_name);
            good_time = view.findViewById(R.id.good_time);
            pay = view.findViewById(R.id.pay);
            hot = view.findViewById(R.id.hot);
        }
    }

    /**
     * Disposes every countdown and drops the composite. The null check lets the method be called
     * more than once.
     */
    public void destroy() {
        if (disposables != null) {
            disposables.dispose();
            disposables.clear();
            disposables = null;
        }
    }

}
