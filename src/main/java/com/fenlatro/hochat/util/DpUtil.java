/*
 * Converts dp to pixels using the app's display density.
 */
package com.fenlatro.hochat.util;

import com.fenlatro.hochat.MyApplication;

public class DpUtil {

    public static int dp2px(int dp) {
        float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating in order to round. Example: 10dp at density 2.75 is 27.5 +
        // 0.5, giving 28px.
        return (int) (dp * density + 0.5f);
    }
}
