// Stand-in for netstatelibrary (com.gankers.netstatelibrary): reads the active network kind.
package com.gankers.netstatelibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gankers.netstatelibrary.type.NetType;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** WIFI, CMNET for mobile data, NONE when there is no connected network. */
    @SuppressWarnings("deprecation")
    public static NetType getNetworkType(Context context) {
        if (context == null) {
            return NetType.NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.CMNET;
    }
}
