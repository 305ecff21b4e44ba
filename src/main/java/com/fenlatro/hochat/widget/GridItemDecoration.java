/*
 * An abstract item decoration in which a subclass decides, per adapter position, which sides of an
 * item get a gap. The same answer sizes the gap in getItemOffsets and paints it in onDraw, so the
 * two stay in step.
 */
package com.fenlatro.hochat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives each item a gap of dividerWidth px on the sides that getItemSidesIsHaveOffsets marks
 * ({left, top, right, bottom}) and paints the gaps in color.
 */
public abstract class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int dividerWidth;
    private final Paint paint;

    public GridItemDecoration(Context context, int dividerWidth, int color) {
        this.dividerWidth = dividerWidth;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Must return at least four flags, in the order left, top, right, bottom, for every valid
     * position.
     */
    public abstract boolean[] getItemSidesIsHaveOffsets(int position);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no gap and is not
        // painted.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        boolean[] sides = getItemSidesIsHaveOffsets(position);
        outRect.set(sides[0] ? dividerWidth : 0, sides[1] ? dividerWidth : 0,
                sides[2] ? dividerWidth : 0, sides[3] ? dividerWidth : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Skips drawing when the colour is fully transparent.
        if (paint.getAlpha() == 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            boolean[] sides = getItemSidesIsHaveOffsets(position);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            if (sides[0]) c.drawRect(l - dividerWidth, t, l, b, paint);
            // Top and bottom strips stretch over the left and right gaps when those exist, so the
            // corners are filled. With width 10 and a child at (10,10)-(110,110) with all sides
            // on, the top strip runs from (0,0) to (120,10).
            if (sides[1]) c.drawRect(l - (sides[0] ? dividerWidth : 0), t - dividerWidth,
                    r + (sides[2] ? dividerWidth : 0), t, paint);
            if (sides[2]) c.drawRect(r, t, r + dividerWidth, b, paint);
            if (sides[3]) c.drawRect(l - (sides[0] ? dividerWidth : 0), b,
                    r + (sides[2] ? dividerWidth : 0), b + dividerWidth, paint);
        }
    }
}
