/*
 * Shows a centered confirm dialog that reports OK and cancel to the host through the nested
 * OnClickListener. onAttach casts the context to that interface, so a host that does not implement
 * it throws ClassCastException. Cancel and the back key notify the listener when one is set and
 * always close the dialog. OK notifies and closes only while a listener is set. onDismiss clears
 * the listener so later events do not reach the host.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlatro.hochat.R;

public class UnableSwitchDialog extends DialogFragment {
    private Dialog dialog;
    private Button btn_ok;
    private Button btn_cancel;
    private OnClickListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (OnClickListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_unableswitch);
        dialog.setCancelable(true);
        // A tap outside does nothing; only the two buttons and the back key close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Key code 4 is the back key. Acting only on ACTION_DOWN keeps one press from firing
            // twice, and returning false leaves the key to default handling.
            if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onClickCancel();
                }
                dismissAllowingStateLoss();
            }
            return false;
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        initView();
        return dialog;
    }

    private void initView() {
        btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(v -> {
            // With no listener set, tapping OK neither notifies nor closes.
            if (listener != null) {
                listener.onClickOk();
                dismissAllowingStateLoss();
            }
        });
        btn_cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickCancel();
            }
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After dismiss, clicks or key events can no longer call into a host that may be gone.
        listener = null;
    }

    /**
     * Implemented by the hosting activity; each callback runs before the dialog is dismissed.
     */
    public interface OnClickListener {
        void onClickOk();

        void onClickCancel();
    }
}
