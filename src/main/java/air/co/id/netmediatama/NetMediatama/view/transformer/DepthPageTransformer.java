package air.co.id.netmediatama.NetMediatama.view.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation where the page leaving to the left slides away as usual, while the next page
 * waits behind it, fading in and growing from MIN_SCALE.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            view.setAlpha(0);
        } else if (position <= 0) {
            // The current page, or the one moving out to the left: the default slide.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            // The page coming in from the right: held in place against the default slide,
            // fading in and scaling up.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);

            view.setAlpha(1 - position);
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
