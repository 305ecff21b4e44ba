/*
 * Shows a centered turntable help text whose three lines are filled from string resources with a
 * per-spin cost read from ConfigUtils. The "type" argument, 0 if missing, picks the diamond cost
 * for 0 and the coin cost for any other value.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.ResUtils;

public class TurntabledesDialog extends DialogFragment {
    private Dialog dialog;
    private int type=0;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.dialog_turntable_des);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Bundle bundle = getArguments();
        if (bundle!=null)
        {
            type=bundle.getInt("type",0);
        }
        initView();
        return dialog;
    }
    private void initView() {

        // Both costs are stored as strings; a value that is not an integer throws
        // NumberFormatException and the dialog is never created.
        int diamond= Integer.parseInt(ConfigUtils.getInstance().getDiamondbetcost());
        int coin= Integer.parseInt(ConfigUtils.getInstance().getGiftbetcost());

        // dmax and hmax always hold the same cost and are multiplied by 1, 10 and 100 for the
        // three lines. For example, a cost of 5 gives 5, 50 and 500.
        int hmax,dmax;
        if (type==0){
            dmax=diamond;
            hmax=diamond;
        }else {
            dmax=coin;
            hmax=coin;
        }
        ((TextView)dialog.findViewById(R.id.turntable_des_1)).setText(Html.fromHtml(String.format(ResUtils.getString(R.string.turntable_des_1),dmax)));
        ((TextView)dialog.findViewById(R.id.turntable_des_2)).setText(Html.fromHtml(String.format(ResUtils.getString(R.string.turntable_des_2),dmax*10)));
        ((TextView)dialog.findViewById(R.id.turntable_des_3)).setText(Html.fromHtml(String.format(ResUtils.getString(R.string.turntable_des_3),hmax*100)));

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets show run after the host has saved its state without
        // throwing.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
