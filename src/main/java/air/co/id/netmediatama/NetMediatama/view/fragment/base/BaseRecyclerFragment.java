/*
 * Provides a paged grid list with pull-to-refresh that subclasses fill: they supply the adapter
 * through initAdapter, fetch a page in onBindItemsStart(limit, offset) and report back through
 * onBindItemsFinish. A request starts on the first resume, when scrolling reaches the end (offset
 * grows by limit), on pull-to-refresh (offset back to 0) and on a tap of the footer. mOnLoading is
 * set before each request and cleared by onBindItemsFinish, so scrolling does not ask for another
 * page while one is pending. Pull-to-refresh is allowed only while the activity's app bar is fully
 * expanded. The protected flags are read in onCreateView, so subclasses must set them before it
 * runs.
 */
package air.co.id.netmediatama.NetMediatama.view.fragment.base;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BaseRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.utils.SpacesItemDecoration;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BaseRecyclerFragment extends BaseFragment
        implements AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout mAppBarLayout;

    private SwipeRefreshLayout mRefreshLayout;

    private BaseRecyclerAdapter mRecyclerAdapter;

    private GridLayoutManager mLayoutManager;

    protected View mViewFooter;

    protected View mViewFooterViewReload;

    protected TextView mViewFooterTextViewMessage;

    protected int mSpanCount = 1;

    protected int mSpaceSize = 8;

    protected boolean mHasSwipe = true;

    protected boolean mHasSpace = true;

    protected boolean mHasLoadMore = true;

    protected int mLimit = 10;

    protected int mOffset = 0;

    protected ArrayList mItemList = new ArrayList();

    private boolean mOnLoading = false;

    private int mTotalItemCount;

    private int mVisibleItemCount;

    private int mPastVisibleItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Looked up in the host activity, not in this layout; if the activity has no such view
        // this is null, and the listener calls in onResume and onPause throw and are caught.
        mAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar_layout);

        View view = inflater.inflate(R.layout.fragment_base_recycler, container, false);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshItems();
            }
        });

        // With swipe off the layout stays disabled, since onOffsetChanged toggles it only when
        // mHasSwipe is true.
        if (!mHasSwipe)
            mRefreshLayout.setEnabled(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.scroll);
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(getActivity(), mSpanCount);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any view type other than an item, such as the footer, spans the whole row while
                // items take one cell; with mSpanCount 2, items sit in pairs above a full-width
                // footer. mRecyclerAdapter is read at layout time, after it has been set below.
                return mRecyclerAdapter.getItemViewType(position) != BaseRecyclerAdapter.ITEM_VIEW_TYPE_ITEM ? mSpanCount : 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);

        mRecyclerAdapter = initAdapter();
        recyclerView.setAdapter(mRecyclerAdapter);

        /* Adapter Decoration */
        if (mHasSpace)
            recyclerView.addItemDecoration(new SpacesItemDecoration(mSpaceSize));

        /* Adapter Load More */
        if (mHasLoadMore) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();

                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (mHasLoadMore && !mOnLoading) {
                        // Fires when the last visible position reaches the adapter's end: with 20
                        // in total, first visible 14 and 6 visible, 20 >= 20 holds, so the offset
                        // moves from 10 to 20 and the next page is requested.
                        if (mVisibleItemCount + mPastVisibleItems >= mTotalItemCount) {

                            mOnLoading = true;
                            // The offset advances before the request, so a failed page is retried
                            // at the same offset by a tap on the footer.
                            mOffset = mOffset + mLimit;
                            onBindItemsStart(mLimit, mOffset);
                        }
                    }
                }
            });

            // The footer is both the retry control and the message area; onBindItemsFinish shows
            // its reload view on an error or empty data.
            mViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty, recyclerView, false);
            mViewFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewFooterViewReload.setVisibility(View.GONE);
                    mOnLoading = true;

                    // With nothing loaded yet, the retry starts over from the first page.
                    if (mItemList.size() == 0)
                        mOffset = 0;

                    onBindItemsStart(mLimit, mOffset);
                }
            });
            mViewFooterViewReload = mViewFooter.findViewById(R.id.view_reload);
            mViewFooterTextViewMessage = (TextView) mViewFooter.findViewById(R.id.text_view_message);
            mRecyclerAdapter.setFooter(mViewFooter);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            mAppBarLayout.addOnOffsetChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loading flag keeps the scroll listener from asking for the next page meanwhile.
        if (!mIsCreated) {
            // The first resume always loads. Later resumes reload only when the list is empty, for
            // example after a failed first load, and mIsCreated lives on the fragment, so it
            // outlasts a recreated view.
            mIsCreated = true;
            mOnLoading = true;
            onBindItemsStart(mLimit, mOffset);
        } else {

            if (mItemList.size() == 0) {
                mOnLoading = true;
                onBindItemsStart(mLimit, mOffset);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            mAppBarLayout.removeOnOffsetChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // An offset of 0 means the app bar is fully expanded, and only then does a pull refresh;
        // while the bar is collapsed at all, the gesture is left to scrolling.
        if (mHasSwipe) {
            if (offset == 0)
                mRefreshLayout.setEnabled(true); // enabling pull to refresh
            else
                mRefreshLayout.setEnabled(false); // disabling pull to refresh
        }
    }

    /* Function of Refresh Data with Pull to Refresh */
    public void onRefreshItems() {

        // The offset goes back to the first page; the old items are cleared only when a successful
        // answer arrives in onBindItemsFinish.
        mOnLoading = true;
        mOffset = 0;
        onBindItemsStart(mLimit, mOffset);
    }

    /* Function of Initial Adapter */
    protected abstract BaseRecyclerAdapter initAdapter();

    /* Function of Bind Data Items */
    protected abstract void onBindItemsStart(int limit, int offset);

    /* Function of Response Data */
    protected void onBindItemsFinish(boolean isStatus, String errorMessage, ArrayList<?> data) {
        // Cleared first so the scroll listener may request again.
        mOnLoading = false;

        // Any answer ends a refresh. One that succeeds replaces the old items, even with an empty
        // page; one that fails keeps them.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
            if (isStatus) {
                mItemList.clear();
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }

        // A page shorter than the limit is the last one: it turns load-more off, so the scroll
        // listener requests no further pages.
        if (isStatus && data != null && data.size() != 0) {

            mItemList.addAll(data);
            mRecyclerAdapter.notifyDataSetChanged();

            // With mLimit 10, a page of 4 items hides the footer and stops paging.
            if (mHasLoadMore && data.size() < mLimit) {
                mViewFooter.setVisibility(View.GONE);
                mHasLoadMore = false;
            }
        } else if (mViewFooter == null) {
            // Without load-more there is no footer to hide or to show a message in.
        } else if (isStatus && mItemList.size() > 0) {
            // A successful empty page after earlier items marks the end, as a short page does.
            mViewFooter.setVisibility(View.GONE);
            mHasLoadMore = false;
        } else if (isStatus && mItemList.size() == 0) {
            // A success with nothing at all shows the reload control with a No Data message.
            mViewFooterViewReload.setVisibility(View.VISIBLE);
            mViewFooterTextViewMessage.setText("No Data");
        } else if (!isStatus) {
            mViewFooterViewReload.setVisibility(View.VISIBLE);
            // A failure shows the caller's message beside the reload control, whatever is already
            // loaded.
            mViewFooterTextViewMessage.setText(errorMessage);
        }
    }
}
