/*
 * Builds a vertical stack of a VIP icon, a price label and a time label in code, and fills them
 * from stored preferences. setData reads the config JSON and shows the price of the first offer
 * flagged as limited-time, or of the first offer if none is flagged. setEndTime reads an end time
 * in milliseconds and starts a once-per-second countdown on the main-thread Handler. The countdown
 * reposts itself until the time runs out, so stopTime is the only way to end it early.
 */
package com.fenlatro.hochat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.pay.BillingUtil;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * The discount-VIP pendant: VIP icon, the limited-time price from the config and a countdown to
 * Constant.vip_endtime (epoch ms).
 */
public class VipBayView extends LinearLayout {

    private final TextView mPrice;
    private final TextView mTime;
    /**
     * Main-looper Handler, so each tick updates the label on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Countdown deadline in milliseconds since the epoch; 0 when unset or unparseable.
     */
    private long mEndTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Whole seconds left, truncated by the integer division.
            long left = (mEndTime - System.currentTimeMillis()) / 1000;
            if (left <= 0) {
                mTime.setVisibility(GONE);
                return;
            }
            // Example: 3725 s left shows 01:02:05 (3725 / 3600 = 1 h, 62 % 60 = 2 min, 5 s). Hours
            // are not wrapped, so 100 hours or more shows three digits.
            mTime.setText(String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
            // The tick reposts itself one second later; the chain ends only when left reaches 0 or
            // stopTime removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    public VipBayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.mipmap.personnel_vip);
        addView(icon, new LayoutParams((int) (44 * density), (int) (44 * density)));
        mPrice = label(context, density, 0xFFFF5A5F);
        addView(mPrice);
        mTime = label(context, density, 0xCC000000);
        mTime.setVisibility(GONE);
        addView(mTime);
    }

    private static TextView label(Context context, float density, int bgColor) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(10);
        tv.setSingleLine(true);
        tv.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(8 * density);
        tv.setBackground(bg);
        return tv;
    }

    /** Shows the price of the limited-time VIP offer (popvippricelist) from the stored config. */
    public void setData() {
        String conf = (String) SPUtils.get(Constant.conf_json, "");
        // The label is hidden first so that any early return below leaves no stale price showing.
        mPrice.setVisibility(GONE);
        if (TextUtils.isEmpty(conf)) return;
        ConfBean bean = new Gson().fromJson(conf, ConfBean.class);
        if (bean == null || bean.getResult() == null) return;
        List<ConfBean.ResultBean.PopvippricelistBean> list = bean.getResult().getPopvippricelist();
        if (list == null || list.isEmpty()) return;
        ConfBean.ResultBean.PopvippricelistBean offer = list.get(0);
        for (ConfBean.ResultBean.PopvippricelistBean item : list) {
            // The first item flagged "1" wins; otherwise the first item of the list is used.
            if ("1".equals(item.getIslimitedtime())) {
                offer = item;
                break;
            }
        }
        // BillingUtil gets the SKU and a fallback string of "$" plus the configured price.
        mPrice.setText(BillingUtil.getLocalPrice(offer.getPriceskuid(), "$" + offer.getPrice()));
        mPrice.setVisibility(VISIBLE);
    }

    /** Starts the countdown to the stored end time; hides it when there is none or it has passed. */
    public void setEndTime() {
        // Any pending tick is cleared first, so repeated calls never run two countdown chains.
        stopTime();
        try {
            // The preference is stored as a string; a value that fails to parse counts as no end
            // time.
            mEndTime = Long.parseLong((String) SPUtils.get(Constant.vip_endtime, "0"));
        } catch (NumberFormatException e) {
            mEndTime = 0;
        }
        if (mEndTime <= System.currentTimeMillis()) {
            mTime.setVisibility(GONE);
            return;
        }
        mTime.setVisibility(VISIBLE);
        // Runs the first tick at once so the label is filled without waiting a second.
        mTick.run();
    }

    public void stopTime() {
        mHandler.removeCallbacks(mTick);
    }
}
