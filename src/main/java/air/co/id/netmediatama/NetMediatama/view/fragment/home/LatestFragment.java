/*
 * Shows the newest content as a recycler list with load-more turned off. When the base class asks
 * for items, loader id 0 requests the latest-content URL with offset 0 and limit 11, parses the
 * reply into Contents and passes its item list to onBindItemsFinish. A row tap opens the video
 * detail screen, the no-argument tap opens the full result list for the same URL, and share taps
 * hand a link or an image to ShareHelper. The loader is destroyed after every result, so each bind
 * cycle sends a fresh request.
 */
package air.co.id.netmediatama.NetMediatama.view.fragment.home;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.ShareHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.response.Content;
import air.co.id.netmediatama.NetMediatama.model.response.Contents;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.ContentRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BaseRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.fragment.base.BaseRecyclerFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Latest Fragment.
 */
public class LatestFragment extends BaseRecyclerFragment implements LoaderManager.LoaderCallbacks<Object> {
	
	public LatestFragment(){
		super();
		// Clears the base class's load-more flag; this fragment only ever asks for the first page
		// (offset 0, limit 11).
		mHasLoadMore = false;
	}
	
	/**
	 * Factory.
	 * 
	 * @return LatestFragment. fragment
	 */
	public static LatestFragment newInstance(){
		// The arguments Bundle stays empty; nothing in this class reads it.
		Bundle args = new Bundle();
		LatestFragment fragment = new LatestFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Init adapter.
	 * 
	 * @return BaseRecyclerAdapter adapter.
	 */
	@Override
	protected BaseRecyclerAdapter initAdapter(){
		// Built over the base class's mItemList; the listener maps each kind of click to a screen
		// or a share target.
		return new ContentRecyclerAdapter(mItemList, new ContentRecyclerAdapter.RecyclerListener() {
			
			@Override
			public void onItemCLickListener(Content itemObject) {
				// Only the item's id and title are passed as extras to the detail screen.
				Intent intent = new Intent(getActivity(), ContentVideoDetailActivity.class);
				intent.putExtra("id", itemObject.getId());
				intent.putExtra("title", itemObject.getTitle());
				startActivity(intent);
			}

			@Override
			public void onItemCLickListener() {
				// Opens the full list for the same URL this fragment fetches, under the title
				// "Latest"; title_ga is a separate label extra.
				Intent intent = new Intent(getActivity(), ContentResultActivity.class);
				intent.putExtra("title", "Latest");
				intent.putExtra("title_ga", "List Latest");
				intent.putExtra("url", JsonService.URL_LATEST_CONTENT);
				startActivity(intent);
			}
			
			@Override
			public void onItemShareFBCLickListener(Content itemObject) {
				// Shares the YouTube link when there is one, else the 144 URL; for example, a null
				// getYoutube() sends getUrl144(). getVideo() must not be null here.
				new ShareHelper(getActivity(), 
						(itemObject.getVideo().getYoutube()!= null )?itemObject.getVideo().getYoutube():itemObject.getVideo().getUrl144(), "Facebook").shareLink();
			}

			@Override
			public void onItemShareTwitterCLickListener(Content itemObject) {
				// Same link choice as the Facebook case, with Twitter as the target.
				new ShareHelper(getActivity(), 
						(itemObject.getVideo().getYoutube()!= null )?itemObject.getVideo().getYoutube():itemObject.getVideo().getUrl144(), "Twitter").shareLink();
			}

			@Override
			public void onItemShareGoogleCLickListener(Content itemObject) {
				// Same link choice again, with Google Plus as the target.
				new ShareHelper(getActivity(), 
						(itemObject.getVideo().getYoutube()!= null )?itemObject.getVideo().getYoutube():itemObject.getVideo().getUrl144(), "Google Plus").shareLink();
			}

			@Override
			public void onItemShareInstagramCLickListener(Content itemObject) {
				// Shares the item's image instead of a video link, aimed at the Instagram app by
				// its package and activity name.
				new ShareHelper(getActivity(), itemObject.getImage(), "Instagram").shareImage("com.instagram.android", "com.instagram.android.activity.MainTabActivity");
			}
		});
	}
	
	/**
	 * On bind start.
	 * 
	 * @param limit integer.
	 * @param offset integer.
	 */
	@Override
	protected void onBindItemsStart(int limit, int offset) {
		// limit and offset are ignored because the request parameters are fixed in onCreateLoader;
		// id 0 and null args match the only case there.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * On create loader.
	 * @return Loader<Object> loader.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Stays null for any id other than 0.
		Loader<Object> loader = null;
		
		// Holds the two query parameters; the list grows past its initial capacity of 1 as needed.
		List<NameValuePair> parameterValues = new ArrayList<NameValuePair>(1);
		
		switch (id) {
			case 0:
				String url = JsonService.URL_LATEST_CONTENT;
				// Always the first 11 items, whatever limit and offset the base class passed to
				// onBindItemsStart.
				parameterValues.add(new BasicNameValuePair("offset", String.valueOf(0)));
				parameterValues.add(new BasicNameValuePair("limit", String.valueOf(11)));
				
				// Parses the response into Contents; onLoadFinished gets it back as Object and
				// casts it.
				loader = new HttpGetSupportLoader(getActivity(), url, parameterValues, Contents.class);
				break;
		}
		
		return loader;
	}

	/**
	 * On load finish.
	 */
	@Override
	public void onLoadFinished(Loader<Object> loader, Object item) {
		// A null result shows the toast and ends a refresh. The loader is destroyed either way, so
		// the next initLoader with id 0 starts a new request.
		if(item != null){
			// The cast relies on the loader having been built with Contents.class.
			ArrayList<Content> contents = ((Contents)item).getItems();
			
			// A missing list skips onBindItemsFinish; an empty one still ends a refresh.
			if(contents != null){
				onBindItemsFinish(true, getString(R.string.text_network_success), contents);
			}
			getLoaderManager().destroyLoader(loader.getId());
		}
		else{
			// The user sees the error toast, and the base class gets false plus the same message
			// with no items.
			Toast.makeText(getActivity(), R.string.text_network_error, Toast.LENGTH_SHORT).show();
			onBindItemsFinish(false, getString(R.string.text_network_error), null);
			getLoaderManager().destroyLoader(loader.getId());
		}
	}
	
	/**
	 * On loader reset.
	 */
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}

}
