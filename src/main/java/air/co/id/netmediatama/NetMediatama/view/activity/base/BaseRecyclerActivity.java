/*
 * Base for activities that show a paged list in a grid with pull-to-refresh. onCreate builds the
 * app bar, refresh layout, grid manager and subclass adapter, plus a scroll listener and footer
 * when load-more is on. Loading runs through one pair of calls: the activity asks the subclass for
 * a page with onBindItemsStart(limit, offset), and the subclass answers with onBindItemsFinish,
 * which ends the loading state, appends or replaces items and updates the footer. The first page
 * is requested in onResume while the list is empty, later pages on scrolling to the end, and a
 * full reload on refresh.
 */
package air.co.id.netmediatama.NetMediatama.view.activity.base;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BaseRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.utils.SpacesItemDecoration;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BaseRecyclerActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    protected boolean mHasHeader = false;
    /**
     * Layout options are read once in onCreate; a subclass can change them in its constructor,
     * which runs before onCreate.
     */
    protected int mSpanCount = 1;
    protected int mSpaceSize = 8;
    protected boolean mHasSwipe = true;
    protected boolean mHasSpace = true;
    protected boolean mHasLoadMore = true;

    // items
    protected int mLimit = 10;
    /**
     * Start index of the page last requested; each load-more adds mLimit and a refresh resets it
     * to 0.
     */
    protected int mOffset = 0;
    /**
     * Set before each request and cleared only by onBindItemsFinish. While it is set, scrolling
     * asks for nothing, so a subclass that never reports back blocks all later pages.
     */
    private boolean mOnLoading = false;
    protected ArrayList mItemList = new ArrayList<>();

    // views
    private AppBarLayout mAppBarLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private GridLayoutManager mLayoutManager;
    protected BaseRecyclerAdapter mRecyclerAdapter;

    /**
     * Scratch values written and read only inside the scroll listener.
     */
    private int mVisibleItemCount, mTotalItemCount, mPastVisibleItems;

    private View mViewFooter;
    private View mViewFooterViewReload;
    private TextView mViewFooterTextViewMessage;
    protected View mViewEmpty;
    protected TextView mViewEmptyTextViewMessage;
    protected View mViewEmptyViewReload;

    public BaseRecyclerActivity(boolean hasHeader) {
        mHasHeader = hasHeader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_recycler);

        ViewStub stub = (ViewStub) findViewById(R.id.view_stub);
        if(mHasHeader)
            stub.setLayoutResource(R.layout.view_app_bar_with_header);
        else
            stub.setLayoutResource(R.layout.view_app_bar);
        stub.inflate();

        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // on create view refresh
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout
                .setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                onRefreshItems();
                            }
                        }
                );
        // With swipe off, refresh stays disabled, and onOffsetChanged leaves it alone as well.
        if(!mHasSwipe)
            mRefreshLayout.setEnabled(false);

        // on create view empty
        mViewEmpty = findViewById(R.id.view_empty);
        mViewEmptyViewReload = findViewById(R.id.view_reload);
        mViewEmptyTextViewMessage = (TextView) findViewById(R.id.text_view_message);

        // on create view scroll
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.scroll);
        recyclerView.setHasFixedSize(true);

        // on create layout manager
        mLayoutManager = new GridLayoutManager(this, mSpanCount);
        mLayoutManager
                        .setSpanSizeLookup(
                        new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Views other than normal items, such as the footer, take the
                                // whole row: with mSpanCount 2 they span 2 columns while items
                                // span 1.
                                return mRecyclerAdapter.getItemViewType(position) != BaseRecyclerAdapter.ITEM_VIEW_TYPE_ITEM ? mSpanCount : 1;
                            }
                        }
                );
        recyclerView.setLayoutManager(mLayoutManager);


        // The span lookup reads mRecyclerAdapter only during layout, so assigning it after the
        // lookup is set is enough.
        mRecyclerAdapter = initAdapter();
        recyclerView.setAdapter(mRecyclerAdapter);

        if(mHasSpace)
            recyclerView.addItemDecoration(new SpacesItemDecoration(mSpaceSize));

        if(mHasLoadMore) {

            recyclerView
                    .addOnScrollListener(
                            new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                    mVisibleItemCount = mLayoutManager.getChildCount();
                                    mTotalItemCount = mLayoutManager.getItemCount();
                                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                                    if (mHasLoadMore && !mOnLoading) {
                                        // The end counts as reached when the last item is on
                                        // screen: with 10 items, first visible 6 and 4 visible, 6
                                        // + 4 >= 10, so the next page is requested with offset 10.
                                        if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {

                                            mOnLoading = true;
                                            mOffset = mOffset + mLimit;
                                            onBindItemsStart(mLimit, mOffset);

                                        }
                                    }

                                }
                            }
                    );

            // The footer reuses the empty-state layout, with a reload view and a message, and a
            // click anywhere on it retries the load.
            mViewFooter = LayoutInflater.from(this).inflate(R.layout.view_empty, recyclerView, false);
            mViewFooter.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewFooterViewReload.setVisibility(View.GONE);
                            mOnLoading = true;
                            if (mItemList.size() == 0)
                                mOffset = 0; // start again from the first page when nothing is loaded
                            onBindItemsStart(mLimit, mOffset);
                        }
                    }
            );
            mViewFooterViewReload = mViewFooter.findViewById(R.id.view_reload);
            mViewFooterTextViewMessage = (TextView) mViewFooter.findViewById(R.id.text_view_message);
            // The footer is handed to the adapter to be placed after the items.
            mRecyclerAdapter.setFooter(mViewFooter);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppBarLayout.addOnOffsetChangedListener(this);
        // The first page loads on resume whenever the list is still empty. The loading flag keeps
        // the scroll listener from asking for the next page meanwhile.
        if (mItemList.size() == 0) {
            mOnLoading = true;
            onBindItemsStart(mLimit, mOffset);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mAppBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

        if(mHasSwipe) {
            // Swipe refresh works only while the app bar is fully expanded at offset 0; any
            // collapse turns it off.
            if(i == 0)
                mRefreshLayout.setEnabled(true);
            else
                mRefreshLayout.setEnabled(false);
        }

    }

    /**
     * Restarts from the first page. From the swipe gesture the spinner is showing, so
     * onBindItemsFinish replaces the list instead of appending.
     */
    public void onRefreshItems() {
        mOnLoading = true;
        mOffset = 0;
        onBindItemsStart(mLimit, mOffset);
    }

    /**
     * Must be called once for each onBindItemsStart: status tells whether the load succeeded,
     * message is shown on failure, and data is the page, which may be null or empty.
     */
    protected void onBindItemsFinish(boolean status, String message, ArrayList<?> data) {

        mOnLoading = false;

        // The list is cleared only while the refresh spinner shows, so a refresh replaces the
        // items, even with an empty page, and a paged load appends to them. Any answer ends the
        // refresh; a failed one keeps the items.
        if(mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
            if(status) {
                mItemList.clear();
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }

        // A null or empty page falls to the else branch, where a success means either the end of
        // the list or no data at all.
        if (status && data != null && data.size() != 0) {

            mItemList.addAll(data);
            // The scroll listener checks mHasLoadMore, so setting it false after a page shorter
            // than the limit, the last one, stops further page requests.
            if(mHasLoadMore && data.size() < mLimit) {
                // For example, with limit 10 a page of 7 items is the last one, so the footer
                // hides and paging stops.
                mViewFooter.setVisibility(View.GONE);
                mHasLoadMore = false;
            }
            mRecyclerAdapter.notifyDataSetChanged();

        } else {
            // check is success but data has no length
            if (mViewFooter == null) {
                // Without load-more there is no footer to hide or to show a message in.
            } else if (status && mItemList.size() > 0) {
                // A success with an empty page after earlier items marks the end of the list, just
                // as a short page does.
                mViewFooter.setVisibility(View.GONE);
                mHasLoadMore = false;
            } else if (status && mItemList.size() == 0) {
                // A success with nothing loaded at all shows "No Data" and lets the footer retry
                // from offset 0.
                mViewFooterViewReload.setVisibility(View.VISIBLE);
                mViewFooterTextViewMessage.setText("No Data");

            } else if (!status) {
                // A failure shows the given message and the footer's reload view.
                mViewFooterViewReload.setVisibility(View.VISIBLE);
                mViewFooterTextViewMessage.setText(message);
            }
        }

    }

    // ==========================================================================================
    // ======================================   BIND ABSTRACT   =================================
    // ==========================================================================================

    protected abstract BaseRecyclerAdapter initAdapter();

    /**
     * Implementations load up to limit items starting at offset and must answer through
     * onBindItemsFinish, on success or failure.
     */
    protected abstract void onBindItemsStart(int limit, int offset);

}
