// Stand-in for SwipeStack 0.3.x (link.fls.swipestack), in the modified form this app uses: a card stack
// over an Adapter; the top card is dragged or flung left/right, a tap on it is reported as an item click.
package link.fls.swipestack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows up to three adapter views as a stack with the item at mCurrentPosition on top and each
 * deeper card scaled down 5% and shifted 8dp lower. fillStack rebuilds the whole stack whenever
 * the adapter, the position or the data changes. Only the top card gets a touch listener: it drags
 * and tilts the card, reports progress as dx over a third of the width clamped to -1..1, and on
 * release reports a tap, flings the card out, or springs it back. After a fling, onSwiped advances
 * the position, refills the stack, then notifies the listener.
 */
public class SwipeStack extends FrameLayout {

    private static final int STACK_SIZE = 3;
    private static final float SWIPE_THRESHOLD = 0.33f;
    private static final float MAX_ROTATION = 8f;
    private static final long ANIMATION_DURATION = 300;

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position, float progress);
    }

    public interface SwipeItemClickListener {
        void onItemClick(int position);
    }

    private Adapter mAdapter;
    private int mCurrentPosition;
    private View mTopView;
    private boolean mAnimating;
    private SwipeStackListener mListener;
    private SwipeProgressListener mProgressListener;
    private SwipeItemClickListener mClickListener;
    private final int mTouchSlop;
    private final float mSpacing;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillStack();
        }

        @Override
        public void onInvalidated() {
            mCurrentPosition = 0;
            fillStack();
        }
    };

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only reach FrameLayout here, so stack size, spacing, rotation and animation duration
     * stay fixed, while the SwipeStack library reads these from its XML attributes.
     */
    public SwipeStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpacing = 8 * getResources().getDisplayMetrics().density;
        setClipChildren(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mCurrentPosition = 0;
        fillStack();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        mProgressListener = listener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        mClickListener = listener;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void resetStack() {
        mCurrentPosition = 0;
        fillStack();
    }

    public void swipeTopViewToLeft() {
        if (mTopView != null && !mAnimating) {
            swipeOut(mTopView, false);
        }
    }

    public void swipeTopViewToRight() {
        if (mTopView != null && !mAnimating) {
            swipeOut(mTopView, true);
        }
    }

    /** Rebuilds the cards for positions current .. current+2, the current one on top. */
    private void fillStack() {
        if (mTopView != null) {
            mTopView.animate().cancel();
        }
        mAnimating = false;
        removeAllViews();
        mTopView = null;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int last = Math.min(count, mCurrentPosition + STACK_SIZE) - 1;
        for (int position = last; position >= mCurrentPosition; position--) {
            View card = mAdapter.getView(position, null, this);
            int depth = position - mCurrentPosition;
            float scale = 1f - 0.05f * depth;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(depth * mSpacing);
            addView(card);
            if (depth == 0) {
                mTopView = card;
                card.setOnTouchListener(new CardTouchListener());
            }
        }
    }

    private void swipeOut(final View card, final boolean toRight) {
        mAnimating = true;
        float distance = (getWidth() > 0 ? getWidth() : card.getWidth()) * 1.5f;
        card.animate()
                .translationX(toRight ? distance : -distance)
                .rotation(toRight ? MAX_ROTATION * 2 : -MAX_ROTATION * 2)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(() -> onSwiped(toRight))
                .start();
    }

    private void onSwiped(boolean toRight) {
        int position = mCurrentPosition;
        mCurrentPosition++;
        fillStack();
        if (mListener != null) {
            if (toRight) {
                mListener.onViewSwipedToRight(position);
            } else {
                mListener.onViewSwipedToLeft(position);
            }
            if (mAdapter != null && mCurrentPosition >= mAdapter.getCount()) {
                mListener.onStackEmpty();
            }
        }
    }

    private class CardTouchListener implements OnTouchListener {
        private float downX;
        private float downY;
        private boolean dragging;
        private float progress;

        @Override
        public boolean onTouch(View card, MotionEvent event) {
            if (mAnimating) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragging = false;
                    progress = 0;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (mProgressListener != null) {
                        mProgressListener.onSwipeStart(mCurrentPosition);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > mTouchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        card.setTranslationX(dx);
                        card.setTranslationY(dy);
                        int width = Math.max(1, getWidth());
                        card.setRotation(MAX_ROTATION * dx / width);
                        progress = Math.max(-1f, Math.min(1f, dx / (width * SWIPE_THRESHOLD)));
                        if (mProgressListener != null) {
                            mProgressListener.onSwipeProgress(mCurrentPosition, progress);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (mProgressListener != null) {
                        mProgressListener.onSwipeEnd(mCurrentPosition, progress);
                    }
                    if (!dragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && mClickListener != null) {
                            mClickListener.onItemClick(mCurrentPosition);
                        }
                    } else if (Math.abs(progress) >= 1f) {
                        swipeOut(card, progress > 0);
                    } else {
                        card.animate().translationX(0).translationY(0).rotation(0)
                                .setDuration(ANIMATION_DURATION).start();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
