/*
 * Turns Unix timestamps in seconds into short labels relative to the device clock, and turns a
 * duration in seconds into h:mm:ss. Both timestamp methods move one Calendar step by step from
 * today to yesterday to January 1 of this year. They return the label for the first boundary the
 * timestamp falls after. List labels drop the time of day, while chat labels keep it.
 */
package com.fenlatro.hochat.util;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private TimeUtil() {
    }

    public static String getTimeStr(long ts) {
        // Zero gives an empty string; any other value is multiplied by 1000 because the input is
        // in seconds.
        if (ts == 0) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts * 1000L);
        Date d = cal.getTime();

        String curTimeStr = null;
        Calendar calendar = Calendar.getInstance();
        // Anything after today at 23:59 (seconds left as now) counts as future and gets the full
        // date.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        if (calendar.before(cal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            curTimeStr = sdf.format(d);
            return curTimeStr;
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Comparisons are strict, so a time exactly on a midnight boundary falls to the next older
        // bucket; today at 00:00:00.000 shows as yesterday.
        if (calendar.before(cal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            curTimeStr = sdf.format(d);
            return curTimeStr;
        }
        calendar.add(Calendar.DATE, -1);
        if (calendar.before(cal)) {
            curTimeStr = MyApplication.getContext().getResources().getString(R.string.time_yesterday);
            return curTimeStr;
        }
        // Step back to today's midnight so that, even on January 1, this becomes the current
        // year's January 1.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        // Example with now on March 10: 9:15 today gives 09:15, March 9 gives the yesterday
        // string, Feb 2 gives 02/02, and a day last year gives the full date.
        if (calendar.before(cal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            curTimeStr = sdf.format(d);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            curTimeStr = sdf.format(d);
        }
        return curTimeStr;
    }

    public static String getChatTimeStr(long ts) {
        if (ts == 0) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts * 1000L);
        Date d = cal.getTime();

        String curTimeStr = null;
        Calendar calendar = Calendar.getInstance();
        // Any time not before the current moment, exactly now included, shows as a full date.
        if (!calendar.after(cal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            curTimeStr = sdf.format(d);
            return curTimeStr;
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.before(cal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            curTimeStr = sdf.format(d);
            return curTimeStr;
        }
        calendar.add(Calendar.DATE, -1);
        if (calendar.before(cal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // Yesterday's label keeps the time, as the yesterday string, a space, then for example
            // 18:40.
            curTimeStr = MyApplication.getContext().getResources().getString(R.string.time_yesterday)+" "+sdf.format(d);
            return curTimeStr;
        }
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        if (calendar.before(cal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            curTimeStr = sdf.format(d);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            curTimeStr = sdf.format(d);
        }
        return curTimeStr;
    }

    /**
     * Formats a duration in seconds as h:mm:ss.
     * @param time duration in seconds
     * @return the formatted duration
     */
    public static String SecondChangeMinute(long time){
        // second starts as the remainder within the hour: 3725 gives second 125, then hour 1,
        // minute 2, second 5, so the result is 1:02:05.
        long second = time % 3600;
        long minute = 0;
        long hour;
        if(time >= 3600){
            hour = time / 3600;
            if(second != 0){
                if(second >= 60){
                    minute = second / 60;
                    second %= 60;
                    if(second == 0){
                        second = 0;
                    }
                }
            }else{
                second = 0;
            }
        }else{
            minute = time / 60;
            second = time % 60;
            if(second != 0){
                hour = 0;
            }else{
                hour = 0;
                second = 0;
            }
        }
        // Minutes and seconds are padded to two digits but the hour is not, so 59 gives 0:00:59
        // and 36000 gives 10:00:00.
        return hour + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) + ":" + (second < 10 ? "0" + second : String.valueOf(second));
    }

}
