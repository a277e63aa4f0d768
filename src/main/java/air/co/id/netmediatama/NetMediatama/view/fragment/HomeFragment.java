/*
 * Builds the home screen: a banner carousel that advances on its own, above a horizontal list of
 * content that switches between a latest feed and a most-popular feed. Three loader ids supply the
 * data: 0 fetches banners, 1 the latest feed and 2 the most-popular feed. onLoadFinished fills the
 * shared lists, then destroys each finished loader so that a later initLoader fetches again.
 * Auto-slide is a Runnable that reposts itself on a Handler, and touch, pause and resume start and
 * stop it through the handler, runnable and slidingOnStop fields. Tapping a list item opens its
 * detail screen, and the trailing placeholder item opens the full list of the active feed.
 */
package air.co.id.netmediatama.NetMediatama.view.fragment;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.response.Banner;
import air.co.id.netmediatama.NetMediatama.model.response.Banners;
import air.co.id.netmediatama.NetMediatama.model.response.Content;
import air.co.id.netmediatama.NetMediatama.model.response.Contents;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.BannerPagerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.HorizontalContentListAdapter;
import air.co.id.netmediatama.NetMediatama.view.transformer.DepthPageTransformer;
import air.co.id.netmediatama.NetMediatama.view.widget.CirclePageIndicator;
import air.co.id.netmediatama.NetMediatama.view.widget.FixedSpeedScroller;
import air.co.id.netmediatama.NetMediatama.view.widget.HorizontalListView;
import air.co.id.netmediatama.NetMediatama.view.widget.PageIndicator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends Fragment
        implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Object> {

    /**
     * Pause in milliseconds between automatic banner advances, as Handler.postDelayed reads it.
     */
    private static final long ANIM_PAGER_DELAY = 5000;

    private ViewPager pagerBanner;
    private PageIndicator indicatorBanner;
    private TextView textLatest;
    private TextView textMostPopular;
    private HorizontalListView listContent;

    private LinearLayout loaderlayout;

    private BannerPagerAdapter bannerPagerAdapter;

    /**
     * Handed to the pager adapter when the view is created; banner results are copied into this
     * same list rather than replacing the reference.
     */
    private List<Banner> banners = new ArrayList<>();
    /**
     * Items of the active feed plus one trailing empty Content. It is replaced whole on each feed
     * result, and a size of zero means no feed has arrived yet.
     */
    private List<Content> contents = new ArrayList<>();

    /**
     * A null handler means no auto-slide chain is scheduled, which is what onResume checks before
     * starting one.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * True while a drag is in progress; the runnable checks it and stops reposting itself.
     */
    private boolean slidingOnStop = false;

    /**
     * Marks the active tab: true selects loader 1 and the latest URL, false selects loader 2 and
     * the most-popular URL.
     */
    private boolean onLatest = true;

    public HomeFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        pagerBanner = (ViewPager) rootView.findViewById(R.id.pager_banner);
        indicatorBanner = (CirclePageIndicator) rootView.findViewById(R.id.indicator_banner);
        textLatest = (TextView) rootView.findViewById(R.id.text_latest);
        textMostPopular = (TextView) rootView.findViewById(R.id.text_most_popular);
        listContent = (HorizontalListView) rootView.findViewById(R.id.list_content);

        loaderlayout = (LinearLayout) rootView.findViewById(R.id.layout_loader);

        // Reflection swaps the ViewPager's private scroller for a FixedSpeedScroller built on
        // ViewPager's own static interpolator, with a fixed duration of 1000, so page changes
        // animate at one set speed. Any failure here is swallowed and the pager keeps its stock
        // scroller.
        try {

            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");

            mScroller.setAccessible(true);
            sInterpolator.setAccessible(true);

            FixedSpeedScroller scroller =
                    new FixedSpeedScroller(
                        pagerBanner.getContext(),
                        (Interpolator) sInterpolator.get(null)
                    );

            scroller.setFixedDuration(1000);

            mScroller.set(pagerBanner, scroller);

        } catch (Exception e) {
        }

        pagerBanner.setPageTransformer(true, new DepthPageTransformer());
        bannerPagerAdapter = new BannerPagerAdapter(banners);
        pagerBanner.setAdapter(bannerPagerAdapter);

        // Latest is the tab selected at start, so it gets the highlight colour that onClick later
        // moves between the tabs.
        textLatest.setTextColor(getResources().getColor(android.R.color.holo_orange_light));

        pagerBanner.setOnTouchListener(this);
        textLatest.setOnClickListener(this);
        textMostPopular.setOnClickListener(this);
        listContent.setOnItemClickListener(this);

        // Banners and the latest feed load side by side; the most-popular loader 2 starts only
        // from a tab tap.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Stops parent views from taking over horizontal swipes on the carousel.
        view.getParent().requestDisallowInterceptTouchEvent(true);

        switch (motionEvent.getAction()) {

            // Lifting the finger restarts auto-slide, but only when there is more than one page.
            // A chain still running, as after a tap without a drag, is removed first.
            case MotionEvent.ACTION_UP:

                if (banners.size() > 1) {

                    slidingOnStop = false;

                    if (handler != null)
                        handler.removeCallbacks(runnable);

                    setRunnable(banners.size());

                    handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // The first move of a drag cancels the pending advance, and the flag makes later
                // move events skip this block.
                if (handler != null && !slidingOnStop) {

                    slidingOnStop = true;

                    handler.removeCallbacks(runnable);
                }

                break;
        }

        // Returning false leaves the event to the ViewPager's own swipe handling.
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.text_latest:

                // Starting the new feed's loader and destroying the other means a late result from
                // the old tab cannot replace the list. The spinner stays up until onLoadFinished
                // delivers list content; a tap on the tab already shown starts no loader and no
                // spinner.
                if (!onLatest) {

                    onLatest = true;

                    getLoaderManager().initLoader(1, null, this);
                    getLoaderManager().destroyLoader(2);
                    loaderlayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.text_most_popular:

                if (onLatest) {

                    onLatest = false;

                    getLoaderManager().initLoader(2, null, this);
                    getLoaderManager().destroyLoader(1);
                    loaderlayout.setVisibility(View.VISIBLE);
                }

                break;
        }

        // Runs after every click, so the highlight follows onLatest whether or not the tab
        // changed.
        if (onLatest) {

            textLatest.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
            textMostPopular.setTextColor(getResources().getColor(android.R.color.white));
        } else {

            textLatest.setTextColor(getResources().getColor(android.R.color.white));
            textMostPopular.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The last position is the placeholder appended in onLoadFinished; every other position is
        // a real item.
        if (position != contents.size() - 1) {

            Intent intent = new Intent(getActivity(), ContentVideoDetailActivity.class);
            intent.putExtra("id", contents.get(position).getId());
            intent.putExtra("title", contents.get(position).getTitle());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        } else {

            Intent intent = new Intent(getActivity(), ContentResultActivity.class);
            // The result screen gets the active tab's label as its title, the same label prefixed
            // with "List " as a second title, and the URL of the active feed.
            intent.putExtra("title", onLatest ?
                    textLatest.getText().toString() : textMostPopular.getText().toString());
            intent.putExtra("title_ga", "List " + (onLatest ?
                    textLatest.getText().toString() : textMostPopular.getText().toString()));
            intent.putExtra("url",
                    onLatest ? JsonService.URL_LATEST_CONTENT :
                            JsonService.URL_MOST_POPULAR_CONTENT);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    private void setRunnable(final int size) {

        // A new Handler is made on each call, bound to the calling thread; every caller here runs
        // on the main thread, so the runnable moves the pager there.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                if (!slidingOnStop) {

                    // Wraps at the end: with 3 banners the pages run 0, 1, 2, 0. size is captured
                    // when the runnable is built, so it holds the banner count at that moment.
                    if (pagerBanner.getCurrentItem() == size - 1) {
                        pagerBanner.setCurrentItem(0);
                    } else {
                        pagerBanner.setCurrentItem(pagerBanner.getCurrentItem() + 1, true);
                    }

                    // Because it reposts itself, one post keeps the carousel moving until
                    // removeCallbacks runs or a drag sets slidingOnStop.
                    handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                }
            }
        };
    }

    @Override
    public void onResume() {

        // Restarts only after onPause has cleared the handler, once the views exist and there is
        // more than one banner. On the first resume the banners are still empty, so the banner
        // result starts the chain instead.
        if (pagerBanner != null &&
                banners.size() > 1 && handler == null) {

            slidingOnStop = false;

            setRunnable(banners.size());

            handler.postDelayed(runnable, ANIM_PAGER_DELAY);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        // Dropping the handler lets onResume start auto-slide again.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }

        super.onPause();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {

        List<NameValuePair> params = new ArrayList<>(1);
        HttpGetSupportLoader loader = null;

        // Ids 1 and 2 share the paging parameters and differ only in URL; any other id returns a
        // null loader.
        switch (id) {

            case 0:

                loader =
                        new HttpGetSupportLoader(
                            getActivity(),
                            JsonService.URL_BANNER,
                            Banners.class
                        );

                break;

            case 1:

                // Asks for the first 11 items of the feed, starting at offset 0.
                params.add(new BasicNameValuePair("offset", "0"));
                params.add(new BasicNameValuePair("limit", "11"));

                loader =
                        new HttpGetSupportLoader(
                            getActivity(),
                            JsonService.URL_LATEST_CONTENT,
                            params, Contents.class
                        );

                break;

            case 2:

                params.add(new BasicNameValuePair("offset", "0"));
                params.add(new BasicNameValuePair("limit", "11"));

                loader =
                        new HttpGetSupportLoader(
                            getActivity(),
                            JsonService.URL_MOST_POPULAR_CONTENT,
                            params,
                            Contents.class
                        );

                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object result) {

        // A null result shows a network toast and keeps the loader; the lists stay as they were,
        // and after a tab switch the spinner stays visible.
        if (result != null) {

            switch (objectLoader.getId()) {

                case 0:

                    // Refills the adapter's list in place, then binds the indicator once the pager
                    // has pages.
                    banners.clear();
                    banners.addAll(((Banners) result).getItems());
                    bannerPagerAdapter.notifyDataSetChanged();
                    indicatorBanner.setViewPager(pagerBanner);

                    // Auto-slide starts here only when there is more than one banner; a single
                    // banner stays still.
                    if (banners.size() > 1) {

                        slidingOnStop = false;

                        setRunnable(banners.size());

                        handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                    }

                    break;

                default:

                    // Only before the first feed result: sets the latest label and shows the
                    // most-popular tab.
                    if (contents.size() == 0) {

                        textLatest.setText(R.string.text_latest);
                        textMostPopular.setVisibility(View.VISIBLE);
                    }

                    // The result's own list becomes contents and the placeholder is appended to
                    // it, so 11 fetched items give the adapter 12 entries.
                    contents = ((Contents) result).getItems();
                    // trailing placeholder item opens the full list
                    contents.add(new Content());
                    listContent.setAdapter(new HorizontalContentListAdapter(getActivity(), contents));
                    loaderlayout.setVisibility(View.GONE);

                    break;
            }

            // Destroying the finished loader means a later initLoader with this id builds a new
            // loader and fetches again, instead of LoaderManager handing back the old result.
            getLoaderManager().destroyLoader(objectLoader.getId());

        } else {

            Toast.makeText(getActivity(), R.string.text_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {
        // EMPTY
    }
}
