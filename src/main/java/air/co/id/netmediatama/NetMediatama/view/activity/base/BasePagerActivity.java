/*
 * Base for activities that show tabbed fragment pages. onCreate inflates a shared layout and fills
 * its stub with a plain or header app bar, as the constructor flag chooses. It then asks the
 * subclass to fill mPagerChilds and builds the pager adapter from that list, linking the tab bar
 * to the pager. An empty-state view is hidden at start, and its reload button calls onReload. The
 * app bar offset listener is attached only between onResume and onPause.
 */
package air.co.id.netmediatama.NetMediatama.view.activity.base;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.PagerChildModel;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BasePagerAdapter;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BasePagerActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    protected boolean mHasHeader = false;

    protected AppBarLayout mAppBarLayout;

    /**
     * Filled by the subclass in onBindPagerChilds, which runs before onCreate builds the adapter
     * from this list.
     */
    protected ArrayList<PagerChildModel> mPagerChilds = new ArrayList<>();
    protected TabLayout tabLayout;

    protected View mViewEmpty;
    protected TextView mViewEmptyTextViewMessage;
    protected View mViewEmptyViewReload;

    /**
     * The flag is read later in onCreate, which runs after construction, to pick the app bar
     * layout.
     */
    public BasePagerActivity(boolean hasHeader) {
        mHasHeader = hasHeader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_pager);

        ViewStub stub = (ViewStub) findViewById(R.id.view_stub);
        if(mHasHeader)
            stub.setLayoutResource(R.layout.view_app_bar_with_header);
        else
            stub.setLayoutResource(R.layout.view_app_bar);
        // The toolbar and app bar are looked up only after the stub is inflated, since they live
        // in the inflated layout.
        stub.inflate();

        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // on bind pager childs
        onBindPagerChilds();

        // View pager
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Created after onBindPagerChilds has run, so the pages added there are the ones the
        // adapter and tabs show.
        BasePagerAdapter pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), mPagerChilds);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);

        // on create view empty
        mViewEmpty = findViewById(R.id.view_empty);
        mViewEmptyViewReload = findViewById(R.id.view_reload);
        mViewEmptyTextViewMessage = (TextView) findViewById(R.id.text_view_message);
        mViewEmptyViewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
                mViewEmptyViewReload.setVisibility(View.GONE);
            }
        });
        mViewEmpty.setVisibility(View.GONE);

    }

    /**
     * Does nothing by default; a subclass overrides it to load again, and the reload button hides
     * itself after each tap.
     */
    protected void onReload() {

    }

    /**
     * Empty here; a subclass may override it to react to the app bar collapsing, while onResume
     * and onPause handle registration.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {}

    @Override
    protected void onResume() {
        super.onResume();
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAppBarLayout.removeOnOffsetChangedListener(this);
    }

    // ==========================================================================================
    // =====================================   BIND ABSTRACT   ==================================
    // ==========================================================================================

    protected abstract void onBindPagerChilds();

}
