/*
 * Popup, half the screen wide, listing share targets from ShareListAdapter; outside touches
 * dismiss it. Rows 0 to 2 share a video link to Facebook, Google Plus or Twitter through
 * ShareHelper.shareLink. The link is the YouTube link when present, otherwise the 144 URL. Row 3
 * shares the content image to Instagram through shareImage. Every tap, including unmatched
 * positions, closes the popup.
 */
package air.co.id.netmediatama.NetMediatama.view.dialog;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.ShareHelper;
import air.co.id.netmediatama.NetMediatama.model.response.Content;
import air.co.id.netmediatama.NetMediatama.view.adapter.ShareListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

@SuppressLint("InflateParams")
public class ShareOverflow extends PopupWindow implements View.OnTouchListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private Content content;

	public ShareOverflow(Activity activity, Content content) {
		this.activity = activity;
		this.content = content;
		init();
	}

	public void init() {
		// Inflate overflow layout
		View layout = activity.getLayoutInflater().inflate(R.layout.overflow_share, null);
		// Set it as content view
		setContentView(layout);

		// Config dimension
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		@SuppressWarnings("deprecation")
		Display display = activity.getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		// E.g. a 720 px wide display yields a 360 px popup; height wraps the list.
		setWidth(screenWidth / 2);

		// Config behavior
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchInterceptor(this);
		setBackgroundDrawable(new BitmapDrawable());

		// Set list adapter
		ListView listOverflow = (ListView) layout.findViewById(R.id.list_menu);
		listOverflow.setAdapter(new ShareListAdapter(activity));
		listOverflow.setOnItemClickListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes only outside touches; returning false elsewhere lets list clicks through.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			// Rows 0 to 2 need content.getVideo() to be non-null, since it is dereferenced before
			// any check.
			new ShareHelper(activity, content.getVideo().getYoutube() != null ? content.getVideo()
					.getYoutube() : content.getVideo().getUrl144(), "Facebook").shareLink();
			break;
		case 1:
			new ShareHelper(activity, content.getVideo().getYoutube() != null ? content.getVideo()
					.getYoutube() : content.getVideo().getUrl144(), "Google Plus").shareLink();
			break;
		case 2:
			new ShareHelper(activity, content.getVideo().getYoutube() != null ? content.getVideo()
					.getYoutube() : content.getVideo().getUrl144(), "Twitter").shareLink();
			break;
		case 3:
			// This row uses the content image rather than the video, and passes Instagram's
			// package and activity class names to shareImage.
			new ShareHelper(activity, content.getImage(), "Instagram").shareImage(
					"com.instagram.android", "com.instagram.android.activity.MainTabActivity");
			break;
		}

		// Runs after any position, so unmatched rows simply close the popup.
		dismiss();
	}
}
