/*
 * Looks up the views of a content list row once, when the holder is made, so binding code reaches
 * them through fields rather than repeated findViewById calls.
 */
package air.co.id.netmediatama.NetMediatama.view.holder;

import air.co.id.netmediatama.NetMediatama.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

/**
 * Item Holder for a content row (item_recycler_content): the row and, behind it, its share buttons.
 */
public class ContentItemHolder extends BaseItemHolder {

	public ImageView imageThumbnail;
	public TextView textTitle;
	public TextView textPublishDate;
	public View buttonShare;
	public SwipeLayout swipeLayout;
	public View buttonFacebookShare, buttonGoogleShare, buttonTwitterShare, buttonInstagramShare;

	public ContentItemHolder(View itemView) {
		super(itemView);
		// Each lookup searches only this row's view tree; an id missing from the inflated layout
		// leaves its field null.
		imageThumbnail = (ImageView) itemView.findViewById(R.id.image_thumbnail);
		textTitle = (TextView) itemView.findViewById(R.id.text_title);
		textPublishDate = (TextView) itemView.findViewById(R.id.text_publish_date);
		buttonShare = itemView.findViewById(R.id.button_share);
		// The cast requires the swipe_layout view to be a SwipeLayout, or construction throws a
		// ClassCastException.
		swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
		buttonFacebookShare = itemView.findViewById(R.id.button_facebook_share);
		buttonGoogleShare = itemView.findViewById(R.id.button_google_share);
		buttonTwitterShare = itemView.findViewById(R.id.button_twitter_share);
		buttonInstagramShare = itemView.findViewById(R.id.button_instagram_share);
	}

}
