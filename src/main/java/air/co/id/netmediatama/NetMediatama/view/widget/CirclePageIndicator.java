/*
 * Draws page dots for a ViewPager and follows it as its page-change listener. setViewPager moves
 * the listener from any old pager to the new one and reads its current page. onPageSelected
 * updates currentPage and redraws, and every callback is passed on to an optional listener. The
 * dot count is read from the pager's adapter at measure and draw time, so notifyDataSetChanged
 * must be called after that count changes.
 */
package air.co.id.netmediatama.NetMediatama.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, centred in a row; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float radius;

    private ViewPager viewPager;

    /**
     * Receives the pager's page changes passed on by this indicator.
     */
    private ViewPager.OnPageChangeListener listener;

    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 4 dp in pixels; it sets the circle size, the stroke width (a quarter of it) and the
        // spacing.
        radius = 4 * getResources().getDisplayMetrics().density;

        // Grey rings, a see-through inside, and a white current page, so they show on light and
        // dark backgrounds alike.
        paintPage.setColor(0x44000000);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(radius / 4);
        paintStroke.setColor(Color.GRAY);
        paintFill.setColor(Color.WHITE);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Detached first so that an old pager no longer drives this indicator.
            viewPager.removeOnPageChangeListener(this);
        }

        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Read from the pager so the indicator starts in step with it; view must be non-null.
        currentPage = viewPager.getCurrentItem();

        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager first, since viewPager is used here. currentPage is set here as well
        // as in onPageSelected, which the pager also calls when the page changes.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws for a new page count.
     */
    @Override
    public void notifyDataSetChanged() {
        // requestLayout is needed because the width depends on the count; invalidate alone would
        // redraw at the old size.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();

        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int getCount() {
        // With no pager or no adapter the count is 0, so the view measures to its padding only and
        // draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Circles are one radius apart.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius);
        // The stroke width is added because the stroke straddles the circle's edge, with half of
        // it outside.
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + paintStroke.getStrokeWidth());

        // resolveSize lets an exact or smaller limit from the parent override these sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getCount();
        float distance = 3 * radius;
        // The row of centres, (count - 1) * 3 * radius long, is centred in the padded width. For
        // example, width 64 with no padding, radius 8 and 3 pages give startX 8 and centres at 8,
        // 32 and 56.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * distance) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            // The fill is drawn first and the grey ring on top, so every dot keeps its outline
            // whether current or not.
            canvas.drawCircle(startX + i * distance, centerY, radius, i == currentPage ? paintFill : paintPage);
            canvas.drawCircle(startX + i * distance, centerY, radius, paintStroke);
        }
    }
}
