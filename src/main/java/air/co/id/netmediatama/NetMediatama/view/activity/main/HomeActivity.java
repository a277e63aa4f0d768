/*
 * Runs the home screen: a toolbar logo that opens a left-side ResideMenu holding a Navigation
 * panel, a banner ViewPager filled by loader id 0 that slides by itself, and a tab strip over two
 * fragment pages. The banner load refills the shared banners list behind BannerPagerAdapter and
 * then starts a Handler/Runnable chain that moves the pager every ten seconds. onPause stops that
 * chain and onResume starts it again. A failed load shows a retry view that restarts the same
 * loader. When the session has no stored GCM status, two chained AsyncTasks get a registration id
 * and post it to the server before saving it in the session.
 */
package air.co.id.netmediatama.NetMediatama.view.activity.main;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.model.PagerChildModel;
import air.co.id.netmediatama.NetMediatama.model.response.Banner;
import air.co.id.netmediatama.NetMediatama.model.response.Banners;
import air.co.id.netmediatama.NetMediatama.view.activity.LiveTvActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SearchResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.BannerPagerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BasePagerAdapter;
import air.co.id.netmediatama.NetMediatama.view.fragment.home.LatestFragment;
import air.co.id.netmediatama.NetMediatama.view.fragment.home.MostPopularFragment;
import air.co.id.netmediatama.NetMediatama.view.transformer.DepthPageTransformer;
import air.co.id.netmediatama.NetMediatama.view.widget.CirclePageIndicator;
import air.co.id.netmediatama.NetMediatama.view.widget.FixedSpeedScroller;
import air.co.id.netmediatama.NetMediatama.view.widget.Navigation;
import air.co.id.netmediatama.NetMediatama.view.widget.NonSwipeableViewPager;
import air.co.id.netmediatama.NetMediatama.view.widget.PageIndicator;
import air.co.id.netmediatama.NetMediatama.view.widget.ResideMenu;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Delay 10 seconds to animatePager.
     */
    private static final long ANIM_PAGER_DELAY = 10000L;

    /**
     * Widget This Activity.
     */
    private View mViewEmpty;

    /**
     * Retry control inside the empty view; it is shown when the banner load returns null and
     * hidden again as soon as it is tapped.
     */
    private View mViewEmptyViewReload;

    private TextView mViewEmptyTextViewMessage;

    private ViewPager pagerBanner;

    private PageIndicator indicatorBanner;

    /**
     * Used to Sliding Drawer Menu.
     */
    public ResideMenu resideMenu;

    /**
     * Additional Sliding Drawer Menu.
     */
    private Navigation navigation;

    /**
     * Built over the banners list; onLoadFinished changes that list in place and then calls
     * notifyDataSetChanged rather than setting a new adapter.
     */
    private BannerPagerAdapter bannerPagerAdapter;

    /**
     * List of Banner data.
     */
    private List<Banner> banners = new ArrayList<>();

    /**
     * List of Pager Childs.
     */
    private ArrayList<PagerChildModel> mPagerChilds = new ArrayList<>();

    /**
     * Handler for sliding the Pager Banner.
     */
    private Handler handler;

    /**
     * Runnable Pager Banner.
     */
    private Runnable runnable;

    /**
     * When true, the next run of the runnable neither moves the pager nor reposts itself, which
     * ends the chain; this class only ever sets it to false, just before it starts a chain.
     */
    private boolean slidingOnStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // init Image View Logo
        final ImageView imageViewLogo = (ImageView) findViewById(R.id.image_view_logo);
        imageViewLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // resideMenu is assigned a few lines below, inside onCreate, before any click can
                // be delivered to this listener.
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);

        // set Sliding Drawer Menu Disable
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        // init Widget
        mViewEmpty = findViewById(R.id.view_empty);
        mViewEmptyViewReload = findViewById(R.id.view_reload);
        mViewEmptyTextViewMessage = (TextView) findViewById(R.id.text_view_message);
        mViewEmptyViewReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reload restarts loader 0 because onLoadFinished destroyed it after the
                // failed load.
                getSupportLoaderManager().restartLoader(0, null,
                        HomeActivity.this);
                mViewEmptyViewReload.setVisibility(View.GONE);
            }
        });

        navigation = new Navigation(this);
        resideMenu.addMenuItem(navigation, ResideMenu.DIRECTION_LEFT);

        pagerBanner = (ViewPager) findViewById(R.id.pager_banner);
        indicatorBanner = (CirclePageIndicator) findViewById(R.id.indicator_banner);

        // Replaces ViewPager's private mScroller with a FixedSpeedScroller that reuses the pager's
        // own static sInterpolator and gets a fixed duration of 1000. If either field cannot be
        // found or set, the stack trace is printed and the pager keeps its default scroller.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");

            mScroller.setAccessible(true);
            sInterpolator.setAccessible(true);

            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(pagerBanner.getContext(), (Interpolator) sInterpolator.get(null));
            fixedSpeedScroller.setFixedDuration(1000);
            mScroller.set(pagerBanner, fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagerBanner.setPageTransformer(true, new DepthPageTransformer());

        bannerPagerAdapter = new BannerPagerAdapter(banners);
        pagerBanner.setAdapter(bannerPagerAdapter);

        // init Non Swipeable View Pager
        NonSwipeableViewPager nonSwipeableViewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);
        // Tab order follows the order these children are added: Latest first, then Most Popular.
        mPagerChilds.add(new PagerChildModel(LatestFragment.newInstance(), getString(R.string.text_latest)));
        mPagerChilds.add(new PagerChildModel(MostPopularFragment.newInstance(), getString(R.string.text_most_popular)));
        BasePagerAdapter basePagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), mPagerChilds);
        nonSwipeableViewPager.setAdapter(basePagerAdapter);

        // init Tab Layout
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(nonSwipeableViewPager);

        // init Loader Manager
        getSupportLoaderManager().initLoader(0, null, this);

        // get Google Cloud Messaging
        if (!(new SessionHelper(this).getStatusGCM())) {
            // Starts the chain GetIdGCMTask, then SaveIdGCMTask; any failure along it only shows a
            // network-error toast.
            new GetIdGCMTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Retrieve the SearchView and plug it into SearchManager
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Links the SearchView to this activity's searchable configuration, so a submitted query
        // arrives as an ACTION_SEARCH intent, which onNewIntent handles when it reaches this
        // running activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean opened = resideMenu.isOpened();
        // Action Search and Live Tv is disabled while navigation bar is opened
        menu.findItem(R.id.action_search).setVisible(!opened);
        menu.findItem(R.id.action_live_tv).setVisible(!opened);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the side menu is open, every item is consumed: the method returns true without
        // acting. Search needs nothing here because its SearchView takes the input itself.
        boolean isSelect = true;
        if (!resideMenu.isOpened()) {
            switch (item.getItemId()) {
                case R.id.action_search:
                    break;

                case R.id.action_live_tv:
                    startActivity(new Intent(this, LiveTvActivity.class));
                    break;

                default:
                    isSelect = super.onOptionsItemSelected(item);
            }
        }

        return isSelect;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Forwards the query to SearchResultActivity as keyword, plus a title built from it;
        // intents with any other action are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Intent search = new Intent(this, SearchResultActivity.class);
            search.putExtra("keyword", intent.getStringExtra(SearchManager.QUERY));
            search.putExtra("title", "List Search Result for Keyword:" + intent.getStringExtra(SearchManager.QUERY));
            startActivity(search);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through ResideMenu instead of super, and its return value is what the
        // activity reports.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity when the menu is closed, closes the menu when Navigation is
        // on its front menu, and otherwise returns Navigation to its default items.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!resideMenu.isOpened()) {
                finish();
            } else if (navigation.onFrontMenu) {
                resideMenu.closeMenu();
            } else {
                navigation.generateDefaultItems();
            }
        }
        // Returns false for every key, including a Back press that was handled above.
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (navigation != null) {
            // Coming back from another screen, a login made there switches the navigation panel to
            // its logged-in state.
            if ((new SessionHelper(this)).isLogin()) {
                navigation.setIsLogged();
            }
        }
    }

    @Override
    public void onResume() {
        // start sliding the banners if not running yet
        if (banners != null) {
            // The handler == null check keeps a second self-rescheduling slide chain from starting
            // while one runs; onPause stops the chain and clears the handler. Sliding needs at
            // least two banners.
            if (banners.size() > 1 && handler == null) {
                slidingOnStop = false;

                setRunnable(banners.size());
                handler.postDelayed(runnable, ANIM_PAGER_DELAY);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop sliding the banners; clearing the handler lets onResume start them again
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    /**
     * Init Runnable Pager Banner.
     *
     * @param total - Size Banner.
     */
    private void setRunnable(final int total) {
        // Each call replaces both the handler and runnable fields; total is fixed at the banner
        // count given at that moment.
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                if (!slidingOnStop) {
                    // Example with total 3: positions 0 to 1 to 2 move with a smooth scroll, then
                    // at 2 the pager is set to 0 without the smooth flag, each step ten seconds
                    // apart.
                    if (pagerBanner.getCurrentItem() == (total - 1)) {
                        pagerBanner.setCurrentItem(0);
                    } else {
                        pagerBanner.setCurrentItem(pagerBanner.getCurrentItem() + 1, true);
                    }

                    // send Next Handler
                    handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                }
            }
        };
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;

        // Any id other than 0 leaves loader null.
        switch (id) {
            case 0:
                loader = new HttpGetSupportLoader(this,
                        JsonService.URL_BANNER,
                        Banners.class);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (data != null) {
            switch (loader.getId()) {
                case 0:
                    // Replaces the banner contents, then rebinds the indicator to the pager so it
                    // reflects the new page count.
                    mViewEmpty.setVisibility(View.GONE);
                    banners.clear();
                    banners.addAll(((Banners) data).getItems());
                    bannerPagerAdapter.notifyDataSetChanged();
                    indicatorBanner.setViewPager(pagerBanner);

                    // Auto-sliding starts only when there is more than one banner.
                    if (banners.size() > 1) {
                        slidingOnStop = false;

                        // setRunnable builds a new handler and runnable here, so a later onPause
                        // removes the chain started by this load.
                        setRunnable(banners.size());
                        handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                    }
                    break;
            }
        } else {
            // On a null result the retry control and message are shown and a toast reports the
            // network error; the banner list stays as it was.
            mViewEmptyViewReload.setVisibility(View.VISIBLE);
            mViewEmptyTextViewMessage.setText("Tap to Retry");

            Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
        }

        // The loader is destroyed after both success and failure, so the restartLoader call on a
        // reload tap builds a new request.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Async Task save Id from GCM.
     *
     */
    private class SaveIdGCMTask extends AsyncTask<String, Void, HashMap<String, String>> {

        private String deviceId;

        public SaveIdGCMTask(String id) {
            deviceId = id;
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            // Posts the platform "android" with the id; any exception leaves data null, which
            // onPostExecute reports as a network error.
            HashMap<String, String> data = null;

            try {
                PostService service = new PostService();
                data = service.registerGCM("android", deviceId);
            } catch (Exception e) {
            }

            return data;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            if (result == null) {
                Toast.makeText(HomeActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            } else {
                // The id is saved only when the response has a status key; any other response is
                // dropped without a message.
                if (result.containsKey("status")) {
                    new SessionHelper(HomeActivity.this).saveIdGcm(deviceId);
                }
            }
        }
    }

    /**
     * Async Task get Id from GCM.
     *
     */
    private class GetIdGCMTask extends AsyncTask<String, Void, String> {

        private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

        @Override
        protected String doInBackground(String... params) {
            String regId = null;

            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(HomeActivity.this);
                // A blocking register call, run on the background thread; any exception makes the
                // task return null.
                regId = gcm.register(SENDER_ID);
            } catch (Exception e) {
            }

            return regId;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Runs on the main thread and chains the save task with the id that was obtained.
                new SaveIdGCMTask(result).execute();
            } else {
                Toast.makeText(HomeActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
