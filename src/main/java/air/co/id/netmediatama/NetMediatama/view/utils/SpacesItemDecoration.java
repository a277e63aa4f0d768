package air.co.id.netmediatama.NetMediatama.view.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same space, in pixels, on each side of every item.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceSize;

    public SpacesItemDecoration(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spaceSize, spaceSize, spaceSize, spaceSize);
    }
}
