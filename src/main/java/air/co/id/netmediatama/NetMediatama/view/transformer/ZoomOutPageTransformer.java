package air.co.id.netmediatama.NetMediatama.view.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation where pages shrink and fade as they move away from the centre, and grow back as
 * they arrive.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            view.setAlpha(0);
        } else {
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = view.getHeight() * (1 - scale) / 2;
            float horizontalMargin = view.getWidth() * (1 - scale) / 2;

            // Shrinking leaves a gap between pages, so each page is pulled back towards the
            // centre by the margin it lost.
            if (position < 0) {
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
