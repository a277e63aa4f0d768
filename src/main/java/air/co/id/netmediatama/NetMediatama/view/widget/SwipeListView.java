package air.co.id.netmediatama.NetMediatama.view.widget;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.view.listener.SwipeListViewListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows slide their front view (R.id.front) to the left to show the back view
 * (R.id.back) behind it, by a sideways drag or by openAnimate. Every position here and in the
 * listener's callbacks is a list position, header views included.
 */
public class SwipeListView extends ListView {

    /**
     * Rows do not slide.
     */
    public static final int SWIPE_MODE_NONE = 0;

    /**
     * Rows slide to the left.
     */
    public static final int SWIPE_MODE_LEFT = 3;

    /**
     * The action given to onStartOpen: the front slides to reveal the back.
     */
    private static final int SWIPE_ACTION_REVEAL = 0;

    private static final long ANIMATION_TIME = 250;

    private SwipeListViewListener listener;

    private int swipeMode = SWIPE_MODE_LEFT;

    private int touchSlop;

    /**
     * Positions of the open rows.
     */
    private SparseBooleanArray opened = new SparseBooleanArray();

    private float downX;

    private float downY;

    private int downPosition;

    /**
     * Front view of the row under the finger, null on headers and footers.
     */
    private View downFront;

    /**
     * Where the front would be with the finger back at downX, so the front follows the finger.
     */
    private float downTranslation;

    /**
     * Whether this gesture has been found to be a slide or a scroll yet.
     */
    private boolean decided;

    private boolean swiping;

    /**
     * A tap on a row's front is an item click.
     */
    private OnClickListener frontClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = getPositionForView(view);

            if (position != INVALID_POSITION) {
                performItemClick((View) view.getParent(), position, getItemIdAtPosition(position));
            }
        }
    };

    /**
     * A tap on the part of the back that the front uncovered.
     */
    private OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = getPositionForView(view);

            if (listener != null && position != INVALID_POSITION) {
                listener.onClickBackView(position);
            }
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * @param swipeMode int : SWIPE_MODE_NONE or SWIPE_MODE_LEFT.
     */
    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void openAnimate(int position) {
        animateRow(position, true);
    }

    public void closeAnimate(int position) {
        animateRow(position, false);
    }

    /**
     * Slides the front of the row at position open or closed. A row off screen only has its
     * state kept.
     */
    private void animateRow(final int position, final boolean open) {
        if (open) {
            opened.put(position, true);
        } else {
            opened.delete(position);
        }

        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row == null ? null : row.findViewById(R.id.front);

        if (front == null) {
            return;
        }

        if (listener != null) {
            if (open) {
                listener.onStartOpen(position, SWIPE_ACTION_REVEAL, false);
            } else {
                listener.onStartClose(position, false);
            }
        }

        front.animate().translationX(open ? getOpenTranslation(row) : 0).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    if (open) {
                        listener.onOpened(position, false);
                    } else {
                        listener.onClosed(position, false);
                    }
                }
            }
        });
    }

    /**
     * The front of an open row moves left as far as the left edge of the back's leftmost child,
     * which uncovers the back's buttons and no more.
     */
    private float getOpenTranslation(View row) {
        View back = row.findViewById(R.id.back);
        int left = back.getLeft();

        if (back instanceof ViewGroup && ((ViewGroup) back).getChildCount() > 0) {
            int childLeft = back.getWidth();

            for (int i = 0; i < ((ViewGroup) back).getChildCount(); i++) {
                View child = ((ViewGroup) back).getChildAt(i);

                if (child.getVisibility() != GONE) {
                    childLeft = Math.min(childLeft, child.getLeft());
                }
            }

            left += childLeft;
        }

        return left - row.getWidth();
    }

    /**
     * Closes every open row. Rows are recycled as the list scrolls or its data changes, so none
     * stays open then.
     */
    private void closeOpenedRows() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            closeAnimate(opened.keyAt(i));
        }
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();

        closeOpenedRows();
    }

    /**
     * Calls back onClickFrontView for the rows of the adapter, not for header or footer views.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);

        if (listener != null && position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
            listener.onClickFrontView(position);

            return true;
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                decided = false;
                swiping = false;

                downPosition = pointToPosition((int) downX, (int) downY);
                View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                downFront = row == null ? null : row.findViewById(R.id.front);

                // Set before the row gets this touch, so the front and back take their taps.
                if (downFront != null) {
                    downFront.setOnClickListener(frontClickListener);
                    row.findViewById(R.id.back).setOnClickListener(backClickListener);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (checkSwipe(event)) {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events come here directly when no child took the touch.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkSwipe(event);
        }

        if (!swiping) {
            return super.onTouchEvent(event);
        }

        View row = (View) downFront.getParent();
        float translation = Math.max(getOpenTranslation(row), Math.min(0, downTranslation + event.getX() - downX));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downFront.setTranslationX(translation);

                if (listener != null) {
                    listener.onMove(downPosition, translation);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Let go past half way, the row opens; otherwise it closes.
                animateRow(downPosition, translation < getOpenTranslation(row) / 2);
                break;
        }

        return true;
    }

    /**
     * Once the finger has moved past the touch slop, decides whether the gesture slides the row
     * (sideways) or scrolls the list (up or down). Returns whether the row is sliding.
     */
    private boolean checkSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;

        if (!decided && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop) {
            decided = true;

            if (Math.abs(dy) >= Math.abs(dx)) {
                closeOpenedRows();
            } else if (downFront != null && swipeMode != SWIPE_MODE_NONE && (dx < 0 || downFront.getTranslationX() < 0)) {
                swiping = true;
                downTranslation = downFront.getTranslationX() - dx;

                // The slide owns the rest of the gesture: no scrolling parent takes it, and the
                // list drops its pressed row.
                getParent().requestDisallowInterceptTouchEvent(true);

                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }

        return swiping;
    }
}
