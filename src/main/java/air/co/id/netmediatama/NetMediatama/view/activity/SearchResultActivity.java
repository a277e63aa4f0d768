/*
 * Searches content by keyword and shows the hits in a swipeable list that loads more pages as the
 * user scrolls to the end. Loader 0 fetches one page at offset with limit rows and appends it to
 * dataList. Loader 1, started by pull-to-refresh, fetches rows 0 to offset + limit again and
 * replaces the list. Loader 2, run only for a logged-in user, fetches the profile and shows its
 * picture, blurred, as the background. The onLoad flag is shared by paging and refresh so that
 * only one of those requests runs at a time. Scrolling down hides the action bar and scrolling up
 * shows it again.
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
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchResultActivity extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		LoaderManager.LoaderCallbacks<Object> {
	/**
	 * Delay in milliseconds passed to the swing-in animation of new rows.
	 */
	private static final int INITIAL_DELAY_MILLIS = 300;

	/**
	 * Index of the first row of the latest page request; it moves up by limit on each page.
	 */
	private int offset = 0;
	/**
	 * Offset before the latest page request, restored if that page fails.
	 */
	private int tempOffset = 0;
	/**
	 * Page size. It also marks the end of the results: a page shorter than this means no more
	 * pages.
	 */
	private int limit = 10;
	
	/**
	 * Cleared when a page or refresh returns fewer rows than it asked for; onScroll then stops
	 * paging.
	 */
	private boolean hasMore = true;
	/**
	 * True while a page or refresh request is in flight.
	 */
	private boolean onLoad = false;

	private String keyword;

	// Layout
	private LinearLayout viewLoader;
	private LinearLayout layoutLoader;
	private LinearLayout layoutReload;
	private ImageView imageBackground;
	private SwipeListView listContent;
	private TextView textResultCountFound;
	private View headerView;
	private View footerView;

	// List
	private List<Content> dataList;

	// Adapter
	private VerticalContentListAdapter adapter;

	// Pull Down Refresh
	private SwipeRefreshLayout swipeLayout;

	// Action Bar
	private ActionBarView actionBar;

	/**
	 * First visible position seen at the last scroll-state change, compared to tell scroll
	 * direction.
	 */
	private int lastFirstVisibleItem;
	
	@SuppressLint("InflateParams")
	@Override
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

		// Get inflater
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		viewLoader = (LinearLayout) findViewById(R.id.view_loader);
		layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
		layoutReload = (LinearLayout) findViewById(R.id.layout_reload);

		imageBackground = (ImageView) findViewById(R.id.image_background);

		// Initiate Swipe list
		listContent = (SwipeListView) findViewById(R.id.list_content);

		// Inflated without a parent because the ListView gives header and footer their layout
		// params when they are added.
		headerView = inflater.inflate(R.layout.view_header_search_result, null);
		textResultCountFound = (TextView) headerView
				.findViewById(R.id.text_result_count_found);

		footerView = inflater.inflate(R.layout.view_loader, null);

		// Expects the starting Intent to carry a "keyword" extra for the search and a "title"
		// extra.
		Bundle bundle = getIntent().getExtras();
		keyword = bundle.getString("keyword");

		actionBar.getTextTitle().setText(
				"Search Result For \"" + keyword + "\"");
		setTitle(bundle.getString("title"));

		// Header and footer are added before setAdapter below, which older ListView versions
		// require. The header shifts every data row down by one position.
		listContent.addHeaderView(headerView);
		listContent.addFooterView(footerView);

		dataList = new ArrayList<Content>();
		// The screen width is passed to the adapter along with the list it shows.
		adapter = new VerticalContentListAdapter(this, listContent, dataList,
				getWindowManager().getDefaultDisplay().getWidth());

		/* This is SwingBottomInAnimationAdapter */
		final SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				adapter);

		// The animation adapter needs the list set before its view animator is used in the next
		// lines.
		swingBottomInAnimationAdapter.setAbsListView(listContent);

		assert swingBottomInAnimationAdapter.getViewAnimator() != null;
		swingBottomInAnimationAdapter.getViewAnimator()
				.setInitialDelayMillis(INITIAL_DELAY_MILLIS);

		/* assign the new Adapter here */
		listContent.setAdapter(swingBottomInAnimationAdapter);

		// Set reload listener
		layoutReload.setOnClickListener(this);

		// Set listContent listener
		listContent.setOnScrollListener(this);
		// Only front and back clicks act; the other swipe events are left empty.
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
				// An item with no type opens the video detail screen; a type other than "Video"
				// opens the picture screen.
				Class targetClass = ContentVideoDetailActivity.class;

				// position - 1 skips the header view
				if (dataList.get(position - 1).getType() != null) {
					if (dataList.get(position - 1).getType()
							.equalsIgnoreCase("Video")) {
						targetClass = ContentVideoDetailActivity.class;
					} else {
						targetClass = ContentPictureDetailActivity.class;
					}
				}

				Intent intent = new Intent(SearchResultActivity.this,
						targetClass);
				// The detail screen receives the item's id and title as extras.
				intent.putExtra("id", dataList.get(position - 1).getId());
				intent.putExtra("title", dataList.get(position - 1).getTitle());
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}

			@Override
			public void onClickBackView(int position) {
				// A tap on the revealed back view slides the row closed again.
				listContent.closeAnimate(position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}
		});

		// The first page, with offset 0.
		getSupportLoaderManager().initLoader(0, null, this);

		// Get User Profile (in case user already login)
		SessionHelper sessionHelper = new SessionHelper(this);
		if (sessionHelper.isLogin()) {
			// The profile is only needed for the background picture, so it is skipped when no user
			// is logged in.
			getSupportLoaderManager().initLoader(2, null, this);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Compares positions only when the scroll state changes. Example: moving from first
		// position 3 to 5 hides the bar; going back to 3 shows it.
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is enabled only while the top row sits at the top edge. Example: a top
		// of -20 px means the list has scrolled, so refresh is off.
		int topRowVerticalPosition = (listContent == null || listContent
				.getChildCount() == 0) ? 0 : listContent.getChildAt(0).getTop();
		swipeLayout.setEnabled(topRowVerticalPosition >= 0);

		// Load the next page once the end of the list is reached
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& !dataList.isEmpty() && hasMore && !onLoad) {
			// totalItemCount counts the header and footer as well, so dataList tells whether any
			// rows exist yet, and onLoad stops the repeated onScroll calls from sending the same
			// page twice.
			onLoad = true;

			// Saves the offset before moving it. Example: offset 10 becomes 20; if that page
			// fails, it is set back to 10.
			tempOffset = offset;
			offset += limit;

			footerView.setVisibility(View.VISIBLE);
			// restartLoader drops any existing id 0 loader, so the new offset is sent.
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Retries with the current offset, which a failed page has already set back.
			getSupportLoaderManager().restartLoader(0, null, this);
			layoutLoader.setVisibility(View.VISIBLE);
			layoutReload.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while a page or refresh is in flight; loader 0 and loader 1 share onLoad.
		if (!onLoad) {
			swipeLayout.setRefreshing(true);
			getSupportLoaderManager().restartLoader(1, null, this);
			// The title shows the loading text until the refresh ends.
			actionBar.getTextTitle().setText(R.string.text_loading);
			onLoad = true;
		}
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		
		params.add(new BasicNameValuePair("keyword", keyword));
		params.add(new BasicNameValuePair("motid", "61"));
		
		switch (id) {
		case 0 :
			// A single page: limit rows starting at offset.
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			return new HttpGetSupportLoader(this,
					JsonService.URL_SEARCH, params, Contents.class);
		case 1 :
			params.add(new BasicNameValuePair("offset", "0"));
			// Re-fetches everything shown so far in one request. Example: offset 20 and limit 10
			// ask for 30 rows from 0.
			params.add(new BasicNameValuePair("limit", String.valueOf((offset + limit))));
			return new HttpGetSupportLoader(this,
					JsonService.URL_SEARCH, params, Contents.class);
		// Id 2: the profile of the logged-in user, looked up by the session id.
		default :
			SessionHelper sessionHelper = new SessionHelper(this);
			params.add(new BasicNameValuePair("userid", sessionHelper.getId()));
			return new HttpGetSupportLoader(this,
					JsonService.URL_PROFILE, params, Users.class);
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Object> loader, Object result) {
		switch (loader.getId()) {
		case 0 : 
			if (result != null) {
				Contents contents = (Contents) result;
				
				// Shows the total hit count reported by the server, not the number of rows loaded
				// so far.
				textResultCountFound.setText(contents.getCount() + " Item Found");

				dataList.addAll(contents.getItems());
				adapter.notifyDataSetChanged();

				// A short page ends paging. Example: with limit 10, a page of 7 rows clears
				// hasMore and removes the footer spinner.
				if (contents.getItems().size() < limit) {
					hasMore = false;
					listContent.removeFooterView(footerView);
				}

				// The first page hides the full-screen loader; later pages hide only the footer
				// spinner.
				if (offset == 0) {
					viewLoader.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.GONE);
				}
			} else {
				layoutLoader.setVisibility(View.GONE);
				layoutReload.setVisibility(View.VISIBLE);

				// Rolls back the offset so that reload or the next scroll asks for the same page
				// again.
				offset = tempOffset;
			}
			break;
		case 1 :
			if (result != null) {
				Contents contents = (Contents) result;
				
				// Refresh replaces the list rather than appending, since it fetched every row from
				// 0.
				dataList.clear();

				dataList.addAll(contents.getItems());
				adapter.notifyDataSetChanged();
				
				// Shorter than the offset + limit rows asked for: nothing more to page in.
				if (contents.getItems().size() < offset + limit) {
					hasMore = false;
					listContent.removeFooterView(footerView);
				}

				// Stops the refresh spinner and puts back the title that onRefresh replaced with
				// the loading text.
				swipeLayout.setRefreshing(false);

				actionBar.getTextTitle().setText(
						"Search Result For \"" + keyword + "\"");
			} else {
				swipeLayout.setRefreshing(false);
				actionBar.getTextTitle().setText(
						"Search Result For \"" + keyword + "\"");
				Toast.makeText(SearchResultActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
			}
			break;
		default :
			// Uses the first user in the profile response; an empty list is treated like a failed
			// load.
			if (result != null && !((Users) result).getItems().isEmpty()) {
				User user = ((Users) result).getItems().get(0);

				// Loads the user's image through the thumbnail URL with w=250, shows bg_default
				// until it arrives, and applies StackBlurTransformation with 25 before drawing it
				// into the background.
				Picasso.with(this)
						.load(JsonService.URL_THUMB
								+ user.getImageUser() + "&w=" + 250)
						.placeholder(R.drawable.bg_default)
						.transform(new StackBlurTransformation(25))
						.into(imageBackground);
			} else {
				Toast.makeText(SearchResultActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		// Every finished loader is destroyed; onLoad is cleared by the page and refresh loaders only,
		// so the user-picture loader (id 2) cannot unblock paging while one of them runs.
		getSupportLoaderManager().destroyLoader(loader.getId());
		if (loader.getId() != 2) {
			onLoad = false;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}
}
