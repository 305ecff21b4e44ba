/*
 * Preference-backed checks that decide whether a pay dialog appears on back navigation, keep a
 * match flag, read the pay SDK list from saved config JSON and throttle fast clicks.
 * ifShowBackPayDialog picks its rule from the stored quitpayboxmode and uses isTodayFirst for the
 * daily mode.
 */
package com.fenlatro.hochat.util;

import com.google.gson.Gson;
import com.fenlatro.hochat.model.ConfBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConditionUtil {

    private static Gson gson;


    private static synchronized Gson getGSON() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static boolean ifShowBackPayDialog() {
        String quitPayBoxMode = (String) SPUtils.get(Constant.quitpayboxmode,"");
        String isPay = (String) SPUtils.get(Constant.is_pay, "0");
        // Mode "-1" or a paid user shows nothing, and "0" always shows the dialog. "1" shows it at
        // most once a day, "2" shows it until a counter starting at 3 reaches zero, and any other
        // mode shows nothing.
        if (quitPayBoxMode.equals("-1") || isPay.equals("1")) {
            return false;
        } else if (quitPayBoxMode.equals("0")){
            return true;
        } else if (quitPayBoxMode.equals("1")){
            boolean isShow = (boolean) SPUtils.get(Constant.ShowBackPayDialog, false);
            if (isTodayFirst() && !isShow){
                SPUtils.put(Constant.ShowBackPayDialog,true);
                return true;
            } else {
                return false;
            }
        } else if (quitPayBoxMode.equals("2")){
            int quitpaybox_count = (int) SPUtils.get(Constant.quitpaybox_count, 3);
            if (quitpaybox_count>0){
                SPUtils.put(Constant.quitpaybox_count,quitpaybox_count-1);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }



    /**
     * Today's yyyy-MM-dd date is compared with LaunchTime, and a new date is stored while
     * ShowBackPayDialog is cleared. As a result, only the first call of each day returns true.
     */
    public static boolean isTodayFirst() {
        String time_ = (String) SPUtils.get(Constant.LaunchTime, "2020-01-01");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = simpleDateFormat.format(new Date());
        if (time_.equals(time)) {
            return false;
        } else {
            SPUtils.put(Constant.LaunchTime, time);
            SPUtils.put(Constant.ShowBackPayDialog,false);
            return true;
        }
    }

    public static boolean isMatching() {
        return (boolean) SPUtils.get(Constant.MatchState, false);
    }

    public static void setMateState(boolean state) {
        SPUtils.put(Constant.MatchState, state);
    }

    public static List<ConfBean.ResultBean.PaysdklistBean> getPayList() {
        try {
            Gson gson = getGSON();
            String conf_json = (String) SPUtils.get(Constant.conf_json, "");
            if (conf_json.equals("")) {
                return null;
            } else {
                ConfBean confBean = gson.fromJson(conf_json, ConfBean.class);
                List<ConfBean.ResultBean.PaysdklistBean> paylist = confBean.getResult().getPaysdklist();
                // A single entry, an empty config or unparsable JSON all give null, so callers get
                // a list only when there are at least two entries.
                if (paylist.size() > 1) {
                    return paylist;
                } else {
                    return null;
                }

            }
        } catch (Exception e) {
            return null;
        }
    }
    private static long lastClickTime;
    private static final int MIN_DELAY_TIME = 1000;  // 两次点击间隔不能少于1000ms

    /**
     * The method returns true when less than 1000 ms have passed since the previous call. Because
     * the time is updated on every call, clicks that stay under a second apart keep returning
     * true.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }
}
