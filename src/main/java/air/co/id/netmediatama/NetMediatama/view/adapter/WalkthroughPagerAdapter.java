/*
 * Supplies a ViewPager with a fixed set of walkthrough pages, each an inflated layout whose image
 * view shows one drawable from the static array. Pages are built on demand in instantiateItem,
 * attached to the container and returned as their own key object. That is why isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.R;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WalkthroughPagerAdapter extends PagerAdapter {

    /**
     * Array order sets page order, and getCount follows its length, so adding a drawable here adds
     * a page.
     */
    private static final int[] walkthroughs = {R.drawable.ic_walkthrough_1, R.drawable.ic_walkthrough_2, R.drawable.ic_walkthrough_3};

    private LayoutInflater inflater;

    public WalkthroughPagerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return walkthroughs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so the view is attached exactly once, by the explicit addView
        // below.
        View convertView = inflater.inflate(R.layout.item_pager_walkthrough, container, false);

        ImageView imageThumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
        imageThumbnail.setImageResource(walkthroughs[position]);

        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
