package air.co.id.netmediatama.NetMediatama.view.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose every scroll takes the same time, whatever duration the caller asks for. Set
 * into a ViewPager, it gives each page change one fixed speed.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Scroller's own default, until setFixedDuration is called.
     */
    private int fixedDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setFixedDuration(int duration) {
        fixedDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, fixedDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, fixedDuration);
    }
}
