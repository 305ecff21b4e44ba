/*
 * Reports whether FloatingVideoService is running by passing its fully qualified class name to
 * SystemUtil.isServiceWork.
 */
package com.fenlatro.hochat.util;

import android.content.Context;

public class ServiceUtil {

    /**
     * 判断悬浮视频服务是否开启
     */
    public static boolean getFloatingServiceIsStart(Context mContext) {
        return SystemUtil
                .isServiceWork(mContext, "com.fenlatro.hochat.service.FloatingVideoService");


    }

}
