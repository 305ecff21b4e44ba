/*
 * Shows toasts in two ways: two shared toasts made once at class load and reused on every call, or
 * new toasts built from a custom layout. One shared toast uses the default position and the other
 * is centred. Each method first adapts screen density to the top activity from AppManager when
 * there is one. The shared-toast methods set their text view to centred 45-pixel text and swallow
 * any exception, while the custom-layout methods have no such guard.
 */
package com.fenlatro.hochat.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;

import me.jessyan.autosize.AutoSize;

public class ToastUtil {

    private static Toast sToast;
    private static Toast sCenterToast;
    static {
        // These are built at class load from MyApplication.mContext, so that context must be set
        // before ToastUtil is first used.
        sToast=Toast.makeText(MyApplication.mContext,"",Toast.LENGTH_LONG);
        sCenterToast=Toast.makeText(MyApplication.mContext,"",Toast.LENGTH_LONG);
        sCenterToast.setGravity(Gravity.CENTER,0,0);
    }

    public static void show(String msg){
        try {
            // Empty text shows nothing; null text throws here, is caught below, and also shows
            // nothing.
            if (msg.isEmpty()) return;
            Activity activity = AppManager.getInstance().getTopActivity();
            if (activity != null) {
                // Density is adjusted only when an activity is on top; otherwise the current
                // global density stays.
                AutoSize.autoConvertDensityOfGlobal(activity);
            }
            // Expects the toast view to be a LinearLayout whose first child is the TextView; any
            // other layout throws, and the catch skips the toast.
            LinearLayout toastlayout=(LinearLayout) sToast.getView();
            TextView textView = (TextView) toastlayout.getChildAt(0);
            textView.setGravity(Gravity.CENTER);
            // The size is 45 pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,45);
            // The same toast object is reused, so each call changes the text of that one toast.
            sToast.setText(msg);
            sToast.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void show(int  redId){
        try {

            Activity activity = AppManager.getInstance().getTopActivity();
            if (activity != null) {
                AutoSize.autoConvertDensityOfGlobal(activity);
            }
            LinearLayout toastlayout=(LinearLayout) sToast.getView();
            TextView textView = (TextView) toastlayout.getChildAt(0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,45);
            // The string comes from the top activity; with no activity this throws, is caught, and
            // nothing is shown.
            sToast.setText(activity.getResources().getString(redId));
            sToast.show();

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void showCenter(String msg){
        try {
            if (msg.isEmpty()) return;
            Activity activity = AppManager.getInstance().getTopActivity();
            if (activity != null) {
                AutoSize.autoConvertDensityOfGlobal(activity);
            }

            LinearLayout toastlayout=(LinearLayout) sCenterToast.getView();
            TextView textView = (TextView) toastlayout.getChildAt(0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,45);
            sCenterToast.setText(msg);
            sCenterToast.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void showCenter(int  redId){
        try {
            Activity activity = AppManager.getInstance().getTopActivity();
            if (activity != null) {
                AutoSize.autoConvertDensityOfGlobal(activity);
            }

            LinearLayout toastlayout=(LinearLayout) sCenterToast.getView();
            TextView textView = (TextView) toastlayout.getChildAt(0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,45);
            sCenterToast.setText(activity.getResources().getString(redId));
            sCenterToast.show();

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    public static void showCustomToast(Context context , String message){

        Activity activity = AppManager.getInstance().getTopActivity();
        if (activity != null) {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
        // Each call creates a new short toast from toast_text_layout, and errors reach the caller.
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_text_layout, null);
        TextView tv = toastRoot.findViewById(R.id.tv_message);
        tv.setGravity(Gravity.CENTER);
        tv.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }

    public static void showCustomToast(int msg){

        Activity activity = AppManager.getInstance().getTopActivity();
        if (activity != null) {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
        // Needs a top activity for both the inflation and the string lookup, and a failure here is
        // not caught.
        View toastRoot = LayoutInflater.from(activity).inflate(R.layout.toast_text_layout, null);
        TextView tv = toastRoot.findViewById(R.id.tv_message);
        tv.setGravity(Gravity.CENTER);
        tv.setText(activity.getResources().getString(msg));
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }
}
