/*
 * Builds the sheet entirely in code. builder() creates the window and the fixed cancel row,
 * addSelectItem only records an entry, and show() turns the recorded entries into rows each time
 * it runs. builder() must be called before setCancelable, setCanceledOnTouchOutside and show,
 * because those use the dialog and item layout it creates.
 */
package com.fenlatro.hochat.headerimg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: new HeaderImageSelectDialog(ctx).builder().addSelectItem(...).show().
 * Items are numbered from 1 in the order added; a cancel row closes the sheet.
 */
public class HeaderImageSelectDialog {

    /**
     * Each constant carries a hex colour string that row() passes to Color.parseColor.
     */
    public enum SelectItemColor {
        Blue("#037BFF");

        private final String color;

        SelectItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Holds one entry until show() builds its row; the colour has already been defaulted, but the
     * listener may be null.
     */
    private static class SheetItem {
        final String name;
        final SelectItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SelectItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context context;
    private final float density;
    private Dialog dialog;
    /**
     * Holds only the item rows; the cancel row lives outside it, so show() can rebuild the items
     * without touching cancel.
     */
    private LinearLayout itemsLayout;
    private final List<SheetItem> items = new ArrayList<>();

    public HeaderImageSelectDialog(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public HeaderImageSelectDialog builder() {
        // An 8 dp margin on the sides and bottom, with none on top; at density 2 that is 16 px.
        int margin = dp(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, 0, margin, margin);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        // The items and the cancel row each get their own rounded white background, which shows
        // them as two separate cards.
        itemsLayout.setBackground(roundBg());
        root.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = row(context.getString(R.string.cancel), SelectItemColor.Blue);
        cancel.setBackground(roundBg());
        // The lambda reads the dialog field only when clicked, and the field is assigned further
        // down in this method, so it is set before any click can happen.
        cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        lp.topMargin = margin;
        root.addView(cancel, lp);

        dialog = new Dialog(context, R.style.AlertDialog);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // LEFT | BOTTOM gravity, x and y at 0, and a width equal to the screen's pixel width
            // pin the sheet to the bottom edge at full width.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottonTranslationAnimation);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.x = 0;
            attrs.y = 0;
            attrs.width = context.getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(attrs);
        }
        return this;
    }

    public HeaderImageSelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public HeaderImageSelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public HeaderImageSelectDialog addSelectItem(String strItem, SelectItemColor color, OnSheetItemClickListener listener) {
        // A null colour falls back to Blue, so row() is never given a null colour to parse.
        items.add(new SheetItem(strItem, color == null ? SelectItemColor.Blue : color, listener));
        return this;
    }

    public void show() {
        // Removing the old rows first means a repeated show() rebuilds the same rows instead of
        // appending duplicates.
        itemsLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int which = i + 1;
            final SheetItem item = items.get(i);
            // Separators go only between rows: three items get two one-pixel lines, and none sits
            // above the first row.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView tv = row(item.name, item.color);
            tv.setOnClickListener(v -> {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (item.listener != null) item.listener.onClick(which);
                dialog.dismiss();
            });
            itemsLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
        dialog.show();
    }

    private TextView row(String text, SelectItemColor color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(17);
        tv.setTextColor(Color.parseColor(color.getColor()));
        return tv;
    }

    private GradientDrawable roundBg() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        return bg;
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5.0, giving 5 rather than 4.
        return (int) (value * density + 0.5f);
    }
}
