/*
 * Shows a swipeable row of ads, one page per Advertise, and fetches each page's banner image and
 * click target from the ad server in the background. instantiateItem inflates a page, records its
 * ImageView in imageViews and starts an ImageBannerTask. That task follows the banner URL's
 * redirects, stores the final image URL, cookies and random id in mapBanners, then loads the image
 * with Picasso. Tapping a page hands that map to a ClickBannerTask, which follows the click URL's
 * redirects with the stored cookies and opens the final address in a browser. Both maps are keyed
 * by page position and are written only from main-thread callbacks.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.Advertise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdvertisePagerAdapter extends PagerAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private List<Advertise> list;
	
	// image views by page position
	private HashMap<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();
	
	// banner maps by page position
	private HashMap<Integer, HashMap<String, String>> mapBanners = new HashMap<Integer, HashMap<String,String>>();
	
	
	/*
	 * Constructor
	 */
	public AdvertisePagerAdapter(Context context, List<Advertise> list) {
		this.context = context;
		// The inflater is fetched once from the constructor's context and reused for every page.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, not copied, so a changed list needs notifyDataSetChanged
		// before the pager sees a new count.
		this.list = list;
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * Called whenever the pager needs the page at position, including after destroyItem dropped
	 * it. Each call starts a fresh ImageBannerTask, so a recreated page fetches again and
	 * overwrites both map entries for its position.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		// inflate view pager item
		View view = inflater.inflate(R.layout.item_list_advertise, container, false);

		ImageView imageThumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
		TextView textTitle = (TextView) view.findViewById(R.id.text_title);
		TextView textDescription = (TextView) view.findViewById(R.id.text_description);
		
		// get the data
		Advertise object = list.get(position);
		
		// set data
		textTitle.setText(object.getTitle());
		textDescription.setText(object.getDescription());

		// listen the clicks
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped page reads its banner data from mapBanners at its own position. A tap
				// before that page's ImageBannerTask has finished does nothing.
				if (mapBanners.get(position) != null) {
					ClickBannerTask task = new ClickBannerTask(mapBanners.get(position));
					task.execute();
				}
			}
		});
		
		// set image banner
		imageViews.put(position, imageThumbnail);
		// The task later finds its ImageView with imageViews.get(position). The view must be put
		// in imageViews before the task starts.
		ImageBannerTask task = new ImageBannerTask(object.getZoneId(), position);
		task.execute();
		
		// request to pagerview
		container.addView(view);
		
		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; the imageViews and mapBanners entries stay until the position
		// is instantiated again and overwrites them.
		container.removeView((View) object);
	}

	
	
	
	
	/*
	 * Async Task image banner
	 */
	private class ImageBannerTask extends AsyncTask<String, String, HashMap<String, String>> {
		
		/**
		 * zoneId goes into the banner request; position picks both the ImageView and the
		 * mapBanners slot the result belongs to.
		 */
		private String zoneId;
		private int position;
		
		public ImageBannerTask(String zoneId, int position) {
			this.zoneId = zoneId;
			this.position = position;
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> map = null;

			try {
				map = getImageUrl();
			} catch (Exception e) {

			}

			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);

			// The banner map is stored before the image load starts, so taps work while Picasso is
			// still fetching.
			mapBanners.put(position, result);
			// The ImageView is looked up now, not when the task began, so it is the one most
			// recently registered for this position.
			Picasso.with(context).load(result.get("url_picture_banner")).placeholder(R.drawable.ic_no_image).into(imageViews.get(position));
		}

		private HashMap<String, String> getImageUrl(){
			HashMap<String, String> map = new HashMap<String, String>();

			// A new random id is drawn for each banner request and kept in the map so the click
			// request can send the same value.
			String randomId = randomIdBanner();
			map.put("randomId", randomId);

			// Example: zoneId "7" and randomId "a1b2c3d4" give URL_AD_SERVER +
			// "avw.php?zoneid=7&n=a1b2c3d4".
			String urlBanner = JsonService.URL_AD_SERVER + "avw.php?zoneid=" + this.zoneId + "&n=" + randomId;
			String cookies = null;

			try {
				// follow redirects manually to keep the final banner url and its cookies
				while (true) {
					HttpURLConnection connection = (HttpURLConnection) new URL(urlBanner).openConnection();
					// With automatic redirects off, the loop can read each hop's Location and
					// Set-Cookie headers itself.
					connection.setInstanceFollowRedirects(false);
					connection.setUseCaches(false);
					connection.setRequestMethod("GET");
					connection.connect();
					int status = connection.getResponseCode();

					// On a 3xx with a Location, urlBanner and cookies are replaced. The second
					// getResponseCode returns the same 3xx, so the loop always continues to the
					// new URL. Any other status, or a 3xx with no Location, ends the loop.
					// Example: 302 to X, then 200 from X, leaves url_picture_banner as X.
					if (status >= 300 && status < 400) {
						String newUrl = connection.getHeaderField("Location");
						String newCookies = connection.getHeaderField("Set-Cookie");

						if (newUrl != null) {
							urlBanner = newUrl;
							// Cookies are overwritten on each redirect, so only the last
							// redirect's Set-Cookie is kept, and it is null if that hop sent none.
							cookies = newCookies;

							if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
								connection.disconnect();
								continue;
							}
						}
					}

					connection.disconnect();
					break;
				}
			} catch (Exception e) {
				// After a network failure the URL reached so far is still stored below.
				e.printStackTrace();
			}

			map.put("url_picture_banner", urlBanner);
			map.put("cookies", cookies);

			return map;
		}


		/*
		 * Random banner id
		 */
		private String randomIdBanner() {
			// Eight draws from these 36 characters give 36^8, about 2.8 trillion possible ids.
			char[] chars = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
			StringBuilder sb = new StringBuilder();
			Random rd = new Random();
			char c;

			for (int i = 0; i < 8; i++) {
				c = chars[rd.nextInt(chars.length)];
				sb.append(c);
			}

			return sb.toString();
		}
	}


	/*
	 * Async task click banner
	 */
	private class ClickBannerTask extends AsyncTask<String, String, String> {

		/**
		 * Starts as the banner map from ImageBannerTask and is replaced by the click-result map in
		 * doInBackground.
		 */
		private HashMap<String, String> mapBanner;
		private ProgressDialog dialog;

		public ClickBannerTask(HashMap<String, String> mapBanner) {
			this.mapBanner = mapBanner;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog blocks the screen until onPostExecute dismisses it.
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.text_loading));
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				// getClickUrl reads randomId and cookies from the old map while it runs. The
				// assignment replaces the map only after it returns.
				mapBanner = getClickUrl();
				result = "ok";
			} catch (Exception e) {
			}

			return result;			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();
			Uri uri = Uri.parse(mapBanner.get("url_click_banner"));
			// Only http and https targets open a browser. Any other result just closes the dialog.
			if (isWebUri(uri)) {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				context.startActivity(i);
			}
		}

		private boolean isWebUri(Uri uri) {
			String scheme = uri.getScheme();
			// A URI with no scheme gives null here, and equalsIgnoreCase(null) is false, so a
			// relative address is rejected.
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}

		private HashMap<String, String> getClickUrl() {
			HashMap<String, String> map = new HashMap<String, String>();

			// Example: randomId "a1b2c3d4" gives URL_AD_SERVER + "ck.php?n=a1b2c3d4", the same n
			// sent with the banner request.
			String urlClickBanner = JsonService.URL_AD_SERVER + "ck.php?n=" + this.mapBanner.get("randomId");

			try {
				// follow redirects manually, sending the banner cookies
				while (true) {
					HttpURLConnection connection = (HttpURLConnection) new URL(urlClickBanner).openConnection();
					// The stored cookie header is sent on every hop, including redirects to other
					// hosts.
					connection.setRequestProperty("Cookie", this.mapBanner.get("cookies"));
					connection.setInstanceFollowRedirects(false);
					connection.setUseCaches(false);
					connection.setRequestMethod("GET");
					connection.connect();
					int status = connection.getResponseCode();

					// Same redirect walk as in getImageUrl, except that cookies are not updated
					// along the way.
					if (status >= 300 && status < 400) {
						String newUrl = connection.getHeaderField("Location");
						if (newUrl != null) {
							urlClickBanner = newUrl;
							if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
								connection.disconnect();
								continue;
							}
						}
					}

					connection.disconnect();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			map.put("url_click_banner", urlClickBanner);

			return map;
		}

	}
}
