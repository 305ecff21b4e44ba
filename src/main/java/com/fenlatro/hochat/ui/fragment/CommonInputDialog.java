/*
 * A centered input dialog with a title, one text field and up to two buttons, all read from an
 * inflated layout that is kept in mContentView. The constructor inflates the layout and sizes the
 * window. Each setter then looks up its view by id in mContentView and writes to it. Callers set
 * the title, text, hint and buttons before showing the dialog, then read the trimmed text back
 * with getQqAndPhone.
 */
package com.fenlatro.hochat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlatro.hochat.R;

public class CommonInputDialog extends Dialog {
    private View mContentView;
    private EditText editText;
    private TextView Originalname;

    public CommonInputDialog(Context context) {
        super(context, R.style.AlertDialog);
        // Inflated with a null parent, so the root's own layout size is not applied; the window
        // attributes set below decide the size instead.
        mContentView = getLayoutInflater().inflate(R.layout.common_input_dialog_layout, null);
        setContentView(mContentView);

        //设置显示动画
        Window window = getWindow();
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams wl = window.getAttributes();
        // -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the window shrinks to fit the layout
        // in both directions rather than filling the screen.
        wl.width = -2;
        wl.height = -2;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);


        // Looked up only after setContentView, because the field is read by the edit setters and
        // getQqAndPhone.
        editText = mContentView.findViewById(R.id.number_input);
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Overrides Dialog's window-title setter so that the text goes into the layout's own title
     * view instead.
     */
    @Override
    public void setTitle(int titleId) {
        TextView tv = mContentView.findViewById(R.id.uidialog_title);
        tv.setText(titleId);
    }

    public void setTitle(String title) {
        TextView tv = mContentView.findViewById(R.id.uidialog_title);
        tv.setText(title);
    }

    public void setEditContent(String content) {
        if (editText != null) {
            editText.setText(content);
        }
    }

    public void setEditHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    /**
     * Leading and trailing spaces are trimmed, so " 12345 " comes back as "12345" and input of
     * only spaces comes back as "".
     */
    public String getQqAndPhone() {
        return editText.getText().toString().trim();
    }


    /**
     * Each call shows the button, sets its label and replaces any earlier listener. The cast needs
     * leftBtn to be a TextView or a subclass such as Button.
     */
    public void setLeftButton(int resId, View.OnClickListener listener) {
        View btn = mContentView.findViewById(R.id.leftBtn);
        btn.setVisibility(View.VISIBLE);
        ((TextView) btn).setText(resId);
        btn.setOnClickListener(listener);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        View btn = mContentView.findViewById(R.id.leftBtn);
        btn.setVisibility(View.VISIBLE);
        ((TextView) btn).setText(text);
        btn.setOnClickListener(listener);
    }

    /**
     * Works like setLeftButton, but on the view with id rightBtn.
     */
    public void setRightButton(int resId, View.OnClickListener listener) {
        View btn = mContentView.findViewById(R.id.rightBtn);
        btn.setVisibility(View.VISIBLE);
        ((TextView) btn).setText(resId);
        btn.setOnClickListener(listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        View btn = mContentView.findViewById(R.id.rightBtn);
        btn.setVisibility(View.VISIBLE);
        ((TextView) btn).setText(text);
        btn.setOnClickListener(listener);
    }
}
