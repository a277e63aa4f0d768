package air.co.id.netmediatama.NetMediatama.model;

import android.support.v4.app.Fragment;

/**
 * One page of a tabbed pager: the fragment shown and the title of its tab.
 */
public class PagerChildModel {
    private Fragment fragment;
    private String title;

    public PagerChildModel(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
