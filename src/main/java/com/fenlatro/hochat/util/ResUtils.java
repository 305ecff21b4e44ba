/*
 * Resolves a string resource through the top activity when one exists and is not finishing, and
 * otherwise through the application context's resources.
 */
package com.fenlatro.hochat.util;

import android.app.Activity;

import com.fenlatro.hochat.MyApplication;

public class ResUtils {

    /**
     * 获取string字串，拿配置不同的字串
     * @param id
     * @return
     */
    public static String getString(int id) {
        Activity topActivity = AppManager.getInstance().getTopActivity();
        if (topActivity != null && !topActivity.isFinishing()) {
            return topActivity.getResources().getString(id);
        }
        return MyApplication.getContext().getResources().getString(id);
    }
}
