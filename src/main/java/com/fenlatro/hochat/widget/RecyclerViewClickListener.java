/*
 * Turns raw touches on a RecyclerView into item taps and long presses. Every event passes through
 * onInterceptTouchEvent into a GestureDetector, whose callbacks find the child under the touch
 * point, map it to its adapter position and call the OnItemClickListener. Touches that land
 * between items, or on rows without an adapter position, are never reported, and the
 * RecyclerView's own scrolling is left alone.
 */
package com.fenlatro.hochat.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Reports taps and long presses on the items of a RecyclerView. */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Callback pair for a tap and a long press; position is the adapter position, not the child's
     * index among the visible views.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector mGestureDetector;
    private final OnItemClickListener mListener;

    public RecyclerViewClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION comes back for a child whose adapter position is unknown, such
                    // as a row being removed, so such taps are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(child, position);
                    }
                }
                // Returning true marks the tap as used by the detector; it does not stop the event
                // reaching the list, since onInterceptTouchEvent ignores this result.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onItemLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Returning false after feeding the detector means the RecyclerView never hands the
        // gesture to this listener, so scrolling and child clicks keep working while taps are
        // still detected.
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
