/*
 * Static helpers that read device facts: the model name, the SIM subscriber id, the current
 * country's dial code, and whether a service class is running.
 */
package com.fenlatro.hochat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;

import java.util.Locale;

public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The SIM's subscriber id, or "" when there is no SIM or no permission to read it.
     */
    public static String getIMSI() {
        try {
            TelephonyManager tm = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The dial code ("+1") of the SIM's country, else of the locale's country; "" when unknown.
     */
    public static String getCountryZipCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // The ISO code becomes its English country name, which is what the first field of each
        // list entry is compared with, ignoring case.
        String name = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
        for (String item : context.getResources().getStringArray(R.array.country_code_list_en)) {
            // Entries have the form name*code. The star is escaped because split takes a regex,
            // and entries with no code part are skipped.
            String[] country = item.split("\\*");
            if (country.length > 1 && country[0].equalsIgnoreCase(name)) {
                return country[1];
            }
        }
        return "";
    }

    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, and serviceName must be the full class
        // name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
