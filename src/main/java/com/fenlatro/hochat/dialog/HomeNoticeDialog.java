/*
 * Shows a centered notice whose text is an HTML string resource, and records in SPUtils that the
 * user has acknowledged it.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.SPUtils;

public class HomeNoticeDialog extends DialogFragment {
    private Dialog dialog;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(),R.style.dialog_gift2);
        // The layout is inflated without a parent and wired in initView before it becomes the
        // dialog content, since initView looks up its views in this View.
        View view =LayoutInflater.from(getActivity()).inflate(R.layout.home_notice_dialog,null);
        initView(view);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Outside touches are ignored, but the back key still cancels, and that path does not
        // store the "isnoticed" flag; only tapping go_it does.
        dialog.setCanceledOnTouchOutside(false);
        Window window=dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogBottonTranslationAnimation);
        WindowManager.LayoutParams params=window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return dialog;
    }

    private void initView(View view) {
        LinearLayout go_it = view.findViewById(R.id.go_it);
        TextView notice_content = view.findViewById(R.id.notice_content);
        // Html.fromHtml renders the markup in the resource text as styled text.
        notice_content.setText(Html.fromHtml(getResources().getString(R.string.home_dialog_content)));
        go_it.setOnClickListener(v -> {
            SPUtils.put("isnoticed",true);
            dialog.dismiss();
        });
    }

}
