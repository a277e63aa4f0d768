/*
 * Shows comments one per page in a ViewPager, with the author's picture, name and text and a
 * publish time written relative to now. Each page is inflated fresh in instantiateItem and removed
 * in destroyItem. The only state shared across pages is the picture size, read from the first
 * page's layout.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.Comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat") 
public class CommentPagerAdapter extends PagerAdapter{

	private LayoutInflater inflater;
	private Picasso picasso;
	private List<Comment> comments;
	/**
	 * Stay null until the first page is built, then keep that page's profile image size for all
	 * later pages.
	 */
	private Integer width, height;


	/*
	 * Constructor
	 */
	public CommentPagerAdapter(Context context, List<Comment> comments) {
		// The context is used only here, to get the inflater and Picasso, and is not stored.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.picasso = Picasso.with(context);
		this.comments = comments;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// inflate layout
		View view = inflater.inflate(R.layout.item_pager_comment, container, false);
		
		ImageView imageProfile = (ImageView) view.findViewById(R.id.image_profile);
		TextView textName = (TextView) view.findViewById(R.id.text_name);
		TextView textComment = (TextView) view.findViewById(R.id.text_comment);
		TextView textPublishDate = (TextView) view.findViewById(R.id.text_publish_date);
		
		// get the data
		Comment comment = comments.get(position);
		
		// image sizes
		if (width == null && height == null) {
			width = imageProfile.getLayoutParams().width;
			height = imageProfile.getLayoutParams().height;
		}
		
		// put data
		picasso.load(JsonService.URL_THUMB + comment.getMember().getPicture() + "&w=" + width + "&h=" + height).placeholder(R.drawable.ic_no_user).into(imageProfile);
		textName.setText(comment.getMember().getName());
		textComment.setText(comment.getComment());
		
		try {
			// The publish date must match "yyyy-MM-dd HH:mm:ss" and is read in the device's
			// default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date publishDate = dateFormat.parse(comment.getPublishDate());
			long dateInMs = publishDate.getTime();

			Date date = new Date();
			long currentTime = date.getTime();

			// Minute resolution hides seconds. Example: a comment published 90 minutes before now
			// shows "1 hour ago".
			CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(dateInMs, currentTime, DateUtils.MINUTE_IN_MILLIS);
			textPublishDate.setText(relativeTime);
		} catch (ParseException e) {
			// A date the pattern can't parse is shown as the raw string.
			textPublishDate.setText(comment.getPublishDate());
		}
		
		// add to pager 
		container.addView(view);
		
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		// Pages are not reused, so removing the view is the whole teardown.
		collection.removeView((View) view);
	}
}
