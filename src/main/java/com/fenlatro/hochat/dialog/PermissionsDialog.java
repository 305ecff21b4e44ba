/*
 * Shows a centered dialog that cannot be dismissed by back or outside touch. The user has to
 * choose one of two buttons, and the choice goes to PermissionsBack: chick calls requestPermission
 * and close calls createAct, and each then dismisses.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.fenlatro.hochat.R;

public class PermissionsDialog extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
    private ImageView close;
    private Button chick;
    /**
     * Set by the caller through setCallBackValue before showing; it is not restored with the
     * fragment.
     */
    private PermissionsBack callBackValue;

    public interface PermissionsBack {
        void requestPermission();

        void createAct();
    }

    public void setCallBackValue(PermissionsBack callBackValue) {
        this.callBackValue = callBackValue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_permissions_dialog);
        // Not cancelable, so the dialog only closes through the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key for every action (down and up), so pressing back does
                // nothing while the dialog is open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置为居中
        window.setWindowAnimations(R.style.DialogAnimation);  //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // Needs to follow setContentView, since the buttons are looked up inside the dialog's
        // layout.
        initView();
        return dialog;
    }

    private void initView() {
        close = dialog.findViewById(R.id.close);
        chick = dialog.findViewById(R.id.chick);
        close.setOnClickListener(this);
        chick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // callBackValue is lost when the system recreates the fragment, so it may be null here;
        // the dialog is then only dismissed.
        switch (v.getId()) {
            case R.id.chick: {
                if (callBackValue != null) callBackValue.requestPermission();
                dismissAllowingStateLoss();
                break;
            }
            case R.id.close: {
                if (callBackValue != null) callBackValue.createAct();
                dismissAllowingStateLoss();
                break;
            }
        }
    }
}
