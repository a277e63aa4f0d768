/*
 * Fills the list of top-level comments on a video or picture detail screen. Each row shows the
 * author's picture, name, text and date, a report button, and a reply link that asks the host
 * activity to open its reply dialog for the comment's id. Each row also has a nested list of
 * replies backed by its own ChildCommentListAdapter. The host is cast once in the constructor to
 * one of the two detail activity types, and rows are recycled through an ItemHolder stored as the
 * view tag.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.Comment;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentPictureDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.dialog.ReportOverflow;
import air.co.id.netmediatama.NetMediatama.view.widget.NoScrollListView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Only one of these two fields is non-null, set by the cast in the constructor.
	 */
	private ContentVideoDetailActivity videoDetailActivity;
	private ContentPictureDetailActivity pictureDetailActivity;
	
	private LayoutInflater inflater;
	private Picasso picasso;
	private List<Comment> comments;
	private Integer width, height;
	
	
	/*
	 * Constructor
	 */
	public CommentListAdapter(Activity activity, List<Comment> comments) {
		this.activity = activity;
		
		// If the host is not a ContentVideoDetailActivity, the cast throws and the picture
		// activity is tried instead. Any other activity type makes the constructor throw
		// ClassCastException. Afterwards exactly one of videoDetailActivity and pictureDetailActivity is set.
		try {
			this.videoDetailActivity = (ContentVideoDetailActivity) this.activity;
		} catch (Exception e) {
			this.pictureDetailActivity = (ContentPictureDetailActivity) this.activity;
		}
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.picasso = Picasso.with(this.activity);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		ItemHolder holder;
		
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder from
		// the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_list_comment, viewGroup, false);
			
			// get views
			holder = new ItemHolder();
			holder.imageProfile = (ImageView) view.findViewById(R.id.image_profile);
			holder.textName = (TextView) view.findViewById(R.id.text_name);
			holder.textComment = (TextView) view.findViewById(R.id.text_comment);
			holder.textPublishDate = (TextView) view.findViewById(R.id.text_publish_date);
			holder.textReply = (TextView) view.findViewById(R.id.text_reply);
			holder.buttonReport = (Button) view.findViewById(R.id.button_report);
			holder.listComment = (NoScrollListView) view.findViewById(R.id.list_comment);			
			view.setTag(holder);
		}
		else {
			holder = (ItemHolder) view.getTag();
		}
		
		// image size
		if (width == null && height == null) {
			width = holder.imageProfile.getLayoutParams().width;
			height = holder.imageProfile.getLayoutParams().height;
		}
		
		// get data
		final Comment comment = comments.get(position);
		
		// set values
		picasso.load(JsonService.URL_THUMB + comment.getMember().getPicture() + "&w=" + width + "&h=" + height).placeholder(R.drawable.ic_no_user).into(holder.imageProfile);
		holder.textName.setText(comment.getMember().getName());
		holder.textComment.setText(comment.getComment());
		holder.textPublishDate.setText(comment.getPublishDate());
		
		// listen to clicks
		holder.textReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null videoDetailActivity means the constructor took the picture branch, so
				// pictureDetailActivity is the one set.
				if (videoDetailActivity != null) {
					videoDetailActivity.callDialogFragment(comment.getId());
				} else {
					pictureDetailActivity.callDialogFragment(comment.getId());
				}
			}
		});
		
		holder.buttonReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ReportOverflow(activity, comment.getId()).showAsDropDown(v);
			}
		});
		
		// set child comments if any
		if (comment.getComments() != null && comment.getComments().size() > 0) {
			// The plain activity is passed, since the child adapter only needs an Activity for its
			// inflater, Picasso and report popup.
			holder.listComment.setAdapter(new ChildCommentListAdapter(activity, comment.getComments()));
		} else {
			// A recycled row drops the replies of the comment it showed before.
			holder.listComment.setAdapter(null);
		}

		return view;
	}

	
	
	/*
	 * Item holder
	 */
	private static class ItemHolder {
		ImageView imageProfile;
		TextView textName;
		TextView textComment;
		TextView textPublishDate;
		TextView textReply;
		NoScrollListView listComment;
		Button buttonReport;
	}
}
