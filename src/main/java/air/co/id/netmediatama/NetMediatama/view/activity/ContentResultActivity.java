/*
 * Shows a paged, pull-to-refresh list of content items fetched from the url passed in the
 * launching intent, optionally filtered by category. Loader 0 fetches one page of limit rows at
 * offset, first when the activity is created and again whenever the list is scrolled to its end.
 * Loader 1 refetches every row shown so far on pull-to-refresh, and loader 2 fetches the signed-in
 * user's profile so its image can be blurred into the background. The shared onLoad flag keeps
 * page and refresh requests from overlapping, and offset and tempOffset track the page position
 * across successes and failures. Search intents are forwarded to SearchResultActivity.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.response.Content;
import air.co.id.netmediatama.NetMediatama.model.response.Contents;
import air.co.id.netmediatama.NetMediatama.model.response.User;
import air.co.id.netmediatama.NetMediatama.model.response.Users;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.VerticalContentListAdapter;
import air.co.id.netmediatama.NetMediatama.view.listener.BaseSwipeListViewListener;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;
import air.co.id.netmediatama.NetMediatama.view.widget.SwipeListView;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentResultActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Object> {
    /**
     * Delay in milliseconds handed to the row animator before the first rows swing in.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;
    private ActionBarView actionBar;
    private Bundle bundle;
    private ImageView imageBackground;
    /**
     * First visible position at the last scroll-state change, compared against the new one to
     * decide whether to hide or show the action bar.
     */
    private int lastFirstVisibleItem;
    private LinearLayout viewLoader, layoutLoader, layoutReload;
    private String url, category, title;
    private SwipeListView listContent;
    private View footerView;
    private VerticalContentListAdapter adapter;
    private List<Content> dataList;
    private SwipeRefreshLayout swipeLayout;
    /**
     * offset is the start row of the latest page request and limit the rows per page; tempOffset
     * keeps the previous offset so a failed page request can roll back, e.g. from 11 to 0.
     */
    private int offset = 0, tempOffset = 0, limit = 11;
    /**
     * hasMore turns false once a page comes back short and stops further paging; onLoad is true
     * while a page or refresh request is running.
     */
    private boolean hasMore = true, onLoad = false;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_result);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar = new ActionBarView(this);
        getSupportActionBar().setCustomView(actionBar);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        viewLoader = (LinearLayout) findViewById(R.id.view_loader);
        layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);
        imageBackground = (ImageView) findViewById(R.id.image_background);
        listContent = (SwipeListView) findViewById(R.id.list_content);
        // Footer spinner shown under the list while a further page loads; it is inflated with no
        // parent, hence the lint suppression.
        footerView = inflater.inflate(R.layout.view_loader, null);
        bundle = getIntent().getExtras();
        // url is the content endpoint; when it is missing, the activity only handles a search
        // intent.
        url = bundle.getString("url");
        category = bundle.getString("category");
        title = bundle.getString("title");
        setTitle(bundle.getString("title_ga"));
        actionBar.getTextTitle().setText(title);
        // The thumbnail stays hidden unless the launcher passed an image.
        if (bundle.containsKey("image")) {
            actionBar.getImageThumbnail().setVisibility(View.VISIBLE);
            Picasso.with(this).load(bundle.getString("image")).into(actionBar.getImageThumbnail());
        }
        // The footer is added before setAdapter, which older ListView versions require.
        listContent.addFooterView(footerView);
        dataList = new ArrayList<>();
        adapter = new VerticalContentListAdapter(this, listContent, dataList, getWindowManager().getDefaultDisplay().getWidth(), true);
        // Wraps the adapter so rows swing in from the bottom; setAbsListView runs before
        // getViewAnimator, whose non-null result the assert checks before the delay is applied.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listContent);
        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
        listContent.setAdapter(swingBottomInAnimationAdapter);
        layoutReload.setOnClickListener(this);
        listContent.setOnScrollListener(this);
        listContent.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickFrontView(int position) {
                Intent intent;
                // A null type, or any type equal to "Video" ignoring case, opens the video detail
                // screen; every other type opens the picture detail screen.
                intent = new Intent(ContentResultActivity.this, dataList.get(position).getType() != null ? dataList.get(position).getType().equalsIgnoreCase("Video") ? ContentVideoDetailActivity.class : ContentPictureDetailActivity.class : ContentVideoDetailActivity.class);
                intent.putExtra("id", dataList.get(position).getId());
                intent.putExtra("title", dataList.get(position).getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onClickBackView(int position) {
                // Tapping the revealed back view just closes that row again.
                listContent.closeAnimate(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }
        });
        // With a url, loader 0 fetches the first page at offset 0, and for a signed-in user loader
        // 2 fetches the profile alongside it.
        if (url != null) {
            getSupportLoaderManager().initLoader(0, null, this);
            if (new SessionHelper(this).isLogin()) {
                getSupportLoaderManager().initLoader(2, null, this);
            }
        } else {
            // Without a url the activity was started by a search; it hands the query to
            // SearchResultActivity and finishes so it does not stay on the back stack.
            if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                Intent nextActivity = new Intent(this, SearchResultActivity.class);
                nextActivity.putExtra("keyword", getIntent().getStringExtra(SearchManager.QUERY));
                nextActivity.putExtra("title", "List Search Result for Keyword:" + getIntent().getStringExtra(SearchManager.QUERY));
                startActivity(nextActivity);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Connects the search box to this activity's searchable configuration, so submitted
        // queries come back as ACTION_SEARCH intents.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search made while this activity is already on top arrives here; unlike in onCreate,
        // the activity stays open after forwarding it.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Intent nextActivity = new Intent(this.getApplicationContext(), SearchResultActivity.class);
            nextActivity.putExtra("keyword", intent.getStringExtra(SearchManager.QUERY));
            nextActivity.putExtra("title", "List Search Result for Keyword:" + intent.getStringExtra(SearchManager.QUERY));
            startActivity(nextActivity);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Positions are compared only when the scroll state changes, so the bar hides after
        // scrolling down the list and reappears after scrolling up; equal positions leave it as it
        // is.
        if (view.getId() == listContent.getId()) {
            final int currentFirstVisibleItem = listContent.getFirstVisiblePosition();
            if (currentFirstVisibleItem > lastFirstVisibleItem) {
                getSupportActionBar().hide();
            } else if (currentFirstVisibleItem < lastFirstVisibleItem) {
                getSupportActionBar().show();
            }
            lastFirstVisibleItem = currentFirstVisibleItem;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only while the first visible row's top is at or below the
        // list's top edge, or when the list has no rows, so the gesture does not fight ordinary
        // upward scrolling.
        int topRowVerticalPosition = (listContent == null || listContent.getChildCount() == 0) ? 0 : listContent.getChildAt(0).getTop();
        swipeLayout.setEnabled((topRowVerticalPosition >= 0));
        // Requests the next page when the last row is visible, the first page has arrived, more
        // pages may exist and no request is running. Example with limit 11: offset 0 becomes
        // tempOffset 0 and offset 11, so loader 0 asks for rows 11 to 21.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !dataList.isEmpty() && hasMore && !onLoad) {
            onLoad = true;
            tempOffset = offset;
            offset = offset + limit;
            footerView.setVisibility(View.VISIBLE);
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_reload:
                // Retries loader 0 with the offset the failure path rolled back, and swaps the
                // reload panel for the spinner.
                getSupportLoaderManager().restartLoader(0, null, this);
                layoutLoader.setVisibility(View.VISIBLE);
                layoutReload.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a page or refresh request runs; onLoad then blocks paging until the
        // refresh result arrives.
        if (!onLoad) {
            swipeLayout.setRefreshing(true);
            getSupportLoaderManager().restartLoader(1, null, this);
            onLoad = true;
            // The title shows loading text until onLoadFinished restores it.
            actionBar.getTextTitle().setText(R.string.text_loading);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        List<NameValuePair> params = new ArrayList<>(1);
        Loader<Object> loader;
        switch (id) {
            case 0:
                // Page request: limit rows starting at the current offset.
                params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
                params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
                if (category != null) params.add(new BasicNameValuePair("category", category));
                loader = new HttpGetSupportLoader(this, url, params, Contents.class);
                break;
            case 1:
                // Refresh request: offset + limit rows from row 0, covering every page loaded so
                // far; with offset 22 it asks for 33 rows.
                params.add(new BasicNameValuePair("offset", "0"));
                params.add(new BasicNameValuePair("limit", String.valueOf(offset + limit)));
                if (category != null) params.add(new BasicNameValuePair("category", category));
                loader = new HttpGetSupportLoader(this, url, params, Contents.class);
                break;
            default:
                // Profile request keyed by the session's user id and parsed as Users.
                params.add(new BasicNameValuePair("userid", new SessionHelper(this).getId()));
                loader = new HttpGetSupportLoader(this, JsonService.URL_PROFILE, params, Users.class);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        switch (loader.getId()) {
            case 0:
                if (result != null) {
                    Contents contents = (Contents) result;
                    dataList.addAll(contents.getItems());
                    adapter.notifyDataSetChanged();
                    // A page with any count other than limit ends paging and drops the footer;
                    // with limit 11, a reply of 7 rows sets hasMore to false.
                    if (contents.getItems().size() != limit) {
                        hasMore = false;
                        listContent.removeFooterView(footerView);
                    }
                    // offset 0 means the first page, so the full-screen loader is hidden; later
                    // pages only hide the footer spinner.
                    if (offset == 0) {
                        viewLoader.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the reload panel replaces the spinner and offset returns to
                    // tempOffset, so a retry asks for the same page again.
                    layoutLoader.setVisibility(View.GONE);
                    layoutReload.setVisibility(View.VISIBLE);
                    offset = tempOffset;
                }
                break;
            case 1:
                if (result != null) {
                    Contents contents = (Contents) result;
                    // Refresh replaces the whole list rather than appending to it.
                    dataList.clear();
                    dataList.addAll(contents.getItems());
                    adapter.notifyDataSetChanged();
                    // The refresh reply also decides whether more pages exist, and removes the
                    // footer when it is shorter than the offset + limit rows it asked for.
                    if (contents.getItems().size() < offset + limit) {
                        hasMore = false;
                        listContent.removeFooterView(footerView);
                    }
                    swipeLayout.setRefreshing(false);
                    actionBar.getTextTitle().setText(title);
                } else {
                    // A failed refresh keeps the current rows, stops the spinner and restores the
                    // title.
                    swipeLayout.setRefreshing(false);
                    actionBar.getTextTitle().setText(title);
                    Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Uses only the first user in the reply; its image is loaded from URL_THUMB with
                // "&w=250" appended and blurred through StackBlurTransformation, with bg_default
                // shown until it arrives.
                if (result != null && !((Users) result).getItems().isEmpty()) {
                    User user = ((Users) result).getItems().get(0);
                    Picasso.with(this).load(JsonService.URL_THUMB + user.getImageUser() + "&w=250").placeholder(R.drawable.bg_default).transform(new StackBlurTransformation(25)).into(imageBackground);
                } else {
                    Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                }
        }
        // The page and refresh loaders clear onLoad; the user-profile loader (id 2) does not, so it
        // cannot unblock paging while a page or refresh request is still running.
        if (loader.getId() != 2) onLoad = false;
        // Destroying the finished loader means the next init or restart for that id builds a fresh
        // one through onCreateLoader, which reads the current offset and limit.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
