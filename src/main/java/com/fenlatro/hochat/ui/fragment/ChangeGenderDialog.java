/*
 * A centred, wrap-content gender picker with a man row and a woman row, each with a check image;
 * the man row starts checked. Clicks do nothing until the caller registers handlers through
 * selectMan and selectWoman. Each click moves the visible check to the tapped row and then calls
 * that row's CallBack. The callback receives no value, so the caller learns which gender was
 * picked from which callback fired. The title and an optional right button are set on the inflated
 * layout.
 */
package com.fenlatro.hochat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;

public class ChangeGenderDialog extends Dialog {

    private View mContentView;
    private RelativeLayout man, woman;
    private ImageView manIv, womanIv;


    public ChangeGenderDialog(Context context) {
        super(context, R.style.AlertDialog);
        mContentView = getLayoutInflater().inflate(R.layout.change_gender_dialog_layout, null);
        setContentView(mContentView);
        Window win = getWindow();
        win.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);

        man = mContentView.findViewById(R.id.man);
        manIv = mContentView.findViewById(R.id.man_select);

        woman = mContentView.findViewById(R.id.woman);
        womanIv = mContentView.findViewById(R.id.woman_select);

        // INVISIBLE rather than GONE keeps the hidden check's space, so the rows do not shift when
        // the selection changes.
        manIv.setVisibility(View.VISIBLE);
        womanIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call replaces the row's click listener, so only the most recent callback is invoked.
     */
    public void selectMan(CallBack callBack){
        man.setOnClickListener(v -> {
            manIv.setVisibility(View.VISIBLE);
            womanIv.setVisibility(View.INVISIBLE);
            callBack.setGender();
        });
    }

    public void selectWoman(CallBack callBack){
        woman.setOnClickListener(v -> {
            manIv.setVisibility(View.INVISIBLE);
            womanIv.setVisibility(View.VISIBLE);
            callBack.setGender();
        });
    }



    @Override
    public void setTitle(int id) {
        ((TextView) mContentView.findViewById(R.id.uidialog_title)).setText(id);
    }

    public void setTitle(String title) {
        ((TextView) mContentView.findViewById(R.id.uidialog_title)).setText(title);
    }

    /**
     * The button appears only once this is called. This overload takes a string resource id and
     * the one below takes literal text.
     */
    public void setRightButton(int id, android.view.View.OnClickListener listener) {
        TextView submitBtn = mContentView.findViewById(R.id.submitBtn);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText(id);
        submitBtn.setOnClickListener(listener);
    }

    public void setRightButton(String id, android.view.View.OnClickListener listener) {
        TextView submitBtn = mContentView.findViewById(R.id.submitBtn);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText(id);
        submitBtn.setOnClickListener(listener);
    }

    /**
     * Takes no argument; the chosen gender is implied by whether it was registered through
     * selectMan or selectWoman.
     */
    public interface CallBack{
        void setGender();
    }

}
