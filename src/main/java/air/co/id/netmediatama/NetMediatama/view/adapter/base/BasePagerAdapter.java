/*
 * Backs a ViewPager with fragments from a list of PagerChildModel, one page per entry. getItem
 * supplies each entry's fragment and getPageTitle its title for a tab strip.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter.base;

import air.co.id.netmediatama.NetMediatama.model.PagerChildModel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager of fragments: each PagerChildModel gives a page's fragment and its tab title.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<PagerChildModel> pagerChilds;

    public BasePagerAdapter(FragmentManager fragmentManager, ArrayList<PagerChildModel> pagerChilds) {
        super(fragmentManager);
        this.pagerChilds = pagerChilds;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager has no fragment attached for the
        // position yet. So a page's fragment is taken from its model once and then kept.
        return pagerChilds.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return pagerChilds.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pagerChilds.get(position).getTitle();
    }

}
