/*
 * Shows each banner of a list held by reference as one image page of a ViewPager. instantiateItem
 * builds a centre-cropped ImageView, starts a Picasso load into it and adds it to the container.
 * The view itself is returned as the page's key object, which isViewFromObject compares by
 * identity and destroyItem removes again.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.model.response.Banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One image page per banner. The list is refilled in place by its owner, then notifyDataSetChanged.
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Not copied, so the owner's later changes to this list are what the pager shows.
     */
    private List<Banner> banners;

    public BannerPagerAdapter(List<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page's own view as its key.
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a refilled list shows its new banners.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageBanner = new ImageView(container.getContext());
        imageBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The address is URL_THUMB with the banner's image appended. bg_default shows until
        // Picasso finishes, and since the load runs in the background the view is returned before
        // the picture arrives.
        Picasso.with(container.getContext()).load(JsonService.URL_THUMB + banners.get(position).getImage()).placeholder(R.drawable.bg_default).into(imageBanner);

        container.addView(imageBanner);
        return imageBanner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
