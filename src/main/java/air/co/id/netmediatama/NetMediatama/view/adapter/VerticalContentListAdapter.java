/*
 * Fills a SwipeListView with Content rows: thumbnail, HTML title, publish date, duration, and
 * share buttons revealed when the row's share button opens its swipe animation. With showAdvertise
 * set, row 1 also hosts an advertise ViewPager. Each bind of that row installs a new
 * AdvertisePagerAdapter over the shared advertises list and starts a GetAdvertiseRequestTask. The
 * task fills the list and shows the pager only if the pager still holds the adapter stored in the
 * adapter field. The class is also the touch listener for the pager and thumbnails, switching row
 * swiping off or back to left swipes.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.ShareHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.model.response.Advertise;
import air.co.id.netmediatama.NetMediatama.model.response.Advertises;
import air.co.id.netmediatama.NetMediatama.model.response.Content;
import air.co.id.netmediatama.NetMediatama.view.widget.SwipeListView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VerticalContentListAdapter extends BaseAdapter implements View.OnTouchListener {

	private Activity activity;
	private SwipeListView listContent;
	private LayoutInflater inflater;
	/**
	 * Pager adapter from the most recent row-1 bind; the request task compares against it to tell
	 * whether its pager is still current.
	 */
	private AdvertisePagerAdapter adapter;
	private Picasso picasso;

	private List<Content> contents;
	/**
	 * One list shared by every AdvertisePagerAdapter this class creates; only onPostExecute
	 * changes it, by clearing and refilling it.
	 */
	private List<Advertise> advertises = new ArrayList<Advertise>();

	private int width;

	private boolean showAdvertise = false;

	/**
	 * Leaves showAdvertise false, so no row hosts the advertise pager.
	 */
	public VerticalContentListAdapter(Activity context, SwipeListView listContent, List<Content> contents, int width) {
		activity = context;
		this.listContent = listContent;
		this.contents = contents;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picasso = Picasso.with(activity);

		this.width = width;
	}

	public VerticalContentListAdapter(Activity context, SwipeListView listContent, List<Content> contents, int width, boolean showAdvertise) {
		activity = context;
		this.listContent = listContent;
		this.contents = contents;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        picasso = Picasso.with(activity);

		this.width = width;
		this.showAdvertise = showAdvertise;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertList, ViewGroup parent) {
        ItemHolder holder;
		if (convertList == null) {
            convertList = inflater.inflate(R.layout.item_list_vertical_content, parent, false);

            holder = new ItemHolder();
			holder.textTitleAdvertise = (TextView) convertList.findViewById(R.id.text_title_advertise);
			holder.pagerAdvertise = (ViewPager) convertList.findViewById(R.id.list_advertise);
            holder.imageThumbnail = (ImageView) convertList.findViewById(R.id.image_thumbnail);
            holder.textTitle = (TextView) convertList.findViewById(R.id.text_title);
            holder.textPublishDate = (TextView) convertList.findViewById(R.id.text_publish_date);
            holder.textDuration = (TextView) convertList.findViewById(R.id.text_duration);
			holder.buttonShare = (Button) convertList.findViewById(R.id.button_share);
			holder.buttonFacebookShare = (Button) convertList.findViewById(R.id.button_facebook_share);
            holder.buttonGoogleShare = (Button) convertList.findViewById(R.id.button_google_share);
            holder.buttonTwitterShare = (Button) convertList.findViewById(R.id.button_twitter_share);
            holder.buttonInstagramShare = (Button) convertList.findViewById(R.id.button_instagram_share);
            convertList.setTag(holder);
        } else
            holder = (ItemHolder) convertList.getTag();

		if(showAdvertise && position == 1) {
			adapter = new AdvertisePagerAdapter(activity, advertises);
			holder.pagerAdvertise.setAdapter(adapter);
			// A negative page margin makes neighbouring ad pages overlap by 150 pixels.
			holder.pagerAdvertise.setPageMargin(-150);
			holder.pagerAdvertise.setOnTouchListener(this);

			// Each bind starts a new request, so scrolling row 1 away and back fetches the ads
			// again. Until a response arrives, the pager keeps whatever visibility the reused row
			// last had.
			new GetAdvertiseRequestTask(holder.pagerAdvertise, holder.textTitleAdvertise).execute();
		} else {
			holder.pagerAdvertise.setVisibility(View.GONE);
			holder.textTitleAdvertise.setVisibility(View.GONE);
			// A request still on its way sees that this pager no longer shows the ads.
			holder.pagerAdvertise.setAdapter(null);
		}

        final Content content = contents.get(position);

		// Every "0.jpg" in the image path is replaced by "mqdefault.jpg" before loading, e.g.
		// ".../0.jpg" becomes ".../mqdefault.jpg", and the width is appended as "&w=".
		picasso.load(JsonService.URL_THUMB+content.getImage().replace("0.jpg", "mqdefault.jpg")+"&w="+width).placeholder(R.drawable.ic_no_image).into(holder.imageThumbnail);
		// Titles may carry HTML markup or entities, which Html.fromHtml turns into styled text.
		holder.textTitle.setText(Html.fromHtml(content.getTitle()));
		holder.textPublishDate.setText(content.getPublishDate());
		holder.textDuration.setText(content.getDuration());
		holder.buttonShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// List positions count header views ahead of adapter rows, so with one header,
				// adapter row 0 opens list item 1.
				listContent.openAnimate(position + listContent.getHeaderViewsCount());
			}
		});
		holder.buttonFacebookShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared link is the YouTube value when present, otherwise getUrl144.
				// content.getVideo() must be non-null for this button and the next two.
				new ShareHelper(activity, content.getVideo().getYoutube() != null ? content.getVideo().getYoutube():content.getVideo().getUrl144(), "Facebook").shareLink();
			}
		});
        holder.buttonGoogleShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ShareHelper(activity, content.getVideo().getYoutube() != null ? content.getVideo().getYoutube():content.getVideo().getUrl144(), "Google Plus").shareLink();
            }
        });
		holder.buttonTwitterShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareHelper(activity, content.getVideo().getYoutube() != null ? content.getVideo().getYoutube():content.getVideo().getUrl144(), "Twitter").shareLink();
			}
		});
        holder.buttonInstagramShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Instagram gets the content image rather than a video link, passed to shareImage
                // with the Instagram package and activity names.
                new ShareHelper(activity, content.getImage(), "Instagram").shareImage("com.instagram.android", "com.instagram.android.activity.MainTabActivity");
            }
        });

		// A thumbnail touch puts swipe mode back to left, undoing the NONE mode set by a touch on
		// the ad pager.
		holder.imageThumbnail.setOnTouchListener(this);

		return convertList;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// no swiping while the advertise pager is touched
		if(view.getId() == R.id.list_advertise)
			listContent.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		else
			listContent.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		// Returning false leaves the touch unconsumed, so the touched view still handles it as
		// usual.
		return false;
	}

	private static class ItemHolder {
		TextView textTitleAdvertise;
		ViewPager pagerAdvertise;
        ImageView imageThumbnail;
        TextView textTitle;
		TextView textPublishDate;
		TextView textDuration;
		Button buttonShare;
		Button buttonFacebookShare;
        Button buttonGoogleShare;
        Button buttonTwitterShare;
		Button buttonInstagramShare;
	}

	private class GetAdvertiseRequestTask extends AsyncTask<String, String, Advertises> {

		private ViewPager pagerAdvertise;
		private TextView textTitleAdvertise;

		public GetAdvertiseRequestTask(ViewPager pagerAdvertise, TextView textTitleAdvertise) {
			this.pagerAdvertise = pagerAdvertise;
			this.textTitleAdvertise = textTitleAdvertise;
		}

		@Override
		protected Advertises doInBackground(String...arg) {
			// An empty item list and any exception both give null, and onPostExecute handles
			// either by hiding the pager and its title.
			Advertises responden;
			try {
				responden = (Advertises) new JsonService().requestHttpGet(JsonService.URL_ADVERTISE, Advertises.class).getBody();
				return responden.getItems().size() != 0 ? responden : null;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Advertises responden) {
			super.onPostExecute(responden);
			// The row-1 view was recycled for another row meanwhile: its pager stays hidden.
			if(pagerAdvertise.getAdapter() != adapter)
				return;
			if(responden != null) {
                // The pager adapter was built over this same list, so it is refilled in place and
                // then notified rather than replaced.
                advertises.clear();
                advertises.addAll(responden.getItems());
				adapter.notifyDataSetChanged();
				pagerAdvertise.setVisibility(View.VISIBLE);
				textTitleAdvertise.setVisibility(View.VISIBLE);
			} else {
				pagerAdvertise.setVisibility(View.GONE);
				textTitleAdvertise.setVisibility(View.GONE);
			}
		}
	}
}
