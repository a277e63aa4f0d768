/*
 * Shows an adapter's items side by side in one row and scrolls them sideways by drag and fling,
 * turning a tap into an item click. setAdapter and the data-set observer both rebuild the children
 * through fillViews. onMeasure sums the children's widths, onLayout places them end to end, and
 * scrollTo clamps every offset to that content. onInterceptTouchEvent takes the gesture from the
 * items once it passes the touch slop; onTouchEvent then drags with scrollBy and on lift either
 * flings the Scroller, which computeScroll drives frame by frame, or hit-tests the tap. Both touch
 * paths share downX, lastX and dragging.
 */
package air.co.id.netmediatama.NetMediatama.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Adapter view that lays its adapter's views out left to right and scrolls them sideways by drag
 * and fling. A tap on an item calls the OnItemClickListener.
 * It makes a view for every item, which suits the short lists it shows.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;

    private Scroller scroller;

    private VelocityTracker velocityTracker;

    private int touchSlop;

    private float downX;

    private float lastX;

    private boolean dragging;

    /**
     * Any change or invalidation rebuilds every child, because no item views are kept for reuse.
     */
    private DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter first stops it from rebuilding this list after it has been
        // replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }

        // Stops a running fling before the children change, then resets the offset to the first
        // item.
        scroller.forceFinished(true);
        fillViews();
        scrollTo(0, 0);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Positions outside the children are ignored; scrollTo still clamps the item's offset, so
        // a late item can stop short of the left edge.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
        }
    }

    /**
     * Replaces the children with a fresh view for every item of the adapter.
     */
    private void fillViews() {
        removeAllViewsInLayout();

        // With no adapter the loop runs zero times and the list stays empty; getView gets no
        // convertView, so every item is a new view.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();

            // Default params stand in when the item has none, because onMeasure reads params.width
            // and params.height; adding in layout skips a layout request per child, and the single
            // requestLayout below covers them all.
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();

            // Items take the width they want; the list scrolls over the total.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));

            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }

        // Example: items 120 and 80 wide with 10 padding on each side want 220; an EXACTLY 300
        // spec gives 300, while an AT_MOST 150 spec gives 150 and the rest is reached by
        // scrolling.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children go end to end from the left padding at their measured sizes, so a child's left
        // edge is its offset in the content.
        int x = getPaddingLeft();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }

        // Keeps the offset within the new content width.
        scrollTo(getScrollX(), 0);
    }

    /**
     * Scrolls sideways only, between the first item and the end of the last one.
     */
    @Override
    public void scrollTo(int x, int y) {
        // The lower bound is applied last, so content narrower than the view, which makes the
        // maximum negative, scrolls to 0.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    private int getMaxScrollX() {
        // Example: last child's right 500, right padding 10, width 300 gives 210.
        return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the fling runs; each frame applies its x and asks for
        // another frame until it ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Takes the touch from the items once the finger has moved sideways past the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down lets the items get the touch and be tapped; a new touch
                // also stops a fling.
                downX = lastX = event.getX();
                dragging = false;
                scroller.forceFinished(true);
                break;

            case MotionEvent.ACTION_MOVE:
                startDragging(event);
                break;
        }

        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained on the first event of a gesture and recycled at its end.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                scroller.forceFinished(true);
                break;

            case MotionEvent.ACTION_MOVE:
                startDragging(event);

                if (dragging) {
                    // Moving the finger left raises the offset: lastX 200 and x 180 give
                    // scrollBy(20), clamped by scrollTo.
                    scrollBy((int) (lastX - event.getX()), 0);
                    lastX = event.getX();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocity is in pixels per second and is negated, because a leftward fling
                    // has negative velocity but must raise the offset.
                    scroller.fling(getScrollX(), 0, (int) -velocityTracker.getXVelocity(), 0, 0, Math.max(0, getMaxScrollX()), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    // A tap: the item under the finger is clicked.
                    float x = event.getX() + getScrollX();

                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);

                        if (x >= child.getLeft() && x < child.getRight()) {
                            // The child index serves as the adapter position, which holds because
                            // fillViews adds one child per item in order.
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                // Fall through to end the gesture.

            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }

        return true;
    }

    private void startDragging(MotionEvent event) {
        // lastX restarts where the slop was passed, so the first scroll step does not jump by the
        // slop distance.
        if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            lastX = event.getX();
            // Keeps a scrolling parent from taking the sideways drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
