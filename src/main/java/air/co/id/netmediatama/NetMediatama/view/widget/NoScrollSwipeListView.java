package air.co.id.netmediatama.NetMediatama.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SwipeListView as tall as all its rows, for use inside a scrolling parent: it never scrolls
 * itself.
 */
public class NoScrollSwipeListView extends SwipeListView {

    public NoScrollSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height makes ListView measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
