/*
 * Runs a three-page intro pager whose title text and visible buttons follow the selected page,
 * taking the titles from a string array indexed by page position. Page 0 offers Get Started and
 * Skip, page 1 Skip and Next, page 2 Finish. Get Started records the flag but only moves the pager
 * on, while Skip and Finish open HomeActivity and close this screen.
 */
package air.co.id.netmediatama.NetMediatama.view.activity.main;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.view.adapter.WalkthroughPagerAdapter;
import air.co.id.netmediatama.NetMediatama.view.transformer.ZoomOutPageTransformer;
import air.co.id.netmediatama.NetMediatama.view.widget.CirclePageIndicator;
import air.co.id.netmediatama.NetMediatama.view.widget.FixedSpeedScroller;
import air.co.id.netmediatama.NetMediatama.view.widget.PageIndicator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Three-page intro. Each page shows its own button set, and Get Started, Skip or Finish records
 * that the walkthrough was seen.
 */
public class WalkthroughActivity extends Activity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Widget this activity.
     */
    private ViewPager pagerWalkthrough;

    private PageIndicator indicatorWalkthrough;

    private TextView textTitle;

    /**
     * Visible only on page 0; it records the flag and moves to page 1.
     */
    private Button buttonGetStarted;

    /**
     * Visible on pages 0 and 1.
     */
    private Button buttonSkip;

    /**
     * Visible only on page 1.
     */
    private Button buttonNext;

    /**
     * Visible only on page 2.
     */
    private Button buttonFinish;

    /**
     * Item title walkthroughs.
     */
    private static String[] titles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a walkthrough seen once (Get Started, Skip or Finish) sends later starts straight home
        if ((new SessionHelper(this)).isWalkthrough()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_walkthrough);

        // init widget
        pagerWalkthrough = (ViewPager) findViewById(R.id.pager_walkthrough);
        indicatorWalkthrough = (CirclePageIndicator) findViewById(R.id.indicator_walkthrough);
        textTitle = (TextView) findViewById(R.id.text_title);
        buttonGetStarted = (Button) findViewById(R.id.button_get_started);
        buttonSkip = (Button) findViewById(R.id.button_skip);
        buttonNext = (Button) findViewById(R.id.button_next);
        buttonFinish = (Button) findViewById(R.id.button_finish);

        // Loaded in each onCreate before anything reads it; onPageSelected indexes it by page
        // position, so it needs an entry for every page the adapter supplies.
        titles = getResources().getStringArray(R.array.walkthrough_title_items);

        // Same scroller swap as on the home screen, with a fixed duration of 1000; if it fails,
        // the exception is dropped and the pager keeps its default scroller.
        try {
            Field mScroller= ViewPager.class.getDeclaredField("mScroller");
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");

            mScroller.setAccessible(true);
            sInterpolator.setAccessible(true);

            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(pagerWalkthrough.getContext(), (Interpolator) sInterpolator.get(null));
            fixedSpeedScroller.setFixedDuration(1000);
            mScroller.set(pagerWalkthrough, fixedSpeedScroller);
        } catch (Exception e) {

        }

        pagerWalkthrough.setPageTransformer(true, new ZoomOutPageTransformer());

        pagerWalkthrough.setAdapter(new WalkthroughPagerAdapter(this));
        indicatorWalkthrough.setViewPager(pagerWalkthrough);

        // Set directly because the page-change listener is attached only afterwards and is not
        // called for the starting page.
        textTitle.setText(titles[0]);

        // set action widget
        pagerWalkthrough.setOnPageChangeListener(this);
        buttonGetStarted.setOnClickListener(this);
        buttonSkip.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        buttonFinish.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 2 each select their own button set; any other position changes only the
        // title and indicator, and leaves the buttons as they were.
        textTitle.setText(titles[position]);
        indicatorWalkthrough.setCurrentItem(position);

        if (position == 0) {
            buttonGetStarted.setVisibility(View.VISIBLE);
            buttonSkip.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.GONE);
            buttonFinish.setVisibility(View.GONE);
        } else if (position == 1) {
            buttonGetStarted.setVisibility(View.GONE);
            buttonSkip.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.VISIBLE);
            buttonFinish.setVisibility(View.GONE);
        } else if (position == 2) {
            buttonGetStarted.setVisibility(View.GONE);
            buttonSkip.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
            buttonFinish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_next:
                // Next is visible only on page 1, so this moves to page 2, where Finish ends the
                // flow.
                pagerWalkthrough.setCurrentItem(pagerWalkthrough.getCurrentItem() + 1, true);
                break;

            case R.id.button_get_started:
                (new SessionHelper(this)).setWalkthrough();
                // The flag is saved at once, so if the user leaves after this tap, the next start
                // goes straight to the home screen.
                pagerWalkthrough.setCurrentItem(pagerWalkthrough.getCurrentItem() + 1, true);
                break;

            case R.id.button_skip:
                (new SessionHelper(this)).setWalkthrough();
                // Skip records the flag, then replaces this screen with HomeActivity so that Back
                // does not return here.
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;

            case R.id.button_finish:
                (new SessionHelper(this)).setWalkthrough();
                // Finish, like Skip, marks the walkthrough seen and leaves for the home screen.
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
        }
    }
}
