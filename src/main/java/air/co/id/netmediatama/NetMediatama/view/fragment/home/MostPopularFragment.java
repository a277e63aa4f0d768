/*
 * Lists the most popular content in a recycler view, with load-more turned off. Each bind request
 * from the base class starts loader id 0, which fetches the most-popular URL with offset 0 and
 * limit 11 and returns a Contents object. Its item list goes to onBindItemsFinish, and on a null
 * result an error goes there instead. Item clicks open the video detail screen, the no-argument
 * click opens the full result list for the same URL, and share clicks send a video link or image
 * through ShareHelper. The loader is destroyed after each result so the next bind makes a new
 * request.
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
 * MostPopular Fragment.
 */
public class MostPopularFragment extends BaseRecyclerFragment implements LoaderManager.LoaderCallbacks<Object> {
	
	public MostPopularFragment(){
		super();
		// Turns off the base class's load-more flag; requests here are always for offset 0 and
		// limit 11.
		mHasLoadMore = false;
	}
	
	/**
	 * Factory.
	 * 
	 * @return MostPopularFragment. fragment
	 */
	public static MostPopularFragment newInstance(){
		// An empty Bundle is set as arguments; this class never reads it.
		Bundle args = new Bundle();
		MostPopularFragment fragment = new MostPopularFragment();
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
		// The adapter is built over the base class's mItemList, and the anonymous listener routes
		// each click type.
		return new ContentRecyclerAdapter(mItemList, new ContentRecyclerAdapter.RecyclerListener() {
			
			@Override
			public void onItemCLickListener(Content itemObject) {
				// The detail screen receives just the item's id and title.
				Intent intent = new Intent(getActivity(), ContentVideoDetailActivity.class);
				intent.putExtra("id", itemObject.getId());
				intent.putExtra("title", itemObject.getTitle());
				startActivity(intent);
			}

			@Override
			public void onItemCLickListener() {
				// Opens the complete list for the URL this fragment loads from, titled "Most
				// Popular", with a separate title_ga label.
				Intent intent = new Intent(getActivity(), ContentResultActivity.class);
				intent.putExtra("title", "Most Popular");
				intent.putExtra("title_ga", "List Most Popular");
				intent.putExtra("url", JsonService.URL_MOST_POPULAR_CONTENT);
				startActivity(intent);
			}
			
			@Override
			public void onItemShareFBCLickListener(Content itemObject) {
				// Picks the YouTube link if it is non-null, otherwise the 144 URL; for example,
				// getYoutube() == null means getUrl144() is shared. getVideo() has to be non-null.
				new ShareHelper(getActivity(), 
						(itemObject.getVideo().getYoutube()!= null )?itemObject.getVideo().getYoutube():itemObject.getVideo().getUrl144(), "Facebook").shareLink();
			}

			@Override
			public void onItemShareTwitterCLickListener(Content itemObject) {
				// Same link rule as for Facebook, sent to Twitter.
				new ShareHelper(getActivity(), 
						(itemObject.getVideo().getYoutube()!= null )?itemObject.getVideo().getYoutube():itemObject.getVideo().getUrl144(), "Twitter").shareLink();
			}

			@Override
			public void onItemShareGoogleCLickListener(Content itemObject) {
				// Same link rule, sent to Google Plus.
				new ShareHelper(getActivity(), 
						(itemObject.getVideo().getYoutube()!= null )?itemObject.getVideo().getYoutube():itemObject.getVideo().getUrl144(), "Google Plus").shareLink();
			}

			@Override
			public void onItemShareInstagramCLickListener(Content itemObject) {
				// Instagram gets the item's image, not a link, and is targeted by its package and
				// activity name.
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
		// The limit and offset arguments are not used; id 0 with null args matches the only case
		// in onCreateLoader.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * On create loader.
	 * @return Loader<Object> loader.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Returned as null when id is anything but 0.
		Loader<Object> loader = null;
		
		// Receives two parameters; the initial capacity of 1 just grows.
		List<NameValuePair> parameterValues = new ArrayList<NameValuePair>(1);
		
		switch (id) {
			case 0:
				String url = JsonService.URL_MOST_POPULAR_CONTENT;
				// Fixed at the first 11 items regardless of the values given to onBindItemsStart.
				parameterValues.add(new BasicNameValuePair("offset", String.valueOf(0)));
				parameterValues.add(new BasicNameValuePair("limit", String.valueOf(11)));
				
				// The loader is told to parse into Contents, which onLoadFinished casts back from
				// Object.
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
		// On a null result the toast shows and a refresh ends. Either way the loader is destroyed,
		// so a later initLoader with id 0 makes a new request.
		if(item != null){
			// This cast depends on the loader being created with Contents.class.
			ArrayList<Content> contents = ((Contents)item).getItems();
			
			// With no list, onBindItemsFinish is never called; an empty list still ends a refresh.
			if(contents != null){
				onBindItemsFinish(true, getString(R.string.text_network_success), contents);
			}
			getLoaderManager().destroyLoader(loader.getId());
		}
		else{
			// Besides the toast, the base class is told the load failed, with the error text and a
			// null list.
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
